/*
 * Builds a two-sprite overlay layer from drawables: a frost image at the origin behind the other
 * sprite and a window sill in front of it. Initialize reads the layer's own width to centre the
 * sill, so the width has to be set before it is called.
 */
package winter.wonderland2;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class Window extends Layer {

	public Window(String id) {
		super(id);		

	}
	
	@Override
	public void Initialize() {

		List<AnimationFrame> frames = new ArrayList<AnimationFrame>();
		frames.add(new AnimationFrame(BitmapFactory.decodeResource(Helpers.GetResources(), R.drawable.frost8), 0));

			Sprite frostWindow = new Sprite(frames, "frostwindow");
			// With z-index -1 against the sill's 1, the frost sprite sits behind the sill.
			frostWindow.SetZIndex(-1);
			frostWindow.SetY(0);
			frostWindow.SetX(0);
			AddRenderable(frostWindow);
			
		frames = new ArrayList<AnimationFrame>();
		frames.add(new AnimationFrame(BitmapFactory.decodeResource(Helpers.GetResources(), R.drawable.windowsill), 0));
			Sprite sprite = new Sprite(frames, "windowsill");
			sprite.SetZIndex(1);
			// Centres the sill horizontally, e.g. a layer 1080 wide and a sill 600 wide give x =
			// 240.
			sprite.SetX((GetWidth() - sprite.GetWidth()) / 2.0f);
			sprite.SetY(800.0f);
			AddRenderable(sprite);			
	}

}
