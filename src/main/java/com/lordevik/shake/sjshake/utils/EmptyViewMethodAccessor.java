package com.lordevik.shake.sjshake.utils;

import android.view.View;

/**
 * A refreshable view whose empty view goes through its pull-to-refresh parent, which hands it
 * back to setEmptyViewInternal.
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
