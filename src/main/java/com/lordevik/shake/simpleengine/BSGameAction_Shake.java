/*
 * Judges a rhythm game's touch and gesture input against the current note chart and updates shared
 * game state. A native gesture library is loaded when the class initializes. Touches are stamped
 * with seconds since construction and forwarded to the native touchBegin, touchMoved and
 * touchEnded methods. gestureInput updates the wheel fields of the BSGameValues.bsGameValues
 * singleton, and for stat 2 it calls chkNoteTiming with the gesture position. chkNoteTiming limits
 * its search to notes near the music time using findNoteLastPos, whose cursors only move forward,
 * then calls calcScore or calcFailScore to update score, combo, fever, booster, life and the
 * judgement animation.
 */
package com.lordevik.shake.simpleengine;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.lordevik.shake.sjshake.play.AndroidShakeGameBoosterControl;
import com.lordevik.shake.sjshake.play.AndroidShakeGameControlNote;
import com.lordevik.shake.sjshake.play.AndroidShakeGameFeverControl;
import com.lordevik.shake.sjshake.play.AndroidShakeGameLifeControl;
import com.lordevik.shake.sjshake.play.AndroidShakeGameSpecialEffects;
import com.lordevik.shake.sjshake.value.StaticInfo;

public class BSGameAction_Shake extends BSGameAction{

	public native void clearPoint();
	public native void unloadGesture();
	public native void initGesture(int widthPixel, int heightPixel);

	static {
	   // Runs once when the class is initialized; every native method here depends on this
	   // library.
	   System.loadLibrary("dShakeEngine");
	}
	
	
	BSGameOption mBSGameOption;
	int difficulty;
	int shakecount;
	int track;
	boolean isMirror;
	boolean isVibe;
	boolean isMenuMode;
	boolean isEnding;
	boolean acceptTouches;
	float currentAdjustment;
	float lastPlayCurrentTime;
	float lastX;
	float lastY;
	float lastZ;
	float limitTime;
	Point pt = new Point();
	long currentTime;
	/**
	 * Cursors into curTab.note; each search in findNoteLastPos starts at its cursor instead of at
	 * index zero.
	 */
	public int lastCheckedNote = 0;
	public int lastCheckedLastNote = 0;
	
	private int widthPerScreen;
	private int heightPerScreen;
	
	public native void touchBegin(int id, int x, int y, float diffTime, float angle);
	public native void touchEnded(int id, int x, int y, float diffTime);
	public native void touchMoved(int id, int x, int y, float diffTime);
	
	public native void setCurrentAngle(float angle);
	
	public BSGameAction_Shake( Context context, Point ptMax ){
		super( context );
		initGesture( ptMax.x, ptMax.y );
		
		//initializing need informations for making touch input grid
		widthPerScreen = ptMax.x / 5;
		// Integer division splits the screen into a 5 by 5 grid. For example, a 1080 by 1920
		// screen gives cells 216 wide and 384 high.
		heightPerScreen = ptMax.y / 5;
		
		// Base time for the diffTime passed to the native touch methods.
		currentTime = System.currentTimeMillis(); 
	}

	/**
	 * Uses the no-argument base constructor, which takes Application.context. initGesture is not
	 * called, and widthPerScreen and heightPerScreen stay 0.
	 */
	public BSGameAction_Shake( Object obj ){	
		if( obj == AndroidShakeGameControlNote.class ){
			
		}
		else if( obj == AndroidShakeGameLifeControl.class ){
			
		}
	}
	
