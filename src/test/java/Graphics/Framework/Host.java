package Graphics.Framework;

import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the host that runs an engine: a look at its private state, a bounded
 * wait for its render thread, and pausing and ending it as Android does.
 */
public final class Host
{
	public static Object
	Get(Object owner, String name)
	{
		for(Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			}
			catch(NoSuchFieldException e)
			{
				// look in the superclass
			}
			catch(IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * The Y of each sprite, to tell whether a scene moved.
	 */
	public static float[]
	Ys(Sprite[] sprites)
	{
		float[] ys = new float[sprites.length];
		for(int i = 0; i < ys.length; i++)
		{
			ys[i] = sprites[i].GetY();
		}
		return ys;
	}

	public static void
	Await(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean())
		{
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Hides the engine and waits until its render thread waits, so that nothing changes the scene.
	 */
	public static void
	Pause(WallpaperService.Engine engine)
	{
		engine.onVisibilityChanged(false);
		Thread renderer = (Thread) Get(engine, "renderer");
		Await("render thread waits", () -> renderer.getState() == Thread.State.WAITING);
	}

	public static void
	End(WallpaperService.Engine engine)
	{
		engine.onDestroy();
		Thread renderer = (Thread) Get(engine, "renderer");
		Await("render thread ends", () -> !renderer.isAlive());
	}
}
