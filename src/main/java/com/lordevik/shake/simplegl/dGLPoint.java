/*
 * Holds a mutable 3D point; the two-argument constructor sets Z to negative zero.
 */
package com.lordevik.shake.simplegl;

public class dGLPoint {
	public float X;
	public float Y;
	public float Z;
	
	public dGLPoint(float x , float y)
	{
		this.X = x;
		this.Y = y;
		this.Z = -0.0f;
	}
	
	public dGLPoint(float x , float y, float z)
	{
		this.X = x;
		this.Y = y;
		this.Z = z;
	}
}
