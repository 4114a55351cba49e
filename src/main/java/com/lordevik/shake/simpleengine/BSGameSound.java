/*
 * Owns the game's audio: a MediaPlayer streams the song file from the app cache, and a SoundPool
 * holds three short effects loaded from assets. One shared instance lives in bsGameSound.
 * initialize creates it or rewinds it, and destroy releases it and nulls it so the next initialize
 * builds a fresh one. The static mCurrentMusicTime and duration are read by the renderer.
 * getCurrentMusicTime smooths the player position with wall-clock time for the render loop.
 */
package com.lordevik.shake.simpleengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.play.AndroidShakeGameActivity;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class BSGameSound {

	public enum EffectSound {
		Ready,
		Clap,
		Fever
	}
	
	public static int mTotalMusicTime;
	
	public MediaPlayer mplayGameBGM;
	
	/* Sound Areas */
	public AudioManager mAudioManager;
	public String strDataPath;
	private static float volume;
	private int mClapGameEffect, mFeverGameEffect, mReadyGameBGM;
	public SoundPool mEffectGameBGM;
	public Context context = Application.context;
	
	/* Time Chk */
	public long mUTCTime;
	private float mSmoothedMusicTime;
	
	/* Music time */
	public static float duration;
	public static float mCurrentMusicTime;
	public static BSGameSound bsGameSound;
	
	/* Methods */
	public void destroy()
	{
		mplayGameBGM.stop();
		mplayGameBGM.setOnCompletionListener(null);
		DownloadUtils.HashMp3(bsGameSound.strDataPath);
		mplayGameBGM.release();
		mEffectGameBGM.release();
		// Clearing the singleton makes the next initialize call build a new instance instead of
		// rewinding this released one.
		bsGameSound = null;
	}
		
	// Resource Loading
	public BSGameSound() {
		/* Music Load & Hashkey add */
		String SD_PATH = Environment.getExternalStorageDirectory() + "/sjshake/";
		String LOCAL_PATH = "/sjshake/";
		boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdExist)
		{
			strDataPath = SD_PATH + DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.musicPath);
		}
		else
		{
			strDataPath = LOCAL_PATH + DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.musicPath);
		}
		
		// Whatever the storage check chose, this assignment sets the final path: the app cache
		// directory plus the name DownloadUtils.setConvertMD5 derives from the option's musicPath.
		strDataPath = context.getCacheDir().getPath() + "/" + DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.musicPath);
		
		//Music loading
		mCurrentMusicTime = 0;
		mTotalMusicTime = 0;
		mplayGameBGM = new MediaPlayer();
		
		try
		{
	        DownloadUtils.HashMp3(strDataPath);
			FileInputStream file = new FileInputStream(new File(strDataPath));
			FileDescriptor filedata = file.getFD();
			mplayGameBGM.reset();
			mplayGameBGM.setDataSource(filedata);
			mplayGameBGM.prepare();
			file.close();
		}
		catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		catch (IOException e1) {
			// On an IOException the whole open-and-prepare sequence is retried once, and a second
			// IOException is swallowed silently.
			try {
		        DownloadUtils.HashMp3(strDataPath);
				FileInputStream file = new FileInputStream(new File(strDataPath));
		        FileDescriptor filedata = file.getFD();
		        mplayGameBGM.reset();
				mplayGameBGM.setDataSource(filedata);
		        mplayGameBGM.prepare(); 
		        file.close();
			} catch (IOException e) {
			}
		}
		catch (SecurityException e1) {
			e1.printStackTrace();
		}
		finally {
			// This runs even after a failure, so duration is set from whatever the player reports,
			// in seconds: 185000 ms gives 185.0.
			duration = mplayGameBGM.getDuration()/1000.0f;
		}
		
		mplayGameBGM.setVolume(1.0f, 1.0f);
		
		/* Audio setting */
		if(StaticInfo.deviceCheck_Galaxy3())
		{
			try
			{
				// On this device family the song's natural end calls gameEnd directly, while on
				// others BSGameUI ends the game by fading out in the last three seconds.
				mplayGameBGM.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						BSGameAction action = new BSGameAction();
						action.gameEnd();
					}
				});	
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}	
		
		// Effect sound
		mEffectGameBGM = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		try {
			AssetManager assetManager = context.getAssets();
			AssetFileDescriptor fd = assetManager.openFd("clap.ogg"); 
			mClapGameEffect = mEffectGameBGM.load(fd, 1);
			fd.close();
			fd = assetManager.openFd("fever.ogg"); 
			mFeverGameEffect = mEffectGameBGM.load(fd, 1);
			fd.close();
			fd =  assetManager.openFd("ready.ogg"); 
			mReadyGameBGM = mEffectGameBGM.load(fd, 1);
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//get audio manager
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		/* Init */
		volume = 1;
		mUTCTime  = 0;
		mSmoothedMusicTime = 0;
	}

	/**
	 * Builds the singleton on first use. Later calls reuse the loaded player: they pause it,
	 * restore full volume and seek to 0 rather than reloading the file.
	 */
	public static void initialize() {
		if (bsGameSound == null) {
			bsGameSound = new BSGameSound();
		} else {
			mCurrentMusicTime = 0;
			mTotalMusicTime = 0;
			bsGameSound.mplayGameBGM.pause();
			bsGameSound.mplayGameBGM.setVolume(1.0f, 1.0f);
			bsGameSound.mplayGameBGM.seekTo(0);
			volume = 1;
		}
	}
	/**
	 * Effect volume is the music stream's current level over its maximum, so 9 of 15 gives 0.6 on
	 * both channels. Each effect plays once, unlooped, at normal rate.
	 */
	public void playEffect(EffectSound nSound) {
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float streamVolume = streamVolumeCurrent / streamVolumeMax;
		if(nSound == EffectSound.Clap) {
			mEffectGameBGM.play(mClapGameEffect, streamVolume, streamVolume, 1, 0, 1.0f);
		} else if(nSound == EffectSound.Fever) {
			mEffectGameBGM.play(mFeverGameEffect, streamVolume, streamVolume, 1, 0, 1.0f);
		} else if(nSound == EffectSound.Ready) {
			mEffectGameBGM.play(mReadyGameBGM, streamVolume, streamVolume, 1, 0, 1.0f);
		}
	}

	/**
	 * Vibrates for 60 ms only when the ringer mode ANDed with check equals vibrate (1) or normal
	 * (2). A normal ringer with check 3 gives 2 and vibrates, while check 1 gives 0 and does
	 * nothing.
	 */
	public void playVibeEffect(int check) {
		int ringer =mAudioManager.getRingerMode();
		switch (ringer&check) {
		case AudioManager.RINGER_MODE_VIBRATE:
			AndroidShakeGameActivity.vibe.vibrate(60L);
		break;
		
		case AudioManager.RINGER_MODE_NORMAL:
			AndroidShakeGameActivity.vibe.vibrate(60L);
		break;
		}
	}

	// Returns false once the volume has dropped below zero
	public boolean playerFadeOut() {
		// Each call lowers the level by 0.02, so from full volume it takes about fifty calls
		// before false is returned.
		volume = (float) (volume-0.02);
		mplayGameBGM.setVolume(volume, volume);
		return volume < 0 ? false : true;
	}
	
	/**
	 * Blends player position with elapsed wall time. With smoothed 10.00 s, player 10.05 s and 16
	 * ms since the last call, the drift of 0.05 is under 0.13 and 10.016 is returned. A player at
	 * 10.20 would snap the result to the player.
	 */
	public float getCurrentMusicTime() {
		float currentTime = bsGameSound.mplayGameBGM.getCurrentPosition() / 1000.0f;
		long newUTCTime = System.currentTimeMillis();
		// mUTCTime briefly holds the milliseconds elapsed since the previous call and is set back
		// to a timestamp below.
		mUTCTime = newUTCTime - mUTCTime;
		float diffTime;
		if(currentTime - mSmoothedMusicTime > 0)
		{
			diffTime = (currentTime - mSmoothedMusicTime);
		}
		else
		{
			diffTime = (currentTime - mSmoothedMusicTime) * -1;
		}
		// Resync with the player when drift is too large, otherwise advance by elapsed wall time
		if(diffTime > 0.13f)
		{
			mSmoothedMusicTime = bsGameSound.mplayGameBGM.getCurrentPosition() / 1000.0f;
		}
		else
		{
			mSmoothedMusicTime = mSmoothedMusicTime + (mUTCTime / 1000.0f);
		}
		mUTCTime = newUTCTime;
		
		return mSmoothedMusicTime;
	}

	public void initTime() {
		mCurrentMusicTime = 0;
		mSmoothedMusicTime = 0;
	}

}
