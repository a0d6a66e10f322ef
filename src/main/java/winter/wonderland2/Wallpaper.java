/*
 * Runs a live wallpaper whose engine builds a layered winter scene once the first surface exists
 * and animates it on its own thread. The render thread updates and draws the root layer at a
 * preference-controlled frame time, and blocks on the handler's monitor while the wallpaper is
 * hidden. Callbacks on the main thread share the visible, finished and input fields with that loop
 * and wake it through the same monitor. Preference changes retune the frame time or add and remove
 * named layers.
 */
package winter.wonderland2;

import Graphics.Framework.Helpers;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Hashtable;

public class Wallpaper extends WallpaperService {
	/**
	 * Name of the private preferences file that the engine and the listening layers all read.
	 */
	public static final String SHARED_PREFS_NAME = "appsettings";

	public Wallpaper()
	{
		super();
	}
	
	/**
	 * Resources are handed to Helpers here, before any engine exists, because the layers decode
	 * their bitmaps through Helpers.GetResources() in Initialize.
	 */
	public void onCreate() {

		super.onCreate();		
		Helpers.SetResources(getResources());
	}

	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public Engine onCreateEngine() {
		return new SlidesEngine();
	}

	class SlidesEngine extends Engine
	implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler handler = new Handler();

		private boolean visible = true;
		/**
		 * Target milliseconds per frame; the loop sleeps off whatever part of it the update and
		 * draw did not use.
		 */
		private int frameTime;
		private boolean finished = false;
		/**
		 * Timestamp of the last update, used to pass elapsed seconds to root.Update.
		 */
		private long time;
		private float height = 0;
		private float width = 0;
		private Layer root;
		private InputData input;
		private boolean setup;
		private SharedPreferences prefs;
		/**
		 * Keyed by the names passed to ToggleRenderable, so a hidden layer can be found again and
		 * re-added to root.
		 */
		Hashtable<String, Renderable> layers;

		// Frame timing statistics, reset every 200 frames.
		long framesCount;
		long updateTimeSum;
		long drawTimeSum;

