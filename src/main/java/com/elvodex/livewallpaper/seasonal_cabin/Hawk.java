package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animates one hawk crossing the scene, either left to right or mirrored right to left, bobbing on
 * a sine wave. It switches between a gliding frame and bursts of wing-flap frames. It stays hidden
 * until SceneRenderer.currentFrameStartTime passes nextHawkFlybyTime, which HawkPack sets through
 * reset. Each draw renders first and then advances timing, x and y for the next frame. On reaching
 * the far side it sets flybyFinished and parks itself 30 minutes ahead. setTextureAtlasId must run
 * before draw so the frame ids are filled in.
 */
public class Hawk {
    private static final int    DIR_FORWARD = 0;
    private static final int    DIR_REVERSE = 1;

    public static final int TOTAL_PACKS = 3;
    public static final int NUMBER_IN_PACK = 3;

    private static final         long         NEXT_FLAP_ANIMATION_FRAME_MS = 150;

    private static final     int WAIT_MS = 1800000; //30 minutes

    private static final        String LOGTAG = "Hawk";

    private int[] HAWK_TEXTURE_ATLAS_ARRAY = new int[HAWK_TEXTURE_ARRAY.length];
    private int currentFrameIndex = 0;
    private int hawkDriftAtlasId;

    public boolean flybyFinished = true;

    /**
     * Flap cycle frames. The glide drawable R.drawable.hawk closes each cycle and is also drawn
     * between bursts.
     */
    private static final int[] HAWK_TEXTURE_ARRAY = new int[] {
        R.drawable.hawk_1, R.drawable.hawk_2, R.drawable.hawk_1, R.drawable.hawk
    };

    private Sprite sprite;
    private float x, y, z;
    private float baseY;
    private float verticalFrequency;
    private float verticalMovementAngle;
    private float verticalAmplitude;
    private float xStartPos, xEndPos;
    private float drawDelay;
    private float xSpeed;
    private int number;
    private int numberOfFlaps;
    private int direction;
    private int flapsCompleted;
    private long nextHawkFlybyTime;
    private long nextFlapAnimationTime; // 1 - 4 seconds
    private long nextFlapFrameTime;
    private long drawDelta, lastDrawnTime;

    private Random generator;

    public Hawk(Context context, Sprite sprite, int hawkNumber) {
        this.sprite = sprite;
        this.number = hawkNumber;
        this.generator = new Random();
        
        init();
    }

    private void init() {
        xStartPos = -1.2f;
        xEndPos = 1.2f;
        randomizeFlapNumber();
        setNextFlapAnimationTime();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        randomizePosition();
        handleVerticalMovement();
    }

    private void randomizePosition() {
        switch (direction) {
            case DIR_FORWARD:
                // Forward hawks start up to 0.25 left of -1.2 and fly to 1.2. Reverse hawks start
                // up to 0.25 right of 1.2 and fly to -1.2. So each pass begins offscreen at a
                // slightly different spot.
                x = Utils.getRandomFloat(generator, xStartPos - 0.25f, xStartPos);
            break;

            case DIR_REVERSE:
                x = Utils.getRandomFloat(generator, xEndPos, xEndPos + 0.25f);
            break;
        }

        this.baseY = Utils.getRandomFloat(generator, 0.15f, 0.5f);
        this.z = 0f;
        this.xSpeed = Utils.getRandomFloat(generator, 0.008f, 0.018f);
        // A random starting angle staggers the bob, so hawks in a pack don't rise and fall
        // together.
        this.verticalMovementAngle = Utils.getRandomFloat(generator, 0f, 359f);
        this.verticalAmplitude = Utils.getRandomFloat(generator, 0.025f, 0.15f);
        this.verticalFrequency = Utils.getRandomIntIn(generator, 1, 3);
    }

    public boolean draw(GL10 gl) {
    	boolean isDrawn = false;
    	
        if (SceneRenderer.currentFrameStartTime > nextHawkFlybyTime) {
            gl.glPushMatrix();
            gl.glTranslatef(x, y, z);

            if (direction == DIR_REVERSE) {
                // flip left -> right for reverse direction
                gl.glDisable(GL10.GL_CULL_FACE);
                gl.glScalef(-1.0f, 1.0f, 1.0f);
            }

            if (SceneRenderer.currentFrameStartTime > nextFlapAnimationTime) {
                // draw flapping animation
                sprite.draw(gl, HAWK_TEXTURE_ATLAS_ARRAY[currentFrameIndex]);

                if (showNextFlapFrame())
                    nextFlapFrame();
            } else {
                // draw soaring hawk
                sprite.draw(gl, hawkDriftAtlasId);
            }

            if (direction == DIR_REVERSE)
                gl.glEnable(GL10.GL_CULL_FACE);

            gl.glPopMatrix();

            // Movement is updated after drawing, so the new position shows on the next frame.
            setDrawDelay();
            handleDirection();
            handleVerticalMovement();
            
            isDrawn = true;
        }
        
        return isDrawn;
    }

