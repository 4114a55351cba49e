/*
 * Wraps one target, either a single View or a ViewGroup, and collects translate, scale, rotate and
 * alpha animations into one shared AnimationSet, which the fill and interpolator setters then
 * configure. The set plays in one of two ways. startViewAnimation starts it directly on the view.
 * startLayoutAnimation disables the target and runs an AsyncTask whose background step posts a
 * message to an optional outside Handler and to an inner Handler; the inner Handler starts the
 * animation, and onPostExecute re-enables the target. Separately, setFrameAnimation builds a
 * looping AnimationDrawable from drawables chosen by two strings and installs it on an ImageView,
 * where startFrameAnimation and stopFrameAnimation drive it.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lordevik.shake.sjshake.R;

public class AnimationView extends Animation {

	/**
	 * Creates no AnimationSet, so the animation setters and start methods need one of the other
	 * two constructors.
	 */
	public AnimationView() {
		
	}

	protected View mView; // 애니메이션 개별view
	protected ViewGroup mViewGroup; // 애니메이션 viewGroup
	/**
	 * Set to false by the View constructor and to true by the ViewGroup constructor; the task's
	 * handler and its pre- and post-execute steps branch on it to choose mView or mViewGroup.
	 */
	protected boolean bViewChecked; // 집합뷰or개별뷰 체크
	protected AnimationSet mAnimationSet; // Animation Set
	/**
	 * Built only in startLayoutAnimation and used only when bViewChecked is true.
	 */
	protected LayoutAnimationController layoutController; // LayoutAnimation Controller
	/**
	 * When set, doInBackground sends it one empty message each time startLayoutAnimation runs.
	 */
	protected Handler mHandler; // Animation 사용할 핸들러

	protected AnimationDrawable mAnimDrawable; // Frame Animation
	/**
	 * mFrame holds the frames that are added to the drawable; each per-kind array is loaded only
	 * when `what` matches it and is then assigned to mFrame.
	 */
	private BitmapDrawable mFrame[],mFrameEasy[],mFrameNormal[],mFrameHard[],mFrameExtreme[],mFrameToday[],mFrameMonth[],mFrameTotal[]; // Frame Bitmap Img

	// four animation type
	private TranslateAnimation pTransAnimation;
	private ScaleAnimation pScaleAnimation;
	private RotateAnimation pRotateAnimation;
	private AlphaAnimation pAlphaAnimation;

	/**
	 * Single-view target. The set is built with true so the one interpolator chosen by
	 * setInterpolatorAnimation is shared by every child added to it.
	 */
	public AnimationView(View N) {
		mAnimationSet = new AnimationSet(true);
		this.bViewChecked = false;
		mView = N;
	}

	// 뷰 그룹 생성자
	public AnimationView(ViewGroup V) {
		// Group target: in startLayoutAnimation the set is handed to a LayoutAnimationController
		// and played across the group's children one after another.
		mAnimationSet = new AnimationSet(true);
		this.bViewChecked = true;
		mViewGroup = V;
	}

	/****************************************************************************
	 * FunctionName : setHandler() Parameter : Handler Return : Null Comment :
	 * 재생전 핸들러 연결
	 **************************************************************************/
	public void setHandler(Handler N) {
		// Both branches store N as given, so passing null clears a handler set earlier.
		if (N != null) {
			mHandler = N;
		} else
			mHandler = null;
	}

	/****************************************************************************
	 * FunctionName : setAlphaAnimation() Parameter : (long) Offset Time ,(long)
	 * Duration Time , (float)start alpha,(float) end alpha,(int) Repeat Mode
	 * Return : Null Comment : Alpha Animation 세팅
	 **************************************************************************/
	public void setAlphaAnimation(long lStartTime, long Duration, float lStart,
			float lEnd, int N) {
		// Each call adds a new child to the set, so two calls stack two alpha animations and
		// pAlphaAnimation keeps only the newer. The offset places this child on the set's
		// timeline: offset 200 with duration 500 runs it from 200 ms to 700 ms.
		pAlphaAnimation = new AlphaAnimation(lStart, lEnd);
		pAlphaAnimation.setDuration(Duration);
		pAlphaAnimation.setStartOffset(lStartTime);
		pAlphaAnimation.setRepeatMode(N);
		mAnimationSet.addAnimation(pAlphaAnimation);
	}

	/****************************************************************************
	 * FunctionName : setTranslateAnimation() Parameter : (long) Offset Time ,(long)
	 * Duration Time , (float)start,(float) end ,(int)start type ,(int) end type
	 * ,(int) Repeat Mode Return : Null Comment : Translate Animation 세팅
	 **************************************************************************/
	public void setTranslateAnimation(long lStartTime, long lDuration,
			float lStartx, float lStarty, float lEndx, float lEndy,
			int lStartXType, int lStartYType, int lEndXType, int lEndYType,
			int N) {
		// The arguments are reordered for the constructor, which takes type and value pairs in the
		// order X-from, X-to, Y-from, Y-to, so lStartXType pairs with lStartx and lEndXType with
		// lEndx. For example, with Animation.RELATIVE_TO_SELF, x going from 0 to 1 moves the view
		// by its own width.
		pTransAnimation = new TranslateAnimation(lStartXType, lStartx,
				lEndXType, lEndx, lStartYType, lStarty, lEndYType, lEndy);
		pTransAnimation.setDuration(lDuration);
		pTransAnimation.setStartOffset(lStartTime);
		pTransAnimation.setRepeatMode(N);
		mAnimationSet.addAnimation(pTransAnimation);

	}

	/****************************************************************************
	 * FunctionName : setScaleAnimation() Parameter :
	 * (long)start,(long)Duration,(float)StartX,(float)StartY
	 * ,(float)EndX,(float)EndY ,(float)Pivot x,(float)Pivot y,(int)XAxis
	 * Type,(int)YAxis Type ,(int)Repeat Return : Null Comment :
	 * ScaleAnimation X , Y축 세팅
	 **************************************************************************/
	public void setScaleAnimation(long lStartTime, long Duration, float lStartx,
			float lStarty, float lEndx, float lEndy, float lPivotx,
			float lPivoty, int XAxis, int YAxis, int N) {
		// Scales go in as fromX, toX, fromY, toY. XAxis and YAxis are the pivot types for lPivotx
		// and lPivoty, so RELATIVE_TO_SELF with 0.5 and 0.5 scales around the view's centre.
		pScaleAnimation = new ScaleAnimation(lStartx, lEndx, lStarty, lEndy,
				XAxis, lPivotx, YAxis, lPivoty);
		pScaleAnimation.setDuration(Duration);
		pScaleAnimation.setStartOffset(lStartTime);
		pScaleAnimation.setRepeatMode(N);
		mAnimationSet.addAnimation(pScaleAnimation);
	}

	/****************************************************************************
	 * FunctionName : setRotateAnimation() Parameter :
	 * (long)start,(long)Duration,(float)StartDegree ,(float)EndDegree
	 * ,(float)Pivot x,(float)Pivot y,(int)XAxis Type,(int)YAxis Type ,(int)
	 * Repeat Return : Null Comment : RotateAnimation 세팅
	 **************************************************************************/

	public void setRotateAnimation(long lStartTime, long Duration,
			float lStartDegree, float lEndDegree, float lPivotx,
			float lPivoty, int XAxis, int YAxis, int N) {
		// Degrees run from lStartDegree to lEndDegree, so 0 to 360 is one full turn, around the
		// pivot whose types are XAxis and YAxis.
		pRotateAnimation = new RotateAnimation(lStartDegree, lEndDegree, XAxis,
				lPivotx, YAxis, lPivoty);
		pRotateAnimation.setDuration(Duration);
		pRotateAnimation.setStartOffset(lStartTime);
		pRotateAnimation.setRepeatMode(N);
		mAnimationSet.addAnimation(pRotateAnimation);
	}

	/**
	 * Applies to the whole set because it shares one interpolator; a later call replaces the
	 * earlier choice.
	 */
	public void setInterpolatorAnimation(int Type) {

		/***********************************************************************
		 * 0 : AccelerateInterpolator ： 가속
		 * 1 : DecelerateInterpolator : 감속 내려꽃힘
		 * 2 : AccelerateDecelerateInterpolator ： 가속->감속
		 * 3 : AnticipateInterpolator ： 버티는(Anticipate)반동
		 * 4 : OvershootInterpolator : 넘치는(overshoot)반동
		 * 5 : AnticipateOvershootInterpolator: overshoot반동+Anticipate반동
		 * 6 : BounceInterpolator ： 자유낙하 튕기기(drop bounce)
		 **********************************************************************/

		switch (Type) {
		// Any Type outside 0 to 6 matches no case and leaves the current interpolator unchanged.
		case 0:
			mAnimationSet.setInterpolator(new AccelerateInterpolator());
			break;
		case 1:
			mAnimationSet.setInterpolator(new DecelerateInterpolator());
			break;
		case 2:
			mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case 3:
			mAnimationSet.setInterpolator(new AnticipateInterpolator());
			break;
		case 4:
			mAnimationSet.setInterpolator(new OvershootInterpolator());
			break;
		case 5:
			mAnimationSet.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case 6:
			mAnimationSet.setInterpolator(new BounceInterpolator());
			break;
		}

	}

	/****************************************************************************
	 * FunctionName : setFillEnabled() Parameter : (boolean) Fill mode Return :
	 * Null Comment : fill enable
	 **************************************************************************/
	@Override
	public void setFillEnabled(boolean lFilleanble) {
		// Overrides Animation's own setter so the flag reaches the wrapped set; the start methods
		// here play the set, not this object.
		mAnimationSet.setFillEnabled(lFilleanble);
	}

	/****************************************************************************
	 * FunctionName : setFillAfterAnimation() Parameter : (boolean) Fill After
	 * Mode Return : Null Comment : Animation 종료후 상태 유지
	 **************************************************************************/
	public void setFillAfterAnimation(boolean lFilleanble) {
		// With fill-after true, the target stays at the set's final transform when it ends instead
		// of snapping back.
		mAnimationSet.setFillAfter(lFilleanble);
	}

	/****************************************************************************
	 * FunctionName : setFillBeforeAnimation() Parameter : (boolean) Fill Before
	 * Mode Return : Null Comment : Animation 시작전 상태 유지
	 **************************************************************************/
	public void setFillBeforeAnimation(boolean lFilleanble) {
		// Fill-before shows the starting transform before the set begins, including while start
		// offsets are pending.
		mAnimationSet.setFillBefore(lFilleanble);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Frame animation
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void setFrameAnimation(String where,Context nContext,ImageView layer,String what,int delay) {
		// A fresh drawable on each call, so frames from an earlier call are not carried over, and
		// afterwards stopFrameAnimation reaches only this new drawable.
		mAnimDrawable = new AnimationDrawable();	
		// `where` selects the frame group: PlayList has four frames per difficulty named in
		// `what`, Ranklist has three per period named in `what`, and Intro and GameResult load a
		// fixed list that ignores `what`.
		if(where.equals("PlayList")){
			mFrame = new BitmapDrawable[4];
			if(what.equals("EASY")){
				mFrameEasy = new BitmapDrawable[4];
				mFrameEasy[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_easy_effect01);
				mFrameEasy[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_easy_effect02);
				mFrameEasy[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_easy_effect03);
				mFrameEasy[3] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_easy_effect04);
				// mFrame now points at the chosen array, which replaces the array allocated just
				// above.
				mFrame = mFrameEasy;
			}else if(what.equals("NORMAL")){
				mFrameNormal = new BitmapDrawable[4];
				mFrameNormal[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_normal_effect01);
				mFrameNormal[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_normal_effect02);
				mFrameNormal[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_normal_effect03);
				mFrameNormal[3] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_normal_effect04);
				mFrame = mFrameNormal;
			}else if(what.equals("HARD")){
				mFrameHard = new BitmapDrawable[4];
				mFrameHard[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_hard_effect01);
				mFrameHard[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_hard_effect02);
				mFrameHard[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_hard_effect03);
				mFrameHard[3] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_hard_effect04);
				mFrame = mFrameHard;
				
			}else if(what.equals("EXTREME")){
				mFrameExtreme = new BitmapDrawable[4];
				mFrameExtreme[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_extreme_effect01);
				mFrameExtreme[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_extreme_effect02);
				mFrameExtreme[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_extreme_effect03);
				mFrameExtreme[3] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_playlist_img_extreme_effect04);
				mFrame = mFrameExtreme;
			}
			
		}else if(where.equals("Ranklist")){
			// Ranklist takes TODAY, MONTH or ALL as `what`, each with three frames.
			mFrame = new BitmapDrawable[3];
			if(what.equals("TODAY")){
				mFrameToday = new BitmapDrawable[3];
				mFrameToday[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_today_effect01);
				mFrameToday[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_today_effect02);
				mFrameToday[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_today_effect03);
				mFrame = mFrameToday;			
			}else if(what.equals("MONTH")){
				mFrameMonth = new BitmapDrawable[3];
				mFrameMonth[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_month_effect01);
				mFrameMonth[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_month_effect02);
				mFrameMonth[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_month_effect03);
				mFrame = mFrameMonth;			
			}else if(what.equals("ALL")){
				mFrameTotal = new BitmapDrawable[3];
				mFrameTotal[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_total_effect01);
				mFrameTotal[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_total_effect02);
				mFrameTotal[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_rank_img_total_effect03);
				mFrame = mFrameTotal;			
			}
		}else if(where.equals("Intro")){
			// The loading images are loaded in descending order, so the loop shows loading_12
			// first and loading_1 last.
			mFrame = new BitmapDrawable[12];
			mFrame[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_12);
			mFrame[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_11);
			mFrame[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_10);
			mFrame[3] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_9);
			mFrame[4] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_8);
			mFrame[5] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_7);
			mFrame[6] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_6);
			mFrame[7] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_5);
			mFrame[8] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_4);
			mFrame[9] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_3);
			mFrame[10] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_2);
			mFrame[11] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_img_loading_1);
		}else if(where.equals("GameResult")){
			// GameResult always loads the same three card frames.
			mFrame = new BitmapDrawable[3];
			mFrame[0] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_card_img_cardeffect_s_01);
			mFrame[1] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_card_img_cardeffect_s_02);
			mFrame[2] = (BitmapDrawable) nContext.getResources().getDrawable(R.drawable.sj_card_img_cardeffect_s_03);			
		}

		// Every frame gets the same delay in milliseconds, so four frames at 100 make one 400 ms
		// cycle.
		for (int i=0;i<mFrame.length;i++) {
			mAnimDrawable.addFrame(mFrame[i], delay);
		} 
			// Installed as the ImageView's background, not its image, so an image set on the view
			// draws on top of the frames.
			layer.setBackgroundDrawable(mAnimDrawable);
			// Reading the background back returns the drawable just installed, which mAnimDrawable
			// keeps for the start and stop calls.
			mAnimDrawable = (AnimationDrawable)layer.getBackground();
			// false makes the frames loop until stopFrameAnimation is called.
			mAnimDrawable.setOneShot(false);
	}
	public void startFrameAnimation() {
		// setFrameAnimation must run first, because mAnimDrawable is null until then.
		mAnimDrawable.start();
	}
	public void stopFrameAnimation() {
		// Halts the loop on whichever frame is showing.
		mAnimDrawable.stop();

	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Frame animation
	////////////////////////////////////////////////////////////////////////////////////////////////


	/****************************************************************************
	 * FunctionName : getView() Parameter : Null Return : View Comment : 등록된
	 * 뷰 얻어옴
	 **************************************************************************/
	public View getView() {
		// Null when the object was built with the ViewGroup constructor.
		return mView;
	}

	/****************************************************************************
	 * FunctionName : getViewGroup Parameter : Null Return : ViewGroup Comment :
	 * 등록된 뷰 얻어옴
	 **************************************************************************/
	public ViewGroup getViewGroup() {
		// Null when the object was built with the View constructor.
		return mViewGroup;
	}

	/****************************************************************************
	 * FunctionName : getAnimationSet Parameter : Null Return : AnimationSet
	 * Comment : AnimationSet 값 return
	 **************************************************************************/
	public AnimationSet getAnimationSet() {
		// The same set the setters append to, so changes made through it affect later plays.
		return mAnimationSet;
	}

	/****************************************************************************
	 * FunctionName : getTranslateAnimation Parameter : Null Return : TranslateAnimation
	 * Comment : TranslateAnimation 얻어옴
	 **************************************************************************/
	public TranslateAnimation getTranslateAnimation() {
		// Returns the newest translate built by setTranslateAnimation, or null before the first
		// call; earlier ones stay in the set but can no longer be reached here.
		return pTransAnimation;
	}

	/****************************************************************************
	 * FunctionName : getScaleAnimation() Parameter : Null Return :
	 * ScaleAnimation Comment : ScaleAnimation 얻어옴
	 **************************************************************************/
	public ScaleAnimation getScaleAnimation() {
		// Same rule as the translate getter: only the newest scale, or null before the first call.
		return pScaleAnimation;
	}

	/****************************************************************************
	 * FunctionName : getRotateAnimation() Parameter : Null Return :
	 * RotateAnimation Comment : RotateAnimation 얻어옴
	 **************************************************************************/
	public RotateAnimation getRotateAnimation() {
		// Newest rotate only, or null before setRotateAnimation has run.
		return pRotateAnimation;
	}

	/****************************************************************************
	 * FunctionName getAlphaAnimation() Parameter : Null Return : AlphaAnimation
	 * Comment : AlphaAnimation 얻어옴
	 **************************************************************************/
	public AlphaAnimation getAlphaAnimation() {
		// Newest alpha only, or null before setAlphaAnimation has run.
		return pAlphaAnimation;
	}

	/****************************************************************************
	 * FunctionName : startViewAnimation() Parameter : null Return : null
	 * Comment : ViewAnimation 시작
	 **************************************************************************/
	public void startViewAnimation() {
		// Plays the set at once; needs the View constructor, since mView is null otherwise. Unlike
		// the layout path, it neither disables the view nor makes it visible.
		mView.startAnimation(mAnimationSet);
	}

	/****************************************************************************
	 * FunctionName : startLayoutAnimation() 
	 * Parameter : float (시작지연시간) 
	 * Return : null
	 * Comment : LayoutAnimation 설정 , call AsyncTask(Animation)
	 **************************************************************************/
	public void startLayoutAnimation(float lDelay) {
		// lDelay staggers the children as a fraction of the set's duration: with a 400 ms set and
		// 0.5, child 0 starts at 0, child 1 at 200 ms and child 2 at 400 ms. The controller is
		// built even for a single-view target, where the task does not use it.
		layoutController = new LayoutAnimationController(mAnimationSet, lDelay);
		// A new task is made for each call because an AsyncTask instance can execute only once.
		// The set is passed in, but doInBackground does not read it.
		AnimationTask mAnimaitonTask = new AnimationTask(); // AsyncTask생성
		mAnimaitonTask.execute(mAnimationSet); // AsyncTask실행
	}

	/****************************************************************************
	 * FunctionName : AnimationTask Parameter : <AnimationSet, Void(Progress
	 * Animation), void(Result)> Return : Comment : AnimationSet을 실행시킬
	 * AsysncTask
	 **************************************************************************/
	private class AnimationTask extends AsyncTask<AnimationSet, Void, Void> {

		/**
		 * Created along with the task, so it binds to the looper of the thread that calls
		 * startLayoutAnimation; handleMessage runs there even though doInBackground sends from a
		 * worker thread. The message content is ignored, and its arrival is what starts the
		 * animation.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A single view is made visible right before its set starts, so a view that was
				// hidden earlier appears together with its animation.
				if (bViewChecked == false) {
					mView.setVisibility(View.VISIBLE);
					mView.startAnimation(mAnimationSet);
				} else {
					// The controller must be attached before startLayoutAnimation, which plays it
					// over the group's children on the next layout.
					mViewGroup.setLayoutAnimation(layoutController);
					mViewGroup.startLayoutAnimation();
				}

			}

		};

		@Override
		protected void onPreExecute() {
			// Runs on the calling thread before doInBackground. For a group, setEnabled affects
			// only the group itself, not its children.
			if (bViewChecked == false) {
				mView.setEnabled(false);
			} else {
				mViewGroup.setEnabled(false);

			}
		}

		/****************************************************************************
		 * FunctionName : doInBackground() Parameter : AnimationSet...values
		 * Return : Void Comment : 백그라운드 작업
		 **************************************************************************/
		@Override
		protected Void doInBackground(AnimationSet... values) {
			// The outside handler, if set, is sent its message before the inner one; both messages
			// are sent from the worker thread and handled later on each handler's own looper.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			}

			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Re-enables the target that onPreExecute disabled. This runs once doInBackground
			// returns, which happens as soon as both messages are queued, so the animation may
			// still be playing.
			if (bViewChecked == false) {
				mView.setEnabled(true);
			} else {
				mViewGroup.setEnabled(true);
			}

		}

	}
}
