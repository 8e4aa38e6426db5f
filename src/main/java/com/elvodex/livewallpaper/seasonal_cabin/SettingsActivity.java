/*
 * Shows an upgrade screen for the lite build with three buttons: buy the full version, open a page
 * of more wallpapers, or close. For a market SKU it also creates an in-app billing service and
 * registers an observer with ResponseHandler, so billing results come back through the observer's
 * callbacks on mHandler. A purchase request that returns RESULT_OK starts a ten-second timer; if
 * no purchase-state change arrives first, the timer forces restoreTransactions. Each state change
 * refreshes the Full Version button, and a confirmed upgrade opens the upgraded settings and
 * closes this screen.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity {
	private static final String LOGTAG = "SettingsActivity";
	/**
	 * Lets the anonymous click listeners call startActivity and finish on the activity directly.
	 */
	Activity thisActivity = this;

	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;

	/**
	 * These three billing fields are only created in the market-SKU branch of onCreate, and every
	 * use sits behind a Prefs.isMkSku check or inside the observer, so they stay null on other
	 * SKUs.
	 */
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Delay between a RESULT_OK purchase response and the forced restoreTransactions in
	 * mPurchaseStateChangedTimeoutRunnable.
	 */
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10*1000;
	/**
	 * Only onBillingSupported(true) sets this, so until the service reports support the Full
	 * Version button goes straight to the market page.
	 */
	private boolean isBillingSupported = false;

	/**
	 * The package name is appended to this prefix in openSkuMarketToPro; an empty prefix hides the
	 * Full Version button.
	 */
	private String skuMarketPrefix;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// finish() does not end onCreate, so the layout and listeners below are still set up for a
		// non-lite build.
		if (!Prefs.isLite(this)) {
			finish();
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_activity_layout);

		String skuName = getString(R.string.sku_name);
		skuMarketPrefix = getString(R.string.sku_market_prefix);

		if (Prefs.isMkSku(this)) {
			mHandler = new Handler();
			mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
			createService();
			// Registration is what makes ResponseHandler deliver billing callbacks to this
			// observer; onDestroy unregisters it.
			ResponseHandler.register(mInAppPurchaseObserver);

			// Verify that In App Purchase is supported
			if (!mBillingService.checkBillingSupported()) {
				isBillingSupported = false;
			}
		}

		buttonFullVersion = (Button)findViewById(R.id.button_full_version);

		// Hidden when the sku_name resource is "ns" or there is no market prefix to build a link
		// from.
		if (skuName.equals("ns") || skuMarketPrefix.equals("")) {
			buttonFullVersion.setVisibility(View.GONE);
		}

		buttonMoreWallpapers = (Button)findViewById(R.id.button_more_wallpapers);
		buttonClose = (Button)findViewById(R.id.button_close);

		buttonFullVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The in-app path needs both a market SKU and confirmed billing support; any other
				// case opens the market page.
				if (Prefs.isMkSku(SettingsActivity.this) && isBillingSupported) {
					boolean inAppBillingSupported = mBillingService.requestPurchase("app_upgrade", null);

					// in app purchase request failed, open the marketplace description instead
					if (inAppBillingSupported == false) {
						openSkuMarketToPro();
					}
				} else {
					openSkuMarketToPro();
				}
			}
		});

		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String getMoreWallpapersUrl = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getMoreWallpapersUrl));
				thisActivity.startActivity(intent);
				// Closing after launching the browser keeps this screen from showing again on
				// return.
				thisActivity.finish();
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				thisActivity.finish();
			}
		});
	}

	/**
	 * Picks the market address and opens it: the VZ SKU uses a fixed redirect address, every other
	 * SKU uses the prefix resource followed by the package name, so a prefix P gives P +
	 * "com.elvodex.livewallpaper.seasonal_cabin".
	 */
	private void openSkuMarketToPro() {
		String skuMarketUrl;

		if (Prefs.isVzSku(this)) {
			skuMarketUrl = "http://market-redirect.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.seasonal_cabin";
		}
		else {
			skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.seasonal_cabin";
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(skuMarketUrl));
		thisActivity.startActivity(intent);
		thisActivity.finish();
	}

	/**
	 * Refreshing on every start disables the button if the upgrade was verified while the screen
	 * was hidden.
	 */
	protected void onStart() {
		super.onStart();

		if (Prefs.isMkSku(this)) {
			handleFullVersionButtonState();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Prefs.isMkSku(this)) {
			// Tears down in reverse of onCreate; the pending timeout is removed so it cannot call
			// restoreTransactions on the now-null service.
			removeService();
			ResponseHandler.unregister(mInAppPurchaseObserver);
			mInAppPurchaseObserver = null;
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			mHandler = null;
		}
	}

	/**
	 * Billing callbacks arrive through the handler passed to the superclass and update this
	 * activity's fields and views.
	 */
	private class InAppPurchaseObserver extends PurchaseObserver {
		public InAppPurchaseObserver(Handler handler) {
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// On support, restores earlier transactions so a past upgrade is found, and enables
			// the in-app purchase path.
			if (supported) {
				restoreInAppPrefs();
				isBillingSupported = true;
			}
			else {
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			// A state change arriving means the timeout is no longer needed.
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			handleFullVersionButtonState();

			// Only a PURCHASED state for "app_upgrade", the item id passed to requestPurchase,
			// counts as an upgrade.
			if (purchaseState == Consts.PurchaseState.PURCHASED && itemId.equals("app_upgrade")) {
				// successful purchase of full app
				Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();

				// A live wallpaper build opens Prefs; a screensaver build looks up the class named
				// packageName + ".ProjectPrefs" by reflection.
				if (Prefs.IS_LW) {
					startActivity(new Intent(SettingsActivity.this, Prefs.class));
				}
				else if (Prefs.IS_SS) {
					// find settings for upgraded screensaver
					try {
						startActivity(new Intent(SettingsActivity.this, Class.forName(getPackageName() + ".ProjectPrefs")));
					}
					catch (ClassNotFoundException e) {
						Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
					}
				}
				else {
					Log.e(LOGTAG, "error finding upgraded settings");
				}

				finish();
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// Removing before posting keeps at most one timeout pending.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
			}
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// user canceled: nothing to do
			}
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// A successful restore cancels any pending timeout.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			}
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on mHandler when no purchase-state change arrived within the timeout, and asks the
	 * service to restore transactions.
	 */
	private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(LOGTAG, "timeout waiting for purchase state change");
			Log.i(LOGTAG, "Forcing a check for purchased content...");
			mBillingService.restoreTransactions();
		}
	};

	private void createService() {
		// Only creates the service once, so repeated calls reuse the same instance.
		if (mBillingService == null) {
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}

	private void removeService() {
		if (mBillingService != null) {
			mBillingService.unbind();
			mBillingService = null;
		}
	}

	/**
	 * Set the state of the Full Version button based on whether the upgrade has already been purchased
	 */
	private void handleFullVersionButtonState() {
		// The button stays enabled until InAppUtils reports a verified upgrade.
		boolean isProAvailable = InAppUtils.verifiedAppUpgrade(this);
		buttonFullVersion.setEnabled(!isProAvailable);
	}

	/**
	 * Called from onBillingSupported(true); the results arrive later through
	 * onPurchaseStateChange.
	 */
	private void restoreInAppPrefs() {
		mBillingService.restoreTransactions();
		Log.i(LOGTAG, "Checking for previously purchased content...");
		Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
	}
}
