/*
 * Header fragment with a back button and a tap/shake mode switch. On creation it reads the saved
 * game mode from PreferenceManager and applies it through setChangeTapped. That method enables the
 * opposite button, sets the matching top image, forwards the mode to the visible PlayList or
 * Ranklist and saves it on a background thread. onLayoutChanged hides the switch, or shows it
 * again after reapplying the current mode.
 */
package com.lordevik.shake.sjshake.mainback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.utils.Animation;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticValues;

public class MainBack extends BaseFragment {

	public iMageButton btnBack;
	private RelativeLayout layoutTapWheel;
	Animation ani;
	boolean isAniTabWheel;
	int currentSelect;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(R.layout.mainback, container, false);

		btnBack = (iMageButton)this.view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Disabled before popping so further taps on this button cannot request another
				// pop; a disabled view gets no click callbacks.
				btnBack.setEnabled(false);
				StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.BACK_BTN);
				Super.popView();							
			}
		});

		currentSelect = PreferenceManager.sharedPreferenceManager().getGameModePreference();
		layoutTapWheel = (RelativeLayout) view.findViewById(R.id.layoutTabWheel);
		
		View.OnClickListener btnChangeTapped = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each mode button's tag must hold an integer string, or parseInt throws; 1 means
				// tap and any other value means shake.
				int select = Integer.parseInt(v.getTag().toString());
				setChangeTapped(select);
			}
		};
		
		iMageButton btnTap = (iMageButton) view.findViewById(R.id.btnTap);
		iMageButton btnShake = (iMageButton) view.findViewById(R.id.btnShake);
		
		btnTap.setOnClickListener(btnChangeTapped);
		btnShake.setOnClickListener(btnChangeTapped);
		
		btnTap.setDisableResource(R.drawable.sj_playlist_btn_tap_s);
		btnShake.setDisableResource(R.drawable.sj_playlist_btn_shake_s);
		
		// Applied only after both mode buttons are bound, since setChangeTapped looks them up
		// again and forwards the mode to the visible fragment.
		setChangeTapped(currentSelect);
		
		return this.view;
	}

	/**
	 * An id of -1 hides the back button instead of changing the image; any other id shows it
	 * again. Nothing happens while there is no view.
	 */
	public void setChangeTopImage(int id) {
		if (view != null) {
			iMageButton btnBack=(iMageButton)view.findViewById(R.id.btnBack);
			if (id == -1) {
				btnBack.setVisibility(View.INVISIBLE);
			} else {
				btnBack.setVisibility(View.VISIBLE);
				ImageView imgView=(ImageView)view.findViewById(R.id.topImage);
				imgView.setImageResource(id);
			}
		}
	}
	
	/**
	 * Value 1 selects tap: the tap button is disabled and shake enabled, so only the unselected
	 * mode can be pressed. Any other value does the reverse and shows the shake text. The drawable
	 * passed to setChangeTopImage is never -1, so the back button is made visible again. Unlike
	 * setChangeTopImage, this needs view to be set.
	 */
	private void setChangeTapped(int select) {
		currentSelect = select;
		iMageButton btnTap = (iMageButton) view.findViewById(R.id.btnTap);
		iMageButton btnShake = (iMageButton) view.findViewById(R.id.btnShake);
		
		if( currentSelect == 1) {
			btnTap.setEnabled(false);
			btnShake.setEnabled(true);
			setChangeTopImage(R.drawable.sj_playlist_txt_tap);
		} else {
			btnTap.setEnabled(true);
			btnShake.setEnabled(false);
			setChangeTopImage(R.drawable.sj_playlist_txt_shake);
		}
				
		BaseFragment fragment = Super.visibleFragment();
		
		if(fragment instanceof PlayList){
			((PlayList) fragment).changeTab(currentSelect);
		}
		else if(fragment instanceof Ranklist){
			((Ranklist) fragment).changeTab(currentSelect);
		}
		
		// The preference write runs on a new thread so the click handler does not wait for it.
		new Thread () {
			
			@Override
			public void run() {
				PreferenceManager.sharedPreferenceManager().setGameModePreference(currentSelect);
			}
			
		}.start();
	}

	/**
	 * Hiding only removes the switch. Showing reapplies currentSelect, which also pushes the mode
	 * to whichever fragment is visible at that moment.
	 */
	public void onLayoutChanged(boolean hidden) {
		if (hidden) {
			layoutTapWheel.setVisibility(View.GONE);				
		} else {
			setChangeTapped(currentSelect);
			layoutTapWheel.setVisibility(View.VISIBLE);
			if (!isAniTabWheel) {
				isAniTabWheel = true;
			}					
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
