package Graphics.Effects;

import Graphics.Framework.Helpers;
import Graphics.Framework.Layer;
import Graphics.Framework.LiveWallpaper;
import Graphics.Framework.R;

import android.content.SharedPreferences;

/**
 * An example caller of the library: a live wallpaper of falling snow under twinkling stars.
 */
public class
SnowWallpaper
	extends
		LiveWallpaper
{
	Layer root;
	Snowfall snow;
	StarTwinkle stars;

	@Override
	public Layer
	Init()
	{
		Helpers.SetResources(getResources());

		stars = new StarTwinkle("Stars", 100, Helpers.GetBitmap(R.drawable.star));
		snow = new Snowfall("Snow", 120, 1.25f,
				Helpers.GetBitmap(R.drawable.snow), Helpers.GetBitmap(R.drawable.bigsnow));

		root = new Layer("root");
		for(Layer layer : new Layer[] { stars, snow })
		{
			layer.SetWidth(GetScreenWidth());
			layer.SetHeight(GetScreenHeight());
			root.AddRenderable(layer);
		}
		return root;
	}

	/**
	 * The engine and its layers take their own settings; this wallpaper has none of its own.
	 */
	@Override
	public void
	onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}
}
