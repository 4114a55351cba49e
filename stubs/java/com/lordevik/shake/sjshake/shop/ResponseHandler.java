// Stand-in for the store's in-app billing service (not rebuilt here): passes the service's
// answers to the registered observers, on each observer's handler.
package com.lordevik.shake.sjshake.shop;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResponseHandler {
	private static final Set<PurchaseObserver> sObservers = new CopyOnWriteArraySet<PurchaseObserver>();

	public static void register(PurchaseObserver observer) {
		sObservers.add(observer);
	}

	public static void unregister(PurchaseObserver observer) {
		sObservers.remove(observer);
	}

	static void requestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		for (final PurchaseObserver observer : sObservers) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, code);
				}
			});
		}
	}

	static void restoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		for (final PurchaseObserver observer : sObservers) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, code);
				}
			});
		}
	}
}
