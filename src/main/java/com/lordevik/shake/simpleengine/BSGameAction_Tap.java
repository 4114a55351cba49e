/*
 * Judges touches against the current chart and writes the results into the static
 * BSGameValues.bsGameValues, so that instance must be bound before any judging call, for example
 * by the Object constructor. chkNoteTiming reads the music clock and uses findNoteLastPos to bound
 * the notes that lie inside a ±0.25 s window. It then matches the touched position against note
 * pieces and passes the timing error to calcScore(float), or calls calcFailScore when a hold
 * breaks. setDrawTouchAni and chkNoteSnapPoint keep per-touch visual state and test touch
 * positions apart from judging.
 */
package com.lordevik.shake.simpleengine;

import android.content.Context;

import com.lordevik.shake.sjshake.play.AndroidShakeGameActivity;
import com.lordevik.shake.sjshake.play.AndroidShakeGameControlNote;
import com.lordevik.shake.sjshake.play.AndroidShakeGameLifeControl;
import com.lordevik.shake.sjshake.play.AndroidShakeGameSpecialEffects;
import com.lordevik.shake.sjshake.value.StaticInfo;

import java.util.Stack;

public class BSGameAction_Tap extends BSGameAction {
	boolean acceptTouches;
	boolean isMirror;
	boolean isVibe;
	boolean isEnding;
	float limitTime;	
	boolean isMenuMode;
	
	/**
	 * Binds the shared values to those owned by a note control or a life control; any other object
	 * leaves BSGameValues.bsGameValues as it was.
	 */
	public BSGameAction_Tap(Object obj) {
		if(obj instanceof AndroidShakeGameControlNote)
			BSGameValues.bsGameValues = ((AndroidShakeGameControlNote)obj).values;
		else if(obj instanceof AndroidShakeGameLifeControl)
			BSGameValues.bsGameValues = ((AndroidShakeGameLifeControl)obj).values;
	}
	
	int track, shakecount, difficulty;
	float lastX,lastY,lastZ;
	
	private int widthPerScreen, heightPerScreen;
	BSGameOption			mBSGameOption       	=null;
	float currentAdjustment;
	float lastPlayCurrentTime;
	
	
	public BSGameAction_Tap(Context context)
	{
		super(context);
	}
	
	@Override
	public void calcFailScore() {
		BSGameValues.bsGameValues.combo = 0;
		BSGameValues.bsGameValues.booster = 0;			
		BSGameValues.bsGameValues.life -= 10;			
		((AndroidShakeGameSpecialEffects)BSGameUI.mGameControls.get(8)).chkFail();
		
		BSGameAnimation ani = new BSGameAnimation();
		ani.position = 4;//FAIL
		BSGameValues.bsGameValues.chkAni = ani;
		BSGameValues.bsGameValues.countOfMiss++;
		
		if(BSGameOption.bsGameOption.isVibeCheck)
			BSGameSound.bsGameSound.playVibeEffect(3);
	}

	@Override
	public void calcScore() {
		BSGameValues.bsGameValues.countOfGreat++;
		BSGameAnimation ani = new BSGameAnimation();
		ani.position = 1;//GREAT
		BSGameValues.bsGameValues.chkAni = ani;
	}

