package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps a fixed pool of 100 drops, draws only the first rainAmount of them, and steps through a
 * timed rain/dry state machine.
 */
public class Rain {

	private static final String LOGTAG = "Rain";

	// draw each rain drop at a set delay in the initial draw (this is to make the drops
	// seem less dense at the start of rain, and more gradually drop)
	private static final int INITIAL_RAIN_DELAY_FACTOR = 3;

	// the maximum number of raindrop objects
	private static final int MAX_NUM_OF_RAINDROPS = 100;

	// states for the rain
	private static final int STATE_START_RAINING = 1;
	private static final int STATE_RAINING = 2;
	private static final int STATE_END_RAINING = 3;
	private static final int STATE_NOT_RAINING = 4;
	private static final int STATE_NEVER_RAIN = 5;

	private Context mContext;
	private Random generator;

	private Sprite sprite;
	private ArrayList<Raindrop> raindrops = null;

	private int rainAmount;

	private int drawnFrames;

	private long nextRainStartTime;
	private long nextRainStopTime;

	// the length of each rain period
	private int rainDuration;
	// the length of time there will be between rain periods
	private int nextRainDuration;

	private int rainState;

	/**
	 * -9 matches no frequency value, so the first loadPrefs always randomizes durations.
	 */
	private int rainFrequencyType = -9;

	private int textureAtlasId;

	private int currentRainTaperIndex = 0;

    public Rain(Context context)
    {
    	mContext = context;
    	generator = new Random();

    	sprite = new Sprite(context, R.drawable.rain, 1 / 30f);

        // This runs setNextRainTimes, which reads SceneRenderer.currentFrameStartTime at
        // construction time.
        loadPrefs();

    	raindrops = new ArrayList<Raindrop>(MAX_NUM_OF_RAINDROPS);
        createRaindrops(context);
    }

    private void createRaindrops(Context context) {
    	for (int i = 0; i < MAX_NUM_OF_RAINDROPS; i++) {
    		raindrops.add(new Raindrop(context));
    	}
    }

    private void loadPrefs() {
        rainAmount = Prefs.getRainAmount(mContext);

        int oldRainFrequencyType = rainFrequencyType;

        // Prefs.getRainFrequency should return one of the following three values:
        // - Prefs.RAIN_FREQUENCY_NEVER
        // - Prefs.RAIN_FREQUENCY_SOMETIMES
        // - Prefs.RAIN_FREQUENCY_OFTEN
        rainFrequencyType = Prefs.getRainFrequency(mContext);

        // Durations are re-randomized only when the frequency changes, so a resume does not
        // restart the current cycle. A new frequency starts raining again, so the drops that a
        // taper stopped start again too.
        if (oldRainFrequencyType != rainFrequencyType) {
        	randomizeRainDuration();
        	if (raindrops != null) {
        		resetStoppedRain();
        	}
        }
    }

    private void randomizeRainDuration() {
    	// each rain period lasts a random 45-60 seconds
    	switch(rainFrequencyType) {
    	case Prefs.RAIN_FREQUENCY_NEVER:
    		rainDuration = -1;
    		rainState = STATE_NEVER_RAIN;
    		break;
    	case Prefs.RAIN_FREQUENCY_SOMETIMES:
    		rainDuration = Utils.getRandomIntIn(generator, 45000, 60000);
    		// Both times count from the same start. For example, duration 50000 and factor 8 stop
    		// the rain at +50000 and start the next rain at +400000.
    		nextRainDuration = Utils.getRandomIntIn(generator, 6, 10) * rainDuration;
    		rainState = STATE_START_RAINING;
    		break;
    	case Prefs.RAIN_FREQUENCY_OFTEN:
    		rainDuration = Utils.getRandomIntIn(generator, 45000, 60000);
    		// With a factor below 1 the next start falls before the current stop, so the dry
    		// period can pass instantly.
    		nextRainDuration = (int)(Utils.getRandomFloat(generator, 0.5f, 1.5f) * rainDuration);
    		rainState = STATE_START_RAINING;
    		break;
    	// An unknown frequency leaves the state unchanged, but the times below are still reset.
    	default:
    		break;
    	}

		setNextRainTimes();
    }

