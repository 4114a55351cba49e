/*
 * Turns the current chart's notes into sprite draws on a dGLRenderer and, in the timed render,
 * advances each note's judgement state and animation counter. The constructor picks a 40-entry
 * sprite table and a tap or shake action object from BSGameOption.bsGameOption.select, and every
 * draw helper addresses sprites by fixed index into that table. Each render call stores the
 * renderer, converts time to screen height with posOfaSec, finds the visible note range with
 * findNoteLastPos, then walks that range from the latest note back to the earliest and dispatches
 * on wtType, noteType and lane. Miss, hold and completion rules live in render(renderer,
 * currentTime), which writes noteStatus, countingStatus, segment times and the score values;
 * render(renderer, mode, frame) only draws. initialize must run before a chart is replayed from an
 * earlier time, because the search cursors only move forward.
 */
package com.lordevik.shake.sjshake.play;

import com.lordevik.shake.simpleengine.BSGameAction_Shake;
import com.lordevik.shake.simpleengine.BSGameAction_Tap;
import com.lordevik.shake.simpleengine.BSGameControl;
import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameSound;
import com.lordevik.shake.simpleengine.BSGameTab;
import com.lordevik.shake.simplegl.dGLPoint;
import com.lordevik.shake.simplegl.dGLRenderer;
import com.lordevik.shake.simplegl.dGLSprite;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.simplegl.dGLTransform;

import java.util.Vector;

/**
 * Note layer of the game control: holds the sprite table, the precomputed effect transforms, and
 * the two forward-moving search cursors that let each frame skip notes already left behind.
 */
public class AndroidShakeGameControlNote extends BSGameControl{
	
	protected int step;
	
	/**
	 * Scroll speed copied from the options by initialize; the renders derive timeLength = 2 /
	 * (gameSpeed * 2) = 1 / gameSpeed seconds and posOfaSec = gameSpeed height units per second,
	 * so at gameSpeed 3 a note half a second away sits 1.5 units above its bar.
	 */
	public int gameSpeed;
	/**
	 * Dark tint of 0.1 per channel given to failed wheel tap notes; initialize recreates it.
	 */
	dGLPoint RGBFail;
	
	public float cTime;
	public float feverEffectRefTime;
	
	/**
	 * Set at the top of each render call and used by every draw helper, so the helpers only work
	 * once a render has stored a renderer.
	 */
	protected dGLRenderer _renderer;
	
	protected dGLTexture _notetex;
	protected dGLTexture _notebgtex;
	
	/**
	 * Shared tilt, a rotation about X, applied to scrolling notes through
	 * drawAtPointWAffineTransform; the hit effects use the per-step transforms below instead.
	 */
	protected dGLTransform _transform;
	
	// 노트 이펙트 1
	protected Vector<dGLTransform> _shortNoteEffectTransform;
	// 노트 이펙트 2
	protected Vector<dGLTransform> _shortNoteEffectTransform2;
	// 노트 이펙트 3
	protected Vector<dGLTransform> _shortNoteEffectTransform3;
	// 휠타입 이펙트 1
	protected Vector<dGLTransform> _shortWheelNoteEffectTransform;
	// 휠타입 이펙트 2
	protected Vector<dGLTransform> _shortWheelNoteEffectTransform2;
		
	/**
	 * Search cursor for the first visible note; findNoteLastPos starts its scan here and only
	 * moves it forward, and initialize resets it to 0.
	 */
	public int lastCheckedNote = 0;
	/**
	 * Forward-only cursor for the last visible note, used by the scan for the first note starting
	 * after the window end.
	 */
	public int lastCheckedLastNote = 0;
	
	/**
	 * Latest chart time to show notes for, -1 meaning no limit; initialize loads it from the
	 * options and both renders clamp the window end with it.
	 */
	public float timeLimit = -1;
	/**
	 * Earliest chart time to play from, -1 meaning none; it narrows the first-note search and
	 * moves the window start.
	 */
	public float startTime;
		
	/**
	 * Sprite table addressed by position: the helpers and renders read fixed indices, so entries
	 * must keep their order and both option branches fill the same 40 slots, with the two
	 * background strips at 38 and 39.
	 */
	protected Vector<dGLSprite> mSprites = new Vector<dGLSprite>();
	
	public static final float MAGINOTLINE = 0.02758333f;
	public static final float MAGINOTLINE_WHEEL = 0.02758333f;
	
