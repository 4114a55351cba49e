/*
 * Holds a 4x4 affine transform as sixteen fields in rows X, Y, Z and E, starting as the identity.
 * Translate, Scale and Rotate each build a fresh identity, set a few entries and right-multiply it
 * into this transform through Merge. As a result, the step added most recently is applied to a
 * point first. getTranslatedPoint applies the X, Y and Z rows to a point.
 */
package com.lordevik.shake.simplegl;

public class dGLTransform {
	public float X1 = 1;
	public float X2 = 0;
	public float X3 = 0;
	public float X4 = 0;

	public float Y1 = 0;
	public float Y2 = 1;
	public float Y3 = 0;
	public float Y4 = 0;

	public float Z1 = 0;
	public float Z2 = 0;
	public float Z3 = 1;
	public float Z4 = 0;

	public float E1 = 0;
	public float E2 = 0;
	public float E3 = 0;
	public float E4 = 1;

	public enum RotateValue{
		 X
		,Y
		,Z
	}
	
	public dGLPoint getTranslatedPoint(dGLPoint value) {

		// The point is treated as (x, y, z, 1), so the fourth column adds the translation and the
		// E row is never read.
		float X = value.X * X1 + value.Y * X2 + value.Z * X3 + X4;
		float Y = value.X * Y1 + value.Y * Y2 + value.Z * Y3 + Y4;
		float Z = value.X * Z1 + value.Y * Z2 + value.Z * Z3 + Z4;

		return new dGLPoint(X, Y, Z);
	}

	/**
	 * Replaces this with this × value. Example: Translate(1,0,0) then Scale(2,2,2) leaves X1=2 and
	 * X4=1, sending x=1 to 3. The reverse order gives X4=2, and x=1 goes to 4.
	 */
	public void Merge(dGLTransform value) {
		// each row is computed from its values before the merge
		float r1 = X1, r2 = X2, r3 = X3, r4 = X4;
		X1 = (r1 * value.X1 + r2 * value.Y1 + r3 * value.Z1 + r4* value.E1);
		X2 = (r1 * value.X2 + r2 * value.Y2 + r3 * value.Z2 + r4* value.E2);
		X3 = (r1 * value.X3 + r2 * value.Y3 + r3 * value.Z3 + r4* value.E3);
		X4 = (r1 * value.X4 + r2 * value.Y4 + r3 * value.Z4 + r4* value.E4);
		
		r1 = Y1; r2 = Y2; r3 = Y3; r4 = Y4;
		Y1 = (r1 * value.X1 + r2 * value.Y1 + r3 * value.Z1 + r4* value.E1);
		Y2 = (r1 * value.X2 + r2 * value.Y2 + r3 * value.Z2 + r4* value.E2);
		Y3 = (r1 * value.X3 + r2 * value.Y3 + r3 * value.Z3 + r4* value.E3);
		Y4 = (r1 * value.X4 + r2 * value.Y4 + r3 * value.Z4 + r4* value.E4);

		r1 = Z1; r2 = Z2; r3 = Z3; r4 = Z4;
		Z1 = (r1 * value.X1 + r2 * value.Y1 + r3 * value.Z1 + r4* value.E1);
		Z2 = (r1 * value.X2 + r2 * value.Y2 + r3 * value.Z2 + r4* value.E2);
		Z3 = (r1 * value.X3 + r2 * value.Y3 + r3 * value.Z3 + r4* value.E3);
		Z4 = (r1 * value.X4 + r2 * value.Y4 + r3 * value.Z4 + r4* value.E4);

		r1 = E1; r2 = E2; r3 = E3; r4 = E4;
		E1 = (r1 * value.X1 + r2 * value.Y1 + r3 * value.Z1 + r4* value.E1);
		E2 = (r1 * value.X2 + r2 * value.Y2 + r3 * value.Z2 + r4* value.E2);
		E3 = (r1 * value.X3 + r2 * value.Y3 + r3 * value.Z3 + r4* value.E3);
		E4 = (r1 * value.X4 + r2 * value.Y4 + r3 * value.Z4 + r4* value.E4);
	}

	public void Translate(float x, float y, float z) {
		dGLTransform nxtTransform = new dGLTransform();
		nxtTransform.X4 = x;
		nxtTransform.Y4 = y;
		nxtTransform.Z4 = z;
		Merge(nxtTransform);
	}
	
	public void Scale(float x, float y, float z)
	{
		dGLTransform nxtTransform = new dGLTransform();
		nxtTransform.X1 = x;
		nxtTransform.Y2 = y;
		nxtTransform.Z3 = z;
		Merge(nxtTransform);
	}
	
	/**
	 * rotate is in radians, since it goes straight to Math.cos and Math.sin. A value that matches
	 * no branch, such as null, merges an identity and leaves the transform unchanged.
	 */
	public void Rotate(dGLTransform.RotateValue value, float rotate)
    {
		dGLTransform nxtTransform = new dGLTransform();
		if (value == RotateValue.X)
        {
			nxtTransform.Y2 = (float) Math.cos(rotate);
			nxtTransform.Y3 = -1.0f * (float) Math.sin(rotate);
			nxtTransform.Z2 = (float) (Math.sin(rotate));
			nxtTransform.Z3 = (float) (Math.cos(rotate));
        }
        else if (value == RotateValue.Y)
        {
            nxtTransform.X1 = (float)(Math.cos(rotate));
            nxtTransform.X3 = (float)(Math.sin(rotate));
            nxtTransform.Z1 = (float)(Math.sin(rotate) * -1.0);
            nxtTransform.Z3 = (float)(Math.cos(rotate));
        }
        else if (value == RotateValue.Z)
        {
            // For rotate = π/2 this maps (1,0,0) to about (0,1,0).
            nxtTransform.X1 = (float)(Math.cos(rotate));
            nxtTransform.X2 = (float)(Math.sin(rotate) * -1.0);
            nxtTransform.Y1 = (float)(Math.sin(rotate));
            nxtTransform.Y2 = (float)(Math.cos(rotate));
        }
		
		Merge(nxtTransform);
    }
	
}
