/*
 * Draws the full-screen background for the current play mode. The constructor cuts five 320x480
 * tiles from one texture, three across the top row and two below, and both render overloads draw
 * the tile whose list index equals values.curMode at the same fixed point.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;

import java.util.Vector;

public class AndroidShakeGameControlBG extends BSGameControl {


	
	
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	
	public dGLTexture _bgtex;
	
	
	public AndroidShakeGameControlBG(dGLTexture bgtex)
	{
		super();
		_bgtex = bgtex;
		// A tile's index in the list is the mode number that selects it, so this control can draw
		// modes 0 to 4.
		mSprites.add(new dGLSprite(_bgtex, 0.0f, 0.0f, 320.0f, 480.0f));
		mSprites.add(new dGLSprite(_bgtex, 320.0f, 0.0f, 320.0f, 480.0f));
		mSprites.add(new dGLSprite(_bgtex, 640.0f, 0.0f, 320.0f, 480.0f));
		
		mSprites.add(new dGLSprite(_bgtex, 0.0f, 480.0f, 320.0f, 480.0f));
		mSprites.add(new dGLSprite(_bgtex, 320.0f, 480.0f, 320.0f, 480.0f));
		
		
		
	}
	
	
	
	
	public void render(dGLRenderer _renderer,int a,int b) {
		// draw bg
				
		_renderer.drawAtPoint(
				new dGLPoint(0.000000f, 0.500000f, -0.000000f), 
				mSprites.get(values.curMode), 
				new dGLPoint(1.0f, 1.0f, 1.0f),
				1);
		
	}
	public void render(dGLRenderer _renderer, double currentTime) {
		// draw bg
			_renderer.drawAtPoint(
					new dGLPoint(0.000000f, 0.500000f, -0.000000f), 
					mSprites.get(values.curMode), 
					new dGLPoint(1.0f, 1.0f, 1.0f),
					1.0f);
	}
	
}
