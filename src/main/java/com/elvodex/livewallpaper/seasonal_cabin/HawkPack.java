package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Groups three hawks that share a direction and a start time, and restarts the group once all have
 * crossed. Each draw draws every hawk. When all report flybyFinished and at least one was drawn
 * that frame, the pack schedules a new start time and a new direction, which also re-randomizes
 * each hawk's position, bob and speed.
 */
public class HawkPack {
    private static final int       BASE_CREATION_DELAY_AMOUNT    = 10000;                            // 10 seconds for first init

    private Hawk[] hawks = null;

    private boolean allFlybysFinished = false;
    private boolean allHawksDrawn= false;
    private boolean atLeastOneHawkDrawn = false;
    private boolean hawkDrawn = false;

    private long nextAllHawksFlybyTime;

    private Random generator;

    private int direction;
    private int variablePackDelay;
    private int packNumber;

    public HawkPack(Context context, Sprite sprite, int packNumber) {
        this.packNumber = packNumber;
        this.generator = new Random();

        hawks = new Hawk[Hawk.NUMBER_IN_PACK];

        for (int i = 0; i < hawks.length; i++) {
            hawks[i] = new Hawk(context, sprite, i);
        }

        resetAll(true);
        randomizeDirection();
    }

    public void draw(GL10 gl) {
        allHawksDrawn = true;
        allFlybysFinished = true;
        atLeastOneHawkDrawn = false;

        for (int i = 0; i < hawks.length; i++) {
            hawkDrawn = hawks[i].draw(gl);
            allHawksDrawn &= hawkDrawn;
            atLeastOneHawkDrawn |= hawkDrawn;

            allFlybysFinished &= hawks[i].flybyFinished;
        }

        // Requiring a hawk drawn this frame prevents a reset while hawks are still waiting to
        // start, because flybyFinished is also true then.
        if (allFlybysFinished && atLeastOneHawkDrawn) {
            resetAll(false);
            randomizeDirection();
        }
    }

    private void randomizeDirection() {
        // The result is 0 or 1, which matches Hawk's forward and reverse constants.
        direction = generator.nextInt(2);

        for (int i = 0; i < hawks.length; i++) {
            hawks[i].setDirection(direction);
        }
    }

    private void resetAll(boolean firstInit) {
        // vary the delay amount between the packs of hawks based on pack number
        variablePackDelay = packNumber * Utils.getRandomIntIn(generator, 1000, 3000);

        if (firstInit)
            variablePackDelay += BASE_CREATION_DELAY_AMOUNT;

        // Example: pack 2 with a multiplier of 2000 gives 4000, plus 10000 on first init, so the
        // flyby starts 17 to 21 seconds from now.
        nextAllHawksFlybyTime = SceneRenderer.currentFrameStartTime
                                + Utils.getRandomIntIn(generator, variablePackDelay + 3000,
                                                        variablePackDelay + 7000);

        for (int i = 0; i < hawks.length; i++) {
            hawks[i].reset(nextAllHawksFlybyTime);
        }
    }

    public void loadTextures(TextureAtlas textureAtlas) {
        for (int i = 0; i < hawks.length; i++) {
            hawks[i].setTextureAtlasId(textureAtlas);
        }
    }

    public void release() {
        for (int i = 0; i < hawks.length; i++) {
            hawks[i] = null;
        }
    }
}