	/**
	 * Grades the absolute timing error in seconds: under 0.075 is GREAT, under 0.175 GOOD, under
	 * 0.25 BAD, and anything else returns ungraded. Points scale with curMode, e.g. curMode 2 and
	 * selTime 0.1 give GOOD and (2 + 1) * 100 = 300.
	 */
	public void calcScore(float selTime) {
		BSGameValues.bsGameValues.combo += 1;
		BSGameValues.bsGameValues.maxCombo();
		float maginot[] = {0.25f, 0.175f, 0.075f};
		int tmpScore = BSGameValues.bsGameValues.score;
		int tmpFever = BSGameValues.bsGameValues.fever;
		int tmpBooster = BSGameValues.bsGameValues.booster;
		int tmpMode = BSGameValues.bsGameValues.curMode;
		
		// Life grows only while it is at most 120, so it tops out at 121; fever and booster grow
		// only while under 490 and 790, so one step can overshoot, e.g. fever 489 + 6 = 495.
		if(BSGameValues.bsGameValues.life <= 120) BSGameValues.bsGameValues.life++;
		
		if(selTime < maginot[2]) {
			tmpScore += ((tmpMode + 1) * 150);
			if(tmpFever < 490) tmpFever += 6;	
			if(tmpBooster < 790) tmpBooster += 10;			
			BSGameValues.bsGameValues.countOfGreat++;
			BSGameAnimation ani = new BSGameAnimation();
			ani.position = 1;//GREAT
			BSGameValues.bsGameValues.chkAni = ani;
		} else if(selTime < maginot[1]) {
			tmpScore += ((tmpMode + 1) * 100);
			if(tmpFever < 490) tmpFever += 4;	
			if(tmpBooster < 790) tmpBooster +=10;
			BSGameValues.bsGameValues.countOfGood++;
			BSGameAnimation ani = new BSGameAnimation();
			ani.position = 2;//GOOD
			BSGameValues.bsGameValues.chkAni = ani;
		} else if(selTime < maginot[0]) {
			tmpScore += ((tmpMode + 1) * 50);
			if(tmpFever < 490) tmpFever += 2;			
			if(tmpBooster < 790) tmpBooster += 4;
			BSGameValues.bsGameValues.countOfBad++;
			BSGameAnimation ani = new BSGameAnimation();
			ani.position = 3;//BAD
			BSGameValues.bsGameValues.chkAni = ani;
		} else return;

		
		// New values wait in temporaries because this test compares the old booster's hundreds
		// digit with the new one. Crossing 1xx→2xx, 3xx→4xx or 5xx→6xx starts a flash unless
		// curMode is 4, e.g. 195 + 10 = 205.
		if((BSGameValues.bsGameValues.booster / 100 == 1 && tmpBooster / 100 == 2) ||
				(BSGameValues.bsGameValues.booster / 100 == 3 && tmpBooster / 100 == 4) ||
				(BSGameValues.bsGameValues.booster / 100 == 5 && tmpBooster / 100 == 6)){
			if(tmpMode != 4) {
				BSGameValues.bsGameValues.startFlash = true;
			}
		}
		BSGameValues.bsGameValues.score = tmpScore;
		BSGameValues.bsGameValues.fever = tmpFever;
		BSGameValues.bsGameValues.booster = tmpBooster;
	} 	
	
	
	public int lastCheckedNote = 0;
	public int lastCheckedLastNote = 0;
	/**
	 * Moves a forward-only cursor from the last result to the first note whose endTime
	 * (isCurrentNote) or startTime (otherwise) is later than time. It falls back to the last note
	 * and stores the result as the new cursor. Since the scan never goes back, times must not
	 * decrease between calls, or earlier notes are skipped; an empty chart gives -1.
	 */
	public int findNoteLastPos(double time, boolean isCurrentNote) {
		int notePos = -1;
		int countNotes = BSGameValues.bsGameValues.curTab.note.size();		
		if(countNotes > 0) {
			BSGameTab.BSGameTabNotes checkSect;
			
			if(isCurrentNote) { // 현재 노트.
				checkSect = BSGameValues.bsGameValues.curTab.note.get(lastCheckedNote);
				for(int i = lastCheckedNote ; i < countNotes ; i++) {
					checkSect = BSGameValues.bsGameValues.curTab.note.get(i);
					if(checkSect.endTime > time) {
						notePos = i;
						break;
					}
				}
				if(notePos == -1) {
					notePos = countNotes - 1;
				}
			} else {
				checkSect = BSGameValues.bsGameValues.curTab.note.get(lastCheckedLastNote);
				for(int i = lastCheckedLastNote ; i < countNotes ; i++) {
					checkSect = BSGameValues.bsGameValues.curTab.note.get(i);
					if(checkSect.startTime > time) {
						notePos = i;
						break;
					}
				}
				if(notePos == -1) {
					notePos = countNotes - 1;
				}
			}
		}
		
		if(notePos != -1) {
			if(isCurrentNote) {
				lastCheckedNote = notePos;
			} else lastCheckedLastNote = notePos;
		}
		return notePos;
	}
	
