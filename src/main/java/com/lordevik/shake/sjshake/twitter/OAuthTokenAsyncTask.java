package com.lordevik.shake.sjshake.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Trades the request token and its verifier (run with both) for an access token. The handler
 * gets what 2 with the token, or what 0 when it is refused.
 */
public class OAuthTokenAsyncTask extends AsyncTask<Object, Void, AccessToken> {
	private Twitter _twitter;
	private Handler _handler;

	public OAuthTokenAsyncTask(Context context, Twitter twitter, Handler handler) {
		_twitter = twitter;
		_handler = handler;
	}

	@Override
	protected AccessToken doInBackground(Object... params) {
		try {
			return _twitter.getOAuthAccessToken((RequestToken) params[0], (String) params[1]);
		} catch (TwitterException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(AccessToken token) {
		if (token == null) _handler.sendEmptyMessage(0);
		else _handler.sendMessage(_handler.obtainMessage(2, token));
	}
}
