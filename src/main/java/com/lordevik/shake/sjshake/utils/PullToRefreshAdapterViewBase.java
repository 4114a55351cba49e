/*
 * Supplies the edge checks PullToRefreshBase runs before a drag may start, judged from the list's
 * item count, visible positions and child bounds. Subclasses report how many internal header and
 * footer views they add to the list.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh over a list: ready to pull down at its first row's top, and up at its last
 * row's bottom; a list with no rows of its own is ready both ways.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract int getNumberInternalHeaderViews();

	protected abstract int getNumberInternalFooterViews();

	/**
	 * A list that implements EmptyViewMethodAccessor takes the empty view through
	 * setEmptyViewInternal; any other list uses AbsListView's own.
	 */
	public final void setEmptyView(View emptyView) {
		if (mRefreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
		} else {
			mRefreshableView.setEmptyView(emptyView);
		}
	}

	private boolean hasNoRows() {
		// getCount includes the internal header and footer views, so with one of each a count of 2
		// means no rows.
		return mRefreshableView.getCount() <= getNumberInternalHeaderViews() + getNumberInternalFooterViews();
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (hasNoRows()) return true;
		View first = mRefreshableView.getChildAt(0);
		// The first item must be the first visible one, with its top not scrolled above the list;
		// a null child means nothing is laid out yet.
		return mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		if (hasNoRows()) return true;
		int count = mRefreshableView.getCount();
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// With 10 items the last visible position must be 9, and its bottom must not pass the
		// list's height.
		return mRefreshableView.getLastVisiblePosition() == count - 1
				&& (last == null || last.getBottom() <= mRefreshableView.getHeight());
	}
}
