// Stand-in for the GCM client library (not served by any registry here): an IntentService that
// hands the push service's REGISTRATION and RECEIVE intents to the app's call-backs.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	/**
	 * Unlike the GCM library, this only dispatches: it stores no registration id, never retries or
	 * calls onRecoverableError, and releases no wake lock.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (REGISTRATION.equals(action)) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (id != null) onRegistered(this, id);
			else if (error != null) onError(this, error);
			else if (unregistered != null) onUnregistered(this, unregistered);
		} else if (RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
