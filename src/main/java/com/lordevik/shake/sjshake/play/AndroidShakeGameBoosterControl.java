/*
 * Draws the booster gauge: five segment sprites are cut from one texture, placed at fixed points,
 * and drawn up to a fill level that render works out from values.booster each frame. initialize
 * must run before render because it fills the points and resets the fever countdown and the blink
 * counter that render advances.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

public class AndroidShakeGameBoosterControl extends BSGameControl {

	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	/**
	 * initialize fills only slots 0 to 4, and segment i uses the same index in pt and mSprites.
	 */
	dGLPoint[] pt = new dGLPoint[11];
	
	public dGLTexture _boosttex;
	
	AndroidShakeGameBoosterControl(dGLTexture boosttex)
	{
		super();
		_boosttex = boosttex;
		mSprites.add(new dGLSprite(_boosttex, 2.0f, 198.5f, 14.0f, 30.0f));
		mSprites.add(new dGLSprite(_boosttex, 2.0f, 167.0f, 20.0f, 25.0f));
		mSprites.add(new dGLSprite(_boosttex, 2.0f, 134.5f, 28.0f, 27.0f));
		mSprites.add(new dGLSprite(_boosttex, 2.0f, 103.0f, 35.0f, 29.0f));
		mSprites.add(new dGLSprite(_boosttex, 2.0f, 72.0f, 40.0f, 29.0f));
		
		//boosterFill 포인트
		initialize();
	}
	
	
	public void initialize() {
		float diff = 0.0f;
		//boosterFill 포인트
    pt[0] = new dGLPoint(-(0.30520833f)+diff, 0.29375f);
    pt[1] = new dGLPoint(-(0.29895833f)+diff,  0.34375f);
    pt[2] = new dGLPoint(-(0.29062500f)+diff, 0.38854167f);
    pt[3] = new dGLPoint(-(0.28333333f)+diff, 0.42708333f + 0.00416667f);
    pt[4] = new dGLPoint(-(0.27812500f)+diff, 0.47500000f);
	// -1 switches the fever countdown off, since render counts it down only while it is above -1.
	useFeverStep = -1;
	fStep = 0;
	}
int aniStep;
int aniStep2;

public int useFeverStep;

/**
 * Resets the booster step only; the gauge drawn by render does not read bBoosterStep.
 */
void chkFail()
{
	bBoosterStep = 0;
}

public int bBoosterStep;
int fStep;

	
	public void render(dGLRenderer _renderer,int a,int b) {

	}
	public void render(dGLRenderer _renderer, double currentTime) {
		int tempStep = (int)((float)values.booster / 200.0f);
		// t is the fill level within the current 200-point band: booster 530 gives t 130 and
		// fullStep 3, so segments 0 to 3 are drawn.
		int t = values.booster % 200;
		int fullStep = (int)((float)t / 40.0f);
		
		if(useFeverStep > -1)
		{
			useFeverStep--;	
			// While the countdown runs it overrides the level at one step per 100 remaining
			// frames; 250 left gives fullStep 2.
			fullStep = (int)((float)useFeverStep / 100.0f);
		}
		
		// the step currently filling blinks with the sin15 alpha table
		if(values.curMode != 4 && fullStep % 20 > 0){ 
			// fStep walks the table from 0 to 15 and then wraps, so the blink repeats every 16
			// frames.
			float alpha = (float)AndroidShakeGameUI.sin15[fStep++];
			if(fStep > 15)fStep = 0;
			if(fullStep+1 <= 9)_renderer.drawAtPoint(pt[fullStep],mSprites.get(fullStep), new dGLPoint(1.0f, 1.0f, 1.0f), alpha);
		}
		{
		for(int i=0;i<=fullStep;i++) {
		
			
			// At an exact band boundary (t is 0) nothing is drawn, except in mode 4, where the
			// segments show regardless.
			if(t != 0 || values.curMode == 4){
			if(values.curMode != 4){
				_renderer.drawAtPoint(pt[i],mSprites.get(i), new dGLPoint(1.0f, 1.0f, 1.0f), 1);
			}else
			{
				_renderer.drawAtPoint(pt[i],mSprites.get(i), new dGLPoint(1.0f, 1.0f, 1.0f), 1);
			}
			}
		}
		
		
		
		}
	}


}
