package Graphics.Framework;

import android.graphics.Canvas;

/**
 * Renderable
 * The base of every scene node. A disabled node is neither updated nor drawn by its layer, and a
 * hidden one is not drawn.
 */
public abstract class
Renderable
{
	private final String id;
	boolean enabled = true;
	private boolean visible = true;
	int zIndex = 0;
	private float width = 0;
	private float height = 0;

	public
	Renderable(String id)
	{
		this.id = id;
	}

	public String
	GetId()
	{
		return id;
	}

	/**
	 * Builds the node's content once its size is known.
	 */
	public void
	Initialize()
	{
	}

	public abstract void
	Update(float frameTime, InputData data);

	public abstract void
	Draw(Canvas canvas);

	public void
	Enable(boolean enable)
	{
		enabled = enable;
	}

	public void
	SetVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean
	GetVisible()
	{
		return visible;
	}

	public void
	SetZIndex(int zIndex)
	{
		this.zIndex = zIndex;
	}

	public void
	SetWidth(float width)
	{
		this.width = width;
	}

	public void
	SetHeight(float height)
	{
		this.height = height;
	}

	public float
	GetWidth()
	{
		return width;
	}

	public float
	GetHeight()
	{
		return height;
	}
}
