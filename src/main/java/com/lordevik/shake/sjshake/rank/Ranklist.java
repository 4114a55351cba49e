/*
 * Fragment that fetches a ranking list from a server and shows either its tap entries or its shake
 * entries in a ListView. onCreateView inflates the screen and a separate sort menu, picks the list
 * from the stored game mode, and starts a RankReceive thread that posts the current sort key. The
 * success Handler parses the JSON reply, splits it by note style into two arrays, and attaches the
 * adapter, which reads those arrays and the mode flag directly. Choosing another sort in the menu
 * clears the arrays and starts a new fetch; changeTab only switches the mode flag and redraws.
 */
package com.lordevik.shake.sjshake.rank;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.AnimationView;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.utils.iMageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ranklist extends BaseFragment {
	
	//리스트 뷰 플러그 인
	protected ListView tblRankList;
	protected RankListAdapter mRankListAdapter;
	//리스트 소스
	private JSONArray tblRankListSource;
	/**
	 * Filled only by didReceiveResponse, together with the shake array; entries whose
	 * playnote_style is "TAB" land here.
	 */
	private JSONArray tblTapListSource;
	/**
	 * Holds every entry whose playnote_style is not "TAB".
	 */
	private JSONArray tblShakeListSource;
	
	private RelativeLayout layout;
	private FrameLayout layoutMenu;
	private iMageButton btnSetting;
	private Button btnRMenuLayout;
	private ImageView btnToday;
	private ImageView btnMonth;
	private ImageView btnTotal;
	private ImageView imgEffectToday;
	private ImageView imgEffectMonth;
	private ImageView imgEffectTotal;
	private AnimationView mSettingFrame;
	
	// 랭크 정렬 변수
	private boolean bModeChecked = false;
	/**
	 * Sort keys sent to the server as the "sort" parameter; index 0 is the default chosen in
	 * onCreateView.
	 */
	private String[] strSort = {"TODAY", "MONTH", "ALL"};
	/**
	 * Only ever assigned an element of strSort, so the identity checks in the menu listener tell
	 * whether the chosen sort differs from the current one.
	 */
	private String strSet;
	
	//애니매이션 컨트롤러 등
	private LayoutAnimationController controller;
	private int _iGameMode;
	
	private DownloadUtils mDataUtils;
	private int iGetID;
	
	public Ranklist() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mSettingFrame = new AnimationView();
		View rootView = inflater.inflate(R.layout.ranklist, container, false);
		layoutMenu = (FrameLayout)inflater.inflate(R.layout.ranklist_setting, null, false);
		
		strSet = strSort[0];
		mDataUtils = new DownloadUtils(getActivity());

		mRankListAdapter = new RankListAdapter(getActivity());
		tblRankList = (ListView)rootView.findViewById(R.id.tblRankList);
		layout = (RelativeLayout)rootView.findViewById(R.id.shake_ranklist_layout);
		btnSetting = (iMageButton)rootView.findViewById(R.id.shake_ranklist_btn_setting);
		btnSetting.setOnClickListener(_ranklistSetting);
		
		btnRMenuLayout = (Button)layoutMenu.findViewById(R.id.shake_ranklist_btn_bgsetting);
		btnRMenuLayout.setOnClickListener(_ranklistSetting);
		
		btnToday = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_btn_today);
    	btnToday.setOnClickListener(_ranklistSetting);
    	
    	btnMonth = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_btn_month);
    	btnMonth.setOnClickListener(_ranklistSetting);
    	
    	btnTotal = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_btn_total);
    	btnTotal.setOnClickListener(_ranklistSetting);
		
    	imgEffectToday = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_img_bgtoday);
    	imgEffectMonth = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_img_bgmonth);
    	imgEffectTotal = (ImageView)layoutMenu.findViewById(R.id.shake_ranklist_img_bgtotal);
    	
		// A stored mode of 1 shows the tap list (bModeChecked false); any other value shows the
		// shake list.
		_iGameMode = PreferenceManager.sharedPreferenceManager().getGameModePreference();
		if(_iGameMode == 1){
			bModeChecked = false;
		}else{
			bModeChecked = true;
		}
		
		//애니매이션 정의
		AnimationSet set = new AnimationSet(true);
		// Slides each row in from one full row width to the left to its resting place, with no
		// vertical movement, over 300 ms.
		Animation animation = new TranslateAnimation(
		             Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 

		             Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f);

		animation.setDuration(300);
		set.addAnimation(animation);
		

		// A delay of 0.5 means each row starts half the animation duration (150 ms) after the one
		// before, so rows cascade in.
		controller = new LayoutAnimationController(set, 0.5f);
		tblRankList.setLayoutAnimation(controller);
		
		// The fetch runs off the UI thread; the list stays empty until didReceiveResponse attaches
		// the adapter.
		RankReceive _receive = new RankReceive(strSet);
        _receive.start();
		
		return rootView;
	}
	
	/**
	 * Changes only which already-fetched sublist the adapter reads; no new request is made. Both
	 * null checks let this be called before onCreateView has run.
	 */
	public void changeTab(int currentTab){
		_iGameMode = currentTab;
		if(_iGameMode == 1){
			bModeChecked = false;
		}else{
			bModeChecked = true;
		}
		if(mRankListAdapter != null){
			mRankListAdapter.notifyDataSetChanged();
		}
		if(tblRankList != null){
			// Setting the controller again re-arms the slide-in so it plays on the list's next
			// layout.
			tblRankList.setLayoutAnimation(controller);
		}
	}
	
	
	
	/**
	 * One listener serves the setting button, the menu background and the three sort buttons,
	 * telling them apart by view id.
	 */
	private View.OnClickListener _ranklistSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.shake_ranklist_btn_setting:
					// 메뉴 창 등장
					
					layoutMenu.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					
					// Inserting at the setting button's index puts the menu just below that button
					// in drawing order; a menu already open is taken out first.
					layout.removeView(layoutMenu);
					// addView would throw if layoutMenu still had a parent, which is why it is
					// removed just before.
					layout.addView(layoutMenu,
							layout.indexOfChild(btnSetting));
					
					// 효과 이미지 배경 초기화
					imgEffectToday.setBackgroundDrawable(null);
					imgEffectMonth.setBackgroundDrawable(null);
					imgEffectTotal.setBackgroundDrawable(null);
					
					// 선택 항목 뜨게 하기
					if (strSet.equals(strSort[0])) {
						// All three effect images were cleared above, so only the one matching the
						// current sort shows the frame animation.
						mSettingFrame.setFrameAnimation("Ranklist", Super, imgEffectToday, strSet, 100);
					} else if (strSet.equals(strSort[1])) {
						mSettingFrame.setFrameAnimation("Ranklist", Super, imgEffectMonth, strSet, 100);
					} else if (strSet.equals(strSort[2])) {
						mSettingFrame.setFrameAnimation("Ranklist", Super, imgEffectTotal, strSet, 100);
					}
					mSettingFrame.startFrameAnimation();
					break;
				case R.id.shake_ranklist_btn_bgsetting:
					layout.removeView(layoutMenu);
					break;
				case R.id.shake_ranklist_btn_today:
					// When the sort really changes, the cached arrays are dropped so the adapter
					// reports zero rows until the new reply arrives, then a new fetch thread
					// starts with the new key.
					if (strSet != strSort[0]) {
						tblRankListSource = null;
						tblTapListSource = null;
						tblShakeListSource = null;
						
						strSet = strSort[0];
						RankReceive _receive = new RankReceive(strSet);
						_receive.start();
						btnSetting.setImageResource(R.drawable.sj_rank_btn_today_s2);
					}
					// The menu is closed whether or not the sort changed.
					layout.removeView(layoutMenu);
					tblRankList.setLayoutAnimation(controller);
					break;
				case R.id.shake_ranklist_btn_month:
					if (strSet != strSort[1]) {
						tblRankListSource = null;
						tblTapListSource = null;
						tblShakeListSource = null;
						
						strSet = strSort[1];
						RankReceive _receive = new RankReceive(strSet);
						_receive.start();
						btnSetting.setImageResource(R.drawable.sj_rank_btn_month_s2);
					}
					layout.removeView(layoutMenu);
					tblRankList.setLayoutAnimation(controller);
					break;
				case R.id.shake_ranklist_btn_total:
					if (strSet != strSort[2]) {
						tblRankListSource = null;
						tblTapListSource = null;
						tblShakeListSource = null;

						strSet = strSort[2];
						RankReceive _receive = new RankReceive(strSet);
						_receive.start();
						btnSetting.setImageResource(R.drawable.sj_rank_btn_total_s2);
					}
					layout.removeView(layoutMenu);
					tblRankList.setLayoutAnimation(controller);
					break;
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Reads the fragment's arrays and bModeChecked on every call rather than holding its own copy,
	 * so notifyDataSetChanged or setAdapter is enough to show new data or a mode change.
	 */
	private class RankListAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		
		public RankListAdapter(Context c){
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			// tblRankListSource is used as the "data arrived" marker; the two sublists are created
			// in the same handler run, so they are non-null whenever it is.
			if(tblRankListSource != null){
				if(bModeChecked == false){
					return tblTapListSource.length();
				}else{
					return tblShakeListSource.length();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int pos) {
			if(tblRankListSource != null){
				try {
					if(bModeChecked == false){
						return tblTapListSource.get(pos);
					}else{
						return tblShakeListSource.get(pos);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
		public int getItemViewType(int pos){
			return 0;
		}
		
		@Override
		public View getView(int pos, View cellView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are recycled: a new cell is inflated only when none is supplied, and its view
			// lookups are cached in a ViewHolder stored as the tag.
			if(cellView == null){
				mViewHolder = new ViewHolder();
				cellView = inflater.inflate(R.layout.ranklist_cell, parent,false);
				mViewHolder.txtTitle = (TextView)cellView.findViewById(R.id.shake_ranklist_txt_title);
				mViewHolder.txtNickname = (TextView)cellView.findViewById(R.id.shake_ranklist_txt_nickname);
				mViewHolder.imgCover = (iMageView)cellView.findViewById(R.id.shake_ranklist_img_cover);
				mViewHolder.imgRank = (iMageView)cellView.findViewById(R.id.shake_ranklist_img_rank);
				mViewHolder.imgNation = (iMageView)cellView.findViewById(R.id.shake_ranklist_img_nation);
				mViewHolder.imgDifficulty = (iMageView)cellView.findViewById(R.id.shake_ranklist_img_difficulty);
				mViewHolder.txtCardname = (TextView)cellView.findViewById(R.id.shake_ranklist_txt_cardname);
				mViewHolder.imgSpeed = (ImageView)cellView.findViewById(R.id.shake_ranklist_img_speed);
				mViewHolder.imgMirror = (ImageView)cellView.findViewById(R.id.shake_ranklist_img_mirror);
				mViewHolder.imgHidden = (ImageView)cellView.findViewById(R.id.shake_ranklist_img_hidden);
				mViewHolder.txtScore = (TextView)cellView.findViewById(R.id.shake_ranklist_txt_score);
				mViewHolder.mImgCard = (ImageView)cellView.findViewById(R.id.shake_ranklist_img_card);
				cellView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder)cellView.getTag();
			}
			// A missing or mistyped JSON field stops filling the row at that point and leaves the
			// rest of the recycled cell as it was.
			try {
				JSONObject obj;
						
				if(bModeChecked == false){
					obj = tblTapListSource.getJSONObject(pos);
				}
				else{
					obj = tblShakeListSource.getJSONObject(pos);
				}
				
				mViewHolder.txtTitle.setText(obj.getString("title"));
				mViewHolder.txtNickname.setText(obj.getString("nick"));
				mDataUtils.setNetImage(obj.getString("cover"), mViewHolder.imgCover);
				// The rank badge is chosen by resource name at runtime: rotate_count 0 gives
				// "sj_rank_1", 2 gives "sj_rank_3".
				String strRank = String.format("sj_rank_%d", (obj.getInt("rotate_count")+1));
				iGetID = getResources().getIdentifier(strRank, "drawable", "com.lordevik.shake.sjshake");
				mViewHolder.imgRank.setImageResource(iGetID);
				
				mDataUtils.setNetImage(obj.getString("user_nation_URL"), mViewHolder.imgNation);
				// Any difficulty other than "Easy", "Normal" or "Hard" shows the extreme image.
				if (obj.getString("difficulty").equals("Easy")) {
					mViewHolder.imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_easy);
				} else if (obj.getString("difficulty").equals("Normal")) {
					mViewHolder.imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_normal);
				} else if (obj.getString("difficulty").equals("Hard")) {
					mViewHolder.imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_hard);
				} else {
					mViewHolder.imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_extreme);
				}
				mViewHolder.txtCardname.setText(obj.getString("card_name"));

				// A card name of a single space hides the card icon.
				if(obj.getString("card_name").equals(" ")){
					mViewHolder.mImgCard.setVisibility(View.INVISIBLE);
				}else{
					mViewHolder.mImgCard.setVisibility(View.VISIBLE);
				}

				// playmode is a "|"-separated string that must hold at least three fields: speed
				// code, then the two toggle codes. For example "2|1|2" selects the x2 image and
				// the non-"_s" drawable for both toggles.
				String [] arrPlayMode = obj.getString("playmode").split("\\|");

				// Speed codes 1 to 4 map to the x1, x2, x4 and x8 images.
				if (arrPlayMode[0].equals("1")) {
					mViewHolder.imgSpeed.setImageResource(R.drawable.sj_gameresult_img_x1);
				} else if (arrPlayMode[0].equals("2")) {
					mViewHolder.imgSpeed.setImageResource(R.drawable.sj_gameresult_img_x2);
				} else if (arrPlayMode[0].equals("3")) {
					mViewHolder.imgSpeed.setImageResource(R.drawable.sj_gameresult_img_x4);
				} else if (arrPlayMode[0].equals("4")){
					mViewHolder.imgSpeed.setImageResource(R.drawable.sj_gameresult_img_x8);
				}

				if (arrPlayMode[1].equals("1")) {
					mViewHolder.imgMirror.setImageResource(R.drawable.sj_gameresult_img_hidden);
				} else {
					mViewHolder.imgMirror.setImageResource(R.drawable.sj_gameresult_img_hidden_s);
				}

				if (arrPlayMode[2].equals("2")) {
					mViewHolder.imgHidden.setImageResource(R.drawable.sj_gameresult_img_mirror);
				} else {
					mViewHolder.imgHidden.setImageResource(R.drawable.sj_gameresult_img_mirror_s);
				}

				String mStrHighScore = setTextComma(obj.getString("score"));
				mViewHolder.txtScore.setText(mStrHighScore);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return cellView;
		}
		
		/**
		 * Groups digits in threes from the right, e.g. "1234567" becomes "1,234,567".
		 */
		public String setTextComma(String arg) 
		{
			int j = 0;
			String rtnValue = new String();

			// Walks the string backwards, prepending each character; j counts characters since the
			// last comma.
			for (int i = arg.length() - 1 ; i >= 0 ;i--)
			{
				j++;
				rtnValue = arg.charAt(i) + rtnValue;

				// The i > 0 test keeps a comma from being added before the leading digit, so
				// "123456" gives "123,456" and not ",123,456". An empty string gives an empty
				// result.
				if (i > 0 && j == 3)
				{
					rtnValue = "," + rtnValue;
					j = 0;
				}
			}
			return rtnValue;
		}
		
		public class ViewHolder {
			TextView txtTitle;
			TextView txtNickname;
			iMageView imgCover;
			iMageView imgRank;
			iMageView imgNation;
			iMageView imgDifficulty;
			TextView txtCardname;
			ImageView imgSpeed;
			ImageView imgMirror;
			ImageView imgHidden;
			TextView txtScore;
			ImageView mImgCard;
		}
	}
	
	/**
	 * Created in a field initialiser with no Looper argument, so it handles messages on the looper
	 * of the thread that constructs the fragment. MultipartPostHelper is given it as the success
	 * callback, and the reply text is read from the message bundle under "RESULT".
	 */
	private Handler didReceiveResponse = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONArray json;
	 	          	json = new JSONArray(msg.getData().get("RESULT").toString());
				tblRankListSource = json;
				tblTapListSource = new JSONArray();
		        tblShakeListSource = new JSONArray();
		        
		        // An element that cannot be read as an object is skipped, and the others are still
		        // sorted into the two lists.
		        for (int i = 0; i < tblRankListSource.length(); i++){
		        	try {
						JSONObject obj = tblRankListSource.getJSONObject(i);
						if(obj.getString("playnote_style").equals("TAB")){
							tblTapListSource.put(obj);
						}
						else{
							tblShakeListSource.put(obj);	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		    
			// Called even when parsing failed, in which case the arrays keep their earlier values.
			// Setting the adapter again on each reply also re-runs the row layout animation.
			tblRankList.setAdapter(mRankListAdapter);
		}
	};
	
	/**
	 * Failure callback given to MultipartPostHelper; it shows the not-connected alert through
	 * Super.
	 */
	private Handler didNotReceiveResponse = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Super.NotConnectAlertDialog();
		}
	};
	
	/**
	 * The sort key is captured when the thread is built, so a later change to strSet does not
	 * alter a request already under way. Each sort change starts a separate thread.
	 */
	private class RankReceive extends Thread{
		private String _sort;
		public RankReceive(String sort) {
			_sort = sort;
		}
		@Override
		public void run() {
			// Both handlers are registered before send, because the helper reports its outcome
			// through one of them.
			MultipartPostHelper post = new MultipartPostHelper();
			post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
			
			ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();	
			dict.add(new BasicNameValuePair("mscode", "SJR"));
			String sort = _sort;
			dict.add(new BasicNameValuePair("sort", sort));
			post.send("msaccountdaterank.do", dict);
		}
	}

}
