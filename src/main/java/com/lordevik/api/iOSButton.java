/*
 * Makes a Button that changes its look while it is held down. On a down touch it either darkens
 * its current background with a multiply color filter or swaps in the selected drawable, and it
 * turns the text white. Up and cancel restore the background and the text colors captured in the
 * constructor. Up also fires the listener kept in the public onClick field, but only after a down.
 * setEnabled swaps in the disabled or default drawable before delegating to the base class.
 */
package com.lordevik.api;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class iOSButton extends Button {
	/**
	 * Background captured at construction. It is restored on up or cancel when a selected drawable
	 * exists, and by setEnabled(true).
	 */
	private Drawable defaultDrawable;
	private Drawable selectedDrawable;	
	private Drawable disableDrawable;
	private boolean isClick;
	private Drawable drawable;	
	/**
	 * Color given to the MULTIPLY filter on down when no selected drawable was set.
	 */
	private final int Darker = 0xff555555;
	private ColorStateList defaultTextColor;
	
	public iOSButton(Context context) {
		super(context);
		defaultDrawable = this.getBackground();
		defaultTextColor =this.getTextColors();
	}

	public iOSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultDrawable = this.getBackground();
		defaultTextColor =this.getTextColors();
	}

	public iOSButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultDrawable = this.getBackground();
		defaultTextColor =this.getTextColors();
	}
	
	public void setSelectedResources( int res ){
		selectedDrawable = getResources().getDrawable(res);
	}
	
	public void setDisableResources( int res ){
		disableDrawable = getResources().getDrawable(res);
	}

	/**
	 * Down, up and cancel change the look; other actions are consumed without any change.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{		
		// A disabled button returns false, so the event is not consumed, the look stays unchanged
		// and no click fires.
		if(!isEnabled()) return false;
		// The current background is fetched on every event. The filter set on down is cleared from
		// this same drawable on up or cancel.
		drawable = this.getBackground();

		switch(event.getAction())
		{		
			case MotionEvent.ACTION_UP:							
				if( selectedDrawable == null ){
					drawable.clearColorFilter();
					this.setBackgroundDrawable(drawable);
				}
				else{
					setBackgroundDrawable(defaultDrawable);
				}
				setTextColor(defaultTextColor);
				invalidate();
				// isClick is set only by down, and cancel clears it. A click therefore fires only
				// for a down followed by an up with no cancel between.
				if(isClick)
				{
					if(onClick != null)
					{
						onClick.onClick(this);
					}
				}
				isClick = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if( selectedDrawable == null ){
					drawable.clearColorFilter();
					this.setBackgroundDrawable(drawable);
				}
				else{
					setBackgroundDrawable(defaultDrawable);
				}
				setTextColor(defaultTextColor);
				invalidate();
				isClick = false;
				break;
			case MotionEvent.ACTION_DOWN:	
				if( selectedDrawable == null ){
					drawable.setColorFilter( Darker , PorterDuff.Mode.MULTIPLY);
					this.setBackgroundDrawable(drawable);
				}
				else{
					setBackgroundDrawable( selectedDrawable );
				}
				setTextColor(getResources().getColor(android.R.color.white));
				invalidate();
				isClick = true;
				break;
		}		
		return true;			
	}
	
	public void setEnabled( boolean enabled ){
		if( !enabled ){
			// If setDisableResources was never called, this passes null as the background.
			setBackgroundDrawable( disableDrawable );
		}
		else{
			setBackgroundDrawable( defaultDrawable );
		}
		super.setEnabled( enabled );
	}
	
	public void setOnClickListener(OnClickListener l)
	{
		// The listener is stored only here and not passed to the base class, so clicks arrive only
		// through onTouchEvent.
		onClick = l;
	}
	
	public OnClickListener onClick;

	private float fOffsetX = 0;
	private float fOffsetY = 0;
}
