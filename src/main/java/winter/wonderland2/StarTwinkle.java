/*
 * Scatters twinkling stars across a box wider than the screen and pans them with the x offset. The
 * constructor loads two star frames and the box width, and Initialize, rerun when "twinklecount"
 * changes, creates one sprite and one StarMeta per star at matching indexes. Each Update places
 * every star relative to the panned background, hides those off screen, and moves its scale up or
 * down by 0.10 per frame. A star that shrinks below 0.05 disappears for a random number of frames
 * and sometimes moves to a new spot.
 */
package winter.wonderland2;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarTwinkle extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {
	public StarTwinkle(String id, float bbox) {
		super(id);
		CreateStars();
		// Must be set before Initialize runs. A box narrower than 1 makes Random.nextInt throw
		// there.
		this.starsWidthBoundingbox = bbox;
	}

	Random r = new Random();
	List<StarMeta> starmeta = new ArrayList<StarMeta>();

	private int starCount = 0;
	@Override
	public synchronized void Initialize() {
		Clear();
		starmeta.clear();
		for (int i = 0; i < starCount; i++) {
			Sprite starAni = new Sprite(star, "star");
			// Each star gets an x in [-box/2, box/2) measured from the box centre, and it is
			// stored in StarMeta because Update rebuilds the screen x from it every frame.
			float x = r.nextInt((int) starsWidthBoundingbox) - (starsWidthBoundingbox / 2.0f);
			starAni.SetX(x);
			// Starts each star on one of the two loaded frames at random.
			starAni.GotoFrame(r.nextInt(2));
			starAni.SetY(r.nextInt(450));
			starAni.Filter(true);
			// Values 5 to 9 start a star almost invisible, so about half begin tiny and grow in.
			if (r.nextInt(10) > 4)
				starAni.SetScale(0.04f, 0.04f);
			AddRenderable(starAni);
			// Stars start growing, with scaleDir 1, and each has its own peak scale between 0.5
			// and 2.5.
			starmeta.add(new StarMeta(1.0f, (r.nextFloat() * 2.0f) + 0.5f, x));
		}
	}

	float starsWidthBoundingbox = 0.0f;
	@Override
	public synchronized void Update(float frameTime, InputData data) {
		super.Update(frameTime, data);
		float xOffset = (data.GetXOffset() - 0.5f) * 2.0f;
		float centerPoint = ((GetWidth() - starsWidthBoundingbox) / 2.0f);
		float xTransform = (starsWidthBoundingbox - GetWidth()) / 2.0f;
		// A star keeps its place on the background: x = meta.x + box/2 + the background's x. For
		// example, with width 480 and box 960 at offset 0.5, xshift = -480 + 240 = -240.
		float xshift = -(starsWidthBoundingbox / 2.0f) - centerPoint + (xOffset * xTransform);

		// Renderables and starmeta are index-aligned because Initialize adds them in the same
		// order, and the two methods hold the same lock.
		for (int i = 0; i < GetRenderables().size(); i++) {
			Sprite star = (Sprite) GetRenderables().get(i);
			StarMeta meta = starmeta.get(i);
			star.SetX(meta.x + (-1 * xshift));
			// Off-screen stars are hidden, with 20 px of slack on the left.
			star.SetVisible(!(star.GetX() > GetWidth() || star.GetX() < -20));

			if (meta.hidden) {
				// hideTime is always a whole number, so repeatedly subtracting 1 reaches exactly
				// 0, and the star then resumes scaling.
				meta.hideTime -= 1.0f;
				if (meta.hideTime != 0.0f)
					continue;
				meta.hidden = false;
			}
			float scale = star.GetYScale() + (meta.scaleDir * 0.10f);

			// The star hides for 25 to 74 frames and will grow when it returns. On one reset in
			// four it also moves to a new x in the box and a y from 0 to 799.
			if (scale < .05) {
				meta.hidden = true;
				meta.scaleDir = 1.0f;
				meta.hideTime = r.nextInt(50) + 25;
				if (r.nextInt(4) == 0) {
					float x = r.nextInt((int) starsWidthBoundingbox) - (starsWidthBoundingbox / 2.0f);
					meta.x = x;
					star.SetY(r.nextInt(800));
				}
			}

			else if (scale > meta.maxScale) {
				// The scale past the peak is still applied on this frame, and it starts shrinking
				// on the next.
				meta.scaleDir = -1.0f;
			}

			star.SetScale(scale, scale, true);

		}
	}

	List<AnimationFrame> star = new ArrayList<AnimationFrame>();

	private void CreateStars() {
		star.add(new AnimationFrame(Helpers.GetBitmap(R.drawable.star), 0));
		star.add(new AnimationFrame(Helpers.GetBitmap(R.drawable.starsix), 0));
	}

	/**
	 * Per-star twinkle state. x is the position relative to the box centre, and hideTime counts
	 * down frames while hidden is true.
	 */
	class StarMeta {
		float scaleDir = -1.0f;
		float maxScale = 1.0f;
		float hideTime = 1.0f;
		float x = 0.0f;
		boolean hidden = false;

		StarMeta(float scaleDir, float max, float x) {
			this.scaleDir = scaleDir;
			this.maxScale = max;
			this.x = x;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equals("twinklecount")) {
			String sStarCount = sharedPreferences.getString(key, "100");
			int count = Integer.parseInt(sStarCount);
			// Only a changed count triggers a rebuild. Integer.parseInt throws on a non-numeric
			// value.
			if (count != starCount) {
				starCount = count;
				Initialize();
			}
		}		
	}
}
