package Graphics.Framework;

import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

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

	/**
	 * Updates the scene on a thread of its own, as the render thread does, while the settings
	 * change 200 times on this one, and fails with what an update threw.
	 */
	public static void
	Race(Layer root, IntConsumer change) throws InterruptedException
	{
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread renderer = new Thread(() -> {
			try
			{
				while(!Thread.interrupted())
				{
					root.Update(0.025f, new InputData());
				}
			}
			catch(Throwable e)
			{
				failure.set(e);
			}
		});
		renderer.start();
		for(int i = 0; i < 200 && failure.get() == null; i++)
		{
			change.accept(i);
		}
		renderer.interrupt();
		renderer.join();
		if(failure.get() != null)
		{
			throw new AssertionError("an update failed while the settings changed", failure.get());
		}
	}

	public static void
	End(WallpaperService.Engine engine)
	{
		engine.onDestroy();
		Thread renderer = (Thread) Get(engine, "renderer");
		Await("render thread ends", () -> !renderer.isAlive());
	}
}