    public void draw(GL10 gl) {
    	// rainAmount must not exceed 100, the pool size. At 0 nothing draws and drawnFrames does
    	// not advance.
    	if (rainAmount > 0) {
    		gl.glPushMatrix();

    		SceneRenderer.setToAlternateBlendFunc(gl);

	    	for (int i = 0; i < rainAmount; i++) {
	    		gl.glPushMatrix();

	    		Raindrop raindrop = raindrops.get(i);
		    	// Drop i first appears after i*3 frames, e.g. drop 10 at frame 30.
		    	if (drawnFrames >= ( (i) * INITIAL_RAIN_DELAY_FACTOR ) && !raindrop.isStopped()) {
			    	raindrop.transform(gl);

			    	sprite.draw(gl, textureAtlasId);

			    	raindrop.incrementPos();
		    	}
		    	gl.glPopMatrix();
	    	}

	    	SceneRenderer.setToPrefsColor(gl);
    		SceneRenderer.setToInitialBlendFunc(gl);

			drawnFrames++;

			gl.glPopMatrix();
    	}
    }

    public void setTextureAtlasId(TextureAtlas textureAtlas) {
    	textureAtlasId = textureAtlas.getTexture(sprite.getTextureResource());
    }

    public void onResumeCallback() {
        loadPrefs();
        if( raindrops != null ) {
            for( int i = 0; i < raindrops.size(); i++ ) {
                raindrops.get(i).onResumeCallback();
            }
        }
    }

    private void setNextRainTimes() {
    	nextRainStopTime = SceneRenderer.currentFrameStartTime + rainDuration;
    	nextRainStartTime = SceneRenderer.currentFrameStartTime + nextRainDuration;
    }

    public boolean isRaining() {
		return (rainState == STATE_RAINING);
    }

    public boolean shouldRain() {
    	boolean shouldRender = true;

    	if (rainState == STATE_NEVER_RAIN) {
        	// we never rain
    		shouldRender = false;
    	} else if (rainState == STATE_RAINING) {
    		// Each frame past the stop time stops one more drop. Stopping all 100 pooled drops
    		// takes 100 frames before the state becomes END_RAINING.
    		if (SceneRenderer.currentFrameStartTime > nextRainStopTime) {
    			// start stopping the rain (allowing drops to go off the screen)
    			taperOffRain();
    			shouldRender = true;
    		} else {
    			// just keep raining
    			shouldRender = true;
    		}
    	} else if (rainState == STATE_END_RAINING) {
    		// Only the first rainAmount drops are checked.
    		if (allDropsFinished()) {
    			// the rain has stopped tapering off; transition to nor raining state
    			rainState = STATE_NOT_RAINING;
    		}
    		shouldRender = true;
    	} else if (rainState == STATE_NOT_RAINING) {
    		// we stay in this state for a period and check for the next time to start raining
    		if (SceneRenderer.currentFrameStartTime > nextRainStartTime) {
    			// we need to reset the drawn frames to get the delay factor to work
    			drawnFrames = 0;
    			// reset the raindrops objects that we previously stopped
    			resetStoppedRain();
    			// Stop and start are set again from the current frame using the same durations.
    			// They are not re-randomized.
    			setNextRainTimes();
				rainState = STATE_START_RAINING;
    			shouldRender = true;
    		} else {
    			shouldRender = false;
    		}
    	} else if (rainState == STATE_START_RAINING) {
			// START_RAINING lasts one call and then moves on to RAINING.
			rainState = STATE_RAINING;
			shouldRender = true;
    	}

    	return shouldRender;
    }

    private void taperOffRain() {
    	Raindrop raindrop = raindrops.get(currentRainTaperIndex);
    	raindrop.stopRaining();
    	currentRainTaperIndex++;
    	if (currentRainTaperIndex >= raindrops.size()) {
    		currentRainTaperIndex = 0;
    		rainState = STATE_END_RAINING;
    	}
    }

    private void resetStoppedRain() {
    	// the next taper starts again from the first drop
    	currentRainTaperIndex = 0;
    	for (int i = 0; i < rainAmount; i++) {
    		Raindrop raindrop = raindrops.get(i);
    		raindrop.startRaining();
    	}
    }

    private boolean allDropsFinished() {
    	boolean result = true;
    	for (int i = 0; i < rainAmount; i++) {
    		Raindrop raindrop = raindrops.get(i);
    		result &= raindrop.isStopped();
    	}
    	return result;
    }

}
