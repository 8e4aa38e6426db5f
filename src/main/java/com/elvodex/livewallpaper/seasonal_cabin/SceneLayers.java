/*
 * Holds the five parallax background layers of the cabin scene and picks which season's textures
 * they show. Each season has a drawable array and a matching atlas-id array; setTextureAtlasId
 * fills the atlas arrays, and draw gives each layer its id from currentAtlasArray. A fixed season
 * type pins one season. The cycle type steps to the next season whenever SceneRenderer's frame
 * clock passes nextSeasonTime, and SceneObj calls cycleSeasons during its fade.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class SceneLayers {

	/**
	 * Layer slots, used as indexes into each season's five-entry image and atlas arrays, so they
	 * must stay 0 to 4 in this order.
	 */
	static final int SKY_ID = 0;
	static final int MTS_ID = 1;
	static final int BG_ID = 2;
	static final int CAB_ID = 3;
	static final int FG_ID = 4;
	private static final int TOTAL_LAYERS = 5;

	//drawable ints
	private static final int[] SPRING_IMAGES = new int[] {R.drawable.sky_spring, R.drawable.mts_spring, R.drawable.bg_spring, R.drawable.cab_spring, R.drawable.fg_spring};
	/**
	 * Holds no atlas ids until setTextureAtlasId passes it to TextureAtlas.setAtlasTexIdArray with
	 * SPRING_IMAGES; the other seasons' atlas arrays work the same way.
	 */
	private static final int[] SPRING_ATLAS_IMAGES = new int[SPRING_IMAGES.length];
	private static final int[] SUMMER_IMAGES = new int[] {R.drawable.sky_summer, R.drawable.mts_summer, R.drawable.bg_summer, R.drawable.cab_summer, R.drawable.fg_summer};
	private static final int[] SUMMER_ATLAS_IMAGES = new int[SUMMER_IMAGES.length];
	private static final int[] FALL_IMAGES = new int[] {R.drawable.sky_fall, R.drawable.mts_fall, R.drawable.bg_fall, R.drawable.cab_fall, R.drawable.fg_fall};
	private static final int[] FALL_ATLAS_IMAGES = new int[FALL_IMAGES.length];
	private static final int[] WINTER_IMAGES = new int[] {R.drawable.sky_winter, R.drawable.mts_winter, R.drawable.bg_winter, R.drawable.cab_winter, R.drawable.fg_winter};	
	private static final int[] WINTER_ATLAS_IMAGES = new int[WINTER_IMAGES.length];

	//position arrays
	static final float[] SKY_POS = new float[] {0f, 1f, -5f};
	/**
	 * SceneObj also reads MTS_POS to place clouds and CAB_POS to place hawks, so moving these
	 * layers moves those effects too.
	 */
	static final float[] MTS_POS = new float[] {0f, 0.375f, -4f}; 
	static final float[] BG_POS = new float[] {0f, -0.25f, -3f};
	static final float[] CAB_POS = new float[] {0f, -0.35f, -2f};
	static final float[] FG_POS = new float[] {0f, -0.375f, -1f}; 

	private static final float LAYER_SCALE_FACTOR = 1f;
	/**
	 * Scale grows with distance, so a layer farther back still fills the view under perspective:
	 * sky 5, mountains 4, background 3, cabin 2 * 1.1 = 2.2, foreground 1 * 1.7 = 1.7.
	 */
	private static final float SKY_SCALE_FACTOR = LAYER_SCALE_FACTOR * -SKY_POS[2] ;
	private static final float MTS_SCALE_FACTOR = LAYER_SCALE_FACTOR * -MTS_POS[2] ;
	private static final float BG_SCALE_FACTOR = LAYER_SCALE_FACTOR * -BG_POS[2] ;
	private static final float CAB_SCALE_FACTOR =  LAYER_SCALE_FACTOR * -CAB_POS[2] * 1.1f;
	private static final float FG_SCALE_FACTOR = LAYER_SCALE_FACTOR * -FG_POS[2] * 1.7f;

	private static final float LAYER_Y_POS_FACTOR = .5f; 
	private static final float LAYER_Z_POS_FACTOR = -1f; 

	private int[] currentAtlasArray;
	/**
	 * The order must match the Prefs season types, because loadPrefValues uses a fixed type
	 * directly as the index here and SceneObj compares the index against those types.
	 */
	private int[][] ALL_SEASONS = new int[][] {SPRING_ATLAS_IMAGES, SUMMER_ATLAS_IMAGES, FALL_ATLAS_IMAGES, WINTER_ATLAS_IMAGES };

	int currentSeasonIndex;
	int nextSeasonIndex;
	/**
	 * The -100 start makes the first loadPrefValues see a changed type, unless the preference also
	 * yields -100, so the first season change gets scheduled.
	 */
	private int seasonType = -100;
	private long nextSeasonTime;
	private long seasonLength;
	
	private Context context;
	private Layer sky;
	private Layer mountains;
	private Layer bg;
	private Layer cabin;
	private Layer fg;

	public SceneLayers(Context context) {
		this.context = context;
		loadPrefValues();
		sky = new Layer(context, R.drawable.sky_spring, SKY_SCALE_FACTOR);
		mountains = new Layer(context, R.drawable.mts_spring, MTS_SCALE_FACTOR);
		bg = new Layer(context, R.drawable.bg_spring, BG_SCALE_FACTOR);
		cabin = new Layer(context, R.drawable.cab_spring, CAB_SCALE_FACTOR);
		fg = new Layer(context, R.drawable.fg_spring, FG_SCALE_FACTOR);

		sky.setPos(SKY_POS);
		mountains.setPos(MTS_POS);
		bg.setPos(BG_POS);
		cabin.setPos(CAB_POS);
		fg.setPos(FG_POS);
	}

	/**
	 * Drawn back to front because SceneRenderer disables depth testing. currentAtlasArray must
	 * already be set, by setTextureAtlasId or a fixed season type, or this call fails on null.
	 */
	public void draw(GL10 gl) {
		sky.draw(gl, currentAtlasArray[SKY_ID]);
		mountains.draw(gl, currentAtlasArray[MTS_ID]);
		bg.draw(gl, currentAtlasArray[BG_ID]);
		cabin.draw(gl, currentAtlasArray[CAB_ID]);	
		fg.draw(gl, currentAtlasArray[FG_ID]);
	}

	/**
	 * SceneObj calls this once its overlay is fully opaque, so the switch happens out of sight;
	 * the timer restarts from the current frame.
	 */
	public void cycleSeasons() {
		// A fixed season chosen during a fade stays.
		if (seasonType != Prefs.SEASON_TYPE_CYCLE) {
			return;
		}
		incrementSeasonIndex();
		setNextSeasonTime();
	}

	public boolean shouldCycleSeasons() {
		return (seasonType == Prefs.SEASON_TYPE_CYCLE) && (SceneRenderer.currentFrameStartTime > nextSeasonTime);
	}

	private void setNextSeasonTime() {
		nextSeasonTime = SceneRenderer.currentFrameStartTime + seasonLength;
	}

	public void onResumeCallback() {
		loadPrefValues();
	}  

	private void incrementSeasonIndex() {
		currentSeasonIndex++;
		nextSeasonIndex++;
		// Wraps at TOTAL_LAYERS - 1, which equals the four season arrays: index 3 becomes 4, which
		// is reset to 0.
		if (currentSeasonIndex >= TOTAL_LAYERS - 1) {
			currentSeasonIndex = 0;
		}

		if (nextSeasonIndex >= TOTAL_LAYERS - 1) {
			nextSeasonIndex = 0;
		}

		currentAtlasArray = ALL_SEASONS[currentSeasonIndex];
	}

	private void loadPrefValues() {
		int oldSeasonType = seasonType;
		long oldSeasonLength = seasonLength;
		
		seasonType = Prefs.getSeasonType(context);
		seasonLength = Prefs.getSeasonLength(context);

		if (seasonType == Prefs.SEASON_TYPE_CYCLE) {
			nextSeasonIndex = currentSeasonIndex + 1;
		} else {
			currentSeasonIndex = seasonType;
			currentAtlasArray = ALL_SEASONS[currentSeasonIndex];
		}
		
		// Only a changed type or length restarts the timer, so an ordinary resume keeps the
		// pending change time instead of postponing it.
		if (oldSeasonType != seasonType || oldSeasonLength != seasonLength) {
			setNextSeasonTime();
		}
	}

	public void setTextureAtlasId(TextureAtlas textureAtlas) {
		TextureAtlas.setAtlasTexIdArray(textureAtlas, SPRING_ATLAS_IMAGES, SPRING_IMAGES);
		TextureAtlas.setAtlasTexIdArray(textureAtlas, SUMMER_ATLAS_IMAGES, SUMMER_IMAGES);
		TextureAtlas.setAtlasTexIdArray(textureAtlas, FALL_ATLAS_IMAGES, FALL_IMAGES);
		TextureAtlas.setAtlasTexIdArray(textureAtlas, WINTER_ATLAS_IMAGES, WINTER_IMAGES);
		
		currentAtlasArray = ALL_SEASONS[currentSeasonIndex];
	}
}
