/*
 * Tests the card deck screen through its grid. Each cell carries a CardInfo tag, and cards() reads
 * those tags as MEMBER_GRADE strings. The tests cover combining two cards, the refusal dialogs for
 * bad picks, sorting and paging by member or grade, and buying card packs and deck room. Purchases
 * go through a StoreManager activity that the test runs by hand and whose result it hands back.
 * The root and grid fields are set by openDeck, so each deck test calls it before any helper.
 * tearDown clears the static billing and signature fields some tests set, so those values do not
 * reach the next test.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.shop.BillingService;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.utils.CardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main > Card: My deck (combine, sorting, paging, more room and cards) and the card list page. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	// The stand-in's starter deck, in its order.
	private static final String STARTER = "DH_C DH_C DH_B EH_A EH_S KH_B KH_C SW_SS YS_A RW_C HC_B SM_S";

	/**
	 * Set by openDeck or cardListPage. text reads its strings from here.
	 */
	private RootActivity root;
	/**
	 * Only the cells on the current page are children, so every helper sees just that page.
	 */
	private GridView grid;

	@Before public void setUp() throws Exception { Host.start(); }
	@After public void tearDown() {
		Host.stop();
		// The paid answer, signature and JSON are static, so they are cleared after each test.
		BillingService.answersPaid = false;
		Application.mSignature = null;
		Application.mJSONData = null;
	}

	@Test
	public void combineFromMyDeck() {
		openDeck();
		assertEquals(STARTER, cards());
		// The second argument picks which match to take, so these two calls choose both DH_C
		// cards.
		pick("DH_C", 0);
		pick("DH_C", 1);
		combine();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.combine), message(confirm));
		confirm.findViewById(R.id.shake_customdialog_img_negative_shop).performClick();
		TextView count = root.findViewById(R.id.shake_thedeck_txt_exsitnum);
		// The reply comes off the main thread, so the count is polled until it leaves 12.
		Host.until(() -> !count.getText().toString().equals("12"));

		// The new card is shown over the deck until it is touched.
		ViewGroup deck = root.findViewById(R.id.shake_thedeck_layout);
		// The combine result is added as the deck layout's last child.
		View shown = deck.getChildAt(deck.getChildCount() - 1);
		assertTrue(shown instanceof RelativeLayout);
		ImageView card = (ImageView) ((RelativeLayout) shown).getChildAt(0);
		// The new card's image is set later, so the test waits for a drawable before tapping it.
		Host.until(() -> card.getDrawable() != null);
		Host.tap(card);
		// -1 means the overlay was removed from the layout.
		assertEquals(-1, deck.indexOfChild(shown));

		// The two used cards are gone; the new one, a grade up, comes last.
		assertEquals("11", count.getText().toString());
		// Twelve cards, minus two DH_C, plus one DH_B, leaves 11. The grade goes up one step, from
		// C to B.
		assertEquals("DH_B EH_A EH_S KH_B KH_C SW_SS YS_A RW_C HC_B SM_S DH_B", cards());
	}

	@Test
	public void slotClearedWhileTheCombineIsSentStillTakesItsReply() {
		openDeck();
		pick("DH_C", 0);
		pick("DH_C", 1);
		combine();
		ShadowDialog.getLatestDialog().findViewById(R.id.shake_customdialog_img_negative_shop).performClick();
		// The first slot is cleared right after confirming, before the reply arrives. The deck
		// still ends the same as in the plain combine, so the reply does not depend on the slot.
		info(0).getCopyImageView().performClick();
		TextView count = root.findViewById(R.id.shake_thedeck_txt_exsitnum);
		Host.until(() -> count.getText().toString().equals("11"));
		ViewGroup deck = root.findViewById(R.id.shake_thedeck_layout);
		// The overlay is the layout's last child, and its card image is its first child.
		Host.tap(((ViewGroup) deck.getChildAt(deck.getChildCount() - 1)).getChildAt(0));
		assertEquals("DH_B EH_A EH_S KH_B KH_C SW_SS YS_A RW_C HC_B SM_S DH_B", cards());
	}

	@Test
	public void onlyCardsOfOneMemberAndAtMostAGradeApartCombine() {
		openDeck();
		// Combining with nothing picked gives combine_error.
		combine();
		assertEquals(text(R.string.combine_error), closeLatest());
		pick("DH_C", 0);
		// A card of another member, KH, is refused with combine_error_2, and the DH_C stays the
		// only pick.
		pick("KH_C", 0);
		assertEquals(text(R.string.combine_error_2), closeLatest());
		pick("EH_A", 0);
		// This refusal shows a third message, combine_error_1.
		assertEquals(text(R.string.combine_error_1), closeLatest());
		// The refused cards were not picked, so two are still missing.
		combine();
		assertEquals(text(R.string.combine_error), closeLatest());
		// DH_B is the same member as the picked DH_C and one grade up, so combining reaches the
		// confirm dialog.
		pick("DH_B", 0);
		combine();
		assertEquals(text(R.string.combine), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void sortsByMemberAndGrade() {
		openDeck();
		TextView member = root.findViewById(R.id.shake_thedeck_txt_member);
		TextView grade = root.findViewById(R.id.shake_thedeck_txt_grade);
		sortBy(R.id.shake_thedeck_btn_member);
		assertEquals(text(R.string.DH) + ": DH_C DH_C DH_B", member.getText() + ": " + cards());
		// Paging left on the first member page stays on DH, so paging does not wrap.
		page(R.id.shake_thedeck_btn_left);
		assertEquals(text(R.string.DH), member.getText().toString());
		page(R.id.shake_thedeck_btn_right);
		assertEquals(text(R.string.EH) + ": EH_A EH_S", member.getText() + ": " + cards());
		sortBy(R.id.shake_thedeck_btn_grade);
		// The grade sort starts at SS, and one page right gives S.
		assertEquals("SS: SW_SS", grade.getText() + ": " + cards());
		page(R.id.shake_thedeck_btn_right);
		assertEquals("S: EH_S SM_S", grade.getText() + ": " + cards());
		sortBy(R.id.shake_thedeck_btn_all);
		assertEquals(STARTER, cards());
	}

	@Test
	public void cardPacksOfMoreCards() {
		openDeck();
		Dialog more = openMore();
		for (int pack : new int[] {R.id.shake_thedeck_btn_card_1, R.id.shake_thedeck_btn_card_2, R.id.shake_thedeck_btn_card_3})
			assertEquals(View.VISIBLE, more.findViewById(pack).getVisibility());
		Host.tap(more.findViewById(R.id.shake_thedeck_btn_cardbuy_1));
		// Without paid, no success dialog is tapped; the activity is only run and its result
		// returned.
		StoreManager store = store(false);
		// The billing stand-in answers unpaid: nothing is bought.
		assertEquals("com.lordevik.shake.sjshake.card10", store.getIntent().getStringExtra("package_id"));
		assertEquals(text(R.string.Not_Support_Billing), ShadowToast.getTextOfLatestToast());
		// 12 cards in 40 places, the same as before the tap.
		assertEquals("12 / 40", deckCount());
	}

	@Test
	public void deckCountAfterMoreRoomAndMoreCards() {
		BillingService.answersPaid = true;
		// What the billing service's purchase-state broadcast leaves for StoreManager.
		Application.mSignature = "signature";
		Application.mJSONData = "{\"orders\":[]}";
		openDeck();
		// 28 places left: the 30 cards ask for more room first.
		Host.tap(openMore().findViewById(R.id.shake_thedeck_btn_card_3));
		Dialog noRoom = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.nocardspcace), message(noRoom));
		// Accepting the no-room dialog starts the room purchase, and the next store run takes the
		// places from 40 to 80.
		noRoom.findViewById(R.id.shake_customdialog_img_negative_shop).performClick();
		store(true);
		assertEquals("12 / 80", deckCount());
		// The first pack adds ten cards: 12 becomes 22.
		Host.tap(openMore().findViewById(R.id.shake_thedeck_btn_card_1));
		store(true);
		assertEquals("22 / 80", deckCount());
		assertEquals("1 / 2", pages());
		page(R.id.shake_thedeck_btn_right);
		page(R.id.shake_thedeck_btn_right);
		// 22 cards with two on page 2 means 20 per page. The second right tap stays on page 2.
		assertEquals("2 / 2: SW_C YS_B", pages() + ": " + cards());
	}

	@Test
	public void cardListPage() {
		root = Host.launchRegistered("Cards");
		Host.tap(root.findViewById(R.id.btnCard));
		Host.tap(root.findViewById(R.id.shake_card_btn_cardlist));
		WebView page = root.findViewById(R.id.shake_cardlist_web_cardlist);
		assertEquals("http://api.mshake.example/interface/mscard_category_web.do", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		// Its links open in the same view.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.mshake.example/card/1"));
		assertEquals("http://api.mshake.example/card/1", shadowOf(page).getLastLoadedUrl());
	}

	private void openDeck() {
		root = Host.launchRegistered("Cards");
		Host.tap(root.findViewById(R.id.btnCard));
		Host.tap(root.findViewById(R.id.shake_card_btn_thedeck));
		grid = root.findViewById(R.id.shake_thedeck_grid_list);
		// each card's image shown, as a player sees it before picking
		Host.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0
				&& IntStream.range(0, grid.getChildCount()).allMatch(i -> info(i).getImageView().getDrawable() != null));
	}

	/** The cards the grid shows, as MEMBER_GRADE. */
	private String cards() {
		Host.run(100);
		List<String> shown = new ArrayList<String>();
		// Only laid-out children are read, so this is the current page in grid order.
		for (int i = 0; i < grid.getChildCount(); i++) shown.add(info(i).getCardUID());
		return String.join(" ", shown);
	}

	private CardInfo info(int cell) {
		return (CardInfo) grid.getChildAt(cell).getTag();
	}

	/** Taps the grid's card of that uid (the nth of them). */
	private void pick(String uid, int nth) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The post-decrement counts matches down. With nth = 1, the first match takes it from
			// 1 to 0 and the second match is tapped.
			if (info(i).getCardUID().equals(uid) && nth-- == 0) {
				grid.getChildAt(i).performClick();
				Host.run(100);
				return;
			}
		}
		// Fails when fewer than nth + 1 cells show that uid on this page.
		throw new AssertionError("no card " + uid);
	}

	private void combine() {
		root.findViewById(R.id.shake_thedeck_btn_bgcombine).performClick();
		Host.run(100);
	}

	private void sortBy(int button) {
		// The sort buttons show only after the page area is tapped.
		root.findViewById(R.id.shake_thedeck_layout_page).performClick();
		root.findViewById(button).performClick();
		Host.run(100);
	}

	private void page(int button) {
		root.findViewById(button).performClick();
		Host.run(100);
	}

	private Dialog openMore() {
		root.findViewById(R.id.shake_thedeck_btn_getmore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// The pack buttons become visible later, so the wait keeps the test from tapping a hidden
		// button.
		Host.until(() -> more.findViewById(R.id.shake_thedeck_btn_card_1).getVisibility() == View.VISIBLE);
		return more;
	}

	/**
	 * The activity manager's part: runs the StoreManager the deck started for a result (tapping
	 * its success dialog when paid) and hands its result back.
	 */
	private StoreManager store(boolean paid) {
		// This takes the queued intent off, so each store call handles one started purchase.
		ShadowActivity.IntentForResult started = shadowOf(root).getNextStartedActivityForResult();
		Dialog before = ShadowDialog.getLatestDialog();
		StoreManager store = Robolectric.buildActivity(StoreManager.class, started.intent).setup().get();
		if (paid) {
			// The success dialog comes with the purchase reply, so the test waits for a dialog
			// other than the one already shown.
			Host.until(() -> ShadowDialog.getLatestDialog() != before);
			ShadowDialog.getLatestDialog().findViewById(R.id.shake_customdialog_img_positive_check).performClick();
		}
		// StoreManager finishes both when paid and when not. Its result is read only after that.
		assertTrue(store.isFinishing());
		shadowOf(root).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		Host.run(100);
		return store;
	}

	private String deckCount() {
		return ((TextView) root.findViewById(R.id.shake_thedeck_txt_exsitnum)).getText() + " / "
				+ ((TextView) root.findViewById(R.id.shake_thedeck_txt_decknum)).getText();
	}

	private String pages() {
		return ((TextView) root.findViewById(R.id.shake_thedeck_txt_page)).getText() + " / "
				+ ((TextView) root.findViewById(R.id.shake_thedeck_txt_allpage)).getText();
	}

	private String text(int id) {
		return root.getString(id);
	}

	private static String message(Dialog dialog) {
		// Line breaks are removed before the text is compared with the string resources.
		return ((TextView) dialog.findViewById(R.id.shake_customdialog_txt_message)).getText().toString().replace("\n", "");
	}

	/** The message of the dialog on top, closed with its button. */
	private static String closeLatest() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String shown = message(dialog);
		// Host.tap also idles the looper, so whatever the close triggers has run before returning.
		Host.tap(dialog.findViewById(R.id.shake_customdialog_img_positive_check));
		return shown;
	}
}
