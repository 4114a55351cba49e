/*
 * Draws the in-game overlay effects through an OpenGL renderer: a result pop when values.chkAni
 * holds a judged touch, a combo counter that pops its digits for 15 frames whenever values.combo
 * changes, a fading cyan quad, and a countdown of four sprites driven by a timing value. All
 * images are regions of one texture, kept in mSprites by fixed index. The effects read the
 * inherited values object (chkAni, combo, startFlash) and advance their own frame counters once
 * per render call. Scaling comes from transform tables built once in the constructor and indexed
 * by those counters.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameAnimation;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.simplegl.dGLTransform;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class AndroidShakeGameSpecialEffects extends BSGameControl {

	/**
	 * Stored at the start of each render call; showChkAni and renderFlash draw through it, so they
	 * can only run after a render has set it.
	 */
	dGLRenderer _renderer;
	
	protected dGLTexture _specialTex;
	/**
	 * curComboCount counts the combo pop down from 14, with -1 meaning no pop is running; bCombo
	 * holds the last combo seen so a change can be detected.
	 */
	int combo, maxComboSize, flashStep, bgStep, bCombo, curComboCount;
	/**
	 * curBoosterCount counts the cyan quad's fade from 14 down to 0.
	 */
	int bBooster, curBoosterCount;
	
	/**
	 * Index layout: 0..3 result labels, 4..13 digits (digit d at d+4), 14 combo label, 15..18
	 * countdown images, 19 combo flash, 20 tall strip, 21 hidden-mode overlay.
	 */
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	Queue<BSGameAnimation> usingChkAni;
	
	protected Vector<dGLTransform> _transSin4PlusOne;
	protected Vector<dGLTransform> _transSin3PlusOne;
	protected Vector<dGLTransform> _transSin10PlusOne;
	protected Vector<dGLTransform> _transFlash;
	
	float _texSize[];
	
	/**
	 * True when option select is 1; chooses the y positions used for the result pop and the hidden
	 * overlay.
	 */
	boolean isTab;
	boolean isHidden;
	
	public AndroidShakeGameSpecialEffects(dGLTexture specialTex) {
		_specialTex = specialTex;
		
		// Both branches build the same first 21 sprites and differ only in the region used for
		// index 21.
		if(BSGameOption.bsGameOption.select == 1) {
			mSprites.add(new dGLSprite(specialTex, 2.5f, 19f, 109, 23));
			mSprites.add(new dGLSprite(specialTex, 194.5f, 45f, 83, 23));
			mSprites.add(new dGLSprite(specialTex, 119.5f, 45f, 74, 23));
			mSprites.add(new dGLSprite(specialTex, 0.5f, 45f, 61, 23));

			mSprites.add(new dGLSprite(specialTex, 543, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 327, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 351, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 375, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 399, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 423, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 447, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 471, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 495, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 519, 148, 22, 32));
			
			mSprites.add(new dGLSprite(specialTex, 163f, 9f, 112, 30));
			mSprites.add(new dGLSprite(specialTex, 119.5f, 72.5f, 45, 58));
			mSprites.add(new dGLSprite(specialTex, 168.5f, 72.5f, 45, 58));

			mSprites.add(new dGLSprite(specialTex, 124.5f, 136f, 127, 50));
			mSprites.add(new dGLSprite(specialTex, 260f, 136f, 65, 43));

			mSprites.add(new dGLSprite(specialTex, 625f, 0f, 200, 200));
			mSprites.add(new dGLSprite(specialTex, 4.5f, 85.5f, 37, 142.5f));

			mSprites.add(new dGLSprite(specialTex, 0f, 625f, 295, 235));
		} else {
			mSprites.add(new dGLSprite(specialTex, 2.5f, 19f, 109, 23));
			mSprites.add(new dGLSprite(specialTex, 194.5f, 45f, 83, 23));
			mSprites.add(new dGLSprite(specialTex, 119.5f, 45f, 74, 23));
			mSprites.add(new dGLSprite(specialTex, 0.5f, 45f, 61, 23));

			mSprites.add(new dGLSprite(specialTex, 543, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 327, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 351, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 375, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 399, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 423, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 447, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 471, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 495, 148, 22, 32));
			mSprites.add(new dGLSprite(specialTex, 519, 148, 22, 32));
			
			mSprites.add(new dGLSprite(specialTex, 163f, 9f, 112, 30));
			mSprites.add(new dGLSprite(specialTex, 119.5f, 72.5f, 45, 58));
			mSprites.add(new dGLSprite(specialTex, 168.5f, 72.5f, 45, 58));

			mSprites.add(new dGLSprite(specialTex, 124.5f, 136f, 127, 50));
			mSprites.add(new dGLSprite(specialTex, 260f, 136f, 65, 43));

			mSprites.add(new dGLSprite(specialTex, 625f, 0f, 200, 200));
			mSprites.add(new dGLSprite(specialTex, 4.5f, 85.5f, 37, 142.5f));
			
			mSprites.add(new dGLSprite(specialTex, 375f, 850f, 238, 144));
		}
		
		_transSin4PlusOne = new Vector<dGLTransform>();
		for (int i = 0; i < 10; i++) {
			dGLTransform trans = new dGLTransform();
			// For example, i=2 gives 1+0.2·sin(π/2)=1.2; showChkAni clamps its step to 3, so only
			// entries 0..3 are read.
			float scale = 1+(float)(0.2*Math.sin(i*Math.PI/4.0));
			trans.Scale(scale, scale, 1.0f);
			
			_transSin4PlusOne.add(trans);
		}
		_transSin3PlusOne = new Vector<dGLTransform>();
		for (int i = 0; i < 6; i++) {
			dGLTransform trans = new dGLTransform();
			float scale = 1+(float)(1.0*AndroidShakeGameUI.sin3[i]);
			trans.Scale(scale, scale, 1.0f);
			
			_transSin3PlusOne.add(trans);
		}
		_transSin10PlusOne = new Vector<dGLTransform>();
		_transFlash = new Vector<dGLTransform>();
		// Entries are added from i=0 up to 15, so list index k holds the value built for i=k, the
		// pop's countdown. Each entry scales only one of the pair: k 14 and 13 set the flash
		// transform to sin(0)=0 and sin(π/2)=1, k 12..10 use sin3[0..2], and k 9..0 set the digit
		// transform from sin10[0..9]. The other transform stays as constructed.
		for (int i=0; i <=15; i++) {
			dGLTransform trans = new dGLTransform();
			dGLTransform flashT = new dGLTransform();
			float scale;
			
			if(i>12) {
				scale = (float) Math.sin(((float)(14-i)*Math.PI)/2.0);
				flashT.Scale(scale, scale, 1.0f);
			} else if(i>9) {
				scale = 1+(float)(0.3*AndroidShakeGameUI.sin3[12-i]);
				flashT.Scale(scale, scale, 1.0f);
			} else {
				scale = 1+(float)(0.3*AndroidShakeGameUI.sin10[9-i]);
				trans.Scale(scale, scale, 1.0f);
			}
			
			_transSin10PlusOne.add(trans);
			_transFlash.add(flashT);
		}

		initialize();
	}
	
	@Override
	public void initialize() {
		// -1 leaves the combo pop idle; setting values.startFlash makes the next render(dgl,
		// currentTime) restart the quad fade.
		curComboCount = -1;
		curBoosterCount = 14;
		flashStep = 14;
		bBooster = 0;
		values.startFlash = true;
		bgStep = 0;
		isHidden = BSGameOption.bsGameOption.isHidden;
		
		combo = 0; bCombo = 0;
		
		// Every digit gets the same width, 128/1920 ≈ 0.0667, so the digits end up evenly spaced.
		this._texSize = new float[10];
		for (int i=0; i < 10; i++) {
			_texSize[i] = 128.0f/1920.0f;
		}

		usingChkAni = new LinkedList<BSGameAnimation>();
		if(BSGameOption.bsGameOption.select == 1) isTab = true;
		else isTab = false;
	}
	
	
	/**
	 * Plays the result pop for values.chkAni over 11 frames, one step per call, and clears the
	 * animation after the last step.
	 */
	public void showChkAni() {
		if (values.chkAni != null) {
			// 터치 시 결과값 표시하는거
			float alpha = (float)AndroidShakeGameUI.cos10[values.chkAni.curStep];
			// Full alpha fades over cos10 across all steps, while the scale and the second alpha
			// stop changing after step 3.
			int step = (values.chkAni.curStep > 3)?3:values.chkAni.curStep;
			float mAlpha = (float)AndroidShakeGameUI.cos3[step];
			
			int idx = values.chkAni.position;

			// With position 0 nothing is drawn and curStep does not advance, so the animation
			// stays pending.
			if (values.chkAni.position != 0) {
				dGLPoint pt = new dGLPoint(0, 0);
				if (isTab) { pt.Y = 0.3625f; } else { pt.Y = 0.4041666f; }

				// Positions 1..4 map to sprites 0..3; the sprite is drawn twice with different
				// scale curves, layering two pulses.
				_renderer.drawAtPoint(pt, mSprites.get(idx-1), new dGLPoint(1,1,1), alpha, _transSin4PlusOne.get(step));
				_renderer.drawAtPoint(pt, mSprites.get(idx-1), new dGLPoint(1,1,1), mAlpha, _transSin3PlusOne.get(step));
				values.chkAni.curStep++;
				// Steps 0..10 are drawn, which keeps the cos10 index within 0..10.
				if (values.chkAni.curStep > 10) values.chkAni = null;
			}
		}
	}
	
	
	public void chkFail() {
		bBooster = 0;
	}
	
	
	@Override
    public void startFlash() {
		curBoosterCount = 14;
    }


	public void renderFlash()
	{
		float bAlpha, hRed, hGreen, hBlue;
		
		// The alpha is sin((14−count)·π/14), which is 0 at count 14, 1 at count 7, and back near 0
		// at count 0.
		bAlpha = (float) Math.sin(((float)(14-curBoosterCount)*Math.PI)/14.0);
		hRed = 0.0f; hGreen = hBlue = 1.0f;
		float vertices[] = {-0.5f, 1.0f, 0.0f,
							0.5f, 1.0f, 0.0f,
							-0.5f, 0.0f, 0.0f,
							0.5f, 0.0f, 0.0f};
		float color[] = {hRed, hGreen, hBlue, bAlpha,
							hRed, hGreen, hBlue, bAlpha,
							hRed, hGreen, hBlue, bAlpha,
							hRed, hGreen, hBlue, bAlpha};
		_renderer.drawAtPoint(vertices, color);
		
		// The count stops at 0 rather than -1, so render keeps drawing the quad at alpha sin(π),
		// which is effectively transparent.
		if (curBoosterCount > 0) curBoosterCount--;
	}
	
	/**
	 * No-op here; render passes bgStep, which cycles through 0..9.
	 */
	public void drawBGEffect(int value) { }

	@Override
	public void render(dGLRenderer dgl, int value, int timing) {
		_renderer = dgl;
		
		// cC counts up as timing falls. For example, timing 20 gives cC 100: sprite 18 sits at cT
		// 5 (sin10[5]) while sprite 17 sits at cT 20 (cos5[5]), so the two overlap.
		int cC = 120-timing;
		
		if(isHidden) {
			if(isTab) { dgl.drawAtPoint(new dGLPoint(0f, 0.41041666f), mSprites.get(21), new dGLPoint(1,1,1), 1f); }
			else { dgl.drawAtPoint(new dGLPoint(0f, 0.50625f), mSprites.get(21), new dGLPoint(1,1,1), 1f); }
		}
		
		dGLPoint pt = new dGLPoint(0, 0.7f);
		
		int cT;
		
		// Within a window, cT 0..10 fades in, 11..15 holds at full alpha, and 16..20 fades out
		// through cos5[1..5]; cT 21..25 draws nothing.
		if(cC>94 && cC<(120+1)) {
			cT = cC-95;
			if(cT<11) {
				float m = (float)AndroidShakeGameUI.sin10[cT];
				dgl.drawAtPoint(pt, mSprites.get(18), new dGLPoint(1,1,1), m);
			}
			else if(cT<16) {
				float m = 1.0f;
				dgl.drawAtPoint(pt, mSprites.get(18), new dGLPoint(1,1,1), m);
			}
			else if(cT<21) {
				float m = (float)AndroidShakeGameUI.cos5[cT-15];
				dgl.drawAtPoint(pt, mSprites.get(18), new dGLPoint(1,1,1), m);
			}
		}
		
		if(cC>79 && cC<(105+1)) {
			cT = cC-80;
			if(cT<11) {
				float m = (float)AndroidShakeGameUI.sin10[cT];
				dgl.drawAtPoint(pt, mSprites.get(17), new dGLPoint(1,1,1), m);
			}
			else if(cT<16) {
				float m = 1.0f;
				dgl.drawAtPoint(pt, mSprites.get(17), new dGLPoint(1,1,1), m);
			}
			else if(cT<21) {
				float m = (float)AndroidShakeGameUI.cos5[cT-15];
				dgl.drawAtPoint(pt, mSprites.get(17), new dGLPoint(1,1,1), m);
			}
		}
		
		if(cC>64 && cC<(90+1)) {
			cT = cC-65;
			if(cT<11) {
				float m = (float)AndroidShakeGameUI.sin10[cT];
				dgl.drawAtPoint(pt, mSprites.get(16), new dGLPoint(1,1,1), m);
			}
			else if(cT<16) {
				float m = 1.0f;
				dgl.drawAtPoint(pt, mSprites.get(16), new dGLPoint(1,1,1), m);
			}
			else if(cT<21) {
				float m = (float)AndroidShakeGameUI.cos5[cT-15];
				dgl.drawAtPoint(pt, mSprites.get(16), new dGLPoint(1,1,1), m);
			}
		}
		
		if(cC>49 && cC<(75+1)) {
			cT = cC-50;
			if(cT<11) {
				float m = (float)AndroidShakeGameUI.sin10[cT];
				dgl.drawAtPoint(pt, mSprites.get(15), new dGLPoint(1,1,1), m);
			}
			else if(cT<16) {
				float m = 1.0f;
				dgl.drawAtPoint(pt, mSprites.get(15), new dGLPoint(1,1,1), m);
			}
			else if(cT<21) {
				float m = (float)AndroidShakeGameUI.cos5[cT-15];
				dgl.drawAtPoint(pt, mSprites.get(15), new dGLPoint(1,1,1), m);
			}
		}
	}
	
	
	@Override
    public void render(dGLRenderer dgl, double currentTime) {
		super.render(dgl, currentTime);
		_renderer = dgl;
		
		combo = values.combo;
		
		if(isHidden) {
			if(isTab) { dgl.drawAtPoint(new dGLPoint(0f, 0.41041666f), mSprites.get(21), new dGLPoint(1,1,1), 1f); }
			else { dgl.drawAtPoint(new dGLPoint(0f, 0.50625f), mSprites.get(21), new dGLPoint(1,1,1), 1f); }
		}

		dGLPoint pt = new dGLPoint(0.05f, 0.57f);
		dGLPoint pt2 = new dGLPoint(0.0f, 0.9666667f);
		
		// Digit count, e.g. combo 345 gives log10 ≈ 2.54, so 3.
		if(combo!=0) maxComboSize = (int)Math.log10((float)combo) + 1;
		else maxComboSize = 0;

		// Any change starts a 15-frame pop, a drop to 0 included (which shows no digits); each
		// nonzero multiple of 100 also plays a clap.
		if(bCombo!=combo) { 
			curComboCount = 14;
			bCombo = combo;
			if(combo!=0 && combo%100 ==0) BSGameSound.bsGameSound.playEffect(BSGameSound.EffectSound.Clap);
		}

		if(curComboCount>-1) {
			// The arrays hold five digits, so combo is expected to stay below 100000.
			int value[][] = new int[5][2];
			float sizeX[][] = new float[5][2];
			float hue = 1.0f;
			float alpha = 1.0f;
			
			dGLTransform mag, flash;
			mag = _transSin10PlusOne.get(curComboCount);
			flash = _transFlash.get(curComboCount);
			drawBGEffect(bgStep++);
			if(bgStep>9) bgStep = 0;
			
			// Counts 14 and 13 set hue to 0 and then 1; counts 12..10 fade hue via cos3; counts
			// 9..0 fade alpha via cos5[0..9] with hue 0.
			if (curComboCount > 12) {
				alpha = 1.0f;
				hue = (float)Math.sin(((float)(14-curComboCount)*Math.PI)/2.0);
			} else if (curComboCount > 9) {
				hue = (float)AndroidShakeGameUI.cos3[12-curComboCount];
			} else if(curComboCount != -1){
				alpha = (float)AndroidShakeGameUI.cos5[9-curComboCount];
				hue = 0.0f;
			}
			
			int curDevi;
			int curPos = 0;
			int result = 0;
			float xOffset = 16.0f;
			float totalWidth = 0.0f;
			// split the combo into digits, least significant first; digit sprites start at index 4
			for (int i=1; i < maxComboSize+1; i++) {
				
				// result = (combo mod 10^i)·10 / 10^i is the i-th digit from the right: for 345,
				// i=1 gives 5, i=2 gives 450/100=4, and i=3 gives 3450/1000=3.
				curDevi = (int) Math.pow(10.0, (double)i);
				result = ((combo%curDevi)*10);
				result = result / curDevi;
				
				sizeX[curPos][0] = result;
				// Half a digit's advance in screen units: (0.0333+16)/480 ≈ 0.0334.
				sizeX[curPos][1]  = (_texSize[result]/2.0f + xOffset) / 480.0f;
				totalWidth += (_texSize[result]/2.0f + xOffset);
				value[curPos][0] = result+4;
				value[curPos][1] = result+4;
				curPos++;
			}

			// Starting at +total/480 and stepping two halves per digit ends at −total/480, which
			// centres the number on x=0.
			pt.X = totalWidth / 480.0f;
			
			// For counts 10..14 the last branch applies: count mod 9 is 1..5, which reads
			// cos5[8..4].
			if(curComboCount<=9) pt.Y += 0.05*AndroidShakeGameUI.cos5[9-curComboCount];
			else if((curComboCount/2)==0) pt.Y += 0.05*AndroidShakeGameUI.cos5[9-(curComboCount%9)];
			else pt.Y += 0.04*AndroidShakeGameUI.cos5[9-(curComboCount%9)];

			if(curComboCount>-1) {
				pt2.Y = 0.57413334f;
				// The flash uses hue as its alpha and the _transFlash scale for this frame.
				dgl.drawAtPoint(pt2, mSprites.get(19), new dGLPoint(1,1,1), hue, flash);
				
				pt2.Y = 0.6666666f;
				dgl.drawAtPoint(pt2, mSprites.get(14), new dGLPoint(1,1,1), alpha);
				
				// The least significant digit is drawn first, at the right, and each step moves
				// left by a full advance.
				for(int i=1; i<maxComboSize+1; i++) {
					pt.X -= sizeX[i-1][1];
					if (value[i-1][0] != 0) {
						dgl.drawAtPoint(pt, mSprites.get(value[i-1][0]), new dGLPoint(1,1,1), alpha, mag);
					}
					pt.X -= sizeX[i-1][1];
				}
			
				// The pop ends once the count reaches -1, after frames 14..0.
				curComboCount--;
			}
		}
		
		// The result pop and the quad fade are drawn after the combo so that they layer on top of
		// it.
		showChkAni();
		
		if(values.startFlash) {
			startFlash();
			values.startFlash = false;
		}

		if (curBoosterCount > -1)
			renderFlash();
	}

}
