/*
 * Hosts the OpenGL surface and wires a BSGameRenderer to the BSGameUI that draws each frame.
 * onPause pauses a playing song and toggles the renderer. onResume toggles it back and restarts
 * the 120-frame countdown, so the song resumes only after the Ready cue.
 */
package com.lordevik.shake.simpleengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.lordevik.shake.sjshake.value.StaticInfo;

public class BSGameView extends GLSurfaceView implements SurfaceHolder.Callback{
	
	final BSGameRenderer mRenderer = new BSGameRenderer();
	SurfaceHolder holder;
	
	public BSGameView(Context context, BSGameUI gm, float width, float height) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		mRenderer.mGameUI = gm;
		mRenderer._width = width;
		mRenderer._height = height;
		setRenderer(mRenderer);
	}
	
	public void onPause() {
		super.onPause();
		if (BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Play) {
			if(StaticInfo.deviceCheck_Galaxy3())
				BSGameSound.mCurrentMusicTime = BSGameSound.bsGameSound.mplayGameBGM.getCurrentPosition() / 1000.0f;
			BSGameSound.bsGameSound.mplayGameBGM.pause();
		}
		mRenderer.mGameUI.unloadTextures();
		mRenderer.togglePause();
	}
	
	public void onResume() {
		super.onResume();
		try {
			mRenderer.togglePause();
			// Resetting frame and startAudioPlayed makes BSGameUI replay the countdown and call
			// start on the paused player when it ends.
			mRenderer.mGameUI.frame = 120;
			BSGameUI.startAudioPlayed = true;
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}		
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		mRenderer.mGameUI.unloadTextures();
	}
	
}
