package com.lordevik.shake.sjshake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordevik.shake.sjshake.main.MainView;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;

import com.lordevik.shake.stub.GameServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in the tests and the start: the game server's stand-in on this machine, media
 * lengths for MediaPlayer, the splash run as the activity manager would, touches and the looper.
 */
public class Host {
	public static String server;
	private static ActivityController<RootActivity> running;

	public static void start() throws IOException {
		// The app keeps its sound files open for its whole run, as the device lets it: no reports.
		dalvik.system.CloseGuard.setEnabled(false);
		// Each test is a new process for the app: the database helper a test before kept still
		// points at that test's files.
		DataBaseHelper.sharedDataBaseHelper().dealloc();
		server = GameServer.start();
		System.setProperty("shake.server", server);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	public static void stop() {
		GameServer.stop(server);
	}

	/** Starts the app from its launcher intent and plays the splash it starts for a result. */
	public static RootActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.lordevik.shake.sjshake", RootActivity.class.getName());
		running = Robolectric.buildActivity(RootActivity.class, launcher).setup();
		RootActivity root = running.get();
		Intent splash = shadowOf(root).getNextStartedActivityForResult().intent;
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, splash).setup().get();
		run(7000);
		shadowOf(root).receiveResult(splash, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		run(1000);
		return root;
	}

	/** Ends the app's activity and starts it again from the launcher. */
	public static RootActivity relaunch() {
		running.pause().stop().destroy();
		return launch();
	}

	/** The app leaves the screen and comes back to it. */
	public static void resume() {
		running.pause().resume();
		run(100);
	}

	/** Starts the app and registers a nickname on the first-run screen: the main menu is next. */
	public static RootActivity launchRegistered(String nick) {
		return launchRegistered(launch(), nick);
	}

	public static RootActivity launchRegistered(RootActivity root, String nick) {
		((EditText) root.findViewById(R.id.shake_account_changenickname_edit_nickname)).setText(nick);
		tap(root.findViewById(R.id.shake_account_changenickname_btn_submit));
		// A player looks at the menu a while before a tap: by then the account's refresh has come.
		until(() -> root.visibleFragment() instanceof MainView && StaticInfo.sharedStaticInfo().accountValues.has("last_update"));
		run(1000);
		return root;
	}

	public static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the looper until done, giving the app's own threads real time, for 20 s at most. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			SystemClock.sleep(0);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			run(50);
		}
	}

	/** A finger down and up on the view, as a person taps it. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		run(100);
	}


	/** Posts a form to the game server's stand-in, as another device would; returns its reply. */
	public static String post(String endpoint, String form) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(server + endpoint).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The push service's broadcast, and the service it starts run as the system runs it. */
	public static void push(Intent broadcast) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		run(100);
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent service = started.get(started.size() - 1);
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	/** The song list's row that shows the title, or null while it is not shown. */
	public static View songRow(RootActivity root, String title) {
		ListView list = (ListView) root.visibleFragment().view.findViewById(R.id.tblPlayList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtSongName);
			if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
		}
		return null;
	}

	/** Whether the song list shows the title's song locked. */
	public static boolean songLocked(RootActivity root, String title) {
		ImageView more = (ImageView) songRow(root, title).findViewById(R.id.btnMore);
		return shadowOf(more.getDrawable()).getCreatedFromResId() == R.drawable.sj_playlist_btn_unlock;
	}
}