    private void waitForOthers() {
        // Keeps this hawk hidden while the rest of its pack finishes; HawkPack replaces this time
        // once every hawk has finished.
        nextHawkFlybyTime = SceneRenderer.currentFrameStartTime + WAIT_MS;
    }    
    
    private void handleDirection() {
        // Cleared on every drawn frame, so the pack sees a flyby in progress until this hawk
        // crosses the end.
        flybyFinished = false;

        if (drawDelay == 0f)
            return;

        if (direction == DIR_FORWARD)
            x += xSpeed * drawDelay;
        else
            x -= xSpeed * drawDelay;

        if (direction == DIR_FORWARD && x >= xEndPos) {
            flybyFinished = true;
            waitForOthers();
        } else if (direction == DIR_REVERSE && x <= xStartPos) {
            flybyFinished = true;
            waitForOthers();
        }
    }

    public void reset(long mNextAllHawksFlybyTime) {
        nextHawkFlybyTime = mNextAllHawksFlybyTime;
    }

    private void handleVerticalMovement() {
        if (drawDelay == 0f) return;
        // The angle grows by drawDelay degrees and is multiplied by verticalFrequency. For
        // example, angle 30, frequency 3 and amplitude 0.1 give sin 90° = 1, so y = baseY + 0.1.
        verticalMovementAngle += drawDelay;

        if (verticalMovementAngle >= 360f) {
            // At 360 degrees the sine of any whole-number frequency is zero, so snapping to baseY
            // causes no jump.
            verticalMovementAngle = 0f;
            y = baseY;
        } else {
            // bob the hawk up/down as he flies
            y = baseY
                + verticalAmplitude
                    * (float) Math.sin(Math.toRadians(verticalMovementAngle 
                                                      * verticalFrequency));
        }
    }

    private boolean showNextFlapFrame() {
        return SceneRenderer.currentFrameStartTime > nextFlapFrameTime;
    }

    private void setNextFlapAnimationTime() {
        nextFlapAnimationTime = SceneRenderer.currentFrameStartTime
                                + Utils.getRandomIntIn(generator, 1000, 4000);
    }

    private void nextFlapFrame() {
        // Frames run 0, 1, 2, 3; on wrap the index goes to 1. With numberOfFlaps 5, the sequence
        // is 0,1,2,3 and then 1,2,3 four more times.
        currentFrameIndex++;
        nextFlapFrameTime = SceneRenderer.currentFrameStartTime + NEXT_FLAP_ANIMATION_FRAME_MS;

        if (currentFrameIndex >= HAWK_TEXTURE_ARRAY.length) {
            currentFrameIndex = 1; // skip the first frame on consecutive cycles
            flapsCompleted++;
        }

        // Checked right after the wrap in the same call, so the last cycle goes straight to frame
        // 0 and the next burst is scheduled 1 to 4 s later.
        if (flapsCompleted >= numberOfFlaps) {
            flapsCompleted = 0;
            currentFrameIndex = 0;
            randomizeFlapNumber();
            setNextFlapAnimationTime();
        }
    }

    private void randomizeFlapNumber() {
        // Re-rolled after each burst.
        numberOfFlaps = Utils.getRandomIntIn(generator, 5, 7);
    }

    private void setDrawDelay() {
        if (SceneRenderer.RUN_SLOW) {
            // account for slow devices by always moving one step per frame
            drawDelay = 1f;
        } else {
            // otherwise scale the movement by the time elapsed since the last frame
            drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;
            // Elapsed ms divided by DRAW_DELAY_SCALE_FACTOR (1000/22 ≈ 45.5 ms), one step per
            // frame at 22 fps. For example, 91 ms gives drawDelay 2.
            drawDelay = drawDelta / SceneRenderer.DRAW_DELAY_SCALE_FACTOR;

            // on first run or programmatically resumed
            // .. if it's been too long since last drawn
            //      .. just reset the draw delay to 0
            if (lastDrawnTime == 0 || drawDelta > SceneRenderer.MAX_TIME_TO_DRAW)
                drawDelay = 0f;
        }

        lastDrawnTime = SceneRenderer.currentFrameStartTime;
    }

    void setTextureAtlasId(TextureAtlas textureAtlas) {
        TextureAtlas.setAtlasTexIdArray(textureAtlas, HAWK_TEXTURE_ATLAS_ARRAY, 
                                        HAWK_TEXTURE_ARRAY);
        hawkDriftAtlasId = textureAtlas.getTexture(R.drawable.hawk);
    }
}
