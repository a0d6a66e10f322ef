/*
 * Tests Layer and Sprite on their own, without an engine. Node makes a Renderable that logs its
 * updates and draws into calls, so the order of calls can be checked. Native graphics mode lets
 * the Sprite test read back real pixels.
 */
package Graphics.Framework;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest
{
	private final List<String> calls = new ArrayList<String>();

	private Renderable
	Node(String id, int zIndex)
	{
		Renderable node = new Renderable(id)
		{
			@Override
			public void
			Update(float frameTime, InputData data)
			{
				calls.add("update " + GetId());
			}

			@Override
			public void
			Draw(Canvas canvas)
			{
				calls.add(GetId());
			}
		};
		node.SetZIndex(zIndex);
		return node;
	}

	@Test
	public void
	LayerDrawsEnabledVisibleChildrenInZOrderAndUpdatesEnabledOnes()
	{
		Layer layer = new Layer("layer");
		Renderable hidden = Node("hidden", 0), disabled = Node("disabled", 0);
		for(Renderable node : new Renderable[] { Node("top", 5), Node("first", 1), hidden, Node("second", 1), disabled, Node("bottom", -1) })
		{
			layer.AddRenderable(node);
		}
		hidden.SetVisible(false);
		disabled.Enable(false);

		// A null canvas is enough because the test nodes never touch it.
		layer.Draw(null);
		// Ascending z gives bottom (-1), then first and second (both 1, in add order), then top
		// (5). hidden and disabled, both at z 0, are left out.
		assertEquals(Arrays.asList("bottom", "first", "second", "top"), calls);

		calls.clear();
		// Removing a node that was never added leaves all six children.
		layer.RemoveRenderable(Node("stranger", 0));
		assertEquals(6, layer.GetRenderables().size());
		layer.Update(0.025f, new InputData());
		// Five of six are updated: hidden still updates, because Update checks only enabled.
		assertEquals(5, calls.size());
		assertEquals(false, calls.contains("update disabled"));
	}

	@Test
	public void
	SpriteMovesByItsVelocityAndScalesAboutItsCentre()
	{
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Sprite sprite = new Sprite(Arrays.asList(new AnimationFrame(bitmap, 0)), "sprite");
		sprite.SetX(10);
		sprite.SetVX(3);
		sprite.SetVY(-2);
		sprite.Update(0.025f, new InputData());
		sprite.Update(0.025f, new InputData());
		// Two updates: x 10 + 2*3 = 16 and y 0 + 2*(-2) = -4.
		assertEquals(16f, sprite.GetX(), 0f);
		assertEquals(-4f, sprite.GetY(), 0f);

		sprite.SetY(0);
		sprite.SetScale(0.5f, 0.5f, true);
		// The 20 px bitmap at scale 0.5 is 10 wide.
		assertEquals(10f, sprite.GetWidth(), 0f);
		Bitmap screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		sprite.Draw(new Canvas(screen));
		// The 10x5 image sits in the middle of the 20x10 frame at 16,0: x 21..30, y 2..7.
		assertEquals(Color.RED, screen.getPixel(26, 4));
		// Pixels outside x 21..30, y 2..7 stay transparent, so 0.
		assertEquals(0, screen.getPixel(17, 1));
		assertEquals(0, screen.getPixel(33, 8));
	}
}
