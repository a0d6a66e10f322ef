/*
 * Animates falling snowflakes. The constructor decodes a small and a large flake image, and
 * Initialize rebuilds all sprites together with a parallel array of FlakeState at the same
 * indexes. It runs whenever "snowflakecount" changes. Each Update recycles flakes that leave the
 * screen. While the x offset is changing, it pushes flakes sideways in proportion to their size,
 * and otherwise it applies random drift and rotation. Initialize and Update are synchronized, so a
 * rebuild from a preference change cannot run in the middle of a frame.
 */
package winter.wonderland2;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Snowfall extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {

	public Snowfall(String id) {
		super(id);
		CreateSnow();
	}

	/**
	 * Stays 0 until the preference callback sets a count, so an earlier Initialize creates no
	 * flakes.
	 */
	private int flakeCount = 0;

	private void CreateSnow() {
		lowResSnow.clear();
		highResSnow.clear();
		lowResSnow.add(new AnimationFrame(BitmapFactory.decodeResource(
				Helpers.GetResources(), R.drawable.snow), 0));
		highResSnow.add(new AnimationFrame(BitmapFactory.decodeResource(
				Helpers.GetResources(), R.drawable.bigsnow), 0));
	}

	Sprite[] flakes;
	FlakeState[] metadata;
	Random r = new Random();

	@Override
	public synchronized void Initialize() {
		Clear();
		flakes = new Sprite[flakeCount];
		metadata = new FlakeState[flakeCount];

		for (int i = 0; i < flakeCount; i++) {
			// True for 13 of the 15 values, so about 87% of flakes use the small image.
			boolean lowRes = r.nextInt(15) > 1;
			Sprite fl = new Sprite(lowRes ? lowResSnow : highResSnow, "flake");
			// The starting y falls between -20 and height - 11, so some flakes start just above
			// the top.
			fl.SetY(r.nextInt((int) GetHeight() + 10) - 20);
			float scale;
			if (lowRes)
				scale = ((r.nextInt(70) + 25) / 60.0f);
			else
				scale = 0.25f + r.nextInt(40) / 100.0f;

			fl.SetScale(scale, scale);
			fl.Filter(true);
			// Fall speed is a third of GetWidth, and it is read after SetScale.
			fl.SetVY(fl.GetWidth() / 3.0f);
			float xPos = r.nextInt((int) GetWidth() + 10) - 10;
			fl.SetX(xPos);
			fl.SetVX(r.nextFloat());
			AddRenderable(fl);
			flakes[i] = fl;
			FlakeState st = new FlakeState();
			if (!lowRes) {
				// This gives -1, 0 or 1, and 0 comes up half the time. Small flakes keep direction
				// 0 and never rotate.
				st.rotationDir = r.nextInt(2) - r.nextInt(2);
				st.rotationSpeed = r.nextFloat() * 4;
			}
			metadata[i] = st;
		}
	}

	private float lastXOffset = 0.5f;

	@Override
	public synchronized void Update(float frameTime, InputData data) {
		super.Update(frameTime, data);
		// flakes is only set by Initialize, which must run before Update and holds the same lock.
		for (int i = 0; i < flakes.length; i++) {
			Sprite flake = flakes[i];
			// A flake past the bottom restarts between 0 and 99 px above the top, at an x from -50
			// to width - 1.
			if (flake.GetY() > GetHeight()) {
				flake.SetY(-r.nextInt(100));
				float x = r.nextInt((int) GetWidth() + 50) - 50;
				flake.SetX(x);
			}
			FlakeState meta = metadata[i];

			// The change in x offset since the previous Update. It is the same for every flake,
			// and lastXOffset is only updated after the loop.
			float screenAccel = (data.GetXOffset() - lastXOffset);

			// A flake more than 200 px past either side reappears beyond the opposite side at a
			// random height.
			if (flake.GetX() < -flake.GetWidth() - 200.0f) {
				flake.SetX(GetWidth() + flake.GetWidth() + r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			} else if (flake.GetX() > GetWidth() + flake.GetWidth() + 200.0f) {
				flake.SetX(-flake.GetWidth() - r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			}

			if (Math.abs(screenAccel) > 0.001) {
				// Larger flakes move more, which gives a parallax effect. For a 20 px flake and an
				// offset change of 0.01, 20^1.3 ≈ 49.1, times 8 is 393, giving vx ≈ -3.9. The
				// result is clamped to ±25.
				float vx = -screenAccel
						* ((float) Math.pow(flake.GetWidth(), 1.3) * 8);
				if (vx > 25) {
					vx = 25.0f;
				} else if (vx < -25) {
					vx = -25.0f;
				}
				flake.SetVX(vx);

			} else if (flake.GetVisible()) {

				// On about one frame in 40 the flake picks a new drift. A flake already moving
				// faster than 1.5 either way keeps its direction at a speed of 1 to 3, and any
				// other flake gets a random value between -2 and 2.
				if (r.nextInt(40) == 0) {
					if (flake.GetVX() > 1.5) {
						meta.vx = (r.nextFloat() * 2.0f + 1.0f);
					} else if (flake.GetVX() < -1.5) {
						meta.vx = (r.nextFloat() * -2.0f - 1.0f);
					} else {
						meta.vx = (r.nextFloat() * 2.0f - r.nextFloat() * 2.0f);
					}
					flake.SetVX(meta.vx * flake.GetWidth() / 25.0f);
				} else {
					flake.SetVX(meta.vx);
				}

				// Rotation builds up frame by frame. It stays 0 for small flakes and for large
				// flakes whose direction came out 0.
				float rotationFactor = (meta.rotationDir * meta.rotationSpeed);
				flake.SetRotation(flake.GetRotation() + rotationFactor);
			}

		}
		lastXOffset = data.GetXOffset();
	}

	/**
	 * Per-flake drift and rotation, stored at the same index as its sprite in flakes.
	 */
	class FlakeState {
		float rotationDir = 0.0f;
		float rotationSpeed = 0.0f;
		float vx = 0.0f;
	}

	List<AnimationFrame> highResSnow = new ArrayList<AnimationFrame>();
	List<AnimationFrame> lowResSnow = new ArrayList<AnimationFrame>();

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("snowflakecount")) {
			String sFlakeCount = sharedPreferences.getString(key, "120");
			int count = Integer.parseInt(sFlakeCount);
			// Only a changed count triggers a rebuild. Integer.parseInt throws on a non-numeric
			// value.
			if (count != flakeCount) {
				flakeCount = count;
				// Initialize is synchronized, so this waits for any Update already running.
				Initialize();
			}
		}
	}

}
