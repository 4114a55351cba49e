/*
 * Owns the app's sounds and two display helpers in one lazily created shared instance. init runs
 * from the constructor and records the cache directory path. It also loads the short effects from
 * assets into a SoundPool and the intro music into a MediaPlayer, and fetches the AudioManager.
 * playEffect first checks the BGM or effect preference from PreferenceManager, then uses the
 * AudioManager to scale volume and maps each GameEffectSound to its player or loaded sample id.
 */
package com.lordevik.shake.sjshake.value;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.PreferenceManager;

import java.io.IOException;

public class StaticValues {

	/**
	 * MAIN_BGM plays through the MediaPlayer; every other value plays a SoundPool sample.
	 */
	public enum GameEffectSound {
		MAIN_BGM, MAIN_BUTTON, MAIN_PLAY, COMBINE_NORMAL, COMBINE_GOOD, COMBINE_BAD, COMBINE_WRONG, BACK_BTN
	}

	public final String DeckPkg = "com.lordevik.shake.sjshake.deckpkg1";
	public final String DeckPkgName = "SuperJuniorDeck + 40";
	
	public final String app_id = "YOUR_FACEBOOK_APP_ID";
	public final String facebook_app = "SuperJunior SHAKE";
	public final String facebook_url = "http://social.example/page";
	public final String facebook_icon = "http://api.app.example/assets/SJShakeIcon100.png";
	public final String shortURL =	"http://link.example/abc123";
	public final String hashTag = "#SHAKE ";

	private MediaPlayer main_bgm;
	private SoundPool GameEffect;
	/**
	 * These fields hold sample ids returned by SoundPool.load; an id stays 0 if loading stops
	 * before it is reached.
	 */
	private int back;
	private int main_button;
	private int main_play;
	private int combine;
	private int combine_bad;
	private int combine_best;
	private int combine_error;
	/**
	 * Cache directory path ending in a slash, so a file name can be appended directly.
	 */
	public String EXT_PATH;
	private AudioManager mAudioManager;
	
	private static StaticValues staticValues = null;

	public StaticValues() {
		init();
	}

	public static void dealloc() {
		staticValues = null;
	}

	public static StaticValues sharedStaticValues() {
		if (staticValues == null)
			staticValues = new StaticValues();
		return staticValues;
	}

	public StaticValues init() {
		EXT_PATH = Application.context.getCacheDir().getPath() + "/";

		// Allows up to 8 simultaneous streams on the music stream, so effects follow the media
		// volume. SoundPool loads samples asynchronously, so a sample played right after init may
		// not sound yet.
		GameEffect = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		AssetManager assetManager = Application.context.getAssets();
		int iPriority = 1;
		// A single try covers every load, so an IOException on any asset skips all loads after it,
		// including creation of the MediaPlayer.
		try {
			AssetFileDescriptor assetFileDescriptor = assetManager
					.openFd("sj_all_sound_back.ogg");
			back = GameEffect.load(assetFileDescriptor, iPriority);

			main_bgm = MediaPlayer.create(Application.context, R.raw.sj_intro_bgm);
			
			assetFileDescriptor = assetManager
					.openFd("sj_main_sound_button.ogg");
			main_button = GameEffect.load(assetFileDescriptor, iPriority);

			assetFileDescriptor = assetManager
					.openFd("sj_main_sound_play.ogg");
			main_play = GameEffect.load(assetFileDescriptor, iPriority);
			assetFileDescriptor = assetManager
					.openFd("combine.ogg");
			combine = GameEffect.load(assetFileDescriptor, iPriority);
			assetFileDescriptor = assetManager
					.openFd("combine_bad.ogg");
			combine_bad = GameEffect.load(assetFileDescriptor, iPriority);
			assetFileDescriptor = assetManager
					.openFd("combine_best.ogg");
			combine_best = GameEffect.load(assetFileDescriptor, iPriority);
			assetFileDescriptor = assetManager
					.openFd("wrong.ogg");
			combine_error = GameEffect.load(assetFileDescriptor, iPriority);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mAudioManager = (AudioManager)Application.context.getSystemService(Context.AUDIO_SERVICE);

		return staticValues;
	}

	/**
	 * Returns without playing when the matching preference is off. Otherwise the effect volume is
	 * the music stream's current level divided by its maximum, for example 6 of 15 gives 0.4 for
	 * both channels. The background music ignores this value and keeps the MediaPlayer's own
	 * volume.
	 */
	public void playEffect(GameEffectSound doSound) {
		boolean bSoundOn = false;
		float volume = 1.0f;
		
		if (doSound==GameEffectSound.MAIN_BGM) {
			bSoundOn = PreferenceManager.sharedPreferenceManager().getBGMPreference();
		} else {
			bSoundOn = PreferenceManager.sharedPreferenceManager().getEffectPreference();
		}
		
		if (bSoundOn) {
			float currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			volume = currentVolume / maxVolume;
		}else{
			return;
		}

		// The SoundPool.play arguments are priority 1, loop 0 so the sample plays once, and rate
		// 1f for normal speed.
		if (doSound == GameEffectSound.MAIN_BGM)
			main_bgm.start();
		else if (doSound == GameEffectSound.MAIN_BUTTON)
			GameEffect.play(main_button, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.MAIN_PLAY)
			GameEffect.play(main_play, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.COMBINE_NORMAL)
			GameEffect.play(combine, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.COMBINE_GOOD)
			GameEffect.play(combine_best, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.COMBINE_BAD)
			GameEffect.play(combine_bad, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.COMBINE_WRONG)
			GameEffect.play(combine_error, volume, volume, 1, 0, 1f);
		else if (doSound == GameEffectSound.BACK_BTN)
			GameEffect.play(back, volume, volume, 1, 0, 1f);

	}
	
	/**
	 * Pauses only the background music; effects already playing run to their end.
	 */
	public void pauseEffect() {
		if (main_bgm.isPlaying())
			main_bgm.pause();
	}

	/**
	 * Converts dp to pixels with the screen density, and the int cast truncates. For example, 10
	 * dp at density 1.5 gives 15, and 3 dp at density 1.5 gives 4.5, which truncates to 4.
	 */
	public int getDP(int dp) {
		DisplayMetrics metrics = Application.context.getResources().getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * Returns the window manager's default display, looked up through the application context.
	 */
	public Display getDisplay() {
		WindowManager wm = (WindowManager)Application.context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
}