	/**
	 * Holds a BSGameAction_Tap when select is 1 and a BSGameAction_Shake otherwise; the score
	 * helpers cast it back by repeating the same select test, so select must not change after
	 * construction.
	 */
	private Object delegate;
	
	
	/**
	 * Builds the sprite table and effect transforms for the chosen play style, creates the
	 * matching action object, then resets per-play state through initialize. A select value other
	 * than 1 or 2 leaves mSprites empty, and the first indexed get would then throw.
	 */
	public AndroidShakeGameControlNote(dGLTexture notetex, dGLTexture notebgtex) {

		_notetex = notetex;
		_notebgtex = notebgtex;
		
		// Tap style: slots 30 to 37 hold null, so code running with select 1 must not draw those
		// slots.
		if (BSGameOption.bsGameOption.select == 1) {
			mSprites.add(new dGLSprite(_notetex,250,190,129,60));
			mSprites.add(new dGLSprite(_notetex,0,245,24,24));
			mSprites.add(new dGLSprite(_notetex,44,234.5f,49.5f,50));
			mSprites.add(new dGLSprite(_notetex,208,975,100,38));
			mSprites.add(new dGLSprite(_notetex,316,975,100,38));
			mSprites.add(new dGLSprite(_notetex,0,975,100,38));
			mSprites.add(new dGLSprite(_notetex,108,975,100,38));
			mSprites.add(new dGLSprite(_notetex,307.5f,60,67,69));
			mSprites.add(new dGLSprite(_notetex,400,190,138,69));
			mSprites.add(new dGLSprite(_notetex,400,190,138,69));
			mSprites.add(new dGLSprite(_notetex,580,830,190,190));
			mSprites.add(new dGLSprite(_notetex,794,794,230,230));
			mSprites.add(new dGLSprite(_notetex,625,200,200,200));
			mSprites.add(new dGLSprite(_notetex,250,190,129,60));
			mSprites.add(new dGLSprite(_notetex,0,0,0,0));
			mSprites.add(new dGLSprite(_notetex,0,0,0,0));
			mSprites.add(new dGLSprite(_notetex,288,.5f,320,55));
			mSprites.add(new dGLSprite(_notetex,0,0,0,0));
			mSprites.add(new dGLSprite(_notetex,0,0,0,0));
			mSprites.add(new dGLSprite(_notetex,307.5f,60,67,69));
			mSprites.add(new dGLSprite(_notetex,900,500,100,54));
			mSprites.add(new dGLSprite(_notetex,900,575,100,54));
			mSprites.add(new dGLSprite(_notetex,900,650,100,54));
			mSprites.add(new dGLSprite(_notetex,900,725,100,54));
			mSprites.add(new dGLSprite(_notetex,125,245,24,24));
			mSprites.add(new dGLSprite(_notetex,174,250,49.5f,50));
			mSprites.add(new dGLSprite(_notetex,208,925,104,38));
			mSprites.add(new dGLSprite(_notetex,312,925,104,38));
			mSprites.add(new dGLSprite(_notetex,0,925,104,38));
			mSprites.add(new dGLSprite(_notetex,104,925,104,38));
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			mSprites.add(null);
			// Both branches end with the two strips cut from the background texture, which each
			// render draws last above and below the note area.
			mSprites.add(new dGLSprite(notebgtex,0,491,480,42));
			mSprites.add(new dGLSprite(notebgtex,520,491,480,42));
		} else if (BSGameOption.bsGameOption.select == 2) {
			// Shake style: every slot holds a sprite, several sharing the same texture rectangle.
			mSprites.add(new dGLSprite(_notetex,1.5f,420,152,157));
			mSprites.add(new dGLSprite(_notetex,153.5f,420,152,157));
			mSprites.add(new dGLSprite(_notetex,899,1,125,125));
			mSprites.add(new dGLSprite(_notetex,110,280,152.5f,15));
			mSprites.add(new dGLSprite(_notetex,110,280,152.5f,15));
			mSprites.add(new dGLSprite(_notetex,110,250,152.5f,30));
			mSprites.add(new dGLSprite(_notetex,110,250,152.5f,30));
			mSprites.add(new dGLSprite(_notetex,650,800,175,100));
			mSprites.add(new dGLSprite(_notetex,650,900,175,100));
			mSprites.add(new dGLSprite(_notetex,825,900,175,100));
			mSprites.add(new dGLSprite(_notetex,825,900,175,100));
			mSprites.add(new dGLSprite(_notetex,650,900,175,100));
			mSprites.add(new dGLSprite(_notetex,650,800,175,100));
			mSprites.add(new dGLSprite(_notetex,365,700,152.5f,53));
			mSprites.add(new dGLSprite(_notetex,525,700,155,53));
			mSprites.add(new dGLSprite(_notetex,609,8,135,61));
			mSprites.add(new dGLSprite(_notetex,288,.5f,320,55));
			mSprites.add(new dGLSprite(_notetex,240,190,152.5f,53));
			mSprites.add(new dGLSprite(_notetex,395,190,152.5f,53));
			mSprites.add(new dGLSprite(_notetex,307.5f,60,67,69));
			mSprites.add(new dGLSprite(_notetex,311.5f,331.5f,155,182));
			mSprites.add(new dGLSprite(_notetex,486.5f,331.5f,155,182));
			mSprites.add(new dGLSprite(_notetex,362,258,263,31));
			mSprites.add(new dGLSprite(_notetex,362,258,263,31));
			mSprites.add(new dGLSprite(_notetex,467.5f,359.5f,152.5f,15));
			mSprites.add(new dGLSprite(_notetex,467.5f,359.5f,152.5f,15));
			mSprites.add(new dGLSprite(_notetex,467.5f,325,152.5f,34.5f));
			mSprites.add(new dGLSprite(_notetex,467.5f,325,152.5f,34.5f));
			mSprites.add(new dGLSprite(_notetex,900,500,100,54));
			mSprites.add(new dGLSprite(_notetex,900,575,100,54));
			mSprites.add(new dGLSprite(_notetex,900,650,100,54));
			mSprites.add(new dGLSprite(_notetex,900,725,100,54));
			mSprites.add(new dGLSprite(_notetex,825,800,175,100));
			mSprites.add(new dGLSprite(_notetex,825,800,175,100));
			mSprites.add(new dGLSprite(_notetex,350,400,152.5f,53));
			mSprites.add(new dGLSprite(_notetex,350,475,152.5f,53));
			mSprites.add(new dGLSprite(_notetex,350,535,170.5f,71));
			mSprites.add(new dGLSprite(_notetex,350,610,170.5f,71));
			mSprites.add(new dGLSprite(notebgtex,0,491,480,42));
			mSprites.add(new dGLSprite(notebgtex,520,491,480,42));
		}
		
		// The angle is in radians, as the per-step rotation below shows by converting degrees with
		// pi / 180.
		_transform = new dGLTransform();
		_transform.Rotate(dGLTransform.RotateValue.X, 5.3407073f);
		// Six-step transforms are indexed by an effect step 0 to 5, and the helpers clamp larger
		// steps to 5 before indexing; this set scales X and Y by cos5[i].
		_shortNoteEffectTransform = new Vector<dGLTransform>();
		for (int i=0;i<6;i++) {
			dGLTransform trans = new dGLTransform();
			trans.Scale((float) AndroidShakeGameUI.cos5[i], (float) AndroidShakeGameUI.cos5[i], 1.0f);
			_shortNoteEffectTransform.add(trans);
		}
		
		// Scale 1 + 0.4 * sin10[i], the second, growing layer of completed short and long note
		// bursts.
		_shortNoteEffectTransform2 = new Vector<dGLTransform>();
		for (int i=0; i<6; i++) {
			dGLTransform trans = new dGLTransform();
			trans.Scale((float) AndroidShakeGameUI.sin10[i] * 0.4f + 1.0f, (float) AndroidShakeGameUI.sin10[i] * 0.4f + 1.0f, 1.0f);
			_shortNoteEffectTransform2.add(trans);
		}
		
		// Steps alternate between no rotation and 6 degrees about X (odd i gives 6 * pi / 180,
		// about 0.1047 rad), the wobble of a held long note's bar sprite.
		_shortNoteEffectTransform3 = new Vector<dGLTransform>();
		for (int i=0; i<6; i++) {
			dGLTransform trans = new dGLTransform();
			trans.Rotate(dGLTransform.RotateValue.X, (float) ((i%2) * 6 * 3.141592653589793 / 180.0));
			_shortNoteEffectTransform3.add(trans);
		}
		
		// Wheel burst scale 0.8 + 0.2 * sin5[i].
		_shortWheelNoteEffectTransform = new Vector<dGLTransform>();
		for (int i=0; i<6; i++) {
			dGLTransform trans = new dGLTransform();
			trans.Scale((float) AndroidShakeGameUI.sin5[i] * 0.2f + 0.8f, (float) AndroidShakeGameUI.sin5[i] * 0.2f + 0.8f, 1.0f);
			_shortWheelNoteEffectTransform.add(trans);
		}
		
		// Scale 1 + 0.2 * sin5[i], used by the wheel effects' second layer and by the completed
		// shake note.
		_shortWheelNoteEffectTransform2 = new Vector<dGLTransform>();
		for (int i=0; i<6; i++) {
			dGLTransform trans = new dGLTransform();
			trans.Scale(1.0f + (float) AndroidShakeGameUI.sin5[i] * 0.2f, 1.0f + (float) AndroidShakeGameUI.sin5[i] * 0.2f, 1.0f);
			_shortWheelNoteEffectTransform2.add(trans);
		}
		
		// Chosen by the same select test that calcFailScore and calcScore use to cast it back.
		if(BSGameOption.bsGameOption.select == 1) delegate = new BSGameAction_Tap(this);
		else delegate = new BSGameAction_Shake(this);
		
		initialize();
	}

	/**
	 * Resets per-play state and reloads limit, start time and speed from the global options; call
	 * it before replaying a chart from an earlier time, since the search cursors never move
	 * backward on their own.
	 */
	@Override
	public void initialize() {
		
		step = 0;
		RGBFail = new dGLPoint(0.1f, 0.1f, 0.1f);
		
		lastCheckedNote = 0;
		lastCheckedLastNote = 0;
		
		cTime = 0;
		timeLimit = BSGameOption.bsGameOption.limitTime;
		startTime = BSGameOption.bsGameOption.startTime;
		
		gameSpeed = BSGameOption.bsGameOption.gameSpeed;
		
		feverEffectRefTime = 0;
	}
	
	/**
	 * Forwards a miss to the tap or shake action, chosen by select as in the constructor.
	 */
	void calcFailScore() {
		if(BSGameOption.bsGameOption.select == 1) ((BSGameAction_Tap)delegate).calcFailScore();
		else ((BSGameAction_Shake)delegate).calcFailScore();
	}
	
	/**
	 * Adds one hit tick: combo +1 and maxCombo refreshed, then capped increments. Each cap is
	 * tested before adding, so fever at 489 becomes 491 and then stops, booster stops at 791, and
	 * life can reach LIFE_MAX + 1 because the test is <=. The style-specific score is added last
	 * by the action object.
	 */
	void calcScore() {
		values.combo++;
		if(values.fever < 490) values.fever += 2;
		if(values.life <= AndroidShakeGameLifeControl.LIFE_MAX) values.life += 1;
		if(values.booster < 790) values.booster += 2;
		
		values.maxCombo();
		
		if(BSGameOption.bsGameOption.select == 1) ((BSGameAction_Tap)delegate).calcScore();
		else ((BSGameAction_Shake)delegate).calcScore();
	}
	
	/**
	 * Small per-frame hold bonus of curMode + 1 points, so in mode 2 each call adds 3.
	 */
	void calcScoreOnly() {
		values.score += (values.curMode+1);
	}

