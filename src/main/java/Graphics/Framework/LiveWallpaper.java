package Graphics.Framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class
LiveWallpaper 	
	extends
		WallpaperService
	implements 
		OnSharedPreferenceChangeListener
{
	private float height = 0;
	private float width = 0;

	/**
	 * This is only the fallback when the "frametime" preference is absent. The engine itself
	 * starts at 16 ms.
	 */
	protected int DEFAULT_FRAMETIME = 25;
	
	protected final float 
	GetScreenWidth()
	{
		return width;
	}

	protected final float 
	GetScreenHeight()
	{
		return height;
	}

	/**
	 * GraphicsEngine
	 * Runs the update and draw loop of the root layer on its own thread.
	 */
	class 
		GraphicsEngine
		extends 
			Engine
		implements 
			OnSharedPreferenceChangeListener
	{
		private Thread renderer;
		private Layer root;
		/**
		 * The handler serves only as a monitor. The render thread waits on it while hidden, and
		 * the visibility and surface callbacks notify it.
		 */
		private final Handler handler = new Handler();
		private boolean visible = true;

		private int frameTime = 16; // ~60fps
		private boolean finished = false;

		private long time = System.currentTimeMillis();
		private InputData input = new InputData();
		Hashtable<String, Renderable> layers = new Hashtable<String, Renderable>();

		public GraphicsEngine(Layer rootLayer) 
		{
			super();
			InitEngine(rootLayer);
		}

		long framesCount = 0;

		long updateSum = 0;
		long drawSum = 0;

		/**
		 * What this engine registered, to hand each the stored settings and unregister it at the end.
		 */
		List<OnSharedPreferenceChangeListener> listeners = new ArrayList<OnSharedPreferenceChangeListener>();

		protected void AddPreferenceListener(OnSharedPreferenceChangeListener listener)
		{
			prefs.registerOnSharedPreferenceChangeListener(listener);
			listeners.add(listener);
		}

		public void 
		InitEngine(Layer rootLayer)
		{
			root = rootLayer;			

			// The engine listens for "frametime" and the "<id>Visible" keys.
			AddPreferenceListener(this);			

			for(int i = 0; i < rootLayer.GetRenderables().size(); i++)
			{
				Renderable renderable = rootLayer.GetRenderables().get(i);

				// getInterfaces lists only the interfaces the renderable's own class declares. A
				// listener inherited from a superclass is not matched, so it is not registered.
				Class[] implemented = renderable.getClass().getInterfaces();
				for(Class iface : implemented)
				{					
					if(iface.equals(OnSharedPreferenceChangeListener.class))
					{					
						AddPreferenceListener((OnSharedPreferenceChangeListener) renderable);
					}
				}

				renderable.Initialize();	
			}

			// A listener fires only on later changes, so once the children are initialized each
			// listener is handed the stored settings.
			for(String key : prefs.getAll().keySet())
			{
				for(OnSharedPreferenceChangeListener listener : listeners)
				{
					listener.onSharedPreferenceChanged(prefs, key);
				}
			}

			// start up the rendering thread.
			renderer = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// There is a half-second delay before the first frame. drawFrame then
						// loops on this thread until finished.
						Thread.sleep(500);
						drawFrame();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});

			renderer.start();
		}

		@Override
		public 
			void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(false);
		}

		@Override
		public void 
		onDestroy() 
		{
			super.onDestroy();
			// Once this is set, drawFrame exits after the current pass, and nothing in this engine
			// starts it again. A hidden render thread waits on the handler: the interrupt ends it.
			finished = true;
			renderer.interrupt();
			for(OnSharedPreferenceChangeListener listener : listeners)
			{
				prefs.unregisterOnSharedPreferenceChangeListener(listener);
			}
		}

		@Override
		public void 
		onVisibilityChanged(boolean visible) 
		{
			this.visible = visible;

			if (visible) 
			{
				synchronized(handler)
				{
					handler.notify();					
				}
			}
		}

		@Override
		public 
		void onOffsetsChanged (float xOffset, float yOffset, 
				float xOffsetStep, float yOffsetStep, 
				int xPixelOffset, int yPixelOffset) 
		{
			input.SetXOffset(xOffset);
			input.SetXPixelOffset(xPixelOffset);
		}

		@Override
		public void 
		onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
			visible = true;

			// wake up the rendering thread
			synchronized(handler)
			{
				handler.notify();
			}
		}

		@Override
		public void
		onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			finished = true;		
			renderer.interrupt();
		}	

		/**
		 * Update and draw loop for the renderables.
		 * 
		 * Sleeps the thread between frames to stop overusing the CPU.
		 */
		void 
		drawFrame() throws InterruptedException 
		{

			while(!finished)
			{

				// The averages reset every 200 frames. framesCount rises once per update.
				if(framesCount == 200)
				{
					framesCount = 0;
					updateSum = 0;
					drawSum = 0;
				}			

				long drawTime = 0;
				long updateTime = 0;

				synchronized(handler)
				{
					if(!visible)
					{
						// The time elapsed before the wait is kept so the hidden period is not fed
						// to Update as one huge step. For example, 10 ms before sleeping still
						// yields a diff of about 10 ms plus the time since waking.
						long timeDiffBeforeSleep = System.currentTimeMillis() - time;
						handler.wait();
						time = System.currentTimeMillis() - timeDiffBeforeSleep;
					}
				}

				if(root != null)
				{
					long diff = System.currentTimeMillis() - time;					
					time = System.currentTimeMillis();

					long start = System.currentTimeMillis();

					// Update receives seconds. For example, a diff of 25 ms gives 0.025.
					root.Update(diff / 1000.0f, input);

					updateTime = System.currentTimeMillis() - start;
					updateSum += updateTime;	
					framesCount++;
					float averageUpdateTime = ((float)updateSum / (float)framesCount);				

					start = System.currentTimeMillis();				

					SurfaceHolder holder = getSurfaceHolder();					

					Canvas canvas = null;
					try 
					{
						canvas = holder.lockCanvas();

						if (canvas != null)
						{
							canvas.drawColor(Color.BLACK);	
							root.Draw(canvas);

							drawTime = System.currentTimeMillis() - start;
							drawSum += drawTime;	
							float averageDrawTime = ((float)drawSum / (float)framesCount);
						}
					} 				
					finally 
					{
						// The canvas is posted only if locking succeeded, and the finally block
						// posts it even when Draw throws.
						if (canvas != null)
						{							
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}

				try
				{	
					//sleep until time to draw again
					int timetaken = (int) (drawTime  + updateTime);
					int sleepTime = frameTime - timetaken;
					// The sleep is at least a third of frameTime, so the thread still yields when
					// a frame overruns. For example, frameTime 16 with 20 ms of work sleeps 5 ms.
					if(sleepTime < (frameTime / 3)) sleepTime = frameTime / 3;				
					Thread.sleep(sleepTime);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void 
		onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{						
			if(key.equalsIgnoreCase("frametime"))
			{
				// The value is stored as a string, and a non-numeric value throws
				// NumberFormatException.
				String frameRate = sharedPreferences.getString(key, String.valueOf(DEFAULT_FRAMETIME));

				frameTime = Integer.parseInt(frameRate);
			}

			for(int i = 0; i < root.GetRenderables().size(); i++) 
			{
				Renderable renderable = root.GetRenderables().get(i);
				// A key of "<id>Visible", matched ignoring case, enables or disables that child,
				// and defaults to enabled.
				if((renderable.GetId() + "Visible").equalsIgnoreCase(key))
				{
					renderable.Enable(sharedPreferences.getBoolean(key, true));
				}
			}			
		}
	}	

	protected final void 
	SetRootLayer(Layer layer)
	{
		rootWallpaperLayer = layer;
	}

	Layer rootWallpaperLayer;
	SharedPreferences prefs;

	protected 
		SharedPreferences GetPreferences()
	{
		return prefs;
	}


	@Override
	public final void 
	onCreate() 
	{	
		super.onCreate();
		// The "appsettings" file is shared by the engine and every registered renderable.
		prefs = getSharedPreferences("appsettings",Context.MODE_PRIVATE);						
	}

	@Override
	public final void 
	onDestroy() 
	{
		super.onDestroy();		
	}

	@Override
	public final Engine
	onCreateEngine() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);

		// Width is always the shorter side and height the longer, so both assume portrait whatever
		// the current rotation.
		width = Math.min(metrics.heightPixels, metrics.widthPixels);
		height = Math.max(metrics.heightPixels, metrics.widthPixels);

		Log.d("Screen dimensions",String.valueOf(width) + "x" + String.valueOf(height));

		// Init is an abstract method that must be implemented by subclasses
		return new GraphicsEngine(Init());
	}

	/**
	 * Subclasses need to setup their objects
	 * here and return a reference to the base
	 * layer of their code.
	 */
	public abstract Layer Init();

}
