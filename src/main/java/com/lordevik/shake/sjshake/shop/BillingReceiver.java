package com.lordevik.shake.sjshake.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordevik.shake.sjshake.Application;

/**
 * Takes the billing service's purchase-state broadcast, keeps its receipt for StoreManager, and
 * queues it to be stored in PurchaseDatabase one at a time.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) return;
		String signedData = intent.getStringExtra(Consts.INAPP_SIGNED_DATA);
		String signature = intent.getStringExtra(Consts.INAPP_SIGNATURE);
		Application.mJSONData = signedData;
		Application.mSignature = signature;

		DBPurchaseStorage storage = DBPurchaseStorage.getInstance();
		storage.add_purchaseQue(new DBPurchaseData(context.getApplicationContext(), signedData, signature));
		if (storage.get_state() == DBPurchaseState.idle) {
			storage.set_state(DBPurchaseState.busy);
			new DBPurchaseTask(this).execute(storage.poll_purchaseQue());
		}
	}

	/** Called by DBPurchaseTask when a receipt is done: runs the next one, or goes idle. */
	public void onQueryComplete() {
		DBPurchaseStorage storage = DBPurchaseStorage.getInstance();
		if (storage.checkQueue()) {
			storage.set_state(DBPurchaseState.idle);
		} else {
			new DBPurchaseTask(this).execute(storage.poll_purchaseQue());
		}
	}
}
