/*
 * Base for fragments shown inside a parent BaseFragment. onCreateView stores the host activity,
 * gets the subclass's layout through onCreateInnerView, and inserts a full-size translucent grey
 * ImageButton behind the layout's other children before returning it.
 */
package com.lordevik.shake.sjshake.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lordevik.shake.sjshake.RootActivity;

public abstract class BaseInnerFragment extends Fragment{

	public RootActivity Super;
	public BaseFragment Root;
	/**
	 * Alpha 155 out of 255 over a mid grey, so content underneath shows through dimmed.
	 */
	private final int BG_COLOR = Color.argb(155, 100, 100, 100);
	
	public BaseInnerFragment(BaseFragment root){
		Root = root;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		Super = (RootActivity)getActivity();
		
		View view = onCreateInnerView(inflater, container, savedInstanceState);
		
		// bg
		ImageButton imgBg = new ImageButton(Super);
		// onCreateInnerView must return a RelativeLayout for the cast that follows. Adding at
		// index 0 draws the button beneath every existing child, and as a button it also takes
		// touches on the empty areas.
		imgBg.setBackgroundColor(BG_COLOR);
		((RelativeLayout)view).addView(imgBg, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return view;
	}
	public abstract View onCreateInnerView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState);
}
