/*
 * Builds the whole cabin scene and draws it each frame in a fixed order: the season layers first,
 * then the current season's extras, then a black full-screen fade overlay. The extras are clouds
 * in spring, leaves and possibly rain in fall, hawk packs in summer and snow in winter. The fade
 * is a state machine that runs ANIMATE_NONE, then ANIMATE_OUT, then ANIMATE_IN and back to NONE,
 * and sceneLayers.cycleSeasons runs between the two halves while the overlay is fully opaque.
 * After loading, one TextureAtlas hands its ids to every part. Cloud count, hawk count and fade
 * speed come from preferences and are read again on resume.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class SceneObj {

	private static final String LOGTAG = "SO";

	static final int ANIMATE_NONE = 0;
	static final int ANIMATE_OUT = 1;
	static final int ANIMATE_IN = 2;

	private static float SCALE = 1.0f;
	static float Z_OFFSET = -.45f * SCALE;
	static float BG_Z_OFFSET = 3f;
	private static float FG_Z_OFFSET = 1f;
	static float BG_Y_OFFSET;

	private TextureAtlas textureAtlas = null;
	private SceneLayers sceneLayers = null;
	private Snow snow = null;
	private Snow leaves = null;
	private Rain rain = null;
	private Sprite fadeSprite = null;
	private Sprite cloudSprite = null;
	private Cloud[] bgClouds = null;
	private Sprite hawkSprite = null;
	private HawkPack[] hawkPacks = null;

	/**
	 * NONE draws no overlay; OUT raises the overlay's alpha toward 1; IN lowers it back to 0.
	 */
	private int animationType = ANIMATE_NONE;

	private int currentCloudAmount;
	private int currentHawkPackAmount;
	private float currentTransitionSpeed;

	private float fadeColor = 1f;
	private float fadeAlpha = 0f;

	private long animateOutStartTime;
	private long animateInStartTime;
	
	private int fadeTextureId;

	private Context mContext;

	public SceneObj(Context context) {
		this.mContext = context;
		loadPrefs();
		
		textureAtlas = new TextureAtlas(mContext);
		sceneLayers = new SceneLayers(mContext);
		snow = new Snow(context);
		leaves = new Snow(context, R.drawable.leaf, 0.04f);
		rain = new Rain(context);
		
		cloudSprite = new Sprite(context, R.drawable.cloud_1, 0.5f); 
		// currentCloudAmount and currentHawkPackAmount index these arrays, so they must not exceed
		// MAX_NUM_OF_CLOUDS and TOTAL_PACKS.
		bgClouds = new Cloud[Cloud.MAX_NUM_OF_CLOUDS];
		for (int i = 0; i < bgClouds.length; i++) {
			bgClouds[i] = new Cloud(context, cloudSprite, Cloud.BG, i);
		}
		
		hawkSprite = new Sprite(context, R.drawable.hawk, 0.1f);
		hawkPacks = new HawkPack[Hawk.TOTAL_PACKS];
		for (int i = 0; i < hawkPacks.length; i++) {
			hawkPacks[i] = new HawkPack(context, hawkSprite, i);
		}
		
		fadeSprite = new Sprite(context, R.drawable.black, 10f);
	}
	
	void onPauseCallback() {
		
	}
	
	void onResumeCallback() {
		loadPrefs();
		sceneLayers.onResumeCallback();
		cloudsOnResumeCallback(bgClouds);
		snow.onResumeCallback();
		leaves.onResumeCallback();
		rain.onResumeCallback();
	}

	private void loadPrefs() {
		currentCloudAmount = Prefs.getCloudAmount(mContext);
		currentHawkPackAmount = Prefs.getHawkPackAmount(mContext);
		// Halved because the transition is made of two equal fades: a preference value of 2000
		// gives 1000 ms of wall-clock time for each half.
		currentTransitionSpeed = Prefs.getTransitionSpeed(mContext) / 2f;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

		if (height > width) {
			// portrait orientation
			BG_Y_OFFSET = .05f;
		}
		else {
			// landscape orientation
			BG_Y_OFFSET = .0625f;
		}

		snow.onSurfaceChanged(gl, width, height);
		leaves.onSurfaceChanged(gl, width, height);
		cloudsOnSurfaceChangedCallback(gl, width, height, bgClouds);
	}

	private void cloudsOnSurfaceChangedCallback(GL10 gl, int width, int height, Cloud[] cloudLayer) {
		for (int i = 0; i < cloudLayer.length; i++) {
			cloudLayer[i].onSurfaceChanged(gl, width, height);
		}	
	}

	private void cloudsOnResumeCallback(Cloud[] cloudLayer) {
		for (int i = 0; i < cloudLayer.length; i++) {
			cloudLayer[i].onResumeCallback();
		}	
	}

	public void drawScene(GL10 gl) {
		// Starting only from ANIMATE_NONE stops a due season change from restarting a fade already
		// under way.
		if (animationType == ANIMATE_NONE && sceneLayers.shouldCycleSeasons()) {
			animationType = ANIMATE_OUT;
			animateOutStartTime = System.currentTimeMillis();
		}

		gl.glPushMatrix();
		sceneLayers.draw(gl);
		gl.glPopMatrix();


		// Effects are chosen by the current season index, and the index changes at the end of
		// ANIMATE_OUT, so the new season's effects already show beneath the fading overlay.
		if (sceneLayers.currentSeasonIndex == Prefs.SEASON_TYPE_SPRING) {
			gl.glPushMatrix();

			for (int i = 0; i < currentCloudAmount; i++) {
				gl.glPushMatrix();
				// Each cloud starts at the mountain layer's height and depth and then applies its
				// own transform; nextFrame runs after drawing, so the following frame shows the
				// advanced position.
				gl.glTranslatef(0f, SceneLayers.MTS_POS[1], SceneLayers.MTS_POS[2]);
				bgClouds[i].transform(gl);
				cloudSprite.draw(gl, bgClouds[i].getTextureAtlasId());
				bgClouds[i].nextFrame();
				gl.glPopMatrix();
			}
			SceneRenderer.setToPrefsColor(gl);

			gl.glPopMatrix();
		}

		if (sceneLayers.currentSeasonIndex == Prefs.SEASON_TYPE_FALL) {
			gl.glPushMatrix();

			// Moves the effect to z = -1, the depth of the foreground layer in FG_POS.
			gl.glTranslatef(0f, 0f, -FG_Z_OFFSET);
			leaves.draw(gl);

			if (rain.shouldRain()) {
				rain.draw(gl);
			}

			gl.glPopMatrix();
		}

		if (sceneLayers.currentSeasonIndex == Prefs.SEASON_TYPE_SUMMER) {
			gl.glPushMatrix();

			gl.glTranslatef(0f, 0.2f, SceneLayers.CAB_POS[2]);
			for(int i = 0; i < currentHawkPackAmount; i++){
				hawkPacks[i].draw(gl);
			}

			gl.glPopMatrix();
		}

		if (sceneLayers.currentSeasonIndex == Prefs.SEASON_TYPE_WINTER) {
			gl.glPushMatrix();

			gl.glTranslatef(0f, 0f, -FG_Z_OFFSET);
			snow.draw(gl);

			gl.glPopMatrix();
		}

		// The overlay comes last so it covers every layer and effect; setToPrefsColor then
		// restores opaque white so the next frame is not tinted.
		if (animationType == ANIMATE_OUT) {
			fadeIn(gl);
			fadeSprite.draw(gl, fadeTextureId);
			SceneRenderer.setToPrefsColor(gl);
		} else if (animationType == ANIMATE_IN) {
			fadeOut(gl);
			fadeSprite.draw(gl, fadeTextureId);
			SceneRenderer.setToPrefsColor(gl);
		}

	}

	/**
	 * The colour uses the alpha computed on the previous frame, so the overlay trails the clock by
	 * one frame. With 1000 ms per half, 250 ms in gives 0.25. At 1000 ms or more it clamps to 1,
	 * switches to ANIMATE_IN and changes the season.
	 */
	private void fadeIn(GL10 gl) {
		gl.glColor4f(fadeColor, fadeColor, fadeColor, fadeAlpha);

		fadeAlpha = (System.currentTimeMillis() - animateOutStartTime) / currentTransitionSpeed;
		if (fadeAlpha >= 1f) {
			fadeAlpha = 1f;
			animationType = ANIMATE_IN;
			animateInStartTime = System.currentTimeMillis();
			sceneLayers.cycleSeasons();
		}
	}

	private void fadeOut(GL10 gl) {
		gl.glColor4f(fadeColor, fadeColor, fadeColor, fadeAlpha);

		// Mirrors fadeIn: 250 ms into a 1000 ms half gives 1 - 0.25 = 0.75, and once the value
		// reaches 0 the overlay stops being drawn.
		fadeAlpha = 1f - (System.currentTimeMillis() - animateInStartTime) / currentTransitionSpeed;
		if (fadeAlpha <= 0f) {
			fadeAlpha = 0f;
			animationType = ANIMATE_NONE;
		}
	}

	public void loadTextures(GL10 gl) {
		// With IS_LW an atlas that is already loaded is reused. With IS_SS the atlas is always
		// deleted and rebuilt. With neither flag nothing loads and the texture ids stay unset.
		if (Prefs.IS_LW) {
			loadTexturesLW(gl);
		} else if (Prefs.IS_SS) {
			loadTexturesSS(gl);
		} else {
			Log.e(LOGTAG, "textures can't be loaded");
		}
	}

	private void loadTexturesLW(GL10 gl) {
                if (textureAtlas == null) { 
                        textureAtlas = new TextureAtlas(mContext);
                }
		
		if (!textureAtlas.texturesLoaded()) {
			textureAtlas.loadMultipleTextures(gl);
			projectSpecificLoadTextures();
		} else {
			Log.i(LOGTAG, "textures already loaded");
		}
	}

	private void loadTexturesSS(GL10 gl) {
		if (textureAtlas != null) {
			textureAtlas.deleteAllTextures(gl);
		}
		textureAtlas = null;

		textureAtlas = new TextureAtlas(mContext);
		textureAtlas.loadMultipleTextures(gl);
		
		projectSpecificLoadTextures();
	}

	/**
	 * Must run after loadMultipleTextures, because every part looks up its ids in the atlas here;
	 * the overlay's id comes from the black drawable.
	 */
	private void projectSpecificLoadTextures() {
		sceneLayers.setTextureAtlasId(textureAtlas);
		snow.setTextureAtlasId(textureAtlas);
		leaves.setTextureAtlasId(textureAtlas);
		rain.setTextureAtlasId(textureAtlas);
		fadeTextureId = textureAtlas.getTexture(R.drawable.black);
		
		for (int i = 0; i < bgClouds.length; i++) {
			bgClouds[i].setTextureAtlasId(textureAtlas);
		}
		
		for (int i = 0; i < hawkPacks.length; i++) {
			hawkPacks[i].loadTextures(textureAtlas);
		}
	}

	public void deleteTextures(GL10 gl) {
		textureAtlas.deleteAllTextures(gl);
	}

	/**
	 * drawScene and projectSpecificLoadTextures would fail on the nulled arrays and objects, so
	 * this object must not be drawn or reloaded after release.
	 */
	public void release() {
		snow = null;
		leaves = null;
		rain = null;
		
		for(int i=0; i< bgClouds.length; i++){
			bgClouds[i] = null;
		}
		bgClouds = null;
		cloudSprite = null;
		
		for(int i=0; i< hawkPacks.length; i++){
			hawkPacks[i].release();
		}
		hawkPacks = null;
		hawkSprite = null;

		fadeSprite = null;
	}
}
