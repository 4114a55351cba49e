/*
 * Shows a loading screen for the selected track while DownloadUtils fetches the music, the note
 * data and six texture files. It then switches to the game activity. onCreate fills the screen
 * from the shared BSGameOption state, picks a random hint image and text, and configures the
 * downloader with its views, file list and handlers. onResume marks the game as loading and starts
 * the download. When DownloadUtils signals the end of its task, a handler opens
 * AndroidShakeGameActivity and finishes this activity.
 */
package com.lordevik.shake.sjshake.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.iMageView;
import com.lordevik.shake.sjshake.value.DataBaseHelper;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

public class LoadingActivity extends Activity {

	protected DownloadUtils mDataUtils;
	protected DataBaseHelper mDataBaseHelper;
	protected Handler mTextHandler;

	protected RelativeLayout mLayout;
	protected ProgressBar mProgressBar;
	protected TextView mTextInfo;
	protected ArrayList<BufferedInputStream> mLoadBISList;
	protected ImageView mloadingtopbg;
	protected TextView mloadinghelp;

	private TextView txtTitle;
	private iMageView imgCover;
	private TextView txtCardname;
	private ImageView mImgCard;
	private iMageView imgDifficulty;
	private ImageView imgSpeed;
	private ImageView imgMirror;
	private ImageView imgHidden;
	private CardInfo mLoadingCardInfo;
	@Override
	protected void onResume() {
		BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Loading;
		// mDataUtils is built in onCreate, which the activity lifecycle runs before onResume, so
		// it is set by the time this line runs.
		mDataUtils.startDownLoader();
		super.onResume();
	}
	
