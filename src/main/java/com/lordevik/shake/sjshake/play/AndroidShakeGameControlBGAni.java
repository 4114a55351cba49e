/*
 * Draws an animated background from one sprite sheet texture, switching among five looping scenes
 * and a blinking scene chosen by the game mode. The constructor cuts the sheet into a fixed,
 * index-addressed sprite list and precomputes pulsing scale transforms. It then calls initialize,
 * which builds keyframe lists, resets the frame counters and picks a random scene offset. Each
 * render call draws one frame from the shared bg1Step counter, advances it, and recomputes the
 * mode from the booster unless the mode is already 4.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameAnimation;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.simplegl.dGLTransform;

import java.util.Random;
import java.util.Vector;

public class AndroidShakeGameControlBGAni extends BSGameControl{

	protected int ani_step = 0;
	protected dGLTexture _bganitex;
	protected dGLTexture _bgtex;
	protected dGLRenderer _renderer;
	/**
	 * Render code fetches sprites by index, so the order of the adds is load-bearing. 0–9 are five
	 * pairs of 130x210 cells, one pair per scene. 10 and 18 make up the mode-4 scene, and 11–17
	 * are the moving sprites of scenes 0–4. 19–24 are six 320x480 cells in a 3x2 grid.
	 */
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	Vector<BSGameAnimation> ani1;
	Vector<BSGameAnimation> ani2;
	/**
	 * Holds 21 scale transforms; render reads only entries 0–19, through bg1Step % 20.
	 */
	protected Vector<dGLTransform> _transSin4PlusOne;
	
	public AndroidShakeGameControlBGAni(dGLTexture bganitex) {
		_bganitex = bganitex;
		// sprite
		mSprites.add(new dGLSprite(_bganitex,	0,0, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	0,225, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	130,0, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	130,225, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	260,0, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	260,225, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	390,0, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	390,225, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	520,0, 130, 210));
		mSprites.add(new dGLSprite(_bganitex,	520,225, 130, 210));
		
		mSprites.add(new dGLSprite(_bganitex,	675,350, 320, 155));
		
		mSprites.add(new dGLSprite(_bganitex,	0,450, 253, 143));
		mSprites.add(new dGLSprite(_bganitex,	0,600, 358, 126));
		mSprites.add(new dGLSprite(_bganitex,	0,750, 506, 265));
		mSprites.add(new dGLSprite(_bganitex,	619,749, 405, 274));
		mSprites.add(new dGLSprite(_bganitex,	300,450, 353, 116));
		mSprites.add(new dGLSprite(_bganitex,	675,0, 278, 145));
		mSprites.add(new dGLSprite(_bganitex,	410,589, 437, 161));
		mSprites.add(new dGLSprite(_bganitex,	675,150, 320, 185));
		
		mSprites.add(new dGLSprite(_bganitex,	0,0, 320, 480));
		mSprites.add(new dGLSprite(_bganitex,	320,0, 320, 480));
		mSprites.add(new dGLSprite(_bganitex,	640,0, 320, 480));
		mSprites.add(new dGLSprite(_bganitex,	0,480, 320, 480));
		mSprites.add(new dGLSprite(_bganitex,	320,480, 320, 480));
		mSprites.add(new dGLSprite(_bganitex,	640,480, 320, 480));
		
		_transSin4PlusOne = new Vector<dGLTransform>();
		
		dGLTransform trans;
		float sinv;
		for (int i = 0; i < 21; i++){
			trans = new dGLTransform();
			// Entry i scales x and y by 1 + 0.2·sin(i·π/3), which repeats every six entries: i = 1
			// gives about 1.173, i = 3 about 1.0 and i = 4 about 0.827.
			trans.Scale( 1 +(float)(0.2*Math.sin(i*Math.PI/3)), 1 +(float)(0.2*Math.sin(i*Math.PI/3)), 1);
			_transSin4PlusOne.add(trans);
			sinv = 1 +(float)(0.2*Math.sin(i*Math.PI/2));
		}
		
		// Render depends on bg1Step, count and curBg, which initialize sets before the first
		// frame.
		initialize();

	}
	@Override
	public void initialize() {
		if(ani1 != null) {
			ani1.clear();
			ani1 = null;
		}
		if(ani2 != null) {
			ani2.clear();
			ani2 = null;
		}
		ani1 = new Vector<BSGameAnimation>(); 
		BSGameAnimation ani = new BSGameAnimation();
		// Here prev equals next, so these three entries stay put; with no distance to cover,
		// moveAtoB never sees them pass the end and their curStep keeps growing.
		ani.prev = new dGLPoint(0.197917f,.7375f);
		ani.next = new dGLPoint(0.197917f,.7375f);

		ani.startSec = 0;
		ani.durSec = .2f;
		ani.tag = 1;
		ani.alpha = 1;
		
		ani1.add(ani);
		
		BSGameAnimation ani11 = new BSGameAnimation();
		ani11.prev = new dGLPoint(-0.19792f,.7375f);
		ani11.next = new dGLPoint(-0.19792f,.7375f);

		ani11.startSec = 0;
		ani11.durSec = .2f;
		ani11.tag = 2;
		ani11.alpha = 1;
		
		ani1.add(ani11);
		
		BSGameAnimation ani12 = new BSGameAnimation();
		ani12.prev = new dGLPoint(-.00208f,.5875f);
		ani12.next = new dGLPoint(-.00208f,.5875f);

		ani12.startSec = 0;
		ani12.durSec = .2f;
		ani12.tag = 3;
		ani12.alpha = 1;
		
		ani1.add(ani12);
		
		ani2 = new Vector<BSGameAnimation>(); 
		
		// Most ani2 entries start and end where a moving sprite in render does. The 3-second
		// duration becomes 90 steps at the 30 steps per second used by moveAtoB.
		BSGameAnimation ani2p0 = new BSGameAnimation();
		ani2p0.prev = new dGLPoint(.596875f,0.7734375f);
		ani2p0.next = new dGLPoint(-.59739584f,-0.0859375f);

		ani2p0.startSec = 0;
		ani2p0.durSec = 3.0f;
		ani2p0.tag = 7;
		ani2p0.alpha = 1;
		
		ani2.add(ani2p0);
		
		BSGameAnimation ani2p1 = new BSGameAnimation();
		ani2p1.prev = new dGLPoint(.6020833f,.6666667f);
		ani2p1.next = new dGLPoint(-.70625f,.28541666f);

		ani2p1.startSec = 0;
		ani2p1.durSec = 3.0f;
		ani2p1.tag = 8;
		ani2p1.alpha = 1;
		
		ani2.add(ani2p1);
		
		BSGameAnimation ani2p2 = new BSGameAnimation();
		ani2p2.prev = new dGLPoint(.86041665f,.8958333f);
		ani2p2.next = new dGLPoint(-.86041665f,.25104168f);

		ani2p2.startSec = 0;
		ani2p2.durSec = 3.0f;
		ani2p2.tag = 9;
		ani2p2.alpha = 1;
		
		ani2.add(ani2p2);
		
		BSGameAnimation ani2p3 = new BSGameAnimation();
		ani2p3.prev = new dGLPoint(.7552083f,.7348958f);
		ani2p3.next = new dGLPoint(-.7552083f,.3734375f);

		ani2p3.startSec = 0;
		ani2p3.durSec = 3.0f;
		ani2p3.tag = 10;
		ani2p3.alpha = 1;
		
		ani2.add(ani2p3);
		
		BSGameAnimation ani2p4 = new BSGameAnimation();
		ani2p4.prev = new dGLPoint(.70104164f,.69166666f);
		ani2p4.next = new dGLPoint(-.70104164f,.31145832f);

		ani2p4.startSec = 0;
		ani2p4.durSec = 3.0f;
		ani2p4.tag = 11;
		ani2p4.alpha = 1;
		
		ani2.add(ani2p4);
		
		BSGameAnimation ani2p5 = new BSGameAnimation();
		ani2p5.prev = new dGLPoint(.6234375f,.8125f);
		ani2p5.next = new dGLPoint(-.6234375f,.8125f);

		ani2p5.startSec = 0;
		ani2p5.durSec = 3.0f;
		ani2p5.tag = 12;
		ani2p5.alpha = 1;
		
		ani2.add(ani2p5);
		
		BSGameAnimation ani2p6 = new BSGameAnimation();
		ani2p6.prev = new dGLPoint(.7885417f,.82604164f);
		ani2p6.next = new dGLPoint(-.7885417f,.434375f);

		ani2p6.startSec = 0;
		ani2p6.durSec = 3.0f;
		ani2p6.tag = 13;
		ani2p6.alpha = 1;
		
		ani2.add(ani2p6);
		
		BSGameAnimation ani2p7 = new BSGameAnimation();
		ani2p7.prev = new dGLPoint(0,.70989585f);
		ani2p7.next = new dGLPoint(0,.70989585f);

		ani2p7.startSec = 0;
		ani2p7.durSec = 3.0f;
		ani2p7.tag = 14;
		ani2p7.alpha = 1;
		
		ani2.add(ani2p7);
		
		// Restarts every scene's motion from its start point.
		bg1Step = 0;
		
		tag = 1;
		
		isAlpha = false;
		
		bg2Step = 0;
		
		// A random offset from 0 to 4, added to the mode in render, so which scene a given booster
		// level shows changes from one initialize to the next.
		curBg = new Random().nextInt(5);
		
		// Restarts the mode-4 blink cycle at its first window.
		count = 0;
		
	}

    /**
     * Blends in a straight line from prev toward next at 30 steps per second and writes the
     * advanced step back into curStep. A negative curStep means finished and returns next. durSec
     * must be non-zero or the fraction is not finite.
     */
    dGLPoint moveAtoB(BSGameAnimation ani)
    {
    	dGLPoint rtn;
        int step = ani.curStep;
        float moveSecond= ani.durSec;
        dGLPoint a = ani.prev;
        dGLPoint b = ani.next;
        if (step > -1)
        {
            // Example with prev.X 0.596875, next.X -0.59739584 and durSec 3: step 45 gives
            // fraction 0.5 and x ≈ -0.5971, so the point sits near 0.
            float x = (step / (30.0f * moveSecond)) *
                (b.X - a.X);

            float y = (step / (30.0f * moveSecond)) *
                (b.Y - a.Y);
            // The point returned on this call still uses the step before this increment.
            step++;
            // 범위를 벗어나면 애니메이션 중지.
            if (((b.X - a.X) > 0 && a.X + x > b.X) ||
                ((b.X - a.X) < 0 && a.X + x < b.X) ||
                ((b.Y - a.Y) > 0 && a.Y + y > b.Y) ||
                ((b.Y - a.Y) < 0 && a.Y + y < b.Y))
            {
                // Ends once either axis moves past its target in the direction of travel, and the
                // overshooting point is still returned this time. An axis with zero distance never
                // triggers this.
                step = -1;
            }

            ani.curStep = step;
            rtn = new dGLPoint(a.X + x, a.Y + y);
        }
        else
        {
            // This is the next object itself, so a caller that changes it changes the animation's
            // end point.
            rtn = ani.next;
        }
		return rtn;
    	
    }
    
	int bg2Step;
	
	boolean isAlpha;
	
	boolean isAni;
	
	boolean isAni2;
	
	/**
	 * Both render overloads share this counter. Each call draws with it, sets it to 0 once it
	 * exceeds 180, then adds one, so after the first pass it runs from 1 to 181.
	 */
	protected int bg1Step;
	
    protected int curBg;
    
    int track;
	@Override
	public void render(dGLRenderer renderer,double currentTime) {
		_renderer = renderer;

		int convertMode ;

		
		// Example: curBg 3 and curMode 2 give scene (3 + 2) % 5 = 0.
		convertMode = (curBg + values.curMode) % 5;
		if(values.curMode == 4)
			convertMode = 5;
		float alpha;
		if(values.curMode != 4)
		{
			switch (convertMode) {
			case 0:
				float x0 = 0.596875f;
				float y0 = 0.7734375f;
				float x1 = -0.59739584f;
				float y1 = -0.0859375f;
				
				float xx0 = 0.6020833f;
				float yy0 = .6666667f;
				float xx1 = -0.70625f;
				float yy1 = .28541666f;
				
				// Moves from (x0, y0) to (x1, y1) over 180 steps; at bg1Step 90 the sprite is
				// halfway, near (0.0, 0.344).
				float curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				float cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				// This second sprite divides by 90, so it moves at twice the rate and reaches
				// (xx1, yy1) at step 90.
				float curxx = xx0 - (xx0 - xx1) * bg1Step / 90.0f;
				float curyy = yy0 - (yy0 - yy1) * bg1Step / 90.0f;
				
				
				renderer.drawAtPoint(new dGLPoint(curx,cury), mSprites.get(11), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(curxx,curyy), mSprites.get(12), new dGLPoint(1,1,1),1);
	
				// Scene k also draws its own fixed pair of cells, sprites 2k and 2k+1, at mirrored
				// x positions.
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(0), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(1), new dGLPoint(1,1,1),1);
			
				// Wrapping before the increment at the end makes the next frame resume at step 1.
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 1:
				x0 = 0.86041665f;
				y0 = .8958333f;
				
				x1 = -.86041665f;
				y1 = .25104168f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx,cury), mSprites.get(13), new dGLPoint(1,1,1),1);

				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(2), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(3), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 2:
				x0 = .7552083f;
				y0 = .7348958f;
				
				x1 = -.7552083f;
				y1 = .3734375f;
				
				xx0 = .70104164f;
				yy0 = .69166666f;
				
				xx1 = -.70104164f;
				yy1 = .31145832f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				// The modulo restarts this sprite every 90 steps, so it crosses twice per 180-step
				// cycle.
				curxx = xx0 - (xx0 - xx1) * (bg1Step%90) / 90.0f; // (a - b) * bg1Step / full_step
				curyy = yy0 - (yy0 - yy1) * (bg1Step%90) / 90.0f;
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(14), new dGLPoint(1,1,1), 1);
				renderer.drawAtPoint(new dGLPoint(curxx, curyy), mSprites.get(15), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(4), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(5), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 3:
				x0 = .6234375f;
				y0 = .7083333f;
				
				x1 = -.6234375f;
				y1 = .7083333f;
				
				// Start and end y are equal here, so this sprite moves only horizontally.
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(16), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(6), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(7), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			// Any value outside 0–3 lands here, including a negative remainder when curBg plus the
			// mode is negative.
			case 4:
			default:
				x0 = .7885417f;
				y0 = .82604164f;
				
				x1 = -.7885417f;
				y1 = .434375f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(17), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(8), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(9), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			}
		} else {
			// Blink strength is read from the sin20 table in AndroidShakeGameUI at bg1Step % 20,
			// so it repeats every 20 frames.
			alpha = (float) AndroidShakeGameUI.sin20[bg1Step % 20];
			// blink during fixed windows of the count cycle
			boolean aniFlag = false;
			// The windows are open intervals of 19 frames each, such as count 1–19 and 31–49, and
			// the gaps between them widen as count rises toward 410.
			if ((400 > count && count > 380) || (310 > count && count > 290) || (230 > count && count > 210)
					|| (160 > count && count > 140) || (100 > count && count > 80) || (50 > count && count > 30)
					|| (20 > count && count > 0)) {
				aniFlag = true;
			}
			// Count advances on each mode-4 frame of this overload and returns to 0 after passing
			// 410, giving a 411-frame cycle.
			count++;
			if (aniFlag) {
				// During a blink both sprites are drawn dimmed at 0.3, plus a copy offset by 0.02
				// in y for sprite 18 or in x for sprite 10. The copy pulses in alpha and in scale
				// through _transSin4PlusOne.
				renderer.drawAtPoint(new dGLPoint(0,0.70989585f), mSprites.get(18), new dGLPoint(1,1,1),0.3f);
				renderer.drawAtPoint(new dGLPoint(0.0020833334f,0.5875f), mSprites.get(10), new dGLPoint(1,1,1),0.3f);
				renderer.drawAtPoint(new dGLPoint(0,0.72989583f), mSprites.get(18), new dGLPoint(1,1,1),alpha, _transSin4PlusOne.get(bg1Step % 20));
				renderer.drawAtPoint(new dGLPoint(0.022083333f,0.5875f), mSprites.get(10), new dGLPoint(1,1,1),alpha, _transSin4PlusOne.get(bg1Step % 20));
			} else {
				// Outside the windows the pair is drawn with 1 - alpha, the inverse of the blink
				// value.
				renderer.drawAtPoint(new dGLPoint(0,0.70989585f), mSprites.get(18), new dGLPoint(1,1,1),1 - alpha);
				renderer.drawAtPoint(new dGLPoint(0.0020833334f,0.5875f), mSprites.get(10), new dGLPoint(1,1,1),1 - alpha);
			}
			if (bg1Step > 180){
				bg1Step = 0;
			}
			if (count > 410){
				count = 0;
			}
		}
		// Advancing after drawing means the next call shows the next step.
		bg1Step++;
		// The mode follows the booster in bands of 200: booster 450 gives (int) 2.25 = 2, and 800
		// or more gives 4. Once the mode is 4, neither render overload changes it again. A new
		// mode shows from the next frame.
		if(values.curMode != 4)
			values.curMode = (int) (values.booster / 200.0f);
	}
    
	/**
	 * Frame counter for the blink cycle of the time-based overload's mode-4 scene; initialize
	 * resets it.
	 */
	int count = 0;
	@Override
	public void render(dGLRenderer renderer, int mode, int frame) {
		_renderer = renderer;
        
		int convertMode ;
			convertMode = (curBg + values.curMode) % 5;

			if(values.curMode == 4)
				convertMode = 5;
		
		if(values.curMode != 4)
		{
			switch (convertMode) {
			case 0:
				float x0 = 0.596875f;
				float y0 = 0.7734375f;
				float x1 = -0.59739584f;
				float y1 = -0.0859375f;
				
				float xx0 = 0.6020833f;
				float yy0 = .6666667f;
				float xx1 = -0.70625f;
				float yy1 = .28541666f;
				
				// Same 180-step blend as the time-based overload, so both overloads place a
				// scene's sprites identically for a given bg1Step.
				float curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				float cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				float curxx = xx0 - (xx0 - xx1) * bg1Step / 90.0f;
				float curyy = yy0 - (yy0 - yy1) * bg1Step / 90.0f;
				
				
				renderer.drawAtPoint(new dGLPoint(curx,cury), mSprites.get(11), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(curxx,curyy), mSprites.get(12), new dGLPoint(1,1,1),1);
	
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(0), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(1), new dGLPoint(1,1,1),1);
			
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 1:
				x0 = 0.86041665f;
				y0 = .8958333f;
				
				x1 = -.86041665f;
				y1 = .25104168f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx,cury), mSprites.get(13), new dGLPoint(1,1,1),1);

				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(2), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(3), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 2:
				x0 = .7552083f;
				y0 = .7348958f;
				
				x1 = -.7552083f;
				y1 = .3734375f;
				
				xx0 = .70104164f;
				yy0 = .69166666f;
				
				xx1 = -.70104164f;
				yy1 = .31145832f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				// Wraps every 90 steps as in the other overload.
				curxx = xx0 - (xx0 - xx1) * (bg1Step%90) / 90.0f; // (a - b) * bg1Step / full_step
				curyy = yy0 - (yy0 - yy1) * (bg1Step%90) / 90.0f;
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(14), new dGLPoint(1,1,1), 1);
				renderer.drawAtPoint(new dGLPoint(curxx, curyy), mSprites.get(15), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(4), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(5), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 3:
				x0 = .6234375f;
				y0 = .7083333f;
				
				x1 = -.6234375f;
				y1 = .7083333f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(16), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f,.7375f), mSprites.get(6), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f,.7375f), mSprites.get(7), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			case 4:
			default:
				x0 = .7885417f;
				y0 = .82604164f;
				
				x1 = -.7885417f;
				y1 = .434375f;
				
				curx = x0 - (x0 - x1) * bg1Step / 180.0f; // (a - b) * bg1Step / full_step
				cury = y0 - (y0 - y1) * bg1Step / 180.0f;
				
				renderer.drawAtPoint(new dGLPoint(curx, cury), mSprites.get(17), new dGLPoint(1,1,1),1);
				
				renderer.drawAtPoint(new dGLPoint(0.197917f, .7375f), mSprites.get(8), new dGLPoint(1,1,1),1);
				renderer.drawAtPoint(new dGLPoint(-0.197917f, .7375f), mSprites.get(9), new dGLPoint(1,1,1),1);
				if (bg1Step > 180){
					bg1Step = 0;
				}
				break;
			}
		} else {
			// Mode 4 here is a static frame of the blinking scene, drawn where the dimmed copies
			// sit in the other overload.
			renderer.drawAtPoint(new dGLPoint(0,0.70989585f), mSprites.get(18), new dGLPoint(1,1,1),1);
			renderer.drawAtPoint(new dGLPoint(0.0020833334f,0.5875f), mSprites.get(10), new dGLPoint(1,1,1),1);
			if (bg1Step > 180){
				bg1Step = 0;
			}
		}
		// Shares bg1Step with the other overload, so calling both in one frame advances every
		// scene by two steps.
		bg1Step++;
		if(values.curMode != 4)
			values.curMode = (int) (values.booster / 200.0f);
	}
}
