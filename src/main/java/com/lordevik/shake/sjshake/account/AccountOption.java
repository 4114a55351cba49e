/*
 * Shows five on/off settings (background music, effect sound, automatic ranking update, game
 * guide, vibration) and saves each change through PreferenceManager. For every option a boolean
 * field mirrors the stored preference, a ToggleButton starts checked to match, and a pair of on
 * and off images shows the active state. A click flips the boolean, refreshes that option's images
 * through setOptionToggle by key, and writes the new value back. Keys run from 1 to 5 in the order
 * above, shared by the initial loop in onCreateView and by onClick.
 */
package com.lordevik.shake.sjshake.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.PreferenceManager;

public class AccountOption extends BaseFragment implements View.OnClickListener {
	/*
	 * Protected
	 */

	protected boolean _BGMChecked;
	/**
	 * These booleans, with _BGMChecked above, are the state the images show; each ToggleButton
	 * toggles itself on click, and the two stay in step only because both start from the same
	 * stored value.
	 */
	protected boolean _EffectChecked;
	protected boolean _AutoRankChecked;
	protected boolean _GuideChecked;
	protected boolean _VibrateChecked;

	/**
	 * Each option has an on and an off image; setOptionToggle shows exactly one of the pair.
	 */
	protected ImageView _ImgBGMOn;
	protected ImageView _ImgBGMOff;

	protected ImageView _ImgEFSOn;
	protected ImageView _ImgEFSOff;

	protected ImageView _ImgRUPOn;
	protected ImageView _ImgRUPOff;

	protected ImageView _ImgGGDOn;
	protected ImageView _ImgGGDOff;

	protected ImageView _ImgVBROn;
	protected ImageView _ImgVBROff;

	protected ToggleButton _BtnBGM;
	protected ToggleButton _BtnEffectSound;
	protected ToggleButton _BtnAutoRankingUpdate;
	protected ToggleButton _BtnGameGuide;
	protected ToggleButton _BtnVibrate;

