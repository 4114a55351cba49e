/*
 * Exercises the account screen of a registered app. Its menu buttons push the option, tips and
 * nickname fragments, and back returns to the account list. The login button starts the sign-in
 * activity for a result; the test builds that activity, drives it and hands its result back. The
 * vibration toggle is checked to persist across reopening and into the game's options. Each helper
 * taps or clicks and then idles the looper, 500 ms for screen changes, so transitions finish
 * before visibleFragment is asserted.
 */
package com.lordevik.shake.sjshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lordevik.api.LordevikApiActivity;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.sjshake.account.AccountCNickname;
import com.lordevik.shake.sjshake.account.AccountList;
import com.lordevik.shake.sjshake.account.AccountOption;
import com.lordevik.shake.sjshake.account.AccountTips;
import com.lordevik.shake.sjshake.value.StaticInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
		// A new start has played no game: a result screen of an earlier test would end the screen on resume.
		BSGameOption.bsGameOption = null;
	}
	@After public void tearDown() { Host.stop(); }

	@Test
	public void accountMenuScreens() {
		RootActivity root = openAccount();
		open(root, R.id.account_t2_btn_option);
		assertTrue(root.visibleFragment() instanceof AccountOption);
		back(root);

		open(root, R.id.account_t2_btn_tips);
		assertTrue(root.visibleFragment() instanceof AccountTips);
		// Only the fixed path and parameter name are matched, not the id after getid=.
		String page = shadowOf((WebView) root.findViewById(R.id.shake_account_tips_web)).getLastLoadedUrl();
		assertTrue(page, page.contains("ms_infopage_a.do?getid="));
		back(root);

		// The nickname change shows the server's error, then takes a name sent with Enter.
		open(root, R.id.account_t2_btn_change_nickname);
		assertTrue(root.visibleFragment() instanceof AccountCNickname);
		EditText nick = (EditText) root.findViewById(R.id.shake_account_changenickname_edit_nickname);
		assertEquals("Holder", nick.getText().toString());
		nick.setText("X");
		// The current dialog is remembered so the wait can watch for a new one. The error comes
		// with the server's reply, so a fixed looper run would not be enough.
		Dialog before = ShadowDialog.getLatestDialog();
		Host.tap(root.findViewById(R.id.shake_account_changenickname_btn_submit));
		Host.until(() -> ShadowDialog.getLatestDialog() != before);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("A nickname needs at least 2 characters.",
				((TextView) error.findViewById(R.id.shake_customdialog_txt_message)).getText().toString());
		// The error is closed before retyping, so the next submit is not hidden behind it.
		error.findViewById(R.id.shake_customdialog_img_positive_check).performClick();
		nick.setText("Renamed");
		// Enter is sent as a key-up on the field instead of a submit tap. This checks that the
		// editor's key handling also submits.
		nick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The wait checks both conditions: the screen went back to the list, and the shared
		// StaticInfo holds the new name.
		Host.until(() -> root.visibleFragment() instanceof AccountList && "Renamed".equals(StaticInfo.sharedStaticInfo().Nickname));
	}

	@Test
	public void accountLinkShowsTheLinkedName() {
		RootActivity root = openAccount();
		// signIn returns the sign-in activity built from the intent the account screen started.
		LordevikApiActivity login = signIn(root);
		((EditText) login.findViewById(R.id.login_email)).setText("linker@mail.example");
		Host.tap(login.findViewById(R.id.btnLogin));
		// The result is handed back to root the way the activity manager would deliver it.
		returnFrom(root, login);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// This button sends the link request. The dialog stays open until the reply arrives.
		ask.findViewById(R.id.shake_customdialog_img_negative_shop).performClick();
		// The server's answer closes it.
		Host.until(() -> !ask.isShowing());
		// Once linked, the login label reads linker and the button is disabled.
		assertLogin(root, "linker", false);
		// A resume keeps the link, and its refresh brings it back from the server.
		Host.resume();
		assertLogin(root, "linker", false);
		open(root, R.id.account_t2_btn_option);
		back(root);
		assertLogin(root, "linker", false);
	}

	@Test
	public void optionKeptAndReadBack() {
		RootActivity root = openAccount();
		open(root, R.id.account_t2_btn_option);
		// On a fresh start the vibration toggle is checked.
		assertTrue(((ToggleButton) root.findViewById(R.id.account_option_vbr_togglebutton)).isChecked());
		root.findViewById(R.id.account_option_vbr_togglebutton).performClick();
		// Idling lets the click's handler swap the on and off images before they are checked.
		Host.run(100);
		assertEquals(View.VISIBLE, root.findViewById(R.id.shake_account_option_img_vbroff).getVisibility());
		back(root);

		open(root, R.id.account_t2_btn_option);
		// Reopening builds new views, so the unchecked state must come from the stored setting.
		assertFalse(((ToggleButton) root.findViewById(R.id.account_option_vbr_togglebutton)).isChecked());
		assertEquals(View.GONE, root.findViewById(R.id.shake_account_option_img_vbron).getVisibility());
		// The game's options read it when a song starts.
		assertFalse(BSGameOption.alloc().isVibeCheck);
	}

	@Test
	public void linkRefusedBySignIn() {
		RootActivity root = openAccount();
		LordevikApiActivity login = signIn(root);
		// With the email left empty, the login tap does not finish the activity.
		Host.tap(login.findViewById(R.id.btnLogin));
		assertFalse(login.isFinishing());
		// Backing out gives RESULT_CANCELED. The account screen has to take that as no link.
		login.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		Dialog before = ShadowDialog.getLatestDialog();
		returnFrom(root, login);
		// A cancelled result opens no dialog, so the latest dialog is still the one from before.
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertLogin(root, root.getString(R.string.lordevik), true);
	}

	private static RootActivity openAccount() {
		// Registering as Holder is why the nickname field later shows Holder.
		RootActivity root = Host.launchRegistered("Holder");
		open(root, R.id.btnAccount);
		assertLogin(root, root.getString(R.string.lordevik), true);
		return root;
	}

	private static void open(RootActivity root, int button) {
		Host.tap(root.findViewById(button));
		// 500 ms gives the fragment transaction time to finish. The same helper is used for the
		// login button, which starts an activity instead.
		Host.run(500);
	}

	private static void back(RootActivity root) {
		root.onBackPressed();
		Host.run(500);
		// Every screen reached through open must come back to the account list on back.
		assertTrue(root.visibleFragment() instanceof AccountList);
	}

	private static LordevikApiActivity signIn(RootActivity root) {
		open(root, R.id.account_t2_btn_login);
		// peek leaves the intent queued, so returnFrom can take the same one. Taking it here would
		// leave returnFrom nothing to read.
		Intent intent = shadowOf(root).peekNextStartedActivityForResult().intent;
		assertEquals(LordevikApiActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LordevikApiActivity.class, intent).setup().get();
	}

	private static void returnFrom(RootActivity root, LordevikApiActivity login) {
		Intent intent = shadowOf(root).getNextStartedActivityForResult().intent;
		// The sign-in's own result code and intent are passed through unchanged.
		shadowOf(root).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Host.run(500);
	}

	private static void assertLogin(RootActivity root, String label, boolean enabled) {
		assertEquals(label, ((TextView) root.findViewById(R.id.account_t2_txt_btn_login_txt)).getText().toString());
		assertEquals(enabled, root.findViewById(R.id.account_t2_btn_login).isEnabled());
	}
}
