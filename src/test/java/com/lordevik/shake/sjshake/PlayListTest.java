/*
 * Checks the song list against the server Host runs. Best scores saved into the local database
 * show for the chosen mode and level. Rows are marked hot or new and are locked by ownership or by
 * card grade. The side menus write speed, mirror and level to the preferences. A row's detail
 * fills the shared game options and starts LoadingActivity. Further tests cover a song sent
 * without a cover or play times, reuse of the cached list until the account's stamp changes, a
 * reload after a game, and a recycled row's cover. Each test opens the list itself through open.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.sjshake.play.LoadingActivity;
import com.lordevik.shake.sjshake.playlist.Detail;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.playlist.SongMessager;
import com.lordevik.shake.sjshake.playlist.SongStorage;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	private RootActivity root;

	@Before public void setUp() throws Exception { Host.start(); root = Host.launchRegistered("Player"); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void songListScoresOptionsDetailAndPlays() throws Exception {
		// Morning Run (S001) gets two mode 1 bests: 123,456 at level 3 and 2,500 at level 1. Blue
		// Wheel (S002) has only a mode 2 best at level 3.
		best("S001", 1, 3, 123456);
		best("S001", 1, 1, 2500);
		best("S002", 2, 3, 7000);
		open();
		// The list opens on mode 1 at level 3, so Morning Run shows 123,456 with digit grouping.
		// Blue Wheel has no record there and shows NONE.
		assertEquals("123,456", score("Morning Run"));
		assertEquals("NONE", score("Blue Wheel"));
		assertEquals(R.drawable.playlist_img_hot, shadowOf(Host.songRow(root, "Morning Run").findViewById(R.id.img_hot_new).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.playlist_img_new, shadowOf(Host.songRow(root, "Blue Wheel").findViewById(R.id.img_hot_new).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, Host.songRow(root, "Gold Card").findViewById(R.id.img_hot_new).getVisibility());
		// owned, free, locked until bought, locked until a card of grade A is in play
		assertFalse(Host.songLocked(root, "Morning Run"));
		assertFalse(Host.songLocked(root, "Blue Wheel"));
		assertTrue(Host.songLocked(root, "Night Shake"));
		assertTrue(Host.songLocked(root, "Gold Card"));

		// The bar's shake tab, then the options menu: speed x2 to x4, mirror on, level Easy.
		Host.tap(root.findViewById(R.id.btnShake));
		// The shake tab reads mode 2 records: Morning Run has none there, and Blue Wheel's 7,000
		// appears.
		assertEquals("NONE", score("Morning Run"));
		assertEquals("7,000", score("Blue Wheel"));
		Host.tap(root.findViewById(R.id.btnTap));
		View menu = root.findViewById(R.id.playlist_sidemenu_select);
		// The mode button toggles the options menu: the first tap shows it and the second hides
		// it.
		root.findViewById(R.id.shake_playlist_btn_mode).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		Host.tap(root.findViewById(R.id.btnGameSpeed));
		Host.tap(root.findViewById(R.id.btnMirror));
		root.findViewById(R.id.shake_playlist_btn_mode).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		Host.tap(root.findViewById(R.id.shake_playlist_btn_level));
		assertEquals(View.VISIBLE, root.findViewById(R.id.playlist_sidemenu_level).getVisibility());
		Host.tap(root.findViewById(R.id.btnEasy));
		assertEquals(View.GONE, root.findViewById(R.id.playlist_sidemenu_level).getVisibility());
		// Easy is level 1, so the row now reads Morning Run's level-1 best of 2,500.
		assertEquals("2,500", score("Morning Run"));
		PreferenceManager prefs = PreferenceManager.sharedPreferenceManager();
		assertEquals(4, prefs.getSpeedPreference());
		assertTrue(prefs.getMirrorPreference());
		// Hidden was never tapped and stays off.
		assertFalse(prefs.getHiddenPreference());
		assertEquals(1, prefs.getLevelPreference());

		// A playable row opens its detail with the comment count; short play starts the loading
		// screen with the song and the chosen options.
		Host.songRow(root, "Morning Run").performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Morning Run", text(detail, R.id.txtTitle));
		assertEquals("A bright warm-up, owned from the start.", text(detail, R.id.txtDesc));
		// The comment count is waited for rather than read at once.
		Host.until(() -> text(detail, R.id.shake_playlist_detail_txt_cmtnum).equals("- 2 comments"));
		detail.findViewById(R.id.btnImgSPlay).performClick();
		// Short play closes the detail before the loading screen starts.
		assertFalse(detail.isShowing());
		Intent started = shadowOf(root).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
		BSGameOption options = BSGameOption.bsGameOption;
		assertEquals("S001", options.trackInfo.getString("songuid"));
		assertEquals("Morning Run", options.songName);
		// The note path is the server's files root plus note/, then the song uid, the chart for
		// the tab (TAB here) and the level name.
		assertEquals(Host.server.replace("interface/", "files/") + "note/S001_TAB_EASY.dat", options.notePath);
		assertTrue(options.musicPath.endsWith("music/S001.wav"));
		assertEquals(1, options.select);
		assertEquals(1, options.difficulty);
		assertEquals(4, options.gameSpeed);
		assertTrue(options.isMirror);
		// Short play starts at 0 s and is limited to 2.2 s.
		assertEquals(0f, options.startTime, 0);
		assertEquals(2.2f, options.limitTime, 0.001);

		// Full play on the shake tab: the wheel chart, to the song's end.
		Host.tap(root.findViewById(R.id.btnShake));
		Host.songRow(root, "Blue Wheel").performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		full.findViewById(R.id.btnImgPlay).performClick();
		assertEquals(LoadingActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
		// On the shake tab the chart is WHEEL and select is 2. Full play sets the limit to -1
		// where short play set 2.2.
		assertTrue(BSGameOption.bsGameOption.notePath.endsWith("note/S002_WHEEL_EASY.dat"));
		assertEquals(2, BSGameOption.bsGameOption.select);
		assertEquals(-1f, BSGameOption.bsGameOption.limitTime, 0);
	}

	@Test
	public void songSentWithoutCoverOrPlayTimesStillGetsItsOwnOptions() throws Exception {
		open();
		Host.songRow(root, "Morning Run").performClick();
		ShadowDialog.getLatestDialog().dismiss();
		// The second entry of the raw list is Blue Wheel, taken exactly as the server sends it.
		JSONObject song = new JSONObject(Host.post("ms_playtexture_list_a.do", "mscode=SJR&accountuid=" + StaticInfo.sharedStaticInfo().AccountUID))
				.getJSONArray("list").getJSONObject(1);
		song.remove("cover");
		// A Detail built without the cover field still puts the song's name into the shared
		// options.
		new Detail((PlayList) root.visibleFragment(), new SongStorage(song, null, 1, 3, 1, false, false));
		assertEquals("Blue Wheel", BSGameOption.bsGameOption.songName);

		// Empty start and end times give a startTime of -1. Short play then neither closes the
		// detail nor starts an activity.
		song.put("play_start_time", "").put("play_end_time", "");
		Detail detail = new Detail((PlayList) root.visibleFragment(), new SongStorage(song, null, 1, 3, 1, false, false));
		assertEquals(-1f, BSGameOption.bsGameOption.startTime, 0);
		detail.show();
		// Clearing the queue of started activities first means a null next activity proves this
		// tap started none.
		shadowOf(root).clearNextStartedActivities();
		detail.findViewById(R.id.btnImgSPlay).performClick();
		assertTrue(detail.isShowing());
		assertNull(shadowOf(root).getNextStartedActivity());
	}

	@Test
	public void cachedListUsedWhileStampsMatchAndRefetchedWhenNewer() throws Exception {
		open();
		back();
		// Night Shake becomes this account's on the server; the app's stamp is still the old one.
		Host.post("msbuy_object_a.do", "uuid=" + StaticInfo.sharedStaticInfo().AccountUID + "&productId=com.lordevik.shake.sjshake.nightfree");
		open();
		// The account's stamp has not changed, so the list is not fetched again and the purchase
		// does not show yet.
		assertTrue(Host.songLocked(root, "Night Shake"));
		// the grades of the cached list still lock by grade only the song that needs one
		assertFalse(Host.songLocked(root, "Blue Wheel"));
		assertTrue(Host.songLocked(root, "Gold Card"));
		back();
		// The stamp is read before resume so the wait below can tell when a newer one has arrived.
		long stamp = StaticInfo.sharedStaticInfo().accountValues.getLong("last_update");
		Host.resume(); // the account is refreshed on each resume
		Host.until(() -> StaticInfo.sharedStaticInfo().accountValues.optLong("last_update") > stamp);
		open();
		// With a newer stamp the list is fetched again, and the bought song unlocks.
		assertFalse(Host.songLocked(root, "Night Shake"));
	}

	@Test
	public void reloadAfterAGameShowsTheNewBestScore() throws Exception {
		open();
		assertEquals("NONE", score("Blue Wheel"));
		// Mode 1 and level 3 match what the list shows by default, so this best appears in the
		// visible column.
		best("S002", 1, 3, 88000);
		// as the result screen does on its way back to the list
		SongMessager.getInstance().reloadSong();
		Host.until(() -> score("Blue Wheel").equals("88,000"));
	}

	@Test
	public void rowBoundAgainShowsTheCoverOfItsLatestSong() throws Exception {
		open();
		iMageView cover = (iMageView) Host.songRow(root, "Morning Run").findViewById(R.id.imgCover);
		String blue = Host.server.replace("interface/", "files/cover/S002.png");
		String morning = Host.server.replace("interface/", "files/cover/S001.png");
		// A cached cover's file name is the md5 of its URL. Deleting Blue's file makes its load go
		// to the network.
		File blueFile = new File(root.getCacheDir(), PLog.md5(blue));
		blueFile.delete();
		// As a recycled row is bound to another song and then to this one: the first cover is
		// downloaded again, the second comes from the cache at once.
		cover.loadNetImage(blue);
		cover.loadNetImage(morning);
		// The wait, the sleep and the run let Blue's late download finish, to show that it does
		// not replace the newer cover.
		Host.until(() -> blueFile.length() > 0);
		Thread.sleep(300);
		Host.run(100);
		// mUri holds what the view last displayed. Its last segment being Morning's md5 means the
		// later bind won.
		Uri shown = ReflectionHelpers.getField(cover, "mUri");
		assertEquals(PLog.md5(morning), shown.getLastPathSegment());
	}

	/** Keeps a best score as the result screen does after a game. */
	private static void best(String song, int mode, int level, int score) throws Exception {
		// Only the song uid, mode, level and score are filled; the tests rely on these being
		// enough for setDataFromResult.
		BSGameOption option = new BSGameOption();
		option.trackInfo = new JSONObject().put("songuid", song);
		option.select = mode;
		option.difficulty = level;
		BSGameValues values = new BSGameValues();
		values.score = score;
		DataBaseHelper.sharedDataBaseHelper().setDataFromResult(values, option);
	}

	/** Main menu > Play, until the list's rows are shown. */
	private void open() {
		Host.tap(root.findViewById(R.id.btnPlay));
		Host.until(() -> root.visibleFragment() instanceof PlayList && root.visibleFragment().view != null && Host.songRow(root, "Gold Card") != null);
	}

	private void back() {
		Host.tap(root.findViewById(R.id.btnBack));
		// One second lets the screen change settle before the next tap.
		Host.run(1000);
	}

	private String score(String title) {
		View row = Host.songRow(root, title);
		// A missing row reads as an empty string, so a wait on a score does not throw before the
		// row exists.
		return row == null ? "" : ((TextView) row.findViewById(R.id.txtHighScore)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
