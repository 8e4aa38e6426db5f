/*
 * Robolectric tests of SettingsActivity's upgrade flow against the in-app billing service.
 * registerStore binds a MarketBillingService to the billing intent so that the app's bind reaches
 * it. Its requests list records each method the app sends. It answers OK unless it is made
 * unavailable, and it reports PURCHASED only for items marked bought. Replies arrive as messages
 * on the main looper, so each step idles that looper (through startScreen and click) before
 * asserting. Without registerStore the bind has no target, and the buttons open store pages
 * instead.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Must be called before the activity is built, because the screen binds and sends its first
     * requests during setup.
     */
    private static MarketBillingService registerStore() {
        MarketBillingService store = new MarketBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), store.getBinder());
        return store;
    }

    private static SettingsActivity startScreen() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the startup requests and the store's replies be handled before the test
        // looks at them.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SettingsActivity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    @Test
    public void billingCheckRestoresPurchasesThenBuysThroughBilling() {
        MarketBillingService store = registerStore();
        SettingsActivity screen = startScreen();
        // Startup sends exactly two requests, in this order: a billing-supported check, then a
        // transaction restore.
        assertEquals(Arrays.asList(Consts.CHECK_BILLING_SUPPORTED, Consts.RESTORE_TRANSACTIONS), store.requests);
        assertEquals("Checking for previously purchased content...", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.button_full_version);
        // The purchase goes to the service as the third request, and no activity is started.
        assertEquals(Consts.REQUEST_PURCHASE, store.requests.get(2));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unpaidPurchaseStoresNothingAndForcesARestoreAfterTheTimeout() {
        MarketBillingService store = registerStore();
        SettingsActivity screen = startScreen();
        click(screen, R.id.button_full_version);

        // The store accepts the purchase but never completes it, so no purchase entry is written
        // and the button stays enabled.
        assertFalse(InAppUtils.verifiedAppUpgrade(screen));
        assertEquals(0, InAppUtils.getInAppPrefs(screen).getAll().size());
        assertTrue(screen.findViewById(R.id.button_full_version).isEnabled());

        // By 9 s no further request has been sent, but by 11 s a fourth request, a restore, has
        // gone out, so the forced restore comes somewhere between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(3, store.requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Consts.RESTORE_TRANSACTIONS, store.requests.get(3));
        assertFalse(InAppUtils.verifiedAppUpgrade(screen));
    }

    @Test
    public void boughtUpgradeIsStoredAndOpensTheSettings() {
        MarketBillingService store = registerStore();
        SettingsActivity screen = startScreen();
        // Marking the item before the click makes the store answer the purchase request with a
        // PURCHASED state change.
        store.markBought("app_upgrade");
        click(screen, R.id.button_full_version);

        SharedPreferences purchases = InAppUtils.getInAppPrefs(screen);
        // The purchase is stored as two entries, a key_ and a check_ entry, each named by the
        // package plus the item id.
        assertNotNull(purchases.getString("key_com.elvodex.livewallpaper.seasonal_cabin.app_upgrade", null));
        assertNotNull(purchases.getString("check_com.elvodex.livewallpaper.seasonal_cabin.app_upgrade", null));
        assertTrue(InAppUtils.verifiedAppUpgrade(screen));
        assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
        assertEquals(Prefs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A newly built screen reads the stored upgrade and starts with the full-version button
        // disabled.
        Button fullVersion = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.button_full_version);
        assertFalse(fullVersion.isEnabled());
    }

    @Test
    public void withoutBillingTheButtonsOpenTheStorePages() {
        // No store is registered, so billing cannot be used and both buttons start ACTION_VIEW
        // intents.
        SettingsActivity screen = startScreen();
        click(screen, R.id.button_full_version);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.elvodex.livewallpaper.seasonal_cabin"), market.getData());

        click(screen, R.id.button_more_wallpapers);
        assertEquals(Uri.parse(screen.getString(R.string.get_more_live_wallpapers_url)), shadowOf(screen).getNextStartedActivity().getData());
        // Besides opening the URL, the more-wallpapers button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unavailableServiceShowsNoNetwork() {
        MarketBillingService store = registerStore();
        SettingsActivity screen = startScreen();
        // Set after startup so the startup requests still succeed; from here on every reply is
        // RESULT_SERVICE_UNAVAILABLE, which the screen reports as no network without opening
        // anything.
        store.setServiceUnavailable(true);
        click(screen, R.id.button_full_version);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
