/*
 * On the first layout pass only, positions every child by scaling its RelativeLayout margins and
 * measured size from a 320 by 480 design to the current width, centring the scaled design
 * vertically. The constructor reads two attributes, each a colour or a drawable, which fill
 * ImageViews that cover the bands left above and below the scaled area. resizeView walks nested
 * view groups recursively with the same factors and skips iTableView2 subtrees. The firstAppear
 * flag keeps all of this from repeating on later passes.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordevik.shake.sjshake.R;

import java.util.HashMap;

public class AutoResizeRelativeLayout extends RelativeLayout {
	private int resize;
	private float rw,rh;
	private int topMargin;
	
	private HashMap<String, Integer> background_top; // keys: "TypedValue", "value"
	private HashMap<String, Integer> background_bottom; // keys: "TypedValue", "value"
	
	/**
	 * Set on the first onLayout. It stops the bands from being added again when addView triggers
	 * another layout, and later passes do not reposition any children.
	 */
	boolean firstAppear = false;
	
	public AutoResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute 0 is the top band and attribute 1 is the bottom band. An #rrggbb colour is
		// stored as a colour, a drawable reference as a resource id, and anything else, including
		// #aarrggbb, as -1. The other constructors read them through this one.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeRelativeLayout);
		background_top = new HashMap<String, Integer>();
		background_bottom = new HashMap<String, Integer>();

		TypedValue tv = new TypedValue();
		a.getValue(0, tv);
		background_top.put("TypedValue", tv.type);
		
		if(tv.type == TypedValue.TYPE_INT_COLOR_RGB8) background_top.put("value", a.getColor(0, -1));
		else if(tv.type == TypedValue.TYPE_STRING) background_top.put("value", a.getResourceId(0, -1));
		else background_top.put("value", -1);
		
		a.getValue(1, tv);
		background_bottom.put("TypedValue", tv.type);
		
		if(tv.type == TypedValue.TYPE_INT_COLOR_RGB8) background_bottom.put("value", a.getColor(1, -1));
		else if(tv.type == TypedValue.TYPE_STRING) background_bottom.put("value", a.getResourceId(1, -1));
		else background_bottom.put("value", -1);
		a.recycle();
	}
	public AutoResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	public AutoResizeRelativeLayout(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
		if(!firstAppear){
			firstAppear = true;
			// scale children from a 320x480 design to the current width, centering vertically
			resize = r*3/2;
			// r is used as the width, which holds when the layout starts at x 0. Example with r
			// 720 and b 1280: resize 1080, rw and rh 2.25, topMargin (1280 - 1080) / 2 = 100, so a
			// child with margins 10 and 20 lands at 22, 145. rw and rh differ only by the
			// truncation in r*3/2 when r is odd.
			rw = (float)r/320.0f;
			rh = (float)resize/480.0f;
			// Negative when b is smaller than resize, which shifts the scaled content upward.
			topMargin = (int)((b-(480.0f*rh))/2);
			
			// Children are positioned before the bands are added, so resizeView never moves the
			// bands.
			resizeView(this);
			ImageView v;

			v = new ImageView(getContext());
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			
			int value = background_top.get("value");
			// A string-typed attribute carries a resource id and becomes the image; any other
			// value is used as a colour, so the -1 fallback shows as opaque white.
			if(background_top.get("TypedValue") == TypedValue.TYPE_STRING) v.setImageResource(value);
			else v.setBackgroundColor(value);
			
			// The top band runs from y 0 to topMargin, which is 0 to 100 in the example above.
			v.layout(0, 0, r, topMargin);
			addView(v);
			
			v = new ImageView(getContext());
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			
			value = background_bottom.get("value");
			if(background_bottom.get("TypedValue") == TypedValue.TYPE_STRING) v.setImageResource(value);
			else v.setBackgroundColor(value);
			
			// The bottom band starts where the scaled design ends, 480 * rh + topMargin (1180 in
			// the example), and runs to b.
			v.layout(0, (int)(480.0f*rh+topMargin), r, b);
			addView(v);
		}
	}

	/**
	 * Reads rw, rh and topMargin, so it must run after onLayout has set them.
	 */
	public void resizeView(ViewGroup v){
		View child;
		LayoutParams lp;
		int l, t, r, b;
		// iTableView2 subtrees keep the positions their own layout gave them.
		if(!(v instanceof iTableView2) && v instanceof ViewGroup){
			for(int j = 0; j < v.getChildCount(); j++){
				child = v.getChildAt(j);
				// Every child must carry RelativeLayout margin params for this cast to work.
				lp = (LayoutParams)child.getLayoutParams();
				
				// Only the left and top margins are read. The size comes from the last measure
				// pass, scaled by rw and rh.
				l = (int)((float)lp.leftMargin*rw);
				t = (int)((float)lp.topMargin*rh+topMargin);
				r = (int)((float)l+(float)child.getMeasuredWidth()*rw);
				b = (int)((float)t+(float)child.getMeasuredHeight()*rh);

				child.layout(l, t, r, b);
				// Any attached animation is restarted from its beginning after the move.
				if(child.getAnimation()!=null) child.getAnimation().start();
				PLog.d(getClass().getSimpleName(), "["+j+"] l : "+l+", t : "+t+", r : "+r+", b : "+b);
				
				// Nested groups are scaled with the same factors, and their children also get
				// topMargin added to their offsets.
				if(child instanceof ViewGroup)
					resizeView((ViewGroup)child);
			}
		}
	}

}
