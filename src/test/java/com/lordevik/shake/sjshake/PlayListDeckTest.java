/*
 * Exercises the card deck dialog opened from the song list's card section. Each test goes from a
 * registered account's main menu to the list, then into the deck's grid, paging arrows and sort
 * menu. Picking and using a card moves it into the list header, which hides the card section and
 * can unlock songs by grade. The header's own button takes the card back out. The helpers share
 * the root and deck fields, so openList must come before openDeck, and openDeck before use, sort,
 * next, grid or shown.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.value.StaticInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayListDeckTest {
	private RootActivity root;
	private Dialog deck;

	@Before public void setUp() throws Exception { Host.start(); root = Host.launchRegistered("Player"); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void cardPutInPlayAndCancelled() throws Exception {
		openList();
		openDeck();
		// A new account's deck holds 12 cards with room for 40, and all 12 fit on one page.
		assertEquals("12", text(deck, R.id.shake_mydeck_txt_exsitnum));
		assertEquals("40", text(deck, R.id.shake_mydeck_txt_decknum));
		assertEquals("1", text(deck, R.id.shake_mydeck_txt_allpage));
		// Use card with none picked: the dialog says so.
		deck.findViewById(R.id.shake_mydeck_btn_usecard).performClick();
		assertEquals("Pick a card first.", text(ShadowDialog.getLatestDialog(), R.id.shake_customdialog_txt_message));
		ShadowDialog.getLatestDialog().dismiss();

		// Using an A card swaps the card section for the header's card view, which shows the
		// member's name image and the A grade image.
		use("EH_A");
		assertEquals(View.VISIBLE, header(R.id.shake_playlist_layout_usecard).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.playlist_section).getVisibility());
		assertEquals(R.drawable.sj_txt_eunhyuk, image(R.id.shake_playlist_img_membername));
		assertEquals(R.drawable.sj_img_grade_a, image(R.id.shake_playlist_img_cardgrade));
		// An A card opens the song that asks for A; a song to buy stays locked.
		assertFalse(Host.songLocked(root, "Gold Card"));
		assertTrue(Host.songLocked(root, "Night Shake"));
		// Opening the song copies the card in play into the shared game options, so the game gets
		// its UID.
		Host.songRow(root, "Gold Card").performClick();
		assertEquals("EH_A", BSGameOption.bsGameOption.mCardInfo.getCardUID());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDtBack).performClick();

		header(R.id.shake_playlist_btn_usecard).performClick();
		// Taking the card out is given half a second before the section's return and the relock
		// are checked.
		Host.run(500);
		assertEquals(View.GONE, header(R.id.shake_playlist_layout_usecard).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.playlist_section).getVisibility());
		assertTrue(Host.songLocked(root, "Gold Card"));
	}

	@Test
	public void aCardBelowTheSongsGradeKeepsItLocked() {
		openList();
		openDeck();
		// A B card is below the A that Gold Card asks for, so the song stays locked. An SS card,
		// picked after the deck is reopened from the restored section, unlocks it.
		use("DH_B");
		assertTrue(Host.songLocked(root, "Gold Card"));
		header(R.id.shake_playlist_btn_usecard).performClick();
		openDeck();
		use("SW_SS");
		assertFalse(Host.songLocked(root, "Gold Card"));
	}

	@Test
	public void deckPagedAndSortedByMemberAndGrade() throws Exception {
		// three free packs of three cards: 21 cards, two pages of twenty
		for (int i = 0; i < 3; i++)
			Host.post("msbuy_object_a.do", "uuid=" + StaticInfo.sharedStaticInfo().AccountUID + "&productId=com.lordevik.shake.sjshake.nightfree");
		openList();
		openDeck();
		assertEquals("21", text(deck, R.id.shake_mydeck_txt_exsitnum));
		assertEquals("2", text(deck, R.id.shake_mydeck_txt_allpage));
		assertEquals(20, shown());
		// The second tap lands on the last page and leaves the page number at 2.
		next(2);
		assertEquals("2", text(deck, R.id.shake_mydeck_txt_page));
		assertEquals(1, shown());

		// Member sort shows one member's cards at a time: 4 on the first page and 3 after one tap
		// right.
		sort(R.id.shake_mydeck_btn_member);
		assertEquals("Donghae", text(deck, R.id.shake_mydeck_txt_member));
		assertEquals(4, shown());
		next(1);
		assertEquals("Eunhyuk", text(deck, R.id.shake_mydeck_txt_member));
		assertEquals(3, shown());

		// Grade sort starts at SS with 1 card. Left from there keeps SS, and right moves to S with
		// 2 cards.
		sort(R.id.shake_mydeck_btn_grade);
		assertEquals("SS", text(deck, R.id.shake_mydeck_txt_grade));
		assertEquals(1, shown());
		deck.findViewById(R.id.shake_mydeck_btn_left).performClick();
		assertEquals("SS", text(deck, R.id.shake_mydeck_txt_grade));
		next(1);
		assertEquals("S", text(deck, R.id.shake_mydeck_txt_grade));
		assertEquals(2, shown());

		// Going back to all resets the page to 1 with the first twenty cards.
		sort(R.id.shake_mydeck_btn_all);
		assertEquals("1", text(deck, R.id.shake_mydeck_txt_page));
		assertEquals(20, shown());
	}

	private void openList() {
		Host.tap(root.findViewById(R.id.btnPlay));
		// The list counts as ready only when its view exists and the Gold Card row can be found.
		Host.until(() -> root.visibleFragment() instanceof PlayList && root.visibleFragment().view != null && Host.songRow(root, "Gold Card") != null);
	}

	/** The list's card section opens the deck, once the server's deck is in its grid. */
	private void openDeck() {
		Host.tap(root.findViewById(R.id.playlist_section));
		// The deck is taken as the latest dialog straight after the tap, before any later dialog
		// can replace it.
		deck = ShadowDialog.getLatestDialog();
		Host.until(() -> grid().getAdapter() != null);
		// The extra half second lets the grid lay out its child views, which use searches by
		// index.
		Host.run(500);
	}

	/** Picks the card, uses it, and taps its big image into the list's header. */
	private void use(String cardUid) {
		GridView grid = grid();
		// Only laid-out children are searched. If the UID is not among them, nothing is picked and
		// the use button shows the pick-first dialog.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((CardInfo) grid.getChildAt(i).getTag()).getCardUID().equals(cardUid)) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
				break;
			}
		}
		deck.findViewById(R.id.shake_mydeck_btn_usecard).performClick();
		Host.run(500);
		ViewGroup side = (ViewGroup) root.findViewById(R.id.shake_playlist_sidemenu);
		((ViewGroup) side.getChildAt(side.getChildCount() - 1)).getChildAt(0).performClick();
		Host.run(500);
	}

	private void sort(int button) {
		// The page area opens the sort choices, and they must be open before a sort button can be
		// clicked.
		deck.findViewById(R.id.shake_mydeck_layout_page).performClick();
		deck.findViewById(button).performClick();
	}

	/** Taps the right arrow; the second of two taps on the last page stays there. */
	private void next(int taps) {
		for (int i = 0; i < taps; i++) deck.findViewById(R.id.shake_mydeck_btn_right).performClick();
	}

	private GridView grid() {
		return (GridView) deck.findViewById(R.id.tblMyDeck);
	}

	private int shown() {
		// Counts the adapter's items, which is the number of cards on the current page.
		return grid().getAdapter().getCount();
	}

	private int image(int id) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(((ImageView) header(id)).getDrawable()).getCreatedFromResId();
	}

	/** A view of the list's header, over the list (whose first row holds a hidden copy). */
	private View header(int id) {
		// Returns null when no child outside the list holds the id.
		ViewGroup screen = (ViewGroup) root.visibleFragment().view;
		for (int i = 0; i < screen.getChildCount(); i++) {
			View child = screen.getChildAt(i);
			if (child.getId() != R.id.tblPlayList && child.findViewById(id) != null) return child.findViewById(id);
		}
		return null;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
