package com.lordevik.shake.sjshake.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.http.RequestToken;

/**
 * Asks for a request token with the consumer key and secret it is run with. The handler gets
 * what 1 with the token, or what 0 when it is refused.
 */
public class RequestTokenAsyncTask extends AsyncTask<String, Void, RequestToken> {
	private Twitter _twitter;
	private Handler _handler;

	public RequestTokenAsyncTask(Context context, Twitter twitter, Handler handler) {
		_twitter = twitter;
		_handler = handler;
	}

	@Override
	protected RequestToken doInBackground(String... params) {
		try {
			_twitter.setOAuthConsumer(params[0], params[1]);
			return _twitter.getOAuthRequestToken();
		} catch (TwitterException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(RequestToken token) {
		if (token == null) _handler.sendEmptyMessage(0);
		else _handler.sendMessage(_handler.obtainMessage(1, token));
	}
}
