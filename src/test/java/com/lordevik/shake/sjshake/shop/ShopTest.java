/*
 * Exercises the shop screen reached from a registered user's main screen. It covers the two
 * specials, the pack list, pack dialogs, the coupon dialog and the paid path through StoreManager.
 * setUp waits for the second special's text and a filled list before any test reads them.
 * BillingService.answersPaid is a static switch for whether billing answers as paid, so tearDown
 * resets it. The helpers find rows by title, treat a row with a hidden buy button as bought, and
 * start the StoreManager screen from the intent the shop requested. They also broadcast a fake
 * receipt and collect the messages of CustomDialog answers.
 */
package com.lordevik.shake.sjshake.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.Host;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.RootActivity;
import com.lordevik.shake.sjshake.utils.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private RootActivity root;
	private Shop shop;

	@Before public void setUp() throws Exception {
		Host.start();
		root = Host.launchRegistered("Buyer");
		Host.tap(root.findViewById(R.id.shake_main_btn_shop));
		shop = (Shop) root.visibleFragment();
		// The specials and the list load separately, so the test waits for both rather than for
		// one.
		Host.until(() -> text(R.id.shake_account_shop_txt_special2).length() > 0 && list().getCount() > 0);
	}

	@After public void tearDown() {
		// Static, so a test that set it would otherwise leak a paid answer into the next.
		BillingService.answersPaid = false;
		Host.stop();
	}

	@Test
	public void packsFreePackAndCoupon() {
		assertEquals("Morning Run\nfor every new player", text(R.id.shake_account_shop_txt_special1));
		assertEquals("Gold Card\n5 cards\ndeck +20", text(R.id.shake_account_shop_txt_special2));
		// Six packs are offered for this user.
		assertEquals(6, list().getCount());

		// The free Night pack: its dialog lists its song, buy takes it and the list reloads.
		row("Night pack").performClick();
		// Lets the dialog's song list fill before its first child is read.
		Host.run(100);
		Dialog packDialog = ShadowDialog.getLatestDialog();
		ListView songs = packDialog.findViewById(R.id.shake_account_shop_dialog_list);
		assertEquals("Night Shake", ((TextView) songs.getChildAt(0).findViewById(R.id.shake_account_shop_dialog_cell_txt_title)).getText());
		Host.tap(packDialog.findViewById(R.id.shake_account_shop_dialog_btn_buy));
		// Tapping buy closes the dialog at once, before the list has reloaded.
		assertFalse(packDialog.isShowing());
		Host.until(() -> bought("Night pack"));

		// A coupon for Night and Gold.
		assertEquals("Purchase Successful!!", coupon("SHAKE-NIGHT-2013", false));
		Host.until(() -> bought("Night and Gold"));
	}

	@Test
	public void boughtPackHidesItsButtons() {
		// The starter Welcome pack is the first special: bought.
		assertFalse(root.findViewById(R.id.shake_account_shop_btn_special1).isEnabled());
		assertEquals(View.VISIBLE, root.findViewById(R.id.shake_account_shop_btn_special1_purchased).getVisibility());
		root.findViewById(R.id.shake_account_shop_txt_special1).performClick();
		Dialog packDialog = ShadowDialog.getLatestDialog();
		assertEquals(View.INVISIBLE, packDialog.findViewById(R.id.shake_account_shop_dialog_btn_buy).getVisibility());
	}

	@Test
	public void paidPackUnpaid() {
		row("10 cards").performClick();
		// Without a paid answer, the store screen shows the not-supported toast and finishes as
		// cancelled.
		ActivityController<StoreManager> store = store();
		assertEquals(root.getString(R.string.Not_Support_Billing), ShadowToast.getTextOfLatestToast());
		assertTrue(store.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(store.get()).getResultCode());
	}

	@Test
	public void paidPackWithPaidAnswer() {
		BillingService.answersPaid = true;
		Host.tap(root.findViewById(R.id.shake_account_shop_btn_special2));
		// The receipt is broadcast before the store screen is created from the shop's intent.
		receipt("com.lordevik.shake.sjshake.goldbundlea");
		ActivityController<StoreManager> store = store();
		Host.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Successfully purchased Gold bundle", message(done));
		done.findViewById(R.id.shake_customdialog_img_positive_check).performClick();
		ShadowActivity shadow = shadowOf(store.get());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The activity result is handed back to the shop by hand. Taking the started intent here
		// consumes the one that store() only peeked at.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, shadow.getResultCode(), shadow.getResultIntent());
		Host.until(() -> root.findViewById(R.id.shake_account_shop_btn_special2_purchased).getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreachableServerKeepsStoreScreen() {
		BillingService.answersPaid = true;
		Host.tap(root.findViewById(R.id.shake_account_shop_btn_special2));
		receipt("com.lordevik.shake.sjshake.goldbundlea");
		// With the host stopped the server is unreachable, so 3000 ms later the store screen must
		// still be open with no answer dialog.
		Host.stop();
		ActivityController<StoreManager> store = store();
		Host.run(3000);
		assertFalse(store.get().isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void reloadAfterOneTheServerMissedBringsTheListBack() throws Exception {
		Host.stop();
		// A reload while the host is stopped leaves the adapter empty; after the restart, a second
		// reload fills it again.
		shop.getBuyList();
		Host.until(() -> list().getAdapter().getCount() == 0);
		Host.start();
		shop.getBuyList();
		Host.until(() -> list().getAdapter().getCount() > 0);
	}

	@Test
	public void couponAnswers() {
		// Enter sends the coupon once: a known one redeems, the same again is used, another is wrong.
		assertEquals("Purchase Successful!!", coupon("SHAKE-CARDS-10", true));
		assertEquals(root.getString(R.string.coupon_redeemed), coupon("SHAKE-CARDS-10", true));
		assertEquals(root.getString(R.string.wrong_coupon_number), coupon("NO-SUCH-COUPON", true));
		// Extra time for any duplicate answer to appear, so exactly three answers shows that Enter
		// sent each code only once.
		Host.run(2000);
		assertEquals(3, answers().size());
	}

	@Test
	public void fullDeck() {
		// 12 starter cards and 30 more do not fit in 40.
		list().setSelection(4);
		Host.run(100);
		row("30 cards").performClick();
		assertEquals(root.getString(R.string.ShopNoDeck), ShadowToast.getTextOfLatestToast());
		// No store screen was requested, so the purchase stopped at the toast.
		assertNull(shadowOf(root).getNextStartedActivityForResult());
	}

	private ListView list() {
		return root.findViewById(R.id.shake_account_shop_list);
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View row(String title) {
		View row = shown(title);
		// Names the missing title so a failed lookup is easy to read.
		if (row == null) throw new AssertionError("no row " + title);
		return row;
	}

	/** The title's row, or null while the list does not show it (as while it reloads). */
	private View shown(String title) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Assumes every laid-out child has a title TextView.
			if (title.equals(((TextView) row.findViewById(R.id.shake_account_shop_cell_txt_title)).getText().toString())) return row;
		}
		return null;
	}

	private boolean bought(String title) {
		View row = shown(title);
		// False while the list reloads and has no such row, so a wait using it keeps checking.
		return row != null && row.findViewById(R.id.shake_account_shop_cell_btn_buy).getVisibility() == View.INVISIBLE;
	}

	/** The store screen the shop started, run by the host. */
	private ActivityController<StoreManager> store() {
		// Peeking leaves the intent queued, so a later getNextStartedActivityForResult still finds
		// it.
		Intent intent = shadowOf(root).peekNextStartedActivityForResult().intent;
		// setup drives the screen through create, start and resume.
		ActivityController<StoreManager> store = Robolectric.buildActivity(StoreManager.class, intent).setup();
		Host.run(100);
		return store;
	}

	/** The billing service's purchase-state broadcast for one order. */
	private void receipt(String productId) {
		Intent intent = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
				.putExtra(Consts.INAPP_SIGNED_DATA, "{\"orders\":[{\"productId\":\"" + productId + "\"}]}")
				.putExtra(Consts.INAPP_SIGNATURE, "SIG-" + productId);
		Application.context.sendBroadcast(intent);
		Host.run(10);
		assertEquals("SIG-" + productId, Application.mSignature);
	}

	/** Opens the coupon dialog, sends the code by its button or by Enter, returns the answer shown. */
	private String coupon(String code, boolean enter) {
		// Shown dialogs accumulate over the test, so the new answer is the one at index before.
		int before = answers().size();
		Host.tap(root.findViewById(R.id.shake_account_shop_img_coupon));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.shake_account_shop_coupon_edit);
		field.setText(code);
		if (enter) {
			// Both the down and the up event are sent, as a real Enter press would.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		} else {
			Host.tap(dialog.findViewById(R.id.shake_account_shop_coupon_btn_submit));
		}
		Host.until(() -> answers().size() > before);
		return answers().get(before);
	}

	/** The messages of the answer dialogs shown so far. */
	private static List<String> answers() {
		List<String> shown = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomDialog) shown.add(message(d));
		return shown;
	}

	private static String message(Dialog dialog) {
		// Line breaks are removed so a message is compared as one line.
		return ((TextView) dialog.findViewById(R.id.shake_customdialog_txt_message)).getText().toString().replace("\n", "");
	}
}
