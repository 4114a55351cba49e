/*
 * A dialog with three button layouts, chosen by the buttonCount passed to the main constructor: 1
 * shows a single check button, 2 a shop positive/negative pair, 3 a play trio plus a sync radio
 * group and an adjust label. The radio choice is loaded from the preference into
 * StaticInfo.CHANGESYNC, and every change is written back to both. Messages are wrapped by
 * breakText, which counts lines in lineCount so setTextDialogMessage can enlarge the root layout
 * for long text. The other constructors inflate no layout, so the view fields stay null.
 */
package com.lordevik.shake.sjshake.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.value.StaticInfo;

public class CustomDialog extends Dialog implements android.widget.RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener{
	
	TextView txt_dialogTitle, txt_dialogMessage;
	TextView txt_play_positive,txt_play_neutral,txt_play_negative;
	TextView txt_shop_positive, txt_shop_negative;
	TextView txt_check_positive;
	
	RadioGroup mSyncRadioGroup;
	TextView txtAdjust;
	
	public EditText txtAdjustment;
	
	
	ImageView dialogbg;
	
	RelativeLayout rootlayout;
	LinearLayout shake_customdialog_layout_play, shake_customdialog_layout_shop,
	shake_customdialog_layout_check;
	
	ImageButton iMgbtn_play_positive, iMgbtn_play_neutral, iMgbtn_play_negative;
	ImageButton iMgbtn_shop_positive, iMgbtn_shop_negative;
	ImageButton iMgbtn_check;
	
	public android.view.View.OnClickListener iMgbtn_shop_positive_listener;
	
	int mbuttonCount, lineCount;
	
	Context mContext;
	
	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects feature
	 * requests once content is added. The transparent window background leaves only the layout's
	 * own background image visible.
	 */
	public CustomDialog(Context context, int buttonCount, String dialog_title, android.view.View.OnClickListener OnClickListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_custom_dialog);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mContext = context; 
		mbuttonCount = buttonCount;
		rootlayout = (RelativeLayout)findViewById(R.id.shake_customdialog_relativelayout_root );
		dialogbg = (ImageView)findViewById(R.id.shake_customdialog_img_bg);
		
		txt_dialogTitle = (TextView)findViewById(R.id.shake_customdialog_txt_title);
		txt_dialogMessage = (TextView)findViewById(R.id.shake_customdialog_txt_message);
		
		
		txt_play_positive = (TextView)findViewById(R.id.shake_customdialog_txt_positive_play);
		txt_play_neutral = (TextView)findViewById(R.id.shake_customdialog_txt_neutral_play);
		txt_play_negative = (TextView)findViewById(R.id.shake_customdialog_txt_negative_play);
		

		txt_shop_positive = (TextView)findViewById(R.id.shake_customdialog_txt_positive_shop);
		txt_shop_negative = (TextView)findViewById(R.id.shake_customdialog_txt_negative_shop);
				
		
		txt_check_positive = (TextView)findViewById(R.id.shake_customdialog_txt_positive_check);
		
		
		
		shake_customdialog_layout_play = (LinearLayout)findViewById(R.id.shake_customdialog_layout_play);
		shake_customdialog_layout_shop = (LinearLayout)findViewById(R.id.shake_customdialog_layout_shop);
		shake_customdialog_layout_check = (LinearLayout)findViewById(R.id.shake_customdialog_layout_check);
		
		iMgbtn_play_positive = (ImageButton)findViewById(R.id.shake_customdialog_img_positive_play);
		iMgbtn_play_neutral = (ImageButton)findViewById(R.id.shake_customdialog_img_neutral_play);
		iMgbtn_play_negative = (ImageButton)findViewById(R.id.shake_customdialog_img_negative_play);
		
		iMgbtn_shop_positive = (ImageButton)findViewById(R.id.shake_customdialog_img_positive_shop);
		iMgbtn_shop_negative = (ImageButton)findViewById(R.id.shake_customdialog_img_negative_shop);
		
		iMgbtn_check = (ImageButton)findViewById(R.id.shake_customdialog_img_positive_check);
		
		
		iMgbtn_play_positive.setOnClickListener(OnClickListener);
		iMgbtn_play_neutral.setOnClickListener(OnClickListener);
		iMgbtn_play_negative.setOnClickListener(OnClickListener);
		
