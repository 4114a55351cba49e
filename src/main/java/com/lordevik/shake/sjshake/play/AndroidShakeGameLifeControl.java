/*
 * Draws the life bar as one sprite clipped to a fraction of its length. The frame-based render
 * grows the bar along a sine table during an intro. The time-based render sizes it to values.life
 * out of LIFE_MAX and ends the game once life goes negative. initialize resets life to 120 and
 * binds new tap and shake delegates to this control.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameAction;
import com.lordevik.shake.simpleengine.BSGameAction_Shake;
import com.lordevik.shake.simpleengine.BSGameAction_Tap;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

/***
 * Life Class
 */

public class AndroidShakeGameLifeControl extends BSGameControl {
	dGLTexture _lifetex;
	final static int LIFE_MAX = 120;
	
	// 현재 Life 게이지를 출력하는 부분에 관한 변수
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	dGLRenderer _renderer;
	float blife;
	int life, curStep;
	float curLength, curProgress, curBaseProgress;
	public BSGameAction_Tap tapDelegate;
	public BSGameAction_Shake shakeDelegate;
	boolean isLoadText;
	int isTutorial;
	
	AndroidShakeGameLifeControl(dGLTexture lifetex){
		_lifetex = lifetex;
		mSprites.add(new dGLSprite(_lifetex, 789/2f, 128/2, 172/2, 44/2));
	}


	@Override
	public void initialize() {
		curStep = 0;
		blife = 0;
		values.life = LIFE_MAX;
		this.curLength = 0;
		isTutorial = 0;
		isLoadText = false;

		tapDelegate = new BSGameAction_Tap(this);
		shakeDelegate = new BSGameAction_Shake(this);
	}

	public void render(dGLRenderer renderer, int mode, int frame){
		_renderer = renderer;
				
		life = values.life;
		
		// Frames up to 60 show the full bar; frames 61 to 120 read sin60 at indices 59 down to 0.
		if(frame > 60){
			curLength =  (float) (AndroidShakeGameUI.sin60[LIFE_MAX-frame]*LIFE_MAX/LIFE_MAX);
		} else {
			curLength =  1;
		}

		dGLPoint pt = new dGLPoint(-3/800f, 0.95416665f);
		_renderer.drawAtPointWVLimit(pt, mSprites.get(0), curLength);

	}
	public void render(dGLRenderer renderer, double currentTime){
		_renderer = renderer;
		life = values.life;
		if(life < 0)
			new BSGameAction().gameEnd();

		// Example: a life of 90 gives 90/120 = 0.75 of the bar; at 0 the bar is not drawn at all.
		curLength = (float) life/LIFE_MAX;
		dGLPoint pt = new dGLPoint(-3/800f, 0.95416665f);
		if(life > 0)
			renderer.drawAtPointWHLimit(pt, mSprites.get(0), curLength, new dGLPoint(1, 1, 1), 1);
	}

}
