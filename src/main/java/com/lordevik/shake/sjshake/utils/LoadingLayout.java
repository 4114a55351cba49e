/*
 * Builds one loading view from pull_to_refresh_header and changes its label, arrow and spinner as
 * PullToRefreshBase moves through its states. reset runs at start and after a pull, pullToRefresh
 * and releaseToRefresh run while dragging, and refreshing runs while the refresh is going.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;

/**
 * The header (mode 1) or footer (mode 2) of a pull-to-refresh view: an arrow and the pull label,
 * the release label once pulled far enough, and a spinner with the refreshing label.
 */
public class LoadingLayout extends FrameLayout {
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderImage;

	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;

	/**
	 * The labels come in the order release, pull, refreshing, which is not the order of the field
	 * declarations.
	 */
	public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		// Only the pull-up mode gets the up arrow; any other mode value shows the down arrow.
		mHeaderImage.setImageResource(mode == PullToRefreshBase.MODE_PULL_UP_TO_REFRESH ? R.drawable.pulltorefresh_up_arrow : R.drawable.pulltorefresh_down_arrow);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;
		reset();
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		// INVISIBLE keeps the arrow's space in the layout, unlike the GONE that reset gives the
		// spinner.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void setPullLabel(String pullLabel) {
		// The setters only store the text; it shows at the next state call that sets that label.
		mPullLabel = pullLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}
}
