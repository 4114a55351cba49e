// Stand-in for the store's in-app billing service (not rebuilt here): its answer codes, and the
// purchase-state broadcast it sends (action and extras) that BillingReceiver takes.
package com.lordevik.shake.sjshake.shop;

public class Consts {
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";

	public enum ResponseCode {
		RESULT_OK, RESULT_BILLING_UNAVAILABLE
	}

	public enum PurchaseState {
		PURCHASED
	}
}
