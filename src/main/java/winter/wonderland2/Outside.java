/*
 * Shows a single background bitmap and pans it across the screen as the input's x offset changes.
 * Initialize decodes the image, centres it and adds it as a renderable, and it must run before
 * Update, which reads the sprite. Each Update recomputes the sprite's x from the offset, so the
 * image scrolls in the same proportion as the offset. A preference listener reads the
 * "slideduration" value into a hold time.
 */
package winter.wonderland2;

import Graphics.Framework.AnimationFrame;
import Graphics.Framework.Helpers;
import Graphics.Framework.IReactorListener;
import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.MovieClip;
import Graphics.Framework.Reaction;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Outside extends Layer implements IReactorListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private int HoldTime = 500;
	private int fpsCounter = 1;
	private int currentSlideFrame = 0;
	private Sprite bg;
	
	private Random r = new Random();
	public Outside(String id) {
		super(id);
	}

	@Override
	public void Initialize() {
		List<AnimationFrame> slides = new ArrayList<AnimationFrame>();
		slides.add(new AnimationFrame(BitmapFactory.decodeResource(
				Helpers.GetResources(), R.drawable.background), 0));

		bg = new Sprite(slides, "slide");
		// This centred position holds only until the first Update, which recomputes x from the
		// input offset.
		bg.SetX((GetWidth() - bg.GetWidth()) / 2.0f);
		AddRenderable(bg);
	}

	List<MovieClip> transitions = new ArrayList<MovieClip>();
	
	private void LoadTransitions() {
	}

	@Override
	public void Update(float frameTime, InputData data) {
		super.Update(frameTime, data);
		if(data.GetSpeed() < 5.0f) {

		}
		
		// Maps an offset in the range 0 to 1 onto the range -1 to 1, so 0.5 means the centre.
		float xOffset = (data.GetXOffset() - 0.5f) * 2;
		float centerPoint = ((GetWidth() - bg.GetWidth()) / 2.0f);
		float xTransform = (bg.GetWidth() - GetWidth()) / 2.0f;
		
		// With a 480-wide layer and a 960-wide image, centerPoint is -240 and xTransform is 240.
		// Offset 0 gives x = 0, showing the left edge, and offset 1 gives x = -480, showing the
		// right edge.
		bg.SetX(centerPoint + (-1 * xOffset * xTransform));
	}

	int[] randIndexes;
	MovieClip currentTransition;
	boolean inTransitionOut = false, inTransitionIn = false, transitioning = false;
	@Override
	public void React(Reaction reaction) {
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equals("slideduration")) {
			String sDuration = sharedPreferences.getString(key, "500");
			// A missing key falls back to "500". Integer.parseInt throws NumberFormatException if
			// the stored string is not a whole number.
			HoldTime = Integer.parseInt(sDuration);
		} 
	}

}
