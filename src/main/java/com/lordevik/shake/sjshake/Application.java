/*
 * Stores the application context in a static field at startup, so code without a Context can reach
 * one. The other statics are shared holders.
 */
package com.lordevik.shake.sjshake;

import android.content.Context;

public class Application extends android.app.Application {
	public static Context context;
	public static String mTransactionType;
	public static String mJSONData;
	public static String mSignature;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
