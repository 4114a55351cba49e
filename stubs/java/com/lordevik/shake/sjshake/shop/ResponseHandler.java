// Stand-in for the store's in-app billing service (not rebuilt here): passes the service's
// answers to the registered observer (the last one registered), on the observer's handler.
package com.lordevik.shake.sjshake.shop;

public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) sObserver = null;
	}

	static synchronized void requestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		final PurchaseObserver observer = sObserver;
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, code);
			}
		});
	}

	static synchronized void restoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		final PurchaseObserver observer = sObserver;
		if (observer == null) return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onRestoreTransactionsResponse(request, code);
			}
		});
	}
}
