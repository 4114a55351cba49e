/*
 * Plain mutable holder for one animation's state, filled and read directly by game code.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.simplegl.dGLPoint;

public class BSGameAnimation {
	public float mag = 0;
	public float alpha = 0f;
	public dGLPoint prev;
	public dGLPoint next;
	public int tag;
	public int curStep = 0;
	public int position = 0;
	public float startSec = 0;
	public float durSec = 0;
}
