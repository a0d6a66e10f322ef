/*
 * Runs a layer of snowflake sprites that fall, drift sideways and, for the high-res ones, spin.
 * Initialize fills two parallel arrays, flakes and metadata, that share an index. Update walks
 * those arrays each frame and respawns flakes that pass the bottom or stray far past either side.
 * A change in the horizontal x offset since the last update gives every flake a sideways push
 * scaled by its width; otherwise flakes now and then pick a new random drift. Both methods lock on
 * random, so a rebuild started by a preference can't swap the arrays mid-frame.
 */
package Graphics.Effects;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class
Snowfall
	extends
		Layer
	implements
		OnSharedPreferenceChangeListener
{
	/**
	 * Per-flake state kept at the same index as its sprite; rotation stays zero for low-res
	 * flakes, and vx holds the drift that Update last chose.
	 */
	class FlakeState
	{
		float rotationDir = 0;
		float rotationSpeed = 0;
		float vx = 0;
	}
	
	Sprite [] flakes;
	FlakeState [] metadata;
	private int flakeCount = 0;
	private int defaultCount = 120;
	float snowSpeed = 1.25f;
	float defaultSnowSpeed = 1.25f;
	Random random = new Random();
	private float lastXOffset = 0.5f;
	
	/**
	 * High res snowflake frames.
	 */
	List<AnimationFrame> highResSnow = new ArrayList<AnimationFrame>();
	
	/**
	 * Low res snowflake frames.
	 */
	List<AnimationFrame> lowResSnow = new ArrayList<AnimationFrame>();
	
	/**
	 * Constructor
	 * @param id identifier of the snowflake layer
	 * @param flakeCount number of flakes
	 * @param speed - snow speed multiplier
	 * @param lowResFlake - low res snow flake
	 * @param highResFlake - high res snow flake
	 */
	public Snowfall(	String id,
							int flakeCount,
							float speed,
							Bitmap lowResFlake,
							Bitmap highResFlake)
	{
		super(id);
		this.flakeCount = flakeCount;
		defaultCount = flakeCount;
		SetFlakeImages(lowResFlake, highResFlake);
		
		defaultSnowSpeed = speed;
		snowSpeed = speed;
	}

	public void 
	SetFlakeImages(Bitmap lowRes, Bitmap highRes) 
	{
		lowResSnow.add(new AnimationFrame(lowRes,0));
		highResSnow.add(new AnimationFrame(highRes,0));
	}

	@Override
	public void 
	Initialize()
	{
		Clear();
		
		synchronized (random) 
		{
			flakes = new Sprite[flakeCount];
			metadata = new FlakeState[flakeCount];

			for (int i = 0; i < flakeCount; i++)
			{			
				// nextInt(15) gives 0 to 14, so about 13 in 15 flakes are low res.
				boolean lowRes = (random.nextInt(15) > 1);
				Sprite flake = new Sprite(lowRes ? lowResSnow : highResSnow, "flake");
				
				flake.SetY(random.nextInt((int)GetHeight() + 10) - 20);
				
				float scale = 0;
				if(lowRes) {
					// Low-res scale runs from 25/60 to 94/60, roughly 0.42 to 1.57; high-res scale
					// runs from 0.25 to 0.64.
					scale = (random.nextInt(70)+25) / 60.0f;
				} else {
					scale = 0.25f + random.nextInt(40) / 100.0f;
				}
				flake.SetScale(scale, scale);
				flake.Filter(true);
				// Fall speed grows with the flake's width, so bigger flakes fall faster; the
				// snowspeed preference reapplies this same formula.
				flake.SetVY(snowSpeed * (flake.GetWidth() / 3));
				
				float xPos = random.nextInt((int)GetWidth() + 10) - 10;
				flake.SetX(xPos);
				
				flake.SetVX(snowSpeed * random.nextFloat());
				
				AddRenderable(flake);
				flakes[i] = flake;
				
				FlakeState flakeState = new FlakeState();
				if(!lowRes) {
					// Each nextInt(2) is 0 or 1, so the direction is -1, 0 or 1, and some high-res
					// flakes never spin.
					flakeState.rotationDir = random.nextInt(2) - random.nextInt(2);
					flakeState.rotationSpeed =(random.nextFloat() * 4);
				}
				metadata[i] = flakeState;
			}
		}
	}

	@Override
	public void
	Update(float frameTime, InputData data) 
	{
		super.Update(frameTime, data);
		
		synchronized(random) 
		{
			for(int i = 0; i < flakes.length; i++) 
			{
				Sprite flake = flakes[i];
				if(flake.GetY() > GetHeight()) 
				{
					flake.SetY(-random.nextInt(100));
					float x = random.nextInt((int)GetWidth() + 50) - 50;
					flake.SetX(x);
				}
				
				FlakeState meta = metadata[i];		
				
				// lastXOffset is only updated after the loop, so every flake sees the same change
				// this frame.
				float screenAccel = data.GetXOffset() - lastXOffset;
				
				// wrap flakes that drifted too far off either side
				if(flake.GetX() < -flake.GetWidth() - 200) {
					flake.SetX(GetWidth() + flake.GetWidth() + random.nextInt(200));
					flake.SetY(random.nextInt((int)GetHeight() - 50));
				}
				else if(flake.GetX() > GetWidth() + flake.GetWidth() + 200) {
					flake.SetX(-flake.GetWidth() - random.nextInt(200));
					flake.SetY(random.nextInt((int)GetHeight() - 50));
				}
				
				if(Math.abs(screenAccel) > 0.001) {
					
					// Example: a width of 10 and an offset change of 0.01 give 10^1.3 ≈ 20, times
					// 8 is 160, times -0.01 is about -1.6. The push runs against the scroll and is
					// clamped to ±25 before snowSpeed applies.
					float vx = -screenAccel * (((float)(Math.pow(flake.GetWidth(), 1.3)) * 8.0f)); 
					
					if(vx > 25) {
						vx = 25;
					} else if(vx < -25) {
						vx = -25;
					}
					
					flake.SetVX(snowSpeed * vx);
				} 
				else if(flake.GetVisible()) 
				{
					// About one frame in 40, a flake picks a new drift that keeps the sign of a
					// fast current drift, in [1, 3) for rightward ones.
					if(random.nextInt(40) == 0) 
					{
						if(flake.GetVX() > 1.5) 
						{
							meta.vx = random.nextFloat() * 2.0f + 1.0f;
						}
						else if(flake.GetVX() < -1.5) 
						{
							// A fast leftward flake gets a drift in (-3, -1].
							meta.vx = random.nextFloat() * -2.0f - 1.0f;
						}
						else 
						{
							// This is the difference of two values in [0, 2), so the drift lands
							// in (-2, 2).
							meta.vx = random.nextFloat() * 2.0f - (random.nextFloat() * 2.0f);
						}
						
						// Only on the frame the drift changes is it scaled by width/25; later
						// frames apply meta.vx without that factor.
						flake.SetVX(snowSpeed * meta.vx * flake.GetWidth() / 25);
					}
					else
					{
						flake.SetVX(snowSpeed * meta.vx);
					}
					
					float rotationFactor = (meta.rotationDir * meta.rotationSpeed);
					flake.SetRotation(flake.GetRotation() + rotationFactor);
				}
			}
		}
		lastXOffset = data.GetXOffset();		
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) 
	{
		Log.d("pref change in snow",key);
		
		if(key.equalsIgnoreCase("SnowFlakeCount")) {
			int count = Integer.parseInt(sharedPreferences.getString(key, String.valueOf(defaultCount)));
			
			// A rebuild happens only when the count differs, and it replaces every current flake.
			if(count != flakeCount) {
				flakeCount = count;
				Initialize();
			}
		}
		else if(key.equalsIgnoreCase("snowspeed")) {
			snowSpeed = Float.parseFloat(sharedPreferences.getString(key, String.valueOf(defaultSnowSpeed)));
			
			Log.d("snow speed","speed="+snowSpeed);
			
			// Only fall speed is reset here; sideways speed picks up the new snowSpeed on the next
			// Update.
			for(int i = 0; i < flakes.length; i++) {
				flakes[i].SetVY(snowSpeed * (flakes[i].GetWidth() / 3));
			}
		}
	}

}
