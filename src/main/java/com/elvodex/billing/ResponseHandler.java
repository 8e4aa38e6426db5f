/*
 * Keeps at most one PurchaseObserver in a static field and forwards each answer to it by posting a
 * Runnable to its handler. purchaseResponse first hands the change to InAppUtils.updateInAppPrefs,
 * so it is recorded even when no observer is registered; the other answers are dropped in that
 * case.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Passes every answer of the billing service on to the registered observer, on the observer's
 * handler. A purchase state change is stored first, whether or not an observer is registered.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the field only while this same observer is registered, so an old observer that
	 * unregisters after a new one registered leaves the new one in place.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		// Read once into a local, so the posted Runnable calls the observer seen now, even if that
		// observer is unregistered before the Runnable runs.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static void responseCodeReceived(final InAppBillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void responseCodeReceived(final InAppBillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState, final String productId, String notifyId, final long purchaseTime, final String developerPayload) {
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, notifyId, purchaseTime, developerPayload);

		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					// each state change is of one item
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}
}
