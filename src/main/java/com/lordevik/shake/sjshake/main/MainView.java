/*
 * Main menu fragment: on creation it binds the logo, decoration images and six buttons and routes
 * every button click to onClick, and on its first resume it starts a timed intro. The intro drives
 * a repeating speaker animation through the handler and staggered entrance animations for the
 * buttons, logo and people image. Each button except play logs a Flurry event and pushes a new
 * fragment through Super.pushView. Play does the same, but only once per created view, guarded by
 * mPlayButtonFlag. Every click ends by playing a sound effect through StaticValues.
 */
package com.lordevik.shake.sjshake.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.about.About;
import com.lordevik.shake.sjshake.account.AccountList;
import com.lordevik.shake.sjshake.cardlist.CardMenu;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.shop.Shop;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.StaticValues;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MainView extends BaseFragment implements View.OnClickListener {
	private ImageView imgLogo, imgPeople_1, imgPeople_2, imgAccount, imgRank;
	private ImageView imgSpeaker;
	private boolean isRepeatEnd;
	boolean mPlayButtonFlag;

	/**
	 * Counts speaker animation runs started by the handler; it is never reset here, so the speaker
	 * loop runs only once per fragment instance.
	 */
	int frame = 0;
	/**
	 * Cleared on the first onResume so the intro sequence plays once per fragment instance, not on
	 * every later resume of this screen.
	 */
	public boolean isFirst = true;

	private iMageButton btnPlay, btnAccount, btnRank, btnAbout, btnCard, btnShop; 
	
	
	/**
	 * What 1 starts the speaker animation and re-posts itself every 900 ms until frame reaches 17.
	 * The first message sets frame to 1, so the animation starts 17 times over roughly 14.4 s.
	 * What 2 only re-posts itself every 800 ms while isRepeatEnd stays true.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				frame++;
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.speaker);
				imgSpeaker.startAnimation(ani);
				if (frame < 17) handler.sendEmptyMessageDelayed(1, 900);
			} else if ( msg.what == 2 ) {
				if ( isRepeatEnd) handler.sendEmptyMessageDelayed(2, 800);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(R.layout.shake_main, container, false);
		
		imgLogo = (ImageView)this.view.findViewById(R.id.sj_main_img_logo);
		imgPeople_1 = (ImageView)this.view.findViewById(R.id.sj_main_img_people1);
		imgPeople_2 = (ImageView)this.view.findViewById(R.id.sj_main_img_people2);
		imgAccount = (ImageView)this.view.findViewById(R.id.sj_main_img_account);
		imgRank = (ImageView)this.view.findViewById(R.id.sj_main_img_rank);
		imgSpeaker = (ImageView)this.view.findViewById(R.id.sj_main_img_speaker);
		
		btnPlay = (iMageButton)this.view.findViewById(R.id.btnPlay);
		btnAccount = (iMageButton)this.view.findViewById(R.id.btnAccount);
		btnRank = (iMageButton) this.view.findViewById(R.id.btnRank);
		btnAbout = (iMageButton) this.view.findViewById(R.id.btnAbout);
		btnShop = (iMageButton) this.view.findViewById(R.id.shake_main_btn_shop);
		btnCard = (iMageButton) this.view.findViewById(R.id.btnCard);
		
		btnPlay.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		btnRank.setOnClickListener(this);
		btnAbout.setOnClickListener(this);		
		btnShop.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		
		// Reset on every view creation, so a rebuilt view accepts one play press again.
		this.mPlayButtonFlag = true;

		return this.view;
	}
	@Override
	public void onResume() {
		super.onResume();

		if ( isFirst ) {
			isFirst = false;
			isRepeatEnd = true;
			handler.sendEmptyMessage(1);

			// Entrance timings: shop, rank, about and account start 300 ms apart from 2300 ms,
			// then play, card, logo and people follow 500 ms apart up to 5300 ms. Rank and account
			// use the negated translate values of shop and about.
			com.lordevik.shake.sjshake.utils.Animation anishop = new com.lordevik.shake.sjshake.utils.Animation();
			anishop.setDelayed(2300);
			anishop.setTranslate(0, -200, 0, 30);
			anishop.setDuration(500);
			anishop.start(btnShop);

			com.lordevik.shake.sjshake.utils.Animation aniRank = new com.lordevik.shake.sjshake.utils.Animation();
			aniRank.setDelayed(2600);
			aniRank.setTranslate(0, 200, 0, -30);
			aniRank.setDuration(500);
			aniRank.start(btnRank);
			aniRank.start(imgRank);

			com.lordevik.shake.sjshake.utils.Animation aniAbout = new com.lordevik.shake.sjshake.utils.Animation();
			aniAbout.setDelayed(2900);
			aniAbout.setTranslate(0, -200, 0, 30);
			aniAbout.setDuration(500);
			aniAbout.start(btnAbout);

			com.lordevik.shake.sjshake.utils.Animation aniAccount = new com.lordevik.shake.sjshake.utils.Animation();
			aniAccount.setDelayed(3200);
			aniAccount.setTranslate(0, 200, 0, -30);
			aniAccount.setDuration(500);
			aniAccount.start(btnAccount);
			aniAccount.start(imgAccount);

			
			com.lordevik.shake.sjshake.utils.Animation aniPlay = new com.lordevik.shake.sjshake.utils.Animation();
			aniPlay.setDelayed(3800);
			aniPlay.setAlpha(0.0f, 1.0f);
			aniPlay.setScale(1.0f, 0.0f, 1.0f, 0.0f);
			aniPlay.setDuration(500);
			aniPlay.start(btnPlay);
			
			com.lordevik.shake.sjshake.utils.Animation aniCard = new com.lordevik.shake.sjshake.utils.Animation();
			aniCard.setAlpha(0.0f, 1.0f);
			aniCard.setDelayed(4300);
			aniCard.setDuration(500);
			aniCard.start(btnCard);

			com.lordevik.shake.sjshake.utils.Animation aniLogo = new com.lordevik.shake.sjshake.utils.Animation();
			aniLogo.setTranslate(-320, 0);
			aniLogo.setDelayed(4800);
			aniLogo.setDuration(500);
			aniLogo.start(imgLogo);

			com.lordevik.shake.sjshake.utils.Animation aniPeople = new com.lordevik.shake.sjshake.utils.Animation();
			aniPeople.setAlpha(0.7f, 0.0f);
			aniPeople.setDelayed(5300);
			aniPeople.setScale(1.5f, 1.0f, 1.5f, 1.0f);
			aniPeople.setDuration(600);
			aniPeople.start(imgPeople_2);
		}
	}
	
	@Override
	public void onPause() {
		// Pauses the shared sound effects whenever this screen leaves the foreground; onClick
		// starts them through playEffect.
		StaticValues.sharedStaticValues().pauseEffect();
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The speaker messages still pending would load their animation with no activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCard:{
			// Each navigation case logs a Flurry event named Main#<button> with View=Main and
			// Click=<button> parameters, then pushes a fresh fragment instance.
			Map<String, String> map = new HashMap<String, String>();
			map.put("View", "Main");
			map.put("Click", "Card");
			FlurryAgent.onEvent("Main#Card", map);
			
			CardMenu frag = new CardMenu();
			Super.pushView(frag);
		} break;
		
		case R.id.btnAccount: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("View", "Main");
			map.put("Click", "Account");
			FlurryAgent.onEvent("Main#Account", map);
			
			AccountList frag = new AccountList();
			Super.pushView(frag);
		} break;
		case R.id.btnRank:{
			Map<String, String> map = new HashMap<String, String>();
			map.put("View", "Main");
			map.put("Click", "Rank");
			FlurryAgent.onEvent("Main#Rank", map);	
			
			Ranklist  frag = new Ranklist();
			Super.pushView(frag);
		} break;
			
		case R.id.btnAbout:{
				
			Map<String, String> map = new HashMap<String, String>();
			map.put("View", "Main");
			map.put("Click", "About");
			FlurryAgent.onEvent("Main#About", map);
			
			About frag = new About();
			Super.pushView(frag);
		} break;
		case R.id.shake_main_btn_shop:{
			Map<String, String> map = new HashMap<String, String>();
			map.put("View", "Main");
			map.put("Click", "Shop");
			FlurryAgent.onEvent("Main#Shop", map);
			
			Shop frag = new Shop();
			Super.pushView(frag);
		} break;
			
		case R.id.btnPlay:
			if (mPlayButtonFlag) {
				// Only the first press is handled; later presses are ignored until the view changes
				mPlayButtonFlag = false;				
				Super.tracker.trackEvent("Clicks", "Button", "Clicked", 77);
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("View", "Main");
					map.put("Click", "PlayList");
					FlurryAgent.onEvent("Main#PlayList", map);
				}
				
				PlayList frag = new PlayList();
				Super.pushView(frag);
			}
			break;
		}
		
		// Runs after the switch for every click, including play presses ignored by
		// mPlayButtonFlag, so those still make the play sound; all other buttons share
		// MAIN_BUTTON.
		if (v.getId() == R.id.btnPlay) StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.MAIN_PLAY);
		else StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.MAIN_BUTTON);
	}
}
