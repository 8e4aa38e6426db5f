package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers. ResponseHandler delivers each callback on the handler
 * given here, so the callbacks may touch the activity's views.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * The activity is the one whose views the callbacks update; the handler runs them.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void post(Runnable callback) {
		mHandler.post(callback);
	}
}
