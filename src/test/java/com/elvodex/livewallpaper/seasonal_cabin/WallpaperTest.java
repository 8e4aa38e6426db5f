/*
 * Robolectric tests of SceneWallpaperService's drawing, checked through the textures each frame
 * binds. Tests write settings to the default preferences with store. start then builds a fresh
 * engine, replaces its GL10 with a RecordingGL wrapper, and runs surface creation, a 480x800
 * surface change and visibility; after that, GLEngine draws on the main looper every 33 ms.
 * drawFrames advances that looper and returns the last recorded frame. Its first five entries are
 * the background layers, and RecordingGL.count counts the sprite textures among the rest. Some
 * tests loop against a wall-clock deadline with real sleeps, so they take seconds and fail by
 * running out of time.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.content.SharedPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rbgrn.opengl.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Each season's five background textures in back-to-front order; a frame's first five bound
     * textures are compared with these lists.
     */
    private static final List<Integer> SPRING = Arrays.asList(R.drawable.sky_spring, R.drawable.mts_spring, R.drawable.bg_spring, R.drawable.cab_spring, R.drawable.fg_spring);
    private static final List<Integer> SUMMER = Arrays.asList(R.drawable.sky_summer, R.drawable.mts_summer, R.drawable.bg_summer, R.drawable.cab_summer, R.drawable.fg_summer);
    private static final List<Integer> FALL = Arrays.asList(R.drawable.sky_fall, R.drawable.mts_fall, R.drawable.bg_fall, R.drawable.cab_fall, R.drawable.fg_fall);
    private static final List<Integer> WINTER = Arrays.asList(R.drawable.sky_winter, R.drawable.mts_winter, R.drawable.bg_winter, R.drawable.cab_winter, R.drawable.fg_winter);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are replaced by every start, so a test can restart with new settings and always
     * read the current engine's frames.
     */
    private WallpaperService.Engine engine;
    private RecordingGL recorder;

    /**
     * Takes alternating keys and values as strings, the way list preferences store them; an odd
     * count throws on the last key. commit() writes synchronously, so the next start or frame sees
     * the values.
     */
    private void store(String... keysAndValues) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    /** Starts the wallpaper as Android does: service, engine, surface, then visible; an earlier engine is destroyed first. */
    private void start() {
        if (engine != null) {
            engine.onDestroy();
        }
        engine = Robolectric.setupService(SceneWallpaperService.class).onCreateEngine();
        GLWallpaperService.GLEngine glEngine = (GLWallpaperService.GLEngine) engine;
        // The recorder wraps the engine's own GL10 and is installed before onSurfaceCreated, so
        // texture setup done at that call is recorded too.
        recorder = new RecordingGL(context, glEngine.gl);
        glEngine.gl = recorder.gl;
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Frames are scheduled only once the surface has a size and the engine is visible, so both
        // calls must come before drawFrames sees anything.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
    }

    private List<Integer> drawFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Each 33 ms advance lets the posted frame run; the short real sleep lets wall-clock
            // time move between frames as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(2);
        }
        return recorder.lastFrame();
    }

    @Test
    public void visibleWallpaperDrawsTheStoredSeasonBackToFront() throws Exception {
        // A rain_frequency of "-1" turns rain off, as the fall test shows, so only the fall layers
        // matter here.
        store("season_type", "2", "rain_frequency", "-1");
        start();
        assertEquals(FALL, drawFrames(1).subList(0, 5));
    }

    @Test
    public void cyclingSeasonsFadeToBlackAndMoveOn() throws Exception {
        // A short season_length and transition_speed take the cycle through all four seasons and
        // back to spring within the 10 s deadline; each change of the five layers counts as a new
        // season, and a black texture in any frame shows the fade.
        store("season_type", "-10", "season_length", "40", "transition_speed", "20");
        start();
        List<List<Integer>> seasons = new ArrayList<>();
        boolean faded = false;
        // every frame is looked at, since one idle of the looper may draw more than one
        int seen = recorder.frames.size();
        long deadline = System.currentTimeMillis() + 10000;
        while (seasons.size() < 5 && System.currentTimeMillis() < deadline) {
            drawFrames(1);
            for (; seen < recorder.frames.size() && seasons.size() < 5; seen++) {
                List<Integer> layers = recorder.frames.get(seen).subList(0, 5);
                if (seasons.isEmpty() || !seasons.get(seasons.size() - 1).equals(layers)) {
                    seasons.add(new ArrayList<>(layers));
                }
                faded |= recorder.frames.get(seen).contains(R.drawable.black);
            }
        }
        assertEquals(Arrays.asList(SPRING, SUMMER, FALL, WINTER, SPRING), seasons);
        assertTrue(faded);
    }

    @Test
    public void springDrawsItsCloudsAndWinterItsSnow() throws Exception {
        store("season_type", "0", "cloud_amount", "3");
        start();
        // With cloud_amount 3, two frames in, spring draws exactly three cloud textures and none
        // for snow, leaves or hawks.
        assertEquals(3, recorder.count(drawFrames(2), R.drawable.cloud_1, R.drawable.cloud_2, R.drawable.cloud_3));
        assertEquals(0, recorder.count(recorder.lastFrame(), R.drawable.snow, R.drawable.leaf, R.drawable.hawk));

        store("season_type", "3", "snow_amount", "10");
        start();
        // Thirty frames give the snow time to appear: exactly snow_amount flakes are drawn, so 10
        // gives 10, and 0 later gives none.
        assertEquals(10, recorder.count(drawFrames(30), R.drawable.snow));
        assertEquals(WINTER, recorder.lastFrame().subList(0, 5));

        store("snow_amount", "0");
        start();
        assertEquals(0, recorder.count(drawFrames(30), R.drawable.snow));
    }

    @Test
    public void fallDrawsLeavesAndRainUnlessItNeverRains() throws Exception {
        store("season_type", "2", "leaf_amount", "10", "rain_amount", "12", "rain_frequency", "1");
        start();
        List<Integer> frame = drawFrames(40);
        // With rain_frequency "1", leaf and rain counts equal leaf_amount and rain_amount; with
        // "-1", the leaves stay at 10 and no rain is drawn.
        assertEquals(10, recorder.count(frame, R.drawable.leaf));
        assertEquals(12, recorder.count(frame, R.drawable.rain));

        store("rain_frequency", "-1");
        start();
        frame = drawFrames(40);
        assertEquals(10, recorder.count(frame, R.drawable.leaf));
        assertEquals(0, recorder.count(frame, R.drawable.rain));
    }

    @Test
    public void summerHawksFlyByOnePackAtATime() throws Exception {
        store("season_type", "1", "hawk_pack_amount", "1");
        start();
        // All three hawk textures count together: one pack must add up to exactly three in the
        // first frame that shows any of them.
        int[] hawks = {R.drawable.hawk, R.drawable.hawk_1, R.drawable.hawk_2};
        assertEquals(0, recorder.count(drawFrames(1), hawks));
        // the first pack's flyby comes 13 to 17 s after the scene is made
        long deadline = System.currentTimeMillis() + 20000;
        int drawn = 0;
        while (drawn == 0 && System.currentTimeMillis() < deadline) {
            // Real sleeps let wall-clock time run toward the flyby; the loop stops at the first
            // frame with any hawk texture.
            Thread.sleep(100);
            drawn = recorder.count(drawFrames(1), hawks);
        }
        assertEquals(SUMMER, recorder.lastFrame().subList(0, 5));
        assertEquals(3, drawn);
    }

    @Test
    public void settingChangedWhileHiddenIsUsedOnceVisible() throws Exception {
        store("season_type", "0");
        start();
        assertEquals(SPRING, drawFrames(1).subList(0, 5));

        // Hiding removes the posted frame, so advancing the looper records nothing, even though
        // the setting changes meanwhile.
        engine.onVisibilityChanged(false);
        int framesWhenHidden = recorder.frames.size();
        store("season_type", "3");
        drawFrames(3);
        assertEquals(framesWhenHidden, recorder.frames.size());

        // Becoming visible again must pick up the stored winter value without a new engine.
        engine.onVisibilityChanged(true);
        assertEquals(WINTER, drawFrames(1).subList(0, 5));
    }
}
