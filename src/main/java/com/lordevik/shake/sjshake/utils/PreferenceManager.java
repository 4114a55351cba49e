package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.value.StaticInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager 
{
	private Context context;
	private static PreferenceManager preferenceManager = null;
	private final String PREFS_NAME = "sjshake";
	private SharedPreferences pref;
	
	public PreferenceManager()
	{
		init();
	}
	
	public static PreferenceManager sharedPreferenceManager()
	{
		if(preferenceManager==null) preferenceManager = new PreferenceManager();
		return preferenceManager;
	}
	
	public static void dealloc()
	{
		preferenceManager = null;
	}
	
	public PreferenceManager init()
	{
		context = Application.context;
		pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		return preferenceManager;
	}
	
	/**
	 * <pre>
	 * Account의 UID를 Preference에 저장한다.
	 * </pre>
	 */
	public void setAccountUID()
	{
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("accountuid", StaticInfo.sharedStaticInfo().AccountUID);
		mEditor.putString("nick", StaticInfo.sharedStaticInfo().Nickname);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Preferece에 저장된 Account의 UID를 가져온다
	 * </pre>
	 */
	public boolean getAccountUID()
	{
		StaticInfo.sharedStaticInfo().AccountUID = pref.getString("accountuid", "");
		StaticInfo.sharedStaticInfo().Nickname = pref.getString("nick", "");
		
		if(!StaticInfo.sharedStaticInfo().AccountUID.equals("") && !StaticInfo.sharedStaticInfo().Nickname.equals(""))
		{
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * <pre>
	 * 추천인 아이디를 Preference에 저장
	 * </pre>
	 */
	public void setReferenceUID()
	{
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("referenceuid", StaticInfo.sharedStaticInfo().referenceUniqueId);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Preferece에 저장된 추천인 아이디를 가져온다
	 * </pre>
	 */
	public boolean getReferenceUID()
	{
		StaticInfo.sharedStaticInfo().referenceUniqueId = pref.getString("referenceuid", "");
		
		if(StaticInfo.sharedStaticInfo().referenceUniqueId.length()>0)
		{
			return true;
		}else{
			return false;
		}
	}

	/**
	 * <pre>
	 * 게임 모드 정보를 Prefernce 에 저장한다.
	 * </pre>
	 */
	public void setGameModePreference(int iGameMode) {
		SharedPreferences.Editor mEditor = pref.edit();

		mEditor.putInt("GameMode", iGameMode);

		mEditor.commit();
	}

	/**
	 * <pre>
	 * 게임 난이도 정보를 Preferece 에 저장한다.
	 * </pre>
	 */
	public void setLevelPreference(int iDifficulty) {
		SharedPreferences.Editor mEditor = pref.edit();

		mEditor.putInt("Level", iDifficulty);

		mEditor.commit();
	}

	/**
	 * <pre>
	 * 속도 정보를 Prefernece 에 저장한다.
	 * </pre>
	 */
	public void setSpeedPreference(int iSpeed) {
		SharedPreferences.Editor mEditor = pref.edit();

		mEditor.putInt("Speed", iSpeed);

		mEditor.commit();
	}

	/**
	 * <pre>
	 * 미러 기능 정보를 Prefernece 에 저장한다.
	 * </pre>
	 */
	public void setMirrorPreference(boolean bMirrorChecked) {
		SharedPreferences.Editor mEditor = pref.edit();

		mEditor.putBoolean("Mirror", bMirrorChecked);

		mEditor.commit();
	}

	/**
	 * <pre>
	 * 히든 기능 정보를 Prefernece 에 저장한다.
	 * </pre>
	 */
	public void setHiddenPreference(boolean bHiddenChecked) {
		SharedPreferences.Editor mEditor = pref.edit();

		mEditor.putBoolean("Hidden", bHiddenChecked);

		mEditor.commit();
	}

	public int getGameModePreference() {
		return pref.getInt("GameMode", 1);
	}

	public int getLevelPreference() {
		return pref.getInt("Level", 3);
	}

	public int getSpeedPreference() {
		return pref.getInt("Speed", 2);
	}

	public boolean getMirrorPreference() {
		return pref.getBoolean("Mirror", false);
	}

	public boolean getHiddenPreference() {
		return pref.getBoolean("Hidden", false);
	}

	/**
	 * <pre>
	 * GCM 환경설정 저장
	 * </pre>
	 */
	public void setGCMCheckPreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("GCM", mChecked);
		mEditor.commit();
	}
	
	
	/**
	 * <pre>
	 * BGM 환경설정 저장
	 * </pre>
	 */
	public void setBGMPreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("BGM", mChecked);
		mEditor.commit();
	}

	/**
	 * <pre>
	 * 이펙트 체크 여부를 Preference에 저장한다
	 * </pre>
	 */
	public void setEffectPreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("Effect", mChecked);
		mEditor.commit();
	}

	/**
	 * <pre>
	 * 오토 랭크 여부를 Preference 에 저장한다.
	 * </pre>
	 */
	public void setAutoRankPreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("AutoRank", mChecked);
		mEditor.commit();
	}

	public void setGameGuidePreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("GameGuide", mChecked);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * 진동 여부를 preference 에 저장
	 * </pre>
	 */
	public void setVibrationPreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("Vibration", mChecked);
		mEditor.commit();
	}

	/**
	 * <pre>
	 * 계정의 데이터를 Preference에 저장한다.
	 * </pre>
	 */
	public void setAccountValuesPreference(String value) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("AccountValues", value);
		mEditor.commit();
	}

	public boolean getGCMPreference() {
		return pref.getBoolean("GCM", false);
	}
	
	public boolean getBGMPreference() {
		return pref.getBoolean("BGM", true);
	}

	public boolean getEffectPreference() {
		return pref.getBoolean("Effect", true);
	}

	public boolean getAutoRankPreference() {
		return pref.getBoolean("AutoRank", false);
	}

	public boolean getGameGuidePreference() {
		return pref.getBoolean("GameGuide", true);
	}
	
	public boolean getVibrationPreference() {
		return pref.getBoolean("Vibration", true);
	}

	/**
	 * <pre>
	 * 어카운트 정보를 Preference에서 가져온다.
	 * </pre>
	 */
	public void getAccountValuesPreference() {
		try {
			StaticInfo.sharedStaticInfo().accountValues = new JSONObject(pref.getString("AccountValues", "{}"));
		} catch (JSONException e) {
			PLog.d(getClass().getSimpleName(), "ERROR : getAccountValuesPrefernce");
			e.printStackTrace();
		}
	}
	
	/**
	 * <pre>
	 * list release number를 Preference에 저장한다.
	 * </pre>
	 */
	public void setReleasePreference(long release) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putLong("release", release);
		mEditor.commit();
	}

	/**
	 * <pre>
	 * list release number를 Preference에서 가져온다.
	 * </pre>
	 */
	public long getReleasePreference() {
		return pref.getLong("release", -1);
	}
	
	/**
	 * <pre>
	 * Sync가 바뀌었으면 다시 데이터를 갱신하도록 Preference에 저장
	 * </pre>
	 */
	public void setSyncChagePreference(boolean mChecked) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putBoolean("SyncChaged", mChecked);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Sync가 바뀌었으면 다시 데이터를 갱신하도록 Preference Return
	 * </pre>
	 */
	public boolean getSyncChagePreference() {
		return pref.getBoolean("SyncChaged", false);
	}
	
	/**
	 * <pre>
	 * Shop의 시그니처를 Preference에 저장한다.
	 * </pre>
	 */
	public void setShopSignature(String mSignature)
	{
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("Signature", mSignature);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Preferece에 저장된 Shop Signature를 가져온다
	 * </pre>
	 */
	public String getShopSignature()
	{
		return pref.getString("Signature", "");
	}
	
	/**
	 * <pre>
	 * C2DM의 시그니처를 Preference에 저장한다.
	 * </pre>
	 */
	public void setC2dmSignature(String str)
	{
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("c2dm_id", str);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Preferece에 저장된 C2DM Signature를 가져온다
	 * </pre>
	 */
	public String getC2dmSignature()
	{
		return pref.getString("c2dm_id", "");
	}

	/**
	 * <pre>
	 * Preference에 트위터에 보낼 토큰과 시크릿 키를 저장한다.
	 * </pre>
	 */
	public void setTwitterToken(String token, String secret) {
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("twitterToken", token);
		mEditor.putString("twitterSecret", secret);
		mEditor.commit();
	}
	
	/**
	 * <pre>
	 * Preference에 저장된 Twitter에 보낼 토큰키를 가져온다.
	 * </pre>
	 */
	public String getTwitterToken() {
		return pref.getString("twitterToken", "");
	}
	
	/**
	 * <pre>
	 * Preference에 트위터에 보낼 시크릿 키를 가져온다.
	 * </pre>
	 */
	public String getTwitterSecret() {
		return pref.getString("twitterSecret", "");
	}
	
	public void setVersionName(String version)
	{
		SharedPreferences.Editor mEditor = pref.edit();
		mEditor.putString("versionName", version);
		mEditor.commit();		
	}
	
	public String getVersionName()
	{
		return pref.getString("versionName", "1.0.0");
	}
}
