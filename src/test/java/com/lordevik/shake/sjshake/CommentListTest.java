/*
 * Opens the comment dialog of the second song-list row and checks its list. The tests cover
 * reading newest first, writing, loading more until the footer goes, switching language and
 * pulling down to refresh. They also check that a stale query's answer is dropped and that empty
 * or one-letter comments bring the server's message. setUp waits until three comments are listed.
 * The helpers read the adapter wrapped inside the list's header and footer wrapper, so extra rows
 * are never counted.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.playlist.CommentList;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.utils.iTableView2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
	private Dialog comments;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.start();
		RootActivity root = Host.launchRegistered("Player");
		// Main > Play > Morning Run > Comments
		Host.tap(root.findViewById(R.id.btnPlay));
		// The play list fills after the fragment shows. It needs more than one child because the
		// row at index 1 is clicked next.
		Host.until(() -> root.visibleFragment() instanceof PlayList && root.visibleFragment().view != null
				&& ((ListView) root.visibleFragment().view.findViewById(R.id.tblPlayList)).getChildCount() > 1);
		((ListView) root.visibleFragment().view.findViewById(R.id.tblPlayList)).getChildAt(1).performClick();
		// The row opens a song dialog, and its comment button opens the CommentList dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnImgCmt).performClick();
		comments = ShadowDialog.getLatestDialog();
		assertTrue(comments instanceof CommentList);
		// The pull-to-refresh view wraps the ListView, and getRefreshableView returns that inner
		// list.
		list = ((iTableView2) comments.findViewById(R.id.tblCommentList)).getRefreshableView();
		Host.until(() -> list.getAdapter() != null && count() == 3);
	}

	@After public void tearDown() { Host.stop(); }

	@Test
	public void readWriteMoreLanguageAndRefresh() throws Exception {
		// the device's language first, newest first, with the footer that asks for more
		assertEquals("shaker: Shake harder at the end.", comment(0));
		assertEquals(1, list.getFooterViewsCount());

		write("Nice song!");
		// The new comment makes four and is listed first.
		Host.until(() -> count() == 4);
		assertEquals("Player: Nice song!", comment(0));

		// The next twenty: none left, so the footer goes.
		Host.tap(comments.findViewById(R.id.shake_playlist_comment_btn_more));
		// No more comments come back, so the footer is removed and the count stays at 4.
		Host.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(4, count());

		Host.tap(comments.findViewById(R.id.btnImgCmtLang));
		// The other language has two comments, and the footer is shown again.
		Host.until(() -> count() == 2);
		assertEquals("카드왕: 풀콤보 성공!", comment(0));
		assertEquals(1, list.getFooterViewsCount());

		// Another player writes; pulled down, the list starts over with it.
		Host.post("ms_comment_write.do", "trackuid=S001&text=" + java.net.URLEncoder.encode("좋아요!", "UTF-8") + "&language=ko");
		pull(comments.findViewById(R.id.tblCommentList));
		Host.until(() -> count() == 3);
		assertEquals("guest: 좋아요!", comment(0));
	}

	@Test
	public void answerOfAQueryStartedOverIsDropped() {
		// The language is switched there and back before any answer comes: only the last query's page is listed.
		View language = comments.findViewById(R.id.btnImgCmtLang);
		// Raw touches are sent with no looper run between them, so both queries are sent before
		// either answer is handled.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			language.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			language.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		Host.until(() -> count() >= 3);
		// Exactly three, the last query's page, with nothing added from the dropped answer.
		assertEquals(3, count());
		assertEquals("shaker: Shake harder at the end.", comment(0));
	}

	@Test
	public void emptyAndShortCommentsShowTheServersMessage() throws Exception {
		write("");
		// Waits for any dialog other than the comment list.
		Host.until(() -> ShadowDialog.getLatestDialog() != comments);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Please write a comment.", ((TextView) error.findViewById(R.id.shake_customdialog_txt_message)).getText().toString());
		error.dismiss();
		write("x");
		Host.until(() -> ShadowDialog.getLatestDialog().isShowing());
		// The second message is read from the first error dialog, so one error dialog is reused
		// for both refusals.
		assertEquals("A comment needs at least 2 characters.", ((TextView) error.findViewById(R.id.shake_customdialog_txt_message)).getText().toString());
		assertEquals(3, count());
		// The server still counts three, so neither refused comment was stored.
		assertEquals(3, new JSONObject(Host.post("ms_comment_view.do", "trackuid=S001&start_no=0&query_language=en")).getInt("total_count"));
	}

	private void write(String text) {
		Host.tap(comments.findViewById(R.id.btnImgCmtWrite));
		((EditText) comments.findViewById(R.id.shake_playlist_comment_write_edit_comment)).setText(text);
		Host.tap(comments.findViewById(R.id.shake_playlist_commeent_write_btn_send));
	}

	/** Comments shown, without the list's header and footer. */
	private int count() {
		// The wrapped adapter leaves out the header and footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row's nick and comment. */
	private String comment(int i) {
		// A null convertView builds a fresh row, so rows scrolled off the screen can be read too.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.txtNickname)).getText() + ": " + ((TextView) row.findViewById(R.id.txtCmtContent)).getText();
	}

	/** A finger drawn down the list from its top. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Ten moves, 40 px apart from 40 down to 400.
		for (int y = 40; y <= 400; y += 40) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
