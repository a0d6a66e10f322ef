/*
 * Robolectric tests for the Wallpaper SlidesEngine on a 480x800 screen. WallpaperPreview.Start
 * gives the engine a surface and shows it, so its render thread runs. The tests reach layers by
 * name through engine.layers and reach private fields through Host.Get. They pause the engine
 * before reading or stepping the scene. Settings written before Start test how the engine builds
 * from stored values, and settings written after test how the running scene changes. The After
 * method ends the engine that each test started.
 */
package winter.wonderland2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Graphics.Framework.Helpers;
import Graphics.Framework.Host;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;
import Graphics.Framework.Sprite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	private Wallpaper.SlidesEngine engine;

	/**
	 * The same file the Settings screen writes, as SettingsTest checks.
	 */
	private static SharedPreferences Prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
	}

	private Wallpaper.SlidesEngine Start() {
		engine = WallpaperPreview.Start();
		return engine;
	}

	@After
	public void End() {
		Host.End(engine);
	}

	private Snowfall Snow() {
		return (Snowfall) engine.layers.get("Snow");
	}

	private StarTwinkle Stars() {
		return (StarTwinkle) engine.layers.get("Stars");
	}

	private Sprite Background() {
		return (Sprite) ((Layer) engine.layers.get("Slides")).GetRenderables().get(0);
	}

	@Test
	public void StartBuildsTheSixLayersFromStoredSettings() {
		// Written before Start so that the engine builds from them.
		Prefs().edit().putString("snowflakecount", "60").putBoolean("fps", true).commit();
		Start();
		Host.Pause(engine);

		assertNotNull(Helpers.GetResources());
		// Six layers, each one a child of the root and sized to the screen.
		assertEquals(6, engine.layers.size());
		for (String key : new String[] { "Slides", "Snow", "Stars", "Tree", "Gifts", "FPS" }) {
			Renderable layer = engine.layers.get(key);
			assertTrue(key, WallpaperPreview.Root(engine).GetRenderables().contains(layer));
			assertEquals(key, 480f, layer.GetWidth(), 0f);
			assertEquals(key, 800f, layer.GetHeight(), 0f);
		}
		assertTrue(engine.layers.get("Slides") instanceof Outside);
		assertTrue(engine.layers.get("Gifts") instanceof Window);
		assertEquals(60, Snow().flakes.length);
		assertEquals(100, Stars().GetRenderables().size());
		// These are the values expected when neither setting is stored.
		assertEquals(500, Host.Get(engine.layers.get("Slides"), "HoldTime"));
		assertEquals(25, Host.Get(engine, "frameTime"));
	}

	@Test
	public void FramesMoveTheSceneAndDrawItInZOrder() {
		Start();
		Host.Pause(engine);
		Snowfall snow = Snow();
		Sprite falling = snow.flakes[0], wrapping = snow.flakes[1];
		falling.SetY(0);
		// flakes[1] starts just below the bottom. After some frames it must be back in the top
		// half, which shows that flakes wrap.
		wrapping.SetY(snow.GetHeight() + 1);
		float[] before = Host.Ys(snow.flakes);

		// Pause hid the engine, so showing it again restarts the render thread.
		engine.onVisibilityChanged(true);
		Host.Await("a flake falls", () -> falling.GetY() > 0);
		Host.Pause(engine);
		assertTrue(wrapping.GetY() < snow.GetHeight() / 2);
		assertFalse(Arrays.equals(before, Host.Ys(snow.flakes)));

		// With the snow off, the tree (z 3) shows over the background (z 1) and under the frost
		// (z 5); beside it, the background shows.
		Prefs().edit().putBoolean("snow", false).commit();
		// Drawn by hand on the paused engine. The two points near the bottom must come out green
		// for the tree and blue for the sky.
		Bitmap screen = WallpaperPreview.Screen(engine);
		int tree = screen.getPixel(240, 700), sky = screen.getPixel(20, 700);
		assertTrue(Color.green(tree) > Color.red(tree) && Color.green(tree) > Color.blue(tree));
		assertTrue(Color.blue(sky) > Color.green(sky) && Color.blue(sky) > Color.red(sky));
	}

	@Test
	public void OffsetsPanTheBackgroundAndStarsAndPushTheSnow() {
		Start();
		Sprite star = (Sprite) Stars().GetRenderables().get(0);
		// Expected background x for each offset. With a 960 px wide background, offsets 0, 1 and
		// 0.5 give 0, -480 and -240, so the image spans the screen from its left edge to its right
		// edge.
		float[] expected = { 0f, 480f - Background().GetWidth(), (480f - Background().GetWidth()) / 2 };
		float[] offsets = { 0f, 1f, 0.5f };
		for (int i = 0; i < offsets.length; i++) {
			// Each pass ends paused, so the engine is shown again before the next offset.
			engine.onVisibilityChanged(true);
			engine.onOffsetsChanged(offsets[i], 0, 0.25f, 0, 0, 0);
			float x = expected[i];
			Host.Await("background at " + x, () -> Math.abs(Background().GetX() - x) < 0.01f);
			Host.Pause(engine);
			// The star keeps its place on the background.
			assertEquals(Background().GetWidth() / 2,
					star.GetX() - Stars().starmeta.get(0).x - Background().GetX(), 0.01f);
		}

		// An x offset of 1 must turn every flake's horizontal velocity negative.
		InputData input = new InputData();
		input.SetXOffset(1f);
		Snow().Update(0.025f, input);
		for (Sprite flake : Snow().flakes)
			assertTrue(flake.GetVX() < 0);
	}

	@Test
	public void SettingsChangeTheRunningScene() throws InterruptedException {
		Start();
		Host.Pause(engine);
		List<Renderable> scene = WallpaperPreview.Root(engine).GetRenderables();

		// Applied while paused, so the counts can be checked without frames running.
		Prefs().edit().putString("snowflakecount", "200").putString("twinklecount", "50")
				.putString("performance", "40").putString("slideduration", "1000").commit();
		assertEquals(200, Snow().flakes.length);
		assertEquals(200, Snow().GetRenderables().size());
		assertEquals(50, Stars().GetRenderables().size());
		assertEquals(40, Host.Get(engine, "frameTime"));
		assertEquals(1000, Host.Get(engine.layers.get("Slides"), "HoldTime"));

		// The counts change while frames are updated.
		Host.Race(WallpaperPreview.Root(engine), i -> Prefs().edit().putString("snowflakecount", String.valueOf(20 + i % 2 * 80))
				.putString("twinklecount", String.valueOf(20 + i % 2 * 80)).commit());

		// Turning each setting off removes its layer from the root's children, and turning it on
		// adds the same layer back.
		for (String[] toggle : new String[][] { { "snow", "Snow" }, { "twinkle", "Stars" }, { "fps", "FPS" } }) {
			Renderable layer = engine.layers.get(toggle[1]);
			Prefs().edit().putBoolean(toggle[0], false).commit();
			assertFalse(toggle[1], scene.contains(layer));
			Prefs().edit().putBoolean(toggle[0], true).commit();
			assertTrue(toggle[1], scene.contains(layer));
		}
	}

	@Test
	public void FrameRateCounterDrawsTheRateOfTheLastSecond() throws Exception {
		Prefs().edit().putBoolean("fps", true).commit();
		Start();
		Host.Pause(engine);
		FrameRateCounter fps = (FrameRateCounter) engine.layers.get("FPS");
		assertTrue(WallpaperPreview.Root(engine).GetRenderables().contains(fps));

		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// About 2.1 s of draws, one per 10 ms or more, so the rate of the last full second cannot
		// exceed about 100.
		long end = System.currentTimeMillis() + 2100;
		while (System.currentTimeMillis() < end) {
			fps.Draw(canvas);
			Thread.sleep(10);
		}
		float rate = (float) Host.Get(fps, "fps");
		assertTrue(rate > 10 && rate < 101);
	}

	@Test
	public void HiddenTheSceneStopsAndTheSurfaceGoingEndsTheLoop() throws Exception {
		Start();
		Host.Pause(engine);
		float[] hidden = Host.Ys(Snow().flakes);
		// While hidden for 300 ms, no flake moves.
		Thread.sleep(300);
		assertTrue(Arrays.equals(hidden, Host.Ys(Snow().flakes)));

		// The time spent hidden is not handed to the next update.
		float[] longest = { 0 };
		// A probe child of the root records the largest frameTime any update receives.
		WallpaperPreview.Root(engine).AddRenderable(new Layer("probe") {
			@Override
			public void Update(float frameTime, InputData data) {
				longest[0] = Math.max(longest[0], frameTime);
			}
		});
		// One second passes hidden. After showing, each frameTime must stay under 0.9 s, so the
		// hidden time is not counted.
		Thread.sleep(1000);
		engine.onVisibilityChanged(true);
		Host.Await("frames again", () -> !Arrays.equals(hidden, Host.Ys(Snow().flakes)) && longest[0] > 0);
		assertTrue(longest[0] < 0.9f);

		Host.Pause(engine);
		// Destroying the surface alone must end the render thread, without onDestroy.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		Thread renderer = (Thread) Host.Get(engine, "renderer");
		Host.Await("render thread ends", () -> !renderer.isAlive());
	}
}
