package Graphics.Framework;

import android.graphics.Bitmap;

/**
 * AnimationFrame
 * A frame's bitmap and how long it shows (0: a still frame).
 */
public class
AnimationFrame
{
	final Bitmap bitmap;
	final int duration;

	public
	AnimationFrame(Bitmap bitmap, int duration)
	{
		this.bitmap = bitmap;
		this.duration = duration;
	}
}
