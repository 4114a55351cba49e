/*
 * Draws the note-area background for the current mode, plus input feedback chosen by
 * BSGameOption.bsGameOption.select: per-lane touch ripples for select 1, or a turning wheel for
 * select 2 whose angle lives in the shared BSGameValues.bsGameValues state. The constructor builds
 * the sprite list from that same option, so the sprite indices the draw code uses depend on it.
 * render stores the renderer in _renderer before calling setdrawAni or drawTouchAni, which draw
 * through that field. setdrawAni also reports wheel input to the BSGameAction_Shake delegate that
 * initialize creates.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameAction_Shake;
import com.lordevik.shake.simpleengine.BSGameAnimation;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.simplegl.dGLTransform;

import java.util.Vector;

public class AndroidShakeGameControlNoteBG extends BSGameControl {
	
	private static final int FEVER_MAX = 200;
	private dGLRenderer _renderer;
	
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	final int TAB_TOUCH_ANIMATION_FRAME = 3;
	
	protected dGLTexture _notebgtex;
	protected dGLTexture _touchbgtex;
	
	int noteType;
	double returnAngle;
	boolean returnBool;
	int returnStep;
	int aniStep;
	private BSGameAction_Shake delegate;
	
	protected dGLTransform _transform;
	/**
	 * Holds one transform per touch animation frame, from 0 to TAB_TOUCH_ANIMATION_FRAME, indexed
	 * by BSGameAnimation.curStep.
	 */
	private Vector<dGLTransform> _noteTransform;
	
	public AndroidShakeGameControlNoteBG(dGLTexture notebgtex,dGLTexture touchbgtex)
	{
		super();
		_notebgtex = notebgtex;
		_touchbgtex = touchbgtex;
		
		// The option is read only here, so the sprite layout is fixed when the control is built:
		// select 1 lists 9 sprites and any other value lists 12.
		if(BSGameOption.bsGameOption.select == 1){
			mSprites.add(new dGLSprite(_notebgtex, 0.0f, 0.0f, 320.0f, 480.0f));
			mSprites.add(new dGLSprite(_notebgtex, 320.0f+20.0f, 0.0f, 320.0f, 480.0f));
			mSprites.add(new dGLSprite(_notebgtex, 640.0f+40.0f, 0.0f, 320.0f, 480.0f));
			mSprites.add(new dGLSprite(_notebgtex, 0.0f, 480.0f+64.0f, 320.0f, 480.0f));
			mSprites.add(new dGLSprite(_notebgtex, 320.0f+20.0f, 480.0f+64.0f, 320.0f, 480.0f));
			
			
			mSprites.add(new dGLSprite(_touchbgtex, 900.0f, 0.0f, 110.0f,490.0f));//5
			mSprites.add(new dGLSprite(_touchbgtex, 175.0f, 425.0f, 175.0f,175.0f));//6
			mSprites.add(new dGLSprite(_touchbgtex, 0.0f, 600.0f, 175.0f,175.0f));//7
			mSprites.add(new dGLSprite(_touchbgtex, 175.0f, 600.0f, 175.0f, 175.0f));//8
		}else{
			mSprites.add(new dGLSprite(_notebgtex, 0.0f, 0.0f, 320.0f, 480.0f)); //0
			mSprites.add(new dGLSprite(_notebgtex, 320.0f+20.0f, 0.0f, 320.0f, 480.0f));//1
			mSprites.add(new dGLSprite(_notebgtex, 640.0f+40.0f, 0.0f, 320.0f, 480.0f));//2
			mSprites.add(new dGLSprite(_notebgtex, 0.0f, 480.0f+64.0f, 320.0f, 480.0f));//3
			mSprites.add(new dGLSprite(_notebgtex, 320.0f+20.0f, 480.0f+64.0f, 320.0f, 480.0f));//4
			
			
		mSprites.add(new dGLSprite(_touchbgtex, 507.5f, 879.5f, 129,129));//5TOP
		mSprites.add(new dGLSprite(_touchbgtex, 656.0f, 884.5f, 136,129));//6CENTER
		mSprites.add(new dGLSprite(_touchbgtex, 806.5f, 888.0f, 129, 129));//7BOTOM
		
		mSprites.add(new dGLSprite(_touchbgtex, 20.0f, 696.5f, 301.5f,301.5f));//8
		mSprites.add(new dGLSprite(_touchbgtex, 75.0f, 315.0f, 320.0f,80.0f));//9
		mSprites.add(new dGLSprite(_touchbgtex, 362.0f, 258.0f, 263,31.0f));//10
		mSprites.add(new dGLSprite(_touchbgtex, 20.0f, 696.5f, 301.5f,301.5f));//11
		
		
		}
		_transform = new dGLTransform();
		_transform.Rotate(dGLTransform.RotateValue.X, 5.323254f);
		
		_noteTransform = new Vector<dGLTransform>();
		
		
		// The inclusive bound builds four transforms, each scaling width by sin3[i], so the
		// ripple's width follows sin3 as curStep changes.
		for(int i=0;i<=TAB_TOUCH_ANIMATION_FRAME;i++)
		{
		dGLTransform trans = new dGLTransform();
		float a = (float)AndroidShakeGameUI.sin3[i];
		trans.Scale(a,1.0f,1.0f);
		trans.Translate(0.0f, -0.28f, -0.5f);
		trans.Rotate(dGLTransform.RotateValue.X, 5.3407073f);
		_noteTransform.add(trans);
		}
		
		
		
		
		init();
	}


	/**
	 * Puts the wheel at rest: idle state (-1), zero angle, and a wheelStep2 of 30. Each call also
	 * binds a new delegate to this control.
	 */
	@Override
	public void initialize() {
		noteType=1;
		BSGameValues.bsGameValues.angle=0;
		BSGameValues.bsGameValues.isWheeling=-1;
		BSGameValues.bsGameValues.wheelStep=0;
		BSGameValues.bsGameValues.wheelStep2=30;
		returnStep=0;
		returnBool=false;
		BSGameValues.bsGameValues.direction=-1;
		aniStep=0;
		delegate = new BSGameAction_Shake(this);
	}


	public void init()
	{
		initialize();
	}
	
	
	
    /**
     * Advances the wheel one frame and draws it. isWheeling -1 gives the idle sprite. 1 and 3 spin
     * one way and 2 and 4 the other, and 3 and 4 also report note timing on each spin frame. 0 or
     * any other value leaves the angle alone and draws sprite 8 untinted. ani is 9 plus a variant
     * number and selects the sprite and tint in the draw switch below.
     */
    public void setdrawAni() {
    	int ani=9;
    	if(values.fever / 200 == 3){
    	}
    	switch (BSGameValues.bsGameValues.isWheeling) {
		case -1:
			ani=9+3;
			returnStep=0;
			break;
		case 1:
		case 3:
			if(BSGameValues.bsGameValues.wheelStep2>-1){
				// While wheelStep2 stays above -1, each frame adds
				// wheelStep*sin(wheelStep2*45/wheelStep^2 degrees). With wheelStep 10 and
				// wheelStep2 100 the argument is 45 degrees, which adds about 7.07. The zero check
				// keeps the divisor nonzero.
				if(BSGameValues.bsGameValues.wheelStep!=0){
						// degrees to radians
						BSGameValues.bsGameValues.angle+=BSGameValues.bsGameValues.wheelStep*Math.sin((double)BSGameValues.bsGameValues.wheelStep2*90.0/(double)(BSGameValues.bsGameValues.wheelStep*BSGameValues.bsGameValues.wheelStep*2)*0.017453292519943295);

				}

				returnStep=0;
				if(BSGameValues.bsGameValues.isWheeling == 3)
				{
					delegate.chkNoteTiming(3);
				}
				returnBool=true;
				ani=9+1;
				// A large remaining wheelStep2 switches to sprite 11 with the same tint.
				if(BSGameValues.bsGameValues.wheelStep2 > 500)ani=9+4;
			}else{
				if(BSGameValues.bsGameValues.isWheeling != 1)delegate.chkNoteTiming(-1);	
				if(returnBool){
					// On the first return frame the angle is truncated to an int and reduced into
					// (-180, 180): 400.7 gives 40.
					returnAngle=(int)BSGameValues.bsGameValues.angle%180;
					returnBool=false;
				}

					// For 16 frames returnStep runs from 0 to 15 and scales the captured angle by
					// cos15[returnStep]; after that isWheeling becomes 0.
					BSGameValues.bsGameValues.angle=(float)(returnAngle*AndroidShakeGameUI.cos15[returnStep]);

				if(returnStep<15){
					returnStep++;
				}else{
					BSGameValues.bsGameValues.isWheeling=0;

				}

				ani=9;

			}
			// wheelStep2 drops by wheelStep on each spin frame, so wheelStep 10 starting at 100
			// gives eleven spin frames (100 down to 0). A wheelStep below 1 ends the spin at once.
			if(BSGameValues.bsGameValues.wheelStep2 >-1){
				BSGameValues.bsGameValues.wheelStep2-=BSGameValues.bsGameValues.wheelStep;			
				if(BSGameValues.bsGameValues.wheelStep<1)BSGameValues.bsGameValues.wheelStep2=-1;
			}
			break;
		case 2:
		case 4:
			// This mirrors cases 1 and 3: the angle is subtracted, the other tint is used, and the
			// sprite 11 threshold is 400 instead of 500.
			if(BSGameValues.bsGameValues.wheelStep2 >-1){				
				if(BSGameValues.bsGameValues.wheelStep != 0){
					// degrees to radians
					BSGameValues.bsGameValues.angle-=BSGameValues.bsGameValues.wheelStep*Math.sin((double)BSGameValues.bsGameValues.wheelStep2*90.0/(double)(BSGameValues.bsGameValues.wheelStep*BSGameValues.bsGameValues.wheelStep*2)*0.017453292519943295);

					
				}
				
				returnStep=0;
				if(BSGameValues.bsGameValues.isWheeling == 4)
				{
					delegate.chkNoteTiming(4);
				}
				returnBool=true;
				ani=9+2;
				if(BSGameValues.bsGameValues.wheelStep2 > 400)ani=9+5;
			}else{
				if(BSGameValues.bsGameValues.isWheeling != 2)delegate.chkNoteTiming(-1);
				if(returnBool){
					returnAngle=(int)BSGameValues.bsGameValues.angle%180;

					returnBool=false;
				}
						// With s = sin15[returnStep], a positive captured angle r is set to r +
						// (180 - r)*s, so r 40 and s 0.5 give 110. A zero or negative r is set to
						// r - r*s.
						if(returnAngle>0){
							BSGameValues.bsGameValues.angle=(float)(returnAngle+(180-returnAngle)*AndroidShakeGameUI.sin15[returnStep]);
						}else{
							BSGameValues.bsGameValues.angle=(float)(returnAngle-returnAngle*AndroidShakeGameUI.sin15[returnStep]);
						}
	
					if(returnStep < 15){
						returnStep++;
					}else{
						BSGameValues.bsGameValues.isWheeling=0;
					}

					ani=9;
			}
			if(BSGameValues.bsGameValues.wheelStep2 >-1){
				BSGameValues.bsGameValues.wheelStep2-=BSGameValues.bsGameValues.wheelStep;
				
				if(BSGameValues.bsGameValues.wheelStep<1)BSGameValues.bsGameValues.wheelStep2=-1;
			}
			
			break;
		default:
			

			break;
		}


    	

		
		// ani 9 to 11 draw sprite 8 and ani 12 to 14 draw sprite 11. 10 and 13 use the tint of
		// cases 1 and 3, 11 and 14 use the tint of cases 2 and 4, and all rotate by the shared
		// angle.
		switch (ani) {
			case 9:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(ani-1), BSGameValues.bsGameValues.angle,  1);
				break;
			case 9+1:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(8), BSGameValues.bsGameValues.angle, new dGLPoint(0.9019608f,  
																																							0.24705882f,
																																							0.63529414f), 1);
				break;
			case 9+2:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(8), BSGameValues.bsGameValues.angle, new dGLPoint(0.6156863f,  
																																							0.08235294f,
																																								0.8666667f), 1);
				break;
			case 9+3:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(11), BSGameValues.bsGameValues.angle,  1);
				break;
			case 9+4:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(11), BSGameValues.bsGameValues.angle, new dGLPoint(0.9019608f,  
																																						    0.24705882f,
																																							0.63529414f), 1);
				break;
			case 9+5:
				_renderer.drawAtPointWithRotateStaticAngle(new dGLPoint(0.000000f, 0.20833333f), mSprites.get(11), BSGameValues.bsGameValues.angle, new dGLPoint(0.6156863f,  
																																				    0.08235294f,
																																						0.8666667f), 1);
				break;
			default:
				break;
		}
		
				// aniStep cycles 0, 1, 2 while wheelStep2 stays above 500 and resets to 0
				// otherwise.
				if(BSGameValues.bsGameValues.wheelStep2 >500)
				{
					if((int)((BSGameValues.bsGameValues.wheelStep2-500)/16.6666) > 59)
					{
					}
					
					aniStep++;
					if(aniStep > 2)aniStep = 0;
				}else{
					aniStep = 0;
				}
		

				
					// Sprite 9 is drawn last, over the wheel, tilted by the fixed _transform built
					// in the constructor.
					_renderer.drawAtPoint(new dGLPoint(0.000000f, 0.083333336f), mSprites.get(9), new dGLPoint(1.0f, 1.0f, 1.0f), 1, _transform);
	}
	
	
    public void chekWheeling() {
		
	}
	   
    /**
     * Plays each touch in values.touchStep. A pressed entry (tag 1) advances curStep up to
     * TAB_TOUCH_ANIMATION_FRAME and holds there. A released entry steps back once per frame and is
     * removed once it drops below 0, so a release at frame 3 draws 2, 1 and 0 and then disappears.
     */
    void drawTouchAni(){

		if(values.touchStep != null)
		{
		// The keys are copied to an array and the count is read before the loop, so removing map
		// entries inside the loop does not affect the iteration.
		Object keys[] = null;
		int iCount = values.touchStep.size();
		
		if(iCount > 0)keys=values.touchStep.keySet().toArray(); 
		for(int i=0;i<iCount;i++)
		{
			BSGameAnimation touchAni = (BSGameAnimation)values.touchStep.get(keys[i]);
			// tag 1: touch is pressed, animation grows; otherwise it shrinks and is removed
			if(touchAni.tag == 1)
			{
				touchAni.curStep++;
				if(touchAni.curStep > TAB_TOUCH_ANIMATION_FRAME)
				{
					touchAni.curStep = TAB_TOUCH_ANIMATION_FRAME;
				}
			}
			else
			{
				touchAni.curStep--;
				if(touchAni.curStep < 0)
				{
					values.touchStep.remove(keys[i]);
					continue;
				}
			}
			
			dGLPoint pt = new dGLPoint(0.000000f, 0.67083335f);
			float r = 1.0f, g=1.0f, b=1.0f;
			
			// position 1 is the left lane, 3 the right lane
			if(touchAni.position == 1)
			{
				pt.X=-0.23541667f;
			}
			else if(touchAni.position == 3)
			{
				pt.X=0.23541667f;
			}
			
			
			// The tint follows the mode; a curMode outside 0 to 4 keeps the white set just above.
			switch(values.curMode)
			{
			case 0:r=1.0f;g=1.0f;b=1.0f;break;
			case 1:r=0.5254901f;g=0.945098f;b=0.364705f;break;
			case 2:r=0.968627f;g=0.392156f;b=1.0f;break;
			case 3:r=0.984313f;g=0.870588f;b=0.329411f;break;
			case 4:r=0.4117647f;g=0.929411f;b=1;break;
			}
			
			_renderer.drawAtPoint(pt, mSprites.get(5),  new dGLPoint(r,g,b),
					1, _noteTransform.get(touchAni.curStep));
		
		}
		}
	}
    
    
	/**
	 * The renderer is saved first because both helper methods draw through _renderer.
	 */
	public void render(dGLRenderer renderer, double currentTime) {
		
		_renderer =  renderer;
    	
    	//Touch View
    	
    	if(BSGameOption.bsGameOption.select == 1)
    	{
    		renderer.drawAtPoint(new dGLPoint(0.000000f, 0.500000f), mSprites.get(values.curMode), new dGLPoint(1.0f, 1.0f, 1.0f), 1);
    		drawTouchAni();
    	}
    	else
    	if(BSGameOption.bsGameOption.select == 2)
    	{
    		renderer.drawAtPoint(new dGLPoint(0.000000f, 0.500000f), mSprites.get(values.curMode), new dGLPoint(1.0f, 1.0f, 1.0f), 1);
    		setdrawAni();
    		renderer.drawAtPoint(new dGLPoint(0.000000f, 0.33541667f), mSprites.get(10),new dGLPoint(1.0f, 1.0f, 1.0f), 1.0f);
    	}

    	// The mode follows the booster in 200-point bands, so booster 650 gives mode 3. Once the
    	// mode is 4 this method stops changing it, and the new value shows in the next frame's
    	// background.
    	if(values.curMode != 4)
    	{
    		values.curMode = (int)(values.booster/200.0f);
    	}
	}

	
	/**
	 * This overload always draws the background. For select 2 it sets values.isWheeling to 0
	 * before setdrawAni and advances values.angle by 3.789473 per call. It never updates curMode.
	 */
	@Override
	public void render(dGLRenderer renderer, int a, int b) {
		
		
		_renderer =  renderer;
		_renderer.drawAtPoint(new dGLPoint(0.000000f, 0.500000f), mSprites.get(values.curMode), new dGLPoint(1.0f, 1.0f, 1.0f), 1);
    	
    	//Touch View
    	
		if(BSGameOption.bsGameOption.select == 1)
		{
			drawTouchAni();
		}
		else
		if(BSGameOption.bsGameOption.select == 2)
		{
			values.isWheeling=0;
			setdrawAni();
			values.angle += 3.789473;
			_renderer.drawAtPoint(new dGLPoint(0.000000f, 0.33541667f), mSprites.get(10),new dGLPoint(1.0f, 1.0f, 1.0f), 1.0f);
		}

	}
}
