package com.lordevik.shake.simpleengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordevik.shake.sjshake.Application;
import com.lordevik.shake.sjshake.play.GameResultActivity;
import com.lordevik.shake.sjshake.value.StaticInfo;

public class BSGameAction {
	public BSGameAction(){
		this.context = Application.context;
	}
	
	/** Made once for each game, by the game screen. */
	public BSGameAction(Context context){
		this.context = context;
		isEnd = false;
	}
	 
	public void calcScore(){}
	public void calcFailScore(){}
	
	/**
	 * Static, so it is shared by every instance. It makes gameEnd run once in a game; a new game's
	 * action (the Context constructor) resets it.
	 */
	public static boolean isEnd; 
	
	public void gameEnd(){
		if( isEnd == false ){
			isEnd = true;
			if( !StaticInfo.deviceCheck_Galaxy3() ){
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.End;
			}
			else{
				BSGameOption.bsGameOption.status = BSGameOption.GameStatus.Ready;
			}
			
			// accomplish is 1 when a time limit is set and 2 when limitTime is -1. Negative life
			// overrides either to 0.
			if( BSGameOption.bsGameOption.limitTime != -1 ){
				BSGameOption.bsGameOption.accomplish = 1;
			}
			else{
				BSGameOption.bsGameOption.accomplish = 2;
			}
			
			if( BSGameValues.bsGameValues.life < 0 ){
				BSGameOption.bsGameOption.accomplish = 0;
			}

			// Rewinding the music lets the next play start from the beginning.
			BSGameSound.bsGameSound.mplayGameBGM.pause();
			BSGameSound.bsGameSound.mplayGameBGM.seekTo(0);
			
			Intent intent = new Intent(context, GameResultActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			context.startActivity(intent);
			((Activity) context).finish();
			
			System.gc();
		}
	}
	
	public Context context;
}
