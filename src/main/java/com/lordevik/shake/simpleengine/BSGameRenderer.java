/*
 * OpenGL ES 1.x renderer that sets a perspective projection and, each frame, clears the screen and
 * delegates drawing to mGameUI, which must be assigned before the surface is created. Frames are
 * throttled to about 30 per second. Nothing is drawn while paused, which is the starting state
 * until togglePause is called.
 */
package com.lordevik.shake.simpleengine;

import android.graphics.Bitmap;
import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BSGameRenderer implements GLSurfaceView.Renderer{

	public float _width=320;
	public float _height=480;
	public float curlupheight = 0;
	public boolean fAnimPaused = true;
	private long startTime = 0;
	public Bitmap testBitmap;
	
	public void togglePause() {
		if (fAnimPaused) {
			fAnimPaused = false;
		}
		else {
			fAnimPaused = true;
		}
	}
	
    public void onDrawFrame(GL10 gl){
		if (fAnimPaused)
            return;  
		GL11 g = (GL11)gl;

		// Sleeps away the rest of a 33 ms frame, e.g. 20 ms elapsed gives a 13 ms sleep, and
		// restarts the timer after the sleep so the next frame is measured from here.
		double endTime = System.currentTimeMillis();
		double dt = endTime - startTime;
		
		if (dt < 33) {
			try {
				Thread.sleep((long)(33 - dt));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		startTime = System.currentTimeMillis();
		
		g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);                    // clear screen and depth buffer
		g.glClearColor(0, 0, 0, 1f);
		  
		g.glEnable(GL10.GL_BLEND);
		g.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		  
		g.glLoadIdentity();                                  // load the identity matrix
		 
		// Moves the UI half a unit down and one unit into the scene, between the frustum's near
		// plane at 0.001 and far plane at 3.7.
		g.glTranslatef( 0, -0.5f, -1.0f);
	 
		mGameUI.render(g);
		
		g.glDisable(GL10.GL_BLEND);
    }
    public void onSurfaceChanged(GL10 gl, int width, int height){
		_width = width;
        _height = height;
		gl.glViewport(0, 0, (int)_width, (int)_height);                 
		gl.glClearColor(0, 0, 0, 1f);   
	}
	
	public BSGameUI mGameUI;
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		GL11 g = (GL11)gl;

		// GLSurfaceView calls this before onSurfaceChanged, so on a first surface _width and
		// _height still hold the 320x480 defaults.
		float widthexpand = 1.f;
		g.glMatrixMode(GL10.GL_PROJECTION);    // Projection(좌표계)를 조정함

	    float pro_near = 0.001f;
	    float pro_far = 3.7f;
	    float pro_top = pro_near;
		
	    // Screens taller than 3:2 raise the frustum top, e.g. 480x800 gives (800 − 720)/720 ≈
	    // 0.111 and a top 1.111 times larger. Wider screens widen it instead, e.g. 600x800 gives
	    // 600/533.3 = 1.125, while 320x480 keeps both at 1.
	    float nxtHeight = 1.5f*_width;
		if(_height > nxtHeight) {
			curlupheight = (_height-nxtHeight)/nxtHeight;
			pro_top = pro_near*(1.f+curlupheight);
		} 
		else {
			widthexpand = _width/(_height*2/3); 
		}
	    g.glFrustumf(-pro_near*widthexpand*1.f/3.f, pro_near*widthexpand*1.f/3.f, -pro_top/2, pro_top/2, pro_near, pro_far);// Projection matrix 셋팅. 좌우 1.f가 이미지를 조절하면 적용
    
	    g.glViewport(0, 0,  (int)_width,  (int)_height);        //Surface Resize 이벤트                                                                                                                                     

	    g.glMatrixMode(GL10.GL_MODELVIEW);    // Model view (모델의 시점)을 조절함
	    
	    g.glDisable(GL10.GL_DEPTH_TEST);     // 3D
	    g.glDisable(GL10.GL_LIGHTING);       // 조명
	    g.glEnable(GL10.GL_BLEND);			 // texture alpha of image !!
	    g.glEnable(GL10.GL_TEXTURE_2D);
	    g.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	    
	    g.glEnableClientState(GL10.GL_VERTEX_ARRAY);    // simplegl에 사용되는 옵션 
	    g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    g.glClearColor(0, 0, 0, 1.f);
	    g.glDisable(GL10.GL_TEXTURE_2D);
	    g.glDisable(GL10.GL_BLEND);			 // texture alpha of image !!
	    
		mGameUI.loadTextures(g);
		
		GLDebugHelper.wrap(g, GLDebugHelper.CONFIG_CHECK_GL_ERROR | GLDebugHelper.CONFIG_CHECK_THREAD | GLDebugHelper.CONFIG_LOG_ARGUMENT_NAMES, null);

    }
}
