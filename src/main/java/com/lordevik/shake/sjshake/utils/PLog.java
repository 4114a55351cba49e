package com.lordevik.shake.sjshake.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lordevik.shake.sjshake.Application;
import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.format.PatternFormatter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PLog {
	public static Logger logger = LoggerFactory.getLogger();
	
	public void init() {
		PatternFormatter mPatternFormatter = new PatternFormatter();
        mPatternFormatter.setPattern("\t%d{ISO8601}\t\t[%P]\t%m\t%T\t");
        
        logger.setLevel(Level.DEBUG);
		
		LogCatAppender appender = new LogCatAppender();
        appender.setFormatter(mPatternFormatter);
        logger.addAppender(appender);
	}

	static public void d(String tag, String text) {
	}	
	static public void d(String tag, Number text) {
	}
	
	static public void i(String tag, String text) {
	}
	static public void i(String tag, Number text) {
	}
	
	static public void e(String tag, String text) {
	}	
	static public void e(String tag, Number text) {
	}
	
	static public void v(String tag, String text) {
	}	
	static public void v(String tag, Number text) {
	}
	
	static public void w(String tag, String text) {
	}	
	static public void w(String tag, Number text) {
	}
	
	static public void println(int priority, String tag, String msg) {
	}
	
	/**
	 * <pre>
	 * dp 값을 pixel 로 단위 변환
	 * </pre>
	 */
	static public int getDP(int dp) {
		DisplayMetrics metrics = Application.context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	/**
	 * <pre>
	 * MD5 해시 문자열 생성
	 * </pre>
	 */
	static public String md5(String mAddrURL) {
		MessageDigest mMd5;
		try {
			mMd5 = MessageDigest.getInstance("MD5");
			byte[] mbAddrURL = mMd5.digest(mAddrURL.getBytes());
		      BigInteger mBi = new BigInteger(1, mbAddrURL);
	
		      /**
		      보통 MD5 해시값이 우리에게 익숙한 고유한 해쉬값이 되려면 32자리가 되어야 하는데
		      만약 mBi.toString(16)으로 변환했을때 32자리보다 짧게 나왔을때는 
		      앞에 0을 추가해서 해시값의 길이가 32가 되도록 추가해주는 작업
		      예로, 01920352으로 나와야 하지만 1920352로 나왔을때 보정하기 위한 작업
		      */
		      String md5CheckData;
	
		      for( md5CheckData = mBi.toString(16); md5CheckData.length() < 32; md5CheckData = "0"+md5CheckData );
		      
		      return md5CheckData;
		      
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			
			return null;
		}
	}
}