	/**
	 * Draws the left-lane wheel long note at x -0.183: body, end cap and start cap while active,
	 * the hit effect while held, and only the hit effect at the bar once completed. status picks
	 * the tint (0 normal, 1 doubled to 2.0, 2 faded by cos5[noteStep], 3 dark 0.1); when held,
	 * noteStep must lie in 0 to 5 because it indexes the six-step transforms.
	 */
	private void drawWheelLongNoteLeft(float y, float dur, int status, int noteStep, BSGameTab.BSGameTabNotes note) {
		
		dGLPoint longNote;
		dGLPoint startPt;
		dGLPoint endPt;
		
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;

		float alpha = 1;
		
		switch(status)
		{
		case 0: //default
			alpha = 1;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 1: //touched
			alpha = 1;
			r = 2.0f;
			g = 2.0f;
			b = 2.0f;
			break;
		case 2: //completed
			if(noteStep > -1)
				alpha = (float) AndroidShakeGameUI.cos5[noteStep];
			else
				alpha = 0;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 3: //failed
			alpha = 1;
			r = 0.1f;
			g = 0.1f;
			b = 0.1f;
			break;
		}
		
		startPt = new dGLPoint(-0.1830000f, y);
		
		int mode = values.curMode;
		
		if(status != 2) {
			endPt = new dGLPoint(-0.1830000f, y + dur);
			// The body is centred halfway along the note plus a fixed 0.032291666 lift, and dur is
			// passed as the stretch; e.g. y 0.4 and dur 0.3 centre it at 0.582291666. Mode 4 swaps
			// in an alternate sprite set here and in the other helpers.
			longNote = new dGLPoint(-0.1830000f, ((dur / 2) + y) + 0.032291666f);
			
			if(mode != 4) _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(3), new dGLPoint(r, g, b), dur, alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(25), new dGLPoint(r, g, b), dur, alpha, _transform);
			if(mode != 4) _renderer.drawAtPointWAffineTransform(endPt, mSprites.get(5), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(endPt, mSprites.get(27), new dGLPoint(r, g, b), alpha, _transform);
			
			// While held, the start cap gives way to the hit effect drawn below.
			if(status != 1) {
				if(mode != 4) _renderer.drawAtPointWAffineTransform(startPt, mSprites.get(34), new dGLPoint(r, g, b), alpha, _transform);
				else _renderer.drawAtPointWAffineTransform(startPt, mSprites.get(37), new dGLPoint(r, g, b), alpha, _transform);
			}
			
			if(status == 1) {
				int texStep = noteStep;
				// Step 3 jumps to slot 7 + 25 = 32 instead of 10; steps 0 to 2 use slots 7 to 9.
				if(texStep == 3) texStep= 25;
				
				// The effect sits 0.06093745 right of the lane centre, and its second layer shifts
				// further right by sin5[noteStep] * 0.1979166.
				startPt.X += 0.06093745;
				
				_renderer.drawAtPoint(startPt, mSprites.get(7 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));
				
				startPt.X += AndroidShakeGameUI.sin5[noteStep] * 0.1979166;
				_renderer.drawAtPoint(startPt, mSprites.get(0),	new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform2.get(noteStep));
			}
			
		}
		else {
			// A completed note is drawn only as its hit effect pinned to the wheel bar; noteStep
			// -1 marks the effect as finished, so nothing is drawn.
			if(noteStep != -1) {
				startPt.Y = BSGAMENOTE_BAR_LOCATION_WHEEL;
				
				int texStep = noteStep;
				if(texStep == 3) texStep= 25;
				startPt.X += 0.06093745;
				
				_renderer.drawAtPoint(startPt, mSprites.get(7 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));
				
				startPt.X += AndroidShakeGameUI.sin5[noteStep] * 0.1979166;
				_renderer.drawAtPoint(startPt, mSprites.get(0),	new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform2.get(noteStep));			
			}
		}
	}

	/**
	 * Right-lane counterpart of drawWheelLongNoteLeft at x 0.183, with its own sprite slots and
	 * the effect offset mirrored.
	 */
	private void drawWheelLongNoteRight(float y, float dur, int status, int noteStep, BSGameTab.BSGameTabNotes note) {
		
		dGLPoint longNote;
		dGLPoint startPt;
		dGLPoint endPt;
		
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;

		float alpha = 1;
		
		switch(status)
		{
		case 0: //default
			alpha = 1;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 1: //touched
			alpha = 1;
			r = 2.0f;
			g = 2.0f;
			b = 2.0f;
			break;
		case 2: //completed
			if(noteStep > -1)
				alpha = (float) AndroidShakeGameUI.cos5[noteStep];
			else
				alpha = 0;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 3: //failed
			alpha = 1;
			r = 0.1f;
			g = 0.1f;
			b = 0.1f;
			break;
		}
		
		startPt = new dGLPoint(0.1830000f, y);

		int mode = values.curMode;
		
		if(status != 2) {
			endPt  = new dGLPoint(0.1830000f, y + dur);
			longNote = new dGLPoint(0.1830000f, ((dur / 2) + y) + 0.032291666f);
			
			if(mode != 4) _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(4), new dGLPoint(r, g, b), dur, alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(24), new dGLPoint(r, g, b), dur, alpha, _transform);
			if(mode != 4) _renderer.drawAtPointWAffineTransform(endPt, mSprites.get(6), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(endPt, mSprites.get(26), new dGLPoint(r, g, b), alpha, _transform);
			
			if(status != 1) {
				if(mode != 4) _renderer.drawAtPointWAffineTransform(startPt, mSprites.get(35), new dGLPoint(r, g, b), alpha, _transform);				
				else _renderer.drawAtPointWAffineTransform(startPt, mSprites.get(36), new dGLPoint(r, g, b), alpha, _transform);
			}
			
			if(status == 1) {
				int texStep = noteStep;
				// Held steps above 2 reuse step 1, so the held effect only uses slots 9 to 11.
				if(texStep > 2) texStep = 1;
				if(texStep == 3) texStep= 22;
				
				startPt.X += -0.06093745;
				
				_renderer.drawAtPoint(startPt, mSprites.get(9 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));
				
				startPt.X += AndroidShakeGameUI.sin5[noteStep] * 0.1979166;
				_renderer.drawAtPoint(startPt, mSprites.get(1),	new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform2.get(noteStep));
			}
		}
		else {
			if(noteStep != -1) {
				startPt.Y = BSGAMENOTE_BAR_LOCATION_WHEEL;

				int texStep = noteStep;
				// Completed steps 0 to 2 use slots 10 to 12, and step 3 maps to 10 + 23 = 33.
				if(texStep == 3) texStep= 23;
				startPt.X += -0.06093745;

				_renderer.drawAtPoint(startPt, mSprites.get(10 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));

				startPt.X += AndroidShakeGameUI.sin5[noteStep] * 0.1979166;
				_renderer.drawAtPoint(startPt, mSprites.get(1),	new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform2.get(noteStep));
			}
		}
	}

