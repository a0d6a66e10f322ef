/*
 * Draws one bitmap from a list of animation frames, picked by a frame index that GotoFrame sets,
 * and moves it by a fixed velocity on each Update. GetWidth and GetHeight measure the current
 * bitmap times its scale. Draw builds one reused matrix in this order: scale, rotate about the
 * centre of the scaled image, then translate to the top-left. If the scale was set about the
 * centre, the top-left first shifts by half the size lost to scaling.
 */
package Graphics.Framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * Sprite
 * Draws one frame of its list with its top-left at X, Y, and moves by its velocity (pixels per
 * update) on each Update.
 */
public class
Sprite
	extends
		Renderable
{
	private final List<AnimationFrame> frames;
	/**
	 * Index into frames. GetBitmap reads frames.get(frame), so it must stay within 0..size-1.
	 */
	private int frame = 0;

	private float x = 0;
	private float y = 0;
	private float vx = 0;
	private float vy = 0;

	private float xScale = 1;
	private float yScale = 1;
	/**
	 * When set, the scaled image stays centred on its unscaled frame.
	 */
	private boolean scaleAboutCentre = false;
	private float rotation = 0;

	private final Paint paint = new Paint();
	/**
	 * Reused by every Draw. setScale replaces its whole content, so no transform from an earlier
	 * frame carries over.
	 */
	private final Matrix matrix = new Matrix();

	public
	Sprite(List<AnimationFrame> frames, String id)
	{
		super(id);
		this.frames = frames;
	}

	public void
	GotoFrame(int frame)
	{
		this.frame = frame;
	}

	private Bitmap
	GetBitmap()
	{
		return frames.get(frame).bitmap;
	}

	public void
	SetX(float x)
	{
		this.x = x;
	}

	public float
	GetX()
	{
		return x;
	}

	public void
	SetY(float y)
	{
		this.y = y;
	}

	public float
	GetY()
	{
		return y;
	}

	public void
	SetVX(float vx)
	{
		this.vx = vx;
	}

	public float
	GetVX()
	{
		return vx;
	}

	public void
	SetVY(float vy)
	{
		this.vy = vy;
	}

	public void
	SetScale(float xScale, float yScale)
	{
		SetScale(xScale, yScale, false);
	}

	public void
	SetScale(float xScale, float yScale, boolean aboutCentre)
	{
		this.xScale = xScale;
		this.yScale = yScale;
		scaleAboutCentre = aboutCentre;
	}

	public float
	GetYScale()
	{
		return yScale;
	}

	@Override
	public float
	GetWidth()
	{
		// This ignores the width stored by SetWidth. A 20 px wide bitmap at xScale 0.5 gives 10.
		return GetBitmap().getWidth() * xScale;
	}

	@Override
	public float
	GetHeight()
	{
		return GetBitmap().getHeight() * yScale;
	}

	public void
	SetRotation(float degrees)
	{
		rotation = degrees;
	}

	public float
	GetRotation()
	{
		return rotation;
	}

	public void
	Filter(boolean filter)
	{
		paint.setFilterBitmap(filter);
	}

	@Override
	public void
	Update(float frameTime, InputData data)
	{
		// The velocity is in pixels per call and frameTime is not used, so the speed follows the
		// update rate.
		x += vx;
		y += vy;
	}

	@Override
	public void
	Draw(Canvas canvas)
	{
		Bitmap bitmap = GetBitmap();
		float left = x;
		float top = y;

		if(scaleAboutCentre)
		{
			// A 20x10 bitmap at scale 0.5 is drawn 10x5. Left gains (20-10)/2 = 5 and top gains
			// (10-5)/2 = 2.5, which centres it on the unscaled frame.
			left += (bitmap.getWidth() - GetWidth()) / 2.0f;
			top += (bitmap.getHeight() - GetHeight()) / 2.0f;
		}

		matrix.setScale(xScale, yScale);
		// The pivot is the centre of the scaled image, taken before the translation, so rotating
		// turns the image in place instead of swinging it around the canvas origin.
		matrix.postRotate(rotation, GetWidth() / 2.0f, GetHeight() / 2.0f);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