	/**
	 * On a miss, combo and booster reset and life drops by 10. Life can go below 0, which gameEnd
	 * treats as a failed game (accomplish 0).
	 */
	public void calcFailScore(){
		BSGameValues.bsGameValues.combo = 0;
		BSGameValues.bsGameValues.booster = 0;
		BSGameValues.bsGameValues.life-=10;
		
		// Assumes index 8 of mGameControls holds the special effects control; anything else there
		// throws ClassCastException.
		AndroidShakeGameSpecialEffects mSpecialEffects = (AndroidShakeGameSpecialEffects) BSGameUI.mGameControls.get(8);
		mSpecialEffects.chkFail();
		
		BSGameAnimation ani = new BSGameAnimation(); 
		// Judgement animation positions set in this class are 1 great, 2 good, 3 bad and 4 miss.
		ani.position = 4;
		
		BSGameValues.bsGameValues.chkAni = ani;
	    BSGameValues.bsGameValues.countOfMiss++;
	    
	    if( BSGameOption.bsGameOption.isVibeCheck ){
		    BSGameSound.bsGameSound.playVibeEffect( 3 );
	    }
	}
	
	/**
	 * Counts a great and shows its animation without touching score, combo, fever or booster.
	 */
	public void calcScore(){
		BSGameValues.bsGameValues.countOfGreat++;
		
		BSGameAnimation ani = new BSGameAnimation(); 
		ani.position = 1;
		
		BSGameValues.bsGameValues.chkAni = ani;		
	}
	
	public void calcScore( float selTime ){
		BSGameValues.bsGameValues.combo++;
		BSGameValues.bsGameValues.maxCombo();
		
		// Life rises only while it is at most 120, so hits cap it at 121.
		if( BSGameValues.bsGameValues.life <= 120 ){
			BSGameValues.bsGameValues.life+=1;
		}

		// Thresholds are in seconds and are tested from the tightest. For example, selTime 0.1 in
		// mode 0 is a good: score +100, fever +4, booster +10. chkNoteTiming passes only values
		// below 0.14, so its calls give only great or good.
		float[] maginot = { 0.25f, 0.175f, 0.075f };
		
		int score = BSGameValues.bsGameValues.score;
		int fever = BSGameValues.bsGameValues.fever;
		int booster = BSGameValues.bsGameValues.booster;
		int curMode = BSGameValues.bsGameValues.curMode;

		if( selTime < maginot[2] ){
			score += ( curMode + 1 ) * 150;
			// Gains are added only while below the limit, so fever can reach 495 and booster 799.
			if( fever < 490 ) fever += 6;
			if( booster < 790 ) booster += 10;
			
			BSGameValues.bsGameValues.countOfGreat++;
			BSGameAnimation ani = new BSGameAnimation(); 
			ani.position = 1;
			BSGameValues.bsGameValues.chkAni = ani;
		}
		else if( selTime < maginot[1] ){			
			score += ( curMode + 1 ) * 100;
			if( fever < 490 ) fever += 4;
			if( booster < 790 ) booster += 10;
			
			BSGameValues.bsGameValues.countOfGood++;
			BSGameAnimation ani = new BSGameAnimation(); 
			ani.position = 2;
			BSGameValues.bsGameValues.chkAni = ani;
		}
		else if( selTime < maginot[0] ){
			score += ( curMode + 1 ) * 50;
			if( fever < 490 ) fever += 2;
			if( booster < 790 ) booster += 4;
			
			BSGameValues.bsGameValues.countOfBad++;
			BSGameAnimation ani = new BSGameAnimation(); 
			ani.position = 3;
			BSGameValues.bsGameValues.chkAni = ani;
		}
		else{			
			return;
		}

		//제스쳐 콤보 플래시 활성화
		if( ( (int)(BSGameValues.bsGameValues.booster/100.f) == 1 && (int)(booster/100.f) == 2 ) ||
			( (int)(BSGameValues.bsGameValues.booster/100.f) == 3 && (int)(booster/100.f) == 4 ) ||
			( (int)(BSGameValues.bsGameValues.booster/100.f) == 5 && (int)(booster/100.f) == 6 ) ){
			
			// Compares the stored booster with the new one by hundreds and flashes on crossing
			// from 1 to 2, 3 to 4 or 5 to 6 hundred, except in mode 4. For example, 195 becomes
			// 205.
			if( curMode != 4 ){
				BSGameValues.bsGameValues.startFlash = true;
			}
		}
		
		// The locals are written back only here, so the early return leaves score, fever and
		// booster as they were, though combo and life have already changed.
		BSGameValues.bsGameValues.score = score;
		BSGameValues.bsGameValues.fever = fever;
		BSGameValues.bsGameValues.booster = booster;
	}

