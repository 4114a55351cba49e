/*
 * Runs one play session of a rhythm game. onCreate resets the shared BSGameValues, loads the note
 * chart from BSGameOption.notePath and builds a tap handler (select 1) or a shake handler (any
 * other value). It then shows a BSGameView. Touches are mapped to three vertical lanes, with lanes
 * 1 and 3 swapped when mirrored, and are judged through BSGameAction_Tap, except in select 2,
 * where they go to the shake handler. Accelerometer jolts are judged through whichever handler
 * exists. A pause dialog offers resume (re-applying the sync shift), retry (reload the chart and
 * reset every control) or stop; all state is shared through the static singletons BSGameValues,
 * BSGameOption and BSGameSound.
 */
package com.lordevik.shake.sjshake.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lordevik.shake.simpleengine.BSGameAction_Shake;
import com.lordevik.shake.simpleengine.BSGameAction_Tap;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameTab;
import com.lordevik.shake.simpleengine.BSGameUI;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.simpleengine.BSGameView;
import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;

/**
 * Also the accelerometer listener: it is registered in onResume and unregistered in onPause, only
 * when the device lists an accelerometer.
 */
public class AndroidShakeGameActivity extends Activity implements SensorEventListener{
	public BSGameUI mAndroidShakeGameUI;
	public BSGameAction_Tap mBSGameAction_Tap;
	public BSGameAction_Shake mBSGameAction_Shake;
	public BSGameView mAndroidSurface;
	/**
	 * Keyed by pointer id + 1000; each stack holds the lanes that pointer has entered, with the
	 * top as its current lane. It is recreated for every game in onCreate.
	 */
	public static Hashtable<Object, Stack<Integer>> touchPoint;
	public static Vibrator vibe;
	public static String reusefilename;
	public static final String TAG = "GameActivity";
	private static final String STAG = "Sensor";
	/**
	 * With a factor of 1, readings pass through onSensorChanged unscaled.
	 */
	private static final int kFilteringFactor = 1;
	private boolean isMirror;
	private DisplayMetrics dm;
	private float widthPerScreen;
	private float heightPerScreen;
	private float tapActionZone;
	private float tapFeverZone;
	private SensorManager sensorManager;
	Timer timer;
	PointF pt;

