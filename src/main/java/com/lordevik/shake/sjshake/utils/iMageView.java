/*
 * An image view that loads its picture from a web address through a file in the app cache, and
 * that can shift its touch rectangle by an offset. loadNetImage names the cache file after the
 * address, downloads it on a worker thread only when the file is missing, and posts the file path
 * to a handler, which shows it only if it still belongs to the latest request.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordevik.shake.sjshake.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class iMageView extends ImageView {
	
	private Bitmap bm = null;
	private String path = null;
	
	private float fOffsetX = 0;
	private float fOffsetY = 0;
	

	
	public iMageView(Context context) {
		super(context);
		
	}

	public iMageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public iMageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 웹 상의 이미지를 불러와 셋팅해준다.
	 */
	public void loadNetImage(final String imageUrl) {
		// Equal addresses map to the same cache file, so a second load of an address reads the
		// stored copy.
		final String cachePath = Application.context.getCacheDir().getPath() + "/" + PLog.md5(imageUrl);
		// Only the latest request's image is shown, though an earlier download may end later.
		path = cachePath;
		Thread t = new Thread() {
			public void run() {
				byte buffer[] = new byte[1024];

				File file = new File(cachePath);

				if (file.exists() == false) {
					try {
						URL url = new URL(imageUrl);

						URLConnection conn = url.openConnection();
						conn.connect();

						BufferedInputStream bin = new BufferedInputStream(conn.getInputStream());
						BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));

						int len = 0;

						try {
							while (true) {
								len = bin.read(buffer);
								if (len == -1)
									break;
								fos.write(buffer, 0, len);
							}

							fos.flush();
						} finally {
							fos.close();
							bin.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
						// A broken download is not kept, so the next call fetches it again.
						file.delete();
					}
				}

				Message msg = handler.obtainMessage(0, cachePath);
				handler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	
	/**
	 * Built during construction, the handler runs on the constructing thread's looper, so
	 * setImageURI is called there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!msg.obj.equals(path)) return;
			File file = new File(path);
			setImageURI(Uri.fromFile(file));
		}
	};
	
	
	
	/**
	 * 터치영역 조정
	 */
	@Override
	public void getHitRect(Rect outRect) {
		Rect mRect = new Rect();
		super.getHitRect(mRect);

		// Adding the same offset to opposite edges moves the rectangle without resizing it.
		outRect.bottom = (int) (mRect.bottom + fOffsetY);
		outRect.top = (int) (mRect.top + fOffsetY);
		outRect.left = (int) (mRect.left + fOffsetX);
		outRect.right = (int) (mRect.right + fOffsetX);
	}

	/**
	 * additional hit area
	 */
	public void setOffset(float offsetX, float offsetY) {
		fOffsetX = offsetX;
		fOffsetY = offsetY;
	}

}
