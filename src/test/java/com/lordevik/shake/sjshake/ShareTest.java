/*
 * Drives the result screen's Facebook and Twitter share buttons end to end under Robolectric. Each
 * test fakes a finished game through finishGame, then taps a share button and checks the saved
 * sign-in state, the dialogs opened and what reaches TwitterServer. setUp starts Host and
 * TwitterServer first and points twitter4j's OAuth and REST addresses at TwitterServer, so sign-in
 * and posting talk to it. Facebook.lastDialog is static state shared by all tests and shows which
 * feed dialog opened last. The Twitter sign-in page is walked by hand: authorizationPage waits for
 * the WebView's address, signInAs requests it and follows it on, and handToPage gives the
 * resulting address to the WebView's client.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.lordevik.shake.simpleengine.BSGameAction;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.sjshake.play.GameResultActivity;
import com.lordevik.shake.sjshake.twitter.TwitterActivity;
import com.lordevik.shake.sjshake.twitter.TwitterWrite;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.lordevik.shake.stub.TwitterServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The share text expected for the score 12345 that finishGame stores; if values.score there
	 * changes, this must change with it.
	 */
	private static final String SCORED = "I just scored 12345 in SuperJunior SHAKE Android Game.";
	private String twitter;

	@Before
	public void setUp() throws IOException {
		Host.start();
		twitter = TwitterServer.start();
		// These properties are read by twitter4j as configuration, so they are set here, before
		// any test starts TwitterActivity.
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", twitter + "1/");
		// Reset because it is static: a dialog left by an earlier test would break the assertNull
		// after the first Facebook tap.
		Facebook.lastDialog = null;
		// finishGame's request sends StaticInfo's AccountUID, so an app with a registered account
		// is launched first.
		Host.launchRegistered("Sharer");
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void facebookSignsInOnceThenOpensTheFeedWithTheScore() throws Exception {
		GameResultActivity result = finishGame();
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_facebook));
		SharedPreferences saved = result.getPreferences(Context.MODE_PRIVATE);
		// The first tap stores a token and a future expiry in the result activity's private
		// preferences.
		assertTrue(saved.getString("access_token", null) != null);
		assertTrue(saved.getLong("access_expires", 0) > System.currentTimeMillis());
		assertNull("the first tap only signs in", Facebook.lastDialog);

		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_facebook));
		assertEquals(SCORED, Facebook.lastDialog.getString("description"));
	}

	@Test
	public void facebookSessionAlreadyValidGoesStraightToTheFeed() throws Exception {
		GameResultActivity result = finishGame();
		// The expiry is one hour (3,600,000 ms) ahead, so the session counts as valid and one tap
		// opens the feed.
		result.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "kept")
				.putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_facebook));
		assertEquals(SCORED, Facebook.lastDialog.getString("description"));
	}

	@Test
	public void twitterSignsInThenPostsTheScore() throws Exception {
		GameResultActivity result = finishGame();
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_twitter));
		// Robolectric records the started activity instead of running it, so the test builds
		// TwitterActivity itself from the same intent.
		ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
		TwitterActivity signIn = Robolectric.buildActivity(TwitterActivity.class, started.intent).setup().get();
		handToPage(signIn, signInAs(authorizationPage(signIn), "shaker"));
		// The sign-in finishes on its own once it has handled the callback address, so the test
		// polls for that.
		Host.until(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("shaker", shadowOf(signIn).getResultIntent().getStringExtra("nick"));
		String token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
		assertEquals(shadowOf(signIn).getResultIntent().getStringExtra("token"), token);

		// Hands the sign-in's result back as the framework would; this is what opens the
		// TwitterWrite dialog filled in with SCORED.
		shadowOf(result).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		TwitterWrite write = (TwitterWrite) ShadowDialog.getLatestDialog();
		assertEquals(SCORED, ((EditText) write.findViewById(R.id.edtWrite)).getText().toString());
		write.findViewById(R.id.twitter_btn_twit).performClick();
		// The post reaches the server asynchronously, so the test polls; each entry of posts holds
		// the token at index 0 and the text at index 1.
		Host.until(() -> !TwitterServer.posts.isEmpty());
		assertEquals(token, TwitterServer.posts.get(0)[0]);
		assertEquals(SCORED, TwitterServer.posts.get(0)[1]);
	}

	@Test
	public void twitterSavedTokenSkipsTheSignInAndCancelPostsNothing() throws Exception {
		// Saved before the game ends, so the first tap finds a token and skips the sign-in.
		PreferenceManager.sharedPreferenceManager().setTwitterToken("1001-kept", "kept-secret");
		GameResultActivity result = finishGame();
		// Drops activities started while finishGame ran, so the check below sees only what the tap
		// starts.
		shadowOf(result).clearNextStartedActivities();
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_twitter));
		assertNull("no sign-in", shadowOf(result).getNextStartedActivity());
		TwitterWrite write = (TwitterWrite) ShadowDialog.getLatestDialog();
		write.findViewById(R.id.twitter_btn_cancle).performClick();
		assertFalse(write.isShowing());

		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_twitter));
		write = (TwitterWrite) ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.edtWrite)).setText("12345 on Morning Run!");
		write.findViewById(R.id.twitter_btn_twit).performClick();
		Host.until(() -> !TwitterServer.posts.isEmpty());
		// Only one post exists, and it carries the edited text, so the cancelled first dialog sent
		// nothing.
		assertEquals("1001-kept", TwitterServer.posts.get(0)[0]);
		assertEquals("the cancelled dialog posted nothing", "12345 on Morning Run!", TwitterServer.posts.get(0)[1]);
	}

	@Test
	public void twitterRefusedTokenEndsTheSignIn() throws Exception {
		GameResultActivity result = finishGame();
		Host.tap(result.findViewById(R.id.gameresult_iMgbtn_twitter));
		ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
		TwitterActivity signIn = Robolectric.buildActivity(TwitterActivity.class, started.intent).setup().get();
		String page = authorizationPage(signIn);
		// Builds the callback address by hand from the authorization page's query string, with a
		// verifier TwitterServer does not accept.
		handToPage(signIn, twitter + "oauth/authorized?" + page.substring(page.indexOf('?') + 1) + "&oauth_verifier=forged");
		Host.until(signIn::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
		// A refused token leaves the stored Twitter token as the empty string.
		assertEquals("", PreferenceManager.sharedPreferenceManager().getTwitterToken());

		shadowOf(result).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		// The cancelled result reaches the result screen, which reports it as a toast.
		assertEquals("fail to Auth.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A tap game of the list's first song on Normal, played to its end: BSGameOption as Detail fills
	 * it, the music LoadingActivity left in the cache, the counts the game kept; then gameEnd, and
	 * the result screen started with its intent.
	 */
	private GameResultActivity finishGame() throws Exception {
		// The first song in the server's list for this account, the row the song list would show.
		JSONObject song = new JSONObject(Host.post("ms_playtexture_list_a.do",
				"accountuid=" + StaticInfo.sharedStaticInfo().AccountUID + "&mscode=SJR&texture=hd")).getJSONArray("list").getJSONObject(0);
		BSGameOption option = BSGameOption.alloc().init();
		option.trackInfo = song;
		option.songName = song.getString("title");
		// Difficulty 2 matches the TAB_NORMAL note link chosen below.
		option.difficulty = 2;
		option.isMirror = option.isHidden = false;
		option.musicPath = song.getString("song_link_mp3");
		option.notePath = song.getString("note_link_TAB_NORMAL");
		Context app = RuntimeEnvironment.getApplication();
		try (InputStream music = new URL(option.musicPath).openStream()) {
			// Saves the music in the cache under DownloadUtils.setConvertMD5 of its address, the
			// file the game reads after loading.
			Files.write(new File(app.getCacheDir(), DownloadUtils.setConvertMD5(option.musicPath)).toPath(), music.readAllBytes());
		}
		// Counts for the result screen to show; score 12345 is the number SCORED carries.
		BSGameValues values = BSGameValues.alloc();
		values.score = 12345;
		values.countOfGreat = 40;
		values.countOfGood = 2;
		values.maxCombo = 42;

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain activity serves as Application.context, so the result intent that gameEnd starts
		// is recorded on it and read back below.
		Application.context = game;
		BSGameSound.initialize();
		new BSGameAction().gameEnd();
		Intent ended = shadowOf(game).getNextStartedActivity();
		GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class, ended).setup().get();
		// Lets the result screen's timed work run for three seconds before any share button is
		// tapped.
		Host.run(3000);
		return result;
	}

	/** The authorization page TwitterActivity loads once the request token has come. */
	private static String authorizationPage(TwitterActivity signIn) {
		WebView web = signIn.findViewById(R.id.webView);
		// The page loads only after the request token arrives, so the test polls for the WebView's
		// last loaded address.
		Host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The person on the authorization page signs in; returns the address the page goes on to. */
	private static String signInAs(String page, String name) throws IOException {
		// screen_name names the user who signs in; HttpURLConnection follows redirects, so getURL
		// gives the address the page ends on.
		HttpURLConnection http = (HttpURLConnection) new URL(page + "&screen_name=" + name).openConnection();
		assertEquals(200, http.getResponseCode());
		return http.getURL().toString();
	}

	/** The WebView's client is told the page loads the address, as the WebView tells it. */
	private static void handToPage(TwitterActivity signIn, String url) {
		WebView web = signIn.findViewById(R.id.webView);
		// The WebView here loads nothing, so the address is given straight to TwitterActivity's
		// client through onLoadResource.
		shadowOf(web).getWebViewClient().onLoadResource(web, url);
	}
}
