/*
 * Game-wide settings kept in one static instance that alloc creates and game code reads through
 * BSGameOption.bsGameOption. The constructor runs init, which resets timing and selection fields
 * and loads the hidden, mirror and vibration flags from shared preferences.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.sjshake.utils.CardInfo;
import com.lordevik.shake.sjshake.utils.PreferenceManager;

import org.json.JSONObject;

public class BSGameOption {
	public String cachePath;
	//공통 옵션기
	public GameStatus          status;
	public float startTime;
	public float limitTime;

	public boolean isHidden;
	public boolean isVibeCheck;
	public boolean isTutorial;
	public boolean isMirror;
	
	public boolean isAutoFever;	
	public BSGameValues     values;
	public int select, gameSpeed;

	public boolean firstTimerCall;

	public JSONObject      trackInfo;
	public CardInfo mCardInfo;
	
	public String noteUid;
	public String songName;
	public String notePath;
	public String musicPath;
	
	public int accomplish;
	
	public int difficulty; // 1. Easy, 2. Normal, 3. Hard, 4. Extreme
	private final String[] arrDifficulty = {"Easy","Normal","Hard","Extreme"};

	public static BSGameOption   bsGameOption;
	
	public	String TextureTapBGSetMode;
	public	String TextureShakeBGSetMode;
	public	String TextureBGAniSetMode;
	public	String TextureShakeMode;
	public	String TextureTapMode;
	public	String TextureMakeMode;
	public	String TextureBGAniMode;

	public BSGameOption() {
		init();
		
	}
	
	public static BSGameOption alloc() {
		bsGameOption = new BSGameOption();
		return bsGameOption;
	}
	
	/**
	 * Returns this so a reset can be chained on the same instance.
	 */
	public BSGameOption init() {
		accomplish = 0;
		limitTime = -1.0f;
		startTime = -1.0f;
		difficulty = 0;
		select    = 1;
		accomplish = 0;
		gameSpeed = 1;
		isHidden = PreferenceManager.sharedPreferenceManager().getHiddenPreference();
		isMirror = PreferenceManager.sharedPreferenceManager().getMirrorPreference();
		isVibeCheck = PreferenceManager.sharedPreferenceManager().getVibrationPreference();
		status = null;
		return this;

	}

	public enum GameStatus
	{
		Loading,//0
		Ready,//1
		Pause,//2
		Resume,//3
		/**
		 * Retry has ordinal 4; adding or reordering constants changes the ordinals the comments
		 * list.
		 */
		Retry,
		Play, //5
		End,//6
		Destroy,//7
		PlayList, //8
	};
	
	
	/**
	 * Maps difficulty 1–4 to index 0–3, e.g. 3 gives Hard; any other value, including the 0 set by
	 * init, throws ArrayIndexOutOfBoundsException.
	 */
	public String getDiff(){
		return arrDifficulty[difficulty-1];
	}
}
