/*
 * Sends billing requests to the store's service as Messenger messages and routes the answers back.
 * Each public request method builds a BillingRequest and calls runRequest. The request is sent at
 * once when the store's Messenger is known; otherwise it is queued in mPendingRequests while a
 * bind starts, and onServiceConnected sends the queue. send gives each request a new id and keeps
 * the request in mSentRequests, so handleAnswer can match a response code to its request and let
 * the request pass it on to ResponseHandler. setContext must be called before the first request,
 * because binding uses mContext.
 */
package com.elvodex.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's billing service: binds to it on the first request, sends the requests once
 * connected, and hands the answers to ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";

	private Context mContext;

	/**
	 * mBound means a bind is in place; mConnected means onServiceConnected has run since then,
	 * even if it gave no service.
	 */
	private boolean mBound = false;
	private boolean mConnected = false;
	// the store's billing service; null until connected, and when no store answered the bind
	private Messenger mStore = null;

	/**
	 * Every send takes the next id, even a send that then fails, so ids are not repeated within
	 * one instance.
	 */
	private long mNextRequestId = 1;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Entries leave only when their response code arrives; unbind does not clear this map, so an
	 * answer that arrives late still finds its request.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	// the store's answers arrive on the main looper
	private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			handleAnswer(message);
		}
	});

	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Adds the keys specific to one method after send has put in the method and id; the
		 * default adds none.
		 */
		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);

		/**
		 * Sends the request now, or queues it until the store is bound. False when it cannot be
		 * sent.
		 */
		boolean runRequest() {
			if (mStore != null) {
				return send(this);
			}
			// Connected with no Messenger means the bind returned a null binder, so nothing can be
			// sent until unbind resets the flags.
			if (mConnected) {
				Log.w(LOGTAG, "no billing service to send " + mMethod + " to");
				return false;
			}
			mPendingRequests.add(this);
			// Only the first request binds; later ones wait in the queue. A failed bind drops the
			// whole queue, earlier requests included. True means sent or queued, not answered.
			if (!mBound && !bindToStore()) {
				mPendingRequests.clear();
				return false;
			}
			return true;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return new RequestPurchase(itemId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Returns to the unbound state so that the next request binds again; queued requests are
	 * dropped, but requests already sent stay in mSentRequests.
	 */
	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
		}
		mBound = false;
		mConnected = false;
		mStore = null;
		mPendingRequests.clear();
	}

	private boolean bindToStore() {
		// Naming the package makes the intent reach the store's service and not another app that
		// declares the same action.
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		try {
			// A false result or a SecurityException leaves mBound false, and runRequest then drops
			// the queue.
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(LOGTAG, "not allowed to bind to the billing service", e);
		}
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Set before the null check, so that runRequest can tell a bind that gave no service from
		// a bind that is still pending.
		mConnected = true;
		if (service == null) {
			Log.w(LOGTAG, "no billing service answered the bind");
			mPendingRequests.clear();
			return;
		}
		mStore = new Messenger(service);
		// Sends the queued requests in the order they were made.
		while (!mPendingRequests.isEmpty()) {
			send(mPendingRequests.removeFirst());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later requests are queued without a new bind and go out when
		// onServiceConnected is called again.
		mConnected = false;
		mStore = null;
	}

	private boolean send(BillingRequest request) {
		// Post-increment: the first request gets id 1, the next gets 2.
		long requestId = mNextRequestId++;
		Bundle data = new Bundle();
		data.putString(Consts.BILLING_REQUEST_METHOD, request.mMethod);
		data.putLong(Consts.BILLING_REQUEST_ID, requestId);
		request.addParams(data);

		Message message = Message.obtain(null, Consts.MSG_BILLING_REQUEST);
		message.setData(data);
		// replyTo tells the store where to send its answers, which then reach handleAnswer.
		message.replyTo = mReplyTo;
		try {
			mStore.send(message);
		} catch (RemoteException e) {
			Log.e(LOGTAG, "billing service gone", e);
			// A broken Messenger is handled like a disconnect: later requests queue and wait for
			// onServiceConnected.
			mStore = null;
			mConnected = false;
			return false;
		}
		// Recorded only after a successful send, so a failed request never has an answer routed to
		// it.
		mSentRequests.put(requestId, request);
		return true;
	}

	private void handleAnswer(Message message) {
		Bundle data = message.getData();
		if (message.what == Consts.MSG_RESPONSE_CODE) {
			// remove rather than get, so a second answer with the same id, or an answer with an
			// unknown id, is ignored.
			BillingRequest request = mSentRequests.remove(data.getLong(Consts.BILLING_REQUEST_ID));
			if (request != null) {
				// The code arrives as an ordinal: 0 is RESULT_OK, 1 is RESULT_USER_CANCELED, and
				// so on.
				request.responseCodeReceived(Consts.ResponseCode.values()[data.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)]);
			}
		} else if (message.what == Consts.MSG_PURCHASE_STATE_CHANGED) {
			// Handled without a matching request; the state is read as an ordinal (0 is PURCHASED)
			// and the item id under the request's ITEM_ID key.
			ResponseHandler.purchaseResponse(mContext,
					Consts.PurchaseState.values()[data.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)],
					data.getString(Consts.BILLING_REQUEST_ITEM_ID),
					data.getString(Consts.BILLING_RESPONSE_NOTIFICATION_ID),
					data.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME),
					data.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
		}
	}
}
