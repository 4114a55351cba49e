/*
 * Gathers device facts for an Android app: hashed device identifiers, storage sizes in MB read
 * through StatFs, total memory parsed from /proc/meminfo, and multi-touch support written into the
 * shared StaticInfo. A lazily created shared instance takes its Context from Application.context
 * when it is constructed, so that context must be set before the first call that uses ctx.
 * getAvailableMemorySize relies on getMemorySize, which picks a path for each Directory value, and
 * getMemoryTotal relies on matchSystemFile. dealloc clears the shared instance, so the next
 * sharedDeviceUtils call builds a new one and reads the context again.
 */
package com.lordevik.shake.sjshake.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class DeviceUtils {

	/**
	 * Codes accepted by getAvailableMemorySize; any other value makes it return -1.
	 */
	public static final int ExternalCacheBusy = 1;
	public static final int InternalCacheBusy = 2;

	/**
	 * Each pattern captures the number after its label as group 1, and the trailing \n requires
	 * the line to end right after the unit.
	 */
	private static final String MEMTOTAL_PATTERN = "MemTotal[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
	private static final String MEMFREE_PATTERN = "MemFree[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
	private static final String BOGOMIPS_PATTERN = "BogoMIPS[\\s]*:[\\s]*(\\d+\\.\\d+)[\\s]*\n";

	private static DeviceUtils deviceUtils = null;

	/**
	 * Creates the shared instance on the first call and returns that same object until dealloc
	 * clears the field.
	 */
	public static DeviceUtils sharedDeviceUtils() {
		if(deviceUtils == null) deviceUtils = new DeviceUtils();
		return deviceUtils;
	}
	
	/**
	 * Calling init here captures Application.context at construction, so a context set later is
	 * not seen by this instance.
	 */
	public DeviceUtils() { init(); }

	private Context ctx;
	
	public enum Directory {
		InternalTotal, InternalFree,
		ExternalTotal, ExternalFree,
		InternalCacheTotal, InternalCacheFree,
		ExternalCacheTotal, ExternalCacheFree
	}
	
	/**
	 * Returns the static shared field rather than this object.
	 */
	public DeviceUtils init() {
		ctx = Application.context;
		return deviceUtils;
	}

	public static void dealloc() { deviceUtils = null;}


	/**
	 * Keeps the part before the first underscore of the default locale string: "ko_KR" gives "ko",
	 * and a locale with no country is returned whole.
	 */
	public String getLacale() {
		return Locale.getDefault().toString().split("\\_")[0];
	}
	
	public String getDeviceUID() {
       	try {
       		
			// Prefixing "" turns a null ANDROID_ID into the text "null", so hashing still goes
			// ahead.
			String mStrAndroidID= ""+ Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
 			
 			// The digest is taken over UTF-16LE bytes, so switching the encoding would change
 			// every ID produced.
 			byte[] mIdBytes = mStrAndroidID.getBytes("UTF-16LE");
 			MessageDigest mMd5 = MessageDigest.getInstance("MD5");
 		
 			byte[] mDeviceID = mMd5.digest(mIdBytes);
 			// Signum 1 reads the 16-byte digest as a non-negative number, so neither string gets a
 			// minus sign.
 			BigInteger mIdNumber = new BigInteger(1, mDeviceID);
 			
 			String strDeviceID_16 = mIdNumber.toString(16);
 			strDeviceID_16 = strDeviceID_16.toLowerCase();
 			String strDeviceID_8 = mIdNumber.toString(8);
 			strDeviceID_8 = strDeviceID_8.toLowerCase();
 			
 			// toString drops leading zeros, so a short hex string gets "16" prefixes until it has
 			// at least 32 chars; a 31-digit value gains one prefix and becomes 33 chars. The octal
 			// form of a 128-bit value usually has 43 digits already, so its loop runs only for
 			// small values.
 			while (strDeviceID_16.length() < 32) {
 				strDeviceID_16 = "16" + strDeviceID_16;
 				
 			}
 			while (strDeviceID_8.length() < 32) {
 				strDeviceID_8 = "8" + strDeviceID_8;
 				
 			}
 			
 			// The ID is "A" followed by the hex form and then the octal form of the same digest.
 			return "A"+strDeviceID_16+strDeviceID_8; 			
		
 		} catch (UnsupportedEncodingException e) {
 			// Both failures are only printed, and the method then falls through to return null.
 			e.printStackTrace();
 		} catch (NoSuchAlgorithmException e) {
 			e.printStackTrace();
 		}
 		return null;
   }
	
	/* 새로운 DeviceUID 알고리즘 */
	public String getNewDeviceUID()
	{
 		try {
 			//IMEI구하기 
 			TelephonyManager TelephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
 			// A null result here selects the branch without the IMEI and the SIM serial below.
 			String mStrIMEI = TelephonyMgr.getDeviceId();
 			
	 		// "35" plus thirteen digits, each the last digit of one Build field's length; for
	 		// example, a MODEL of length 12 contributes 2.
	 		String mStrDeviceID = "35" +
	 		Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
	 		Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
	 		Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
	 		Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
	 		Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
	 		Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
	 		Build.USER.length() % 10 ; //13 digit
	 		String mStrAndroidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

	 		String mStrResultID = "";
	 		
	 		//IMEI값이 있을시
	 		if (mStrIMEI != null) {
	 	 		String mStrUsimID = TelephonyMgr.getSimSerialNumber();
	 	 		// The SIM serial is appended only in this branch; if it is null, concatenation
	 	 		// adds the text "null".
	 	 		mStrResultID = mStrIMEI	+ mStrDeviceID + mStrAndroidID + mStrUsimID;
	 		} else {
				mStrResultID = mStrDeviceID + mStrAndroidID;
				
				//deviceID값 또는 androidID값이 없을시 null을 반환한다.
				if(mStrAndroidID==null || mStrDeviceID==null) return null;
	 		}
	 		
	 		// Same hashing and padding as getDeviceUID, so both return the same format.
	 		byte[] mIdBytes = mStrResultID.getBytes("UTF-16LE");
	 		MessageDigest mMd5 = MessageDigest.getInstance("MD5");
	 	
	 		byte[] mDeviceID = mMd5.digest(mIdBytes);
	 		BigInteger mIdNumber = new BigInteger(1,mDeviceID);
	 		
	 		String strDeviceID_16 = mIdNumber.toString(16);
	 		strDeviceID_16 = strDeviceID_16.toLowerCase();
	 		String strDeviceID_8 = mIdNumber.toString(8);
	 		strDeviceID_8 = strDeviceID_8.toLowerCase();
	 		
	 		while (strDeviceID_16.length() < 32) {
	 			strDeviceID_16 = "16" + strDeviceID_16;
	 			
	 		}
	 		while (strDeviceID_8.length() < 32) {
	 			strDeviceID_8 = "8" + strDeviceID_8;
	 			
	 		}
	 		
	 		return "A"+strDeviceID_16+strDeviceID_8;
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		} catch (NoSuchAlgorithmException e) {
 			e.printStackTrace();
 		}
 		return null;		
	}
	
	public boolean isWifiConnection()
	{
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
		return true;
	}

	public boolean is3GConnection()
	{
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return true;
	}
	
	/**
	 * Used MB is total minus free, both from getMemorySize; 2048 total and 512 free give 1536.
	 * With no external cache directory both calls return 0, so the result is 0.
	 */
	public int getAvailableMemorySize(int cacheType)
	{
    	if(ExternalCacheBusy == cacheType) {
    		return getMemorySize(Directory.ExternalCacheTotal) - getMemorySize(Directory.ExternalCacheFree);    		
    	} else if(InternalCacheBusy == cacheType) {
        	return getMemorySize(Directory.InternalCacheTotal) - getMemorySize(Directory.InternalCacheFree);
    	} else {
    		return -1;
    	}    	
	}
	
	/**
	 * Returns the total or free size in MB of the selected directory.
	 */
	public int getMemorySize(Directory sel) {
		
		// Each pair of cases shares a path; isTotal alone chooses the block count over the
		// available blocks.
		String path = null;
		boolean isTotal = false;
		
		switch(sel)
		{
			case InternalTotal:
				// The internal cases measure the volume of the system root directory, while the
				// cache cases measure the volume of the app's cache directory.
				path = Environment.getRootDirectory().getAbsolutePath();
				isTotal = true;
				break;
			
			case InternalFree:
				path = Environment.getRootDirectory().getAbsolutePath();
				break;		
			case ExternalTotal:
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
				isTotal = true;
				break;
			
			case ExternalFree:
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
				break;
			
			case InternalCacheTotal:
				path = ctx.getCacheDir().getPath();
				isTotal = true;
				break;
			case InternalCacheFree:
				path = ctx.getCacheDir().getPath();
				break;
			
			case ExternalCacheTotal: 
				// getExternalCacheDir() returns null when shared storage is unavailable: no space.
				if(ctx.getExternalCacheDir() == null) return 0;
				path = ctx.getExternalCacheDir().getPath();
				isTotal = true;
				break;
			
			case ExternalCacheFree:
				if(ctx.getExternalCacheDir() == null) return 0;
				path = ctx.getExternalCacheDir().getPath();
				break;
				
		// Reached only for a constant not listed above; a null sel fails at the switch itself.
		default:			
			return -1;			
		}
		
		StatFs statFs = new StatFs(path);
		// Widening to long before multiplying keeps blocks times block size from overflowing int;
		// dividing by 1048576 gives whole MB, rounded down, so 1,000,000 blocks of 4096 bytes give
		// 3906.
		if(isTotal) return (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		else return (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);

	}

	/**
	 * Gives the same value as getMemorySize with InternalTotal.
	 */
	public int InternalTotalMemory() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		
		return Total;
	}

	
	public int InternalFreeMemory() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		
		return Free;
	}

	/**
	 * Total and free are each truncated to MB before subtracting, so busy can be one MB off from
	 * the difference in bytes.
	 */
	public int InternalBusyMemory() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		int Busy = Total - Free;
		
		return Busy;
	}

	public int ExternalTotalMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		
		return Total;
	}
	
	public int ExternalFreeMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		
		return Free;
	}

	public int ExternalBusyMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		int Busy = Total - Free;
		
		return Busy;
	}
	
	/**
	 * Gives the same value as getAvailableMemorySize with InternalCacheBusy.
	 */
	public int InternalCacheBusyMemory() {
		
		StatFs statFs = new StatFs(ctx.getCacheDir().getPath());

		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		int Busy = Total - Free;

		return Busy;
	}
	
	public int ExternalCacheTotalMemory() {
		// A missing external cache directory counts as 0 MB, as it does in getMemorySize.
		if(ctx.getExternalCacheDir() == null) return 0;
		StatFs statFs = new StatFs(ctx.getExternalCacheDir().getPath());
		
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		
		return Total;
	}	
	
	/**
	 * Returns MemTotal in kB; throws a plain Exception when the line is not found, the group is
	 * absent, or the number does not fit an int.
	 */
	public int getMemoryTotal() throws Exception {
		 // /proc/meminfo entries follow this format:
		 // MemTotal:         362096 kB
		 // MemFree:            5908 kB
		 // Buffers:           46876 kB

		 String systemFile = "/proc/meminfo"; 
		 String pattern = MEMTOTAL_PATTERN; 
		 // The scan stops after 1000 characters, so MemTotal must sit near the top of the file, as
		 // it does in the format above.
		 int horizon = 1000; 

		 MatchResult result = matchSystemFile(systemFile , pattern , horizon );
		 try 
		 { 
		    if (result.groupCount() >= 1 ) 
		    { 
		       return Integer.parseInt(result.group(1));
		    }
		    throw new Exception();

		 } catch (NumberFormatException e ) 
		 { 
		    throw new Exception(e );
		 }  
	}
	
	/**
	 * Reads a system file through cat and matches the pattern within the given horizon.
	 */
	private static MatchResult matchSystemFile( String pSystemFile, 
												String pPattern, 
												int pHorizon ) throws Exception 
	{

	    try {
	       // Runs cat as a child process and scans its standard output instead of opening the file
	       // directly.
	       ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat" , pSystemFile ); 
	       Process process = cmd.start();
	       InputStream in = process.getInputStream(); 
	       Scanner scanner = new Scanner(in ); 

	       // findWithinHorizon gives null when nothing matches within pHorizon chars; the match
	       // has to be read before the scanner is closed.
	       boolean matchFound = scanner.findWithinHorizon(pPattern , pHorizon ) != null; 
	       MatchResult match = matchFound ? scanner.match() : null;
	       scanner.close();
	       // Ends the cat process once its output has been scanned, whether or not the pattern
	       // matched.
	       process.destroy();

	        if (matchFound ) return match; 
	
	        // A missing match reaches the caller as a bare Exception, never as null.
	        throw new Exception();

	     } catch (IOException e ) 
	     { 
	        throw new Exception(e );
	     }  
	}
	
	public void isDeviceMultiTouch() {
		// Returns nothing itself; the result is stored in StaticInfo's isMultiTouch for other code
		// to read.
		StaticInfo.sharedStaticInfo().isMultiTouch = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

}
