/*
 * Shows the game's song list next to a side menu of play options: mode, difficulty, speed, mirror
 * and hidden. The options are read from PreferenceManager when the view is made and written back
 * when a menu closes. A worker thread runs reloadPlayList, which either uses the play list cached
 * in the database or posts a request whose reply reaches didReceiveResponse. Both paths fill
 * tblPlayListSource, _listScore and arrGradeKeys before a new PlayListAdapter is attached. Each
 * adapter build also switches the header between its card-in-use and insert-card states by
 * _useCard. Tapping a row opens a Detail dialog for an unlocked song or a MiniShop for a locked
 * one, and only when neither dialog is showing.
 */
package com.lordevik.shake.sjshake.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.cardlist.PlayListDeck;
import com.lordevik.shake.sjshake.utils.AnimationView;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.utils.iTableAdapter;
import com.lordevik.shake.sjshake.utils.iTableView;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayList extends BaseFragment implements SongListLisener, View.OnClickListener{
	
	/**
	 * Song objects from the list JSON, each read for title, cover, during, songuid, status,
	 * purchased and short_play_card; null until a list has been parsed.
	 */
	private JSONArray 	tblPlayListSource;
	/**
	 * Best scores indexed [mode-1][difficulty-1][song position], built as 2 modes by 4
	 * difficulties by song count; rows show a score of 0 or -1 as NONE.
	 */
	private int[][][] _listScore;

	private PlayListAdapter tblPlayListAdapter;
	private iTableView tblPlayList;

	/**
	 * _layoutBigCard is the side menu root, which useCard covers with a full-size card view;
	 * _layoutUseCard and _btninCard are the two header states each adapter build switches between.
	 */
	private RelativeLayout _layoutBigCard, _layoutUseCard;
	private iMageButton _btnGameSpeed , _btninCard;
	private ImageView _imgUseCard, _imgGradeCard, _imgName;
	private iMageView btnUseCardView;
	private LinearLayout _useCardLayout;
	/**
	 * Card in use, or null when none; getCell checks it to decide locks and every SongStorage
	 * receives it.
	 */
	private CardInfo _bigCardInfo;
	/**
	 * _clickMode is true while the mode menu is open; _useCard decides which header state the next
	 * adapter build shows.
	 */
	private boolean _clickMode , _useCard;
	
	/**
	 * Mode and difficulty also index _listScore, so they must stay within 1..2 and 1..4.
	 */
	private int _iGameMode;
	private int _iGameDifficulty;
	private int _iGameSpeed; // 게임 속도
	private boolean currentHidden;
	private boolean currentMirror;
	
	/**
	 * Kept so a row tap can check isShowing and avoid opening a second dialog over a visible one.
	 */
	private Detail _detail;
	private MiniShop _miniShop;
	
	/**
	 * Row slide-in animation, set again after each adapter rebuild so new rows animate.
	 */
	private LayoutAnimationController controller;
	
	private PlayListThread _palylistThread;
	
	DownloadUtils _downloadUtil;
	
	/**
	 * Grade names in list order; a card unlocks a song when the card's grade sits at the same or
	 * an earlier index than the grade the song requires.
	 */
	private ArrayList<String> arrGradeKeys;
	
	/**
	 * Runs reloadPlayList off the UI thread; a true flag forces a server request even when the
	 * cache is current.
	 */
	public class PlayListThread extends Thread {
		private boolean _flag;
		
		PlayListThread(boolean flag){
			_flag = flag;
		}
		
		@Override
		public void run(){
			reloadPlayList(_flag);
		}
	}
	
	/**
	 * Order matters: the view must be inflated and _btnGameSpeed found before the side-menu
	 * setters run, since they look up or use those views. setSideMenuLevel(int) also closes every
	 * menu part, so the fragment opens with menus hidden.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mSettingFrame = new AnimationView();
		
		SongMessager.getInstance().putSongListLisener(this);
		
		view = inflater.inflate(R.layout.playlist, container , false);

		_layoutBigCard = (RelativeLayout)view.findViewById(R.id.shake_playlist_sidemenu);

		_iGameMode = PreferenceManager.sharedPreferenceManager().getGameModePreference();
     	_iGameDifficulty = PreferenceManager.sharedPreferenceManager().getLevelPreference(); // 1:easy ,2:normal , 3:hard , 4:extream
     	_iGameSpeed = PreferenceManager.sharedPreferenceManager().getSpeedPreference();
        currentMirror = PreferenceManager.sharedPreferenceManager().getMirrorPreference();
        currentHidden = PreferenceManager.sharedPreferenceManager().getHiddenPreference();

        // set clickListener
        view.findViewById(R.id.shake_playlist_btn_mode).setOnClickListener(this);
        view.findViewById(R.id.shake_playlist_btn_level).setOnClickListener(this);
        view.findViewById(R.id.playlist_sidemenu_bg).setOnClickListener(this); // sidemenuBackground
       
        _btnGameSpeed = (iMageButton) view.findViewById(R.id.btnGameSpeed); 
        _btnGameSpeed.setOnClickListener(this);
        view.findViewById(R.id.btnHidden).setOnClickListener(this);
        view.findViewById(R.id.btnMirror).setOnClickListener(this);
        view.findViewById(R.id.btnEasy).setOnClickListener(this);
    	view.findViewById(R.id.btnNormal).setOnClickListener(this);
    	view.findViewById(R.id.btnHard).setOnClickListener(this);
    	view.findViewById(R.id.btnExtreme).setOnClickListener(this);
    	_btninCard = (iMageButton) view.findViewById(R.id.playlist_section);
    	_btninCard.setOnClickListener(this);
    	view.findViewById(R.id.shake_playlist_btn_usecard).setOnClickListener(this);
    	
    	_layoutUseCard = (RelativeLayout) view.findViewById(R.id.shake_playlist_layout_usecard);
    	
    	_imgUseCard = (ImageView) view.findViewById(R.id.shake_playlist_img_usecard); // 상단카드 이미지
    	_imgGradeCard = (ImageView) view.findViewById(R.id.shake_playlist_img_cardgrade);
    	_imgName = (ImageView) view.findViewById(R.id.shake_playlist_img_membername); 

        // These setters both store the values into the fields and pick the matching button images.
        setSideMenuLevel(_iGameDifficulty);
        setSideMenuGameSpeed(_iGameSpeed);
        setSideMenuHidden(currentHidden);
        setSideMenuMirror(currentMirror);
        
        imgEffectEasy = (ImageView)view.findViewById(R.id.shake_playlist_img_easy);
        imgEffectNormal = (ImageView)view.findViewById(R.id.shake_playlist_img_normal);
        imgEffectHard = (ImageView)view.findViewById(R.id.shake_playlist_img_hard);
        imgEffectExtreme = (ImageView)view.findViewById(R.id.shake_playlist_img_extreme);
        

     	// This first adapter is not attached yet; the table gets one once a list is loaded. Being
     	// non-null lets changeTab rebuild before then.
     	tblPlayListAdapter = new PlayListAdapter(false);
     	tblPlayList = (iTableView) view.findViewById(R.id.tblPlayList);
		
		AnimationSet set = new AnimationSet(true);

        // Each row slides from one own width to the left into place over 300 ms; the 0.5 delay
        // staggers rows by half that, 150 ms apart.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        set.addAnimation(animation);
        controller = new LayoutAnimationController(set, 0.5f);
		
		tblPlayList.setLayoutAnimation(controller);

		PLog.d("playlist", "_bigCardInfo : "+_bigCardInfo);


		// onDestroyView joins this thread, so the loader finishes before the view goes away.
		_palylistThread = new PlayListThread(false);
		_palylistThread.start();
     	
		return view;
	}

	public void onClick(View v) {
		switch(v.getId() ){
		  
		// Closing saves all four options and hides background, level and mode menus; opening shows
		// only the dim background and the mode menu.
		case R.id.shake_playlist_btn_mode:
			if(_clickMode == true){
				setSideMenuBackground(false);
				setSideMenuLevel(false);
				setSideMenuMode(false);

				PreferenceManager.sharedPreferenceManager().setMirrorPreference(currentMirror);
				PreferenceManager.sharedPreferenceManager().setHiddenPreference(currentHidden);
				PreferenceManager.sharedPreferenceManager().setSpeedPreference(_iGameSpeed);
				PreferenceManager.sharedPreferenceManager().setLevelPreference(_iGameDifficulty);
				
				_clickMode = false;
				
			}else{
				setSideMenuBackground(true);
				setSideMenuMode(true);
				_clickMode = true;
			}
			break;
    	case R.id.shake_playlist_btn_level:
    		
    		// Clears every effect image first so only the current difficulty's button animates.
    		imgEffectEasy.setBackgroundResource(0);
    		imgEffectNormal.setBackgroundResource(0);
    		imgEffectHard.setBackgroundResource(0);
    		imgEffectExtreme.setBackgroundResource(0);
    		
    		if(_iGameDifficulty==1){
    			mSettingFrame.setFrameAnimation("PlayList", Super, imgEffectEasy, "EASY", 100);
    		}else if(_iGameDifficulty==2){
    			mSettingFrame.setFrameAnimation("PlayList", Super, imgEffectNormal, "NORMAL", 100);
    		}else if(_iGameDifficulty==3){
    			mSettingFrame.setFrameAnimation("PlayList", Super, imgEffectHard, "HARD", 100);
    		}else if(_iGameDifficulty==4){
    			mSettingFrame.setFrameAnimation("PlayList", Super, imgEffectExtreme, "EXTREME", 100);
    		}
    		
    		// With a difficulty outside 1..4 no frame was set before this start.
    		mSettingFrame.startFrameAnimation();
    		
    		setSideMenuBackground(true);
    		setSideMenuLevel(true);
    		
    		break;
    		
        // Dropping the card resets the list to its no-card locks before the deck opens. The deck
        // dialog toggles: if one tagged playlistDeck exists it is removed, otherwise a new
        // PlayListDeck is shown and put on the back stack.
        case R.id.playlist_section: // 버튼
		{
			// 사용카드 눌렀을때.
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("View", "Playlist");
			flurryParams.put("Click", "InsertCardSection");
			FlurryAgent.onEvent("Playlist#InsertCardSection", flurryParams);
			_useCard = false;
			tblPlayListAdapter = null;
        	tblPlayListAdapter = new PlayListAdapter(_useCard);
    		tblPlayList.setAdapter(tblPlayListAdapter);
    		
    		_bigCardInfo = null;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("playlistDeck");

			if (prev != null) {
				ft.remove(prev);
				ft.commit();
			} else {
				ft.addToBackStack(null);
				PlayListDeck dialog = new PlayListDeck(getActivity() , this);
				dialog.show(ft,"playlistDeck");
			}
		}
			break;
    		
		// Tapping the dim background closes every menu and saves the options, the same as closing
		// through the mode button but also clearing the level effects.
		case R.id.playlist_sidemenu_bg: //백그라운드
			
			imgEffectEasy.setBackgroundResource(0);
    		imgEffectNormal.setBackgroundResource(0);
    		imgEffectHard.setBackgroundResource(0);
    		imgEffectExtreme.setBackgroundResource(0);
    		
			setSideMenuBackground(false);
			setSideMenuLevel(false);
			setSideMenuMode(false);
			
			PreferenceManager.sharedPreferenceManager().setMirrorPreference(currentMirror);
			PreferenceManager.sharedPreferenceManager().setHiddenPreference(currentHidden);
			PreferenceManager.sharedPreferenceManager().setSpeedPreference(_iGameSpeed);
			PreferenceManager.sharedPreferenceManager().setLevelPreference(_iGameDifficulty);
			
			_clickMode = false;
			break;
			
		// All four difficulty buttons fall through to one branch. The level comes from the
		// button's tag, which must parse as an integer (parseInt throws otherwise) and should be
		// 1..4 to index _listScore.
		case R.id.btnEasy:
			
			
		case R.id.btnNormal:
			
			
		case R.id.btnHard:
			
			
		case R.id.btnExtreme:
			
			imgEffectEasy.setBackgroundResource(0);
    		imgEffectNormal.setBackgroundResource(0);
    		imgEffectHard.setBackgroundResource(0);
    		imgEffectExtreme.setBackgroundResource(0);
    		
    		mSettingFrame.stopFrameAnimation();
    		
			_iGameDifficulty = Integer.parseInt(v.getTag().toString());
			// Besides storing the level and its image, this closes all menu parts, so a pick ends
			// the menu.
			setSideMenuLevel(_iGameDifficulty);
			changeTab(_iGameMode); // the rows show the picked level's best scores
			
			PreferenceManager.sharedPreferenceManager().setMirrorPreference(currentMirror);
			PreferenceManager.sharedPreferenceManager().setHiddenPreference(currentHidden);
			PreferenceManager.sharedPreferenceManager().setSpeedPreference(_iGameSpeed);
			PreferenceManager.sharedPreferenceManager().setLevelPreference(_iGameDifficulty);
			
			_clickMode = false;
			break;

		case R.id.btnGameSpeed:
			// Speed doubles and wraps: 1 to 2 to 4 to 8, then 8*2=16 exceeds 8 and gives 1.
			_iGameSpeed = _iGameSpeed * 2 <= 8 ? _iGameSpeed * 2 : 1;
			setSideMenuGameSpeed(_iGameSpeed);
			break;

		// Speed, mirror and hidden changes stay in the fields until a menu closes; only then are
		// they written to preferences.
		case R.id.btnMirror:
			currentMirror = currentMirror ? false : true;
			setSideMenuMirror(currentMirror);
			break;

		case R.id.btnHidden:
			currentHidden = currentHidden ? false : true;
			setSideMenuHidden(currentHidden);
			break;
		// Cancels the card in use: the list is rebuilt with no card, so rows that depended on its
		// grade lock again.
		case R.id.shake_playlist_btn_usecard:
			
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("View", "Playlist");
				flurryParams.put("Click", "UseCardCancel");
				FlurryAgent.onEvent("Playlist#UseCardCancel", flurryParams);
				_useCard = false;
				tblPlayListAdapter = null;
				tblPlayListAdapter = new PlayListAdapter(_useCard);
				tblPlayList.setAdapter(tblPlayListAdapter);
				
				_bigCardInfo = null;
				break;
		}
	}

	/**
	 * Shows a full-size image of the chosen card over the side menu. _useCard is set at once, so
	 * any rebuild before the tap already shows the card header. Tapping the image copies its
	 * picture, member name and grade into the header, rebuilds the list with the card's locks and
	 * removes the overlay.
	 */
	public void useCard(CardInfo bigCardInfo){
		
		_useCard = true;
		_bigCardInfo = bigCardInfo;
		
		_useCardLayout = new LinearLayout(getActivity());
		_useCardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_useCardLayout.setGravity(Gravity.CENTER);
		
		_downloadUtil = new DownloadUtils(getActivity());
		btnUseCardView = new iMageView(getActivity() );
		try {
			_downloadUtil.setNetImage(_bigCardInfo.getJSONObject().getString("big_image"), btnUseCardView);
			
		 	// Size by device checks: Note and S3 but not S2 gives 480x690, all three gives
		 	// 330x480, any other gives 550x800.
		 	if( StaticInfo.deviceCheck_GalaxyNote() && StaticInfo.deviceCheck_Galaxy3() && !StaticInfo.deviceCheck_Galaxy2() ){
		 		btnUseCardView.setLayoutParams(new LinearLayout.LayoutParams(480, 690));
		 	}else if( StaticInfo.deviceCheck_GalaxyNote() && StaticInfo.deviceCheck_Galaxy3() && StaticInfo.deviceCheck_Galaxy2() ){
		 		btnUseCardView.setLayoutParams(new LinearLayout.LayoutParams(330, 480));
		 	}else{
		 		btnUseCardView.setLayoutParams(new LinearLayout.LayoutParams(550, 800));
		 	}
			btnUseCardView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    		try {
								_downloadUtil.setNetImage(_bigCardInfo.getJSONObject().getString("big_image"), _imgUseCard);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							_imgName.setImageResource(_bigCardInfo.getResIDArtistName());
							_imgGradeCard.setImageResource(_bigCardInfo.getResIDCardGrade());
							
						 	tblPlayListAdapter = null;
				        	tblPlayListAdapter = new PlayListAdapter(_useCard);
				    		tblPlayList.setAdapter(tblPlayListAdapter);
				    		tblPlayList.setLayoutAnimation(controller);
							_layoutBigCard.removeView(_useCardLayout);
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		_useCardLayout.addView(btnUseCardView);
		// Index -1 appends the layout as the last child, so it is drawn over the menu's other
		// children.
		_layoutBigCard.addView(_useCardLayout, -1);
	}
	
	/**
	 * Resets to the no-card state, so a card serves only the game it was chosen for.
	 */
	public void startGame(){
		_useCard = false;
		_bigCardInfo = null;
		tblPlayListAdapter = null;
    	tblPlayListAdapter = new PlayListAdapter(_useCard);
		tblPlayList.setAdapter(tblPlayListAdapter);
	}
	
	/**
	 * Keeps the card state; the rebuilt adapter reads _listScore with the new mode. Before any
	 * adapter exists only the mode is stored.
	 */
	public void changeTab(int tab){
		_iGameMode = tab;
		if(tblPlayListAdapter != null){
			tblPlayListAdapter = null;
	    	tblPlayListAdapter = new PlayListAdapter(_useCard);
			tblPlayList.setAdapter(tblPlayListAdapter);
			tblPlayList.setLayoutAnimation(controller);
		}
	}
	
	/**
	 * Each instance inflates its own header and sets it as the section view. Building one flips
	 * the fragment's header: with a card, _layoutUseCard shows and _btninCard hides; without, the
	 * reverse.
	 */
	private class PlayListAdapter extends iTableAdapter implements View.OnClickListener {

		private final LayoutInflater inflater;

		public PlayListAdapter(boolean useCard) {
			inflater = (LayoutInflater) Application.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.playlist_header, null);
			if(useCard){
	 			_layoutUseCard.setVisibility(View.VISIBLE);
	 			_btninCard.setVisibility(View.GONE);
	 			// In the card case the inflated header's own card layout and cancel button are
	 			// switched as well.
	 			v.findViewById(R.id.shake_playlist_layout_usecard).setVisibility(View.VISIBLE);
				v.findViewById(R.id.shake_playlist_btn_usecard).setVisibility(View.GONE);
				setSectionView(v);
            }else{
            	_btninCard.setVisibility(View.VISIBLE);
             	_layoutUseCard.setVisibility(View.GONE);
             	setSectionView(v);
            }

		}

		@Override
		public int getCount() {
		    // One more than the song count, e.g. 12 songs report 13; with no list it reports 1.
		    return tblPlayListSource != null? tblPlayListSource.length() +1 : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getCell(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shake_playlist_cell, parent, false);
				mViewHolder.txtName = (TextView) convertView.findViewById(R.id.txtSongName);
				mViewHolder.imgCover = (iMageView) convertView.findViewById(R.id.imgCover);
				mViewHolder.txtSongTime = (TextView) convertView.findViewById(R.id.txtSongTime);
				mViewHolder.txtHighScore = (TextView) convertView.findViewById(R.id.txtHighScore);
				mViewHolder.btnMore = (ImageView) convertView.findViewById(R.id.btnMore);
				mViewHolder.new_hot = (ImageView) convertView.findViewById(R.id.img_hot_new);
				convertView.setTag(mViewHolder);
				convertView.setOnClickListener(this);


			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
				mViewHolder.position = position;
			}

			try {
				JSONObject objJSON = tblPlayListSource.getJSONObject(position);
				mViewHolder.objSelJSON = objJSON;
				mViewHolder.txtName.setText(objJSON.getString("title"));
				mViewHolder.imgCover.loadNetImage(objJSON.getString("cover"));
				mViewHolder.txtSongTime.setText(objJSON.getString("during"));
				DataBaseHelper sqlite = new DataBaseHelper(getActivity());
				// E.g. mode 2, difficulty 3, row 5 reads _listScore[1][2][5].
				int highscore = _listScore[_iGameMode-1][_iGameDifficulty-1][position];
				sqlite.getDataFromResult(_iGameMode, _iGameDifficulty, objJSON.getString("songuid")); 
				if(highscore == 0 || highscore == -1){
					mViewHolder.txtHighScore.setText("NONE");
				}else{
					String mStrHighScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(highscore));
					mViewHolder.txtHighScore.setText(mStrHighScore);
				}
				String strStatue = objJSON.getString("status");
				if(strStatue.equals("HOT")){
					mViewHolder.new_hot.setBackgroundResource(R.drawable.playlist_img_hot);
					mViewHolder.new_hot.setVisibility(View.VISIBLE);
				}else if(strStatue.equals("NEW")){
					mViewHolder.new_hot.setBackgroundResource(R.drawable.playlist_img_new);
					mViewHolder.new_hot.setVisibility(View.VISIBLE);
				}else{
					// A recycled row may still show the badge of the song it held before.
					mViewHolder.new_hot.setVisibility(View.INVISIBLE);
				}
				String strPurChased = objJSON.getString("purchased");

				// Rows start unlocked; a song with purchased equal to P keeps this.
				mViewHolder.isPurChase = true;
				mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_more);
				
				if(strPurChased.equals("P")){
					
				}else{
					// With a card, a short_play_card that is not a grade name locks the row only
					// when it is LOCK. A grade name is compared by index: with grades [g0, g1,
					// g2], a card of g1 (1) opens a song needing g2 (2) since 1 <= 2, but not one
					// needing g0 (0).
					if(_bigCardInfo != null){
						if(arrGradeKeys.indexOf(objJSON.getString("short_play_card")) == -1){
							if(objJSON.getString("short_play_card").equals("LOCK")){
								mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
								mViewHolder.isPurChase = false;
							}
						}else{
							if(arrGradeKeys.indexOf(_bigCardInfo.mStrCardGrade) <= arrGradeKeys.indexOf(objJSON.getString("short_play_card")) ){
								// 가지고 있는카드의 레벨이 크거나 같고
								mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_more);
								mViewHolder.isPurChase = true;
							}else{
								mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
								mViewHolder.isPurChase = false;
							}
						}
					}else{
						// With no card, any song needing a grade is locked, and other unpurchased
						// songs lock only when marked LOCK.
						if(arrGradeKeys.indexOf(objJSON.getString("short_play_card")) == -1){
							if(objJSON.getString("short_play_card").equals("LOCK")){
								mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
								mViewHolder.isPurChase = false;
							}
						}else{
							mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
							mViewHolder.isPurChase = false;
						}
					}
				}
				mViewHolder.position = position;
			}catch (JSONException e) {
				e.printStackTrace();
				mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
				mViewHolder.isPurChase = false;
				mViewHolder.position = position;
			}catch (NullPointerException e) {
				e.printStackTrace();
				mViewHolder.btnMore.setImageResource(R.drawable.sj_playlist_btn_unlock);
				mViewHolder.isPurChase = false;
				mViewHolder.position = position;
			}

			return convertView;
		}
		
		/**
		 * Unlocked rows open Detail with a SongStorage of the song, card and current options;
		 * locked rows open MiniShop for the row's songuid. Each branch acts only when no Detail or
		 * MiniShop is showing, dropping a closed dialog before making a new one.
		 */
		public void onClick(View v) {
			ViewHolder mViewHolder = (ViewHolder) v.getTag();
			if(mViewHolder.isPurChase){ 
				if(_detail == null){
					if(_miniShop == null){
						SongStorage songStorage = new SongStorage(mViewHolder.objSelJSON, _bigCardInfo, _iGameMode ,_iGameDifficulty ,_iGameSpeed , currentMirror , currentHidden );
						_detail = new Detail(PlayList.this, songStorage);
						_detail.show();
					}else{
						if(!_miniShop.isShowing()){
							SongStorage songStorage = new SongStorage(mViewHolder.objSelJSON, _bigCardInfo, _iGameMode ,_iGameDifficulty ,_iGameSpeed , currentMirror , currentHidden );
							_detail = new Detail(PlayList.this, songStorage);
							_detail.show();
						}
					}
				}else{
					if(!_detail.isShowing()){
						if(_miniShop == null){
							_detail=null;
							SongStorage songStorage = new SongStorage(mViewHolder.objSelJSON, _bigCardInfo, _iGameMode ,_iGameDifficulty ,_iGameSpeed , currentMirror , currentHidden );
							_detail = new Detail(PlayList.this, songStorage);
							_detail.show();
						}else{
							if(!_miniShop.isShowing()){
								_detail=null;
								SongStorage songStorage = new SongStorage(mViewHolder.objSelJSON, _bigCardInfo, _iGameMode ,_iGameDifficulty ,_iGameSpeed , currentMirror , currentHidden );
								_detail = new Detail(PlayList.this, songStorage);
								_detail.show();
							}
						}
					}
				}
			}else{
				//구매
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("View", "Playlist");
				flurryParams.put("Click", "MiniShop");
				try {
					if(_detail == null){
						if(_miniShop == null){
							// The songuid is read again from the array by the holder's stored
							// position, not from objSelJSON.
							String uid = tblPlayListSource.getJSONObject(mViewHolder.position).getString("songuid");
							_miniShop = new MiniShop(PlayList.this, uid);
							_miniShop.show();
							FlurryAgent.onEvent("Playlist#MiniShop", flurryParams);
						}else{
							if(!_miniShop.isShowing()){
								_miniShop=null;
								String uid = tblPlayListSource.getJSONObject(mViewHolder.position).getString("songuid");
								_miniShop = new MiniShop(PlayList.this, uid);
								_miniShop.show();
								FlurryAgent.onEvent("Playlist#MiniShop", flurryParams);
							}
						}
					}else{
						if(!_detail.isShowing()){
							if(_miniShop == null){
								String uid = tblPlayListSource.getJSONObject(mViewHolder.position).getString("songuid");


								_miniShop = new MiniShop(PlayList.this, uid);
								_miniShop.show();
								FlurryAgent.onEvent("Playlist#MiniShop", flurryParams);
							}else{
								if(!_miniShop.isShowing()){
									_miniShop=null;
									String uid = tblPlayListSource.getJSONObject(mViewHolder.position).getString("songuid");
									_miniShop = new MiniShop(PlayList.this, uid);
									_miniShop.show();
									FlurryAgent.onEvent("Playlist#MiniShop", flurryParams);
								}
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
		
		/**
		 * objSelJSON and position hold the song the row last bound; isPurChase says whether a tap
		 * opens Detail or MiniShop.
		 */
		public class ViewHolder {
			TextView txtName,  txtSongTime,  txtHighScore;
			iMageView imgCover;
			ImageView new_hot, btnMore;
		    JSONObject objSelJSON;
		    int position;
		    boolean isPurChase;
		}

	}

	@Override
	public void reloadSong() {
		// After a game: the best scores are read again, as when the list opens.
		_palylistThread = new PlayListThread(false);
		_palylistThread.start();
	}

	/**
	 * join blocks until the last started loader thread returns; earlier threads are not tracked
	 * once _palylistThread is reassigned.
	 */
	public void onDestroyView(){
		super.onDestroyView();
		PLog.d("playlist", "view 종료 ");
        
		try {
			_palylistThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * The _s image marks the option as on.
	 */
	private void setSideMenuMirror(boolean isEnabled) {
		currentMirror = isEnabled;

		iMageButton btnMirror = (iMageButton) view.findViewById(R.id.btnMirror);
		
		if(currentMirror){
			btnMirror.setImageResource(R.drawable.sj_playlist_btn_mirror_s);
		}else{
			btnMirror.setImageResource(R.drawable.sj_playlist_btn_mirror);
		}
	}

	private void setSideMenuHidden(boolean isEnabled) {
		currentHidden = isEnabled;

		iMageButton btnHidden = (iMageButton) view.findViewById(R.id.btnHidden);

		if(currentHidden){
			btnHidden.setImageResource(R.drawable.sj_playlist_btn_hidden_s);
		}else{
			btnHidden.setImageResource(R.drawable.sj_playlist_btn_hidden);
		}
	}

	/**
	 * A speed other than 1, 2, 4 or 8 is stored but leaves the button image as it was.
	 */
	private void setSideMenuGameSpeed(int gameSpeed){
		_iGameSpeed = gameSpeed;

		switch(_iGameSpeed){
		case 4 :
			_btnGameSpeed.setImageResource(R.drawable.sj_playlist_btn_x4);
			break;
		case 8 :
			_btnGameSpeed.setImageResource(R.drawable.sj_playlist_btn_x8);
			break;
		case 2 :
			_btnGameSpeed.setImageResource(R.drawable.sj_playlist_btn_x2);
			break;
		case 1 :
			_btnGameSpeed.setImageResource(R.drawable.sj_playlist_btn_x1);
			break;
		}
	}

	/**
	 * Besides storing the level and its image, this hides the background, mode and level menus.
	 */
	private void setSideMenuLevel(int level){
		_iGameDifficulty = level;

		iMageButton btnLevel = (iMageButton) view.findViewById(R.id.shake_playlist_btn_level);
		switch (_iGameDifficulty) {
		case 1:
			btnLevel.setImageResource(R.drawable.sj_playlist_btn_easy);
			break;
		case 2:
			btnLevel.setImageResource(R.drawable.sj_playlist_btn_normal);
			break;
		case 3:
			btnLevel.setImageResource(R.drawable.sj_playlist_btn_hard);
			break;
		case 4:
			btnLevel.setImageResource(R.drawable.sj_playlist_btn_extreme);
			break;
		}
		setSideMenuBackground(false);
		setSideMenuMode(false);
		setSideMenuLevel(false);
		
	}

	private void setSideMenuBackground(boolean visible){
		Button btnBG = (Button) view.findViewById(R.id.playlist_sidemenu_bg);

		if(visible){
			btnBG.setVisibility(View.VISIBLE);
		}else{
			btnBG.setVisibility(View.GONE);
		}
	}

	/**
	 * Opening the level menu refreshes the level button image from _iGameDifficulty.
	 */
	private void setSideMenuLevel(boolean visible){
		RelativeLayout viewLevel = (RelativeLayout) view.findViewById(R.id.playlist_sidemenu_level);

		if(visible){
			viewLevel.setVisibility(View.VISIBLE);
			iMageButton btnLevel = (iMageButton) view.findViewById(R.id.shake_playlist_btn_level);
			switch (_iGameDifficulty) {
			case 1:
				btnLevel.setImageResource(R.drawable.sj_playlist_btn_easy);
				break;
			case 2:
				btnLevel.setImageResource(R.drawable.sj_playlist_btn_normal);
				break;
			case 3:
				btnLevel.setImageResource(R.drawable.sj_playlist_btn_hard);
				break;
			case 4:
				btnLevel.setImageResource(R.drawable.sj_playlist_btn_extreme);
				break;
			}
		}else{
			viewLevel.setVisibility(View.GONE);
		}
	}

	private void setSideMenuMode(boolean visible){
		RelativeLayout viewMode = (RelativeLayout) view.findViewById(R.id.playlist_sidemenu_select);

		if(visible){
			viewMode.setVisibility(View.VISIBLE);
		}else{
			viewMode.setVisibility(View.GONE);
		}
	}

	public void onActivityResult ( int requestCode , int resultCode , Intent data )
	{
		PLog.d("onActivityResult", requestCode+", "+resultCode);
		// Only a successful result forces a refresh from the server.
		if(resultCode == Activity.RESULT_OK){
			// Here reloadPlayList runs on the calling thread, not on PlayListThread.
			reloadPlayList(true);
		}
		super.onActivityResult(requestCode , resultCode , data);
	}

	protected ImageView imgEffectEasy;

	protected ImageView imgEffectNormal;

	protected ImageView imgEffectHard;

	protected ImageView imgEffectExtreme;

	private AnimationView mSettingFrame;
    
	/**
	 * A request is sent when the cached stamp is older than the account's last_update (e.g. cached
	 * 100, server 120), nothing is cached, flag is set or the release differs from the saved one.
	 * The server path only sends; the reply is handled in didReceiveResponse. The cache path
	 * builds grades and scores here and posts the adapter rebuild to the UI thread.
	 */
	private void reloadPlayList(boolean flag) {

		//캐쉬 데이터 조회
		try {
			long serverstamp = StaticInfo.sharedStaticInfo().accountValues.getLong("last_update");
			long release = StaticInfo.sharedStaticInfo().accountValues.getLong("release");
			// The map is read for its lasttime and json entries; an empty map means nothing is
			// cached.
			HashMap<String, Object> hmChk = DataBaseHelper.sharedDataBaseHelper().chkDataFromPlayList(0, null);
			long localstamp = -1;
			String localJson = null;
			// Cleared first, so a failed parse leaves no list from an earlier load.
			tblPlayListSource = null;

            // With no cached row, localstamp stays -1 and localJson stays null, and either one
            // forces the server request below.
            if (hmChk.size() != 0) {
				localstamp = (Long) hmChk.get("lasttime");
				localJson = (String) hmChk.get("json");
				tblPlayListSource = new JSONObject(localJson).getJSONArray("list");
            }

			if (localstamp < serverstamp || localJson == null || flag || release != PreferenceManager.sharedPreferenceManager().getReleasePreference()) {

			MultipartPostHelper post = new MultipartPostHelper();
			post.tag = "reloadPlayList";
			post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
			//화면해상도 변경



         	  String mScale = "scale_hdpi";
         	      try {
         	    	  int memorySize = DeviceUtils.sharedDeviceUtils().getMemoryTotal();
         	    	  
         	    	  // Above 350000 from getMemoryTotal the hdpi texture set is asked for,
         	    	  // otherwise mdpi; if reading memory fails, hdpi stays.
         	    	  if(memorySize > 350000){
         	    		  mScale = "scale_hdpi";
         	    	  }else{
         	    		  mScale = "scale_mdpi";
         	    	  }
         	      }catch(Exception e){
         	    	 e.printStackTrace();
         	      }

         	      PLog.d("PLAYLIST", "Scale" + mScale);
	          	  ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
	          	  String accountuid = StaticInfo.sharedStaticInfo().AccountUID;
		          	params1.add(new BasicNameValuePair("accountuid", accountuid));
		          	params1.add(new BasicNameValuePair("mscode", "SJR"));
		          	params1.add(new BasicNameValuePair("texture", mScale));
			post.send("ms_playtexture_list_a.do", params1);

            // The release is stored as soon as the request is sent, and again in
            // didReceiveResponse on success.
            PreferenceManager.sharedPreferenceManager().setReleasePreference(release);

            } else {
                // Stores the cached JSON again with the current server stamp.
                DataBaseHelper.sharedDataBaseHelper().chkDataFromPlayList(StaticInfo.sharedStaticInfo().accountValues.getLong("last_update"),
                        localJson);

                // The grades that decide the locks come from the cached list as from the server's.
                arrGradeKeys = new ArrayList<String>();
                JSONArray arr = new JSONObject(localJson).getJSONArray("grades");
                for(int i = 0 ; i< arr.length() ; i++){
                    arrGradeKeys.add(arr.getString(i));
                }

                // 2 modes by 4 difficulties by N songs, e.g. 10 songs need 80 lookups. A song
                // object without songuid leaves its cells 0, shown as NONE.
                _listScore = new int[2][4][tblPlayListSource.length()]; // [모드수][난이도수][곡갯수]
                for(int j = 0;j < 2; j++){
                    for(int k = 0; k<4; k++){
                        for(int i = 0; i< tblPlayListSource.length() ; i++){
                            try{
                                _listScore[j][k][i] = DataBaseHelper.sharedDataBaseHelper().getDataFromResult(j+1, k+1,((JSONObject) tblPlayListSource.get(i)).getString("songuid"));
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

             	  // This method may run on the worker thread, so the adapter and table are touched
             	  // only inside the Runnable posted to _handler.
             	  _handler.post(new Runnable() {
        			public void run() {
        				tblPlayListAdapter = null;
        	           	tblPlayListAdapter = new PlayListAdapter(false);
        	        	tblPlayList.setAdapter(tblPlayListAdapter);
        	        	tblPlayList.setLayoutAnimation(controller);
        			}
        		});
             	  

            }

        } catch(JSONException e) {
         	  PLog.d( getClass().getSimpleName(), "reloadPlayList");
            e.printStackTrace();
        }catch(NullPointerException e) {
     	  PLog.d( getClass().getSimpleName(),"reloadPlayList");
        e.printStackTrace();
    }


	}


	/**
	 * Bound to the looper of the thread that constructs the fragment; the cache path runs its
	 * adapter rebuild there.
	 */
	private Handler _handler = new Handler();
	/**
	 * Handles only replies tagged reloadPlayList with code OK. It stores the release, caches the
	 * JSON under last_update, then builds the score table and grade list before the adapter, since
	 * getCell reads both.
	 */
	private Handler didReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {
			boolean isReloadReply = false;
			JSONObject json;
			String tag = msg.getData().get("tag").toString();

			if(tag.equals("reloadPlayList")){
				isReloadReply = true;
			}

			try {
				if(isReloadReply){
					json = new JSONObject(msg.getData().get("RESULT").toString());
					if(json.getString("code").equals("OK")) {
						long serverstamp = StaticInfo.sharedStaticInfo().accountValues.getLong("last_update");

					 	long release = StaticInfo.sharedStaticInfo().accountValues.getLong("release");
					 	PreferenceManager.sharedPreferenceManager().setReleasePreference(release);

						DataBaseHelper.sharedDataBaseHelper().chkDataFromPlayList(serverstamp, json.toString());
						tblPlayListSource = json.getJSONArray("list");

						// A second helper made from the activity stores the same JSON again and
						// serves the score lookups.
						DataBaseHelper sqlite = new DataBaseHelper(getActivity());
						//저장
						sqlite.chkDataFromPlayList(StaticInfo.sharedStaticInfo().accountValues.getLong("last_update"), json.toString());
						_listScore = new int[2][4][tblPlayListSource.length()]; // [모드수][난이도수][곡갯수]
						for(int j = 0;j < 2; j++){
							for(int k = 0; k<4; k++){
								for(int i = 0; i< tblPlayListSource.length() ; i++){
									try{
										_listScore[j][k][i] = sqlite.getDataFromResult(j+1, k+1,((JSONObject) tblPlayListSource.get(i)).getString("songuid")); 
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
							}
						}

						arrGradeKeys = new ArrayList<String>();
						JSONArray arr = json.getJSONArray("grades");
						for(int i = 0 ; i< arr.length() ; i++){
							arrGradeKeys.add(arr.getString(i));
						}

		        		tblPlayListAdapter = null;
						tblPlayListAdapter = new PlayListAdapter(false);
		     	       	tblPlayList.setAdapter(tblPlayListAdapter);
		     	       	tblPlayList.setLayoutAnimation(controller);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Any failed request, whatever its tag, shows the not-connected alert through Super.
	 */
	private Handler didNotReceiveResponse = new Handler() {
		public void handleMessage(Message msg) {

			Super.NotConnectAlertDialog();
	   }
  };

}