	/** onCreate Function : 메모리에 올라갈 때 기본적인 객체생성 & 설정 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = this;

		BSGameValues.bsGameValues.init();
		PLog.d("GameReulst", TAG + " 초기화 : "+BSGameValues.bsGameValues.booster);

		// 해상도 구함 
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthPixels is an int, so this divides before converting, e.g. 1081 / 3 = 360; each lane
		// band is one such third, measured from x = 0.
		widthPerScreen = dm.widthPixels / 3;
		heightPerScreen = dm.heightPixels;
		float _tWidth = dm.widthPixels;
		float _tHeight = dm.heightPixels;
		float  t_HPer;
		// 세로가 가로의 1.5배보다 긴 경우 노트체크영역을 변경시켜줌
		t_HPer = dm.heightPixels;
		float nxtHeight = _tWidth * 1.5f;
		if (_tHeight > nxtHeight){
			t_HPer = nxtHeight;
		}

		tapActionZone = (_tHeight / 2) + (0.15f * t_HPer);
		tapFeverZone = (_tHeight / 2) - (0.1f * t_HPer);

		StaticInfo.sharedStaticInfo().CHANGESYNC = PreferenceManager.sharedPreferenceManager().getSyncChagePreference();

		// If opening or parsing the chart throws, the activity finishes and returns before the
		// view, handlers, sensor manager and vibrator are created.
		try {
			DownloadUtils downloadUtils = new DownloadUtils(AndroidShakeGameActivity.this);

			DataInputStream in = new DataInputStream(downloadUtils.LoadData(BSGameOption.bsGameOption.notePath));
			BSGameValues.bsGameValues.curTab.loadFile(in);
		} catch (Exception e) {
			finish();
			return;
		}

		mAndroidShakeGameUI = new AndroidShakeGameUI(this);
		// Only one of the two action fields is set; the other stays null, so later code picks a
		// handler by checking select again.
		if(BSGameOption.bsGameOption.select == 1){
			mBSGameAction_Tap = new BSGameAction_Tap(this);
		}else{
			mBSGameAction_Shake = new BSGameAction_Shake(this, new Point(dm.widthPixels, dm.heightPixels));
		}
		BSGameSound.initialize();
		mAndroidSurface = new BSGameView(this, mAndroidShakeGameUI, dm.widthPixels, dm.heightPixels);
		// Created before any touch can arrive, because addTouchPoint and chkTouchPoint read it
		// directly.
		touchPoint = new Hashtable<Object, Stack<Integer>>();
		setContentView(mAndroidSurface);

		sensorManager = (SensorManager)getSystemService(Activity.SENSOR_SERVICE);
		List<Sensor> sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		sensor.size();
		pt = new PointF();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		isMirror = BSGameOption.bsGameOption.isMirror;
		// Starts equal to the stored preference, the same value CHANGESYNC got above, so resuming
		// from pause shifts no notes unless the setting changed while paused.
		appliedSync = PreferenceManager.sharedPreferenceManager().getSyncChagePreference();
	}

	// 소멸자 형태
	@Override
	protected void onDestroy() {
		// Drops the view reference and asks for a collection before the framework teardown.
		if(mAndroidSurface != null){
			mAndroidSurface = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Pauses rendering first, then stops sensor callbacks, so no jolt is judged while the
		// activity is in the background.
		if(mAndroidSurface != null){
			mAndroidSurface.onPause();
		}
		if((sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)).size() > 0){
			sensorManager.unregisterListener(this);	// 멈춤.
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(mAndroidSurface != null){
			mAndroidSurface.onResume();
		}
		if((sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)).size() > 0){
			// Listens to the first listed accelerometer at the normal rate; onPause removes the
			// same listener.
			sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_NORMAL);
		}
		// On devices where deviceCheck_Galaxy3 is false, each resume sets the game status to
		// Ready.
		if(!StaticInfo.deviceCheck_Galaxy3())
		{
			BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
		}
		super.onResume();
	}
	protected void Toast(String str)
	{
		// Concatenating with "" turns a null message into the text "null" instead of failing.
		Toast.makeText(this, ""+str, Toast.LENGTH_SHORT).show();
	}
	/** 터치셋팅추가 */
	private void addTouchPoint(int index, int count, boolean islong)
	{

		// A lane is pushed and judged only when it differs from the pointer's current top.
		// Example: MOVE events in lanes 1, 1, 2 give the stack [1, 2] and two chkNoteTiming calls.
		// Because a fresh stack is pushed right away, stacks in touchPoint never stay empty.
		Stack<Integer> lanes = new Stack<Integer>();
		// 처음 누를경우 및 트릭등으로 2개 터치를 바로 다른자리로 부터 받았을 때 중복 없게..
		if (!touchPoint.containsKey(index))
		{
			touchPoint.put(index,lanes);
		}
		lanes = touchPoint.get(index);
		if(lanes.size() == 0)
		{
			lanes.push(count);
			mBSGameAction_Tap.chkNoteTiming(index, count, islong);
		}
		else if (lanes.peek() != count) // 중복 없게...
		{
			lanes.push(count);
			mBSGameAction_Tap.chkNoteTiming(index, count, islong);
		}

		touchPoint.put(index, lanes);
	}
	/** 뗄때 객체생성자체를 안해서 최적화 */
	private void delTouchPoint(int index, int count)
	{
		// Judges a release, with a negative lane from the caller and islong true, then forgets the
		// pointer, so its next press starts a new stack.
		mBSGameAction_Tap.chkNoteTiming(index, count, true);
		touchPoint.remove(index);
	}
	/** 중복을 회피할 목적으로 */
	private int chkTouchPoint(int index, float touchX)
	{
		Object[] obj = touchPoint.keySet().toArray();
		Stack<Integer> lanes;
		int heldLane;
		int lane = index;
		for (Object o : obj)
		{
			lanes = touchPoint.get(o);
			// Safe to read because addTouchPoint never leaves a stack empty.
			heldLane = lanes.lastElement();
			// 앞 팩터에 맞지 않으면 넘어감.
			if (index != heldLane)
			{
				continue;
			}
			switch (heldLane)
			{
			case 2:
				if (touchX > dm.widthPixels / 2)
				{
				}
				break;
			}

			if (heldLane == 1)
			{
				if (isMirror)
					lane = 2;
				else
					lane = 2;
			}
			else if (heldLane == 3)
			{
				if (isMirror)
					lane = 2;
				else
					lane = 2;
			}
			else if (heldLane == 2)
			{
				if (isMirror)
					lane = 1;
				else
					lane = 1;
			}
			else
			{
				lane = 2;
			}

		}
		return lane;
	}
	/**
	 * Holds the sync setting the current note times were shifted for; the resume button compares
	 * it with CHANGESYNC.
	 */
	boolean appliedSync;
	com.lordevik.shake.sjshake.utils.CustomDialog dialog;

