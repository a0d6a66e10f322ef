package winter.wonderland2;

import Graphics.Framework.Host;
import Graphics.Framework.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host that runs the wallpaper, as Android does: it starts the service and its engine, hands
 * the engine a surface, shows it, and lets its render thread run. An unattached engine's surface
 * gives no canvas here, so the driver then plays the screen and writes what the engine shows to
 * target/wallpaper.png.
 *
 * mvn test -Dtest=WallpaperPreview [-DxOffset=0.5]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

	static Wallpaper.SlidesEngine Start() {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		Wallpaper.SlidesEngine engine = (Wallpaper.SlidesEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	static Layer Root(Wallpaper.SlidesEngine engine) {
		return (Layer) Host.Get(engine, "root");
	}

	/**
	 * Draws the engine's root layer over black, as its render thread does on the surface's canvas.
	 */
	static Bitmap Screen(Wallpaper.SlidesEngine engine) {
		Bitmap screen = Bitmap.createBitmap((int) (float) Host.Get(engine, "width"),
				(int) (float) Host.Get(engine, "height"), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		Root(engine).Draw(canvas);
		return screen;
	}

	@Test
	public void Preview() throws Exception {
		Wallpaper.SlidesEngine engine = Start();
		engine.onOffsetsChanged(Float.parseFloat(System.getProperty("xOffset", "0.5")), 0, 0.25f, 0, 0, 0);
		Thread.sleep(3000);
		Host.Pause(engine);

		Bitmap screen = Screen(engine);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/wallpaper.png: " + screen.getWidth() + "x" + screen.getHeight()
				+ ", frames updated: " + Host.Get(engine, "framesCount"));
		Host.End(engine);
	}
}
