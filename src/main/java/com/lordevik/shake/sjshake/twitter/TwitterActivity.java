/*
 * Runs the Twitter OAuth sign-in inside a WebView and returns the resulting access token to the
 * caller. onCreate builds one Twitter instance and starts RequestTokenAsyncTask with the consumer
 * key and secret, passing mHandler for the replies. A message with what 1 stores the request token
 * and loads its authorization page. CallBack then watches every resource URL for an oauth_verifier
 * value and starts OAuthTokenAsyncTask with that token and verifier. A message with what 2 puts
 * the token, secret and screen name in the result and saves the token pair, while what 0 cancels.
 * The fields _twitter, _requestToken and _accessToken carry state between these steps, so the
 * request token must arrive before the verifier is seen.
 */
package com.lordevik.shake.sjshake.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

public class TwitterActivity extends Activity {
	private WebViewClient client;
	private WebView webView;
	private Twitter _twitter;
    private RequestToken _requestToken;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitteractivity);
		// Clears the window background so that only the layout's own content is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        webView = (WebView)findViewById(R.id.webView);

		webView.setWebViewClient(new CallBack());

		webView.getSettings().setJavaScriptEnabled(true);

		// Both async tasks get this same instance, so the request-token and access-token steps run
		// against one Twitter object.
		_twitter = new TwitterFactory().getInstance();

		String consumerKey = STATICVALUES.consumerKey;
		String consumerSecret = STATICVALUES.consumerSecret;

		// The result comes back through mHandler and is not returned here.
		RequestTokenAsyncTask requestTokenAsyncTask = new RequestTokenAsyncTask(TwitterActivity.this, _twitter, mHandler);
		requestTokenAsyncTask.execute(consumerKey, consumerSecret);
	}

	private class CallBack extends WebViewClient {
		/**
		 * One dialog per client, reused for every page load: onPageStarted shows it, and
		 * onPageFinished or the verifier branch dismisses it.
		 */
		ProgressDialog dialog = new ProgressDialog(TwitterActivity.this);

		/**
		 * Loads each link in this same WebView, and returning true tells the WebView the load has
		 * been handled.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			PLog.e("DAY", "shouldOverrideUrlLoading!");
			return true;
		}

		@Override
        public void onLoadResource(WebView view, String url) {
			// Exactly two parts means the marker occurred once. For
			// "...?oauth_token=a&oauth_verifier=b", parts[1] is "b". Anything after the verifier
			// stays in parts[1].
			String[] parts = url.split("oauth_verifier=");
			switch(parts.length) {
			case 2:{

		       	OAuthTokenAsyncTask oAuthTokenAsyncTask = new OAuthTokenAsyncTask(TwitterActivity.this, _twitter, mHandler);
				// Relies on _requestToken, which the handler set in case 1 before the
				// authorization page was loaded.
				oAuthTokenAsyncTask.execute(_requestToken, parts[1]);

				// Hides the page once the verifier is taken, while the access-token step runs in
				// the background.
				webView.setVisibility(View.GONE);

				dialog.dismiss();
				break;
			}
			}
			super.onLoadResource(view, url);
			PLog.e("DAY", "onLoadResource!");
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             super.onReceivedError(view, errorCode, description, failingUrl);
     		PLog.e("DAY", "onReceivedError!");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	PLog.e("DAY", "onPageStarted!");
        	dialog.setMessage("Loading page . . .");
        	// Shows the dialog only if it is not already up, and ignores any exception that show
        	// throws.
        	if(dialog.isShowing() == false) {
        		try {
        			dialog.show();
        		}
        		catch(Exception e) {
        		}
        	}
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	dialog.dismiss();
        }
	}

	/**
	 * Handles replies from both async tasks, keyed by msg.what; unknown codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:{
					// Cancelled result, with no extras.
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				case 1:{
					// msg.obj must be a RequestToken here, or the cast throws.
					_requestToken = (RequestToken) msg.obj;
					webView.loadUrl(_requestToken.getAuthorizationURL());
					break;
				}
				case 2:{
			        _accessToken = (AccessToken) msg.obj;
					// Reuses the intent that launched this activity as the result data, adding the
					// extras "token", "tokenSecret" and "nick".
					Intent intent = getIntent();
					intent.putExtra("token", _accessToken.getToken());
					intent.putExtra("tokenSecret", _accessToken.getTokenSecret());
					intent.putExtra("nick", _accessToken.getScreenName());

					setResult(RESULT_OK, intent);
					// Only the token and secret are saved; the screen name goes back only through
					// the intent.
					PreferenceManager.sharedPreferenceManager().setTwitterToken(_accessToken.getToken(), _accessToken.getTokenSecret());
					finish();
					break;
				}
			}
		}
	};

    private AccessToken _accessToken;
}
