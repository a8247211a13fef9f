/*
 * Keeps one fixed quad covering clip space, its texture coordinates and an MVP matrix. On each
 * drawFrame it passes them, with the caller's texture and texture matrix, to the IFilter.
 * scaleMVPMatrix changes the matrix that later frames use.
 */
package norbedex.xiaoming.gles;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import norbedex.xiaoming.filter.IFilter;

/**
 * A full-frame quad drawn as a triangle strip through an IFilter.
 */
public class FullFrameRect {
	private static final int COORDS_PER_VERTEX = 2;
	private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * Float.BYTES;
	private static final float[] FULL_RECTANGLE_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	/**
	 * The corners pair one to one with the positions, ordered bottom-left, bottom-right, top-left,
	 * top-right to form a strip.
	 */
	private static final float[] FULL_RECTANGLE_TEX_COORDS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

	private final FloatBuffer mVertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
	private final FloatBuffer mTexCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
	private final float[] mMvpMatrix = new float[16];
	private final IFilter mFilter;

	public FullFrameRect(IFilter program) {
		mFilter = program;
		Matrix.setIdentityM(mMvpMatrix, 0);
	}

	private static FloatBuffer createFloatBuffer(float[] coords) {
		// Direct and in native order because GL reads the memory itself; position 0 makes reading
		// start at the first float.
		FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(coords).position(0);
		return fb;
	}

	public IFilter getFilter() {
		return mFilter;
	}

	/**
	 * true releases the filter's program.
	 */
	public void release(boolean doEglCleanup) {
		if (doEglCleanup)
			mFilter.releaseProgram();
	}

	/**
	 * The MVP matrix becomes identity scaled by x and y; negative factors turn the picture.
	 */
	public void scaleMVPMatrix(float x, float y) {
		// Reset first so scales don't add up: scaleMVPMatrix(-1, 0.5) always leaves [0] = -1 and
		// [5] = 0.5.
		Matrix.setIdentityM(mMvpMatrix, 0);
		Matrix.scaleM(mMvpMatrix, 0, x, y, 1.0f);
	}

	public void drawFrame(int textureId, float[] texMatrix) {
		mFilter.onDraw(mMvpMatrix, mVertexArray, VERTEX_STRIDE, FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX,
				textureId, mFilter.getTextureTarget(), texMatrix, mTexCoordArray, VERTEX_STRIDE, 0);
	}
}
