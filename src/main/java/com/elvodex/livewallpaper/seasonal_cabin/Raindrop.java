package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * One drop that falls diagonally and restarts at a random point when it leaves the visible area. A
 * stop request only takes effect at that restart.
 */
public class Raindrop {

	// the static rain speed for all rain drops; we are all in this together
	private static float rainSpeed;
	// the constant rotation angle of the rain
	private static final float ROTATION_ANGLE = 30;
	// the base starting position for the rain
	// we offset this slightly to create the perspectives and randomness of the drops
	// so the rain isn't so uniform
	private static final float X_BASE_START_POS = -1.25f;
	private static final float Y_BASE_START_POS = 0.5f;
	// the max Y position to render the rain at; once rain gets here, reset the drop
	private static final float Y_END_POS = -0.5f;
	// the max X position to render the rain at; once rain gets here, reset the drop
	private static final float X_END_POS = 1.25f;

	private float x;
	private float y;
	private float z;
	private float scale;
	private float alpha;

	private float[] rainRGBA;

	private float rainColor = 1.0f;

	private boolean stopRaining = false;
	private boolean stopped = false;

	private Context mContext;
	private Random generator;

    public Raindrop(Context context)
    {
    	mContext = context;

    	generator = new Random();

    	randomizeStartPos();
    	randomizeScale();
    	randomizeAlpha();

        loadPrefs();

        rainRGBA = new float[4];
        // The color is built once, so the drop's alpha stays fixed for its lifetime.
        Utils.fillColorArray(rainRGBA, rainColor, rainColor, rainColor, alpha);
    }

    private void randomizeScale() {
    	// size of the rain drops; we need to randomize this so it isn't too uniform
    	// we also need randomly change the alpha too
		scale = Utils.getRandomFloat(generator, 0.5f, 1.5f);
    }

    private void randomizeStartPos() {
    	// push the starting x,y,z pos of the rain a little bit; we'll want this to be
    	// random, so it isn't so uniform
    	x = Utils.getRandomFloat(generator, X_BASE_START_POS, X_END_POS - 0.5f);
    	// x ranges from -1.25 to 0.75 and y from 0.5 to 1.0, so drops start at the upper left.
    	y = Utils.getRandomFloat(generator, Y_BASE_START_POS, Y_BASE_START_POS + 0.5f);
    	// the Z value just needs to make this seem closer or farther away
    	z = Utils.getRandomFloat(generator, -0.5f, -0.1f);
    }

    public void incrementPos() {
    	// when we reach the end of the screen, we randomly pick a new start point and keep dropping
    	// unless u should be taping off
    	if (x > X_END_POS || y < Y_END_POS) {
        	// The drop is marked stopped only once it is off screen, so it finishes its fall
        	// first. It is still repositioned and moved below.
        	if (stopRaining) {
        		stopped = true;
        	}
			randomizeStartPos();
    	}
		// x moves half as far as y: 0.035 * 30/60 = 0.0175 per frame.
		x += (rainSpeed * (ROTATION_ANGLE / 60)); // *.5
    	y -= rainSpeed;
    }

    private void randomizeAlpha() {
    	alpha = Utils.getRandomFloat(generator, 0.25f, 0.5f);
    }

    public void transform(GL10 gl) {
    	SceneRenderer.changeColor(gl, rainRGBA);
    	gl.glTranslatef(x, y, z);
		gl.glRotatef(ROTATION_ANGLE, 0f, 0f, 1f);
		// A z scale of 0 flattens the sprite onto its plane.
		gl.glScalef(scale, scale, 0f);
    }

    private void loadPrefs() {
    	// rainSpeed is static, so every drop sets the same shared value.
    	rainSpeed = 0.035f;
    }

    public void onResumeCallback() {
        loadPrefs();
    }

    public void stopRaining() {
    	this.stopRaining = true;
    }

    public void startRaining() {
    	// Both flags are cleared so the drop draws again right away.
    	this.stopRaining = false;
    	this.stopped = false;
    }

    public boolean isStopped() {
    	return this.stopped;
    }


}
