/*
 * An image button that shows pressed and disabled states by swapping or darkening its image,
 * reports clicks from its own touch handling, can load its image from a web address through a
 * cache file, and can shift its touch rectangle. defaultDrawable holds the normal image,
 * selectedDrawable and disableDrawable are optional replacements, and isClick tracks whether the
 * current gesture still counts as a press. A download runs on a worker thread and passes its file
 * to the handler, which makes that image the new default and reapplies the enabled state.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.lordevik.shake.sjshake.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class iMageButton extends ImageButton {
	
	
	private View.OnClickListener onClick;
	private Drawable selectedDrawable;
	private Drawable disableDrawable;
	private Drawable defaultDrawable;
	/**
	 * Multiply filter colour: each channel of the image is scaled by 0x55/0xff, so a pixel value
	 * of 255 becomes 85, about a third as bright.
	 */
	private final int Darker = 0xff555555;
	private float fOffsetX = 0;
	private float fOffsetY = 0;
	
	/**
	 * Cache file of the most recent loadNetImage call; the handler ignores any finished download
	 * whose file differs.
	 */
	private String path = null;
	/**
	 * True from a press until the finger moves well outside or the gesture ends; only a release
	 * while it is true fires the listener.
	 */
	private boolean isClick = false;

	
	public iMageButton(Context context) {
		super(context);
		
		setBackgroundColor(Color.TRANSPARENT);
		// The default image is captured here; an image set later by the caller is picked up
		// when the button is first disabled, or by loadNetImage.
		defaultDrawable = this.getDrawable();
		
	}

	public iMageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultDrawable = this.getDrawable();
	}

	public iMageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultDrawable = this.getDrawable();
	}
	
	public iMageButton(Context context, int defaultImg) {
		this(context);
		this.setImageResource(defaultImg);
		defaultDrawable = this.getDrawable();
	}
	
	public void setSelectedResource(int res) {
		this.selectedDrawable = this.getResources().getDrawable(res);
	}
	
	public void setDisableResource(int res) {
		this.disableDrawable = this.getResources().getDrawable(res);
	}

	@Override
	public void setEnabled(boolean enabled) {

		if (!enabled) {
			// An image set after construction is the default until one is captured.
			if (defaultDrawable == null) defaultDrawable = this.getDrawable();
			// Without a disable image the default itself is darkened; the filter is set on the
			// drawable object, so it stays until enabling clears it.
			if (disableDrawable == null && defaultDrawable != null) {
				defaultDrawable.setColorFilter(Darker, PorterDuff.Mode.MULTIPLY);
				this.setImageDrawable(defaultDrawable);
				this.invalidate();
			} else {
				this.setImageDrawable(disableDrawable);
				this.invalidate();
			}
		} else {
			if ( defaultDrawable != null ) {
				defaultDrawable.clearColorFilter();
				this.setImageDrawable(defaultDrawable);
				this.invalidate();
			}
		}
		
		super.setEnabled(enabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so a disabled button neither changes its
		// look nor reports clicks.
		if (this.isEnabled() == false) {
			return false;
		}
		
		Drawable drawable = getDrawable();
		
		if ( drawable == null) {
			if (this.onClick != null && event.getAction() == android.view.MotionEvent.ACTION_UP) {
				this.onClick.onClick(this);
			}
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (selectedDrawable == null) {
						drawable.setColorFilter(Darker, PorterDuff.Mode.MULTIPLY);
						this.setImageDrawable(drawable);
					} else {
						this.setImageDrawable(selectedDrawable);
					}
					
					invalidate();
					isClick = true;
					break;
				case MotionEvent.ACTION_UP:
					if (selectedDrawable == null) {
						drawable.clearColorFilter();
						this.setImageDrawable(drawable);
					} else {
						this.setImageDrawable(defaultDrawable);
					}
					invalidate();
					
					if ( isClick) {
						if (this.onClick != null) {
							this.onClick.onClick(this);
						}
					}
					isClick = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// The press survives moves up to 30 pixels beyond the edges: for a 100 by 40
					// view, x from -30 to 130 and y from -30 to 70 keep it, while anything further
					// restores the normal look and clears isClick so the release does nothing.
					if (event.getX() < -30 || event.getX() > this.getWidth() + 30 || event.getY() < -30 || event.getY() > this.getHeight() + 30) {
						if (selectedDrawable == null) {
							drawable.clearColorFilter();
							this.setImageDrawable(drawable);
						} else {
							this.setImageDrawable(defaultDrawable);
						}
						invalidate();
						
						isClick = false;
					} else {
						if (selectedDrawable == null) {
							drawable.clearColorFilter();
							drawable.setColorFilter(Darker, PorterDuff.Mode.MULTIPLY);
							this.setImageDrawable(drawable);
						} else {
							this.setImageDrawable(selectedDrawable);
						}
						
						invalidate();
						
						isClick = true;
					}
					
					break;
				case MotionEvent.ACTION_CANCEL:
					if (selectedDrawable == null) {
						drawable.clearColorFilter();
						this.setImageDrawable(drawable);
					} else {
						this.setImageDrawable(defaultDrawable);
					}
					invalidate();
					
					isClick = false;
					break;
			}
		}

		// Consuming every event of an enabled button keeps the rest of the gesture, including the
		// release, coming to this method.
		return true;
	}
	
	
	
	/**
	 * 웹 상의 이미지를 불러와 셋팅해준다.
	 */
	public void loadNetImage(final String imageUrl) {
		// The cache file is named by PLog.md5 of the address, so loading the same address again
		// reuses a file already downloaded.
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

				// The message carries its file; the handler shows it only while it is the
				// latest request.
				Message msg = handler.obtainMessage(0, cachePath);
				handler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	
	/**
	 * The handler is created while the button is constructed, so it runs on the looper of the
	 * constructing thread and the downloaded image is set there, not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!msg.obj.equals(path)) return;
			File file = new File(path);
			setImageURI(Uri.fromFile(file));
			
			// The loaded image becomes the default, and reapplying the current enabled state
			// darkens or replaces it at once if the button is disabled.
			defaultDrawable = getDrawable();
			setEnabled(isEnabled());
		}
	};
	
	
	/**
	 * 터치영역 조정
	 */
	@Override
	public void getHitRect(Rect outRect) {
		Rect mRect = new Rect();
		super.getHitRect(mRect);

		// Both opposite edges get the same offset, so the rectangle keeps its size and moves; a
		// hit rectangle from 0 to 100 with fOffsetX 20 becomes 20 to 120.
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

	/**
	 * x offset
	 */
	public float getOffsetX() {
		return fOffsetX;
	}

	/**
	 * y offset
	 */
	public float getOffsetY() {
		return fOffsetY;
	}

	/**
	 * Sets the OnClickListener for this View
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is kept here and not passed to the view, so clicks are reported only by
		// onTouchEvent.
		this.onClick = l;
	}

}
