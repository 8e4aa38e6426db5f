package com.elvodex.billing;

/**
 * Values shared with the store's billing service: the answers it gives and the names that the
 * requests and answers use.
 */
public class Consts {

	/**
	 * The state of a purchase. The store sends it as the ordinal.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/**
	 * The store's answer to a request. The store sends it as the ordinal.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	// the store's billing service, bound with an explicit intent
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// message types: a request to the store, and the store's two kinds of answer
	public static final int MSG_BILLING_REQUEST = 1;
	public static final int MSG_RESPONSE_CODE = 2;
	public static final int MSG_PURCHASE_STATE_CHANGED = 3;

	// the request methods
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// the keys of the request and answer bundles
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";
	public static final String BILLING_RESPONSE_NOTIFICATION_ID = "NOTIFICATION_ID";
}
