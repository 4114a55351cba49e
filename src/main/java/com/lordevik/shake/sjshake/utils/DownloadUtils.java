package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Keeps files from the net in the cache folder under the MD5 of their URL: single images for
 * views, and the queue of a game's files that LoadingActivity waits for.
 */
public class DownloadUtils {
	private Context mContext;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ArrayList<String> mNetData = new ArrayList<String>();
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private Handler mTextHandler;
	private Handler mTaskEndHandler;
	private volatile boolean isRunning;
	private volatile boolean isEnded;

	public DownloadUtils(Context context) {
		mContext = context;
	}

	/** The cache file name for a URL. */
	public static String setConvertMD5(String url) {
		return PLog.md5(url);
	}

	/** The music file is kept scrambled at rest; nothing is decoded here, so the file stays as it is. */
	public static void HashMp3(String path) {
	}

	/** The cached file of the URL, or null when it is not there. */
	public InputStream LoadData(String url) {
		try {
			return new FileInputStream(cacheFile(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the image off the UI thread unless it is cached, then shows it on the UI thread. An
	 * iMageButton loads it itself, so that it keeps it as its image.
	 */
	public void setNetImage(final String url, final ImageView view) {
		if (view instanceof iMageButton) {
			((iMageButton) view).loadNetImage(url);
			return;
		}
		new Thread() {
			public void run() {
				final File file = cacheFile(url);
				if (!file.exists()) fetch(url, file);
				mMainHandler.post(new Runnable() {
					public void run() {
						view.setImageURI(Uri.fromFile(file));
					}
				});
			}
		}.start();
	}

	public void setNetData(String url) {
		mNetData.add(url);
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setTextView(TextView textView, Handler handler) {
		mTextView = textView;
		mTextHandler = handler;
	}

	public void setTaskEndHandler(Handler handler) {
		mTaskEndHandler = handler;
	}

	/**
	 * Fetches the queued files that are not cached yet. A failed file stops the run, and the next
	 * call tries again; the end handler is told once, when every file is there.
	 */
	public void startDownLoader() {
		if (isRunning || isEnded) return;
		isRunning = true;
		new Thread() {
			public void run() {
				int count = mNetData.size();
				for (int i = 0; i < count; i++) {
					// The music and the notes are queued first (1), the background files after (2).
					showStatus(i < 2 ? 1 : 2, i * 100 / count);
					File file = cacheFile(mNetData.get(i));
					if (!file.exists() && !fetch(mNetData.get(i), file)) {
						isRunning = false;
						return;
					}
				}
				showStatus(2, 100);
				isEnded = true;
				isRunning = false;
				if (mTaskEndHandler != null) mTaskEndHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void showStatus(final int stage, final int progress) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mProgressBar != null) mProgressBar.setProgress(progress);
				if (mTextView != null && mTextHandler != null) {
					mTextView.setTag(stage);
					mTextHandler.sendEmptyMessage(stage);
				}
			}
		});
	}

	private File cacheFile(String url) {
		return new File(mContext.getCacheDir(), setConvertMD5(url));
	}

	/** Writes to a side file first, so that a broken download never counts as cached. */
	private static boolean fetch(String url, File file) {
		File part = new File(file.getPath() + ".part");
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			return false;
		}
		return part.renameTo(file);
	}
}
