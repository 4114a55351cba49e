/*
 * Tests the ranking screen with results posted through the app's MultipartPostHelper, the same way
 * a finished game posts them. The list orders songs by score and shows the nickname, a rank medal
 * and the cover. The settings menu picks the month or total period, and the bar's tap and shake
 * buttons pick the mode. Each row marks the level, speed, hidden, mirror and card taken from the
 * posted playmode. One test checks that the helper sends its reply from a thread other than the
 * main one. The shake.today property sets the day a result is posted on, and tearDown clears it.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	@Before public void setUp() throws Exception { Host.start(); }
	/**
	 * Clearing shake.today keeps a day set by playedOn from reaching the next test.
	 */
	@After public void tearDown() { Host.stop(); System.clearProperty("shake.today"); }

	@Test
	public void requestIsSentFromItsOwnThreadNotTheScreens() {
		Thread[] sender = new Thread[1];
		// Handler's send calls end in sendMessageAtTime, so overriding it records the thread that
		// posts the reply.
		Handler done = new Handler(Looper.getMainLooper()) {
			@Override public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sender[0] = Thread.currentThread();
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		MultipartPostHelper post = new MultipartPostHelper();
		post.ResponseHandler(done, done);
		post.send("msaccountdaterank.do", new ArrayList<NameValuePair>());
		Host.until(() -> sender[0] != null);
		// The reply was posted from a thread other than the main looper's.
		assertNotSame(Looper.getMainLooper().getThread(), sender[0]);
	}

	@Test
	public void rankingListsPlayedResults() {
		RootActivity root = Host.launchRegistered("Ranker");
		// S001's 12,345 outranks S002's 999, so Morning Run comes first with the first medal even
		// though it was posted second.
		result("S002", 1, "Easy", "1|false|false|", "EMPTY", 999);
		result("S001", 1, "Hard", "2|false|false|", "EMPTY", 12345);
		ListView list = openRank(root);
		assertEquals(List.of("Morning Run", "Blue Wheel"), titles(list));
		View first = list.getChildAt(0);
		assertEquals("Ranker", text(first, R.id.shake_ranklist_txt_nickname));
		assertEquals("12,345", text(first, R.id.shake_ranklist_txt_score));
		assertEquals(R.drawable.sj_rank_1, image(first, R.id.shake_ranklist_img_rank));
		assertEquals(R.drawable.sj_rank_2, image(list.getChildAt(1), R.id.shake_ranklist_img_rank));
		ImageView cover = (ImageView) first.findViewById(R.id.shake_ranklist_img_cover);
		// The cover loads after the row is shown, so it is waited for.
		Host.until(() -> cover.getDrawable() != null);
	}

	@Test
	public void periodsFromTheMenuAndModesFromTheBar() {
		RootActivity root = Host.launchRegistered("Ranker");
		// With today fixed for each post: the 2023 result counts only in total, 2024-05-03 also
		// counts in the month, and the 2024-05-20 results count in the day as well. S004 uses
		// select 2, the shake tab.
		playedOn("2023-05-20", "S001", 1, 1000);
		playedOn("2024-05-03", "S002", 1, 2000);
		playedOn("2024-05-20", "S003", 1, 3000);
		playedOn("2024-05-20", "S004", 2, 4000);
		ListView list = openRank(root);
		// The last playedOn leaves today at 2024-05-20, so the default list holds only that day's
		// mode 1 result, Night Shake.
		assertEquals(List.of("Night Shake"), titles(list));

		// The menu opens from its button and closes by its background.
		Host.tap(root.findViewById(R.id.shake_ranklist_btn_setting));
		View background = root.findViewById(R.id.shake_ranklist_btn_bgsetting);
		assertNotNull(background);
		Host.tap(background);
		// Tapping the background removes the menu from the view tree, not just hides it.
		assertNull(root.findViewById(R.id.shake_ranklist_btn_bgsetting));

		pickPeriod(root, list, R.id.shake_ranklist_btn_month);
		assertEquals(List.of("Night Shake", "Blue Wheel"), titles(list));
		// The settings button swaps its image to show that month is the chosen period.
		assertEquals(R.drawable.sj_rank_btn_month_s2, image(root.getWindow().getDecorView(), R.id.shake_ranklist_btn_setting));
		pickPeriod(root, list, R.id.shake_ranklist_btn_total);
		// Total orders by score: 3000, 2000, then 1000.
		assertEquals(List.of("Night Shake", "Blue Wheel", "Morning Run"), titles(list));

		Host.tap(root.findViewById(R.id.btnShake));
		// The shake tab shows only the select 2 result, Gold Card.
		assertEquals(List.of("Gold Card"), titles(list));
		Host.tap(root.findViewById(R.id.btnTap));
		assertEquals(3, titles(list).size());
	}

	@Test
	public void playmodeMarks() throws Exception {
		RootActivity root = Host.launchRegistered("Ranker");
		// The uid of the account's first deck card lets one result be posted with a real card.
		String card = new org.json.JSONObject(post("mscard_mydeck_a.do", "accountuid", StaticInfo.sharedStaticInfo().AccountUID))
				.optJSONArray("list").optJSONObject(0).optString("card_get_uid");
		result("S001", 1, "Easy", "1|false|false|", "EMPTY", 4000);
		result("S002", 1, "Normal", "4|true|false|", card, 3000);
		result("S003", 1, "Extreme", "8|false|true|", "EMPTY", 2000);
		result("S004", 1, "Hard", "2|true|true|", "EMPTY", 1000);
		ListView list = openRank(root);
		// Rows follow score order from 4000 to 1000, so row i is the i-th result posted. The
		// speeds 1, 4, 8 and 2 show as x1, x4, x8 and x2. A true first flag shows the plain hidden
		// image instead of its _s form, and a true second flag shows the plain mirror image.
		int[][] marks = {
				{R.drawable.sj_playlist_btn_easy, R.drawable.sj_gameresult_img_x1, R.drawable.sj_gameresult_img_hidden_s, R.drawable.sj_gameresult_img_mirror_s},
				{R.drawable.sj_playlist_btn_normal, R.drawable.sj_gameresult_img_x4, R.drawable.sj_gameresult_img_hidden, R.drawable.sj_gameresult_img_mirror_s},
				{R.drawable.sj_playlist_btn_extreme, R.drawable.sj_gameresult_img_x8, R.drawable.sj_gameresult_img_hidden_s, R.drawable.sj_gameresult_img_mirror},
				{R.drawable.sj_playlist_btn_hard, R.drawable.sj_gameresult_img_x2, R.drawable.sj_gameresult_img_hidden, R.drawable.sj_gameresult_img_mirror}};
		int[] ids = {R.id.shake_ranklist_img_difficulty, R.id.shake_ranklist_img_speed, R.id.shake_ranklist_img_mirror, R.id.shake_ranklist_img_hidden};
		for (int row = 0; row < marks.length; row++)
			for (int i = 0; i < ids.length; i++) assertEquals(row + "/" + i, marks[row][i], image(list.getChildAt(row), ids[i]));
		// Only the result played with a card shows it.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.shake_ranklist_img_card).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.shake_ranklist_img_card).getVisibility());
		assertEquals(false, text(list.getChildAt(1), R.id.shake_ranklist_txt_cardname).trim().isEmpty());
	}

	private static ListView openRank(RootActivity root) {
		Host.tap(root.findViewById(R.id.btnRank));
		// Waits for the fragment, the list view and its adapter. The half second after lets rows
		// lay out so getChildAt finds them.
		Host.until(() -> root.visibleFragment() instanceof Ranklist && root.findViewById(R.id.tblRankList) != null
				&& ((ListView) root.findViewById(R.id.tblRankList)).getAdapter() != null);
		Host.run(500);
		return (ListView) root.findViewById(R.id.tblRankList);
	}

	private static void pickPeriod(RootActivity root, ListView list, int button) {
		Host.tap(root.findViewById(R.id.shake_ranklist_btn_setting));
		Host.tap(root.findViewById(button));
		// Only for periods that have results: the wait needs at least one row.
		Host.until(() -> list.getAdapter().getCount() > 0);
		Host.run(500);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Only laid-out children are read, so a long list yields just its visible rows.
		for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.shake_ranklist_txt_title));
		return titles;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void playedOn(String day, String song, int select, int score) {
		// The day stays set for every later post until tearDown clears it.
		System.setProperty("shake.today", day);
		result(song, select, "Hard", "1|false|false|", "EMPTY", score);
	}

	/** A game's result, posted as GameResultActivity sends it. */
	private static void result(String song, int select, String difficulty, String playmode, String card, int score) {
		// score, score2 and score3 all carry the score, score3 with a leading T; grade and failed
		// are the same for every result.
		post("mscard_result_a.do", "accountuid", StaticInfo.sharedStaticInfo().AccountUID, "mscode", "SJR",
				"playmode", playmode, "trakuid", song, "difficulty", difficulty, "carduid", card, "score2", "" + score,
				"grade", "96.0", "select", "" + select, "failed", "1", "score", "" + score, "score3", "T" + score);
	}

	/** Posts through the app's own helper and hands back the reply. */
	private static String post(String endpoint, String... pairs) {
		String[] reply = new String[1];
		// The reply is read from the RESULT key of the message data, and returning true marks the
		// message as handled.
		Handler done = new Handler(Looper.getMainLooper(), msg -> {
			reply[0] = msg.getData().getString("RESULT");
			return true;
		});
		MultipartPostHelper post = new MultipartPostHelper();
		post.ResponseHandler(done, done);
		ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
		// pairs alternate name and value, so an odd count throws on the last index.
		for (int i = 0; i < pairs.length; i += 2) dict.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		post.send(endpoint, dict);
		Host.until(() -> reply[0] != null);
		return reply[0];
	}
}
