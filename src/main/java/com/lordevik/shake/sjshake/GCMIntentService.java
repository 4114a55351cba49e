/*
 * Receives GCM push messages and turns each one into a status-bar notification. When the push
 * preference is on, onMessage copies the msg, icon, action and action_start extras into fields and
 * tries to download the icon as a bitmap. Notification then reads those same fields, so it depends
 * on onMessage having set them just before. The action decides what tapping the notification
 * opens: a web address, or an installed app, or that app's store page when it is not installed.
 * The registration id from GCM is kept in a static field.
 */
package com.lordevik.shake.sjshake;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class GCMIntentService extends GCMBaseIntentService {
	// 디버깅용 태그
	private static final String TAG = "===GCMIntentService===";

	/**
	 * Set by onRegistered and readable from anywhere in the package.
	 */
	static String registration_id;

	// GCM 서버에서 발급받은 SenderID
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private NotificationManager mNoti;
	private String c2dm_msg, icon, action, action_start;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	URLConnection conn = null;
	BufferedInputStream bis = null;
	Bitmap bm = null;

	public void onReceive(Context context, Intent intent) {

	};

	// GCM 서버에 성공적으로 접속이 되었을때..
	@Override
	protected void onRegistered(Context context, String registrationId) {
		registration_id = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	// GCM Message가 날라 왔을 경우 처리 //
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The preference is checked first, so with pushes turned off the intent is never
		// inspected.
		if (PreferenceManager.sharedPreferenceManager().getGCMPreference()
				&& intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			c2dm_msg = intent.getExtras().getString("msg");
			icon = intent.getExtras().getString("icon");
			action = intent.getExtras().getString("action");
			action_start = intent.getExtras().getString("action_start");

			PLog.d(getClass().getSimpleName(), intent.getExtras().toString());
			// A failed download leaves no icon, not the previous message's.
			bm = null;
			try {
				// A malformed URL is an IOException and is caught.
				URL url = new URL(icon);
				conn = url.openConnection();
				conn.connect();
				// 8192 is the read buffer size in bytes.
				bis = new BufferedInputStream(conn.getInputStream(), 8192);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Notification(context);
		}
	}

	public void Notification(Context context) {
		// Notification
		mNoti = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The message doubles as ticker text, and the current time is the timestamp.
		Notification noti = new Notification(R.drawable.sj_icon, c2dm_msg,
				System.currentTimeMillis());
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		// Assigning rather than OR-ing clears any other flags. Auto-cancel removes the
		// notification once it is tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		noti.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		noti.contentView.setTextViewText(R.id.txtDescript, c2dm_msg);
		if (bm != null) {
			noti.contentView.setImageViewBitmap(R.id.imgIcon, bm);
		}

		// 여기서 사용자가 푸시를 클릭하면 실행할 내용을 넣어줍니다.
		Intent i = null;
		// Any action other than WEB or APPLICATION, or none, leaves i null, so no notification is
		// shown.
		if ("WEB".equals(action)) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(action_start));
		} else if ("APPLICATION".equals(action)) {
			// If the package has a launch intent, the app is opened. Otherwise a market URI with
			// the package name appended sends the user to its store listing.
			if (context.getPackageManager().getLaunchIntentForPackage(action_start) != null) {
				i = context.getPackageManager().getLaunchIntentForPackage(
						action_start);
			} else {
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + action_start));
			}
		}
		if (i != null) {
			PendingIntent notiIntent = PendingIntent.getActivity(this, 0, i, 0);
			noti.contentIntent = notiIntent;
			// The id is fixed at 0, so each new push replaces the notification from the previous
			// one.
			mNoti.notify(0, noti);
		}
	}

	// Toast 이벤트
	public void showMsg(String msg, int option) {
		// option is passed as the Toast duration.
		Toast t = Toast.makeText(this, msg, option);
		t.show();
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Leaves the base class to decide whether to retry.
		return super.onRecoverableError(context, errorId);
	}
}
