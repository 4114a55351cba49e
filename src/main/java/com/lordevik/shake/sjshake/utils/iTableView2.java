/*
 * Adds a pull-to-refresh list that, once its adapter holds rows, hides the outer header or footer
 * loading layout and shows a copy placed inside the ListView as a header or footer row, so the
 * indicator scrolls with the rows. createRefreshableView builds the inner copies to match the
 * mode. The footer frame is attached only when InternalListView.setAdapter first runs.
 * setRefreshingInternal shows the inner copy, and resetHeader hides it again and restores the
 * outer layout. With no adapter or an empty one, both hand off to the base class, and the label
 * setters keep the outer layouts and inner copies in step.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class iTableView2 extends PullToRefreshAdapterViewBase<ListView> {
	/**
	 * Inner copies of the loading indicators, null when the mode leaves that end out; whether each
	 * exists also decides the internal header and footer counts reported below.
	 */
	private LoadingLayout mHeaderLoadingView;
    private LoadingLayout mFooterLoadingView;
    
    /**
     * Holds the footer copy until the list's first setAdapter call attaches it; mAddedLvFooter
     * keeps it from being attached a second time.
     */
    private FrameLayout mLvFooterLoadingFrame;
    private boolean mAddedLvFooter = false;
    
	public iTableView2(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}
	
	public iTableView2(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}
	
	public iTableView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	/**
	 * Reaches the inner list's menu info through InternalListView, which widens the protected
	 * ListView method to public.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView)getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (null != adapter && !adapter.isEmpty()) {

			// The base call gets false so it does not scroll; any scrolling for this case is done
			// below with the inner copy in view.
			super.setRefreshingInternal(false);

			LoadingLayout originalLoadingLayout, listViewLoadingLayout;
			int selection, scrollToY;

			switch (getCurrentMode()) {
				case MODE_PULL_UP_TO_REFRESH:
					originalLoadingLayout = getFooterLayout();
					listViewLoadingLayout = mFooterLoadingView;
					// Pull-up selects the last row, which is the footer copy, and shifts the
					// scroll the other way; e.g. with scrollY 0 and header height 80, pull-up
					// gives -80 and pull-down gives 80.
					selection = mRefreshableView.getCount() - 1;
					scrollToY = getScrollY() - getHeaderHeight();
					break;
				default:
					originalLoadingLayout = getHeaderLayout();
					listViewLoadingLayout = mHeaderLoadingView;
					selection = 0;
					scrollToY = getScrollY() + getHeaderHeight();
					break;
			}

			if (doScroll) {
				setHeaderScroll(scrollToY);
			}

			// Hides the original, and shows the ListView's version
			originalLoadingLayout.setVisibility(View.INVISIBLE);
			listViewLoadingLayout.setVisibility(View.VISIBLE);
			listViewLoadingLayout.refreshing();

			// The offset set above is animated back to 0 by smoothScrollTo once the selected row
			// puts the inner copy on screen.
			if (doScroll) {
				// Make sure the ListView is scrolled to show the loading
				// header
				mRefreshableView.setSelection(selection);
				smoothScrollTo(0);
			}

		} else // Didn't have an adapter, so we don't have the header shown
		{
			super.setRefreshingInternal(doScroll);
		}
	}

	@Override
	protected void resetHeader() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			super.resetHeader();
			return;
		}

		LoadingLayout originalLoadingLayout, listViewLoadingLayout;

		// One header height, negated for pull-down; e.g. 80 stays 80 for pull-up and becomes -80
		// for pull-down.
		int scrollToHeight = getHeaderHeight();
		boolean doScroll;

		switch (getCurrentMode()) {
			case MODE_PULL_UP_TO_REFRESH:
				originalLoadingLayout = getFooterLayout();
				listViewLoadingLayout = mFooterLoadingView;
				// Scrolling only happens when the list sits at the matching end, where the inner
				// copy is actually visible.
				doScroll = isReadyForPullUp();
				break;
			default:
				originalLoadingLayout = getHeaderLayout();
				listViewLoadingLayout = mHeaderLoadingView;
				scrollToHeight *= -1;
				doScroll = isReadyForPullDown();
				break;
		}

		// Always show the original layout
		originalLoadingLayout.setVisibility(View.VISIBLE);

		if (doScroll) {
			// We scroll before we switch views
			setHeaderScroll(scrollToHeight);
		}

		listViewLoadingLayout.setVisibility(View.GONE);

		super.resetHeader();
	}
	
	@Override
	public void setReleaseLabel(String releaseLabel) {
		// Labels go to the outer layouts through super and to whichever inner copies exist, so the
		// three label setters keep both in step.
		super.setReleaseLabel(releaseLabel);

		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}

		if (null != mFooterLoadingView) {
			mFooterLoadingView.setReleaseLabel(releaseLabel);
		}
	}
	
	@Override
	public void setPullLabel(String pullLabel) {
		super.setPullLabel(pullLabel);

		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setPullLabel(pullLabel);
		}

		if (null != mFooterLoadingView) {
			mFooterLoadingView.setPullLabel(pullLabel);
		}
	}
	
	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		super.setRefreshingLabel(refreshingLabel);

		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}

		if (null != mFooterLoadingView) {
			mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}
	
	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		// InternalListView is used so setAdapter can attach the footer frame and empty-view calls
		// are routed to this wrapper.
		final ListView lv = new InternalListView(context, attrs);
		int mode = getMode();
		
		String pullLabel = "Pull down to refresh...";
		String refreshingLabel = "Loading...";
		String releaseLabel = "Release to refresh...";
		
		// Mode 1 = pull down, 2 = pull up, 3 = both
		if (mode == 1 || mode == 3) {
			FrameLayout frame = new FrameLayout(context);
			mHeaderLoadingView = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
			frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mHeaderLoadingView.setVisibility(View.GONE);
			// Added as a non-selectable header so it sits before the first row, which is why
			// setRefreshingInternal selects position 0 for pull-down.
			lv.addHeaderView(frame, null, false);
		}

		if (mode == 2 || mode == 3) {
			// The footer is only built here; adding it to the list waits for setAdapter.
			mLvFooterLoadingFrame = new FrameLayout(context);
			mFooterLoadingView = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
			mLvFooterLoadingFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		
		// Set it to this so it can be used in ListActivity/ListFragment
		lv.setId(android.R.id.list);
		return lv;
	}
	
	@Override
	protected int getNumberInternalHeaderViews() {
		// Reports 1 when the inner header copy was created for this mode, else 0.
		return mHeaderLoadingView != null ? 1 : 0;
	}
	
	@Override
	protected int getNumberInternalFooterViews() {
		return mFooterLoadingView != null ? 1 : 0;
	}
	
	/**
	 * Simple Listview which implements {@link EmptyViewMethodAccessor} so that
	 * empty view handling goes through the enclosing view.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the loading footer if we need to
			if (!mAddedLvFooter && null != mLvFooterLoadingFrame) {
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}

			super.setAdapter(adapter);
		}

		/**
		 * Redirects to the enclosing view; setEmptyViewInternal below is the way to ListView's own
		 * setEmptyView without coming back here.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			iTableView2.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}
}
