// Stand-in for the old Google Analytics tracker (not served by any registry here): sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {}

	public void trackEvent(String category, String action, String label, int value) {}

	public boolean dispatch() {
		return false;
	}

	public void stopSession() {}
}
