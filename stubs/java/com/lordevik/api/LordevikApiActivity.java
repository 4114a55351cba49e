// Stand-in for the account sign-in (not rebuilt here): an entered e-mail address finishes with
// RESULT_OK, userKey (the md5 of the address) and userName (the address before its @); an empty
// one stays on the screen; back finishes with RESULT_CANCELED.
package com.lordevik.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.PLog;

import java.util.Locale;

public class LordevikApiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lordevik_login);

		final EditText email = (EditText) findViewById(R.id.login_email);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = email.getText().toString().trim();
				if (address.length() == 0) return;
				Intent data = new Intent();
				data.putExtra("userKey", PLog.md5(address.toLowerCase(Locale.ROOT)));
				int at = address.indexOf('@');
				data.putExtra("userName", at > 0 ? address.substring(0, at) : address);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
