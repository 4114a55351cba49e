/*
 * Wraps an OpenGL ES 2D texture, filled either from an Android Bitmap or by native loaders in the
 * dShakeEngine library. It keeps the GL id, a width and height, and a value derived from the
 * height. On the Bitmap path, loadBitmap must come before loadGLTexture, which converts the pixels
 * to RGBA bytes, uploads them through myTexImage2D and then recycles the bitmap. On the native
 * path, setNativeFileName comes before loadGLTextureNatively. unloadTexture() passes the stored id
 * back to native code.
 */
package com.lordevik.shake.simplegl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class dGLTexture {
	public int mTextureId;
	private Bitmap mBitmap;
	private float _width;
	private float _height;
	private float _refVal;
	public String _fileName;
	public int _fileType;
	
	public dGLTexture()
	{
		// -1 marks a texture that has no GL id yet.
		mTextureId = -1;
		_width = 0;
		_height = 0;
		_refVal = 0;
		_fileName = null;
		_fileType = 0;
	}
	
    static 
    {
    	// Runs when the class initializes, so the native methods below are linked before any
    	// instance can call them.
    	System.loadLibrary("dShakeEngine");
    }
    
    public native int loadPNGTexture(final String fileName);
    public native int loadJPEGTexture(final String fileName);
    public native void unloadTexture(final int id);

    public void loadBitmap(Bitmap bitmap, float width, float height)
    {
    	this.mBitmap = bitmap;
    	set_width(width);
        set_height(height);
        // For height 1 this gives 2048/(960*1) ≈ 2.133. A height of 0 yields Infinity rather than
        // an exception.
        this.set_refVal((2048.0f/(960.0f*height)));
    }
    
    public void setWidthHeight(float width, float height)
    {
    	set_width(width);
        set_height(height);
        this.set_refVal((2048.0f/(960.0f*height)));
    }
    
    public void setNativeFileName(String fileName, int fileType)
    {
    	this._fileName = fileName;
    	this._fileType = fileType;
    }
    
    public void loadGLTextureNatively()
    {
    	// Uses the PNG loader with the stored name, and the id it returns replaces mTextureId.
    	mTextureId = loadPNGTexture(this._fileName);
    }
    
    
	public void loadGLTexture(GL10 gl) {
		
		// loading texture
		GL11 gl11 = (GL11)gl;
		gl11.glEnable(GL10.GL_TEXTURE_2D);
		
		int[] textures = new int[1];
		
		gl11.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		  
		// The new name is bound before the parameters and pixel data are set, so they apply to
		// this texture.
		gl11.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		  
		gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
			    GL10.GL_LINEAR);
		gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
			    GL10.GL_LINEAR);
		  
		gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
			    GL10.GL_REPEAT);
		gl11.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
			    GL10.GL_REPEAT);
		
		myTexImage2D(gl);
		
		gl11.glDisable(GL10.GL_TEXTURE_2D);
		  
		// A recycled bitmap can't be read again, so another upload needs a fresh loadBitmap call
		// first.
		mBitmap.recycle();
		System.gc();
	}
	
	public void unloadTexture() {
		unloadTexture(mTextureId);
	}

	private void myTexImage2D(GL10 gl) {

		int[] intBuffer = dGLTexture.extractPixels(mBitmap);

		// Four bytes per pixel: a 2x2 bitmap gives 4 ints and 16 bytes.
		byte[] byteBuffer = new byte[intBuffer.length * 4];
		int j = 0;

		for (int i = 0; i < intBuffer.length; i++) {
			int word = intBuffer[i];

			// Bitmap ints are ARGB. Reordering them to R, G, B, A matches GL_RGBA, so 0x80FF4020
			// becomes the bytes FF 40 20 80.
			byteBuffer[j++] = (byte) ((word >> 16) & 0xff); // R
			byteBuffer[j++] = (byte) ((word >> 8) & 0xff); // G
			byteBuffer[j++] = (byte) (word & 0xff); // B
			byteBuffer[j++] = (byte) (word >> 24); // alpha
		}

		ByteBuffer byteBufferDirect = ByteBuffer.wrap(byteBuffer);

		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
				mBitmap.getWidth(), mBitmap.getHeight(), 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, byteBufferDirect);
	}
	
	public static int[] extractPixels(Bitmap bitmap)
	{
		int x = 0, y = 0;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Reads the whole bitmap from (0,0) with stride w, so pixels come out row by row.
		bitmap.getPixels(pixels, 0, w, x, y, w, h);

		return pixels;
	}

	public void unloadTexture(GL10 gl) {
	}

	public float get_width() {
		return _width;
	}

	public void set_width(float _width) {
		this._width = _width;
	}

	public float get_height() {
		return _height;
	}

	public void set_height(float _height) {
		this._height = _height;
	}

	public float get_refVal() {
		return _refVal;
	}

	public void set_refVal(float _refVal) {
		this._refVal = _refVal;
	}
}