	/**
	 * Back presses are ignored, so the user cannot leave while files download.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity as the shared context before DownloadUtils is constructed with
		// it further down.
		Application.context = this;
		setContentView(R.layout.shake_loading);
		BSGameValues.alloc().init();
		mDataBaseHelper = new DataBaseHelper(getApplicationContext());
		mLayout = (RelativeLayout) findViewById(R.id.loading_game_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
		mTextInfo = (TextView) findViewById(R.id.shake_loading_txt_status);
		mloadingtopbg = (ImageView)findViewById(R.id.loading_img_tapbg);

		// A failing getString, for example a track without a title or cover key, jumps to the
		// catch. That skips every later view setup in this block and leaves those views as the
		// layout defines them.
		try {
			txtTitle = (TextView)findViewById(R.id.shake_loading_txt_title);
			txtTitle.setText(BSGameOption.bsGameOption.trackInfo.getString("title"));
			imgCover = (iMageView)findViewById(R.id.shake_loading_img_cover);
			imgCover.loadNetImage(BSGameOption.bsGameOption.trackInfo.getString("cover"));
			
			txtCardname = (TextView)findViewById(R.id.shake_loading_txt_cardname);
			mImgCard = (ImageView)findViewById(R.id.shake_loading_img_card);
			
			mLoadingCardInfo = BSGameOption.bsGameOption.mCardInfo;
			// The card name and image are shown only when a card is selected; otherwise they keep
			// their layout visibility.
			if(mLoadingCardInfo != null){
				txtCardname.setVisibility(View.VISIBLE);
				txtCardname.setText(mLoadingCardInfo.getCardName());
				mImgCard.setVisibility(View.VISIBLE);
			}
				
			imgDifficulty = (iMageView)findViewById(R.id.shake_loading_img_difficulty);
			// Difficulty 1 to 4 maps to easy, normal, hard and extreme; any other value keeps the
			// layout image.
			if (BSGameOption.bsGameOption.difficulty == 1) {
				imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_easy);
			} else if (BSGameOption.bsGameOption.difficulty == 2) {
				imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_normal);
			} else if (BSGameOption.bsGameOption.difficulty == 3) {
				imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_hard);
			} else if (BSGameOption.bsGameOption.difficulty == 4) {
				imgDifficulty.setImageResource(R.drawable.sj_playlist_btn_extreme);
			}
			
			imgSpeed = (ImageView)findViewById(R.id.shake_loading_img_speed);
			// Only speeds 1, 2, 4 and 8 set an image.
			if (BSGameOption.bsGameOption.gameSpeed == 1) {
				imgSpeed.setImageResource(R.drawable.sj_playlist_btn_x1);
			} else if (BSGameOption.bsGameOption.gameSpeed == 2) {
				imgSpeed.setImageResource(R.drawable.sj_playlist_btn_x2);
			} else if (BSGameOption.bsGameOption.gameSpeed == 4) {
				imgSpeed.setImageResource(R.drawable.sj_playlist_btn_x4);
			} else if (BSGameOption.bsGameOption.gameSpeed == 8) {
				imgSpeed.setImageResource(R.drawable.sj_playlist_btn_x8);
			}
			
			imgMirror = (ImageView)findViewById(R.id.shake_loading_img_mirror);
			// Mirror and hidden each show the full image when set and the _s variant when not.
			if(BSGameOption.bsGameOption.isMirror)
				imgMirror.setImageResource(R.drawable.sj_gameresult_img_mirror);
			else
				imgMirror.setImageResource(R.drawable.sj_gameresult_img_mirror_s);
		
			imgHidden = (ImageView)findViewById(R.id.shake_loading_img_hidden);
			if(BSGameOption.bsGameOption.isHidden)
				imgHidden.setImageResource(R.drawable.sj_gameresult_img_hidden);
			else
				imgHidden.setImageResource(R.drawable.sj_gameresult_img_hidden_s);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shake_custom_progressbar));
		mProgressBar.setProgress(0);

		//loading topbg set
		Random mrandom = new Random();
		// nextInt(2) returns 0 or 1, so i is 1 or 2. The same i picks both the top image and the
		// help text, so the two always match.
		int i = mrandom.nextInt(2)+1;
		// select == 1 is tap mode; any other value uses the wheel images and help keys.
		if(BSGameOption.bsGameOption.select == 1){// tap
			switch(i){
			case 1:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_tap);
				break;
			case 2:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_taplong);
				break;
			case 3:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_tapshake);
				break;
			default:
				break;
			}
		}else{// wheel
			switch(i){
			case 1:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_wheel);
				break;
			case 2:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_wheellong);
				break;
			case 3:
				mloadingtopbg.setImageResource(R.drawable.sj_load_img_wheelshake);
				break;
			default:
				break;
			}
		}

		mloadinghelp = (TextView) findViewById(R.id.loading_txt_help);
		if(BSGameOption.bsGameOption.select == 1){// tap 
			switch(i){
			case 1:
				// Help text is read from the database by key and index i, and +"" turns the result
				// into a String.
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_tap", i)+"");
				break;
			case 2:
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_tap", i)+"");
				break;
			case 3:
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_tap", i)+"");
				break;
			default:
				break;
			}
		}else{// wheel
			switch(i){
			case 1:
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_wheel", i)+"");
				break;
			case 2:
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_wheel", i)+"");
				break;
			case 3:
				mloadinghelp.setText(mDataBaseHelper.getDataFromHelpList("loading_wheel", i)+"");
				break;
			default:
				break;
			}
		}
		
		mDataUtils = new DownloadUtils(Application.context);
		// The handler reads the current stage from mTextInfo's tag: 1 shows the note download
		// message, 2 the background download message, and any other value leaves the text
		// unchanged.
		mDataUtils.setTextView(mTextInfo, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mTextInfo != null) {
					int iCount = (Integer) mTextInfo.getTag();
					switch (iCount) {
					case 1:
						mTextInfo.setText(getString(R.string.note_download));
						break;
					case 2:
						mTextInfo.setText(R.string.background_download);
						break;
					}
				}
			}
		});
		mDataUtils.setProgressBar(mProgressBar);
		// Queues the files to fetch: the music, the notes and the six texture names that
		// AndroidShakeGameUI later loads from EXT_PATH.
		mDataUtils.setNetData(BSGameOption.bsGameOption.musicPath);
		mDataUtils.setNetData(BSGameOption.bsGameOption.notePath);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureTapMode);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureShakeMode);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureTapBGSetMode);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureShakeBGSetMode);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureBGAniSetMode);
		mDataUtils.setNetData(BSGameOption.bsGameOption.TextureBGAniMode);
		mDataUtils.setTaskEndHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(LoadingActivity.this,AndroidShakeGameActivity.class);
				// finish() removes this loading screen, so going back from the game does not
				// return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

}
