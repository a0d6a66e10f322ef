package Graphics.Framework;

import android.graphics.Canvas;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layer
 * A node that holds other nodes. Children are kept in the order they were added; the settings
 * thread may add, remove and clear them while the render thread updates and draws them.
 */
public class
Layer
	extends
		Renderable
{
	private static final Comparator<Renderable> BY_Z_INDEX = new Comparator<Renderable>()
	{
		@Override
		public int
		compare(Renderable a, Renderable b)
		{
			return Integer.compare(a.zIndex, b.zIndex);
		}
	};

	private final List<Renderable> renderables = new CopyOnWriteArrayList<Renderable>();

	public
	Layer(String id)
	{
		super(id);
	}

	public void
	AddRenderable(Renderable renderable)
	{
		renderables.add(renderable);
	}

	public void
	RemoveRenderable(Renderable renderable)
	{
		renderables.remove(renderable);
	}

	public void
	Clear()
	{
		renderables.clear();
	}

	public List<Renderable>
	GetRenderables()
	{
		return renderables;
	}

	@Override
	public void
	Update(float frameTime, InputData data)
	{
		for(Renderable renderable : renderables)
		{
			if(renderable.enabled)
			{
				renderable.Update(frameTime, data);
			}
		}
	}

	/**
	 * Draws in ascending z index. The sort is stable, so children of equal z keep their add order.
	 */
	@Override
	public void
	Draw(Canvas canvas)
	{
		Renderable[] sorted = renderables.toArray(new Renderable[0]);
		Arrays.sort(sorted, BY_Z_INDEX);

		for(Renderable renderable : sorted)
		{
			if(renderable.enabled && renderable.GetVisible())
			{
				renderable.Draw(canvas);
			}
		}
	}
}
