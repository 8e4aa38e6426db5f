package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";

	// the package prefix of the preference keys
	private static final String INAPPBILLINGPACKAGE_ID = "com.elvodex.livewallpaper.seasonal_cabin";

	// the keys used to store the nonce and checksum of purchases:
	// "key_" + INAPPBILLINGPACKAGE_ID + "." + productId
	// "check_" + INAPPBILLINGPACKAGE_ID + "." + productId
	
	/*
	 * called after successful purchase or cancelled or refunded purchase:
	 * 	writes the nonce and the checksum from the encrypted nonce to preferences file
	 * 
	 * a nonce is a randomly generated identifier for a purchase
	 * a checksum is the randomly generated nonce obfuscated using AESObfuscator
	 * 
	 * If the state is REFUNDED or CANCELED, removes preferences for that productId
	 */
	static void updateInAppPrefs(Context context, Consts.PurchaseState purchaseState, String productId, String notifyId, long purchaseTime, String developerPayload) {
		//write to preferences
		SharedPreferences prefs = getInAppPrefs(context);
		// All changes go through one editor and one commit, so a product's key and checksum are
		// written or removed together.
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// remove keys if refunded
		if(purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
			// Refunded and canceled purchases both drop the record. Any other state besides
			// PURCHASED leaves the stored pair untouched.
			prefsEditor.remove("key_" + INAPPBILLINGPACKAGE_ID + "." + productId);
			prefsEditor.remove("check_" + INAPPBILLINGPACKAGE_ID + "." + productId);

			prefsEditor.commit();			
		}
		else if(purchaseState == Consts.PurchaseState.PURCHASED) {
			AESObfuscator aesObj = getObfuscator(context);
			// Each PURCHASED call makes a fresh nonce, so a repeated notification replaces the
			// earlier pair rather than adding one.
			String nonce = UUID.randomUUID().toString();
			prefsEditor.putString("key_" + INAPPBILLINGPACKAGE_ID + "." + productId, nonce);
			String checkSum = aesObj.obfuscate(nonce);
			prefsEditor.putString("check_" + INAPPBILLINGPACKAGE_ID + "." + productId, checkSum);
			
			prefsEditor.commit();
		}
	}

	/*
	 * return preferences file for in-app-purchases preferences
	 */
	public static SharedPreferences getInAppPrefs(Context context)
	{
		// Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences("in_app_purchases", 0);
	}

	/*
	 * verifies that the app upgrade purchase is stored with a matching checksum
	 */
	public static boolean verifiedAppUpgrade(Context context) {
		return verifyPref(context, "app_upgrade");
	}

	/*
	 * checks that the stored nonce equals the unobfuscated checksum
	 */
	private static boolean verifyPref(Context context, String item) {
		SharedPreferences prefs = getInAppPrefs(context);
		
		String id = prefs.getString("key_" + INAPPBILLINGPACKAGE_ID + "." + item, "");
		String checkSum = prefs.getString("check_" + INAPPBILLINGPACKAGE_ID + "." + item, "");

		// A missing nonce or checksum counts as not purchased, before any decryption is tried.
		if(id.equals("") || checkSum.equals(""))
			return false;

		boolean verified = false;
		
		// on a ValidationException, try once more with a fresh obfuscator
		try	{
			// The checksum must decrypt to exactly the stored nonce. Any exception other than
			// ValidationException leaves verified false.
			verified = id.equals(getObfuscator(context).unobfuscate(checkSum));
		} catch (ValidationException e) {
			try	{
				verified = id.equals(getObfuscator(context).unobfuscate(checkSum));
			} catch (Exception e1) {
				verified = false;
			}
		} catch (Exception e) {
		}              

		return verified;
	}

	/*
	 * get instance of obfuscator to obfuscate and unobfuscate 
	 */
	private static AESObfuscator getObfuscator(Context context)
	{
		AESObfuscator aesObj = null;
		
		if(AESObfuscator.isReady())
			aesObj = new AESObfuscator("", "");
		else
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = "";
			// The fallback is used when there is no telephony service or it reports no device id.
			if(tm != null && tm.getDeviceId() != null)
				deviceId = tm.getDeviceId();
			else
				deviceId = "nodeviceid758gab70as14h8sd8f9sf";

			String androidId = Settings.Secure.getString(
			    context.getContentResolver(), Settings.Secure.ANDROID_ID); 

			if(androidId == null)
				androidId = "noandroidid0239547sbqeif12357a";

			// The device id is followed by the Android id and passed along with the package name.
			// The fallbacks keep both parts non-null.
			deviceId += androidId;

			aesObj = new AESObfuscator(context.getPackageName(), deviceId);	
		}
		
		return aesObj;
	}
}
