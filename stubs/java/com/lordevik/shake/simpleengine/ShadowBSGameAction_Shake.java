// Stand-in for the native library dShakeEngine (not in the repository), as a Robolectric shadow:
// a plain follower of one finger around the wheel, not a recogniser. It calls back
// gestureInput(input, angle, acc, stat): stat 1 when the finger goes down; stat 2 each time the
// drag has turned STEP degrees one way around the wheel, with input 1 for clockwise (the way the
// wheel's angle grows) or 2, and the wheel's angle; stat 3 when it lifts, with input 3 or 4 by
// the way of its last move (0 if it never turned) and acc its speed in degrees a second.
// setDrawTouchAni gets the finger's lane: 1 left, 2 middle, 3 right third of the screen.
// Like the library, it calls back into Java by name.
package com.lordevik.shake.simpleengine;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.lordevik.shake.simpleengine.BSGameAction_Shake", isInAndroidSdk = false)
public class ShadowBSGameAction_Shake {
	static final float STEP = 20f;

	@RealObject
	private Object real;
	private float width, centerX, centerY;
	private int finger = -1;
	private int way;
	private float base, turned, pending, last, lastTime, speed;

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected void initGesture(int widthPixel, int heightPixel) {
		// The wheel is drawn across the screen's middle, near its bottom.
		width = widthPixel;
		centerX = widthPixel / 2f;
		centerY = heightPixel * 0.82f;
		finger = -1;
	}

	@Implementation
	protected void touchBegin(int id, int x, int y, float diffTime, float angle) {
		if (finger != -1) return;
		finger = id;
		way = 0;
		base = angle;
		turned = pending = speed = 0;
		last = around(x, y);
		lastTime = diffTime;
		call("setDrawTouchAni", id, lane(x), false);
		call("gestureInput", 0, angle, 0, 1);
	}

	@Implementation
	protected void touchMoved(int id, int x, int y, float diffTime) {
		if (id != finger) return;
		follow(x, y, diffTime);
		call("setDrawTouchAni", id, lane(x), false);
		if (Math.abs(pending) >= STEP) {
			int input = pending > 0 ? 1 : 2;
			pending = 0;
			call("gestureInput", input, base + turned, 0, 2);
		}
	}

	@Implementation
	protected void touchEnded(int id, int x, int y, float diffTime) {
		if (id != finger) return;
		follow(x, y, diffTime);
		finger = -1;
		call("setDrawTouchAni", id, lane(x), true);
		call("gestureInput", way == 0 ? 0 : way + 2, base + turned, speed, 3);
	}

	@Implementation
	protected void setCurrentAngle(float angle) {
		base = angle;
		turned = 0;
	}

	@Implementation
	protected void clearPoint() {
		finger = -1;
	}

	@Implementation
	protected void unloadGesture() {
		finger = -1;
	}

	private void follow(int x, int y, float time) {
		float now = around(x, y);
		float d = now - last;
		if (d > 180) d -= 360;
		else if (d < -180) d += 360;
		if (d != 0) way = d > 0 ? 1 : 2;
		if (time > lastTime) speed = Math.abs(d) / (time - lastTime);
		turned += d;
		pending += d;
		last = now;
		lastTime = time;
	}

	private void call(String name, Object... args) {
		for (Class<?> c = real.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(name)) continue;
				try {
					m.setAccessible(true);
					m.invoke(real, args);
					return;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	// Degrees around the wheel's centre, growing clockwise on the screen.
	private float around(int x, int y) {
		return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
	}

	private int lane(int x) {
		return x < width / 3 ? 1 : x < width * 2 / 3 ? 2 : 3;
	}
}
