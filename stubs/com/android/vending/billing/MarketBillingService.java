/*
 * Stand-in for the store's in-app billing service, a host that is not rebuilt here. A test or run
 * registers its binder for the bind intent (Consts.MARKET_BILLING_SERVICE_ACTION in package
 * Consts.MARKET_PACKAGE). It answers unpaid: billing is supported, a purchase request is accepted
 * and never completed, and a restore finds nothing. Only a test's own call marks an item bought
 * (a purchase or restore then reports it PURCHASED) or makes every answer
 * RESULT_SERVICE_UNAVAILABLE.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elvodex.billing.Consts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MarketBillingService extends Handler {
	private final Messenger mMessenger = new Messenger(this);
	private final Set<String> mBought = new LinkedHashSet<String>();
	private boolean mUnavailable = false;
	private int mNotificationId = 0;

	/** The request methods received, in order. */
	public final List<String> requests = new ArrayList<String>();

	public MarketBillingService() {
		super(Looper.getMainLooper());
	}

	public IBinder getBinder() {
		return mMessenger.getBinder();
	}

	public void markBought(String itemId) {
		mBought.add(itemId);
	}

	public void setServiceUnavailable(boolean unavailable) {
		mUnavailable = unavailable;
	}

	@Override
	public void handleMessage(Message message) {
		Bundle request = message.getData();
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		requests.add(method);

		Consts.ResponseCode responseCode = mUnavailable ? Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE : Consts.ResponseCode.RESULT_OK;
		Bundle response = new Bundle();
		response.putLong(Consts.BILLING_REQUEST_ID, request.getLong(Consts.BILLING_REQUEST_ID));
		response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, responseCode.ordinal());
		reply(message.replyTo, Consts.MSG_RESPONSE_CODE, response);
		if (mUnavailable) {
			return;
		}

		String itemId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
		if (Consts.REQUEST_PURCHASE.equals(method) && mBought.contains(itemId)) {
			reportPurchased(message.replyTo, itemId, request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			for (String bought : mBought) {
				reportPurchased(message.replyTo, bought, null);
			}
		}
	}

	private void reportPurchased(Messenger replyTo, String itemId, String developerPayload) {
		Bundle change = new Bundle();
		change.putInt(Consts.BILLING_RESPONSE_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal());
		change.putString(Consts.BILLING_REQUEST_ITEM_ID, itemId);
		change.putString(Consts.BILLING_RESPONSE_NOTIFICATION_ID, String.valueOf(++mNotificationId));
		change.putLong(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
		change.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
		reply(replyTo, Consts.MSG_PURCHASE_STATE_CHANGED, change);
	}

	private void reply(Messenger replyTo, int what, Bundle data) {
		Message answer = Message.obtain(null, what);
		answer.setData(data);
		try {
			replyTo.send(answer);
		} catch (RemoteException e) {
			// the app is gone; nobody is left to answer
		}
	}
}
