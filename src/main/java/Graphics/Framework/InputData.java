package Graphics.Framework;

/**
 * InputData
 * What the home screen tells the scene: its 0..1 x offset and its x pixel offset.
 */
public class
InputData
{
	private float xOffset = 0.5f;
	private int xPixelOffset = 0;
	private float speed = 0;

	public void
	SetXOffset(float xOffset)
	{
		this.xOffset = xOffset;
	}

	public float
	GetXOffset()
	{
		return xOffset;
	}

	/**
	 * The speed is how far the pixel offset moved from the value before.
	 */
	public void
	SetXPixelOffset(int xPixelOffset)
	{
		speed = Math.abs(xPixelOffset - this.xPixelOffset);
		this.xPixelOffset = xPixelOffset;
	}

	public float
	GetSpeed()
	{
		return speed;
	}
}
