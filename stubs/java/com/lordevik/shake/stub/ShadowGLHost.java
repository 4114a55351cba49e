// Stand-in for the GL host of GLSurfaceView, as a Robolectric shadow (listed in
// robolectric.properties): this host gives the view no surface, so this plays its part with a GL11
// that draws nothing. Each time the view is resumed its renderer gets onSurfaceCreated and
// onSurfaceChanged (the context is not kept over a pause, as on a device), then onDrawFrame about
// every 33 ms on the main looper until the view is paused.
package com.lordevik.shake.stub;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLHost extends ShadowGLSurfaceView {
	static final long FRAME_MS = 33;
	static final GL11 GL = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
			(proxy, method, args) -> none(method.getReturnType()));

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private boolean resumed;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!resumed) return;
			renderer.onDrawFrame(GL);
			if (resumed) main.postDelayed(this, FRAME_MS);
		}
	};
	private final Runnable surface = new Runnable() {
		@Override
		public void run() {
			if (!resumed) return;
			renderer.onSurfaceCreated(GL, null);
			int w = view.getWidth(), h = view.getHeight();
			if (w == 0 || h == 0) {
				w = view.getResources().getDisplayMetrics().widthPixels;
				h = view.getResources().getDisplayMetrics().heightPixels;
			}
			renderer.onSurfaceChanged(GL, w, h);
			main.postDelayed(frame, FRAME_MS);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	@Override
	protected void onResume() {
		if (resumed || renderer == null) return;
		resumed = true;
		main.post(surface);
	}

	@Implementation
	@Override
	protected void onPause() {
		resumed = false;
		main.removeCallbacks(surface);
		main.removeCallbacks(frame);
	}

	private static Object none(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return null;
	}
}
