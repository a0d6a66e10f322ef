/*
 * Draws the number of frames rendered per second as cyan text near the top-left corner. Draw
 * counts frames and, once at least a second of wall-clock time has passed, turns the count into a
 * rate and starts a new window.
 */
package winter.wonderland2;

import Graphics.Framework.InputData;
import Graphics.Framework.Layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FrameRateCounter extends Layer {
	
	public FrameRateCounter(String id) {
		super(id);
		paint.setColor(Color.CYAN);
		paint.setStrokeWidth(16.0f);
		paint.setTextSize(28.0f);
		// The first measuring window starts at construction, so the first reading includes any
		// delay before drawing begins.
		lastTime = System.currentTimeMillis();
	}
	
	private int counter = 0;
	private float fps = 0.0f;
	private long lastTime;
	@Override
	public void Update(float frameTime, InputData data) {
		
		// here because we want to count the render rate, not the update rate
	}

	Paint paint = new Paint();
	@Override
	public void Draw(Canvas c) {
		super.Draw(c);
		counter++;
		long timeDiff = System.currentTimeMillis() - lastTime;
		if(timeDiff >= 1000) {
			// Dividing by the true elapsed time keeps the rate right when a window runs long: 62
			// draws over 1240 ms gives 62 / 1.24 = 50.
			fps = counter / (timeDiff / 1000.0f);
			counter = 0;
			lastTime = System.currentTimeMillis();
		}
		
		// The shown value stays 0 until the first window of a second or more closes.
		c.drawText(String.valueOf(fps), 50.0f, 100.0f, paint);
	}

}
