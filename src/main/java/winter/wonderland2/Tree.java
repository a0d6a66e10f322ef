/*
 * Shows one tree image, centred horizontally, with its bottom edge placed at y = 800. Initialize
 * needs the layer's width to be known so the centring is right.
 */
package winter.wonderland2;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class Tree extends Layer {

	public Tree(String id) {
		super(id);
	}
	
	@Override
	public void Initialize() {
		List<AnimationFrame> treeImage = new ArrayList<AnimationFrame>();
		treeImage.add(new AnimationFrame(BitmapFactory.decodeResource(
				Helpers.GetResources(), R.drawable.centertree), 0));
		Sprite tree = new Sprite(treeImage, "tree");
		tree.SetX((GetWidth() - tree.GetWidth()) / 2.0f);
		// y = 800 minus the tree's height, so the bottom edge sits at 800 whatever the layer's
		// height is.
		tree.SetY(800 - tree.GetHeight());
		AddRenderable(tree);
	}
	
}
