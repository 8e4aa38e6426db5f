/*
 * Drives Rain, HawkPack, Snowflake and Cloud by setting SceneRenderer.currentFrameStartTime by
 * hand and drawing into a RecordingGL with no real GL behind it. It then checks the rules through
 * what gets bound or translated. The rain tests set rain_frequency and rain_amount in the default
 * preferences before building Rain. Each counting loop stops at a cap, so a rule that never ends
 * fails an assertion instead of hanging.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scene's rules, on a clock of the test's own (SceneRenderer.currentFrameStartTime). */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
    private static final long T0 = 1000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * There is no base GL and no glGenTextures call is seen, so binds are recorded as raw texture
     * ids and frame sizes simply count binds.
     */
    private final RecordingGL recorder = new RecordingGL(context, null);

    @Test
    public void rainTapersOffStaysDryThenRainsAgain() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("rain_frequency", "1").putString("rain_amount", "10").commit();
        SceneRenderer.currentFrameStartTime = T0;
        Rain rain = new Rain(context);
        assertTrue(rain.shouldRain());
        assertTrue(rain.isRaining());

        // rain lasts at most 60 s; then the drops stop one by one as they leave the screen
        SceneRenderer.currentFrameStartTime = T0 + 60001;
        // The clock stays still in this loop, so the taper is measured in draws. frames ends as
        // the number of draws, or 1001 if the cap is hit.
        int frames = 0;
        while (rain.shouldRain() && frames++ < 1000) {
            rain.draw(recorder.gl);
        }
        assertFalse(rain.isRaining());
        assertTrue(frames > 100 && frames < 1000);
        assertFalse(rain.shouldRain());

        // the next rain starts at most ten rain lengths after the first began
        SceneRenderer.currentFrameStartTime = T0 + 600001;
        // Called twice to check that asking again still answers true.
        assertTrue(rain.shouldRain());
        assertTrue(rain.shouldRain());
        assertTrue(rain.isRaining());
        recorder.frames.clear();
        rain.draw(recorder.gl);
        assertEquals(1, recorder.lastFrame().size());
    }

    @Test
    public void rainFrequencyChangedWhileTaperingRainsWithAllDropsAndTapersAgain() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("rain_frequency", "2").putString("rain_amount", "10").commit();
        SceneRenderer.currentFrameStartTime = T0;
        Rain rain = new Rain(context);
        SceneRenderer.currentFrameStartTime = T0 + 60001;
        // Fifty draws at one fixed time leave the rain still tapering when the frequency changes.
        for (int i = 0; i < 50; i++) {
            rain.shouldRain();
            rain.draw(recorder.gl);
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("rain_frequency", "1").commit();
        // onResumeCallback makes Rain read the changed frequency.
        rain.onResumeCallback();
        for (int i = 0; i < 100; i++) {
            assertTrue(rain.shouldRain());
            rain.draw(recorder.gl);
        }
        assertTrue(rain.isRaining());
        recorder.frames.clear();
        rain.draw(recorder.gl);
        // All ten drops set by rain_amount are bound again. The isEmpty guard turns a draw with no
        // binds into a failed count instead of an exception.
        assertEquals(10, recorder.frames.isEmpty() ? 0 : recorder.lastFrame().size());

        // A further 60001 ms past this point, the rain must taper again within the cap.
        SceneRenderer.currentFrameStartTime += 60001;
        int frames = 0;
        while (rain.shouldRain() && frames++ < 1000) {
            rain.draw(recorder.gl);
        }
        assertFalse(rain.isRaining());
        assertTrue(frames < 1000);
    }

    @Test
    public void hawkPackWaitsForItsFlybyAndResetsOnceAllHawksFinished() {
        SceneRenderer.currentFrameStartTime = T0;
        Sprite sprite = new Sprite(context, R.drawable.hawk, 0.1f);
        HawkPack pack = new HawkPack(context, sprite, 0);

        SceneRenderer.currentFrameStartTime = T0 + 12999;
        pack.draw(recorder.gl);
        assertTrue(recorder.frames.isEmpty());

        // a crossing takes at most (2.4 + 0.25) / 0.008 steps
        SceneRenderer.currentFrameStartTime = T0 + 17001;
        int steps = 0;
        int drawn;
        do {
            recorder.frames.clear();
            SceneRenderer.currentFrameStartTime += 45;
            pack.draw(recorder.gl);
            drawn = recorder.frames.isEmpty() ? 0 : recorder.lastFrame().size();
        } while (drawn > 0 && steps++ < 400);
        assertTrue(steps > 10 && steps < 400);

        // the next flyby of the whole pack comes 3 to 7 s later, not after the 30 minute wait
        long finished = SceneRenderer.currentFrameStartTime;
        SceneRenderer.currentFrameStartTime = finished + 2999;
        pack.draw(recorder.gl);
        // frames is still empty from the loop's last, empty draw, so this checks that the draw at
        // 2999 ms binds nothing.
        assertTrue(recorder.frames.isEmpty());
        SceneRenderer.currentFrameStartTime = finished + 7001;
        pack.draw(recorder.gl);
        // One bind for each hawk, three for the pack.
        assertEquals(3, recorder.lastFrame().size());
    }

    @Test
    public void snowflakesAndCloudsStartAgainPastTheEdge() {
        SceneRenderer.currentFrameStartTime = T0;
        Snowflake flake = new Snowflake(context);
        boolean belowEdge = false;
        boolean backAtTop = false;
        // Each step advances 100 ms. The flake must first go below y = -0.5 and then appear above
        // 0.4, all within 1000 steps.
        for (int i = 0; i < 1000 && !backAtTop; i++) {
            SceneRenderer.currentFrameStartTime += 100;
            flake.incrementPos();
            recorder.translations.clear();
            flake.transform(recorder.gl);
            // The first glTranslatef that transform makes is taken as the flake's position.
            float y = recorder.translations.get(0)[1];
            belowEdge |= y < -0.5f;
            backAtTop = belowEdge && y > 0.4f;
        }
        assertTrue(backAtTop);

        Cloud cloud = new Cloud(context, new Sprite(context, R.drawable.cloud_1, 0.5f), Cloud.BG, 0);
        // Starting at MAX_VALUE means the first frame can never count as a rise.
        float lastX = Float.MAX_VALUE;
        float respawnX = Float.NaN;
        for (int i = 0; i < 5000 && Float.isNaN(respawnX); i++) {
            SceneRenderer.currentFrameStartTime += 33;
            cloud.nextFrame();
            recorder.translations.clear();
            cloud.transform(recorder.gl);
            float x = recorder.translations.get(0)[0];
            // x only falls while the cloud drifts left, so the first rise marks the restart. It
            // must land between 2 and 3, and the cloud must never go below -2 before that.
            if (x > lastX) {
                respawnX = x;
            }
            assertTrue(x >= -2f);
            lastX = x;
        }
        assertTrue(respawnX >= 2f && respawnX <= 3f);

        // middle and front clouds drift too: in 30 frames they start again once at most
        for (int layer : new int[] {Cloud.MIDDLE, Cloud.FG}) {
            Cloud drifting = new Cloud(context, new Sprite(context, R.drawable.cloud_1, 0.5f), layer, 0);
            int respawns = 0;
            lastX = Float.MAX_VALUE;
            for (int i = 0; i < 30; i++) {
                SceneRenderer.currentFrameStartTime += 33;
                drifting.nextFrame();
                recorder.translations.clear();
                drifting.transform(recorder.gl);
                float x = recorder.translations.get(0)[0];
                respawns += x > lastX ? 1 : 0;
                lastX = x;
            }
            assertTrue(respawns <= 1);
        }
    }
}