	/**
	 * Root view, kept so setOptionToggle can post onto its message queue.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Super.mainBack.setChangeTopImage(R.drawable.sj_option_txt_option);

		view = inflater.inflate(R.layout.shake_account_option, container, false);

		// Stored preferences are read only here, once per view creation.
		_BGMChecked = PreferenceManager.sharedPreferenceManager().getBGMPreference();
		_EffectChecked = PreferenceManager.sharedPreferenceManager().getEffectPreference();
		_AutoRankChecked = PreferenceManager.sharedPreferenceManager().getAutoRankPreference();
		_GuideChecked = PreferenceManager.sharedPreferenceManager().getGameGuidePreference();
		_VibrateChecked = PreferenceManager.sharedPreferenceManager().getVibrationPreference();

		_ImgBGMOn = (ImageView) view.findViewById(R.id.shake_account_option_img_bgmon);
		_ImgEFSOn = (ImageView) view.findViewById(R.id.shake_account_option_img_efson);
		_ImgRUPOn = (ImageView) view.findViewById(R.id.shake_account_option_img_rupon);
		_ImgGGDOn = (ImageView) view.findViewById(R.id.shake_account_option_img_ggdon);
		_ImgVBROn = (ImageView) view.findViewById(R.id.shake_account_option_img_vbron);

		_ImgBGMOff = (ImageView) view.findViewById(R.id.shake_account_option_img_bgmoff);
		_ImgEFSOff = (ImageView) view.findViewById(R.id.shake_account_option_img_efsoff);
		_ImgRUPOff = (ImageView) view.findViewById(R.id.shake_account_option_img_rupoff);
		_ImgGGDOff = (ImageView) view.findViewById(R.id.shake_account_option_img_ggdoff);
		_ImgVBROff = (ImageView) view.findViewById(R.id.shake_account_option_img_vbroff);

		_BtnBGM = (ToggleButton) view.findViewById(R.id.account_option_bgm_togglebutton);
		_BtnBGM.setChecked(_BGMChecked);
		_BtnBGM.setOnClickListener(this);

		_BtnEffectSound = (ToggleButton) view.findViewById(R.id.account_option_efs_togglebutton);
		_BtnEffectSound.setChecked(_EffectChecked);
		_BtnEffectSound.setOnClickListener(this);

		_BtnAutoRankingUpdate = (ToggleButton) view.findViewById(R.id.account_option_rup_togglebutton);
		_BtnAutoRankingUpdate.setChecked(_AutoRankChecked);
		_BtnAutoRankingUpdate.setOnClickListener(this);

		_BtnGameGuide = (ToggleButton) view.findViewById(R.id.account_option_ggd_togglebutton);
		_BtnGameGuide.setChecked(_GuideChecked);
		_BtnGameGuide.setOnClickListener(this);

		_BtnVibrate = (ToggleButton) view.findViewById(R.id.account_option_vbr_togglebutton);
		_BtnVibrate.setChecked(_VibrateChecked);
		_BtnVibrate.setOnClickListener(this);

		// Keys 1 through 5 (i < 6) set the starting image of every option.
		for (int i = 1; i < 6; i++) {
			setOptionToggle(i);
		}

		return view;
	}

	// Shows the on or off image of the option with the given key (1 to 5)
	protected void setOptionToggle(int iKey) {
		// Keys outside 1 to 5 match no case and change nothing.
		switch (iKey) {
		case 1:
			// view.post defers the visibility change to the UI thread's queue, which also lets the
			// calls made from onCreateView run once the returned view is attached.
			view.post(new Runnable() {

				@Override
				public void run() {
					// GONE, unlike INVISIBLE, also frees the hidden image's layout space.
					if (_BGMChecked == true) {
						_ImgBGMOn.setVisibility(View.VISIBLE);
						_ImgBGMOff.setVisibility(View.GONE);
					} else {
						_ImgBGMOn.setVisibility(View.GONE);
						_ImgBGMOff.setVisibility(View.VISIBLE);
					}
				}

			});
			break;
		case 2:
			view.post(new Runnable() {

				@Override
				public void run() {
					if (_EffectChecked == true) {
						_ImgEFSOn.setVisibility(View.VISIBLE);
						_ImgEFSOff.setVisibility(View.GONE);
					} else {
						_ImgEFSOn.setVisibility(View.GONE);
						_ImgEFSOff.setVisibility(View.VISIBLE);
					}
				}

			});
			break;
		case 3:
			view.post(new Runnable() {

				@Override
				public void run() {
					if (_AutoRankChecked == true) {
						_ImgRUPOn.setVisibility(View.VISIBLE);
						_ImgRUPOff.setVisibility(View.GONE);
					} else {
						_ImgRUPOn.setVisibility(View.GONE);
						_ImgRUPOff.setVisibility(View.VISIBLE);
					}
				}

			});
			break;
		case 4:
			view.post(new Runnable() {

				@Override
				public void run() {
					if (_GuideChecked == true) {
						_ImgGGDOn.setVisibility(View.VISIBLE);
						_ImgGGDOff.setVisibility(View.GONE);
					} else {
						_ImgGGDOn.setVisibility(View.GONE);
						_ImgGGDOff.setVisibility(View.VISIBLE);
					}
				}

			});
			break;
		case 5:
			view.post(new Runnable() {

				@Override
				public void run() {
					if (_VibrateChecked == true) {
						_ImgVBROn.setVisibility(View.VISIBLE);
						_ImgVBROff.setVisibility(View.GONE);
					} else {
						_ImgVBROn.setVisibility(View.GONE);
						_ImgVBROff.setVisibility(View.VISIBLE);
					}
				}

			});
			break;
		}
	}

	/**
	 * Trace for music: with _BGMChecked false, a click makes it true, queues the on image to show
	 * and saves true; a second click reverses all three.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_option_bgm_togglebutton:
			// The flip never reads the ToggleButton's own checked state, so the field alone drives
			// both the image and the saved value.
			if (_BGMChecked == false) {
				_BGMChecked = true;
			} else {
				_BGMChecked = false;
			}
			setOptionToggle(1);
			// Each click saves its preference at once, not when the view is left.
			PreferenceManager.sharedPreferenceManager().setBGMPreference(_BGMChecked);
			break;
		case R.id.account_option_efs_togglebutton:
			if (_EffectChecked == false) {
				_EffectChecked = true;
			} else {
				_EffectChecked = false;
			}
			setOptionToggle(2);
			PreferenceManager.sharedPreferenceManager().setEffectPreference(_EffectChecked);
			break;
		case R.id.account_option_rup_togglebutton:
			if (_AutoRankChecked == false) {
				_AutoRankChecked = true;
			} else {
				_AutoRankChecked = false;
			}
			setOptionToggle(3);
			PreferenceManager.sharedPreferenceManager().setAutoRankPreference(_AutoRankChecked);
			break;
		case R.id.account_option_ggd_togglebutton:
			if (_GuideChecked == false) {
				_GuideChecked = true;
			} else {
				_GuideChecked = false;
			}
			setOptionToggle(4);
			PreferenceManager.sharedPreferenceManager().setGameGuidePreference(_GuideChecked);
			break;
		case R.id.account_option_vbr_togglebutton:
			if (_VibrateChecked == false) {
				_VibrateChecked = true;
			} else {
				_VibrateChecked = false;
			}
			setOptionToggle(5);
			PreferenceManager.sharedPreferenceManager().setVibrationPreference(_VibrateChecked);
			break;
		}

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

}
