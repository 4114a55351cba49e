/*
 * Draws values.score as digit sprites, starting from the ones digit and moving leftward. The digit
 * count comes from log10, and each digit is taken out with powi and a modulo. The draw position
 * steps left before each sprite is drawn.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

/***
 * Score Class
 */
public class AndroidShakeGameScoreControl extends BSGameControl {
	double[] _texSize = new double[11]; 
	public AndroidShakeGameScoreControl(dGLTexture scoretex){
		_scoretex = scoretex;
		
		// Slot 0 is null, so digit d maps to sprite index d+1.
		mSprites.add(null); // 비어있는 값은 'make pos'를 1부터 시작하기 위해..
		mSprites.add(new dGLSprite(_scoretex,243/2f, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,0/2, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,27/2f, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,54/2, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,81/2f, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,108/2, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,135/2f, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,162/2, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,189/2f, 0/2, 27/2f, 32/2));
		mSprites.add(new dGLSprite(_scoretex,216/2, 0/2, 27/2f, 32/2));

		for(int i =0 ; i < 10 ; ++i)
			_texSize[i] = 15.0/800.0;
		initialize();
	}
	protected dGLTexture _scoretex;
	
	int maxScoreSize;
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	@Override
	public void initialize() {
		maxScoreSize = 1;
	}
	
	/**
	 * Returns a to the power b by repeated int multiplication; a b of 0 gives 1.
	 */
	int powi(int a, int b){
		int ret = 1;
		for(int i =0; i < b; ++i){
			ret *= a;
		}
		return ret;
	}
	
	public void render(dGLRenderer renderer, int mode, int frame){
	}
	public void render(dGLRenderer renderer, double currentTime){
		int nScore = values.score;
		
		if(nScore != 0)
			maxScoreSize = (int) Math.log10((float)nScore)+1;
		else 
			maxScoreSize = 1;
		
		dGLPoint nxtDrawStartPos = new dGLPoint(35/120f, 0.93958336f);

		for(int i = 1 ; i < maxScoreSize + 1 ; ++i){
			int curDevi = powi(10, i);
			// Isolates the i-th digit from the right: for 472, i=1 gives 2*10/10 = 2, i=2 gives
			// 72*10/100 = 7 and i=3 gives 472*10/1000 = 4.
			int result = nScore%curDevi*10; 
			result /= curDevi;
			// Each digit moves left by 15/800/4 + 0.022, about 0.0267 in X, so the ones digit
			// lands rightmost.
			nxtDrawStartPos.X -= _texSize[result]/4.f + 0.022;
			renderer.drawAtPoint(nxtDrawStartPos, mSprites.get(result+1), new dGLPoint(1, 1, 1), 1);
		}
	}
}