	/**
	 * Draws a left-lane wheel tap note at x -0.183, choosing by the note's own noteStatus rather
	 * than the status argument, so a status written earlier in the same frame shows at once.
	 */
	private void drawWheelNoteLeft(float y, int status, int noteStep, BSGameTab.BSGameTabNotes note) {
		
		dGLPoint left = new dGLPoint(-0.1830000f, y);
		float alpha = 1;
		
		switch(note.noteStatus) 
		{
		case 0: //default
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(left, mSprites.get(17), new dGLPoint(1, 1, 1), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(left, mSprites.get(13), new dGLPoint(1, 1, 1), alpha, _transform);
			break;
		case 1: // touched
			// A touched note is drawn flat, without the tilt transform.
			_renderer.drawAtPoint(left, mSprites.get(14), new dGLPoint(1, 1, 1), 1);
			break;
		case 2: // completed
			if(noteStep != -1) {
				int texStep = noteStep;
				if(texStep == 3) texStep= 25;
				// The burst is offset 0.0505208 toward the centre, and step 3 maps to slot 32 as
				// in the long-note helper.
				left.X += 0.0505208;
				
				_renderer.drawAtPoint(left, mSprites.get(7 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));
			}
			break;
		case 3: // failed
			_renderer.drawAtPointWAffineTransform(left, mSprites.get(17), RGBFail, 1, _transform);
			break;
		}
	}

	/**
	 * Right-lane counterpart of drawWheelNoteLeft at x 0.183, also keyed on note.noteStatus, with
	 * the burst offset mirrored.
	 */
	private void drawWheelNoteRight(float y, int status, int noteStep, BSGameTab.BSGameTabNotes note) {
		
		dGLPoint right = new dGLPoint(0.1830000f, y);
		float alpha = 1;
		
		switch(note.noteStatus) 
		{
		case 0: //default
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(right, mSprites.get(18), new dGLPoint(1, 1, 1), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(right, mSprites.get(14), new dGLPoint(1, 1, 1), alpha, _transform);
			break;
		case 1: // touched
			// Touched right notes keep the tilt transform, unlike touched left notes.
			_renderer.drawAtPointWAffineTransform(right, mSprites.get(13), new dGLPoint(1, 1, 1), alpha, _transform);
			break;
		case 2: // completed
			if(noteStep != -1) {
				int texStep = noteStep;
				if(texStep == 3) texStep= 23;
				right.X += -0.0505208;
				
				_renderer.drawAtPoint(right, mSprites.get(9 + texStep), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortWheelNoteEffectTransform.get(noteStep));
				
				right.X += AndroidShakeGameUI.sin5[noteStep] * 0.1979166;
			}
			break;
		case 3: // failed
			_renderer.drawAtPointWAffineTransform(right, mSprites.get(18), RGBFail, 1, _transform);
			break;
		}
	}

	/**
	 * Draws a shake note at x 0, again choosing by note.noteStatus; a touched note (1) matches no
	 * case and draws nothing. wtType 1 uses slots 20 to 23, 11, 12 and 21; other types use 28 to
	 * 31, 19 and 29.
	 */
	private void drawNoteShake(float y, int status, int noteStep, BSGameTab.BSGameTabNotes note) {
		
		dGLPoint shake = new dGLPoint(0, y);
		
		switch(note.noteStatus) 
		{
		case 0: //default
			// Integer division turns the idle counter 0 to 7 into four frames shown two steps
			// each; a counter of -1 also gives 0, since Java division truncates toward zero.
			if(values.curTab.wtType == 1) _renderer.drawAtPointWAffineTransform(shake, mSprites.get(20 + noteStep/2), new dGLPoint(1, 1, 1), 1, _transform);
			else _renderer.drawAtPointWAffineTransform(shake, mSprites.get(28 + noteStep/2), new dGLPoint(1, 1, 1), 1, _transform);
			break;
		case 2: // completed
			if(noteStep != -1) {
				// Alpha is read before the step is clamped, so the fade follows every step while
				// the six-step transforms hold at step 5.
				float scale = (float) (1 + AndroidShakeGameUI.sin10[noteStep] * 0.4);
				float oAlpha = (float) AndroidShakeGameUI.cos10[noteStep];
				if(noteStep > 5) noteStep = 5;
					
				if(values.curTab.wtType == 1) {
					_renderer.drawAtPoint(shake, mSprites.get(11), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortNoteEffectTransform.get(noteStep));
					_renderer.drawAtPoint(shake, mSprites.get(12), new dGLPoint(1, 1, 1), oAlpha, _shortWheelNoteEffectTransform2.get(noteStep));
				}
				else _renderer.drawAtPoint(shake, mSprites.get(19), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortNoteEffectTransform.get(noteStep));
			}
			break;
		case 3: // failed
			// Local tint with the same value as the field.
			dGLPoint RGBFail = new dGLPoint(0.1f, 0.1f, 0.1f);
			if(values.curTab.wtType == 1) _renderer.drawAtPointWAffineTransform(shake, mSprites.get(21), RGBFail, 1, _transform);
			else _renderer.drawAtPointWAffineTransform(shake, mSprites.get(29), RGBFail, 1, _transform);
			break;
		}
	}

	/**
	 * Draws a tap note in lane 1, 2 or 3 (x -0.23125, 0, 0.23125; any other lane falls back to 0)
	 * by the status argument: waiting and touched use slot 0 (waiting uses slot 9 in mode 4),
	 * failed darkens slot 0 to 0.1, and completed draws the two-layer burst unless noteStep is -1.
	 */
	void drawShortNote(int noteLocation, float y, int status, int noteStep) 
	{			
		float x = 0.0f;
		
		switch(noteLocation)
		{
		case 1:
			x = -0.23125f;
			break;
		case 2:
			x = 0.0f;
			break;
		case 3:
			x = 0.23125f;
			break;
		}
		
		switch(status) 
		{
		case 0: //default
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(new dGLPoint(x, y), mSprites.get(0), new dGLPoint(1, 1, 1), 1, _transform);
			else _renderer.drawAtPointWAffineTransform(new dGLPoint(x, y), mSprites.get(9), new dGLPoint(1, 1, 1), 1, _transform);
			break;
		case 1: // touched
			_renderer.drawAtPointWAffineTransform(new dGLPoint(x, y), mSprites.get(0), new dGLPoint(1, 1, 1), 1, _transform);
			break;
		case 2: // completed
			if(noteStep != -1) {
				// cos10 is read with the unclamped step, up to 9 from the timed render, while the
				// transforms stop at step 5; e.g. step 8 fades with cos10[8] but scales like step
				// 5.
				float oAlpha = (float) AndroidShakeGameUI.cos10[noteStep];
				if(noteStep > 5) noteStep = 5;
					
				_renderer.drawAtPoint(new dGLPoint(x, y), mSprites.get(11), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortNoteEffectTransform.get(noteStep));
				_renderer.drawAtPoint(new dGLPoint(x, y), mSprites.get(12), new dGLPoint(1, 1, 1), oAlpha, _shortNoteEffectTransform2.get(noteStep));
			}
			break;
		case 3: // failed
			_renderer.drawAtPointWAffineTransform(new dGLPoint(x, y), mSprites.get(0), new dGLPoint(0.1f, 0.1f, 0.1f), 1, _transform);
			break;
		}
	}

	/**
	 * Draws one segment of a tap-style long note that may bend between lanes: the stretched body,
	 * then an end cap or a bend toward the next segment, then a start cap or a bend from the
	 * previous one. A neighbour whose noteCount is 0 counts as absent; render passes
	 * note._emptyStat for the missing neighbours of the first and last segments.
	 */
	void drawLongNote(BSGameTab.BSGameTabNotes.NoteStat curNote, float y, float dur, BSGameTab.BSGameTabNotes.NoteStat prevNote, BSGameTab.BSGameTabNotes.NoteStat nextNote, int noteStatus) 
	{
		float _x = 0;
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;
		
		switch(curNote.noteCount)
		{
		case 1:
			_x = -0.23125f;
			break;
		case 2:
			_x = 0.0f;
			break;
		case 3:
			_x = 0.23125f;
			break;
		}		
	
		float alpha = 1;
			
		switch(noteStatus) 
		{
		case 0: //default
			alpha = 1;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 1: //touched
			alpha = 1;
			r = 2.0f;
			g = 2.0f;
			b = 2.0f;
			break;
		case 2: //completed
			alpha = 0;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 3: //failed
			alpha = 1;
			r = 0.1f;
			g = 0.1f;
			b = 0.1f;
			break;
		}
		
		if(noteStatus != 2) {
			
			// A failed note also marks this segment failed, and a segment already completed is
			// drawn fully transparent even while the note is still active.
			if(noteStatus == 3) curNote.noteStatus= 3;
			if(curNote.noteStatus == 2) alpha= 0;
			
			dGLPoint startNote = new dGLPoint(_x, y);
			dGLPoint endNote = new dGLPoint(_x, dur+y);
			dGLPoint longNote = new dGLPoint(_x, (dur / 2) + y);
			dGLPoint color = new dGLPoint(r, g, b);
			
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(1), color, dur, alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(longNote, mSprites.get(24), color, dur, alpha, _transform);
			if(nextNote.noteCount == 0) {
				if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(endNote, mSprites.get(2), color, alpha, _transform);
				else _renderer.drawAtPointWAffineTransform(endNote, mSprites.get(25), color, alpha, _transform);
			} else {
				// The gap is passed in seconds; drawCurveNoteTop converts it to height with
				// posOfaSec.
				double _dur = nextNote.startTime - curNote.endTime;
				drawCurveNoteTop(curNote, nextNote, y+dur, (float)_dur, curNote.noteStatus);
			}
			
			if(prevNote.noteCount == 0) {
				if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(startNote, mSprites.get(13), color, alpha, _transform);
				else _renderer.drawAtPointWAffineTransform(startNote, mSprites.get(9), color, alpha, _transform);
			} else {
				double _dur = curNote.startTime - prevNote.endTime;
				// While this segment is held its start has been moved to the bar, so a plain start
				// cap replaces the bend.
				if(!curNote.isTouching) drawCurveNoteBottom(prevNote, curNote, y, (float)_dur, curNote.noteStatus);
				else {
					if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(new dGLPoint(_x, y), mSprites.get(13), color, alpha, _transform);
					else _renderer.drawAtPointWAffineTransform(new dGLPoint(_x, y), mSprites.get(9), color, alpha, _transform);
				}
			}
		}
	}

	/**
	 * Draws the bend sprite halfway across the time gap above a segment's end, at _y + dur *
	 * posOfaSec / 2; at gameSpeed 2, a 0.1 s gap above a segment ending at 0.5 puts it at 0.6. A
	 * one-lane step right or left picks a sprite and nudges it 0.0041667 that way; same-lane or
	 * two-lane jumps draw nothing.
	 */
	void drawCurveNoteTop(BSGameTab.BSGameTabNotes.NoteStat curNote, BSGameTab.BSGameTabNotes.NoteStat nextNote, float _y, float dur, int noteStatus) 
	{				
		float _x = 0.0f;
		
		int cur = curNote.noteCount;
		int next = nextNote.noteCount;
		
		switch(cur)
		{
		case 1:
			_x = -0.23125f;
			break;
		case 2:
			_x = 0.0f;
			break;
		case 3:
			_x = 0.23125f;
			break;
		}
		
		float alpha = 1;
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;
			
		switch(noteStatus) 
		{
		case 0: //default
			alpha = 1;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 1: //touched
			alpha = 1;
			r = 2.0f;
			g = 2.0f;
			b = 2.0f;
			break;
		case 2: //completed
			alpha = 0;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 3: //failed
			alpha = 1;
			r = 0.1f;
			g = 0.1f;
			b = 0.1f;
			break;
		}

		// timeLength is 1 / gameSpeed seconds, so posOfaSec equals gameSpeed; under float rules
		// gameSpeed 0 gives an infinite timeLength and a posOfaSec of 0.
		float timeLength = 2 / (gameSpeed * 2.0f);
		float posOfaSec = 1 / timeLength;
		
		// tri-mid
		dGLPoint pt = new dGLPoint(_x,_y+((dur*posOfaSec)/2));
		
		// right
		if((cur == 1 && next == 2) || (cur == 2 && next == 3)) {
			pt.X += 0.004166666666667;
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(pt, mSprites.get(3), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(pt, mSprites.get(26), new dGLPoint(r, g, b), alpha, _transform);
		
		// left
		} else if((cur == 3 && next == 2) || (cur == 2 && next == 1)) {
			pt.X -= 0.004166666666667;
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(pt, mSprites.get(4), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(pt, mSprites.get(27), new dGLPoint(r, g, b), alpha, _transform);
		}
	}

	/**
	 * Mirror of drawCurveNoteTop for the gap below a segment's start, placed at _y - dur *
	 * posOfaSec / 2 and keyed on the previous segment's lane; a lane outside 1 to 3 leaves x at
	 * 1.0.
	 */
	void drawCurveNoteBottom(BSGameTab.BSGameTabNotes.NoteStat prevNote, BSGameTab.BSGameTabNotes.NoteStat curNote, float _y, float dur, int noteStatus) 
	{				
		float _x = 1.0f;
		
		int cur = curNote.noteCount;
		int prev = prevNote.noteCount;
		
		switch(cur)
		{
		case 1:
			_x = -0.23125f;
			break;
		case 2:
			_x = 0.0f;
			break;
		case 3:
			_x = 0.23125f;
			break;
		}
		
		float alpha = 1;
		float r = 1.0f;
		float g = 1.0f;
		float b = 1.0f;
			
		switch(noteStatus) 
		{
		case 0: //default
			alpha = 1;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 1: //touched
			alpha = 1;
			r = 2.0f;
			g = 2.0f;
			b = 2.0f;
			break;
		case 2: //completed
			alpha = 0;
			r = 1.0f;
			g = 1.0f;
			b = 1.0f;
			break;
		case 3: //failed
			alpha = 1;
			r = 0.1f;
			g = 0.1f;
			b = 0.1f;
			break;
		}

		float timeLength = 2 / (gameSpeed * 2.0f);
		float posOfaSec = 1 / timeLength;
		
		// tri-mid
		dGLPoint pt = new dGLPoint(_x,_y-((dur*posOfaSec)/2));
		
		// right
		if((cur == 1 && prev == 2) || (cur == 2 && prev == 3)) {
			pt.X += 0.004166666666667;
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(pt, mSprites.get(5), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(pt, mSprites.get(28), new dGLPoint(r, g, b), alpha, _transform);
		
		// left
		} else if((cur == 3 && prev == 2) || (cur == 2 && prev == 1)) {
			pt.X -= 0.004166666666667;
			if(values.curMode != 4) _renderer.drawAtPointWAffineTransform(pt, mSprites.get(6), new dGLPoint(r, g, b), alpha, _transform);
			else _renderer.drawAtPointWAffineTransform(pt, mSprites.get(29), new dGLPoint(r, g, b), alpha, _transform);
		}
	}

	/**
	 * Draws the bar-side effect of a tap-style long note at position 1 to 3 (x ±0.23333333, a
	 * little wider than the 0.23125 note lanes; 0 or another value gives x 0): a wobbling sprite
	 * while held and a two-layer burst once completed. When held, noteStep must lie in 0 to 5 to
	 * index the wobble transforms.
	 */
	void drawLongNoteAni(int position, int noteStatus, int noteStep) 
	{
		dGLPoint pt;
		float _x = 0.0f;
		float bar_location;
		
		if(values.curTab.wtType == 1) bar_location = BSGAMENOTE_BAR_LOCATION;
		else bar_location = BSGAMENOTE_BAR_LOCATION_WHEEL;
		
		switch(position)
		{
		case 1:
			_x = -0.23333333f;
			break;
		case 2:
			_x = 0.0f;
			break;
		case 3:
			_x = 0.23333333f;
			break;
		}
		
		pt = new dGLPoint(_x, bar_location);
		
		if(noteStatus == 1) {
			_renderer.drawAtPointWAffineTransform(pt, mSprites.get(10), new dGLPoint(1, 1, 1), 1, _shortNoteEffectTransform3.get(noteStep));
		} else if(noteStatus == 2) {
			if(noteStep != -1) {
				float oAlpha = (float) AndroidShakeGameUI.cos10[noteStep];
				if(noteStep > 5) noteStep = 5;
				
				_renderer.drawAtPoint(pt, mSprites.get(10), new dGLPoint(1, 1, 1), (float) AndroidShakeGameUI.cos5[noteStep], _shortNoteEffectTransform.get(noteStep));
				_renderer.drawAtPoint(pt, mSprites.get(12), new dGLPoint(1, 1, 1), oAlpha, _shortNoteEffectTransform2.get(noteStep));
			}
		}
	}

	/**
	 * Returns the index of a window edge in the current chart, or -1 for an empty chart. With
	 * withCheck it finds the first note from lastCheckedNote on that ends after curTime (and, when
	 * startTime is set, starts after startTime); without it, the first note from
	 * lastCheckedLastNote on that starts after curTime. No match returns the last index, and the
	 * result becomes the new cursor; e.g. end times 1, 2, 3, curTime 1.5 and cursor 0 give 1.
	 */
	public int findNoteLastPos(double curTime, boolean withCheck) 
	{
		int retVal = -1;
		
		BSGameTab.BSGameTabNotes notes, curSect;
		int count = values.curTab.note.size();
		
		if (count > 0) {
			if(withCheck) {
				notes = values.curTab.note.get(lastCheckedNote);
				for (int i = lastCheckedNote; i<count; i++) {
					curSect = values.curTab.note.get(i);
					if(startTime > -1) {
						if(curSect.startTime > startTime && curSect.endTime > curTime) {
							retVal = i;
							break;
						}
					} else {
						if(curSect.endTime > curTime) {
							retVal = i;
							break;
						}
					}
				}

				// not found then return last
				if (retVal == -1)
					retVal = count - 1;
			} else {
				notes = values.curTab.note.get(lastCheckedLastNote);
				
				for (int i = lastCheckedLastNote; i<count; i++) {
					curSect = values.curTab.note.get(i);
					if(curSect.startTime > curTime) {
						retVal = i;
						break;
					}
				}
			
				// lastPos is not found then return last
				if (retVal == -1)
					retVal = count - 1;
			}
		}
		// The cursors stay untouched for an empty chart.
		if(retVal != -1) {
			if(withCheck) lastCheckedNote = retVal;
			else lastCheckedLastNote = retVal;
			
		}
		return retVal;
	}
	
	/*** note rendering at the current music time ***/
	@Override
	public void render(dGLRenderer renderer, int mode, int frame) {
		
		// Draw-only pass: it reads note states but writes none, and passes noteStep -1 for tap
		// notes, so completed tap notes show no burst here.
		_renderer = renderer;
		
		int curPos = -1;
		int lastPos = -1;
				
		double currentTime = 0;
		double convergeTime = 0;
		
		if(timeLimit > -1 && currentTime > timeLimit) {
			currentTime = timeLimit;
		}
		if(startTime != -1) {
			currentTime = startTime;
		}
		
		// The sound's current music time is the time used for the rest of this pass.
		currentTime = BSGameSound.mCurrentMusicTime;
		
		// A note is drawn at (startTime - (currentTime - convergeTime)) * posOfaSec, which equals
		// the bar height when the note is due; at gameSpeed 2 a note due 0.5 s from now sits 1.0
		// above the bar.
		double timeLength = 2 / (gameSpeed * 2.0f);
		double posOfaSec = 1 / timeLength;
		double bar_location = BSGAMENOTE_BAR_LOCATION - .25f * posOfaSec;
		
		// The bar height is chosen by wtType, 2 meaning the wheel bar, replacing the value
		// computed just above.
		if(values.curTab.wtType == 2)
			bar_location = BSGAMENOTE_BAR_LOCATION_WHEEL;
		else
			bar_location = BSGAMENOTE_BAR_LOCATION;
		
		// convergeTime is how long after its due time a note takes to fall from the bar to height
		// 0.
		convergeTime = bar_location / posOfaSec;
		
		// Notes ending before startNote, that is below height -0.25 * posOfaSec, are dropped; a
		// note starting at endNote would be drawn at height 1 + 4.5 * posOfaSec, so the window
		// reaches 4.5 s beyond height 1.
		double startNote = currentTime - (.25f + (convergeTime));
		double endNote = currentTime + (timeLength - (convergeTime)) + 4.5f;
		
		// limit
		if(timeLimit > -1 && endNote > timeLimit + (timeLength - (convergeTime)) + 4.5f)
			endNote = timeLimit + (timeLength - (convergeTime)) + 4.5f;
		// The test always passes for the start computed above, so with startTime set the window
		// start becomes startTime - 1.25 - convergeTime.
		if(startTime > -1 && startNote > currentTime - (1.25f + (convergeTime)))
			startNote = startTime - (1.25f + (convergeTime));
		
		curPos = findNoteLastPos(startNote, true);
		lastPos = findNoteLastPos(endNote, false);
		
		int noteStep = 0;
		

		if(curPos != -1) {
		
			// Walking from the latest note back to the earliest draws notes nearer the bar over
			// later ones.
			for(int i=lastPos;i>=curPos;i--) {
				
				BSGameTab.BSGameTabNotes note = values.curTab.note.get(i);
				int status = note.noteStatus;
				float _startTime = (float) note.startTime;
				
				if(values.curTab.wtType == 1) {
					
					// noteType 1 goes to drawShortNote, 2 to drawLongNote once per segment, and
					// any other value to drawNoteShake.
					if(note.noteType == 1) {
						
						int noteCount = note.mNoteStat.get(0).noteCount;
						noteStep = -1;
						float y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							
						switch(noteCount)
						{
						case 1:
							drawShortNote(1, y, status, noteStep);
							break;
						case 2:
							drawShortNote(2, y, status, noteStep);
							break;
						case 3:
							drawShortNote(3, y, status, noteStep);
							break;
						}
					}
					
					else if(note.noteType == 2)
					{						
						for(int j=0;j<note.countNotes;j++) {
							BSGameTab.BSGameTabNotes.NoteStat noteStatus = note.mNoteStat.get(j);
							double y = (noteStatus.startTime - (currentTime - convergeTime)) * posOfaSec;
							float toeY = (float) ((float) (note.endTime + 0.2 - (currentTime - convergeTime)) * posOfaSec);
							float dur = (float) ( noteStatus.duration * posOfaSec);
							
							BSGameTab.BSGameTabNotes.NoteStat prevNote = note._emptyStat;
							BSGameTab.BSGameTabNotes.NoteStat nextNote = note._emptyStat;
							
							// The first and last segments get note._emptyStat as the missing
							// neighbour.
							if(j != 0) prevNote = note.mNoteStat.get(j-1);
							if(j != note.countNotes-1) nextNote = note.mNoteStat.get(j+1);

							drawLongNote(note.mNoteStat.get(j), (float) y, dur, prevNote, nextNote, note.noteStatus);
						}
					}
					
					else
					{
						noteStep = note.countingStatus;
						float y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
						
						drawNoteShake(y, status, noteStep, note);
					}
								
				} else if(values.curTab.wtType == 2) {
					
					// Wheel charts read only the first stat, whose noteCount 1 to 5 selects right
					// tap, left tap, right long, left long or shake.
					BSGameTab.BSGameTabNotes.NoteStat noteStatus = note.mNoteStat.get(0);
					int noteCount = noteStatus.noteCount;			
					noteStep = -1;
					float y = (_startTime - ((float) currentTime - (float) convergeTime)) * (float) posOfaSec;
					
					switch(noteCount)
					{
						case 1:
							drawWheelNoteRight(y, status, noteStep, note);
							break;
						case 2:
							drawWheelNoteLeft(y, status, noteStep, note);
							break;
						case 3:
							noteStep = -1;
							y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							float toeY = (float) ( (note.endTime - (currentTime - convergeTime)) * posOfaSec);
							float dur = (float) ( noteStatus.duration * posOfaSec);
							// This convergeTime keeps its value for the rest of the loop; for
							// wheel charts it equals the wheel value already in use.
							convergeTime = BSGAMENOTE_BAR_LOCATION_WHEEL / posOfaSec;
							status = note.noteStatus;
							
							drawWheelLongNoteRight(y, dur, status, noteStep, note);
							break;
						case 4:
							noteStep = note.countingStatus;
							y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							toeY = (float) ( (note.endTime - (currentTime - convergeTime)) * posOfaSec);
							dur = (float) ( noteStatus.duration * posOfaSec);
							convergeTime = BSGAMENOTE_BAR_LOCATION_WHEEL / posOfaSec;
							status = note.noteStatus;
							
							drawWheelLongNoteLeft(y, dur, status, noteStep, note);
							break;
						case 5:
							drawNoteShake(y, status, noteStep, note);
							break;
					}
				}
			}
		}
		
		// Closing overlays are drawn after the notes so they cover them: slot 16 near the top,
		// strip 38 at 1.04375 and strip 39 at -0.04375.
		_renderer.drawAtPoint(new dGLPoint(0,.9427083f), mSprites.get(16), new dGLPoint(1, 1, 1), 1);
		_renderer.drawAtPoint(new dGLPoint(0,1.04375f), mSprites.get(38), new dGLPoint(1, 1, 1), 1);
		_renderer.drawAtPoint(new dGLPoint(0,-.04375f), mSprites.get(39), new dGLPoint(1, 1, 1), 1);
	}
	
	/*** note rendering at the given time, updating note states ***/
	@Override
	public void render(dGLRenderer renderer, double currentTime) {
		
		// Timed pass for the game loop: besides drawing, it judges misses, holds and completions
		// against currentTime, writes noteStatus and countingStatus, shortens held segments and
		// calls the score helpers. noteStatus 0 is waiting, 1 held, 2 completed, 3 failed. Each
		// note's status is read once into status, so helpers that take it as an argument show a
		// change made here on the next frame.
		_renderer = renderer;
		
		int curPos = -1;
		int lastPos = -1;
		
		double timeLength = 2 / (gameSpeed * 2.0f);
		double posOfaSec = 1 / timeLength;
		
		double convergePoint;
		// Here the bar height follows the play style, not wtType as in the draw-only pass.
		if(BSGameOption.bsGameOption.select == 1) convergePoint = BSGAMENOTE_BAR_LOCATION; 
		else convergePoint = BSGAMENOTE_BAR_LOCATION_WHEEL;
		double convergeTime = convergePoint / posOfaSec;
		
		double startNote = currentTime - (.25f + (convergeTime));
		double endNote = currentTime + (timeLength - (convergeTime)) + 4.5f;
		
		// limit
		if(timeLimit > -1 && endNote > timeLimit - convergePoint*posOfaSec) {
			endNote = timeLimit;
		}
		
		if(startTime > -1 && startNote > startTime - convergePoint*posOfaSec) {
			startNote = startTime;
		}

		curPos = findNoteLastPos(startNote, true);
		lastPos = findNoteLastPos(endNote, false);
		
		int noteStep = 0;
		
		if(curPos != -1) {
		
			for(int i=lastPos;i>=curPos;i--) {
				
				BSGameTab.BSGameTabNotes note = values.curTab.note.get(i);
				int status = note.noteStatus;
				float _startTime = (float) note.startTime;
				
				if(values.curTab.wtType == 1) {
					
					if(note.noteType == 1) {
						// An empty stat list ends the whole call, so the remaining notes and the
						// closing overlays are skipped for this frame.
						if(note.mNoteStat == null || note.mNoteStat.size() == 0) return;
						
						int noteCount;
						noteCount = note.mNoteStat.get(0).noteCount;
						
						noteStep = -1;
						float y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							
						switch(noteCount)
						{
						
						case 1:
							// Miss rule: a waiting note more than 0.25 s past its start fails, and
							// countingStatus -1 keeps calcFailScore from running again for it. The
							// local status stays 0, so this frame still draws it as waiting.
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							} else if(status == 2) {
								// noteStep takes the counter before it advances, and the counter
								// drops to -1 once it passes 10, so burst steps 0 to 9 are drawn
								// over ten frames and then nothing.
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(note.countingStatus > 10) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
								
								// A completed note stops scrolling and is drawn on the bar.
								y = BSGAMENOTE_BAR_LOCATION;
							}
							
							drawShortNote(1, y, status, noteStep);
							break;
						// Lanes 2 and 3 follow the lane 1 rules with their own x position.
						case 2:
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							} else if(status == 2) {
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(note.countingStatus > 10) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
									 
								y = BSGAMENOTE_BAR_LOCATION;
							}
							
							drawShortNote(2, y, status, noteStep);
							
							break;
						case 3:
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							} else if(status == 2) {
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(note.countingStatus > 10) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
								
								y = BSGAMENOTE_BAR_LOCATION;
							}
							
							drawShortNote(3, y, status, noteStep);
							break;
						}
					}
					
					else if(note.noteType == 2)
					{	
						// notetype = long
						noteStep = -1;
						// Lane for drawLongNoteAni, taken from the held segment or, when
						// completed, from the last segment; it stays 0 otherwise.
						int position = 0;
						
						for(int j=0;j<note.countNotes;j++) {
							BSGameTab.BSGameTabNotes.NoteStat noteStatus = note.mNoteStat.get(j);
							double y = (noteStatus.startTime - (currentTime - convergeTime)) * posOfaSec;
							// toeY is the note's end plus 0.2 s converted to height; when it drops
							// below the bar while held, the hold is judged.
							float toeY = (float) ((float) (note.endTime + 0.2 - (currentTime - convergeTime)) * posOfaSec);
							
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							}
							
							// The tap action decides whether the current touch rests on the last
							// segment's lane: yes completes the note and restarts its counter at
							// 0, no fails it. This cast expects the tap action, which the
							// constructor builds only when select is 1.
							if(toeY < BSGAMENOTE_BAR_LOCATION && status == 1) {

								if(!((BSGameAction_Tap)delegate).chkNoteSnapPoint(note.curTouch, note.mNoteStat.get(note.countNotes-1).noteCount)) {
									note.noteStatus = 3;
									if(note.countingStatus > -1) {
										calcFailScore();
										note.countingStatus = -1;
									}
								} else {
									note.noteStatus = 2;
									note.countingStatus = 0;
								}
							}
							
							// Holding a segment more than 0.375 s past that segment's end fails
							// the note.
							if(noteStatus.isTouching && status == 1) {
								if(currentTime - .375f > noteStatus.endTime) {
									
									note.noteStatus= 3;
									if(note.countingStatus > -1) {
										calcFailScore();
										note.countingStatus = -1;
									}
								}
							}
							
							float dur = (float) ( noteStatus.duration * posOfaSec);
							
							BSGameTab.BSGameTabNotes.NoteStat prevNote = note._emptyStat;
							BSGameTab.BSGameTabNotes.NoteStat nextNote = note._emptyStat;
							
							if(j != 0) prevNote = note.mNoteStat.get(j-1);
							if(j != note.countNotes-1) nextNote = note.mNoteStat.get(j+1);
							
							 // From here convergeTime uses the tap bar, and the value persists
							 // into the remaining segments and notes of this pass.
							 convergeTime = BSGAMENOTE_BAR_LOCATION / posOfaSec;				
							 
							 // While held, the segment's start moves to now and its duration
							 // shrinks to what remains (0 once past its end), and y becomes
							 // convergeTime * posOfaSec, the bar height, so the body is consumed
							 // from the bar upward; this rewrites the note's chart data.
							 if(noteStatus.isTouching && status == 1 && status != 3) {
									noteStatus.startTime = currentTime;
									
									
									if(noteStatus.endTime > currentTime) 
										noteStatus.duration = noteStatus.endTime - currentTime;
									else 
										noteStatus.duration = 0;
									
									dur = (float) ( noteStatus.duration * posOfaSec);
									
									y = (currentTime - (currentTime - convergeTime)) * posOfaSec;
									
									position = noteStatus.noteCount;
								}
							 // Refreshing status lets the draw and counters below see this frame's
							 // judgement.
							 status = note.noteStatus;
							 
							drawLongNote(note.mNoteStat.get(j), (float) y, dur, prevNote, nextNote, note.noteStatus); 
							
							if(status == 2) {
								position = noteStatus.noteCount;
							}
						}
						
						// Hold scoring: calcScoreOnly runs once more than 0.01 s have passed since
						// its last call and calcScore once more than 0.14 s have; with frames 1/60
						// s apart the first fires every frame and the second every ninth frame,
						// about 0.15 s.
						if(currentTime - note.lastCheckedTime2 > 0.01 && status == 1) {
							note.lastCheckedTime2 = (float) currentTime;
							calcScoreOnly();
						}				
						

						if(currentTime - note.lastCheckedTime > 0.14 && status == 1) {
							note.lastCheckedTime = (float) currentTime;
							calcScore();
						}
							
						// Held notes loop the counter through 0 to 5 for the six wobble
						// transforms; completed ones run burst steps 0 to 9 once, then -1.
						if(status == 1) {
							noteStep = note.countingStatus;
							note.countingStatus += 1;
							if(note.countingStatus > 5) note.countingStatus = 0;
						} else if(status == 2 && note.countingStatus > -1) {
							noteStep = note.countingStatus;
							note.countingStatus += 1;
							if(note.countingStatus > 10) {
								note.countingStatus = -1;
								noteStep = -1;
							}
						}
						
						// Called for every status; drawLongNoteAni draws only for 1 and 2.
						drawLongNoteAni(position, status, noteStep);			
					}
					
					else
					{
						noteStep = note.countingStatus;
						float y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
					
						// While waiting, the counter drives the idle animation, kept within 0 to 7
						// by resetting to 0 once the step passes 7.
						if(status == 0) {
							if(note.countingStatus > -1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								if(noteStep > 7) {
									note.countingStatus = 0;
									noteStep = 0;
								}
							}
							// Same 0.25 s miss rule as tap notes; the status just set to 3 makes
							// the guard true, and later frames no longer enter this branch.
							if(currentTime - .25f > _startTime) {
								note.noteStatus = 3;
								if(note.noteStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							}
						}
						else if (status == 2) {
							// Completed shake bursts test the step before advancing, so steps 0 to
							// 10 are drawn, one more than tap notes.
							if(note.countingStatus > -1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								if(noteStep > 10) {
									note.countingStatus = -1;
									noteStep = -1;
								}
							}
							
							y = BSGAMENOTE_BAR_LOCATION;
						}
						
						drawNoteShake(y, status, noteStep, note);
					}
								
				} else if(values.curTab.wtType == 2) {
					
					// Wheel charts: the first stat's noteCount picks the note kind, judged against
					// the wheel bar.
					BSGameTab.BSGameTabNotes.NoteStat noteStatus = note.mNoteStat.get(0);
					int noteCount = noteStatus.noteCount;			
					noteStep = -1;
					float y = (_startTime - ((float) currentTime - (float) convergeTime)) * (float) posOfaSec;
					
					switch(noteCount)
					{
						case 1:
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							} else if(status == 2) {
								// Wheel bursts end once the counter passes 4, so steps 0 to 3 are
								// drawn.
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(note.countingStatus > 4) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
														 
								y = BSGAMENOTE_BAR_LOCATION_WHEEL;
							}
							
							drawWheelNoteRight(y, status, noteStep, note);
							break;
						case 2:
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							} else if(status == 2) {
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(note.countingStatus > 4) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
								
								y = BSGAMENOTE_BAR_LOCATION_WHEEL;
							}
							
							drawWheelNoteLeft(y, status, noteStep, note);
							
							break;
						// Right long note: unlike tap-style long notes, it completes as soon as
						// its end passes the wheel bar while held, with no lane check.
						case 3:
							noteStep = -1;
							y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							float toeY = (float) ( (note.endTime - (currentTime - convergeTime)) * posOfaSec);
							
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							}
							if(toeY < BSGAMENOTE_BAR_LOCATION_WHEEL && status == 1) {
								note.noteStatus = 2;
							}
							
							float dur = (float) ( noteStatus.duration * posOfaSec);
							convergeTime = BSGAMENOTE_BAR_LOCATION_WHEEL / posOfaSec;
							status = note.noteStatus;
							
							// While held, the note start is pinned to now and the body shrinks
							// from the wheel bar, as for tap-style holds.
							if(status == 1) {
								noteStatus.startTime = currentTime;
								
								if(noteStatus.endTime > currentTime) 
									noteStatus.duration = noteStatus.endTime - currentTime;
								else 
									noteStatus.duration = 0;
								
								dur = (float) ( noteStatus.duration * posOfaSec);
								
								y = (float) ( (currentTime - (currentTime - convergeTime)) * posOfaSec);
							}
							
							
							// Same hold scoring cadence as tap-style long notes: 0.01 s for
							// calcScoreOnly, 0.14 s for calcScore.
							if(currentTime - note.lastCheckedTime2 > 0.01 && status == 1) {
								note.lastCheckedTime2 = (float) currentTime;
								calcScoreOnly();
							}
							

							if(currentTime - note.lastCheckedTime > 0.14 && status == 1) {
								note.lastCheckedTime = (float) currentTime;
								calcScore();
							}
								
							if(status == 1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								if(note.countingStatus > 5) note.countingStatus = 0;
							} else if(status == 2 && note.countingStatus > -1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								if(note.countingStatus > 4) {
									note.countingStatus = -1;
									noteStep = -1;
								}
							}
							
							drawWheelLongNoteRight(y, dur, status, noteStep, note);
							break;
						// Left long note: same rules as the right one, except that noteStep starts
						// from the note's counter.
						case 4:
							noteStep = note.countingStatus;
							y = (float) ( (_startTime - (currentTime - convergeTime)) * posOfaSec);
							toeY = (float) ( (note.endTime - (currentTime - convergeTime)) * posOfaSec);
							
							if((currentTime - .25f > _startTime) && status == 0) {
								note.noteStatus = 3;
								if(note.countingStatus > -1) {
									calcFailScore();
									note.countingStatus = -1;
								}
							}
							if(toeY < BSGAMENOTE_BAR_LOCATION_WHEEL && status == 1) {
								note.noteStatus = 2;
							}
							
							dur = (float) ( noteStatus.duration * posOfaSec);
							convergeTime = BSGAMENOTE_BAR_LOCATION_WHEEL / posOfaSec;
							status = note.noteStatus;
							
							if(status == 1) {
								noteStatus.startTime = currentTime;
								
								if(noteStatus.endTime > currentTime) 
									noteStatus.duration = noteStatus.endTime - currentTime;
								else 
									noteStatus.duration = 0;
								
								dur = (float) ( noteStatus.duration * posOfaSec);
								
								y = (float) ( (currentTime - (currentTime - convergeTime)) * posOfaSec);
							}
							
							if(currentTime - note.lastCheckedTime2 > 0.01 && status == 1) {
								note.lastCheckedTime2 = (float) currentTime;
								calcScoreOnly();
							}
							

							if(currentTime - note.lastCheckedTime > 0.14 && status == 1) {
								note.lastCheckedTime = (float) currentTime;
								calcScore();
							}
								
							if(status == 1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								if(note.countingStatus > 5) note.countingStatus = 0;
							} else if(status == 2 && note.countingStatus > -1) {
								noteStep = note.countingStatus;
								note.countingStatus += 1;
								// When the completed burst ends, this break skips the frame's
								// draw; later frames pass noteStep -1 from the counter, which
								// draws nothing for a completed note.
								if(note.countingStatus > 4) {
									note.countingStatus = -1;
									break;
								}
							}
							
							drawWheelLongNoteLeft(y, dur, status, noteStep, note);
							break;
						// Shake note on a wheel chart, with the same idle and burst counters as on
						// a tap chart.
						case 5:
							if(status == 0) {
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(noteStep > 7) {
										note.countingStatus = 0;
										noteStep = 0;
									}
								}
								
								if(currentTime - .25f > _startTime && status == 0) {
									note.noteStatus = 3;
									if(note.countingStatus > -1) {
										calcFailScore();
										note.countingStatus = -1;
									}
								}
							} else if (status == 2) {
								if(note.countingStatus > -1) {
									noteStep = note.countingStatus;
									note.countingStatus += 1;
									if(noteStep > 10) {
										note.countingStatus = -1;
										noteStep = -1;
									}
								}
								
								y = BSGAMENOTE_BAR_LOCATION_WHEEL;
							}
							
							drawNoteShake(y, status, noteStep, note);
							break;
					}
				}
			}
		}
		
		// Overlays as in the draw-only pass, skipped when the empty-stat return fires.
		_renderer.drawAtPoint(new dGLPoint(0,.9427083f), mSprites.get(16), new dGLPoint(1, 1, 1), 1);
		_renderer.drawAtPoint(new dGLPoint(0,1.04375f), mSprites.get(38), new dGLPoint(1, 1, 1), 1);
		_renderer.drawAtPoint(new dGLPoint(0,-.04375f), mSprites.get(39), new dGLPoint(1, 1, 1), 1);
	}
}
