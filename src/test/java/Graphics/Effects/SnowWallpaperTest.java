/*
 * Robolectric tests for SnowWallpaper on a 480x800 screen. They write to the "appsettings"
 * preferences and check that the running engine and its layers take each change. Host reads
 * private fields by name. Host.Pause stops the render thread before a test steps root.Update by
 * hand, so only the test moves the scene. The After method ends each engine, so every test starts
 * a fresh render thread.
 */
package Graphics.Effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Graphics.Framework.Host;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;
import Graphics.Framework.Sprite;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SnowWallpaperTest
{
	private SnowWallpaper wallpaper;
	private WallpaperService.Engine engine;
	private SharedPreferences prefs;

	@Before
	public void
	Start()
	{
		// setupService builds the service, and onCreateEngine then starts an engine that runs Init
		// to build the layers.
		wallpaper = Robolectric.setupService(SnowWallpaper.class);
		engine = wallpaper.onCreateEngine();
		prefs = wallpaper.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
	}

	@After
	public void
	End()
	{
		Host.End(engine);
	}

	@Test
	public void
	EngineInitializesTheLayersAndTakesItsSettings()
	{
		for(Layer layer : new Layer[] { wallpaper.snow, wallpaper.stars })
		{
			assertEquals(480f, layer.GetWidth(), 0f);
			assertEquals(800f, layer.GetHeight(), 0f);
		}
		assertEquals(120, wallpaper.snow.GetRenderables().size());
		assertEquals(100, wallpaper.stars.GetRenderables().size());

		// The next line already expects 40, so the engine must apply the change while commit runs.
		prefs.edit().putString("frametime", "40").commit();
		assertEquals(40, Host.Get(engine, "frameTime"));

		// Paused, so only the explicit Update calls below move the flakes. With SnowVisible false
		// their Ys stay the same, and with it true they change.
		Host.Pause(engine);
		float[] before = Host.Ys(wallpaper.snow.flakes);
		prefs.edit().putBoolean("SnowVisible", false).commit();
		wallpaper.root.Update(0.025f, new InputData());
		assertTrue(Arrays.equals(before, Host.Ys(wallpaper.snow.flakes)));
		prefs.edit().putBoolean("SnowVisible", true).commit();
		wallpaper.root.Update(0.025f, new InputData());
		assertFalse(Arrays.equals(before, Host.Ys(wallpaper.snow.flakes)));

		// The next engine starts with the stored settings.
		prefs.edit().putBoolean("SnowVisible", false).putString("StarCount", "30").commit();
		// The stored values outlive the engine: the new one must start with frameTime 40, the snow
		// disabled and 30 stars.
		Host.End(engine);
		engine = wallpaper.onCreateEngine();
		assertEquals(40, Host.Get(engine, "frameTime"));
		assertEquals(false, Host.Get(wallpaper.snow, "enabled"));
		assertEquals(30, wallpaper.stars.GetRenderables().size());
	}

	@Test
	public void
	SnowFallsAndTakesItsCountAndSpeed()
	{
		// flake is put at the top. Await gives the live render thread up to 10 s to move it down.
		Sprite flake = wallpaper.snow.flakes[0];
		flake.SetY(0);
		Host.Await("the flake falls", () -> flake.GetY() > 0);

		Host.Pause(engine);
		prefs.edit().putString("SnowFlakeCount", "40").commit();
		assertEquals(40, wallpaper.snow.flakes.length);
		assertEquals(40, wallpaper.snow.GetRenderables().size());

		prefs.edit().putString("snowspeed", "2.5").commit();
		Sprite rescaled = wallpaper.snow.flakes[0];
		rescaled.SetY(0);
		wallpaper.root.Update(0.025f, new InputData());
		// One update is expected to move a flake down by snowspeed times a third of its width. For
		// example, 2.5 on a 6 px wide flake gives 5 px.
		assertEquals(2.5f * rescaled.GetWidth() / 3, rescaled.GetY(), 0.001f);
	}

	/**
	 * xhdpi doubles the density, so the 480x800 dp screen is 960x1600 pixels.
	 */
	@Test
	@Config(qualifiers = "+xhdpi")
	public void
	StarsHideAndComeBackAndTakeTheirCount() throws InterruptedException
	{
		// Frames are stepped here, as the render thread would, to count them.
		Host.Pause(engine);
		// On a 960x1600 screen, stars spread over all of it.
		float right = 0, bottom = 0;
		for(Renderable each : wallpaper.stars.GetRenderables())
		{
			right = Math.max(right, ((Sprite) each).GetX());
			bottom = Math.max(bottom, ((Sprite) each).GetY());
		}
		// The furthest star must lie in the right and bottom halves of the pixel screen, which
		// shows stars are not confined to the dp size.
		assertTrue(right >= 480 && right < 960 && bottom >= 800 && bottom < 1600);
		Sprite star = (Sprite) wallpaper.stars.GetRenderables().get(0);
		int frames = 0;
		// Bounded at 100 updates so a star that never hides fails the assertion instead of looping
		// forever.
		while(star.GetVisible() && frames++ < 100)
		{
			wallpaper.root.Update(0.025f, new InputData());
		}
		assertFalse(star.GetVisible());
		int hidden = 0;
		while(!star.GetVisible() && hidden++ < 200)
		{
			wallpaper.root.Update(0.025f, new InputData());
		}
		// At 0.025 s per update, 25 to 124 updates means the star stays hidden between 0.625 s and
		// 3.1 s.
		assertTrue(hidden >= 25 && hidden <= 124);

		prefs.edit().putString("StarCount", "30").commit();
		assertEquals(30, wallpaper.stars.GetRenderables().size());

		// The count changes while frames are updated.
		Host.Race(wallpaper.root, i -> prefs.edit().putString("StarCount", String.valueOf(20 + i % 2 * 80)).commit());
	}
}