		// The shop positive button always routes through this dialog's onClick, so it can call
		// iMgbtn_shop_positive_listener or dismiss when none is set.
		iMgbtn_shop_positive.setOnClickListener(this);
		iMgbtn_shop_negative.setOnClickListener(OnClickListener);
		
		// With no external listener, the check button dismisses the dialog through onClick.
		if(OnClickListener == null)
		{
			iMgbtn_check.setOnClickListener(this);
		}
		else
		{
			iMgbtn_check.setOnClickListener(OnClickListener);
		}
		
			
		txtAdjust = (TextView)findViewById(R.id.txtAdjust);
		mSyncRadioGroup = (RadioGroup)findViewById(R.id.shake_customdialog_radiobutton);
		// The listener is attached before the initial check below, so that check fires
		// onCheckedChanged and writes the just-loaded value back to the preference.
		mSyncRadioGroup.setOnCheckedChangeListener(this);
		
		
		
		StaticInfo.sharedStaticInfo().CHANGESYNC = PreferenceManager.sharedPreferenceManager().getSyncChagePreference();
		
		if(StaticInfo.sharedStaticInfo().CHANGESYNC)
		{
			mSyncRadioGroup.check(R.id.Shake_RadioButton_Sync2);
		}
		else
		{
			if(!StaticInfo.sharedStaticInfo().CHANGESYNC)
			{
				mSyncRadioGroup.check(R.id.Shake_RadioButton_Sync1);
			}
		}

