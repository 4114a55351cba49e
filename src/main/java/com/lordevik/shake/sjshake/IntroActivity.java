/*
 * Shows a splash screen that plays a frame animation on an image. Meanwhile the whole layout fades
 * in over 2 s and fades out from 4 s to 6 s. When the fade set ends, the activity hides its
 * layout, returns RESULT_OK with the intent that started it, and finishes with a fade-out
 * transition. Back presses are ignored, so the sequence can't be skipped.
 */
package com.lordevik.shake.sjshake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordevik.shake.sjshake.utils.AnimationView;

public class IntroActivity extends Activity {

	// Layout Views
	private LinearLayout mLayout;
	private ImageView mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_intro);

		mLayout = (LinearLayout) findViewById(R.id.shake_intro_layout);

		mProgressBar = (ImageView) findViewById(R.id.shake_intro_img_loding);
		// Posting waits until the image view is attached and laid out before the frame animation
		// starts.
		mProgressBar.post(new Runnable() {
			public void run() {
				AnimationView mAnimProgress = new AnimationView();
				mAnimProgress.setFrameAnimation("Intro", IntroActivity.this,
						mProgressBar, "", 100);
				mAnimProgress.startFrameAnimation();
			}
		});

		// onCreate already runs on the UI thread, so this block runs at once instead of being
		// queued.
		runOnUiThread(new Runnable() {
			public void run() {
				// true makes the child animations share the set's interpolator.
				AnimationSet mAnimaitionSets = new AnimationSet(true);
				AlphaAnimation mFadeIn = new AlphaAnimation(0.0f, 1.0f);
				mFadeIn.setStartOffset(0);
				mFadeIn.setDuration(2000);
				AlphaAnimation mFadeOut = new AlphaAnimation(1.0f, 0.0f);
				// The offset places the fade-out after the fade-in, between 4000 and 6000 ms.
				mFadeOut.setStartOffset(4000);
				mFadeOut.setDuration(2000);
				mAnimaitionSets.addAnimation(mFadeIn);
				mAnimaitionSets.addAnimation(mFadeOut);
				mAnimaitionSets.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The set does not fill after, so hiding the layout stops it from showing
						// at full opacity again before the activity closes.
						mLayout.setVisibility(View.INVISIBLE);
						Intent intent = getIntent();
						IntroActivity.this.setResult(Activity.RESULT_OK, intent);
						IntroActivity.this.finish();
						IntroActivity.this.overridePendingTransition(0, android.R.anim.fade_out);
					}
				});

				mLayout.startAnimation(mAnimaitionSets);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Replaces the default finish-on-back, so Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {}

}