	/**
	 * With withCheck it returns the first note at or after lastCheckedNote whose endTime is later
	 * than curTime. Without it, it returns the first note at or after lastCheckedLastNote whose
	 * startTime is later. It returns -1 only when the chart is empty.
	 */
	public int findNoteLastPos( double curTime, boolean withCheck ){
		int retVal = -1;
		int count = BSGameValues.bsGameValues.curTab.note.size();
		if( count > 0 ){	
			BSGameTab.BSGameTabNotes notes;
			BSGameTab.BSGameTabNotes curSect;
			if( withCheck ){
				notes = BSGameValues.bsGameValues.curTab.note.get(lastCheckedNote);
				for( int i = lastCheckedNote; i < count; i++ ){
					curSect = BSGameValues.bsGameValues.curTab.note.get(i);
					if( curSect.endTime > curTime ){
						retVal = i;
						break;
					}				
				}
				// When no note qualifies, the last index is used, so the window reaches the end of
				// the chart.
				if( retVal == -1 ) retVal = count-1;
			}
			else{
				notes = BSGameValues.bsGameValues.curTab.note.get(lastCheckedLastNote);
				for( int i = lastCheckedLastNote; i < count; i++ ){
					curSect = BSGameValues.bsGameValues.curTab.note.get(i);
					if( curSect.startTime > curTime ){
						retVal = i;
						break;
					}
				}
				if( retVal == -1 ) retVal = count-1;
			}
		}

		// The matching cursor advances to the result, so later searches skip notes that are
		// already past.
		if( retVal != -1 ){
			if( withCheck ){
				lastCheckedNote = retVal;
			}
			else{
				lastCheckedLastNote = retVal;
			}
		}
		
		return retVal;			
	}

	void getCurrentAngle(){
		setCurrentAngle(BSGameValues.bsGameValues.angle);
	}
		
	public void chkNoteTiming( int position ){
		if( BSGameOption.bsGameOption.status == BSGameOption.GameStatus.End ) return;
		
		// Mirror mode swaps 1 with 2 and 3 with 4; other positions pass through unchanged.
		if( BSGameOption.bsGameOption.isMirror ){
			if( position == 1 ) position = 2;
			else if( position == 2 ) position = 1;
			else if( position == 3 ) position = 4;
			else if( position == 4 ) position = 3;
		}
		
		int curPos;
		int lastPos;
		double curTime;
		BSGameTab.BSGameTabNotes note;
		BSGameTab.BSGameTabNotes.NoteStat noteStatus;
		int status;		
		float selTime;
		
		if( StaticInfo.deviceCheck_Galaxy3() ){
			curTime = BSGameSound.mCurrentMusicTime;
		}
		else{
			curTime = BSGameSound.mCurrentMusicTime;
		}

		//look back 0.25 sec so notes still inside their scoring window are checked too
		curPos = findNoteLastPos( curTime - 0.25, true );
		// Empty chart: nothing to judge.
		if( curPos == -1 ) return;
		lastPos = findNoteLastPos( curTime, false );
		
		// Scans from the first note not ended 0.25 s ago to the first note not yet started.
		for( int i = curPos; i <= lastPos; i++ ){
			note = BSGameValues.bsGameValues.curTab.note.get(i);
			noteStatus = note.mNoteStat.get(0);
			status = note.noteStatus;
			selTime = (float)(curTime - note.startTime);

			// Early input counts at half its error. Touching 0.2 s early gives 0.1, which is
			// inside the 0.14 window and scores a good, so early hits are accepted up to 0.28 s.
			if( selTime < 0 ) selTime = -selTime/2; 
			
			// Type 1 notes need the exact position and an unjudged status. The first match scores,
			// is marked 2 and returns, so one input scores at most one note.
			if( note.noteType == 1 ){
				
				if( noteStatus.noteCount == position && selTime < 0.14f && status == 0 ){					
					calcScore( selTime );
					
					
					note.noteStatus = 2;
					if( position == 5 && BSGameOption.bsGameOption.isVibeCheck ){
						BSGameSound.bsGameSound.playVibeEffect( 3 );
					}
					return;
				}
			}
			else{				
				// Positions 1 to 5 give 0 or 1 by parity. Position 0 maps to -1 and -1 maps to -2,
				// so pos > -1 rejects both and pos > -2 rejects only -1.
				int pos = position%2;
				if( position == 0 ) pos = -1;
				else if( position == -1 ) pos = -2;
									
				switch( status ){
					
					// Status 0 starts a hold note, which then moves to status 1 and records the
					// time.
					case 0:							
						if( pos > -1 && selTime < 0.14f ){
							calcScore( selTime );
							
							note.noteStatus = 1;
							noteStatus.isTouching = true;
							note.lastCheckedTime = (float)curTime;
							return;
						}
						break;
						
					case 1:	
							
						boolean chk = false;
						
						// While held, position 0 or a matching parity (1 or 3 for noteCount 3, 2
						// or 4 for noteCount 4) keeps status 1 and ends the check.
						if( pos > -2 ){
							if( noteStatus.noteCount == 3 &&
								( position == 0 || position == 1 || position == 3 ) ){
								chk = true;
							}
							else if( noteStatus.noteCount == 4 && 
									( position == 0 || position == 2 || position == 4 ) ){
								chk = true;
							}
							
							if( chk ){
								note.noteStatus = 1;
								return;
							}
						}

						// Any other input ends the hold. Within 0.14 s of endTime it is marked 2,
						// and break leaves only the switch, so the scan continues. Otherwise it is
						// marked 3 and a miss is scored.
						if( (float)Math.abs(note.endTime - curTime) < 0.14f ){
							note.noteStatus = 2;
							break;
						}						
						else{
							note.noteStatus = 3;
						}
						calcFailScore();						
						
						return;
				}
			}
		}
	}
	
