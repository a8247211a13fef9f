/*
 * Declares the GL steps a concrete filter supplies: creating a program from a Context, reading its
 * shader variable locations, binding a texture and vertex and texture-coordinate data, drawing,
 * and undoing each binding.
 */
package norbedex.xiaoming.filter;

import android.content.Context;

import java.nio.FloatBuffer;

public abstract class AbstractFilter {
	protected abstract int createProgram(Context c);
	protected abstract void getGLSLValues();
	protected abstract void useProgram();
	protected abstract void bindTexture(int textureId);
	protected abstract void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int texStride);
	protected abstract void drawArrays(int mode, int count);
	protected abstract void unbindGLSLValues();
	protected abstract void unbindTexture();
	protected abstract void disuseProgram();
}