		// Any count other than 1 to 3 leaves visibility as the layout defines it and does not set
		// the title.
		switch(mbuttonCount)
		{
		case 1:
			shake_customdialog_layout_play.setVisibility(View.GONE);
			shake_customdialog_layout_shop.setVisibility(View.GONE);
			shake_customdialog_layout_check.setVisibility(View.VISIBLE);
			
			mSyncRadioGroup.setVisibility(View.GONE);
			
			txtAdjust.setVisibility(View.GONE);
			
			txt_dialogTitle.setText(dialog_title);
			break;
			
		case 2:
			shake_customdialog_layout_play.setVisibility(View.GONE);
			shake_customdialog_layout_shop.setVisibility(View.VISIBLE);
			shake_customdialog_layout_check.setVisibility(View.GONE);
			
			mSyncRadioGroup.setVisibility(View.GONE);
			
			txtAdjust.setVisibility(View.GONE);
			
			txt_dialogTitle.setText(dialog_title);
			break;
			
		case 3:
			shake_customdialog_layout_play.setVisibility(View.VISIBLE);
			shake_customdialog_layout_shop.setVisibility(View.GONE);
			shake_customdialog_layout_check.setVisibility(View.GONE);
			
			mSyncRadioGroup.setVisibility(View.VISIBLE);
			
			txtAdjust.setVisibility(View.VISIBLE);
			
			txt_dialogTitle.setText(dialog_title);
			break;
		}
	}
	
	/**
	 * A touch listener, separate from the click routing that onClick does for this button.
	 */
	public void setShopListener(View.OnTouchListener touchListener)
	{
		iMgbtn_shop_positive.setOnTouchListener(touchListener);
	}
	
	/**
	 * lineCount is reset here because breakText only adds to it. Text wraps at 320 pixels. Beyond
	 * three lines the root grows; for five lines it becomes 390+2*21 = 432 wide and 225+3*22 = 291
	 * high. The new RelativeLayout.LayoutParams replace the old ones, including any rules they
	 * held.
	 */
	public void setTextDialogMessage(String message){
		
		lineCount = 0;
		String breaks_message = breakText(txt_dialogMessage.getPaint(), message, 320);
		txt_dialogMessage.setText(breaks_message); 
		
		if ( lineCount > 3 )
		{
			int x =390+((lineCount-3)*21);
			int y =225+((lineCount-2)*22);		
			RelativeLayout.LayoutParams  lp = new  RelativeLayout.LayoutParams(x, y);
			rootlayout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Same as the String version but wraps at 390 pixels and grows faster; for five lines the root
	 * becomes 400+2*21 = 442 by 300+3*50 = 450.
	 */
	public void setTextDialogMessage(int id) {
		lineCount = 0;
		String breaks_message = breakText(txt_dialogMessage.getPaint(), id, 390);
		txt_dialogMessage.setText(breaks_message);
		
		if ( lineCount > 3 )
		{
			int x =400+((lineCount-3)*21);
			int y =300+((lineCount-2)*50);		
			RelativeLayout.LayoutParams  lp = new  RelativeLayout.LayoutParams(x, y);
			rootlayout.setLayoutParams(lp);
		}
	}
	
	public void setTextPlayDialogButton(String positive, String neutral, String negative){
		txt_play_positive.setText(positive);
		txt_play_neutral.setText(neutral);
		txt_play_negative.setText(negative);
	}
	
	public void setTextShopDialogButton(String positive, String negative){
		txt_shop_positive.setText(positive);
		txt_shop_negative.setText(negative);
	}
	
	public void setTextCheckDialogButton(String positive)
	{
		txt_check_positive.setText(positive);
	}
	
	public CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Keeps StaticInfo.CHANGESYNC and the stored preference in step: Sync1 means false, Sync2
	 * means true.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch(checkedId)
		{
		case R.id.Shake_RadioButton_Sync1:
			
			PLog.v("Radio", "Sync1");
			StaticInfo.sharedStaticInfo().CHANGESYNC = false;
			PreferenceManager.sharedPreferenceManager().setSyncChagePreference(false);
			break;
			
		case R.id.Shake_RadioButton_Sync2:
			
			PLog.v("Radio", "Sync2");
			StaticInfo.sharedStaticInfo().CHANGESYNC = true;
			PreferenceManager.sharedPreferenceManager().setSyncChagePreference(StaticInfo.sharedStaticInfo().CHANGESYNC);
			
		}
	}

	/**
	 * Only the check button and shop positive reach here; the other buttons use the listener given
	 * to the constructor.
	 */
	@Override
	public void onClick(View v) {
		
		if( v == iMgbtn_check )
		{
			dismiss();
		}
		else if( v == iMgbtn_shop_positive )
		{
			if(iMgbtn_shop_positive_listener == null)
			{
				dismiss();
			}
			else
			{
				iMgbtn_shop_positive_listener.onClick(iMgbtn_shop_positive);
			}
		}
	}
	
	
	/**
	 * Paint.breakText with measureForwards true returns how many leading characters fit in
	 * breakWidth, and the loop cuts that many off as one line each time. For example, "abcdef"
	 * with four characters fitting gives "abcd\nef" and adds 2 to lineCount. The loop stops when
	 * breakText returns 0, either because the text is used up or because the next character is
	 * wider than breakWidth, in which case the rest is left out. The final newline is removed, and
	 * empty input returns "" without changing lineCount.
	 */
	public String breakText(Paint textPaint, String strText, int breakWidth)
	{
		StringBuilder sb = new StringBuilder();
		int endValue;
		
		do{
			endValue = textPaint.breakText(strText, true, breakWidth, null);
			
			if (endValue > 0)
			{
				sb.append(strText.substring(0, endValue)).append("\n");
				strText = strText.substring(endValue);
				lineCount++;
			}
		}while (endValue > 0);
		
		if (sb.length() != 0)
		{
			return sb.toString().substring(0, sb.length() -1);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Loads the string resource through mContext, so it needs the main constructor; the wrapping
	 * and line counting match the String overload.
	 */
	public String breakText(Paint textPaint, int id, int breakWidth)
	{
		String strText = mContext.getResources().getString(id);
		StringBuilder sb = new StringBuilder();
		int endValue;
		
		do{
			endValue = textPaint.breakText(strText, true, breakWidth, null);
			
			if (endValue > 0)
			{
				sb.append(strText.substring(0, endValue)).append("\n");
				strText = strText.substring(endValue);
				lineCount++;
			}
		}while (endValue > 0);
		
		if (sb.length() == 0)
		{
			return "";
		}
		return sb.toString().substring(0, sb.length() -1);
	}
	
	/**
	 * Stores the listener that onClick calls when the shop positive button is clicked; while it is
	 * null, that button only dismisses.
	 */
	public void setOnClickListenerShopNegative(android.view.View.OnClickListener l) {
		iMgbtn_shop_positive_listener = l; 
	}

}
