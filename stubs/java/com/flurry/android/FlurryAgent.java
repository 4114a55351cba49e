// Stand-in for the Flurry analytics agent (not served by any registry here): sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {}

	public static void onEndSession(Context context) {}

	public static void onEvent(String event, Map<String, String> params) {}
}
