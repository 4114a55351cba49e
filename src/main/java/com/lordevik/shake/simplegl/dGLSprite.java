/*
 * Maps a pixel rectangle inside a texture to four normalized corner coordinates when constructed,
 * and keeps the rectangle's size. getCoordinates hands out a fresh copy of those corners.
 */
package com.lordevik.shake.simplegl;

import java.util.ArrayList;

public class dGLSprite {
	private dGLTexture _tex;
	public float[][] _coordinates;
	public float _width;
	public float _height;
	
	public dGLSprite(dGLTexture tex , float vx, float vy , float width, float height)
	{
		// Rows hold the corners (vx,vy), (vx+width,vy), (vx,vy+height) and (vx+width,vy+height),
		// in that order, each as a pair.
		_coordinates = new float[4][2];
		set_tex(tex);
		// Both axes are divided by the texture's height, so tex must be non-null and have its
		// height set first. With texture height 512, vx=0, vy=0, width=64 and height=32, the last
		// corner is (0.125, 0.0625).
		float maxSize = _tex.get_height();
		
        _coordinates[0][0] = vx/maxSize;
        _coordinates[0][1] = vy/maxSize;
          
        _coordinates[1][0] = (vx + width)/maxSize;
        _coordinates[1][1] = vy/maxSize;
          
        _coordinates[2][0] = vx/maxSize;
        _coordinates[2][1] = (vy + height)/maxSize;
          
        _coordinates[3][0] = (vx + width)/maxSize;
        _coordinates[3][1] = (vy + height)/maxSize; 
        
        _width = width;
        _height = height;
	}

	public dGLTexture get_tex() {
		return _tex;
	}

	public void set_tex(dGLTexture _tex) {
		this._tex = _tex;
	}
	
    public float[][] getCoordinates()
	{
    	// The result is newly allocated, so callers can change it without touching _coordinates.
    	float[][] mCoord = new float[4][2];
    	
		ArrayList< ArrayList<Float> > array = new ArrayList< ArrayList<Float>>();
		
		for(int i=0; i<4; i++)
		{
			ArrayList<Float> tempElem = new ArrayList<Float>();
			for(int j=0; j<2; j++)
				tempElem.add(_coordinates[i][j]);
			array.add(tempElem);
		}
		for(int i=0; i<4; i++)
		{
			for(int j=0; j<2; j++)
				mCoord[i][j] = array.get(i).get(j);
		}

		return mCoord;
	}

}
