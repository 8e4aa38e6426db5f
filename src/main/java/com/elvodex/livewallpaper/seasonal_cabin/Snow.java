/*
 * Draws falling particles, either snow or leaves, all sharing one sprite. It builds a pool of 100
 * Snowflake objects up front but draws only the first snowflakeAmount, which is read from Prefs
 * and reloaded on surface change and resume. On each draw every visible flake is transformed,
 * drawn with the atlas texture and then moved on one step. Flakes appear in a staggered order, and
 * setTextureAtlasId supplies the texture id that draw uses.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.MathUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Snow {
	private static final String LOG_TAG = "LW-Snow";
	private ArrayList<Snowflake> snowflakes = null;
	/**
	 * Size of the pool; draw only indexes flakes 0 to snowflakeAmount-1.
	 */
	private static final int MAX_NUM = 100;

	private int snowflakeAmount;
	private static final float SCALE_FACTOR = 1.0f;

	private int drawnFrames;
	/**
	 * Flake i first appears once drawnFrames reaches i*3, so flake 5 waits 15 frames.
	 */
	private static final int INITIAL_SNOW_DELAY_FACTOR = 3;

	private float orientationScaleFactor;

	// Context
	private Context mContext;
	private Sprite sprite;
	private int textureAtlasId;

	private boolean isLeaf = false;

	public Snow(Context context) {
		mContext = context;

		isLeaf = false;
		// Snow uses the built-in snow texture with a maximum sprite size of 0.02; leaves pass
		// their own.
		init(R.drawable.snow, 0.02f);
	}

	public Snow(Context context, int textureRes, float maxSize) {
		mContext = context;

		isLeaf = true;
		init(textureRes, maxSize);
	}

	private void init(int textureRes, float maxSize) {
		sprite = new Sprite(mContext, textureRes, maxSize);
		loadPrefs();

		// touch MathUtil so it is initialized before the first frame
		MathUtil.sin(30);

		snowflakes = new ArrayList<Snowflake>(MAX_NUM);
		createSnow(mContext);
	}

	private void loadPrefs() {
		if (isLeaf) {
			snowflakeAmount = Prefs.getLeafAmount(mContext);
		}
		else {
			snowflakeAmount = Prefs.getSnowAmount(mContext);
		}
	}

	private void createSnow(Context context) {
		for (int i = 0; i < MAX_NUM; i++) {
			if (isLeaf) {
				snowflakes.add(new Snowflake(context, true, true));
			}
			else {
				snowflakes.add(new Snowflake(context));
			}
		}
	}

	public void draw(GL10 gl) {
		// With zero or fewer flakes nothing is drawn and drawnFrames does not advance, so the
		// stagger resumes where it left off.
		if (snowflakeAmount <= 0) {
			return;
		}

		gl.glPushMatrix();
		// A z scale of 0 flattens the flakes onto the plane.
		gl.glScalef(orientationScaleFactor * SCALE_FACTOR, orientationScaleFactor * SCALE_FACTOR, 0.0f);

		// disable face culling -- flip the texture around on each rotation
		gl.glDisable(GL10.GL_CULL_FACE);

		Snowflake snowflake;

		// loop through snowflakes and draw them
		for (int i = 0; i < snowflakeAmount; i++) {
			// Each flake's translate, rotate and scale start from the shared scale because of this
			// push and the pop below.
			gl.glPushMatrix();

			// check if this snowflake ready to be drawn
			if (drawnFrames >= i * INITIAL_SNOW_DELAY_FACTOR) {
				snowflake = snowflakes.get(i);
				snowflake.transform(gl);
				sprite.draw(gl, textureAtlasId);
				snowflake.incrementPos();
			}

			gl.glPopMatrix();
		}

		gl.glEnable(GL10.GL_CULL_FACE); // re-enable face culling
		// Flakes change the GL colour in transform, so the scene colour is reset here for whatever
		// draws next.
		SceneRenderer.setToPrefsColor(gl);
	
		drawnFrames++;

		gl.glPopMatrix();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stays at 1.0 whatever the width and height are.
		orientationScaleFactor = 1.0f;
		loadPrefs();

		if (snowflakes != null) {
			for (int i = 0; i < snowflakes.size(); i++) {
				snowflakes.get(i).onSurfaceChanged(gl, width, height);
			}
		}
	}

	public void onResumeCallback() {
		loadPrefs();

		if (snowflakes != null) {
			for (int i = 0; i < snowflakes.size(); i++) {
				snowflakes.get(i).onResumeCallback();
			}
		}
	}

	public void setTextureAtlasId(TextureAtlas atlas) {
		// Looks up the atlas texture for this sprite's resource.
		textureAtlasId = atlas.getTexture(sprite.getTextureResource());
	}
}