	public void onTouchEvent(MotionEvent event){
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		int id;
		
		try {
			//0.003 - 0.004 sec delay
			Thread.sleep(3, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		
		//change in ms to sec
		float diffTime = (System.currentTimeMillis() - currentTime)/1000f;
		
		switch(actionCode){ 
			case MotionEvent.ACTION_DOWN:
				// Only pointer index 0 is tracked; POINTER_DOWN and POINTER_UP are ignored.
				id = event.getPointerId(0);
				pt.x = (int) event.getX();
				pt.y = (int) event.getY();
				
				//touch on the right edge area starts fever mode
				boolean check = false;
				
				// The fever zone is the rightmost column, rows 2 to 4, bottom edge included. On a
				// 1080 by 1920 screen this is x from 864 to 1079 and y from 768 to 1536.
				if(  pt.x >= widthPerScreen*4 && pt.x < widthPerScreen*5 && 
					heightPerScreen*2 <= pt.y && pt.y <= heightPerScreen*4 ){
					check = true;
				}
				
				if( check ){
					if( BSGameValues.bsGameValues.curMode != 4 ){
						// Fever needs more than 250 and not mode 4. It uses controls at indices 6,
						// 7 and 8, and the booster records the fever value spent.
						if( BSGameValues.bsGameValues.fever > 250 ){
							
							AndroidShakeGameFeverControl mFeverControl = (AndroidShakeGameFeverControl)BSGameUI.mGameControls.get(6);
							mFeverControl.startFever();
							
							AndroidShakeGameBoosterControl mBoosterControl = (AndroidShakeGameBoosterControl)BSGameUI.mGameControls.get(7);
							mBoosterControl.useFeverStep = BSGameValues.bsGameValues.fever;
							AndroidShakeGameSpecialEffects mSpecialEffects = (AndroidShakeGameSpecialEffects)BSGameUI.mGameControls.get(8);
							mSpecialEffects.startFlash();
						}
					}
				}
				
				// touchBegin runs for every down, whether or not fever started.
				touchBegin(id, pt.x, pt.y, diffTime, BSGameValues.bsGameValues.angle);
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				
				break;
				
			case MotionEvent.ACTION_UP:				
				id = event.getPointerId(0);
				pt.x = (int) event.getX();
				pt.y = (int) event.getY();
				
				touchEnded(id, pt.x, pt.y, diffTime);				
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				
				break;
				
			case MotionEvent.ACTION_MOVE:				
				try {
					id = event.getPointerId(0);
					pt.x = (int) event.getX(0);
					pt.y = (int) event.getY(0);				
					touchMoved(id, pt.x, pt.y, diffTime);
				}
				catch(IllegalArgumentException e ){
					e.printStackTrace();
					break;
				}
				break;
		}
	}
	
	/**
	 * stat 1 and 3 clear isWheeling. stat 2 resets the wheel, stores the angle and judges the
	 * gesture. stat 3 converts acc into a wheel speed.
	 */
	void gestureInput( int input, float angle, float acc, int stat ){
		switch( stat ){
			case 1:
				BSGameValues.bsGameValues.isWheeling = -1;
				BSGameValues.bsGameValues.direction = 3;
				break;
				
			case 2:
				BSGameValues.bsGameValues.wheelStep = 0;
				BSGameValues.bsGameValues.isWheeling = input;
				BSGameValues.bsGameValues.angle = angle;

				BSGameValues.bsGameValues.wheelStep = 0;
				BSGameValues.bsGameValues.wheelStep2 = 20;
				BSGameValues.bsGameValues.direction = 3;

				chkNoteTiming( input );				
				break;
				
			case 3:
				BSGameValues.bsGameValues.isWheeling = -1;
				BSGameValues.bsGameValues.direction = -1;

				if( acc != 0 ){
					// Example: wheelStep 0 and acc 250 give accel 250. Input 1 then sets wheelStep
					// 2 and wheelStep2 2*(int)4.25 = 8. Input 2 sets wheelStep -2 and wheelStep2
					// (int)6.8 = 6.
					BSGameValues.bsGameValues.accel = ( BSGameValues.bsGameValues.wheelStep * 100 ) + acc;
				}
				else{
					BSGameValues.bsGameValues.accel = acc;
				}
				
				// After input 2 or 4, wheelStep is negative, so another stat 3 skips this step
				// until stat 2 resets wheelStep to 0.
				if( BSGameValues.bsGameValues.wheelStep > -1 ){
					BSGameValues.bsGameValues.isWheeling = input;
					if( input == 1 || input == 3 ){
						BSGameValues.bsGameValues.wheelStep = (int)( BSGameValues.bsGameValues.accel / 100 );
						BSGameValues.bsGameValues.wheelStep2 = (int)( BSGameValues.bsGameValues.accel / 100 ) * (int)( BSGameValues.bsGameValues.accel / 100 * 1.7 );
					}
					else if( input == 2 || input == 4 ){
						BSGameValues.bsGameValues.wheelStep = -(int)( BSGameValues.bsGameValues.accel / 100 );
						
						BSGameValues.bsGameValues.wheelStep2 = (int)( (int)( BSGameValues.bsGameValues.accel / 100 ) * (int)( BSGameValues.bsGameValues.accel / 100 ) * 1.7 );
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Keeps one animation per touch id in touchStep, created on first use with tag 1. A position
	 * change restarts curStep at 0, and isEnded sets tag 0 even on an entry just created.
	 */
	public void setDrawTouchAni( int curTouch, int pos, boolean isEnded ){
		BSGameAnimation step;
		
		step = (BSGameAnimation)BSGameValues.bsGameValues.touchStep.get( curTouch );
		
		if( step == null  ){
			step = new BSGameAnimation();
			step.position = pos;
			step.tag = 1;
			BSGameValues.bsGameValues.touchStep.put(curTouch, step);				
		}
		
		if( !isEnded ){
			if( step.position != pos ){				
				step.position = pos;
				step.curStep = 0;									
				BSGameValues.bsGameValues.touchStep.put(curTouch, step);				
			}
		}
		else{
			step =(BSGameAnimation)BSGameValues.bsGameValues.touchStep.get( curTouch );
			step.tag = 0;
		}
	}
}
