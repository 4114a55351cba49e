/*
 * Base fragment that stores the hosting RootActivity in Super when its view is created and
 * otherwise keeps Fragment's default view creation.
 */
package com.lordevik.shake.sjshake.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordevik.shake.sjshake.RootActivity;

public abstract class BaseFragment extends Fragment{

	public RootActivity Super;
	public View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses must call this method to fill Super; the cast throws unless the host is a
		// RootActivity.
		Super = (RootActivity)getActivity();

		return super.onCreateView(inflater, container, savedInstanceState);
	
	
	}
}
