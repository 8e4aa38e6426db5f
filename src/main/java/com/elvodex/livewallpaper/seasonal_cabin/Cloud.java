/*
 * Moves one cloud sprite right to left across the sky and respawns it past the right edge once it
 * passes the left one. Its layer (BG, MIDDLE or FG) sets the ranges for its opacity and speed. The
 * renderer calls setTextureAtlasId once textures are loaded. Then, each frame, it calls nextFrame
 * to advance the cloud, transform to place and tint it, and getTextureAtlasId to get its texture.
 * Movement is scaled by the time since the last frame, read from
 * SceneRenderer.currentFrameStartTime.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Cloud {
    private static final float     DRAW_DELAY_SCALE_FACTOR        = 33.0f;

    private static final     float    X_START_POS                    = 2.0f;
    private static final     float    X_END_POS                     = -2.0f;

    static final int BG = 0;
    static final int MIDDLE = 1;
    static final int FG = 2;

    public static final int NUM_CLOUDS_PER_LAYER = 7;
    public static final int MAX_NUM_OF_CLOUDS = Cloud.NUM_CLOUDS_PER_LAYER;

    /**
     * Atlas ids parallel to CLOUD_TEXTURE_ARRAY; they stay zero until setTextureAtlasId fills
     * them.
     */
    private int[] CLOUD_TEXTURE_ATLAS_ARRAY = new int[CLOUD_TEXTURE_ARRAY.length];
    private int currentTextureAtlasId;

    private static final int[] CLOUD_TEXTURE_ARRAY = new int[] {
        R.drawable.cloud_1, R.drawable.cloud_2, R.drawable.cloud_3
    };

    private static final String LOGTAG = "Cloud";

    private Context mContext;

    private Sprite cloudSprite;
    private float x, y, alpha;
    float z;
    float baseY;
    private float width, height, boundingSphereRadius;
    private float topBound, rightBound, bottomBound, leftBound;

    private int layerType
      , cloudNumber
      , cloudSpeedFactor;

    private Random generator;

    private long drawDelta, lastDrawnTime;
    private float drawDelay, xSpeed;

    public boolean inViewFrustum = true;

    public Cloud(Context context, Sprite cloudSprite, int layerType, int number) {
        this.mContext = context;

        this.cloudSprite = cloudSprite;
        this.width = cloudSprite.getWidth();
        this.height = cloudSprite.getHeight();
        this.boundingSphereRadius = Math.max(width / 2, height / 2);

        this.layerType = layerType;
        this.cloudNumber = number;
        this.generator = new Random();

        init();
    }

    private void init() {
        // The first x covers the whole path, so clouds start out scattered across the sky rather
        // than all entering from the right.
        x = Utils.getRandomFloat(generator, X_END_POS, X_START_POS);
        randomizeYPos();
        randomizeAlpha();
        setCloudSpeed();
    }

    private void randomizeXPos() {
        // The respawn x lies between 2 and 3, past the start position, so a wrapped cloud
        // re-enters from offscreen and clouds don't arrive in step.
        x = Utils.getRandomFloat(generator, X_START_POS, X_START_POS + 1);
    }

    private void randomizeYPos() {
        y = Utils.getRandomFloat(generator, 0.5f, 1.25f);
    }

    private void randomizeAlpha() {
        switch (layerType) {
            case BG:
                alpha = Utils.getRandomFloat(generator, 0.75f, 0.95f);
            break;

            case MIDDLE:
                alpha = Utils.getRandomFloat(generator, 0.7f, 0.8f);
            break;

            case FG:
                alpha = Utils.getRandomFloat(generator, 0.6f, 0.69f);
            break;
        }
    }

    private void setDrawDelay() {
        if (SceneRenderer.RUN_SLOW) {
            // account for slow devices by always moving one step per frame
            drawDelay = 1f;
        } else {
            // otherwise scale the movement by the time elapsed since the last frame
            drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;

            // A long is divided by a float, so the result is fractional: 66 ms gives drawDelay 2,
            // and 50 ms gives about 1.5.
            drawDelay = drawDelta / DRAW_DELAY_SCALE_FACTOR;

            // on first run or programmatically resumed
            // .. if it's been too long since last drawn
            //      .. just reset the draw delay to 0
            if (lastDrawnTime == 0 || drawDelta > SceneRenderer.MAX_TIME_TO_DRAW)
                drawDelay = 0f;
        }

        // This runs even when drawDelay was zeroed, so the next frame measures from this one.
        lastDrawnTime = SceneRenderer.currentFrameStartTime;
    }

    private void setCloudSpeed() {
        switch (layerType) {
            case BG:
                xSpeed = Utils.getRandomFloat(generator, 0.001f, 0.005f);
            break;

            case MIDDLE:
                xSpeed = Utils.getRandomFloat(generator, 0.015f, 0.0175f);
            break;

            case FG:
                // fastest
                xSpeed = Utils.getRandomFloat(generator, 0.02f, 0.0225f);
            break;
        }
    }

    private void setZPos() {
        switch (layerType) {
            case BG:
                z = SceneRenderer.WHOLE_SCENE_Z_OFFSET - 3f;
            break;

            case MIDDLE:
                z = SceneRenderer.WHOLE_SCENE_Z_OFFSET - 2f;
            break;

            case FG:
                z = SceneRenderer.WHOLE_SCENE_Z_OFFSET - 1f;
            break;
        }
    }

    public void transform(GL10 gl) {
        gl.glTranslatef(x, baseY + y, z);
        // Because alpha also goes into the colour channels, a fading cloud dims as well.
        // Background clouds (0.75 to 0.95) end up more opaque than foreground ones (0.6 to 0.69).
        gl.glColor4f(alpha, alpha, alpha, alpha);
    }

    public void nextFrame() {
        setDrawDelay();

        // Zero means a first frame or too long a gap, so the cloud holds still instead of jumping.
        if (drawDelay == 0f)
            return;

        // For example, xSpeed 0.02 with drawDelay 2 moves the cloud 0.04 units left.
        x -= xSpeed * drawDelay;

        if (x < X_END_POS)
            reset();
    }

    private void reset() {
        randomizeXPos();
        randomizeYPos();
        randomizeAlpha();
        randomizeTextureId();
    }

    private void randomizeTextureId() {
        // Picks one of the three atlas ids at random, so a respawned cloud can change shape.
        currentTextureAtlasId = CLOUD_TEXTURE_ATLAS_ARRAY
                                    [generator.nextInt(CLOUD_TEXTURE_ATLAS_ARRAY.length)];
    }

    public int getTextureAtlasId() {
        return currentTextureAtlasId;
    }

    public void setTextureAtlasId(TextureAtlas textureAtlas) {
        // Must run after the atlas is built: it fills the id array, then picks a starting texture.
        TextureAtlas.setAtlasTexIdArray(textureAtlas, CLOUD_TEXTURE_ATLAS_ARRAY, CLOUD_TEXTURE_ARRAY);
        randomizeTextureId();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Re-rolls the speed within the layer's range.
        setCloudSpeed();
    }
    
    public void onResumeCallback() {
    	setCloudSpeed();
    }
}
