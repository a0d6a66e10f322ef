package Graphics.Framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers
 * Holds the app's resources for the layers that decode their bitmaps.
 */
public class
Helpers
{
	private static Resources resources;

	public static void
	SetResources(Resources res)
	{
		resources = res;
	}

	public static Resources
	GetResources()
	{
		return resources;
	}

	public static Bitmap
	GetBitmap(int id)
	{
		return BitmapFactory.decodeResource(resources, id);
	}
}
