package com.lordevik.shake.sjshake.play;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameTab;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.simplegl.dGLTransform;
import com.lordevik.shake.sjshake.Host;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.RootActivity;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL11;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Loading, the game in tap and wheel mode, and the result screen (J11 to J14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	private static final String[] DIFFS = {"EASY", "NORMAL", "HARD", "EXTREME"};
	private RootActivity root;
	private ActivityController<AndroidShakeGameActivity> game;
	private Sensor accelerometer;
	private SensorManager sensors;
	private int width, height;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// The music of these tests is 5 s long; the charts end before that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The device has an accelerometer.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void tapGameFromLoadingToResult() throws Exception {
		// From the song list: the song's detail and its play button, with the list's options.
		root = Host.launchRegistered("Player");
		Host.tap(root.findViewById(R.id.btnPlay));
		Host.until(() -> root.visibleFragment() instanceof PlayList);
		ListView list = (ListView) root.findViewById(R.id.tblPlayList);
		Host.until(() -> row(list, "Morning Run") != null);
		Host.tap(row(list, "Morning Run"));
		while (shadowOf(root).getNextStartedActivity() != null) continue; // those started before
		Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnImgPlay));
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
		assertEquals("Morning Run", text(loading, R.id.shake_loading_txt_title));
		assertFalse(text(loading, R.id.loading_txt_help).isEmpty()); // a tip
		startGame(loading);
		assertEquals(loading.getString(R.string.background_download), text(loading, R.id.shake_loading_txt_status));
		assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressBar2)).getProgress());
		int difficulty = BSGameOption.bsGameOption.difficulty;
		// The server's note file and textures, as the game reads them.
		assertEquals(6, BSGameValues.bsGameValues.curTab.note.size());
		Host.run(100);
		assertEquals(4, game.get().mAndroidShakeGameUI._textures.size());
		for (dGLTexture t : game.get().mAndroidShakeGameUI._textures) assertTrue(t.mTextureId > 0);
		playAll();
		BSGameValues values = BSGameValues.bsGameValues;
		assertEquals(0, values.countOfMiss);
		assertEquals(values.countOfGreat, values.maxCombo);
		GameResultActivity result = result();
		assertEquals("Morning Run", text(result, R.id.gameresult_txt_songname));
		assertEquals("" + values.countOfGreat, text(result, R.id.gameresult_txt_Perfect));
		assertEquals("0", text(result, R.id.gameresult_txt_Miss));
		Host.run(3000);
		assertEquals(StaticInfo.sharedStaticInfo().setTextComma("" + values.score), text(result, R.id.gameresult_txt_score));
		assertEquals(R.drawable.sj_img_grade_s, drawn(result, R.id.gameresult_img_gamegrade));
		// The first play of the song: all of its score is a bonus, and it is kept as the best.
		assertEquals(StaticInfo.sharedStaticInfo().setTextComma("" + values.score), text(result, R.id.gameresult_txt_bonusscore));
		assertEquals(View.VISIBLE, result.findViewById(R.id.gameresult_txt_bonusscore).getVisibility());
		assertEquals(values.score, new DataBaseHelper(result).getDataFromResult(1, difficulty, "S001"));
		// Back to the song list.
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_playlist));
		assertTrue(result.isFinishing());
		assertEquals(BSGameOption.GameStatus.PlayList, BSGameOption.bsGameOption.status);
	}

	@Test
	public void wheelGameToResult() throws Exception {
		startGame(load("S002", 2, 3, false));
		playAll();
		BSGameValues values = BSGameValues.bsGameValues;
		assertEquals(0, values.countOfMiss);
		assertTrue(values.countOfGreat > 4); // the long note counts while it is held
		GameResultActivity result = result();
		assertEquals("0", text(result, R.id.gameresult_txt_Miss));
		assertEquals(R.drawable.sj_img_grade_s, drawn(result, R.id.gameresult_img_gamegrade));
	}

	@Test
	public void judgementWindowsAndScores() throws Exception {
		startGame(load("S001", 1, 3, false));
		BSGameValues values = BSGameValues.bsGameValues;
		at(1.0); tap(1); // on time
		assertEquals(150, values.score);
		at(1.6); tap(2); // 0.1 s late
		assertEquals(250, values.score);
		at(2.2); tap(3); // 0.2 s late
		assertEquals(300, values.score);
		assertEquals(1, values.countOfGreat);
		assertEquals(1, values.countOfGood);
		assertEquals(1, values.countOfBad);
		assertEquals(3, values.combo);
		at(2.8); tap(1); // no note in that lane
		assertEquals(300, values.score);
	}

	@Test
	public void missedNoteAndLongNoteLetGoEarly() throws Exception {
		startGame(load("S001", 1, 3, false));
		BSGameValues values = BSGameValues.bsGameValues;
		at(1.3); // the first note passed untouched
		assertEquals(1, values.countOfMiss);
		assertEquals(110, values.life);
		at(1.5); tap(2);
		at(2.0); tap(3);
		assertEquals(2, values.combo);
		at(2.5); down(2);
		at(3.0); up(2); // half a second before its end
		assertEquals(2, values.countOfMiss);
		assertEquals(0, values.combo);
	}

	@Test
	public void lifeBelowZeroEndsTheGame() throws Exception {
		startGame(load("S001", 1, 4, false));
		// Nothing is touched: each note passes as a miss, ten life each, until life is below zero.
		GameResultActivity result = result();
		assertTrue(BSGameSound.mCurrentMusicTime < 2);
		assertEquals(-10, BSGameValues.bsGameValues.life);
		assertEquals(0, BSGameOption.bsGameOption.accomplish);
		assertEquals("13", text(result, R.id.gameresult_txt_Miss));
		Host.run(3000);
		assertEquals(R.drawable.sj_img_grade_f, drawn(result, R.id.gameresult_img_gamegrade));
		assertFalse(result.findViewById(R.id.gameresult_img_bonuscard1).isEnabled());
	}

	@Test
	public void feverAndBooster() throws Exception {
		startGame(load("S001", 1, 2, false));
		BSGameValues values = BSGameValues.bsGameValues;
		List<BSGameTab.BSGameTabNotes> notes = new ArrayList<BSGameTab.BSGameTabNotes>(values.curTab.note);
		for (int i = 0; i < notes.size(); i++) {
			at(notes.get(i).startTime);
			int before = values.score, lane = notes.get(i).mNoteStat.get(0).noteCount;
			// Booster: ten a great, and each 200 of it is a mode more: 150 a great, then 300, 450.
			int mode = values.curMode;
			assertEquals("note " + i, values.curMode == 4 ? 4 : i / 20, mode);
			if (mode != 4 && values.fever > 250 && lane == 3) {
				// Fever, six a great, is over 250: the special button at the right starts it, with a tap.
				touch(MotionEvent.ACTION_DOWN, width * 0.94f, height * 0.6f);
				touch(MotionEvent.ACTION_UP, width * 0.94f, height * 0.6f);
				assertEquals(4, values.curMode);
				assertTrue(i > 40);
			} else tap(lane);
			assertEquals("note " + i, (mode + 1) * 150, values.score - before);
			Host.run(33);
		}
		assertEquals(4, values.curMode);
	}

	@Test
	public void pauseResumeRestartAndEnd() throws Exception {
		AndroidShakeGameActivity activity = startGame(load("S001", 1, 3, false));
		BSGameValues values = BSGameValues.bsGameValues;
		at(1.0); tap(1);
		at(1.2);
		touch(MotionEvent.ACTION_DOWN, laneX(1), height * 0.1f); // the top of the left lane
		touch(MotionEvent.ACTION_UP, laneX(1), height * 0.1f);
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		// The later sync is off: Normal shows checked.
		assertEquals(R.id.Shake_RadioButton_Sync1, ((RadioGroup) pause.findViewById(R.id.shake_customdialog_radiobutton)).getCheckedRadioButtonId());
		double paused = BSGameSound.mCurrentMusicTime;
		Host.run(1000);
		assertEquals(paused, BSGameSound.mCurrentMusicTime, 0);
		pause.findViewById(R.id.shake_customdialog_img_positive_play).performClick(); // resume
		Host.run(3000); // the countdown again
		assertEquals(paused, BSGameSound.mCurrentMusicTime, 0.04);
		at(1.5); tap(2);
		assertEquals(300, values.score);
		touch(MotionEvent.ACTION_DOWN, laneX(1), height * 0.1f);
		touch(MotionEvent.ACTION_UP, laneX(1), height * 0.1f);
		pause = ShadowDialog.getLatestDialog();
		pause.findViewById(R.id.shake_customdialog_img_neutral_play).performClick(); // restart
		assertEquals(0, values.score);
		assertEquals(0, BSGameSound.mCurrentMusicTime, 0);
		at(1.0); tap(1); // the first note comes again
		assertEquals(150, values.score);
		touch(MotionEvent.ACTION_DOWN, laneX(1), height * 0.1f);
		touch(MotionEvent.ACTION_UP, laneX(1), height * 0.1f);
		ShadowDialog.getLatestDialog().findViewById(R.id.shake_customdialog_img_negative_play).performClick(); // end
		assertTrue(activity.isFinishing());
		assertEquals(BSGameOption.GameStatus.End, BSGameOption.bsGameOption.status);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shortPlayEndsAtItsLimit() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		startGame(load("S001", 1, 3, true));
		result();
		// The limit is 2.2 s: a second after it the music fades out and the game ends, long before
		// the music's own end at 8 s.
		assertTrue(BSGameSound.mCurrentMusicTime > 3.2 && BSGameSound.mCurrentMusicTime < 5.5);
		assertEquals(1, BSGameOption.bsGameOption.accomplish);
	}

	@Test
	public void oneJoltIsJudgedOnce() throws Exception {
		startGame(load("S001", 1, 3, false));
		BSGameValues values = BSGameValues.bsGameValues;
		at(4.2); // between the shakes at 4.0 and 4.4
		jolt();
		at(4.7);
		assertEquals(1, values.countOfBad);
		assertEquals(5, values.countOfMiss); // the later shake too, with the four notes let pass before
	}

	@Test
	public void longNoteFailsWhenItsFingerSlidesOff() throws Exception {
		startGame(load("S001", 1, 3, false));
		BSGameTab.BSGameTabNotes longNote = BSGameValues.bsGameValues.curTab.note.get(3);
		at(2.4);
		fingers(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 1);
		at(2.5); // a second finger takes the long note
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 1, 2);
		at(2.7); // the first lifts: the second is alone, with id 1 at index 0
		fingers(MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 1}, 1, 2);
		at(2.9);
		fingers(MotionEvent.ACTION_MOVE, 0, new int[] {1}, 3);
		at(3.8);
		assertEquals(3, longNote.noteStatus);
	}

	@Test
	public void heldNoteKeptByAnotherFinger() throws Exception {
		// The chart: two notes at 2.0 in lanes 1 and 3, over a long note in lane 2 to 3.0.
		startGame(load("S001", 1, 1, false));
		BSGameTab.BSGameTabNotes longNote = BSGameValues.bsGameValues.curTab.note.get(2);
		at(2.0);
		fingers(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 2);
		at(2.1); // the finger slides on to the lane 3 note; a second finger keeps lane 2
		fingers(MotionEvent.ACTION_MOVE, 0, new int[] {0}, 3);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 3, 2);
		assertEquals(2, BSGameValues.bsGameValues.curTab.note.get(1).noteStatus);
		at(3.4);
		assertEquals(2, longNote.noteStatus);
	}

	@Test
	public void chartWithNoNotesTouched() throws Exception {
		startGame(load("S001", 1, 3, false));
		BSGameValues.bsGameValues.curTab.note.clear(); // a chart with no notes
		at(1.0);
		tap(1);
		assertEquals(0, BSGameValues.bsGameValues.score);
	}

	@Test
	public void cutNoteFileIsNoChart() {
		ByteBuffer file = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
		file.put("BOOMSHAKE ".getBytes(UTF_8)).putInt(1).putInt(1).putInt(1).putFloat(5).putInt(2).putInt(1); // two notes
		file.putInt(1).putFloat(1).putFloat(1).putInt(1).putInt(1).putFloat(1).putFloat(1).putFloat(0); // the first, then the end
		BSGameTab tab = new BSGameTab();
		assertFalse(tab.loadFile(new DataInputStream(new ByteArrayInputStream(file.array(), 0, file.position()))));
		assertEquals(1, tab.note.size());
	}

	@Test
	public void spritesDrawnWhereAndAsAsked() {
		dGLTexture tex = new dGLTexture();
		tex.setWidthHeight(1024, 1024);
		dGLSprite a = new dGLSprite(tex, 0, 0, 64, 32), b = new dGLSprite(tex, 512, 512, 64, 32);
		dGLPoint at = new dGLPoint(0.1f, 0.2f), white = new dGLPoint(1, 1, 1);
		dGLTransform turn = new dGLTransform();
		turn.Rotate(dGLTransform.RotateValue.Z, 0.5f);
		dGLRenderer renderer = new dGLRenderer();
		dGLRenderer.dGLRendererObj quads = renderer.new dGLRendererObj(tex);
		quads.drawAtPoint(at, a, white, 1, turn);
		quads.drawAtPointWAffineTransform(at, a, white, 1, turn);
		quads.drawAtPointWAffineTransform(at, a, white, 0.1f, 1, turn);
		quads.drawAtPoint(at, a, white, 0.1f, 1, turn);
		quads.drawAtPoint(at, a, white, 1f, 1f); // clipped at progress 1: the whole sprite, once
		quads.drawAtPoint(at, a, white, 0.5f, 1f);
		quads.drawAtPoint(at, b, white, 0.5f, 1f); // its own region, at the same progress
		List<float[]> drawn = new ArrayList<float[]>();
		quads.render(recorder(drawn));
		float[] v = drawn.get(0), uv = drawn.get(1);
		assertEquals(7 * 6 * 3, v.length);
		// Turned, each quad's two triangles share its bottom right corner.
		for (int q = 0; q < 4; q++)
			for (int k = 0; k < 3; k++) assertEquals(v[(q * 6 + 5) * 3 + k], v[(q * 6 + 2) * 3 + k], 0);
		assertEquals(b._coordinates[0][0], uv[6 * 6 * 2], 0);
		// An untextured flash drawn with no batch open, then the frame drawn.
		renderer.drawAtPoint(at, a, white, 1);
		renderer.render(recorder(drawn));
		renderer.drawAtPoint(new float[12], new float[16]);
		renderer.render(recorder(drawn));
	}

	@Test
	public void resultUploadAndBonusCard() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		startGame(load("S001", 1, 4, false));
		playAll();
		GameResultActivity result = result();
		Host.until(() -> result.findViewById(R.id.shake_gameresult_cardloading_progress_layout).getVisibility() == View.GONE);
		// Grade 85 and more: the three cards offered face down; the first one turned is the server's first.
		Host.tap(result.findViewById(R.id.gameresult_img_bonuscard2));
		Host.run(5000);
		iMageButton big = (iMageButton) result.findViewById(R.id.gameresult_img_bigBonusCard);
		Host.until(() -> big.getDrawable() != null && big.getVisibility() == View.VISIBLE);
		// Tapped, the big card goes, and the three show their faces, the stamp on the one chosen.
		Host.tap(big);
		assertEquals(View.GONE, big.getVisibility());
		Host.until(() -> drawn(result, R.id.gameresult_img_bonuscard3) != R.drawable.sj_card_img_cardback);
		assertTrue(result.findViewById(R.id.gameresult_img_anicard2).getBackground() instanceof AnimationDrawable);
		// The rank upload, by hand.
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_update));
		Host.until(() -> !result.findViewById(R.id.gameresult_iMgbtn_update).isEnabled());
		assertEquals(result.getString(R.string.saved_to_server), text(ShadowDialog.getLatestDialog(), R.id.shake_customdialog_txt_message));
		// Retry starts the loading again.
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_retry));
		assertEquals(LoadingActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void bestScoreKeptOnlyWhenBetterAndRankSentByItself() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		LoadingActivity loading = load("S001", 1, 4, false);
		PreferenceManager.sharedPreferenceManager().setAutoRankPreference(true); // the account option
		BSGameValues earlier = new BSGameValues();
		earlier.score = 1000;
		new DataBaseHelper(loading).setDataFromResult(earlier, BSGameOption.bsGameOption);
		startGame(loading);
		playAll();
		GameResultActivity result = result();
		int score = BSGameValues.bsGameValues.score;
		// Sent by itself: the button is done, with no dialog.
		Host.until(() -> !result.findViewById(R.id.gameresult_iMgbtn_update).isEnabled());
		Host.run(3000);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Better than the best: the difference is the bonus, and this is the new best.
		assertEquals(StaticInfo.sharedStaticInfo().setTextComma("" + (score - 1000)), text(result, R.id.gameresult_txt_bonusscore));
		assertEquals(score, new DataBaseHelper(result).getDataFromResult(1, 4, "S001"));
		// Retried, and lost: no bonus, and the best stays.
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_retry));
		loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		startGame(loading);
		GameResultActivity again = result();
		Host.run(3000);
		assertEquals(View.INVISIBLE, again.findViewById(R.id.gameresult_txt_bonusscore).getVisibility());
		assertEquals(score, new DataBaseHelper(again).getDataFromResult(1, 4, "S001"));
	}

	@Test
	public void tipWithAScriptOrAnotherChineseRegionInTheLocale() throws Exception {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.forLanguageTag("en-Latn-US"));
			LoadingActivity loading = load("S001", 1, 4, false);
			assertFalse(text(loading, R.id.loading_txt_help).equals("null"));
			assertNotNull(new DataBaseHelper(loading).getDataFromHelpList("loading_tap"));
			// No tips in Chinese: none is found.
			Locale.setDefault(Locale.forLanguageTag("zh-HK"));
			assertNull(new DataBaseHelper(loading).getDataFromHelpList("loading_tap"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void deckFullAnswer() throws Exception {
		// An account whose deck is full: the server's data with no room over the starter deck.
		Host.stop();
		Path data = Files.createTempDirectory("server");
		for (File f : new File("stubs/server").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
		Path cards = data.resolve("cards.json");
		Files.write(cards, new String(Files.readAllBytes(cards), UTF_8).replace("\"max_card\": 40", "\"max_card\": 12").getBytes(UTF_8));
		System.setProperty("shake.data", data.toString());
		try {
			Host.start();
		} finally {
			System.clearProperty("shake.data");
		}
		startGame(load("S001", 1, 4, false));
		GameResultActivity result = result();
		Host.until(() -> result.findViewById(R.id.gameresult_iMgbtn_deckfull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.gameresult_img_bonuscard1).getVisibility());
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_deckfull));
		assertEquals(StoreManager.class.getName(), shadowOf(result).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// ---- the player's part ----

	/** The song's row as the song list gets it from the server. */
	private JSONObject song(String uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server + "ms_playtexture_list_a.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("accountuid=" + StaticInfo.sharedStaticInfo().AccountUID + "&mscode=SJR&texture=scale_mdpi").getBytes(UTF_8));
		}
		JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("songuid").equals(uid)) return list.getJSONObject(i);
		throw new AssertionError(uid);
	}

	/**
	 * Starts the app and registers, fills BSGameOption as the song detail does and starts
	 * LoadingActivity as it does.
	 */
	private LoadingActivity load(String uid, int mode, int difficulty, boolean shortPlay) throws Exception {
		root = Host.launchRegistered("Player");
		JSONObject s = song(uid);
		BSGameOption.alloc().init();
		BSGameOption o = BSGameOption.bsGameOption;
		o.trackInfo = s;
		o.gameSpeed = 1;
		o.difficulty = difficulty;
		o.select = mode;
		o.musicPath = s.getString("song_link_mp3");
		o.notePath = s.getString("note_link_" + (mode == 1 ? "TAB_" : "WHEEL_") + DIFFS[difficulty - 1]);
		o.startTime = Float.valueOf(s.getString("play_start_time"));
		o.songName = s.getString("title");
		o.isVibeCheck = PreferenceManager.sharedPreferenceManager().getVibrationPreference();
		o.TextureShakeMode = s.getString("TextureShakeMode");
		o.TextureTapMode = s.getString("TextureTapMode");
		o.TextureTapBGSetMode = s.getString("TextureTapBGSetMode");
		o.TextureShakeBGSetMode = s.getString("TextureShakeBGSetMode");
		o.TextureBGAniMode = s.getString("TextureBGAniMode");
		o.TextureBGAniSetMode = s.getString("TextureBGAniSetMode");
		if (shortPlay) o.limitTime = Float.valueOf(s.getString("play_end_time"));
		while (shadowOf(root).getNextStartedActivity() != null) continue; // those started before
		root.startActivity(new Intent(root, LoadingActivity.class));
		return Robolectric.buildActivity(LoadingActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
	}

	/** Waits for the downloads, then starts the game LoadingActivity hands over to. */
	private AndroidShakeGameActivity startGame(LoadingActivity loading) {
		Host.until(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertTrue(shadowOf(loading).peekNextStartedActivity().toString(), loading.isFinishing());
		game = Robolectric.buildActivity(AndroidShakeGameActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		rest(); // the device at rest, as its accelerometer reports from the start
		return game.get();
	}

	/** Plays each note of the chart as it asks, on time; a long note is kept past its end. */
	private void playAll() {
		for (BSGameTab.BSGameTabNotes n : new ArrayList<BSGameTab.BSGameTabNotes>(BSGameValues.bsGameValues.curTab.note)) {
			int count = n.mNoteStat.get(0).noteCount;
			at(n.startTime);
			if (BSGameOption.bsGameOption.select == 1) {
				if (n.noteType == 3) jolt();
				else if (n.noteType == 2) {
					down(count);
					at(n.endTime + 0.3);
					assertEquals(2, n.noteStatus);
					up(count);
				} else tap(count);
			} else if (count == 5) jolt();
			else turn(count % 2 == 1, count > 2 ? n.endTime + 0.05 : -1);
		}
	}

	/** Runs the game until its music reaches t seconds. */
	private void at(double t) {
		for (int i = 0; BSGameSound.mCurrentMusicTime < t; i++) {
			if (i > 400) throw new AssertionError("music at " + BSGameSound.mCurrentMusicTime + ", not " + t);
			Host.run(33);
		}
	}

	private float laneX(int lane) {
		return width * (2 * lane - 1) / 6f;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Fingers with these ids, each in its lane; the action's pointer is the one at index. */
	private void fingers(int action, int index, int[] ids, int... lanes) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = laneX(lanes[i]);
			coords[i].y = height * 0.8f;
		}
		long now = SystemClock.uptimeMillis();
		game.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void down(int lane) {
		touch(MotionEvent.ACTION_DOWN, laneX(lane), height * 0.8f);
	}

	private void up(int lane) {
		touch(MotionEvent.ACTION_UP, laneX(lane), height * 0.8f);
	}

	private void tap(int lane) {
		down(lane);
		up(lane);
	}

	/** A finger on the wheel turns it a little, right (clockwise) or left, and lifts, or stays until then. */
	private void turn(boolean right, double until) {
		float cx = width / 2f, cy = height * 0.82f, r = width / 4f;
		double from = Math.toRadians(-90), to = from + Math.toRadians(right ? 25 : -25);
		touch(MotionEvent.ACTION_DOWN, cx + r * (float) Math.cos(from), cy + r * (float) Math.sin(from));
		touch(MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(to), cy + r * (float) Math.sin(to));
		if (until > 0) at(until);
		touch(MotionEvent.ACTION_UP, cx + r * (float) Math.cos(to), cy + r * (float) Math.sin(to));
	}

	private void reading(float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
		try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
	}

	private void rest() {
		reading(0);
	}

	/** The device jolted: its readings while it moves and as it comes to rest again. */
	private void jolt() {
		reading(12);
		reading(0);
	}

	/** Plays to the end; the result screen the game starts, as the activity manager would start it. */
	private GameResultActivity result() {
		for (int i = 0; shadowOf(game.get()).peekNextStartedActivity() == null; i++) {
			if (i > 400) throw new AssertionError("no end");
			Host.run(33);
		}
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(GameResultActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(game.get().isFinishing());
		// The finishing game is paused a few frames later.
		Host.run(200);
		assertNull("one result screen", shadowOf(game.get()).getNextStartedActivity());
		game.pause();
		GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class, intent).setup().get();
		game.stop().destroy();
		return result;
	}

	/** A GL that adds, for each draw of arrays, its vertexes and its texture coordinates to drawn. */
	private static GL11 recorder(List<float[]> drawn) {
		FloatBuffer[] arrays = new FloatBuffer[2];
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (gl, m, args) -> {
			if (m.getName().equals("glVertexPointer")) arrays[0] = (FloatBuffer) args[3];
			if (m.getName().equals("glTexCoordPointer")) arrays[1] = (FloatBuffer) args[3];
			if (m.getName().equals("glDrawArrays")) {
				int n = (Integer) args[2];
				float[] v = new float[n * 3], uv = new float[n * 2];
				arrays[0].duplicate().get(v);
				arrays[1].duplicate().get(uv);
				drawn.add(v);
				drawn.add(uv);
			}
			return null;
		});
	}

	/** The list's row that shows this text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int drawn(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