	float currentAdjustment = 0.0f;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are ignored, apart from the default handling, while the UI frame is not 0.
		if(mAndroidShakeGameUI.frame != 0)
			return super.onTouchEvent(event);
		// 액션매스크 
		int action = event.getAction();
		// The mask strips the pointer-index bits; the pointer cases below read that index with
		// action >> 8.
		int actionCode = action & MotionEvent.ACTION_MASK;
		int pointer = 0, touch = 0;
		try {
			Thread.sleep(3, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// In select 2 there are no lanes: a touch in the top fifth pauses (y < 384 on a
		// 1920-pixel-high screen) and any other touch goes to the shake handler.
		if (BSGameOption.bsGameOption.select == 2) {
			pt.y = event.getY();
			if (pt.y < (heightPerScreen / 5)) {
				createShowAlertDialog();
			} else {
				mBSGameAction_Shake.onTouchEvent(event);
			}
			return super.onTouchEvent(event);
		}

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// Pointer ids are offset by 1000 to form the touchPoint keys, and the same offset is
			// used in every case.
			pointer = event.getPointerId(0); // 포인터 신규방식.
			pt.x = event.getX();
			pt.y = event.getY();
			if (pt.x > 0 && pt.x < widthPerScreen) {
				if (!isMirror)
				{
					touch = 1;
				}
				else
				{
					touch = 3;
				}
				addTouchPoint(pointer + 1000, touch, false);

				// A press in the top fifth of the left third is still registered as a lane press
				// first; the dialog is then opened after pausing the music (unless
				// deviceCheck_Galaxy3 is true).
				if (pt.y < heightPerScreen / 5) {
					if(mAndroidShakeGameUI.frame == 0){
						if(!StaticInfo.deviceCheck_Galaxy3())
						{
							BSGameSound.bsGameSound.mplayGameBGM.pause();
						}
						createShowAlertDialog();
					}
				}
			} else if (pt.x >= widthPerScreen && pt.x < (widthPerScreen * 2)) {
				touch = 2;
				addTouchPoint(pointer + 1000, touch, false);
			} else if (pt.x >= (widthPerScreen * 2)
					&& pt.x < (widthPerScreen * 3)) {
				if (!isMirror)
				{
					touch = 3;
				}
				else
				{
					touch = 1;
				}
				// After the right-lane press, the next test starts fever when the press is below
				// the diagonal y < x − 2, lies in the height band (412/800, 558/800], the mode is
				// not 4 and fever exceeds 250. Example: with height 1920 the band is 988.8 < y ≤
				// 1339.2. Controls 6, 7 and 8 are cast to the fever, booster and effect controls,
				// and the booster takes the current fever as useFeverStep.
				addTouchPoint(pointer + 1000, touch, false);
				// S.O.D 조건문
				if((widthPerScreen / 480*417) < pt.x&& 
						(widthPerScreen / 480)*468 < pt.x &&
						pt.y < pt.x - 2 &&
						heightPerScreen/ 800*(412) < pt.y && 
						pt.y <= heightPerScreen/ 800*(558) &&
						BSGameValues.bsGameValues.curMode != 4 &&
						BSGameValues.bsGameValues.fever > 250){
					((AndroidShakeGameFeverControl)BSGameUI.mGameControls.get(6)).startFever();
					((AndroidShakeGameBoosterControl)BSGameUI.mGameControls.get(7)).useFeverStep =  BSGameValues.bsGameValues.fever;
					((AndroidShakeGameSpecialEffects)BSGameUI.mGameControls.get(8)).startFlash();
				}
			}
			// touch stays 0 when x falls outside all three bands, and that 0 is passed on to the
			// animation.
			mBSGameAction_Tap.setDrawTouchAni(pointer + 1000, touch, false);
			break;
		case MotionEvent.ACTION_UP:
			// For ACTION_UP the index bits are 0; the index is used to read coordinates, then
			// converted to the stable pointer id for the map key.
			pointer = action >> 8;
			pt.x = event.getX(pointer);
			pt.y = event.getY(pointer);
			pointer = event.getPointerId(pointer);
			// Releases use negative lanes. The bounds use <=, so a boundary x belongs to the left
			// band here, while ACTION_DOWN uses <. Any x not in the first two bands, including x ≤
			// 0, falls to the right-lane case.
			if (pt.x > 0 && pt.x <= widthPerScreen) {
				if (!isMirror)
				{
					touch = -1;
				}
				else
				{
					touch = -3;
				}
				delTouchPoint(pointer + 1000, touch);
			} else if (pt.x > widthPerScreen && pt.x <= widthPerScreen * 2) {
				touch = -2;
				delTouchPoint(pointer + 1000, touch);
			} else {
				if (!isMirror)
				{
					touch = -3;
				}
				else
				{
					touch = -1;
				}
				delTouchPoint(pointer + 1000, touch);
			}
			// Release animations always pass lane 1 with the release flag set.
			mBSGameAction_Tap.setDrawTouchAni(pointer + 1000, 1, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Every pointer is re-mapped on each move. addTouchPoint judges only on a lane change,
			// with islong true, so sliding a held finger into a new lane counts as a hit there. A
			// failure on one pointer is printed and the loop continues with the next.
			for (int a = 0; a < event.getPointerCount(); a++) {
				try {
					int pointerId = event.getPointerId(a);
					pt.x = event.getX(a);
					pt.y = event.getY(a);

					if (pt.x > 0 && pt.x <= widthPerScreen) {
						if (isMirror)
						{
							touch = 3;
						}
						else
						{
							touch = 1;
						}
						addTouchPoint(pointerId + 1000, touch, true);
					} else if (pt.x > widthPerScreen && pt.x <= widthPerScreen * 2) {
						touch = 2;
						addTouchPoint(pointerId + 1000, touch, true);
					} else {
						if (isMirror)
						{
							touch = 1;
						}
						else
						{
							touch = 3;
						}
						addTouchPoint(pointerId + 1000, touch, true);
					}
					// After the lane update, a second fever test uses y in (½·height, ⅘·height]
					// and x > ⅘·widthPerScreen. Example: 1080×1920 gives 960 < y ≤ 1536 and x >
					// 288; it also needs mode ≠ 4 and fever > 250.
					mBSGameAction_Tap.setDrawTouchAni(pointerId + 1000, touch, false);

					//S.O.D 조건문
					if(heightPerScreen/ 2< pt.y &&
							pt.y <=  heightPerScreen/5*4&&
							widthPerScreen / 5*4 <  pt.x&&
							BSGameValues.bsGameValues.curMode != 4 &&
							BSGameValues.bsGameValues.fever > 250){
						((AndroidShakeGameFeverControl)BSGameUI.mGameControls.get(6)).startFever();
						((AndroidShakeGameBoosterControl)BSGameUI.mGameControls.get(7)).useFeverStep =  BSGameValues.bsGameValues.fever;
						((AndroidShakeGameSpecialEffects)BSGameUI.mGameControls.get(8)).startFlash();
					}
				}catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Same as ACTION_UP, but for a finger lifted while others stay down; its index comes
			// from the action bits.
			pointer = action >> 8;
			pt.x = event.getX(pointer);
			pt.y = event.getY(pointer);
			pointer = event.getPointerId(pointer);
			if (pt.x > 0 && pt.x <= widthPerScreen) {

				if (!isMirror)
				{
					touch = -1;
				}
				else
				{
					touch = -3;
				}
				delTouchPoint(pointer + 1000, touch);
			} else if (pt.x > widthPerScreen && pt.x <= widthPerScreen * 2) {
				touch = -2;
				delTouchPoint(pointer + 1000, touch);
			} else {

				if (!isMirror)
				{
					touch = -3;
				}
				else
				{
					touch = -1;
				}
				delTouchPoint(pointer + 1000, touch);
			}

			mBSGameAction_Tap.setDrawTouchAni(pointer+1000, 1,true);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Extra fingers go through chkTouchPoint, so a second finger in a lane already held is
			// judged in the neighbouring lane.
			pointer = action >> 8;
			pt.x = event.getX(pointer);
			pt.y = event.getY(pointer);
			pointer = event.getPointerId(pointer);

			if (pt.x > 0 && pt.x <= widthPerScreen) {
				if (!isMirror)
				{
					touch = chkTouchPoint(1,pt.x);
					}
				else
				{
					touch = chkTouchPoint(3,pt.x);
				}
				addTouchPoint(pointer + 1000, touch, false);
			} else if (pt.x > widthPerScreen && pt.x <= widthPerScreen * 2) {
				touch = chkTouchPoint(2,pt.x);
				addTouchPoint(pointer + 1000, touch, false);
			} else {
				if (!isMirror)
				{
					touch = chkTouchPoint(3,pt.x);
				}
				else
				{
					touch = chkTouchPoint(1,pt.x);
				}
				addTouchPoint(pointer + 1000, touch, false);
			}
			mBSGameAction_Tap.setDrawTouchAni(pointer+1000, touch,false);
			break;
		}
		return super.onTouchEvent(event);
	}

	protected void createShowAlertDialog()
	{		
		// messageFlag is true only while no pause dialog is open, which stops a second dialog from
		// stacking. touchFlag re-arms the resume and retry buttons for one use.
		if(messageFlag)
		{
			touchFlag = true;
			messageFlag = false;
			mAndroidSurface.onPause();

			// Dialog type 3 with three buttons; their ids are handled in buttonOnClickListoner.
			dialog = new CustomDialog(this, 3,getString(R.string.pause), buttonOnClickListoner);
			dialog.setTextDialogMessage("");
			dialog.setTextPlayDialogButton(getString(R.string.resume),getString(R.string.restart),getString(R.string.end_game));
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}
	}
	/**
	 * Set true when the dialog opens and false once resume or retry has run, so repeated clicks do
	 * nothing more.
	 */
	boolean touchFlag = true;
	boolean messageFlag = true;

	@Override
	public void onBackPressed()
	{
		// Back never finishes the activity: it only resumes rendering when a pause was in effect,
		// and it leaves the dialog itself open.
		if(!messageFlag)
		{
			messageFlag = true;
			mAndroidSurface.onResume();		
		}		
	}

	View.OnClickListener buttonOnClickListoner = new View.OnClickListener() {  
		@Override  
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.shake_customdialog_img_positive_play:
				// Resume restarts rendering, closes the dialog and, except where
				// deviceCheck_Galaxy3 is true, sets status Ready before the sync check.
				if(touchFlag){
					touchFlag = false;
					messageFlag = true;
					mAndroidSurface.onResume();
					dialog.dismiss();

					if(!StaticInfo.deviceCheck_Galaxy3())
					{
						BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
					}

					// appliedSync records which sync setting the loaded note times reflect. A
					// change shifts every note and sub-note by ±0.25, so toggling twice restores
					// the original times.
					if(appliedSync != StaticInfo.sharedStaticInfo().CHANGESYNC){
						appliedSync = StaticInfo.sharedStaticInfo().CHANGESYNC;
						float sync;
						if(!StaticInfo.sharedStaticInfo().CHANGESYNC)
							sync = -0.25f;
						else
							sync = 0.25f;

						BSGameTab.BSGameTabNotes n;
						for (int i = 0; i < BSGameValues.bsGameValues.curTab.note.size(); i++) {
							n = BSGameValues.bsGameValues.curTab.note.get(i) ;
							n.endTime += sync;
							n.startTime += sync;
							for(int j=0;j<n.countNotes;j++)
							{
								n.mNoteStat.get(j).startTime += sync;
								n.mNoteStat.get(j).endTime += sync;
							}
						}

					}
					// Stores the sync setting whether or not notes were shifted.
					PreferenceManager.sharedPreferenceManager().setSyncChagePreference(StaticInfo.sharedStaticInfo().CHANGESYNC);
				}

				break;
			case R.id.shake_customdialog_img_neutral_play:	{
				// Sends an analytics event with the song and play options before checking
				// touchFlag, so every click is reported.
				Map<String, String> params = new HashMap<String, String>();
				params.put("View", "Play");	
				params.put("ClicK", "Retry");
				params.put("SongTitle", BSGameOption.bsGameOption.songName); 
				params.put("Speed", BSGameOption.bsGameOption.gameSpeed+""); 
				params.put("Difficulty", BSGameOption.bsGameOption.difficulty+""); 
				params.put("Mirror", BSGameOption.bsGameOption.isMirror+""); 
				params.put("Hidden", BSGameOption.bsGameOption.isHidden+""); 
				FlurryAgent.onEvent("Play#Pause#Retry", params);

				if(touchFlag){
					touchFlag = false;
					PreferenceManager.sharedPreferenceManager().setSyncChagePreference(StaticInfo.sharedStaticInfo().CHANGESYNC);
					// On deviceCheck_Galaxy3 devices the music is rewound, paused and its time
					// counter zeroed. On others it is paused and rewound, the timer is reset and
					// status becomes Retry.
					if(StaticInfo.deviceCheck_Galaxy3())
					{
						BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);						
						BSGameSound.bsGameSound.mplayGameBGM.pause();
						BSGameSound.mCurrentMusicTime = 0;
					}else
					{
						BSGameSound.bsGameSound.mplayGameBGM.pause();
						BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
						BSGameSound.bsGameSound.initTime();
						BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Retry;
					}
					// Values are reset and the chart reloaded, so note times come from the file
					// again without any sync shift.
					BSGameValues.bsGameValues.init();
					DownloadUtils downloadUtils = new DownloadUtils(AndroidShakeGameActivity.this);

					DataInputStream in = new DataInputStream(downloadUtils.LoadData(BSGameOption.bsGameOption.notePath));
					BSGameValues.bsGameValues.curTab.loadFile(in);
					PreferenceManager.sharedPreferenceManager().setSyncChagePreference(StaticInfo.sharedStaticInfo().CHANGESYNC);
					// Every registered control resets its own state for the new run.
					for (BSGameControl ctl : BSGameUI.mGameControls) {
						ctl.initialize();
					}
					// Only the handler that exists for this mode has its note cursors rewound to
					// the first note.
					if(BSGameOption.bsGameOption.select == 1){
						mBSGameAction_Tap.lastCheckedNote = 0;
						mBSGameAction_Tap.lastCheckedLastNote = 0;
					}
					else{
						mBSGameAction_Shake.lastCheckedNote = 0;
						mBSGameAction_Shake.lastCheckedLastNote = 0;
					}
					messageFlag = true;
					mAndroidSurface.onResume();			
					dialog.dismiss();		
				}
			}
			break;

			case R.id.shake_customdialog_img_negative_play:	{
				Map<String, String> params = new HashMap<String, String>();
				params.put("View", "Play");	
				params.put("ClicK", "Stop");
				params.put("SongTitle", BSGameOption.bsGameOption.songName); 
				params.put("Speed", BSGameOption.bsGameOption.gameSpeed+""); 
				params.put("Difficulty", BSGameOption.bsGameOption.difficulty+""); 
				params.put("Mirror", BSGameOption.bsGameOption.isMirror+""); 
				params.put("Hidden", BSGameOption.bsGameOption.isHidden+""); 
				FlurryAgent.onEvent("Play#Pause#Stop", params);
				
				// Stop closes the dialog, releases the sound, marks the game End and finishes the
				// activity.
				dialog.dismiss();	
				messageFlag = true;
				BSGameSound.bsGameSound.destroy();
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.End;
				System.gc();
				finish();		// End.
			}
			break;
			}
		}  
	};

	/**
	 * 0 means no accelerometer reading has set a time yet.
	 */
	private long lastTime = 0;

	private float x = 0, y = 0, z = 0;
	private float lastX = 0, lastY = 0, lastZ = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Returns |basenum| raised to powernum by repeated multiplication; powernum ≤ 0 gives 1.
	 * Example: powerval(-2, 2) = 4.
	 */
	float powerval(float basenum, int powernum)
	{
		if (basenum < 0)
			basenum = basenum * -1;
		float ret = 1;
		for(int a = 0; a < powernum; a++)
		{
			ret = ret * basenum;
		}
		return ret;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;
		switch (mySensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:

			// The change since the previous reading on each axis. checkNum is its squared length.
			// Example: a move from (0, 9.8, 0) to (1, 9.8, 1) gives 1 + 0 + 1 = 2 > 1.5, which
			// counts as a jolt.
			float sx = event.values[0] * kFilteringFactor - lastX;
			float sy = event.values[1] * kFilteringFactor - lastY;
			float sz = event.values[2] * kFilteringFactor - lastZ;

			float checkNum = powerval(sx, 2) + 
					powerval(sy,2) + 
					powerval(sz,2);

			lastX = event.values[0] * kFilteringFactor;
			lastY = event.values[1] * kFilteringFactor;
			lastZ = event.values[2] * kFilteringFactor;

			long currentTime = System.currentTimeMillis(); 

			if(checkNum > 1.5)
			{
				// lastTime is set by the very first reading, jolt or not, so a later jolt is timed
				// against that reading or the last judged jolt.
				if(lastTime > 0)	// 일정 시간 이상 넘었을때만 적용.
				{
					// Taking the absolute difference keeps the gap positive even if the wall clock
					// moves backwards.
					float absTime = (currentTime - lastTime);
					if(currentTime - lastTime < 0) absTime = (currentTime - lastTime)*-1;
					// absTime is in milliseconds: a jolt 0.3 s after the last judged one passes.
					if(absTime > 300)
					{
						// Only judged jolts restart the timer, so jolts within 300 ms of one are
						// dropped. Tap mode judges it as lane 4 with no pointer (-1); any other
						// mode passes 5 to the shake handler.
						lastTime = System.currentTimeMillis(); 
						if(BSGameOption.bsGameOption.select == 1){
							mBSGameAction_Tap.chkNoteTiming(-1, 4, false);

						}else{
							mBSGameAction_Shake.chkNoteTiming(5);
						}
					}
				}
				else 
				{
					// 처음 누를때만 타임 값을 읽음
					lastTime = System.currentTimeMillis(); 


				}
			}
			else
			{
				if (lastTime == 0)
				{
					lastTime = System.currentTimeMillis(); 
				}
			}
			break;
		}

	}
}
