/*
 * Settings screen for the wallpaper, plus static getters that other code uses to read each option.
 * The screen inflates R.xml.settings, removes the "other" category for the se SKU, and listens for
 * changes so that season_length and transition_speed are enabled only while the season type is
 * cycle. Each getter reads a string from the default SharedPreferences and parses it as an int. An
 * unupgraded lite build instead gets a fixed default from each getter. The listener registered in
 * onCreate is removed in onDestroy.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.elvodex.billing.InAppUtils;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.seasonal_cabin";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.seasonal_cabin.lite";

    /**
     * Derived from the package string: with the name shown, IS_LW is true and IS_SS is false.
     */
    public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");

    /**
     * SKU codes compared against the R.string.sku_name resource by the isXxSku helpers.
     */
    public static final String SKU_MK = "mk";
    public static final String SKU_VZ = "vz";
    public static final String SKU_AZ = "az";
    public static final String SKU_SE = "se";
    public static final String SKU_NS = "ns";

    private static final String LOG_TAG = "Prefs";

    public static final boolean MASTER_DEBUG = false;
    
    /**
     * Stored as strings under rain_frequency. SOMETIMES is the default and the value that lite
     * builds always get.
     */
    public static final int RAIN_FREQUENCY_NEVER = -1;
    public static final int RAIN_FREQUENCY_SOMETIMES = 1;
    public static final int RAIN_FREQUENCY_OFTEN = 2;

    /**
     * Stored as strings under season_type. CYCLE is the default and the only type that enables the
     * length and speed settings.
     */
    public static int SEASON_TYPE_CYCLE = -10;
    public static int SEASON_TYPE_SPRING = 0;
    public static int SEASON_TYPE_SUMMER = 1;
    public static int SEASON_TYPE_FALL = 2;
    public static int SEASON_TYPE_WINTER = 3;

    /**
     * Kept so that onDestroy can unregister the same listener that onCreate registered.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // An unupgraded lite build is sent to SettingsActivity. finish() does not return from
        // onCreate, so the rest of this method still runs for this instance.
        if (isLite(this)) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }

        // settings_title is a format string whose placeholder is filled with the app name.
        setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));

        addPreferencesFromResource(R.xml.settings);

        // For the se SKU, the button is removed from its category and then the category is removed
        // from the root screen. Both keys must exist in settings.xml, or the calls receive null.
        if (isSeSku(this)) {
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings_root");
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("other_category");
            prefCategory.removePreference(findPreference("get_more_live_wallpapers_button"));
            prefScreen.removePreference(prefCategory);

        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered after the XML is loaded, so the listener can find the preferences it toggles.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        // Sets the starting enabled state, because the listener fires only on later changes.
        handlePrefEnabledState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterSharedPrefsListener();
    }

    private void unregisterSharedPrefsListener() {
        // unregistering may fail; catch the exception and continue onward
        try {
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to unregister sharedPreferenceChangeListener", e);
        }
    }

    private void handlePrefEnabledState() {
        PreferenceManager pm = getPreferenceManager();
        pm.getSharedPreferences();
        // The keys must match settings.xml; a missing key yields null and setEnabled then throws.
        ListPreference seasonLengthPref = (ListPreference) pm.findPreference("season_length");
        ListPreference transitionSpeedPref = (ListPreference) pm.findPreference("transition_speed");

        boolean enablePrefs = false;

        // Reads through getSeasonType, so a lite build always sees CYCLE and both settings stay
        // enabled.
        if (Prefs.getSeasonType(this) == Prefs.SEASON_TYPE_CYCLE) {
            enablePrefs = true;
        }

        seasonLengthPref.setEnabled(enablePrefs);
        transitionSpeedPref.setEnabled(enablePrefs);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only season_type affects which settings are enabled; all other keys are ignored.
        if (key.equals("season_type")) {
            handlePrefEnabledState();
        }
    }

    static boolean isLitePackagename() {
        // True when the fully qualified class name contains ".lite", e.g. a Prefs class in a
        // "...seasonal_cabin.lite" package.
        return Prefs.class.getName().indexOf(".lite") >= 0;
    }

    static boolean isLite(Context context) {
        // if this is the lite package then check if the app has been upgraded
        return (isLitePackagename()) ? !InAppUtils.verifiedAppUpgrade(context) : false;
    }

    static String getSkuName(Context context) {
        // The SKU is fixed per build through a string resource.
        return context.getString(R.string.sku_name);
    }

    static boolean isMkSku(Context context) {
        return getSkuName(context).equals(SKU_MK);
    }

    static boolean isVzSku(Context context) {
        return getSkuName(context).equals(SKU_VZ);
    }
    
    static boolean isSeSku(Context context) {
        return getSkuName(context).equals(SKU_SE);
    }

    public static int getSeasonType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getSeasonType(context, sharedPreferences);
    }

    private static int getSeasonType(Context context, SharedPreferences sharedPreferences) {
        // ListPreference stores strings, so the default is the CYCLE value as text ("-10"). The
        // value is read even in lite mode but ignored there.
        String seasonType = sharedPreferences.getString("season_type", String.valueOf(SEASON_TYPE_CYCLE));
        // A stored string that is not a number makes Integer.valueOf throw NumberFormatException.
        return isLite(context) ? SEASON_TYPE_CYCLE : Integer.valueOf(seasonType).intValue();
    }

    public static int getSeasonLength(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getSeasonLength(context, sharedPreferences);
    }

    private static int getSeasonLength(Context context, SharedPreferences sharedPreferences) {
        // Stored "120000" parses to 120000; a lite build always gets 120000 whatever is stored.
        String seasonLengthS = sharedPreferences.getString("season_length", "120000");
        return isLite(context) ? 120000 : Integer.valueOf(seasonLengthS).intValue();
    }

    public static int getTransitionSpeed(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getTransitionSpeed(context, sharedPreferences);
    }

    private static int getTransitionSpeed(Context context, SharedPreferences sharedPreferences) {
        // Default "2000"; a lite build always gets 2000.
        String transitionSpeedS = sharedPreferences.getString("transition_speed", "2000");
        return isLite(context) ? 2000 : Integer.valueOf(transitionSpeedS).intValue();
    }

    public static int getCloudAmount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getCloudAmount(context, sharedPreferences);
    }

    private static int getCloudAmount(Context context, SharedPreferences sharedPreferences) {
        // Default "5"; a lite build always gets 5.
        String cloudAmount = sharedPreferences.getString("cloud_amount", "5");
        return isLite(context) ? 5 : Integer.valueOf(cloudAmount).intValue();
    }

    public static int getHawkPackAmount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getHawkPackAmount(context, sharedPreferences);
    }

    private static int getHawkPackAmount(Context context, SharedPreferences sharedPreferences) {
        // Default "1"; a lite build always gets 1.
        String hawkPackAmount = sharedPreferences.getString("hawk_pack_amount", "1");
        return isLite(context) ? 1 : Integer.valueOf(hawkPackAmount).intValue();
    }

    public static int getLeafAmount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getLeafAmount(context, sharedPreferences);
    }

    private static int getLeafAmount(Context context, SharedPreferences sharedPreferences) {
        // Default "66"; a lite build always gets 66. Rain and snow amount use the same default.
        String leafAmount = sharedPreferences.getString("leaf_amount", "66");
        return isLite(context) ? 66 : Integer.valueOf(leafAmount).intValue();
    }

    public static int getRainAmount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getRainAmount(context, sharedPreferences);
    }

    private static int getRainAmount(Context context, SharedPreferences sharedPreferences) {
        String rainAmount = sharedPreferences.getString("rain_amount", "66");
        return isLite(context) ? 66 : Integer.valueOf(rainAmount).intValue();
    }

    public static int getRainFrequency(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getRainFrequency(context, sharedPreferences);
    }

    private static int getRainFrequency(Context context, SharedPreferences sharedPreferences) {
        // Default is SOMETIMES as text ("1"); Rain reads the parsed value to choose its rain
        // cycle.
        String rainFrequency = sharedPreferences.getString("rain_frequency", String.valueOf(RAIN_FREQUENCY_SOMETIMES));
        return isLite(context) ? RAIN_FREQUENCY_SOMETIMES : Integer.valueOf(rainFrequency).intValue();
    }

    public static int getSnowAmount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getSnowAmount(context, sharedPreferences);
    }

    private static int getSnowAmount(Context context, SharedPreferences sharedPreferences) {
        String snowAmount = sharedPreferences.getString("snow_amount", "66");
        return isLite(context) ? 66 : Integer.valueOf(snowAmount).intValue();
    }

}
