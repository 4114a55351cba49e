/*
 * Collects textured, colored quads into per-texture batches and draws each batch with one
 * glDrawArrays call. Each sprite draw on the outer class reuses the current batch while the
 * sprite's texture is the same object. Otherwise it takes a batch from the reuse pool, or
 * allocates one, gives it that texture and queues it, so batches keep their submission order. A
 * batch stores six vertices per quad (two triangles) in its own direct position,
 * texture-coordinate and color buffers. render drains the queue, draws and empties each batch,
 * returns it to the pool and drops the current batch; the untextured point draw is the exception
 * and issues its GL calls at once.
 */
package com.lordevik.shake.simplegl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class dGLRenderer {
	/**
	 * Batch currently receiving quads; null at start and after each render, which forces the next
	 * draw to open and queue a new batch.
	 */
	protected dGLRendererObj _prevRenderer = null;
	/**
	 * Batches waiting for the next render, in the order they were opened; draining them in this
	 * order keeps the order in which quads were submitted.
	 */
	protected Queue<dGLRendererObj> _objs = new LinkedList();
	/**
	 * Batches already drawn and emptied, kept so their large direct buffers are reused instead of
	 * being allocated again every frame.
	 */
	protected Queue<dGLRendererObj> _reuseObjs = new LinkedList();
	/**
	 * One batch: a texture plus the vertex, texture-coordinate and color data of every quad queued
	 * for it since the last render.
	 */
	public class dGLRendererObj{

		private dGLTexture _tex;
		protected int _vertexCount = 0;
		protected FloatBuffer _vertexes, _colors, _texcoords;
		
		/**
		 * Together with bSelection, this keys the cached copy in bCoord; bSelection starts null,
		 * so the first clipping call always fills the cache.
		 */
		float bProgress = -1f;
		dGLSprite bSelection;
		/**
		 * Copy of the selection's four (u, v) pairs, refreshed only when progress or the sprite
		 * object changes, so in-place edits to that sprite's coordinates at an unchanged progress
		 * are not seen by the clipped path.
		 */
		ArrayList<ArrayList<Float>> bCoord = new ArrayList<ArrayList<Float>>();

		public dGLRendererObj(dGLTexture tex){
			set_tex(tex);
			// Capacities are 30000 floats for positions (10000 vertices at 3 each), 20000 for
			// colors (5000 at 4) and 40000 for texture coordinates (20000 at 2). Colors therefore
			// cap a batch at 5000 vertices, about 833 quads, and a put past that throws
			// BufferOverflowException. Native byte order lets GL read the direct buffers as
			// floats.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(1000 * 30 * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			_vertexes = byteBuf.asFloatBuffer();
			_vertexes.clear();
			
			byteBuf = ByteBuffer.allocateDirect(1000 * 20 * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			_colors = byteBuf.asFloatBuffer();
			_colors.clear();
			
			byteBuf = ByteBuffer.allocateDirect(1000 * 40 * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			_texcoords = byteBuf.asFloatBuffer();
			_texcoords.clear();
			_vertexCount = 0;
		}
		/**
		 * Resets only the count; render has already rewound the buffers.
		 */
		public void clear(){
			_vertexCount = 0;
		}
		/**
		 * The puts leave each buffer's position at its end, and the GL pointer calls start reading
		 * at the current position, so all three are rewound first. Afterwards _vertexCount
		 * vertices are drawn as triangles.
		 */
		public void render(GL10 gl){
			GL11 gl11 = (GL11)gl;
			_vertexes.position(0);
			_texcoords.position(0);
			_colors.position(0);
			
			gl11.glEnable(GL11.GL_TEXTURE_2D);
			gl11.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// A batch opened by the untextured draw has no texture and binds none. The filter
			// settings below apply to this just-bound texture.
			gl11.glBindTexture(GL11.GL_TEXTURE_2D, this._tex == null ? 0 : this._tex.mTextureId);
			gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, _vertexes);
			gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, _texcoords);
			gl11.glColorPointer(4, GL11.GL_FLOAT, 0, _colors);
			// Linear filtering for both minification and magnification is set on every render, for
			// whichever texture is bound.
			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl11.glDrawArrays(GL11.GL_TRIANGLES, 0, _vertexCount);
			gl11.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl11.glDisable(GL11.GL_TEXTURE_2D);
			_vertexCount = 0;
			// clear sets position to 0 and limit to capacity so the next fill starts at the front;
			// the old floats stay but are overwritten.
			_vertexes.clear();
			_texcoords.clear();
			_colors.clear();
		}
		
		/**
		 * Draws at call time rather than queuing, so it lands before every quad still waiting for
		 * render. A four-vertex triangle strip reads 3 floats per vertex from point and 4 from
		 * rgba, so point needs 12 floats and rgba 16. New direct buffers are allocated on every
		 * call.
		 */
		public void drawAtPoint(float[] point, float[] rgba) { // dot render
			ByteBuffer vbb = ByteBuffer.allocateDirect(point.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(point);
			vertexBuffer.position(0);
			
			ByteBuffer cbb = ByteBuffer.allocateDirect(rgba.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			FloatBuffer colorBuffer = cbb.asFloatBuffer();
			colorBuffer.put(rgba);
			colorBuffer.position(0);
			
			// Before the first render has kept a GL, the current context's GL draws it.
			if(gl11 == null) gl11 = (GL11) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
			gl11.glEnableClientState(GL10.GL_COLOR_ARRAY);
			
			gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
			gl11.glColorPointer(4, GL11.GL_FLOAT, 0, colorBuffer);
			
			gl11.glDrawArrays (GL11.GL_TRIANGLE_STRIP, 0, 4);
			gl11.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		/**
		 * Axis-aligned quad centred on point with half-extents width/2*refVal and height/2*refVal.
		 * With width 64, height 32, refVal 0.5 and point (100, 200), the corners are p1 (84, 208)
		 * top-left, p2 (116, 208) top-right, p3 (116, 192) bottom-right and p4 (84, 192)
		 * bottom-left.
		 */
		public void drawAtPoint(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float alpha){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = selection._height;
			float refVal = _tex.get_refVal();
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			p1x = -width / 2 * refVal + point.X;
			p2x = width / 2  * refVal + point.X;
			p3x = point.X + width / 2  * refVal;
			p4x = point.X -  width / 2 * refVal;
			
			p1y = height / 2 * refVal + point.Y;
			p2y = height / 2 * refVal + point.Y;
			p3y = -height / 2 * refVal + point.Y;
			p4y = -height / 2 * refVal + point.Y;
			
			// coordinates[0] goes to the top-left corner, [1] to the top-right, [3] to the
			// bottom-right and [2] to the bottom-left; the two triangles (p1, p2, p3) and (p1, p4,
			// p3) share the p1 to p3 diagonal.
			_addVertex(p1x, p1y, point.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p2x, p2y, point.Z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p3x, p3y, point.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(p1x, p1y, point.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p4x, p4y, point.Z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p3x, p3y, point.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		/**
		 * Corners are built around the origin and passed through transform before being shifted by
		 * point.X and point.Y, so the transform acts about the quad's centre; Z is taken from the
		 * transformed points.
		 */
		public void drawAtPoint(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float alpha,
				dGLTransform transform){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = selection._height;
			float refVal = _tex.get_refVal();
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			p1x = -width / 2 * refVal;
			p2x = width / 2  * refVal;
			p3x = width / 2  * refVal;
			p4x = -width / 2 * refVal;
			
			p1y = height / 2 * refVal;
			p2y = height / 2 * refVal;
			p3y = -height / 2 * refVal;
			p4y = -height / 2 * refVal;
			
			dGLPoint pp1 = transform.getTranslatedPoint(new dGLPoint(p1x, p1y, point.Z));
			dGLPoint pp2 = transform.getTranslatedPoint(new dGLPoint(p2x, p2y, point.Z));
			dGLPoint pp3 = transform.getTranslatedPoint(new dGLPoint(p3x, p3y, point.Z));
			dGLPoint pp4 = transform.getTranslatedPoint(new dGLPoint(p4x, p4y, point.Z));
						
			// The shift comes after the transform, so point.X and point.Y are never transformed,
			// while point.Z was.
			pp1.X = pp1.X + point.X;
			pp2.X = pp2.X + point.X;
			pp3.X = pp3.X + point.X;
			pp4.X = pp4.X + point.X;
			
			pp1.Y = pp1.Y + point.Y;
			pp2.Y = pp2.Y + point.Y;
			pp3.Y = pp3.Y + point.Y;
			pp4.Y = pp4.Y + point.Y;
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp2.X, pp2.Y, pp2.Z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp4.X, pp4.Y, pp4.Z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		/**
		 * Unlike the overload above, corners are offset by point before the transform, so the
		 * transform also acts on point's offset and not only on the quad's shape.
		 */
		public void drawAtPointWAffineTransform(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float alpha,
				dGLTransform transform){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = selection._height;
			float refVal = _tex.get_refVal();
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			p1x = -width / 2 * refVal + point.X;
			p2x = width / 2  * refVal + point.X;
			p3x = width / 2  * refVal + point.X;
			p4x = -width / 2 * refVal + point.X;
			
			p1y = height / 2 * refVal + point.Y;
			p2y = height / 2 * refVal + point.Y;
			p3y = -height / 2 * refVal + point.Y;
			p4y = -height / 2 * refVal + point.Y;
			
			dGLPoint pp1 = transform.getTranslatedPoint(new dGLPoint(p1x, p1y, point.Z));
			dGLPoint pp2 = transform.getTranslatedPoint(new dGLPoint(p2x, p2y, point.Z));
			dGLPoint pp3 = transform.getTranslatedPoint(new dGLPoint(p3x, p3y, point.Z));
			dGLPoint pp4 = transform.getTranslatedPoint(new dGLPoint(p4x, p4y, point.Z));

			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp2.X, pp2.Y, pp2.Z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp4.X, pp4.Y, pp4.Z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		/**
		 * Height comes from duration instead of the sprite: height = duration * 480. For example,
		 * duration 0.5 gives 240, so with refVal 1 the quad spans point.Y minus 120 to plus 120;
		 * the sprite's own height is not read.
		 */
		public void drawAtPointWAffineTransform(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float duration,
				float alpha,
				dGLTransform transform){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = duration * 480;
			float refVal = _tex.get_refVal();
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			p1x = -width / 2 * refVal + point.X;
			p2x = width / 2  * refVal + point.X;
			p3x = width / 2  * refVal + point.X;
			p4x = -width / 2 * refVal + point.X;
			
			p1y = height / 2 * refVal + point.Y;
			p2y = height / 2 * refVal + point.Y;
			p3y = -height / 2 * refVal + point.Y;
			p4y = -height / 2 * refVal + point.Y;
			
			dGLPoint pp1 = transform.getTranslatedPoint(new dGLPoint(p1x, p1y, point.Z));
			dGLPoint pp2 = transform.getTranslatedPoint(new dGLPoint(p2x, p2y, point.Z));
			dGLPoint pp3 = transform.getTranslatedPoint(new dGLPoint(p3x, p3y, point.Z));
			dGLPoint pp4 = transform.getTranslatedPoint(new dGLPoint(p4x, p4y, point.Z));

			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp2.X, pp2.Y, pp2.Z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp4.X, pp4.Y, pp4.Z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		/**
		 * Same geometry as the duration variant above, but transform may be null, in which case
		 * the offset corners are used as computed.
		 */
		public void drawAtPoint(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float duration,
				float alpha,
				dGLTransform transform){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = duration * 480;
			float refVal = _tex.get_refVal();
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			p1x = -width / 2 * refVal + point.X;
			p2x = width / 2  * refVal + point.X;
			p3x = width / 2  * refVal + point.X;
			p4x = -width / 2 * refVal + point.X;
			
			p1y = height / 2 * refVal + point.Y;
			p2y = height / 2 * refVal + point.Y;
			p3y = -height / 2 * refVal + point.Y;
			p4y = -height / 2 * refVal + point.Y;
			
			dGLPoint pp1 = new dGLPoint(p1x, p1y, point.Z);
			dGLPoint pp2 = new dGLPoint(p2x, p2y, point.Z);
			dGLPoint pp3 = new dGLPoint(p3x, p3y, point.Z);
			dGLPoint pp4 = new dGLPoint(p4x, p4y, point.Z);

			if(transform != null){
				pp1 = transform.getTranslatedPoint(pp1);
				pp2 = transform.getTranslatedPoint(pp2);
				pp3 = transform.getTranslatedPoint(pp3);
				pp4 = transform.getTranslatedPoint(pp4);
			}
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp2.X, pp2.Y, pp2.Z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp4.X, pp4.Y, pp4.Z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		
		/**
		 * Draws the sprite clipped from the right so that only the left fraction given by progress
		 * shows. The texture is cropped by the same fraction, so the visible part is not
		 * stretched.
		 */
		public void drawAtPoint(dGLPoint point,
				dGLSprite selection,
				dGLPoint color,
				float progress,
				float alpha){
			float[][] coordinates = selection._coordinates;
			// Copies the sprite's texture coordinates only when progress or the sprite changes. The
			// clipping below works on this copy.
			if(progress!=bProgress || selection!=bSelection) {
				bProgress = progress;
				bSelection = selection;
				bCoord=new ArrayList<ArrayList<Float>>();
				for(int ii=0;ii<4;ii++){
					ArrayList<Float> tmp = new ArrayList<Float>();
					for(int jj=0;jj<2;jj++){
						tmp.add(selection._coordinates[ii][jj]);
					}
					bCoord.add(tmp);
				}
			}
			float width = selection._width, height = selection._height;
			float refVal = _tex.get_refVal();
			
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			// At .999 and above, the whole quad is drawn from the sprite's live coordinates rather
			// than from the cache.
			if(progress >= .999f){
				p1x = -width / 2 * refVal + point.X;
				p2x = width / 2  * refVal + point.X;
				p3x = width / 2  * refVal + point.X;
				p4x = -width / 2 * refVal + point.X;

				p1y = height / 2 * refVal + point.Y;
				p2y = height / 2 * refVal + point.Y;
				p3y = -height / 2 * refVal + point.Y;
				p4y = -height / 2 * refVal + point.Y;
				dGLPoint pp1 = new dGLPoint(p1x, p1y, point.Z);
				dGLPoint pp2 = new dGLPoint(p2x, p2y, point.Z);
				dGLPoint pp3 = new dGLPoint(p3x, p3y, point.Z);
				dGLPoint pp4 = new dGLPoint(p4x, p4y, point.Z);

				_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
						color.X, color.Y, color.Z, alpha);
				_addVertex(pp2.X, pp2.Y, pp2.Z, coordinates[1][0], coordinates[1][1],
						color.X, color.Y, color.Z, alpha);
				_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
						color.X, color.Y, color.Z, alpha);

				_addVertex(pp1.X, pp1.Y, pp1.Z, coordinates[0][0], coordinates[0][1],
						color.X, color.Y, color.Z, alpha);
				_addVertex(pp4.X, pp4.Y, pp4.Z, coordinates[2][0], coordinates[2][1],
						color.X, color.Y, color.Z, alpha);
				_addVertex(pp3.X, pp3.Y, pp3.Z, coordinates[3][0], coordinates[3][1],
						color.X, color.Y, color.Z, alpha);
				return;
			}
			// newCoord is rebuilt on every call, so the clipping below never alters the cached
			// copy.
			float[][] newCoord = new float[4][2];
			for(int ii=0;ii<4;ii++)
				for(int jj=0;jj<2;jj++)
					newCoord[ii][jj]= bCoord.get(ii).get(jj);
									
			// Example: with bottom-left u 0 and bottom-right u 1, deltaCoord is 1; at progress
			// 0.25 it becomes 0.75, so both right-side u values drop to 0.25. Progress 0 gives a
			// zero-width quad.
			float deltaCoord = newCoord[3][0] - newCoord[2][0];
			
			deltaCoord = deltaCoord - (deltaCoord * progress);
			newCoord[1][0] = newCoord[1][0] - deltaCoord;
			newCoord[3][0] = newCoord[3][0] - deltaCoord;
			
			// The same cut in screen units: width 100, refVal 1 and progress 0.25 give deltaWidth
			// 75. The right edge moves from point.X + 50 to point.X - 25, leaving 25 units showing
			// u 0 to 0.25.
			float deltaWidth = width * refVal;			
			deltaWidth = deltaWidth - (deltaWidth * progress);
			
			p1x = -width / 2 * refVal + point.X;
			p2x = width / 2  * refVal - deltaWidth + point.X;
			p3x = width / 2  * refVal - deltaWidth + point.X;
			p4x = -width / 2 * refVal + point.X;
			
			p1y = height / 2 * refVal + point.Y;
			p2y = height / 2 * refVal + point.Y;
			p3y = -height / 2 * refVal + point.Y;
			p4y = -height / 2 * refVal + point.Y;
			
			dGLPoint pp1 = new dGLPoint(p1x, p1y, point.Z);
			dGLPoint pp2 = new dGLPoint(p2x, p2y, point.Z);
			dGLPoint pp3 = new dGLPoint(p3x, p3y, point.Z);
			dGLPoint pp4 = new dGLPoint(p4x, p4y, point.Z);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, newCoord[0][0], newCoord[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp2.X, pp2.Y, pp2.Z, newCoord[1][0], newCoord[1][1],
					color.X, color.Y, color.Z, alpha);
			// p2x and p3x are computed the same way, so pp2.X equals pp3.X and this vertex is
			// still the bottom-right corner.
			_addVertex(pp2.X, pp3.Y, pp3.Z, newCoord[3][0], newCoord[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(pp1.X, pp1.Y, pp1.Z, newCoord[0][0], newCoord[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp4.X, pp4.Y, pp4.Z, newCoord[2][0], newCoord[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(pp3.X, pp3.Y, pp3.Z, newCoord[3][0], newCoord[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		// Rotates (p1x, p1y) by angle, scales it and tilts the result by 54 degrees;
		// p2x, p2y and p2z are not read.
		public dGLPoint getAffineTransformValues(
				float p1x, float p1y,
				float angle,
				float refVal,
				float orgX, float orgY,
				float p2x, float p2y, float p2z){
			
			// Example with angle 90 and refVal 1 at origin (0, 0): sn is -1 and csn is 0, so the
			// point (10, 5) gives X 5 and rotY -10. Y is then -10 * 0.5878, about -5.88, and Z is
			// (-10 * 1 + 0) * -0.809, about 8.09; Z applies refVal and orgY to rotY a second time.
			float sn = (float)Math.sin(-angle * Math.PI / 180);
			float csn = (float)Math.cos(-angle * Math.PI / 180);
			float rotY = (p1x * sn + p1y * csn) * refVal + orgY;
			float s54 = -0.809017f;
			float c54 = 0.58778524f;
			
			return new dGLPoint((p1x * csn - p1y * sn) * refVal + orgX, rotY * c54, (rotY * refVal + orgY) * s54);
		}
		/**
		 * Corners are labelled differently here: p1 is (+cw, +ch), p2 (-cw, +ch), p3 (-cw, -ch)
		 * and p4 (cw, -ch). The emitted order p2, p1, p4 / p2, p3, p4 keeps the same texture
		 * mapping as the other draws: top-left [0], top-right [1], bottom-right [3], bottom-left
		 * [2].
		 */
		public void drawAtPoint(dGLPoint point,
				dGLSprite selection,
				float angle,
				dGLPoint color,
				float alpha){
			float[][] coordinates = selection._coordinates;
			float width = selection._width, height = selection._height;
			float refVal = _tex.get_refVal();
			
			float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
			float p1z, p2z, p3z, p4z;
			
			p1x = 0; p1y = 0; p1z = 0;
			p2x = 0; p2y = 0; p2z = 0;
			p3x = 0; p3y = 0; p3z = 0;
			p4x = 0; p4y = 0; p4z = 0;
			
			float cw = width / 2;
			float ch = height / 2;
			
			// The zeroed p values are passed only into the unread parameters; each call's result
			// replaces them.
			dGLPoint corner = getAffineTransformValues(cw, ch, angle, refVal, point.X, point.Y, p1x, p1y, p1z);
			p1x = corner.X; p1y = corner.Y; p1z = corner.Z;
			corner = getAffineTransformValues(-cw, ch, angle, refVal, point.X, point.Y, p2x, p2y, p2z);
			p2x = corner.X; p2y = corner.Y; p2z = corner.Z;
			corner = getAffineTransformValues(-cw, -ch, angle, refVal, point.X, point.Y, p3x, p3y, p3z);
			p3x = corner.X; p3y = corner.Y; p3z = corner.Z;
			corner = getAffineTransformValues(cw, -ch, angle, refVal, point.X, point.Y, p4x, p4y, p4z);
			p4x = corner.X; p4y = corner.Y; p4z = corner.Z;
			
			_addVertex(p2x, p2y, p2z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p1x, p1y, p1z, coordinates[1][0], coordinates[1][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p4x, p4y, p4z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
			
			_addVertex(p2x, p2y, p2z, coordinates[0][0], coordinates[0][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p3x, p3y, p3z, coordinates[2][0], coordinates[2][1],
					color.X, color.Y, color.Z, alpha);
			_addVertex(p4x, p4y, p4z, coordinates[3][0], coordinates[3][1],
					color.X, color.Y, color.Z, alpha);
		}
		
		/**
		 * Each call appends 3 position, 2 texture and 4 color floats and counts one vertex. render
		 * draws exactly _vertexCount vertices, so the count must stay in step with the puts.
		 */
		private void _addVertex(float x, float y, float z, float uvx, float uvy, float r, float g, float b, float alpha){
			_vertexes.put(x);
			_vertexes.put(y);
			_vertexes.put(z);
			_texcoords.put(uvx);
			_texcoords.put(uvy);
			_colors.put(r);
			_colors.put(g);
			_colors.put(b);
			_colors.put(alpha);
			_vertexCount++;
		}
		public dGLTexture get_tex() {
			return _tex;
		}
		public void set_tex(dGLTexture _tex) {
			this._tex = _tex;
		}
		
	}
	/**
	 * GL kept from the latest render that had queued batches; the immediate point draw uses it and
	 * falls back to the current context while it is still null.
	 */
	private GL11 gl11;
	/**
	 * Drains the queue in FIFO order. Each batch is drawn, emptied and moved to the pool, so at
	 * the end _objs is empty and every batch is available for reuse.
	 */
	public void render(GL10 gl){
		while(_objs.peek() != null){
			// Assigned only when at least one batch is queued, so a render with nothing queued
			// leaves the stored GL unchanged.
			gl11 = (GL11)gl;
			dGLRendererObj nxtRenderer = _objs.poll();
			nxtRenderer.render(gl11);
			// Repeats the count reset that the batch's own render already did.
			nxtRenderer.clear();
			_reuseObjs.offer(nxtRenderer);
		}
		// Without this, quads drawn after render would go into a batch that is no longer in the
		// render queue.
		_prevRenderer = null;
	}
 
	/**
	 * Opens a batch only when none is current, and gives it a null texture. A following sprite
	 * draw with a non-null texture therefore opens another batch. The point itself is drawn at
	 * once by the inner method and is not queued.
	 */
	public void drawAtPoint(float[] point, float[] rgba){
		if(_prevRenderer == null){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(null);
			else
				_prevRenderer.set_tex(null);
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, rgba);
	}
	
	/**
	 * Textures are matched by reference, so sprites drawn with textures A, B, A queue three
	 * batches and three draw calls; grouping sprites by texture lowers the count. A pooled batch
	 * keeps its buffers and only receives the new texture.
	 */
	public void drawAtPoint(dGLPoint point,
			dGLSprite selection, dGLPoint color, float alpha){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, selection, color, alpha);
	}
	/**
	 * Same batch selection, then the quad is built about its centre and passed through the
	 * transform.
	 */
	public void drawAtPoint(dGLPoint point,
			dGLSprite selection, dGLPoint color, float alpha, dGLTransform transform){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, selection, color, alpha, transform);
	}
	/**
	 * Same batch selection; the transform receives corners already offset by point.
	 */
	public void drawAtPointWAffineTransform(dGLPoint point,
			dGLSprite selection, dGLPoint color, float alpha, dGLTransform transform){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPointWAffineTransform(point, selection, color, alpha, transform);
	}
	/**
	 * Same batch selection; the quad height comes from duration * 480.
	 */
	public void drawAtPointWAffineTransform(dGLPoint point,
			dGLSprite selection, dGLPoint color, float duration, float alpha, dGLTransform transform){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPointWAffineTransform(point, selection, color, duration, alpha, transform);
	}
	/**
	 * Right-side clipping drawn in white at full opacity; progress 0.25 shows the left quarter of
	 * the sprite.
	 */
	public void drawAtPointWVLimit(dGLPoint point, dGLSprite selection, float progress){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, selection, new dGLPoint(1,1,1), progress, 1);
	}
	/**
	 * Same right-side clipping, with the caller's color and alpha.
	 */
	public void drawAtPointWHLimit(dGLPoint point, dGLSprite selection, float progress, dGLPoint color, float alpha){
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, selection, color, progress, alpha);
	}
	/**
	 * Same batch selection, then a quad rotated by angle and tilted by the inner transform.
	 */
	public void drawAtPointWithRotateStaticAngle(dGLPoint point, dGLSprite selection, float angle, dGLPoint color, float alpha) {
		if(_prevRenderer == null || _prevRenderer.get_tex() != selection.get_tex()){
			_prevRenderer = _reuseObjs.poll();
			if(_prevRenderer == null)
				_prevRenderer = new dGLRendererObj(selection.get_tex());
			else
				_prevRenderer.set_tex(selection.get_tex());
			_objs.offer(_prevRenderer);
		}
		_prevRenderer.drawAtPoint(point, selection, angle, color, alpha);
	}
	/**
	 * Rotated draw in white.
	 */
	public void drawAtPointWithRotateStaticAngle(dGLPoint point, dGLSprite selection, float angle, float alpha) {
		drawAtPointWithRotateStaticAngle(point, selection, angle, new dGLPoint(1,1,1), alpha);
	}
}
