/*
 * Checks through InAppUtils what a stored purchase of app_upgrade does. A PURCHASED state makes
 * verifiedAppUpgrade true, and a later REFUNDED or CANCELED state empties the purchase
 * preferences. A checksum that is altered, replaced with plain text or removed fails the check.
 */
package com.elvodex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    /**
     * The preference key under which the purchase's checksum is stored, as read back below.
     */
    private static final String CHECK = "check_com.elvodex.livewallpaper.seasonal_cabin.app_upgrade";
    private final Context context = RuntimeEnvironment.getApplication();

    private void purchase(Consts.PurchaseState state) {
        InAppUtils.updateInAppPrefs(context, state, "app_upgrade", "1", 0L, null);
    }

    @Test
    public void refundedOrCanceledRemovesThePurchase() {
        // Each pass buys again first, so each undo state starts from a fresh purchase and not from
        // what the previous pass left.
        for (Consts.PurchaseState undo : new Consts.PurchaseState[] {Consts.PurchaseState.REFUNDED, Consts.PurchaseState.CANCELED}) {
            purchase(Consts.PurchaseState.PURCHASED);
            assertTrue(InAppUtils.verifiedAppUpgrade(context));
            purchase(undo);
            assertFalse(undo.name(), InAppUtils.verifiedAppUpgrade(context));
            assertEquals(0, InAppUtils.getInAppPrefs(context).getAll().size());
        }
    }

    @Test
    public void tamperedOrMissingChecksumFailsTheCheck() {
        purchase(Consts.PurchaseState.PURCHASED);
        SharedPreferences prefs = InAppUtils.getInAppPrefs(context);
        String checksum = prefs.getString(CHECK, "");
        // Swaps the third-last character for a different letter (A becomes B, any other character
        // becomes A) and keeps the last two.
        char last = checksum.charAt(checksum.length() - 3);
        String tampered = checksum.substring(0, checksum.length() - 3) + (last == 'A' ? 'B' : 'A') + checksum.substring(checksum.length() - 2);

        prefs.edit().putString(CHECK, tampered).commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
        prefs.edit().putString(CHECK, "not a checksum").commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
        prefs.edit().remove(CHECK).commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
    }
}
