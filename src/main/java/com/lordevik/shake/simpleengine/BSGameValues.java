/*
 * Holds per-game state shared through the static bsGameValues: score, life, fever, combo,
 * judgement counts, input tracking and the current chart. alloc replaces the shared instance with
 * a freshly reset one, and init restores starting values such as life 120 and an empty BSGameTab.
 */
package com.lordevik.shake.simpleengine;

import java.util.Hashtable;
import java.util.Map;

public class BSGameValues {
	
	// Common Values Section
	public static BSGameValues bsGameValues;
	public int curMode, life, fever;
	public int direction, combo, maxCombo, booster;
	public int wheelStep, wheelStep2;
	public float angle, accel, lastTime;
	public boolean startFlash;
	// tab
	public BSGameTab curTab = null;
	
	// Combos
	public BSGameAnimation chkAni;
	
	// Touch Check
	public Map<Object, Object> touchStep;
	public int isWheeling;
	
	// Judgement Count
	public int countOfGood, countOfGreat, countOfMiss, countOfBad;
	
	public static BSGameValues alloc() {
		bsGameValues = new BSGameValues();
		return bsGameValues;
	}
	
	public BSGameValues() {
		init();
	}
	
	public void init() {
		chkAni = null;
		score = fever = 0;
		life = 120;
		booster = 0;
		combo = 0;
		startFlash = true;
		countOfBad = 0;
		countOfGood = 0;
		countOfGreat = 0;
		countOfMiss = 0;
		maxCombo = 0;
		
		touchStep = new Hashtable<Object, Object>();
		isWheeling = 0;
		direction = 0;
		wheelStep = wheelStep2 = 0;
		angle = accel = 0;
		curMode = 0;
		curTab = new BSGameTab();
	}

	/**
	 * Raises maxCombo to the current combo when that is higher, so calling it after each hit keeps
	 * the best run.
	 */
	public int maxCombo() {
		if(maxCombo < combo) maxCombo = combo;
		return maxCombo;
	}

	public int score;
}
