/*
 * Shows the result screen after a song and reports the play. It multiplies the raw score by speed,
 * mirror, hidden and card factors held in the shared BSGameOption and BSGameValues objects, works
 * out a hit-rate grade, and reveals the score, grade and mode icons through timed animations. When
 * difficulty is above zero, a background thread posts the play to the server, and the response
 * handlers either arm a three-card bonus pick or show a deck-full button; tapping a card runs a
 * flip that reveals the first returned card. The local database keeps a per-song score, and the
 * gain over it is shown as a bonus. Buttons retry, return to the play list, push a ranking update
 * or share via Facebook or Twitter, while the lifecycle callbacks drive a music-restart loop and
 * sound teardown.
 */
package com.lordevik.shake.sjshake.play;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.playlist.SongMessager;
import com.lordevik.shake.sjshake.shop.StoreManager;
import com.lordevik.shake.sjshake.twitter.TwitterActivity;
import com.lordevik.shake.sjshake.twitter.TwitterWrite;
import com.lordevik.shake.sjshake.utils.Animation;
import com.lordevik.shake.sjshake.utils.AnimationView;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.utils.iMageButton;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResultActivity extends Activity {
	
	public static String TAG = "GameResult";
	private ImageView mGrade;
	private ImageView mGameSpeed;
	private ImageView mBonusAniCard1, mBonusAniCard2, mBonusAniCard3;
	private ImageView mMirror;
	private ImageView mHidden;
	private TextView mScore;
	private TextView mBonusScore, mBonusScorePlus;
	private TextView mSongName;
	private TextView mMaxCombo;
	private TextView mGreate;
	private TextView mPerfect;
	private TextView mGood;
	private TextView mMiss;
	private ImageView mInsertCard;

	private iMageButton miMgbtnRankingUpdate;
	private iMageButton miMgbtnRetry;
	private iMageButton miMgFaceBook;
	private iMageButton miMgTwitter;
	private iMageButton miMgbtnPlayList;
	private iMageButton miMgBack;
	private iMageButton mBonusCard1, mBonusCard2, mBonusCard3;
	private iMageButton mfullDeck;
	
	private iMageButton mBigBonusCard;
	
	/**
	 * True until the ranking-success dialog has been shown once, so later successful updates in
	 * the same screen stay silent.
	 */
	private boolean mRankingUpdataDialogFlag;
	
	private RelativeLayout mCardProgressLoadingLayout;
	
	/**
	 * First card of the server's bonus list, set when the flip reaches frame 3; while it is null,
	 * tapping the big card re-arms downLoadFlag instead of revealing images.
	 */
	private JSONObject mBonusCardJSONObj;
	/**
	 * Card list from an "OK" reply to the GetCardAction request; index 0 is the card revealed in
	 * the flip and shown on the chosen slot.
	 */
	private JSONArray mBonusCardJSONObjArray;
	private boolean mNotConnectDialogFlag;

	private CustomDialog rankUpdateSuccessAlert;
	private CustomDialog notConnectAlert;

	private Handler mHandlerTimer;

	private DownloadUtils mDownloadUtils;

	private DeviceUtils mDeviceUtils;

	/**
	 * Raw score before any multiplier, shown first in the score view and replaced after 2.5
	 * seconds by the multiplied values.score.
	 */
	private int totalScore;
	/**
	 * Multiplied score minus the stored score for this select, difficulty and song, shown with a
	 * plus sign only when the new score beats the stored one.
	 */
	private int bonus_score;
	/**
	 * Copy of the raw score taken in onCreate before the multipliers are applied.
	 */
	private int dummyScore;

	/**
	 * Hit rate in percent, (great + good) / (bad + good + great + miss) * 100, computed both on
	 * the card-request thread and in setResultScreen.
	 */
	private float grade;
	int useCard;
	/**
	 * Gates the card flip in btnCardTapped; set true in init and cleared at the third half-turn of
	 * the flip, so one flip runs unless the big-card tap re-arms it.
	 */
	private boolean downLoadFlag;
	/**
	 * Cleared by every failure path (no network, low grade or failed mission, failed card request,
	 * bad card JSON); btnCardTapped refuses taps while it is false.
	 */
	private boolean isConnectedFlag;
	private boolean isSet;

	private Animation mAnimation;
	
	/**
	 * Records which of the three slots was tapped; the big-card click checks slot 1, then 2, then
	 * 3 to decide where the revealed card goes.
	 */
	private boolean bSelCardChecked_1, bSelCardChecked_2, bSelCardChecked_3;
	
	/**
	 * Auto-ranking preference read once in init; when it is on, the success dialog is not shown
	 * after a ranking update.
	 */
	private boolean AutoUpdateFlag;
	
	private Facebook facebook;

	String merge;
	String sco;

	/**
	 * On devices matching deviceCheck_Galaxy3, and only while mHandlerTimer is set, restarts the
	 * game music from the start at volume 0.1; the timer handler runs this every 30 seconds.
	 */
	Runnable BGM = new Runnable() {
		public void run() {
			if (mHandlerTimer != null) {
				if (StaticInfo.deviceCheck_Galaxy3()) {
					BSGameSound.bsGameSound.mplayGameBGM.pause();
					BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
					BSGameSound.bsGameSound.mplayGameBGM.setVolume(0.1f, 0.1f);
					BSGameSound.bsGameSound.mplayGameBGM.start();
				}		
			}
		}
	};

	BSGameOption options;
	private BSGameValues values;
	
	/**
	 * Resets per-screen state; onCreate calls it after setContentView and before any view lookup,
	 * and getApplicationContext is used so DownloadUtils does not depend on the activity's views.
	 */
	public void init()
	{
		grade = 0.0f;
		useCard = -1;
		downLoadFlag = true;
		// Starts true so card taps are allowed until a failure path below clears it.
		isConnectedFlag = true;
		
		bSelCardChecked_1 = false;
		bSelCardChecked_2 = false;
		bSelCardChecked_3 = false;

		facebook = new Facebook();
		
		mDeviceUtils = new DeviceUtils();
		mDownloadUtils = new DownloadUtils(getApplicationContext());

		totalScore = 0;
		bonus_score = 0;

		mNotConnectDialogFlag = true;
		mRankingUpdataDialogFlag = true;

		mBonusCardJSONObj = null;

		
		AutoUpdateFlag = PreferenceManager.sharedPreferenceManager().getAutoRankPreference();
		mAnimation = new Animation();
	}
	
	/**
	 * Builds the screen in a fixed order: stop the music on matching devices, mark the status
	 * Destroy, inflate and wire the views, apply the score multipliers to values.score, then
	 * either start the card request thread and call setResultScreen(true), or call
	 * setResultScreen(false) when difficulty is zero or below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (StaticInfo.deviceCheck_Galaxy3()) {
			BSGameSound.bsGameSound.mplayGameBGM.pause();		    
		}

		Application.context = this;

		// Status Destroy makes onDestroy release the game sound unless a later action changes the
		// status.
		BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Destroy;
		
		setContentView(R.layout.shake_gameresult);
		init();
		mGrade = (ImageView) findViewById(R.id.gameresult_img_gamegrade);
		mGrade.setVisibility(View.INVISIBLE);
		mBonusCard1 = (iMageButton) findViewById(R.id.gameresult_img_bonuscard1);
		mBonusCard1.setDisableResource(R.drawable.sj_card_img_cardx);
		mBonusCard1.setOnClickListener(buttonTouchListoner);
		mBonusCard2 = (iMageButton) findViewById(R.id.gameresult_img_bonuscard2);
		mBonusCard2.setDisableResource(R.drawable.sj_card_img_cardx);
		mBonusCard2.setOnClickListener(buttonTouchListoner);
		mBonusCard3 = (iMageButton) findViewById(R.id.gameresult_img_bonuscard3);
		mBonusCard3.setDisableResource(R.drawable.sj_card_img_cardx);
		mBonusCard3.setOnClickListener(buttonTouchListoner);
		
		mBigBonusCard = (iMageButton) findViewById(R.id.gameresult_img_bigBonusCard);
		mBigBonusCard.setOnClickListener(buttonTouchListoner);

		mBonusAniCard1 = (ImageView) findViewById(R.id.gameresult_img_anicard1);
		mBonusAniCard2 = (ImageView) findViewById(R.id.gameresult_img_anicard2);
		mBonusAniCard3 = (ImageView) findViewById(R.id.gameresult_img_anicard3);

		mfullDeck = (iMageButton) findViewById(R.id.gameresult_iMgbtn_deckfull);
		mfullDeck.setOnClickListener(buttonTouchListoner);
		
		mGameSpeed = (ImageView) findViewById(R.id.gameresult_img_gamespeed);
		mMirror = (ImageView) findViewById(R.id.gameresult_img_mirror);
		mHidden = (ImageView) findViewById(R.id.gameresult_img_hidden);

		miMgbtnRetry = (iMageButton) findViewById(R.id.gameresult_iMgbtn_retry);
		miMgbtnRetry.setOnClickListener(buttonOnClickListener);
		miMgbtnRankingUpdate = (iMageButton) findViewById(R.id.gameresult_iMgbtn_update);
		miMgbtnRankingUpdate.setOnClickListener(buttonOnClickListener);
		miMgbtnRankingUpdate.setEnabled(true);
		miMgbtnPlayList = (iMageButton) findViewById(R.id.gameresult_iMgbtn_playlist);
		miMgbtnPlayList.setOnClickListener(buttonOnClickListener);
		
		miMgFaceBook = (iMageButton) findViewById(R.id.gameresult_iMgbtn_facebook);
		miMgFaceBook.setOnClickListener(buttonOnClickListener);
		miMgTwitter = (iMageButton)findViewById(R.id.gameresult_iMgbtn_twitter);
		miMgTwitter.setOnClickListener(buttonOnClickListener);
		
		miMgBack = (iMageButton) findViewById(R.id.btnGameResultBack);
		miMgBack.setOnClickListener(buttonOnClickListener);
		miMgBack.setEnabled(true);
		
		
		mCardProgressLoadingLayout = (RelativeLayout) findViewById(R.id.shake_gameresult_cardloading_progress_layout);
		// The card-loading overlay stays visible until a response handler hides it.
		mCardProgressLoadingLayout.setVisibility(View.VISIBLE);

		options = BSGameOption.bsGameOption;
		values = BSGameValues.bsGameValues;

		// Both copies keep the score before multipliers; it is sent as "score" and inside "score3"
		// next to the multiplied "score2".
		dummyScore = dummyScore2 = values.score;
		totalScore = values.score;
		
		PLog.d(TAG, "init TotalScore : "+totalScore);
		// Each factor is a compound assignment on an int, so the product is truncated back to int
		// after every step; for example 1000 at speed 8 becomes 1300, then 1820 with mirror and
		// one selected note, then 2366 with hidden. Any speed other than 1, 2, 4 or 8 leaves the
		// score unchanged.
		switch (options.gameSpeed) { // switch start
		case 1: // x1 배속
			values.score *= 1;
			break;
		case 2: // x2 배속
			values.score *= 1.05;
			break;
		case 4: // 4배속
			values.score *= 1.15;
			break;
		case 8: // 8배속
			values.score *= 1.3;
			PLog.d(TAG, "8배");
			break;
		default:
			break;
		} // switch end
		
		// 미러, 히든에 대한 가산점
		if (options.isMirror == true) { // 미러라면
			// The mirror bonus depends on how many notes were selected: 1.4 for one, 1.15 for two,
			// and no change for any other value.
			if (options.select == 1) { // 노트 1개 선택했다면
				values.score *= 1.4;
			} else if (options.select == 2) { // 노트 2개 선택했다면
				values.score *= 1.15;
			}
		}
		if (options.isHidden == true) { // 히든이라면
			values.score *= 1.3;
		} // 미러, 히든에 대한 가산점 end

		// 카드에 대한 보너스 점수 계산
		if (BSGameOption.bsGameOption.mCardInfo != null) {
			// The card's score string is parsed as a float multiplier; a non-numeric string throws
			// NumberFormatException, which is not caught here.
			float cardBonusScore = Float.parseFloat(BSGameOption.bsGameOption.mCardInfo.getCardScore()); 
			values.score *= cardBonusScore;
			PLog.d(TAG, "Bonus Card Score : "+cardBonusScore);
		}

		// 난이도 값이 0 이하일 경우, 카드를 받지 않는다.
		if (options.difficulty > 0) {
			// Runs off the main thread because it sends a network request; its results reach
			// didReceiveResponse or didNotReceiveResponse, which were created on the main thread
			// and so can touch views.
			new Thread() {

				private String playMode;
				private String merge;

				public void run() {
					options = BSGameOption.bsGameOption;
					values = BSGameValues.bsGameValues;
					MultipartPostHelper post = new MultipartPostHelper();
					post.tag = "GetCardAction";
					
					// Bad hits count only in the denominator. Example: 90 great, 5 good, 3 bad and
					// 2 miss give 95 / 100 * 100 = 95. If all four counts are zero, the float
					// division yields NaN and every comparison below is false.
					grade = (float) (values.countOfGreat + values.countOfGood) / (float)(values.countOfBad + values.countOfGood + values.countOfGreat + values.countOfMiss) * 100f;

					String sGrade;
					if (grade >= 99.0f) {
						sGrade = "S";
					} else if (grade >= 95.0f) {
						sGrade = "A";
					} else if (grade >= 90.0f) {
						sGrade = "B";
					} else if (grade >= 85.0f) {
						sGrade = "C";
					} else if (grade >= 70.0f) {
						sGrade = "F"; 
					} else {
						sGrade = "F";
					}

					String cardUid;
					// "EMPTY" is sent as the card id when no card was inserted for this play.
					if (options.mCardInfo == null) {
						cardUid = "EMPTY";
					} else {
						cardUid = options.mCardInfo.getCardGetUID();
					}
					/*배속|히든여부|미러 여부|*/
					playMode = "";
					String speed = String.valueOf(BSGameOption.bsGameOption.gameSpeed);
					// Play mode is speed, hidden flag and mirror flag joined by "|" with a
					// trailing bar, such as "8|true|false|".
					playMode = speed + "|"+BSGameOption.bsGameOption.isHidden+"|"+BSGameOption.bsGameOption.isMirror+"|";
					
					merge = "";
					
					try {
						// Builds "T", the multiplied score, "sC", the raw score, "A" and the
						// 32-character MD5 hex of the account id; for scores 2366 and 1000 it
						// begins "T2366sC1000A". Any failure in getMD5, including a null account
						// id, swaps the hash for the text "error".
						merge = "T"+BSGameValues.bsGameValues.score+"sC"+dummyScore2+"A"+getMD5(StaticInfo.sharedStaticInfo().AccountUID);
					} catch (Exception e) {
						merge = "T"+BSGameValues.bsGameValues.score+"sC"+dummyScore2+"Aerror";
					}
					
					// The tag "GetCardAction" set above is what both handlers use to tell this
					// reply from a ranking update.
					post.ResponseHandler(didReceiveResponse, didNotReceiveResponse);
					ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
					try {
						dict.add(new BasicNameValuePair("accountuid", StaticInfo.sharedStaticInfo().AccountUID));
						dict.add(new BasicNameValuePair("mscode", "SJR"));
						dict.add(new BasicNameValuePair("playmode", playMode));
						dict.add(new BasicNameValuePair("trakuid", BSGameOption.bsGameOption.trackInfo.getString("songuid")));
						dict.add(new BasicNameValuePair("difficulty", BSGameOption.bsGameOption.getDiff()));
						dict.add(new BasicNameValuePair("carduid", cardUid));
						dict.add(new BasicNameValuePair("score2", "" + BSGameValues.bsGameValues.score));
						dict.add(new BasicNameValuePair("grade", "" + grade));
						dict.add(new BasicNameValuePair("select", "" + BSGameOption.bsGameOption.select));
						dict.add(new BasicNameValuePair("failed", "" + BSGameOption.bsGameOption.accomplish));
						// "score" carries the raw score and "score2" the multiplied one, so both
						// values travel in the same request.
						dict.add(new BasicNameValuePair("score", "" +dummyScore2));
						dict.add(new BasicNameValuePair("score3", merge));
						
						// A JSONException from reading the song id stops the request before it is
						// sent, and neither handler is reached.
						post.send("mscard_result_a.do", dict);

						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}.start();
			// setResultScreen runs on the main thread at once, without waiting for the request
			// above.
			setResultScreen(true);
		} else {
			setResultScreen(false);
		}

	}

	/**
	 * Hashes the string's bytes in the platform default charset with MD5 and returns lowercase
	 * hex. Each byte is masked with 0xFF so negative bytes become 0–255, and a single hex digit
	 * gets a leading "0" (0x0A gives "0a"), so the result is always 32 characters.
	 */
	static String getMD5(String input) throws Exception {
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(input.getBytes());

		byte[] buff = md.digest();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buff.length; i++) {
			String hex = Integer.toHexString(buff[i] & 0xFF);
			if(hex.length()<2){

				sb.append("0").append(hex);

			}else{
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Failure callback for the card request; the ranking update passes null here. Both branches
	 * hide the loader, disable the three cards and show the no-connection dialog, but only the
	 * card-request branch clears isConnectedFlag.
	 */
	Handler didNotReceiveResponse = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mCardProgressLoadingLayout.setVisibility(View.GONE);
			String tag = msg.getData().getString("tag");
			if ("GetCardAction".equals(tag)) {
				mBonusCard1.setEnabled(false);
				mBonusCard2.setEnabled(false);
				mBonusCard3.setEnabled(false);
				PLog.d(TAG, "didNotReceive set cradx");
				isConnectedFlag = false;
				NotConnectAlertDialog();
			} else {
				mBonusCard1.setEnabled(false);
				mBonusCard2.setEnabled(false);
				mBonusCard3.setEnabled(false);
				PLog.d(TAG, "didNotReceive set cradx");
				
				NotConnectAlertDialog();
			}
		}
	};

	/**
	 * Success callback for both requests, told apart by the "tag" in the message data; "RESULT"
	 * holds the reply text, parsed as JSON with a "code" field.
	 */
	Handler didReceiveResponse = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String tag = msg.getData().getString("tag");
			if ("GetCardAction".equals(tag)) {
				mCardProgressLoadingLayout.setVisibility(View.GONE);
				try {
					
					JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
					if ((json.getString("code")).equals("OK")) {
						// Stores the card list for the flip animation; the cards stay face-down
						// until the player taps one.
						mBonusCardJSONObjArray = json.getJSONArray("value");
					} else if ((json.getString("code")).equals("NOTENOUGHDECK")) {
							// Not enough deck space: the three cards are hidden and the deck-full
							// button, which opens the store, is shown in their place.
							mfullDeck.setVisibility(View.VISIBLE);
							mBonusCard1.setVisibility(View.GONE);
							mBonusCard2.setVisibility(View.GONE);
							mBonusCard3.setVisibility(View.GONE);
							PLog.d(TAG, "NO DECK");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					PLog.d(TAG, "JSONException : "+e);
				} 
			} else {
				try {
					JSONObject json = new JSONObject(msg.getData().get("RESULT").toString());
					if (json.getString("code").equals("OK")) {
						// 랭킹 업데이트 된 부분 
						miMgbtnRankingUpdate.setImageResource(R.drawable.sj_gameresult_btn_update_s);
						miMgbtnRankingUpdate.setEnabled(false);
						// Any reply to the ranking update other than "OK" leaves the button
						// enabled so the player can retry. The dialog appears only when
						// auto-update is off and it has not been shown yet.
						if ((AutoUpdateFlag == false) && mRankingUpdataDialogFlag) showRankingUpdateAlertDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Builds a new dialog on every call, so the isShowing check is always false and each failure
	 * shows one. NullPointerException and BadTokenException, the latter thrown when the activity
	 * window is gone, are swallowed.
	 */
	protected void NotConnectAlertDialog() {

		try {
			notConnectAlert = new CustomDialog(this, 1, "", null);
			notConnectAlert.setTextDialogMessage(getString(R.string.NOConnection));
			notConnectAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// mNotConnectDialogFlag is cleared once the dialog is shown.
			if (notConnectAlert.isShowing() == false) {
				notConnectAlert.show();
				mNotConnectDialogFlag = false;
			}
		} catch (NullPointerException e) {
			
		} catch (WindowManager.BadTokenException e) {
			
		}
	}

	/**
	 * Shows the "saved to server" dialog and clears mRankingUpdataDialogFlag, so
	 * didReceiveResponse shows it at most once per screen.
	 */
	protected void showRankingUpdateAlertDialog() {
		try {
			rankUpdateSuccessAlert = new CustomDialog(this, 1, "", null);
			rankUpdateSuccessAlert.setTextDialogMessage(getString(R.string.saved_to_server));
			rankUpdateSuccessAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			if (rankUpdateSuccessAlert.isShowing() == false) {
				rankUpdateSuccessAlert.show();
				mRankingUpdataDialogFlag = false;
			}
		} catch (NullPointerException e) {
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Fills the result views and schedules their animations: speed icon at once, score and mirror
	 * at 1 s, hidden and bonus at 1.5 s, inserted card at 2 s, final score at 2.5 s, and grade at
	 * 2 s, or 2.5 s when a card was inserted. getCard is false when no card request was sent.
	 */
	private void setResultScreen(boolean getCard) {
		// 카드를 받지 않는 경우 3개의 카드를 비활성화한다.
		if (getCard == false) {
			findViewById(R.id.gameresult_img_bonuscard1).setEnabled(false);
			findViewById(R.id.gameresult_img_bonuscard2).setEnabled(false);
			findViewById(R.id.gameresult_img_bonuscard3).setEnabled(false);
		}
		BSGameOption options = BSGameOption.bsGameOption;
		BSGameValues values = BSGameValues.bsGameValues;

		// Same percentage the card-request thread computes, recomputed on the main thread for the
		// checks below and for btnCardTapped.
		grade = (float) (values.countOfGreat + values.countOfGood) / (float)(values.countOfBad + values.countOfGood + values.countOfGreat + values.countOfMiss) * 100f;

		// With neither mobile data nor Wi-Fi, the cards are disabled and taps refused even if the
		// grade qualifies.
		if (!mDeviceUtils.is3GConnection() && !mDeviceUtils.isWifiConnection()) {
			mBonusCard1.setEnabled(false);
			mBonusCard2.setEnabled(false);
			mBonusCard3.setEnabled(false);
			PLog.d(TAG, "SetResult 2 set cradx");
			isConnectedFlag = false;
		} else {
			// Cards turn face-down and tappable only for a grade of at least 85 on a play whose
			// accomplish value is non-zero; otherwise they keep their disabled image and taps are
			// refused.
			if ((grade >= 85f) && options.accomplish != 0) {
				mBonusCard1.setImageResource(R.drawable.sj_card_img_cardback);
				mBonusCard2.setImageResource(R.drawable.sj_card_img_cardback);
				mBonusCard3.setImageResource(R.drawable.sj_card_img_cardback);
			} else {
				mBonusCard1.setEnabled(false);
				mBonusCard2.setEnabled(false);
				mBonusCard3.setEnabled(false);
				PLog.d(TAG, "SetResult 1 set cradx");
				isConnectedFlag = false;
			}
		}
		
		// An accomplish value of 0 always shows grade F. Otherwise the thresholds are 99 for S, 95
		// for A, 90 for B and 85 for C, and anything below 85 shows F; a grade of 92, for example,
		// shows B.
		switch (BSGameOption.bsGameOption.accomplish) {
		case 0 :
			mGrade.setImageResource(R.drawable.sj_img_grade_f);
			break;
		default :
			if (grade >= 99.0f) {
				mGrade.setImageResource(R.drawable.sj_img_grade_s);
			} else if (grade >= 95.0f) {
				mGrade.setImageResource(R.drawable.sj_img_grade_a);
			} else if (grade >= 90.0f) {
				mGrade.setImageResource(R.drawable.sj_img_grade_b);
			} else if (grade >= 85.0f) {
				mGrade.setImageResource(R.drawable.sj_img_grade_c);
			} else if (grade >= 70.0f) {
				mGrade.setImageResource(R.drawable.sj_img_grade_f); 
			} else {
				mGrade.setImageResource(R.drawable.sj_img_grade_f);
			}
		}

		mInsertCard = (ImageView) findViewById(R.id.shake_result_img_InsertCard);
		mInsertCard.setVisibility(View.INVISIBLE);

		// The inserted card's large image is loaded from its "big_image" URL into a view that
		// stays invisible until its 2-second animation.
		if (options.mCardInfo != null) {
			try {
				String InsertCardUrl = options.mCardInfo.getJSONObject().getString("big_image");
				
				DownloadUtils mDataUtils = new DownloadUtils(this);
				mDataUtils.setNetImage(InsertCardUrl, mInsertCard);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		mSongName = (TextView) findViewById(R.id.gameresult_txt_songname);
		mSongName.setText(options.songName);

		mMaxCombo = (TextView) findViewById(R.id.gameresult_txt_Maxcombo);
		mMaxCombo.setText("" + values.maxCombo);

		// Each label shows the next lower count: the Perfect view gets countOfGreat, the Great
		// view countOfGood and the Good view countOfBad.
		mPerfect = (TextView) findViewById(R.id.gameresult_txt_Perfect);
		mPerfect.setText("" + values.countOfGreat);

		mGreate = (TextView) findViewById(R.id.gameresult_txt_Great);
		mGreate.setText("" + values.countOfGood);

		mGood = (TextView) findViewById(R.id.gameresult_txt_Good);
		mGood.setText("" + values.countOfBad);

		mMiss = (TextView) findViewById(R.id.gameresult_txt_Miss);
		mMiss.setText("" + values.countOfMiss);

		mScore = (TextView) findViewById(R.id.gameresult_txt_score);// totalScore
		// The score view first holds the raw score with thousands commas; the runnable at 2.5 s
		// replaces it with the multiplied score.
		String mStrScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(totalScore));
		mScore.setText(mStrScore);
		mScore.setVisibility(View.INVISIBLE);
		
		mBonusScorePlus = (TextView) findViewById(R.id.gameresult_txt_plus);
		mBonusScorePlus.setVisibility(View.INVISIBLE);
		mBonusScore = (TextView) findViewById(R.id.gameresult_txt_bonusscore); // bonus_socre
		mBonusScore.setVisibility(View.INVISIBLE);

		mGameSpeed = (ImageView) findViewById(R.id.gameresult_img_gamespeed);
		if (BSGameOption.bsGameOption.gameSpeed == 1) {
			mGameSpeed.setImageResource(R.drawable.sj_gameresult_img_x1);
		} else if (BSGameOption.bsGameOption.gameSpeed == 2) {
			mGameSpeed.setImageResource(R.drawable.sj_gameresult_img_x2);
		} else if (BSGameOption.bsGameOption.gameSpeed == 4) {
			mGameSpeed.setImageResource(R.drawable.sj_gameresult_img_x4);
		} else if (BSGameOption.bsGameOption.gameSpeed == 8) {
			mGameSpeed.setImageResource(R.drawable.sj_gameresult_img_x8);
		}
		
		// Auto-ranking sends the update as soon as the screen is built, except for difficulty -2,
		// which also disables the share and update buttons below.
		if ((PreferenceManager.sharedPreferenceManager().getAutoRankPreference()) && (options.difficulty != -2)) {
			rankUpdateTapped();
		}


		if (options.difficulty == -2) {
			findViewById(R.id.gameresult_iMgbtn_twitter).setEnabled(false);
			findViewById(R.id.gameresult_iMgbtn_facebook).setEnabled(false);
			findViewById(R.id.gameresult_iMgbtn_update).setEnabled(false);
		}

		isSet = true;

		// Music-restart loop: each message runs BGM and queues the next one 30 s later while
		// mHandlerTimer is non-null. onPause and retry set the field to null, so the next message
		// neither restarts the music nor reschedules.
		mHandlerTimer = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BGM.run();
				if(mHandlerTimer != null){
					sendEmptyMessageDelayed(0, 30000);
				}
			}
		};

		// 2.5초 후 최종 점수를 표시한다.
		mHandlerTimer.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Final score reveal, 2.5 s in; this runnable is posted on mHandlerTimer but does
				// not depend on the 30-second message loop.
				String mStrScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(values.score));
				mScore.setText(mStrScore);
			}
			
		}, 2500);


		if (mHandlerTimer != null) {
			// The first loop message is queued with no delay; onResume checks hasMessages(0) so it
			// does not queue a second one beside it.
			mHandlerTimer.sendEmptyMessageDelayed(0, 0);
		}

		// The speed icon animates at once. The field ani.h is replaced before each later
		// postDelayed, but each posted runnable stays queued on its own Handler and still runs.
		Animation ani = new Animation();
		ani.setInterpolator(Animation.Accelelator.EaseIn);
		ani.setScale(2f, 2f);
		ani.setDuration(500);
		ani.start(mGameSpeed);

		if (options.isMirror) { // 미러 애니
			ani.h = new Handler();
			ani.h.postDelayed(new Runnable() {
				public void run() {
					Animation ani = new Animation();
					ani.setInterpolator(Animation.Accelelator.EaseIn);
					ani.setScale(2f, 2f);
					ani.setDuration(500);
					ani.start(mMirror);
					mMirror.setImageResource(R.drawable.sj_gameresult_img_mirror);
				}
			}, 1000);
		}

		if (options.isHidden) { // 히든 애니
			ani.h = new Handler();
			ani.h.postDelayed(new Runnable() {
				public void run() {
					mHidden.setVisibility(View.VISIBLE);
					Animation ani = new Animation();
					ani.setInterpolator(Animation.Accelelator.EaseIn);
					ani.setScale(2f, 2f);
					ani.setDuration(500);
					ani.start(mHidden);
					mHidden.setImageResource(R.drawable.sj_gameresult_img_hidden);
				}
			}, 1500);
		}

		int mInsertCardPlay = 0;
		if (options.mCardInfo != null) { // 카드인식 애니
			ani.h = new Handler();
			ani.h.postDelayed(new Runnable() {
				public void run() {
					Animation ani = new Animation();
					ani.setInterpolator(Animation.Accelelator.EaseIn);
					ani.setScale(2f, 2f);
					ani.setDuration(500);
					ani.start(mInsertCard);
					mInsertCard.setVisibility(View.VISIBLE);
				}
			}, 2000);
			// With a card inserted, the grade reveal waits an extra 500 ms so it follows the card
			// animation instead of overlapping it.
			mInsertCardPlay = 500;
		}

		ani.h = new Handler(); // gradeAni
		ani.h.postDelayed(new Runnable() {
			public void run() {
				Animation ani = new Animation();
				ani.setInterpolator(Animation.Accelelator.EaseIn);
				ani.setScale(2f, 2f);
				ani.setDuration(500);
				ani.start(mGrade);
				mGrade.setVisibility(View.VISIBLE);
			}
		}, 2000 + mInsertCardPlay);

		ani.h = new Handler(); // scoreAni
		ani.h.postDelayed(new Runnable() {
			public void run() {
				Animation ani = new Animation();
				ani.setInterpolator(Animation.Accelelator.EaseIn);
				ani.setScale(2f, 2f);
				ani.setDuration(500);
				ani.start(mScore);
				mScore.setVisibility(View.VISIBLE);
			}
		}, 1000);
		
		// getDataFromResult is keyed by select, difficulty and song id. When the new score beats
		// the stored one, the difference becomes the bonus and the result is saved; for example
		// stored 2000 and new 2366 show +366.
		final DataBaseHelper sqlite = new DataBaseHelper(this);
		try {
			PLog.v(TAG, "Bonus T&F :" + (sqlite.getDataFromResult(options.select, options.difficulty, options.trackInfo.getString("songuid")) < values.score));
			// select diff song
			PLog.v(TAG, "Bonus :" + sqlite.getDataFromResult(options.select, options.difficulty, options.trackInfo.getString("songuid")));
			if (sqlite.getDataFromResult(options.select, options.difficulty, options.trackInfo.getString("songuid")) < values.score) {
				// No score kept yet reads -1: the whole score is the bonus then.
				bonus_score = values.score - Math.max(0, sqlite.getDataFromResult(options.select, options.difficulty, options.trackInfo.getString("songuid")));
				String mStrBonusScore = StaticInfo.sharedStaticInfo().setTextComma(String.valueOf(bonus_score));
				mBonusScore.setText(mStrBonusScore);
				PLog.v(TAG, "Bonus");
				
				try {
					// Saving happens only when the stored score is beaten; database and JSON
					// errors are logged and the bonus is still shown.
					boolean check_setResult = sqlite.setDataFromResult(values, options);
					PLog.d(TAG, "Check_SetResult (Database) : " + check_setResult);
				} catch (SQLException e) {
					PLog.d(TAG, "Datbase Exeption" + e);
				} catch (JSONException e) {
					PLog.d(TAG, "JSONException : " + e);
				}
				ani.h = new Handler();
				ani.h.postDelayed(new Runnable() {
					public void run() {
						Animation ani = new Animation();
						ani.setInterpolator(Animation.Accelelator.EaseIn);
						ani.setScale(2f, 2f);
						ani.setDuration(500);
						ani.start(mBonusScore);
						mBonusScore.setVisibility(View.VISIBLE);
						mBonusScorePlus.setVisibility(View.VISIBLE);
						PLog.v(TAG, "Bonus__");
					}
				}, 1500);
			}
		} catch (JSONException e) {
			PLog.v(TAG, "Exception");
		}
	}

	/**
	 * Raw score before multipliers, assigned in onCreate together with dummyScore.
	 */
	int dummyScore2;

	/**
	 * Handles the card area: the deck-full button opens the store, the three cards start the flip
	 * through btnCardTapped, and the enlarged card, once tapped, closes and deals images onto the
	 * small cards.
	 */
	View.OnClickListener buttonTouchListoner = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.gameresult_iMgbtn_deckfull : // 덱이 부족하다고 나왔을 경우 DECK full 버튼을 눌렀을 경우
				

				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("View", "GameResult");
				params2.put("Click", "BtnDeckfull");
				// Logs the deck-full click to Flurry with the view and button names before opening
				// the store.
				FlurryAgent.onEvent("GameResult#BtnDeckfull", params2);
				
				Intent storeIntent = new Intent(GameResultActivity.this, StoreManager.class);
				
				storeIntent.putExtra("package_id", "com.lordevik.shake.sjshake.deckpkg1");
				storeIntent.putExtra("package_name", "SuperJuniorDeck + 40");
				// Request code 3 is ignored in onActivityResult, so returning from the store
				// changes nothing on this screen.
				GameResultActivity.this.startActivityForResult(storeIntent, 3);
				break;
			case R.id.gameresult_img_bonuscard1 :
				btnCardTapped(1);
				break;
			case R.id.gameresult_img_bonuscard2 :
				btnCardTapped(2);
				break;
			case R.id.gameresult_img_bonuscard3 :
				btnCardTapped(3);
				break;
			case R.id.gameresult_img_bigBonusCard : // 확대된 카드 클릭시
				// Acts only while the big card is showing, and hides it at once so a second tap is
				// ignored.
				if (mBigBonusCard.getVisibility() != View.INVISIBLE) {
					mBigBonusCard.setVisibility(View.GONE);
					try {
						// No card revealed yet, for example after a flip without data; re-arming
						// downLoadFlag lets a card tap run the flip again.
						if (mBonusCardJSONObj == null) {
							downLoadFlag = true;
						} else {
							// The tapped slot gets card 0, the revealed one, and the other two
							// slots get cards 1 and 2. For slot 3 the order is reversed, so card 1
							// goes to slot 2 and card 2 to slot 1. A frame animation then plays
							// over the chosen slot.
							if (bSelCardChecked_1 == true) {
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard1);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard2);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard3);
								AnimationView mAnimCardFrame = new AnimationView();
								mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard1, "", 100);
								mAnimCardFrame.startFrameAnimation();
							} else if (bSelCardChecked_2 == true) { 
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard2);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard1);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard3);
								AnimationView mAnimCardFrame = new AnimationView(); 
								mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard2, "", 100);
								mAnimCardFrame.startFrameAnimation();
							} else if (bSelCardChecked_3 == true) { 
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("image"), mBonusCard3);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(1).getString("image"), mBonusCard2);
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(2).getString("image"), mBonusCard1);
								AnimationView mAnimCardFrame = new AnimationView(); 
								mAnimCardFrame.setFrameAnimation("GameResult", GameResultActivity.this, mBonusAniCard3, "", 100);
								mAnimCardFrame.startFrameAnimation();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records the tapped slot and starts the flip. All three conditions must hold: a non-zero
	 * accomplish value, a grade of at least 85 and no earlier failure. mPrePoint receives the
	 * card's screen position.
	 */
	public void btnCardTapped(int mTouchCardNum) {
		int[] mPrePoint = new int[2];
		if ((options.accomplish != 0) && (grade >= 85f) && isConnectedFlag == true) {
			switch (mTouchCardNum) {
			case 1 :
				mBonusCard1.getLocationOnScreen(mPrePoint);
				bSelCardChecked_1 = true;
				break;
			case 2 : 
				mBonusCard2.getLocationOnScreen(mPrePoint);
				bSelCardChecked_2 = true;
				break;
			case 3 : 
				mBonusCard3.getLocationOnScreen(mPrePoint);
				bSelCardChecked_3 = true;
				break;
			}
			
			// frame is reset to 0 before the first message, because the flip's timing and the
			// moment of the reveal both depend on counting from 0.
			if (downLoadFlag) {
				frame = 0;
				handler.sendEmptyMessage(1);
			}
		}
	}

	
	/**
	 * Half-turn counter for the flip, raised once by each of the two animations in every message.
	 */
	int frame;
	// 이미지를 뒤집어 바꾸어주는 작업.
	final Handler handler = new Handler() {
		// One message plays two half-turns on the big card, each lasting 300 + 300 * sin(pi *
		// frame / 4) ms. From frame 0 the durations are 300, 512, 600 and 512 ms; after the
		// fourth, frame is 4 and no further message is sent.
		@Override
		public void handleMessage(android.os.Message msg) {
			final Animation mBonusCardAni = new Animation();
			mBigBonusCard.setVisibility(View.VISIBLE);
			mBonusCardAni.setScale(0f, 1f, 1f, 1f);
			mBonusCardAni.setInterpolator(Animation.Accelelator.EaseOut);
			// frame++ reads the current value for this duration and advances the counter for the
			// next half-turn.
			mBonusCardAni.setDuration((long) (300.0 + 300.0 * Math.sin(Math.PI * frame++ / 4.0)));
			mBonusCardAni.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
				@Override
				public void onAnimationStart(android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationRepeat(android.view.animation.Animation animation) {

				}

				@Override
				public void onAnimationEnd(android.view.animation.Animation animation) {
					Animation ani = new Animation();
					mBigBonusCard = (iMageButton) findViewById(R.id.gameresult_img_bigBonusCard);
					// At frame 3, the end of the third half-turn, the big image of card 0 is
					// loaded so the card turns back showing its face. A null list, because the
					// reply has not arrived or failed, lands in the NullPointerException branch.
					if (frame == 3) {
						try {
							// A JSON error here is treated like a failed request: cards disabled,
							// dialog shown and isConnectedFlag cleared.
							mBonusCardJSONObj = mBonusCardJSONObjArray.getJSONObject(0);
							if (mBonusCardJSONObj != null) {
								mDownloadUtils.setNetImage(mBonusCardJSONObjArray.getJSONObject(0).getString("big_image"), mBigBonusCard);
							} else {
								downLoadFlag = true;
							}
						} catch (NullPointerException e) {
							downLoadFlag = true;
						} catch (JSONException e) {
							mBonusCard1.setEnabled(false);
							mBonusCard2.setEnabled(false);
							mBonusCard3.setEnabled(false);
							PLog.d(TAG, "didNotReceive set crad Json Error");
							NotConnectAlertDialog();
							PLog.d(TAG, "didNotReceive set crad Json Error");
							isConnectedFlag = false;
						}catch (Exception e) {
							
						}
						// Whatever the branches above set, downLoadFlag ends false here, so later
						// card taps only mark a slot and do not replay the flip.
						downLoadFlag = false;
					}
					ani.setScale(1f, 0f, 1f, 1f);
					ani.setDuration((long) (300.0 + 300.0 * Math.sin(Math.PI * frame++ / 4.0)));
					ani.setInterpolator(Animation.Accelelator.EaseOut);
					ani.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

						@Override
						public void onAnimationStart(android.view.animation.Animation animation) {

						}

						@Override
						public void onAnimationRepeat(android.view.animation.Animation animation) {

						}

						@Override
						public void onAnimationEnd(android.view.animation.Animation animation) {
							// Only the first message continues; the second ends with frame 4 and
							// the flip stops.
							if (frame < 4) {
								handler.sendEmptyMessage(1);
							}
						}
					});
					ani.start(mBigBonusCard);
				}
			});
			mBonusCardAni.start(mBigBonusCard);
		}
	};

	/**
	 * Sends the same fields to the same endpoint as the card request, on its own thread, but
	 * tagged "RankUpdate". Success swaps the update button's image in didReceiveResponse; there is
	 * no failure handler, so a failed send gives no message.
	 */
	private void rankUpdateTapped() {
		Thread rankingUpdate = new Thread() {
			private String merge;

			public void run() {
				options = BSGameOption.bsGameOption;
				values = BSGameValues.bsGameValues;
				String playMode = "";
				
				/*배속|히든여부|미러 여부|*/
				String speed = String.valueOf(BSGameOption.bsGameOption.gameSpeed);
				playMode = speed + "|" +BSGameOption.bsGameOption.isHidden+"|"+BSGameOption.bsGameOption.isMirror+"|";
				
				String cardUid;
				if (BSGameOption.bsGameOption.mCardInfo == null) {
					cardUid = "EMPTY";
				} else {
						cardUid = BSGameOption.bsGameOption.mCardInfo.getCardGetUID();
				}
				
				// score clickd
				merge = "";
				
				try {
					merge = "T"+BSGameValues.bsGameValues.score+"sC"+dummyScore2+"A"+getMD5(StaticInfo.sharedStaticInfo().AccountUID);
				} catch (Exception e) {
					merge = "T"+BSGameValues.bsGameValues.score+"sC"+dummyScore2+"Aerror";
				}
				// score click end
				
				
				
				MultipartPostHelper post = new MultipartPostHelper();
				post.tag = "RankUpdate";
				// Passing null as the failure handler means didNotReceiveResponse is never reached
				// for a ranking update.
				post.ResponseHandler(didReceiveResponse, null);
				ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
				try {
					dict.add(new BasicNameValuePair("accountuid", StaticInfo.sharedStaticInfo().AccountUID));
					dict.add(new BasicNameValuePair("mscode", "SJR"));
					dict.add(new BasicNameValuePair("playmode", playMode));
					dict.add(new BasicNameValuePair("trakuid", BSGameOption.bsGameOption.trackInfo.getString("songuid")));
					dict.add(new BasicNameValuePair("difficulty", BSGameOption.bsGameOption.getDiff()));
					dict.add(new BasicNameValuePair("carduid", cardUid));
					dict.add(new BasicNameValuePair("score2", "" + BSGameValues.bsGameValues.score));
					dict.add(new BasicNameValuePair("grade", "" + grade));
					dict.add(new BasicNameValuePair("select", "" + BSGameOption.bsGameOption.select));
					dict.add(new BasicNameValuePair("failed", "" + BSGameOption.bsGameOption.accomplish));
					dict.add(new BasicNameValuePair("score", "" +dummyScore2));
					dict.add(new BasicNameValuePair("score3", merge));
					
					// A JSONException from the song id skips the send, and only the stack trace is
					// printed.
					post.send("mscard_result_a.do", dict);

					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		rankingUpdate.start();
	}

	/**
	 * Handles the navigation and share buttons. Retry reloads the notes and starts
	 * LoadingActivity; the play-list and back buttons set the status that onDestroy reads before
	 * releasing the sound.
	 */
	View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gameresult_iMgbtn_retry :
				// Nulling the timer stops the 30-second music loop before the screen is left.
				mHandlerTimer = null;
				
				if (StaticInfo.deviceCheck_Galaxy3()) {
					BSGameSound.bsGameSound.mplayGameBGM.pause();				
					BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
				} else {
					BSGameSound.initialize();
					BSGameSound.bsGameSound.initTime();
				}
				
		        try {
		        	// Opens the note data through DownloadUtils.LoadData as a check; if anything
		        	// in this block throws, the activity just finishes without retrying.
		        	new DataInputStream(new DownloadUtils(GameResultActivity.this).LoadData(BSGameOption.bsGameOption.notePath));
					values.init();
					if (options.mCardInfo != null) {
						options.mCardInfo = null;
					}
					
					PLog.d(TAG, "초기화");
					
					Intent midIntent = new Intent(GameResultActivity.this, LoadingActivity.class);	
					midIntent.putExtra("ResultActivity", "Retry");
					// CLEAR_TOP makes LoadingActivity come back to the top of the task instead of
					// piling on another copy; the "Retry" extra tells it where the call came from.
					midIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(midIntent);
					GameResultActivity.this.finish();
				} catch (Exception e) {
					finish();
				}
				break;
				
			case R.id.gameresult_iMgbtn_update : 
				rankUpdateTapped();
				break;
				
			case R.id.gameresult_iMgbtn_playlist : 
				// PlayList status makes onDestroy release the game sound after finish.
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.PlayList;
				
				SongMessager.getInstance().reloadSong();
				
				finish();
				break;
				
			case R.id.gameresult_iMgbtn_facebook :
				FacebookTapped();
				break;
				
			case R.id.gameresult_iMgbtn_twitter :
				TwitterTapped();
				break;
				
			case R.id.btnGameResultBack :
				// Disabled at once so a double tap cannot run finish twice; onResume enables it
				// again.
				miMgBack.setEnabled(false);
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Destroy;
				
				SongMessager.getInstance().reloadSong();
				finish();
				
				break;
			}
		}
	};
	 
	/**
	 * Re-enables the back button, restarts the music on matching devices, and re-queues the loop
	 * message if none is pending. After onPause has nulled mHandlerTimer, the loop stays stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (miMgBack != null) {
			miMgBack.setEnabled(true);
		}
		if (StaticInfo.deviceCheck_Galaxy3()) {
			BSGameSound.bsGameSound.mplayGameBGM.start();
		}
		
		// onCreate starts the timer before the first resume; a second one would run beside it.
		if (mHandlerTimer != null && !mHandlerTimer.hasMessages(0)) {
			mHandlerTimer.sendEmptyMessageDelayed(0, 0);
		}
	}

	@Override
	protected void onPause() {
		// Rewinds and pauses the music on matching devices, stops the loop by nulling the timer,
		// and dismisses any open dialog so it is not left attached to a hidden window.
		super.onPause();
		if (StaticInfo.deviceCheck_Galaxy3()) {
			BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
			BSGameSound.bsGameSound.mplayGameBGM.pause();		    
		}
		// A loop message already queued still arrives, but BGM.run and the reschedule both check
		// this field, so nothing more happens.
		if (mHandlerTimer != null) {
			mHandlerTimer = null;
		}

		if (notConnectAlert != null) {
			notConnectAlert.dismiss();
		}

		if (rankUpdateSuccessAlert != null) {
			rankUpdateSuccessAlert.dismiss();
		}
	}

	/**
	 * Releases the game sound only when the status is Destroy, set in onCreate and by the back
	 * button, or PlayList, set by the play-list button and by back-press; the inserted card is
	 * then cleared from the shared options.
	 */
	@Override
	protected void onDestroy() {
		if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Destroy
				|| BSGameOption.bsGameOption.status == BSGameOption.GameStatus.PlayList) {
			BSGameSound.bsGameSound.destroy();
		}

		super.onDestroy();
		if (options.mCardInfo != null) {
			options.mCardInfo = null;
		}
	}

	/**
	 * The hardware back key returns to the play list and reloads the song list before the default
	 * finish.
	 */
	@Override
	public void onBackPressed() {
		BSGameOption.bsGameOption.status = BSGameOption.GameStatus.PlayList;
		SongMessager.getInstance().reloadSong();
		
		super.onBackPressed();
	}

	/**
	 * Restores any saved Facebook token and expiry from this activity's private preferences. If
	 * the session is not valid, only the login runs, and its onComplete stores the new token; the
	 * feed dialog opens only when the session was already valid, so a first tap logs in and a
	 * later tap posts.
	 */
	protected void FacebookTapped() {
		Boolean showPopup = false;
		try {
			String score = new StringBuilder().append(BSGameValues.bsGameValues.score).toString();

			String mAppLink = "http://page.example/rhythmgame";
			String mAppTitle = "SuperJunior SHAKE";
			String mAppIcon = "http://assets.example/icon100.png";

			new StringBuilder().append("{").append("\"name\" : \"").append(mAppTitle).append("\",").append("\"href\" : \"")
					.append(mAppLink).append("\",").append("\"description\" : \"I just scored ").append(score).append("in ")
					.append(mAppTitle).append("iPhone Game.\",").append("\"media\" : [{").append("\"type\" : \"image\",").append("\"src\" : \"")
					.append(mAppIcon).append("\",").append("\"href\" : \"").append(mAppLink).append("\"").append("}]").append("}").toString();

			// getPreferences is private to this activity, so the token saved here is not visible
			// to other activities.
			SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
			String access_token = mPrefs.getString("access_token", null);
			long expires = mPrefs.getLong("access_expires", 0);

			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}

			// Only call authorize if the access_token has expired.
			if (!facebook.isSessionValid()) {
				// Asks for the publish_stream permission; errors and cancel are ignored, so a
				// failed login leaves no saved token.
				facebook.authorize(this, "YOUR_FACEBOOK_APP_ID", new String[] { "publish_stream" }, new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError arg0) {

					}

					@Override
					public void onError(DialogError arg0) {

					}

					@Override
					public void onComplete(Bundle arg0) {
						// Saved so the next tap finds a valid session and goes straight to the
						// feed dialog.
						SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("access_token", facebook.getAccessToken());
						editor.putLong("access_expires", facebook.getAccessExpires());
						editor.commit();
					}

					@Override
					public void onCancel() {

					}
				});
			} else {
				// Reached only with a valid restored session.
				showPopup = true;
			}

			if (showPopup) {
				Bundle params = new Bundle();
				params.putString("YOUR_FACEBOOK_APP_ID", "app_id");
				params.putString("name", "SuperJunior SHAKE");
				params.putString("caption", "SuperJunior SHAKE");
				params.putString("link", "http://page.example/rhythmgame");
				params.putString("description", "I just scored " + score + " in " + "SuperJunior SHAKE" + " Android Game.");
				params.putString("picture", "http://assets.example/icon100.png");

				facebook.dialog(this, "feed", params, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError arg0) {

					}

					@Override
					public void onError(DialogError arg0) {

					}

					@Override
					public void onComplete(Bundle arg0) {
					}

					@Override
					public void onCancel() {

					}
				});
			}

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Not found Facebook App.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Request code 3 is the store and needs no action. Every other code is handled as the Twitter
	 * login started by TwitterTapped with code 1004: on success the saved token and secret are
	 * used to open the score post, otherwise a toast reports the failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 3 : {
			// Returning from the store leaves the screen unchanged.
			break;
		}
		default :
			String _comment = "";
			// The score posted is the multiplied values.score, not the raw one.
			if (resultCode == RESULT_OK) {

				String _token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
				String _tokenSecret = PreferenceManager.sharedPreferenceManager().getTwitterSecret();
				

				int score = BSGameValues.bsGameValues.score;
				_comment="I just scored "+score+" in SuperJunior SHAKE Android Game.";
				 
				TwitterWrite twrite = new TwitterWrite(this, _token, _tokenSecret, _comment);
				twrite.show();
				 
			}
			else {
				Toast.makeText(this, "fail to Auth.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	/**
	 * If either saved Twitter credential is empty, TwitterActivity is opened for login and
	 * onActivityResult posts afterwards; otherwise the score post opens at once with the stored
	 * credentials.
	 */
	protected void TwitterTapped() {

		String _token = PreferenceManager.sharedPreferenceManager().getTwitterToken();
		String _tokenSecret = PreferenceManager.sharedPreferenceManager().getTwitterSecret();
		
		// Both the token and the secret are needed; either one missing sends the user through
		// login again.
		if(_token.equals("") || _tokenSecret.equals(""))
		{
			Intent intent = new Intent(this, TwitterActivity.class);
			startActivityForResult(intent, 1004);
		}
		else
		{	
			String _comment="I just scored "+BSGameValues.bsGameValues.score+" in SuperJunior SHAKE Android Game.";
			 
			TwitterWrite twrite = new TwitterWrite(this, _token, _tokenSecret, _comment);
			twrite.show();
		}	
	}
}
