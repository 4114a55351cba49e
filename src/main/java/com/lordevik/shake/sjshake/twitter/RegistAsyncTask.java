package com.lordevik.shake.sjshake.twitter;

import android.content.Context;
import android.os.AsyncTask;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 * Posts a status with a saved token pair: run with token, token secret and the text.
 */
public class RegistAsyncTask extends AsyncTask<String, Void, Void> {

	public RegistAsyncTask(Context context) {
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			new TwitterFactory().getOAuthAuthorizedInstance(STATICVALUES.consumerKey, STATICVALUES.consumerSecret,
					new AccessToken(params[0], params[1])).updateStatus(params[2]);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
