/*
 * Shows star sprites that each grow to their own peak size, shrink back, vanish for a random
 * number of updates and return, sometimes at a new spot. Initialize adds a sprite to the layer and
 * a StarMeta to starmeta in step, and Update pairs them by index. A changed StarCount preference
 * rebuilds the whole field.
 */
package Graphics.Effects;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 
 * Expects the following prefs: id + "Visible" to enable, StarCount
 * 
 *
 */
public class 
StarTwinkle
	extends
		Layer
	implements
	OnSharedPreferenceChangeListener
{
	/**
	 * scaleDir is +1 while a star grows and -1 while it shrinks; hideTime counts the updates left
	 * before a hidden star shows again.
	 */
	class StarMeta
	{
		float scaleDir = -1;
		float maxScale = 1;
		float hideTime = 0;
		
		StarMeta(float scaleDir, float maxScale) 
		{
			this.scaleDir = scaleDir;
			this.maxScale = maxScale;
		}
	}
	
	Random random = new Random();
	List<StarMeta> starmeta = new ArrayList<StarMeta>();
	private int starCount = 0;
	int defaultStarCount = 0;

	List<AnimationFrame> star = new ArrayList<AnimationFrame>();
	
	public StarTwinkle(String id, int starCount, Bitmap starImage) 
	{
		super(id);
		
		defaultStarCount = starCount;
		this.starCount = starCount;
		
		SetStarImage(starImage);
	}

	public void 
	SetStarImage(Bitmap starImage) 
	{
		star.clear();
		star.add(new AnimationFrame(starImage,0));
	}
	
	@Override
	public synchronized void
	Initialize()
	{
		Clear();
		starmeta.clear();
		
		for(int i = 0; i < starCount; i++) {
			Sprite starAni = new Sprite(star, "star");
			
			// Positions fall anywhere in the layer.
			starAni.SetX(random.nextInt((int)GetWidth()));
			starAni.SetY(random.nextInt((int)GetHeight()));
			starAni.Filter(true);
			
			// Values 5 to 9 pass, so about half the stars start nearly invisible at 0.04.
			if(random.nextInt(10) > 4) {
				starAni.SetScale(0.04f, 0.04f);
			}
			
			AddRenderable(starAni);
			
			// Every star starts growing toward a peak scale in [0.5, 3.5).
			starmeta.add(new StarMeta(1.0f, random.nextFloat() * 3.0f + 0.5f));
		}
	}
	
	@Override
	public synchronized void 
	Update(float frameTime, InputData data) 
	{
		super.Update(frameTime, data);
		
		// This relies on renderables and starmeta sharing indexes, which holds because Initialize
		// adds them in the same order, and the two methods hold the same lock.
		for(int i = 0; i < GetRenderables().size(); i++) {
			Sprite star = (Sprite)GetRenderables().get(i);
			StarMeta meta = starmeta.get(i);
			
			if(!star.GetVisible()) {
				meta.hideTime -= 1;
				
				if(meta.hideTime == 0) {
					star.SetVisible(true);
				} else {
					continue;
				}
			}
			
			// The scale moves 0.1 per update whatever the frame time; for example, a shrinking
			// star at 0.12 drops to 0.02 and hides.
			float scale = star.GetYScale() + (meta.scaleDir * 0.1f);
			
			if(scale < 0.05) {
				star.SetVisible(false);
				meta.scaleDir = 1.0f;
				// A hidden star stays hidden for 25 to 124 updates; since this is a whole number,
				// the countdown lands exactly on zero.
				meta.hideTime = random.nextInt(100) + 25;
				
				if(random.nextInt(5) == 0) {
					star.SetX(random.nextInt((int)GetWidth()));
					star.SetY(random.nextInt((int)GetHeight()));
				}
			}
			else if(scale > meta.maxScale) {
				meta.scaleDir = -1.0f;
			}
			
			// This scale is also applied to a star that was just hidden, so when it reappears it
			// starts below 0.05 and grows.
			star.SetScale(scale, scale, true);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		if(key.equalsIgnoreCase("StarCount")) {
			int count = Integer.parseInt(sharedPreferences.getString(key, String.valueOf(defaultStarCount)));
			
			if(count != starCount) {
				starCount = count;
				Initialize();
			}
		}
	}
}
