/*
 * Holds per-process session and device state in one lazily created shared instance, reached
 * through sharedStaticInfo, and offers a thousands-separator formatter and checks of the device
 * model. Construction runs init. init reads device identifiers from DeviceUtils, records
 * Build.MODEL and resets the account fields. dealloc drops the shared reference, so the next
 * sharedStaticInfo call builds and initialises a fresh instance. The three deviceCheck methods
 * compare Model_Name against fixed lists of model names and return false on any match, true
 * otherwise.
 */
package com.lordevik.shake.sjshake.value;

import android.os.Build;

import com.lordevik.shake.sjshake.playlist.SongStorage;
import com.lordevik.shake.sjshake.utils.DeviceUtils;

import org.json.JSONObject;

public class StaticInfo {

	private static StaticInfo staticInfo = null;

	public String DeviceUID;
	public String NewDeviceUID;
	public String Nickname;
	public String AccountUID;
	public int _height;
	public String mSignature;
	public JSONObject accountValues;
	public String Model_Name;
	
	public long Release;
	public long lastUpdate;
	public SongStorage _Ssong;
	public String referenceUniqueId;
	
	public boolean isMultiTouch;
	public boolean check_gal3;
	public boolean CHANGESYNC;
	public final String MSCode = "SJR";
	
	/**
	 * Walks the string from its last character to its first, prepending each one and a comma after
	 * every third, so commas group from the right; the i > 0 test keeps a comma off the front.
	 * Example: "1234567" grows "7", "67", "567", ",567" and ends as "1,234,567"; "123" stays
	 * "123". An empty string returns empty, null input throws, and any characters are grouped, not
	 * only digits.
	 */
	public String setTextComma(String sourceString) {
		int startComma = 0;
		int length = sourceString.length();

		String rtnValue = new String();
		for (int i = length - 1; i >= 0; i--) {
			char addString = sourceString.charAt(i);
			startComma++;
			rtnValue = addString + rtnValue;
			if ( (i > 0) && (startComma == 3) ) {
				rtnValue = "," + rtnValue;
				startComma = 0;
			}
		}
		return rtnValue;
	}
	
	/**
	 * check_gal3 is set only here, not in init, so running init again leaves it unchanged.
	 */
	public StaticInfo() {
		check_gal3 = false;
		init();
	}

	/**
	 * Creates the instance on the first call and returns that same object until dealloc clears the
	 * reference.
	 */
	public static StaticInfo sharedStaticInfo(){
		if (staticInfo == null)
			staticInfo = new StaticInfo();
		return staticInfo;
	}

	/**
	 * Resets account state to empty: no account or nickname, Release -1, a new empty
	 * accountValues, no signature and no song storage. It also refreshes the device IDs and model,
	 * then returns the shared static reference rather than this.
	 */
	public StaticInfo init() {
		DeviceUID = DeviceUtils.sharedDeviceUtils().getDeviceUID();
		NewDeviceUID = DeviceUtils.sharedDeviceUtils().getNewDeviceUID();
		
		AccountUID = null;
		Nickname = null;
		Release = -1;
		accountValues = new JSONObject();
		
		mSignature = null;
		isMultiTouch = true;
		
		_Ssong = null;
		
		// Model_Name is the value all three deviceCheck methods compare against.
		Model_Name = Build.MODEL;
		
		return staticInfo;
	}

	/**
	 * Clears only the static reference; code still holding the old instance keeps using it.
	 */
	public static void dealloc(){
		staticInfo = null;
	}
	
	/**
	 * Returns false if Model_Name equals any listed name, true otherwise. The comparison is
	 * case-sensitive, hence both "SGH-I747m" and "SGH-I747M". This method reads staticInfo
	 * directly without creating it, so sharedStaticInfo must have run first.
	 */
	public static boolean deviceCheck_Galaxy3(){
		
		return !staticInfo.Model_Name.equals("SHW-M440S") &&
			   !staticInfo.Model_Name.equals("SC-06D") &&
			   !staticInfo.Model_Name.equals("SHV-E210S") &&
			   !staticInfo.Model_Name.equals("SHV-E210K") &&
			   !staticInfo.Model_Name.equals("SHV-E210L") &&
			   !staticInfo.Model_Name.equals("SGH-N064") &&
			   !staticInfo.Model_Name.equals("SGH-N035") &&
			   !staticInfo.Model_Name.equals("SGH-T999") &&
			   !staticInfo.Model_Name.equals("SGH-T999V") &&
			   !staticInfo.Model_Name.equals("SGH-I747") &&
			   !staticInfo.Model_Name.equals("SGH-I747m") &&
			   !staticInfo.Model_Name.equals("SGH-I747M") &&
			   !staticInfo.Model_Name.equals("SGH-I535") &&
			   !staticInfo.Model_Name.equals("SCH-I535") &&
			   !staticInfo.Model_Name.equals("SCH-R530") &&
			   !staticInfo.Model_Name.equals("SCH-I939") &&
			   !staticInfo.Model_Name.equals("SHW-M420S") &&
			   !staticInfo.Model_Name.equals("SHW-M420K") &&
			   !staticInfo.Model_Name.equals("SPH-L710") &&
			   !staticInfo.Model_Name.equals("GT-I9305") &&
			   !staticInfo.Model_Name.equals("GT-I9308") &&
			   !staticInfo.Model_Name.equals("GT-I9300T") &&
			   !staticInfo.Model_Name.equals("GT-I9300");
			   
	}
	
	/**
	 * Same rule as deviceCheck_Galaxy3 but goes through sharedStaticInfo, so the instance is
	 * created if it does not exist yet.
	 */
	public static boolean deviceCheck_Galaxy2(){
		
		return !sharedStaticInfo().Model_Name.equals("GT-I9210T") &&
			   !sharedStaticInfo().Model_Name.equals("GT-M16") && 
			   !sharedStaticInfo().Model_Name.equals("GT-I9100") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I8250") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9100T") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9100M") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9100P") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9108") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9100G") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9210T") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9210") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9100") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-T679") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-T989D") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-T989") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I757M") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I927") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-i727R") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I927") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I727") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I777") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-T989") &&
			   !sharedStaticInfo().Model_Name.equals("SHW-M250L") &&
			   !sharedStaticInfo().Model_Name.equals("SHW-M250K") &&
			   !sharedStaticInfo().Model_Name.equals("SHW-M250S") &&
			   !sharedStaticInfo().Model_Name.equals("SCH-I519") &&
			   !sharedStaticInfo().Model_Name.equals("SC-03D") &&
			   !sharedStaticInfo().Model_Name.equals("SC-02C") &&
			   !sharedStaticInfo().Model_Name.equals("SCH-R760X") &&
			   !sharedStaticInfo().Model_Name.equals("SCH-R760") &&
			   !sharedStaticInfo().Model_Name.equals("SPH-D710") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E110S") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E120S");
			   
	}
	
	/**
	 * Same rule over a separate list of model names; also creates the shared instance through
	 * sharedStaticInfo if needed.
	 */
	public static boolean deviceCheck_GalaxyNote(){
		
		return !sharedStaticInfo().Model_Name.equals("SC-05D") &&
			   !sharedStaticInfo().Model_Name.equals("SCH-I889") &&
			   !sharedStaticInfo().Model_Name.equals("GT-N7000") &&
			   !sharedStaticInfo().Model_Name.equals("GT-I9228") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-T879") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-N054") &&
			   !sharedStaticInfo().Model_Name.equals("SGH-I717") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E160S") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E160L") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E160L") &&
			   !sharedStaticInfo().Model_Name.equals("SHV-E160K");
		
			   
	}
	
}
