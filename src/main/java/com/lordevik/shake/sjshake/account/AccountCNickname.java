/*
 * Lets the user set a nickname, sends it to the server, and saves it locally once the server
 * accepts it. The Enter key and the submit button both copy the box's text into _strNickName and
 * run SetNickNameTask. The task posts to one of two endpoints, chosen by _bSharedChecked, which
 * onCreateView sets from whether the account file loads. The reply reaches
 * didNicknameReceiveResponse, which saves the nickname and pops this view on OK, or shows the
 * server's message for known error codes. didNotReceiveResponse handles a request that got no
 * answer.
 */
package com.lordevik.shake.sjshake.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.AccountUtils;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCNickname extends BaseFragment {

	public DeviceUtils _DeviceUtils;
	public CustomDialog _errorAlert;
	public CustomDialog _NotConnectAlert;
	public SharedPreferences _SharedPreferences;

	private EditText _EditNickname;

	/*
	 * Private
	 */
	private InputMethodManager _inputMethodManager;
	private iMageButton _ImgBtnSubmit;

	/**
	 * True when onCreateView loaded a saved account file; SetNickNameTask then sends a nickname
	 * change instead of registering a new account.
	 */
	private boolean _bSharedChecked;

	/**
	 * Text captured when the request starts; the OK reply saves this value, not whatever the box
	 * holds by then.
	 */
	private String _strNickName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.shake_account_changenickname, container, false);

		_EditNickname = (EditText) view.findViewById(R.id.shake_account_changenickname_edit_nickname);
		_EditNickname.setVisibility(View.VISIBLE);

		// Enter acts like submit once the key is released; returning false leaves the key for the
		// edit box to handle as well.
		_EditNickname.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					_strNickName = _EditNickname.getText().toString();
					new SetNickNameTask().execute(Super);
				}
				return false;
			}
		});

		_inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the soft keyboard for the nickname box as soon as the view is built.
		_inputMethodManager.showSoftInput(_EditNickname, InputMethodManager.SHOW_FORCED);

		_ImgBtnSubmit = (iMageButton) view.findViewById(R.id.shake_account_changenickname_btn_submit);
		_ImgBtnSubmit.setEnabled(true);
		_ImgBtnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabled while the request is out. The server's answer or didNotReceiveResponse
				// enables it again.
				_ImgBtnSubmit.setEnabled(false);
				_strNickName = _EditNickname.getText().toString();
				new SetNickNameTask().execute(Super);
				// toggleSoftInput flips the keyboard's state, so it hides the keyboard opened in
				// onCreateView.
				_inputMethodManager.toggleSoftInput(0, 0);
			}
		});

		// Without an account file, -1 is passed as the top image and the next request registers a
		// new account; with one, the box is prefilled with the "nick" saved by an earlier OK
		// reply, or empty if none.
		if (!AccountUtils.sharedAccountUtils().loadAccountFile()) {
			Super.mainBack.setChangeTopImage(-1);
			_bSharedChecked = false;
		} else {
			Super.mainBack.setChangeTopImage(R.drawable.sj_account_txt_changenickname);
			_bSharedChecked = true;

			_SharedPreferences = Super.getSharedPreferences("sjshake", Context.MODE_PRIVATE);
			_EditNickname.setText(_SharedPreferences.getString("nick", ""));
		}
		// A single dialog is reused for every server error code; each reply rewrites its message
		// before showing it.
		_errorAlert = new CustomDialog(Super, 1, "Error", null);

		return view;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Hides the keyboard opened in onCreateView when the view is torn down.
		_inputMethodManager.hideSoftInputFromWindow(_EditNickname.getWindowToken(), 0);
	}

	/**
	 * Returns null; the outcome arrives through the two handlers registered on the helper, not
	 * through onPostExecute.
	 */
	private class SetNickNameTask extends AsyncTask<Context, Void, String[]> {
		@Override
		protected String[] doInBackground(Context... params) {
			MultipartPostHelper post = new MultipartPostHelper();
			// Both handlers are registered before send, so the helper can report a reply or a
			// failed request.
			post.ResponseHandler(didNicknameReceiveResponse, didNotReceiveResponse);
			ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();

			if (_bSharedChecked == false) {
				// No saved account yet: register a new one with the chosen nickname
				StaticInfo.sharedStaticInfo().DeviceUID = DeviceUtils.sharedDeviceUtils().getDeviceUID();
				// Device identifiers are refreshed into StaticInfo before they are read into the
				// request below.
				StaticInfo.sharedStaticInfo().NewDeviceUID = DeviceUtils.sharedDeviceUtils().getNewDeviceUID();
				final String mStrAccountUID;
				// When getAccountUID returns true, StaticInfo's AccountUID is sent; otherwise the
				// literal "N" is sent in its place.
				if (PreferenceManager.sharedPreferenceManager().getAccountUID()) {
					mStrAccountUID = StaticInfo.sharedStaticInfo().AccountUID;
				} else {
					mStrAccountUID = "N";
				}
				String nick = _strNickName;
				dict.add(new BasicNameValuePair("nick", nick));
				String accountuid = mStrAccountUID;
				dict.add(new BasicNameValuePair("accountuid", accountuid));
				String deviceuid = StaticInfo.sharedStaticInfo().DeviceUID;
				dict.add(new BasicNameValuePair("deviceuid", deviceuid));
				String uniqueuid = StaticInfo.sharedStaticInfo().NewDeviceUID;
				dict.add(new BasicNameValuePair("uniqueuid", uniqueuid));
				dict.add(new BasicNameValuePair("mscode", "SJR"));
				post.send("msaccount_android.do", dict);
			} else {
				// Existing account: the same fields go out, but accountuid comes straight from
				// StaticInfo with no "N" fallback, and the nickname-change endpoint is used.
				String nick = _strNickName;
				dict.add(new BasicNameValuePair("nick", nick));
				String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
				dict.add(new BasicNameValuePair("accountuid", accountuid));
				String deviceuid = StaticInfo.sharedStaticInfo().DeviceUID;
				dict.add(new BasicNameValuePair("deviceuid", deviceuid));
				String uniqueuid = StaticInfo.sharedStaticInfo().NewDeviceUID;
				dict.add(new BasicNameValuePair("uniqueuid", uniqueuid));
				dict.add(new BasicNameValuePair("mscode", "SJR"));
				post.send("msaccountnick.do", dict);
			}
			return null;
		}
	}

	/*
	 * NetWork Check
	 */
	// /////////////////////////////////////////////////
	// / DidReceiveResponse
	// //////////////////////////////////////////////

	private Handler didNicknameReceiveResponse = new Handler() {
		// Handler() binds to the looper of the thread that constructs the fragment, so this runs
		// there rather than on the task's background thread.
		public void handleMessage(Message msg) {
			// The button is re-enabled on every parsed or unparsed reply, whatever its code.
			_ImgBtnSubmit.setEnabled(true);
			try {
				// The reply is read from the "RESULT" entry of the message's bundle; text that is
				// not valid JSON throws JSONException and skips everything below, including the
				// account refresh.
				JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());

				if (json.getString("code").equals("OK") == true) {

					_SharedPreferences = Super.getSharedPreferences("sjshake", Context.MODE_PRIVATE);
					SharedPreferences.Editor _Editor = _SharedPreferences.edit();
					_Editor.putString("nick", _strNickName);
					_Editor.commit();

					// The screen is left only after the nickname has been committed to the
					// "sjshake" preferences.
					Super.popView();
				} else if (json.getString("code").equals("EMPTY") == true) {

					// EMPTY, TOOSHORT and EXIST all show the server's "value" text; any other code
					// shows nothing.
					_errorAlert.setTextDialogMessage(json.getString("value"));
					_errorAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					_errorAlert.show();

				} else if (json.getString("code").equals("TOOSHORT") == true) {

					_errorAlert.setTextDialogMessage(json.getString("value"));
					_errorAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					_errorAlert.show();

				} else if (json.getString("code").equals("EXIST") == true) {

					_errorAlert.setTextDialogMessage(json.getString("value"));
					_errorAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					_errorAlert.show();

				}
				// Runs after every parsed reply, OK or error, so account data is reloaded even
				// when the nickname was refused.
				AccountUtils.sharedAccountUtils().refreshAccount();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private Handler didNotReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			Super.NotConnectAlertDialog();
			// Re-enabled so the user can retry after the connection alert.
			_ImgBtnSubmit.setEnabled(true);
		}
	};

}
