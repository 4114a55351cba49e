/*
 * Draws the fever gauge as stacked segment sprites, adding one for each 100 points of
 * values.fever, and blinks a special-button sprite once the gauge passes its fourth segment.
 * startFever copies the fever amount into useFeverStep and sets values.curMode to 4. Each
 * time-based render then counts that copy down by one, redraws the gauge from it and calls
 * endFever at zero, which clears fever and takes the mode from the booster.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

/***
 * Fever Class
 */
public class AndroidShakeGameFeverControl extends BSGameControl {
	dGLTexture _fevertex;
	static int beforeBooster;
	int aniStep, aniStep2;
	// 현재 Fever 게이지를 출력하는 부분에 관한 변수
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	dGLPoint pt[] =new dGLPoint[11];
	dGLPoint pt2[] =new dGLPoint[11];

	AndroidShakeGameFeverControl(dGLTexture fevertex){
		_fevertex = fevertex;
		// Indices 0 to 4 are the gauge segments drawn at pt[0] to pt[4]; index 5 is the special
		// button, drawn at pt[10].
		mSprites.add(new dGLSprite(_fevertex, 175/2f, 397/2f, 28/2, 60/2));
		mSprites.add(new dGLSprite(_fevertex, 162/2, 334-167, 40/2, 50/2));
		mSprites.add(new dGLSprite(_fevertex, 147/2f, 269/2f, 56/2, 54/2));
		mSprites.add(new dGLSprite(_fevertex, 133/2f, 206-103, 70/2, 58/2));
		mSprites.add(new dGLSprite(_fevertex, 123/2f, 144-72, 80/2, 58/2));
		mSprites.add(new dGLSprite(_fevertex, 8/2, 578-289, 80/2, 228/2));// 스페셜 버튼

		initialize();
	}

	@Override
	public void initialize() {
		this.isAutoFever = false;
		// A value of -1 means no fever is running, so render sizes the gauge from values.fever
		// instead of from the countdown.
		useFeverStep = -1;
		beforeBooster = 0;
		
		float diff = 0;
		pt[0] = new dGLPoint(0.30729166f-diff, 0.29270834f);
		pt[1] = new dGLPoint(0.30104166f-diff, 0.34270832f);
		pt[2] = new dGLPoint(0.29270834f-diff, 0.3875f);
		pt[3] = new dGLPoint(0.28541666f-diff, 0.43020833f);
		pt[4] = new dGLPoint(0.28020832f-diff, 0.47395834f);
		pt[10] = new dGLPoint(0.28020832f-diff, 0.38854167f);
		
		aniStep = 0;
		isPush = false;
	}
	
	public int useFeverStep;
	public boolean isAutoFever;
	
	public void startFever() {
		useFeverStep = values.fever;
		values.curMode = 4;
		BSGameSound.bsGameSound.playEffect(BSGameSound.EffectSound.Fever);
	}
	
	public void endFever() {
		values.fever = 0;
		// Example: a booster of 450 gives 450/200f = 2.25, which truncates to mode 2.
		values.curMode = (int) (values.booster / 200f);
	}
	boolean isPush;
	int fStep;
	
	public void render(dGLRenderer renderer, int mode, int frame){

	}
	public void render(dGLRenderer renderer, double currentTime){
		if (useFeverStep == 0 && values.curMode == 4)
			endFever();
		
		int step = (int) (values.fever / 100f);
		
		// Example: a fever started at 500 draws step 4 until the countdown falls below 400, then
		// step 3. After the countdown reaches 0, the next call runs endFever and this decrement
		// leaves it at -1.
		if(useFeverStep > -1){
			--useFeverStep;
			step = (int) (useFeverStep / 100f);
		}
		// Segments 0 through step are drawn, so a fever of 250 gives step 2 and three segments.
		for (int i = 0; i <= step; ++i) {
			if(values.fever == 0)
				continue;
			if(values.curMode != 4)
				renderer.drawAtPoint(pt[i], mSprites.get(i), new dGLPoint(1, 1, 1), 1);
			else
				renderer.drawAtPoint(pt[i], mSprites.get(i), new dGLPoint(1, 1, 1), 1);
		}
		
		if(values.curMode == 4) {	
			if(aniStep < 3)
				++aniStep;
			++aniStep2;
			if(aniStep2 > 30){
				aniStep2 = 0;
				aniStep = 0;
			}
		}
		else {
			if(step > 3){
				if(!isPush)
					renderer.drawAtPoint(pt[10], mSprites.get(5), new dGLPoint(1, 1, 1), 1);
				if(aniStep < 3)
					++aniStep;
				++aniStep2;
				// aniStep2 wraps after 31 calls and flips isPush, so the special button shows for
				// 31 renders and hides for the next 31.
				if(aniStep2 > 30){
					if(isPush)
						isPush = false;
					else
						isPush = true;
					aniStep2 = 0;
					aniStep = 0;
				}
			}
		}
	}

}
