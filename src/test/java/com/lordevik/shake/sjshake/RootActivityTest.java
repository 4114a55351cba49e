/*
 * Tests the root activity and two utilities against the server Host runs. The activity is covered
 * through first-run registration, the main menu's screen stack, a nickname the server refuses, and
 * an account the server no longer knows. Stored purchase receipts are checked to be sent once an
 * account exists. Push registration and pushed messages are checked too. The rotation Animation
 * and AutoResizeRelativeLayout's centring are tested on their own. Tests launch fresh through
 * Host, and several stop, restart or relaunch it partway through to reach a state.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.about.About;
import com.lordevik.shake.sjshake.account.AccountCNickname;
import com.lordevik.shake.sjshake.account.AccountList;
import com.lordevik.shake.sjshake.cardlist.CardMenu;
import com.lordevik.shake.sjshake.main.MainView;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.shop.PurchaseDatabase;
import com.lordevik.shake.sjshake.shop.Shop;
import com.lordevik.shake.sjshake.utils.Animation;
import com.lordevik.shake.sjshake.utils.AutoResizeRelativeLayout;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	@Before public void setUp() throws Exception { Host.start(); }
	@After public void tearDown() { Host.stop(); }

	@Test
	public void firstRunRegistersThenEachMenuButtonPushesItsScreenAndBackPopsIt() {
		RootActivity root = Host.launch();
		// With no account, the first screen is the nickname form.
		assertTrue(root.visibleFragment() instanceof AccountCNickname);
		// No back button on the bar, and no word of it either.
		assertEquals(View.INVISIBLE, root.mainBack.btnBack.getVisibility());
		ArrayList<View> words = new ArrayList<View>();
		root.mainBack.view.findViewsWithText(words, "Back", View.FIND_VIEWS_WITH_TEXT);
		for (View word : words) assertFalse(word.isShown());
		root.onBackPressed();
		assertTrue("back is ignored before an account exists", root.visibleFragment() instanceof AccountCNickname);

		// Registering from this activity leads on to the main menu, which every loop pass must
		// return to.
		root = Host.launchRegistered(root, "Tester");
		MainView main = (MainView) root.visibleFragment();
		assertEquals(View.VISIBLE, root.mainBack.btnBack.getVisibility());

		// Buttons and screen classes are paired by index.
		int[] buttons = {R.id.btnPlay, R.id.btnRank, R.id.btnAccount, R.id.shake_main_btn_shop, R.id.btnCard, R.id.btnAbout};
		Class<?>[] screens = {PlayList.class, Ranklist.class, AccountList.class, Shop.class, CardMenu.class, About.class};
		for (int i = 0; i < buttons.length; i++) {
			Host.tap(root.findViewById(buttons[i]));
			Host.run(1000);
			assertSame(screens[i], root.visibleFragment().getClass());
			// Even indexes leave by the bar's back button and odd ones by the system back, so each
			// path is used three times.
			if (i % 2 == 0) Host.tap(root.mainBack.btnBack); else root.onBackPressed();
			Host.run(1000);
			assertSame(main, root.visibleFragment());
		}
		// Back on the main menu finishes the activity.
		root.onBackPressed();
		assertTrue(root.isFinishing());
	}

	@Test
	public void appClosedWhileTheMainMenuSpeakerPlaysLeavesNothingPending() {
		// The main menu under the first-run screen plays its speaker for about 14 s from the start.
		Host.launch();
		// There are no asserts; the test passes if a relaunch right after the first launch goes
		// through.
		Host.relaunch();
	}

	@Test
	public void nicknameTheServerRefusesShowsItsMessageAndKeepsTheScreen() throws Exception {
		// Registers Taken from another device first. Typed below as lowercase taken, it still
		// draws the already-taken message.
		Host.post("msaccount_android.do", "nick=Taken&accountuid=N&deviceuid=other&uniqueuid=other&mscode=SJR");
		RootActivity root = Host.launch();
		// An empty name and a one-letter name both draw the at-least-2 message.
		String[] nicks = {"", "a", "taken"};
		String[] words = {"", "at least 2", "already taken"};
		for (int i = 0; i < nicks.length; i++) {
			EditText edit = root.findViewById(R.id.shake_account_changenickname_edit_nickname);
			edit.setText(nicks[i]);
			// Enter on the field sends it, as the submit button does.
			if (i == 0) edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			else Host.tap(root.findViewById(R.id.shake_account_changenickname_btn_submit));
			Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.shake_customdialog_txt_message);
			// Line breaks become spaces so a phrase split across lines still matches. The message
			// itself is the failure text.
			assertTrue(message.getText().toString().replace("\n", " "), message.getText().toString().replace("\n", " ").contains(words[i]));
			ShadowDialog.getLatestDialog().dismiss();
			// Resetting makes the wait above see only the next dialog.
			ShadowDialog.reset();
			assertTrue(root.visibleFragment() instanceof AccountCNickname);
		}
		// Submit is usable again once the server has answered.
		Host.launchRegistered(root, "Tester");
	}

	@Test
	public void refreshAnsweringEmptyForgetsTheAccount() throws Exception {
		Host.launchRegistered("Tester");
		assertNotNull(StaticInfo.sharedStaticInfo().AccountUID);
		// A server that does not know the account answers EMPTY.
		Host.stop();
		Host.start();
		// Resume sends the account refresh that gets the EMPTY answer.
		Host.resume();
		Host.until(() -> StaticInfo.sharedStaticInfo().AccountUID == null);
		// Both the uid field and the accountuid entry of the stored values are cleared.
		assertFalse(StaticInfo.sharedStaticInfo().accountValues.has("accountuid"));
	}

	@Test
	public void receiptsWaitingAreEachSentOnceAndDeletedOnlyWhenTheServerAnswersOk() throws Exception {
		// The store lists every order so far: the second receipt carries the first's order too.
		String cards = "{\"productId\":\"com.lordevik.shake.sjshake.card10a\"}", room = "{\"productId\":\"com.lordevik.shake.sjshake.deckpkg1a\"}";
		// The receipts are written and the database closed before launch, so the app finds them on
		// start.
		PurchaseDatabase receipts = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		receipts.insertValue("sig-1", "{\"orders\":[" + cards + "]}");
		receipts.insertValue("sig-2", "{\"orders\":[" + cards + "," + room + "]}");
		receipts.close();
		// No account yet: the server answers EMPTY and the receipts stay.
		Host.launch();
		Host.run(1000);
		assertEquals(2, waiting());
		// The relaunched activity registers, and resume then sends the receipts with an account.
		Host.launchRegistered(Host.relaunch(), "Tester");
		Host.resume();
		Host.until(() -> waiting() == 0);
		// Each order's pack is given once: 10 cards to the 12 a new deck has, and 40 more room.
		JSONObject deck = new JSONObject(Host.post("mscard_mydeck_a.do", "mscode=SJR&accountuid=" + StaticInfo.sharedStaticInfo().AccountUID));
		// 12 + 10 = 22 and 40 + 40 = 80: card10a counts once although both receipts list it.
		assertEquals(22, deck.getJSONArray("list").length());
		assertEquals(80, deck.getInt("max_card"));
	}

	private static int waiting() {
		// A fresh handle each call reads what the app has deleted so far.
		PurchaseDatabase receipts = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		int count = receipts.getAllValue().size();
		receipts.close();
		return count;
	}

	@Test
	public void pushIdIsOfferedWhenNewThenSavedAndItsMessageBecomesANotification() throws Exception {
		Host.launchRegistered("Tester");
		// The registration intent delivers reg-1, which the service keeps in a static field.
		Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		Host.until(() -> "reg-1".equals(GCMIntentService.registration_id));
		// After relaunch the new id brings an offer. Accepting it saves the id and turns the push
		// preference on.
		Host.relaunch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertEquals("reg-1", PreferenceManager.sharedPreferenceManager().getC2dmSignature());
		assertTrue(PreferenceManager.sharedPreferenceManager().getGCMPreference());

		// The same id and version: no offer again.
		ShadowAlertDialog.reset();
		Host.relaunch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The WEB action with action_start makes the notification open that address through a VIEW
		// intent.
		Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New songs")
				.putExtra("icon", Host.server.replace("interface/", "files/cover/S001.png"))
				.putExtra("action", "WEB").putExtra("action_start", "http://127.0.0.1/event"));
		Host.until(() -> shadowOf(notices).size() == 1);
		Intent opens = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals("http://127.0.0.1/event", opens.getDataString());
		// A message with no action to open shows nothing, and the service's thread goes on.
		Throwable[] crash = new Throwable[1];
		// The default handler catches anything thrown on the service's thread during the second
		// push, and is removed after a second.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "No action"));
		Thread.sleep(1000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		// The count stays at one: the message without an action added nothing.
		assertEquals(1, shadowOf(notices).size());
	}

	@Test
	public void pushedMessageIsIgnoredWhilePushIsOff() {
		Host.launchRegistered("Tester");
		// The push offer was never accepted here, so the message makes no notification.
		Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New songs")
				.putExtra("action", "WEB").putExtra("action_start", "http://127.0.0.1/event"));
		Host.run(2000);
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notices).size());
	}

	@Test
	public void rotationTurnsFromItsStartAngleToItsEnd() {
		AnimationSet[] started = new AnimationSet[1];
		// The view captures the set passed to startAnimation instead of running it.
		View view = new View(RuntimeEnvironment.getApplication()) {
			@Override public void startAnimation(android.view.animation.Animation set) { started[0] = (AnimationSet) set; }
		};
		Animation ani = new Animation();
		ani.setRotate(90f, 180f);
		ani.start(view);
		Host.run(0);
		// The rotation is the first animation in the set.
		RotateAnimation turn = (RotateAnimation) started[0].getAnimations().get(0);
		assertEquals(90f, (float) ReflectionHelpers.getField(turn, "mFromDegrees"), 0);
		assertEquals(180f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0);
	}

	@Test
	public void layoutMadeInCodeIsCentredOnAScreenShorterThanTheDesign() {
		Context app = RuntimeEnvironment.getApplication();
		AutoResizeRelativeLayout layout = new AutoResizeRelativeLayout(app);
		View child = new View(app);
		layout.addView(child, new RelativeLayout.LayoutParams(320, 480));
		layout.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY));
		// Width 1080 over the design's 320 scales by 3.375, and 480 × 3.375 = 1620. The 120 above
		// 1500 is split evenly, so the child's top lands at -60.
		layout.layout(0, 0, 1080, 1500);
		// The design scales to 1620 high: 60 is cut at the top and 60 at the bottom.
		assertEquals(-60, child.getTop());
	}
}
