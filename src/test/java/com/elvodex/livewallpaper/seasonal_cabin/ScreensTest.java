/*
 * Robolectric tests of the app's non-wallpaper screens: the Prefs settings activity, the
 * LaunchActivity that sends the user to the system live wallpaper chooser, and
 * ManageSpaceActivity's clear-data dialog. Each test builds its activity with Robolectric's
 * setup(), so the activity is created, started and resumed before any assertion. The test then
 * drives it by setting preference values, clicking dialog buttons or feeding an activity result.
 * Dialog button clicks are handled through the main looper, so the looper is idled before checking
 * that the activity is finishing. storeData seeds a database, a file, the in_app_purchases
 * preferences and a season choice, so the clear-data tests can tell deletion from keeping.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each key must resolve to a ListPreference on the settings screen; a missing key or another
     * preference type fails the loop with that key as the message.
     */
    private static final String[] LIST_KEYS = {"season_type", "season_length", "transition_speed", "cloud_amount",
            "hawk_pack_amount", "leaf_amount", "rain_amount", "rain_frequency", "snow_amount"};

    @Test
    public void settingsScreenGreysOutCycleSettingsForAFixedSeason() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertEquals("Seasonal Cabin Settings", prefs.getTitle().toString());
        for (String key : LIST_KEYS) {
            assertTrue(key, prefs.findPreference(key) instanceof ListPreference);
        }
        assertTrue(prefs.findPreference("get_more_live_wallpapers_button") instanceof ButtonPreference);

        ListPreference seasonType = (ListPreference) prefs.findPreference("season_type");
        // "-10" is the default season_type value, and under it season_length and transition_speed
        // stay enabled; after a data wipe it reads back as SEASON_TYPE_CYCLE.
        assertEquals("-10", seasonType.getValue());
        assertTrue(prefs.findPreference("season_length").isEnabled());
        assertTrue(prefs.findPreference("transition_speed").isEnabled());

        // Setting the value goes through the preference itself, so Prefs must react at once: "3"
        // reads back as winter and both cycle-only settings turn disabled, while "-10" enables
        // them again.
        seasonType.setValue("3");
        assertEquals(Prefs.SEASON_TYPE_WINTER, Prefs.getSeasonType(prefs));
        assertFalse(prefs.findPreference("season_length").isEnabled());
        assertFalse(prefs.findPreference("transition_speed").isEnabled());

        seasonType.setValue("-10");
        assertTrue(prefs.findPreference("season_length").isEnabled());
    }

    @Test
    public void getMoreButtonOpensTheUrl() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        ((ButtonPreference) prefs.findPreference("get_more_live_wallpapers_button")).onClick();

        Intent started = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent must carry ACTION_VIEW and exactly the URL from the
        // get_more_live_wallpapers_url string resource.
        assertEquals(Uri.parse(prefs.getString(R.string.get_more_live_wallpapers_url)), started.getData());
    }

    @Test
    public void launcherOpensTheChooserAndFinishesOnItsResult() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The instruction toast is shown during setup, before the chooser result arrives.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Choose \"Seasonal Cabin\""));

        // The chooser is started for a result, and the activity stays open until that result is
        // delivered.
        Intent chooser = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());
        assertFalse(launch.isFinishing());

        shadowOf(launch).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launcherShowsAnErrorWhenNoChooserExists() {
        // checkActivities(true) makes starting an activity that nothing resolves fail, which is
        // how this test reaches the path with no chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // Instead of finishing, LaunchActivity shows an alert, and it finishes only once the
        // positive button's click has been processed on the main looper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(launch.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void clearDataDeletesEverythingOnOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeData(context);
        // The confirmation dialog appears as soon as the activity is set up; nothing is deleted
        // before a button is clicked.
        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manage.isFinishing());
        // After OK, databases, files and purchase preferences are all gone, including the XML file
        // under shared_prefs, and the season reads as cycle again because the stored "2" was
        // removed.
        assertEquals(0, context.databaseList().length);
        assertEquals(0, context.fileList().length);
        assertEquals(0, context.getSharedPreferences("in_app_purchases", 0).getAll().size());
        assertFalse(new File(context.getFilesDir().getParent(), "shared_prefs/in_app_purchases.xml").exists());
        assertEquals(Prefs.SEASON_TYPE_CYCLE, Prefs.getSeasonType(context));
    }

    @Test
    public void clearDataKeepsEverythingOnCancel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeData(context);
        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();

        // Cancel also finishes the activity, but the seeded database, file and season choice stay;
        // "2" reads back as fall.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manage.isFinishing());
        assertEquals(1, context.databaseList().length);
        assertEquals(1, context.fileList().length);
        assertEquals(Prefs.SEASON_TYPE_FALL, Prefs.getSeasonType(context));
    }

    /**
     * Seeds one item of each kind of app data; commit() writes synchronously, so everything is in
     * place before the activity under test starts.
     */
    private static void storeData(Context context) throws Exception {
        context.openOrCreateDatabase("scene.db", 0, null).close();
        FileOutputStream out = context.openFileOutput("scene.txt", 0);
        out.write(1);
        out.close();
        context.getSharedPreferences("in_app_purchases", 0).edit().putString("key", "value").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("season_type", "2").commit();
    }
}
