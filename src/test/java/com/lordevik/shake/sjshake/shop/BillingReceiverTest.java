/*
 * Checks how the billing purchase-state broadcast is stored. The broadcast carries one signed
 * order, and PurchaseDatabase and DBPurchaseStorage are read back afterwards. In the first test
 * the receipt becomes one row, with the signature as key and the signed JSON as value, and
 * purchasedCount becomes 1. When the stored count already equals the receipt's one order, no row
 * is kept. Each test waits for the storage to return to idle before it ends.
 */
package com.lordevik.shake.sjshake.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.Host;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingReceiverTest {
	/**
	 * Holds exactly one order, so its order count is 1, which is the figure compared with
	 * purchasedCount.
	 */
	private static final String ORDERS = "{\"orders\":[{\"productId\":\"com.lordevik.shake.sjshake.nightgolda\"}]}";

	@Before public void setUp() throws Exception {
		Host.start();
		// Releasing the storage singleton keeps one test's queued state from carrying into the
		// next.
		DBPurchaseStorage.release();
	}

	@After public void tearDown() { Host.stop(); }

	@Test
	public void receiptQueuedAndStored() {
		broadcast();
		Host.until(() -> rows().size() == 1);
		assertEquals("SIG-1", rows().get(0).get("key"));
		assertEquals(ORDERS, rows().get(0).get("value"));
		PurchaseDatabase db = new PurchaseDatabase(Application.context);
		assertEquals(1, db.purchasedCount);
		db.close();
		// Waiting for idle means no storage work is still queued when tearDown stops the host.
		Host.until(() -> DBPurchaseStorage.getInstance().get_state() == DBPurchaseState.idle);
	}

	@Test
	public void receiptWithNoMoreOrdersThanStoredNotKept() {
		PurchaseDatabase db = new PurchaseDatabase(Application.context);
		// A stored count of 1 equals the receipt's single order, which is the no-more-orders case.
		db.purchasedCount(1);
		db.close();
		broadcast();
		Host.until(() -> DBPurchaseStorage.getInstance().get_state() == DBPurchaseState.idle);
		assertTrue(rows().isEmpty());
	}

	/** The billing service's purchase-state broadcast, delivered on the looper. */
	private static void broadcast() {
		Application.context.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
				.putExtra(Consts.INAPP_SIGNED_DATA, ORDERS).putExtra(Consts.INAPP_SIGNATURE, "SIG-1"));
		// Running the looper delivers the broadcast, and the assert confirms the receiver recorded
		// its signature.
		Host.run(10);
		assertEquals("SIG-1", Application.mSignature);
	}

	private static List<HashMap<String, String>> rows() {
		// Opens a new database for each read and closes it; every row is a map with key and value
		// entries.
		PurchaseDatabase db = new PurchaseDatabase(Application.context);
		List<HashMap<String, String>> rows = db.getAllValue();
		db.close();
		return rows;
	}
}
