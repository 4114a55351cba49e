/*
 * Drives each frame of the game screen. It updates the shared song time and runs a 120-frame
 * countdown before the song starts. It checks the end-of-game conditions and has every registered
 * BSGameControl draw into one shared renderer. The static startAudioPlayed flag and the frame
 * counter form a small state machine that BSGameView resets on resume.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class BSGameUI {

	// Layer
	public static boolean startAudioPlayed = true;
	public static Vector<BSGameControl> mGameControls = new Vector<BSGameControl>();
	public Vector<dGLTexture> _textures = new Vector<dGLTexture>();
	public Vector<dGLSprite> _sprites = new Vector<dGLSprite>();
	public dGLRenderer renderer = new dGLRenderer();
	public BSGameValues values = null;
	public int frame = 120;	
	
	public BSGameUI() {		
	}
	
	public void loadTextures(GL10 gl) {
	}
	
	public void unloadTextures() {
	}
	
	public void render(GL10 gl) {
		// Galaxy3-class devices read the raw player position and others use the smoothed
		// getCurrentMusicTime, in both cases only while status is Play.
		if(BSGameSound.bsGameSound.mplayGameBGM != null)
		{
			if(StaticInfo.deviceCheck_Galaxy3())
			{
				if(BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play)
					BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.mplayGameBGM.getCurrentPosition() / 1000.0f;
			}
			else
			{
				if(BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play)
					BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.getCurrentMusicTime();
			}
		}
		else
		{
			if(StaticInfo.deviceCheck_Galaxy3())
			{
				BSGameSound.mCurrentMusicTime = 0;
			}
			else
			{
				BSGameSound.bsGameSound.initTime();
			}
		}
		
		if(frame > 0) {
			// The flag is true on entry to the countdown, so the Ready effect plays on its first
			// frame only.
			if(startAudioPlayed) {
				BSGameSound.bsGameSound.playEffect(BSGameSound.EffectSound.Ready);
				startAudioPlayed = false;
				
				if(StaticInfo.deviceCheck_Galaxy3())
					BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
				else
				{
					if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Retry)
						BSGameSound.bsGameSound.initTime();
				}
			}
			// The post-decrement draws countdown frames 120 down to 1 before the else branch takes
			// over.
			render(0, frame--);
		} else {
			// This is false once after a countdown, so the song starts and status becomes Play a
			// single time.
			if(!startAudioPlayed) {
				BSGameSound.bsGameSound.mplayGameBGM.start();
				startAudioPlayed = true;
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Play;
				
				if(!StaticInfo.deviceCheck_Galaxy3())
					BSGameSound.bsGameSound.mUTCTime = System.currentTimeMillis();
			}
			
			// playerFadeOut runs only once the earlier tests pass. Past limitTime plus one second,
			// with limitTime above -1, the song fades a step per frame, and gameEnd runs once the
			// volume drops below zero.
			if ( BSGameSound.mCurrentMusicTime > BSGameOption.bsGameOption.limitTime + 1.0f  && BSGameOption.bsGameOption.limitTime > -1.0f && !BSGameSound.bsGameSound.playerFadeOut()) {
				BSGameAction mAction = new BSGameAction();
				mAction.gameEnd();
			}
			
			// The same fade-then-end sequence runs in the last three seconds of the song on
			// devices without the completion listener.
			if ( BSGameSound.mCurrentMusicTime >= BSGameSound.duration - 3.0f && !StaticInfo.deviceCheck_Galaxy3() && !BSGameSound.bsGameSound.playerFadeOut()) {
				BSGameAction mAction = new BSGameAction();
				mAction.gameEnd();
			}
			render(BSGameSound.mCurrentMusicTime);
		}
		renderer.render(gl);
	}

	public void render(double currentMusicTime) {
		for(int i = 0; i < mGameControls.size(); i++) {
			BSGameControl control = mGameControls.get(i);
			control.values = BSGameValues.bsGameValues;
			control.render(renderer, currentMusicTime);
		}
	}
	
	public void render(int mode, int frame) {
		for(int j = 0; j < mGameControls.size(); j++) {
			BSGameControl control = mGameControls.get(j);
			control.values = BSGameValues.bsGameValues;
			control.render(renderer, mode, frame);
		}
	}
	
}