	/**
	 * position is the touched spot, and a negative value is checked against a hold's end. curTouch
	 * identifies the finger, and isLongNote marks a touch that continues from an earlier one. Each
	 * branch that acts returns, so at most one piece is judged per call, and nothing happens once
	 * status is End.
	 */
	public void chkNoteTiming(int curTouch, int position, boolean isLongNote) {
		if(BSGameOption.bsGameOption.status == BSGameOption.GameStatus.End) return;
		
		BSGameTab.BSGameTabNotes checkSect;
		BSGameTab.BSGameTabNotes.NoteStat checkStat;
		double currentTime;
		// On devices where deviceCheck_Galaxy3 is true, the clock is the media player position
		// converted from milliseconds to seconds; elsewhere the cached music time is used.
		if(StaticInfo.deviceCheck_Galaxy3()) currentTime = ((double)BSGameSound.bsGameSound.mplayGameBGM.getCurrentPosition() / 1000);
		else currentTime = BSGameSound.mCurrentMusicTime;
		float selTime;
		
		// firstPos is the first note still ending after now − 0.25 s, and lastPos is the first
		// note starting after now + 0.25 s, so the loop covers every note that can overlap the
		// window.
		double time = currentTime - 0.25;
		int firstPos = findNoteLastPos(time, true);
		if(firstPos == -1) return;
		time = currentTime + 0.25;
		int lastPos = findNoteLastPos(time, false);
		
		for(int i = firstPos ; i <= lastPos ; i++) {
			checkSect = BSGameValues.bsGameValues.curTab.note.get(i);
			int checkStatus = checkSect.noteStatus;	
			
			for(int j = checkSect.notePiece ; j < checkSect.countNotes ; j++) {
				checkStat = checkSect.mNoteStat.get(j);
				selTime = (float) Math.abs(checkStat.startTime - currentTime);
				
				if(selTime < 0.25f && checkStat.noteCount == position && checkStatus == 0) { //노트 스냅!
					if(checkSect.noteType == 1) {
						// A continuing touch snaps a note only if it starts within 0.015 s of the
						// previous note's end, so a slide chains into adjacent notes but cannot
						// cross a gap; the first note has no predecessor and is skipped.
						if(isLongNote) {
							if(i == 0) continue;
							BSGameTab.BSGameTabNotes checkSectPrev = BSGameValues.bsGameValues.curTab.note.get(i - 1);
							if(checkSect.startTime - checkSectPrev.endTime > 0.015) continue;
						}
						checkSect.noteStatus = 2;
						if(checkSect.noteType == 3) 
							checkSect.countingStatus = 0;
					} else if(checkSect.noteType == 2) {
						if(isLongNote) {
							if(i == 0) continue;
							BSGameTab.BSGameTabNotes checkSectPrev = BSGameValues.bsGameValues.curTab.note.get(i - 1);
							if(checkSect.startTime - checkSectPrev.endTime > 0.015) {
								continue;
							}
						} 						
						// A hold enters status 1 and records which finger owns it; later calls
						// with the same curTouch continue or end it in the branch below.
						checkSect.noteStatus = 1;
						checkSect.curTouch = curTouch;
						String debug = "noteCurTouch : " + checkSect.curTouch + ", index : " + curTouch + ", ";
						for(int k = 0 ; k < checkSect.countNotes - 1 ; k++) {
							debug += checkSect.mNoteStat.get(k).noteCount + " -> ";
						}
						checkStat.isTouching = true;
						checkSect.lastCheckedTime = (float) currentTime;
						if(checkSect.notePiece + 1 < checkSect.countNotes) checkSect.notePiece++;
					} else if(checkSect.noteType == 3) {
						checkSect.noteStatus = 2;
						if(checkSect.noteType == 3) 
							checkSect.countingStatus = 0;
					}
					
					if(position == 4 && BSGameOption.bsGameOption.isVibeCheck) 
						BSGameSound.bsGameSound.playVibeEffect(3);
					calcScore(selTime);
					return;
					
				} else if(isLongNote && checkSect.noteType == 2 && checkSect.noteStatus == 1 && checkSect.curTouch == curTouch) { // 롱노트 체크
					if(position < 0) {
						selTime = (float) Math.abs(checkSect.endTime - currentTime);
						if(-checkStat.noteCount == position && selTime < 0.25f) {
							checkSect.noteStatus = 2;//LONGNOTE COMPLETE.
							checkSect.countingStatus = 0;
							return;
						} else { // 롱노트 FAIL
							checkSect.noteStatus = 3;//FAIL NOTE
							calcFailScore();
							return;
						} 	
					} else {
						selTime = (float) Math.abs(checkStat.startTime - currentTime);
						if(checkStat.noteCount == position && selTime < 0.5f) {
							if(checkSect.notePiece + 1 < checkSect.countNotes) checkSect.notePiece++;
							checkStat.isTouching = true;
							int prevNoteStat = 0;
							if(j != 0) prevNoteStat = j - 1;
							checkSect.mNoteStat.get(prevNoteStat).isTouching = false;
							checkSect.mNoteStat.get(prevNoteStat).noteStatus = 2;
							checkSect.countingStatus = 0;
							return;
						} else { // 롱노트 FAIL
							checkSect.noteStatus = 3;//FAIL NOTE
							calcFailScore();
							return;
						}
						
					}
				}
		    }				
		}		
	}
		
	
	/**
	 * True, while this touch is down, when the top of its stack or of any touch's equals position,
	 * or its top is 0; null pointer failures are logged and give false.
	 */
	public boolean chkNoteSnapPoint(int curTouch, int position){		
		int i;
		try {
			if(AndroidShakeGameActivity.touchPoint == null) return false;
			if(AndroidShakeGameActivity.touchPoint.get(curTouch) == null) return false;
			
			if(AndroidShakeGameActivity.touchPoint.get(curTouch).peek().intValue() == position) return true;
			try {
				Object[] touchedPointArray = AndroidShakeGameActivity.touchPoint.keySet().toArray();
				for(i = 0 ; i < touchedPointArray.length ; i++) {
					if(AndroidShakeGameActivity.touchPoint.get(touchedPointArray[i]).peek().intValue() == position) 
						return true;
				}	
				
				if(AndroidShakeGameActivity.touchPoint.get(curTouch).peek().intValue() == 0) return true;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Keeps one animation per finger in touchStep: it is created with tag 1 on first use,
	 * restarted from step 0 when the finger changes position, and set to tag 0 when the touch
	 * ends.
	 */
	public void setDrawTouchAni(int curTouch, int position, boolean ended) {

		BSGameAnimation touchStep = (BSGameAnimation) BSGameValues.bsGameValues.touchStep.get(curTouch);
		if(touchStep==null)
		{
			touchStep = new BSGameAnimation();
			touchStep.position = position;
			touchStep.tag = 1;
			BSGameValues.bsGameValues.touchStep.put(curTouch, touchStep);
		}
		
		if(!ended)
		{
			if(touchStep.position != position)
			{
				touchStep.position = position;
				touchStep.curStep = 0;
				BSGameValues.bsGameValues.touchStep.put(curTouch, touchStep);
			}
		}else{
			((BSGameAnimation)BSGameValues.bsGameValues.touchStep.get(curTouch)).tag = 0;
		}
	
		
		
	}
}
