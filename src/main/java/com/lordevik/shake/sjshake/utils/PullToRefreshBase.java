/*
 * Adds pull-to-refresh around any view. init creates the child through createRefreshableView, adds
 * LoadingLayout views above and/or below it, and hides them with negative padding.
 * onInterceptTouchEvent starts a drag only at an edge the mode allows and the subclass reports
 * ready. onTouchEvent then scrolls the whole layout with the finger in pullEvent, moving mState to
 * RELEASE_TO_REFRESH past mHeaderHeight. Letting go while armed calls the listener and holds
 * REFRESHING until onRefreshComplete resets the views and scrolls back to 0.
 */
package com.lordevik.shake.sjshake.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.lordevik.shake.sjshake.R;

/**
 * A vertical layout that holds a loading header (or footer) over the view a subclass creates. A pull
 * from the view's edge past the header's height arms the refresh; letting go then calls
 * onRefresh until onRefreshComplete. Modes: 1 pull down, 2 pull up, 3 both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * mState goes from 0 to 1 when dragged past the header height, from 1 to 2 on release with a
	 * listener, and back to 0 on reset.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;

	/**
	 * The modes are bits: mMode is tested with &, so mode 3 turns on both the header and the
	 * footer.
	 */
	static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	static final int MODE_PULL_UP_TO_REFRESH = 2;

	protected T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Used both to hide the loading views and as the pull distance that arms a refresh; when both
	 * views exist, the footer's measurement is the one kept.
	 */
	private int mHeaderHeight;
	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	private int mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	/**
	 * When true, every touch is swallowed while refreshing, so the list can't be scrolled.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;
	private OnRefreshListener mOnRefreshListener;

	private int mTouchSlop;
	private float mInitialMotionY;
	/**
	 * Until a drag starts, this holds the down point, so dy in onInterceptTouchEvent is measured
	 * from where the touch began.
	 */
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
			a.recycle();
		}
		// A pull-up-only view starts in the up direction; pull-down and both start in the down
		// direction until a drag picks one.
		mCurrentMode = (mMode == MODE_PULL_UP_TO_REFRESH) ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		if ((mMode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
			mHeaderLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mHeaderHeight = measuredHeight(mHeaderLayout);
		}
		if ((mMode & MODE_PULL_UP_TO_REFRESH) != 0) {
			mFooterLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
			addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mHeaderHeight = measuredHeight(mFooterLayout);
		}
		// The loading layouts sit just outside the visible area until pulled in.
		setPadding(0, mHeaderLayout != null ? -mHeaderHeight : 0, 0, mFooterLayout != null ? -mHeaderHeight : 0);
	}

	private static int measuredHeight(View view) {
		// UNSPECIFIED lets the view report the height its content wants, with no limit from a
		// parent, before any layout pass.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrollingWhileRefreshing = disable;
	}

	public final void onRefreshComplete() {
		// Only resets when not already in PULL_TO_REFRESH, so a call with no refresh under way
		// does not scroll.
		if (mState != PULL_TO_REFRESH) resetHeader();
	}

	protected final int getMode() {
		return mMode;
	}

	/** The direction of the pull in hand: 1 down, 2 up. */
	protected final int getCurrentMode() {
		return mCurrentMode;
	}

	protected final int getHeaderHeight() {
		return mHeaderHeight;
	}

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public void setPullLabel(String pullLabel) {
		if (mHeaderLayout != null) mHeaderLayout.setPullLabel(pullLabel);
		if (mFooterLayout != null) mFooterLayout.setPullLabel(pullLabel);
	}

	public void setReleaseLabel(String releaseLabel) {
		if (mHeaderLayout != null) mHeaderLayout.setReleaseLabel(releaseLabel);
		if (mFooterLayout != null) mFooterLayout.setReleaseLabel(releaseLabel);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (mHeaderLayout != null) mHeaderLayout.setRefreshingLabel(refreshingLabel);
		if (mFooterLayout != null) mFooterLayout.setRefreshingLabel(refreshingLabel);
	}

	protected void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;
		if (mHeaderLayout != null) mHeaderLayout.refreshing();
		if (mFooterLayout != null) mFooterLayout.refreshing();
		// Keeps the loading view in sight while refreshing: a negative scroll shows the header
		// above, a positive one shows the footer below.
		if (doScroll) smoothScrollTo(mCurrentMode == MODE_PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight);
	}

	protected void resetHeader() {
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		if (mHeaderLayout != null) mHeaderLayout.reset();
		if (mFooterLayout != null) mFooterLayout.reset();
		smoothScrollTo(0);
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		// A running scroll is cancelled first so that two animations don't both set scrollY.
		if (mScrollAnimator != null) mScrollAnimator.cancel();
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(190);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	private boolean isReadyForPull() {
		return ((mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown())
				|| ((mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true sends the rest of the gesture to onTouchEvent, which swallows it in the
		// same way.
		if (mState == REFRESHING && mDisableScrollingWhileRefreshing) return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			mInitialMotionY = mLastMotionY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastMotionY;
			// Moves within the touch slop are left to the child, so taps and small jitters still
			// reach it.
			if (mState != REFRESHING && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
					mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
					mIsBeingDragged = true;
				} else if (dy < 0 && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
					mCurrentMode = MODE_PULL_UP_TO_REFRESH;
					mIsBeingDragged = true;
				}
				// Restarting both points at the drag's start keeps the slop out of the pull
				// distance, so the pull begins at 0.
				if (mIsBeingDragged) mInitialMotionY = mLastMotionY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING && mDisableScrollingWhileRefreshing) return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = mLastMotionY = event.getY();
			// Claims the gesture only when some enabled edge is ready, so later moves come here
			// only in that case.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// With no child that took the touch, the drag starts here.
			if (!mIsBeingDragged) onInterceptTouchEvent(event);
			if (!mIsBeingDragged) return false;
			mLastMotionY = event.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) return false;
			mIsBeingDragged = false;
			// Without a listener, an armed pull snaps back just like a short one.
			if (mState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
				setRefreshingInternal(true);
				mOnRefreshListener.onRefresh();
			} else {
				mState = PULL_TO_REFRESH;
				if (mHeaderLayout != null) mHeaderLayout.reset();
				if (mFooterLayout != null) mFooterLayout.reset();
				smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}

	/** Follows the finger, and switches between the pull and release labels at the header's height. */
	private void pullEvent() {
		// Pulling down from y 100 to 180 gives min(-80, 0) = -80, a negative scroll that shows the
		// header. Pulling up from 500 to 420 gives max(80, 0) = 80 and shows the footer. Moving
		// back past the start clamps the value to 0.
		int height = Math.round(mCurrentMode == MODE_PULL_UP_TO_REFRESH
				? Math.max(mInitialMotionY - mLastMotionY, 0) : Math.min(mInitialMotionY - mLastMotionY, 0));
		setHeaderScroll(height);
		LoadingLayout layout = (mCurrentMode == MODE_PULL_UP_TO_REFRESH) ? mFooterLayout : mHeaderLayout;
		// With mHeaderHeight 60, a pull of 80 shows the release label, and going back to 60 or
		// less brings back the pull label.
		if (mState == PULL_TO_REFRESH && Math.abs(height) > mHeaderHeight) {
			mState = RELEASE_TO_REFRESH;
			layout.releaseToRefresh();
		} else if (mState == RELEASE_TO_REFRESH && Math.abs(height) <= mHeaderHeight) {
			mState = PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}
}
