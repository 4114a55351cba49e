// Stand-in for the store's in-app billing service (not rebuilt here): it answers unpaid, so
// checkBillingSupported() is false. Only test code may set answersPaid; then a purchase or a
// restore is answered RESULT_OK to the registered observers.
package com.lordevik.shake.sjshake.shop;

import android.content.Context;

public class BillingService {
	// Set by tests only; no main code sets it.
	public static boolean answersPaid;

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	// Nothing is bound here.
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return answersPaid;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.requestPurchaseResponse(new RequestPurchase(productId), answer());
		return answersPaid;
	}

	public boolean restoreTransactions() {
		ResponseHandler.restoreTransactionsResponse(new RestoreTransactions(), answer());
		return answersPaid;
	}

	public void unbind() {
	}

	private static Consts.ResponseCode answer() {
		return answersPaid ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE;
	}
}