		private Thread renderer = new Thread(new Runnable() {			
			@Override
			public void run() {
				// Short delay before the render loop starts.
				try {
					Thread.sleep(500);
					drawFrame();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		});

		public SlidesEngine() {
			super();						
			layers = new Hashtable<String, Renderable>();
			input = new InputData();
			frameTime = 16;
			time = System.currentTimeMillis();
			setup = false;
			framesCount = 0;
			updateTimeSum = 0;
			drawTimeSum = 0;


			// The thread starts before any surface exists; until Setup builds root, the loop only
			// sleeps each frame.
			renderer.start();	
			prefs = getSharedPreferences(SHARED_PREFS_NAME,
					Context.MODE_PRIVATE);
			AddPreferenceListener(this);
		}

		private void AddPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

			prefs.registerOnSharedPreferenceChangeListener(listener);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(false);			
		}

		private void CreateScene() {			

			root = new Layer("root");
			
			// Slides is initialised before the stars are built, because StarTwinkle takes the
			// width of its first renderable.
			Outside slides = new Outside("village");
			slides.SetHeight(height);
			slides.SetWidth(width);
			slides.SetZIndex(1);
			slides.SetVisible(true);
			slides.Initialize();
			root.AddRenderable(slides);
			layers.put("Slides", slides);
			
			AddPreferenceListener(slides);
			// Each listening layer is registered and then called once with its key so it picks up
			// the stored value at once.
			slides.onSharedPreferenceChanged(prefs, "slideduration");

			Snowfall snow = new Snowfall("snow");
			snow.SetHeight(height);
			snow.SetWidth(width);
			snow.SetZIndex(4);
			snow.SetVisible(true);

			AddPreferenceListener(snow);
			snow.onSharedPreferenceChanged(prefs, "snowflakecount");

			root.AddRenderable(snow);
			layers.put("Snow", snow);

			StarTwinkle stars = new StarTwinkle("Stars",
					slides.GetRenderables().get(0).GetWidth());
			stars.SetZIndex(2);
			stars.SetHeight(height);
			stars.SetWidth(width);
			stars.SetVisible(true);

			AddPreferenceListener(stars);
			stars.onSharedPreferenceChanged(prefs, "twinklecount");

			root.AddRenderable(stars);
			layers.put("Stars", stars);

			Renderable tree = new Tree("Tree");
			tree.SetZIndex(3);
			tree.SetHeight(height);
			tree.SetWidth(width);
			tree.Initialize();
			tree.SetVisible(true);
			root.AddRenderable(tree);
			layers.put("Tree", tree);
			
			Renderable window = new Window("Gifts");
			window.SetZIndex(5);
			window.SetHeight(height);
			window.SetWidth(width);
			window.Initialize();
			window.SetVisible(true);
			root.AddRenderable(window);
			layers.put("Gifts", window);

			// The counter is only stored in layers, not added to root; ToggleRenderable adds it
			// when the fps preference is true.
			FrameRateCounter fps = new FrameRateCounter("FPS");
			fps.SetZIndex(6);			
			fps.SetHeight(height);
			fps.SetWidth(width);
			layers.put("FPS", fps);

			// A null key makes onSharedPreferenceChanged apply the stored frame time and all three
			// toggles.
			onSharedPreferenceChanged(prefs, null);
		}

		public void onDestroy() {
			super.onDestroy();

			finished = true;
			// A hidden render thread waits on the handler: the interrupt ends its loop too.
			renderer.interrupt();
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			for (Renderable layer : layers.values())
				if (layer instanceof SharedPreferences.OnSharedPreferenceChangeListener)
					prefs.unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) layer);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// Becoming visible wakes a render thread blocked in handler.wait().
			this.visible = visible;
			if (visible) {
				synchronized (handler) {
					handler.notify();
				}	
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			// The offsets are kept in input, which every Update receives so layers can follow
			// home-screen scrolling.
			input.SetXOffset(xOffset);
			Log.d("x", xOffset + " - " + xPixelOffset);
			input.SetXPixelOffset(xPixelOffset);

		}


		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);
			visible = true;

			// Setup builds the scene only on the first surface; later surfaces reuse it.
			Setup();

			synchronized (handler) {
				handler.notify();		
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Ends the render loop, and the renderer thread then exits, interrupted if it waits
			// hidden.
			finished = true; 
			renderer.interrupt();

		}		

		private void Setup() {
			if (!setup)	{
				setup = true;				
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				display.getMetrics(metrics);

				// The shorter side becomes the width whatever the current orientation, e.g.
				// 1920x1080 in landscape still gives width 1080 and height 1920.
				width = Math.min(metrics.heightPixels, metrics.widthPixels);
				height = Math.max(metrics.heightPixels, metrics.widthPixels);

				CreateScene();			
			}
		}				

		// Render loop: waits while invisible, then updates and draws the scene.
		void drawFrame() throws InterruptedException {			

			while(!finished) {

				if (framesCount == 200) {
					framesCount = 0;
					updateTimeSum = 0;
					drawTimeSum = 0;
				}

				long updateTaken = 0, drawTaken = 0;
				synchronized (handler) {

					if (!visible) {
						// Keeping the elapsed time from before the wait makes the hidden period
						// invisible to Update: last frame at 1000, wait at 1010, wake at 5000
						// gives time 4990 and a next diff of 10 ms, not 4000.
						long timeDiffBeforeSleep = System.currentTimeMillis() - time;
						handler.wait();						
						time = System.currentTimeMillis() - timeDiffBeforeSleep;												
					}
				} 

				// root stays null until Setup runs, so frames before the first surface skip update
				// and draw.
				if(root != null)
				{
					long diff = System.currentTimeMillis() - time;
					time = System.currentTimeMillis();

					long start = System.currentTimeMillis();
					// Elapsed milliseconds are passed as seconds, e.g. 16 ms becomes 0.016.
					root.Update(diff / 1000.0f, input);
					updateTaken = (System.currentTimeMillis() - start);
					updateTimeSum += updateTaken;

					framesCount++;

					float averageUpdateTime = (float) updateTimeSum / (float) framesCount;

					start = System.currentTimeMillis();

					final SurfaceHolder holder = getSurfaceHolder();
					Canvas c = null;
					try {
						c = holder.lockCanvas();
						if (c != null) {
							c.drawColor(Color.BLACK);
							root.Draw(c);							
							drawTaken = (System.currentTimeMillis() - start);
							drawTimeSum += drawTaken;

							float averageDrawTime = (float) drawTimeSum / (float) framesCount;
						}
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}					

				}
				try {
					// Sleep is the unused part of the frame, floored at a third of frameTime: with
					// 16 ms and 14 ms of work it is 2, raised to 16 / 3 = 5.
					int sleep = frameTime - (int) (drawTaken + updateTaken);
					if (sleep < frameTime / 3)
						sleep = frameTime / 3;

					Thread.sleep(sleep);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {		
			if (key != null) {
				if (key.equals("performance")){
					// The value is stored as a string, so a non-numeric entry throws
					// NumberFormatException here.
					frameTime = Integer.parseInt(sharedPreferences.getString("performance", "16"));
				}else if (key.equals("twinkle")) {
					ToggleRenderable("Stars", sharedPreferences.getBoolean(key, true));			
				}else if (key.equals("snow")) {
					ToggleRenderable("Snow", sharedPreferences.getBoolean(key, true));
				}else if (key.equals("fps")) {
					ToggleRenderable("FPS", sharedPreferences.getBoolean("fps", false));
				}
			} else {
				// Initialise with stored shared preferences
				frameTime = Integer.parseInt(sharedPreferences.getString("performance", "25"));				
				ToggleRenderable("Stars", sharedPreferences.getBoolean("twinkle", true));
				ToggleRenderable("Snow", sharedPreferences.getBoolean("snow", true));
				ToggleRenderable("FPS", sharedPreferences.getBoolean("fps", false));
			}
		}

		private void ToggleRenderable(String key, boolean use)
		{
			Renderable l = layers.get(key);

			if (use) {
				// The contains check keeps repeated true values from adding the same layer to root
				// twice.
				if (!root.GetRenderables().contains(l))
					root.AddRenderable(l);
			}else{
				root.RemoveRenderable(l);
			}
		}

	}
}
