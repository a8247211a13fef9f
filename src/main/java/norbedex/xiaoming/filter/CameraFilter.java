/*
 * Builds a program that draws one texture over a triangle strip, with positions going through an
 * MVP matrix and coordinates through a texture matrix. Every onDraw then runs the same steps: use
 * the program, bind the texture to unit 0, set the uniforms and attributes, draw, then undo each
 * step in reverse. getTextureTarget picks both the shader's sampler type and the target the
 * texture is bound to, so CameraFilterEx changes only that method.
 */
package norbedex.xiaoming.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import norbedex.xiaoming.gles.GlUtil;

/**
 * Draws a texture on a quad. The program is built on the first onDraw, on the GL thread, for the
 * texture target that mTextureOES picks.
 */
public class CameraFilter extends AbstractFilter implements IFilter {
	private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
			+ "uniform mat4 uTexMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTextureCoord;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "    gl_Position = uMVPMatrix * aPosition;\n"
			+ "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER_2D = "precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "void main() {\n"
			+ "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
			+ "}\n";
	/**
	 * The extension directive must come ahead of every other token, including the precision line.
	 * Only the sampler type is swapped, because the extension lets texture2D read a
	 * samplerExternalOES.
	 */
	private static final String FRAGMENT_SHADER_EXT = "#extension GL_OES_EGL_image_external : require\n"
			+ FRAGMENT_SHADER_2D.replace("sampler2D", "samplerExternalOES");

	/**
	 * Read on each getTextureTarget call. A change after the first draw moves the bind target at
	 * once, but the linked shader keeps its old sampler type until releaseProgram.
	 */
	protected boolean mTextureOES;
	private final Context mContext;
	private int mProgramHandle;
	private int maPositionLoc;
	private int maTextureCoordLoc;
	private int muMVPMatrixLoc;
	private int muTexMatrixLoc;

	public CameraFilter(Context context) {
		mContext = context;
	}

	@Override
	protected int createProgram(Context c) {
		boolean oes = getTextureTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, oes ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		// A failed link shows up only in this status, not in glGetError. onDraw assigns
		// mProgramHandle only after createProgram returns, so a failed link leaves it 0 and the
		// next onDraw tries again.
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program: " + log);
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		GlUtil.checkGlError("glCompileShader");
		return shader;
	}

	@Override
	protected void getGLSLValues() {
		maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
	}

	@Override
	protected void useProgram() {
		GLES20.glUseProgram(mProgramHandle);
	}

	@Override
	protected void bindTexture(int textureId) {
		// Unit 0 matches sTexture, which is never set and so keeps the value 0 that every uniform
		// has after linking.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(getTextureTarget(), textureId);
	}

	@Override
	protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int texStride) {
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
		// 2-D positions and texture coordinates
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		// Strides are in bytes; FullFrameRect passes 8, two floats per vertex.
		GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
	}

	@Override
	protected void drawArrays(int mode, int count) {
		GLES20.glDrawArrays(mode, 0, count);
		GlUtil.checkGlError("glDrawArrays");
	}

	@Override
	protected void unbindGLSLValues() {
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
	}

	@Override
	protected void unbindTexture() {
		// Uses the same target as bindTexture, so an OES filter clears its external binding.
		GLES20.glBindTexture(getTextureTarget(), 0);
	}

	@Override
	protected void disuseProgram() {
		GLES20.glUseProgram(0);
	}

	@Override
	public void setTextureSize(int width, int height) {
	}

	@Override
	public void onDraw(float[] cubeBuffer, FloatBuffer glCubeBuffer, int cubeStride, int cubeOffset, int textureId,
			int textureTarget, float[] textureBuffer, FloatBuffer glTextureBuffer, int textureStride, int textureOffset) {
		// Also true after releaseProgram. getGLSLValues reads mProgramHandle, so it must come
		// after the assignment.
		if (mProgramHandle == 0) {
			mProgramHandle = createProgram(mContext);
			getGLSLValues();
		}
		useProgram();
		bindTexture(textureId);
		// FullFrameRect passes the vertex count as cubeOffset.
		bindGLSLValues(cubeBuffer, glCubeBuffer, cubeStride, cubeOffset, textureBuffer, glTextureBuffer, textureStride);
		// FullFrameRect gives 8 floats / 2 = 4 vertices, two triangles covering the quad.
		drawArrays(GLES20.GL_TRIANGLE_STRIP, cubeOffset);
		unbindGLSLValues();
		unbindTexture();
		disuseProgram();
	}

	/**
	 * Deletes the program; the next onDraw builds it again.
	 */
	@Override
	public void releaseProgram() {
		// GL ignores a delete of program 0, so releasing twice, or before any draw, does nothing.
		GLES20.glDeleteProgram(mProgramHandle);
		mProgramHandle = 0;
	}

	@Override
	public int getTextureTarget() {
		return mTextureOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
	}
}
