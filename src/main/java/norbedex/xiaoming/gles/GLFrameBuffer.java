/*
 * Standalone offscreen render target with no filter. prepareFramebuffer builds a framebuffer with
 * a width×height RGBA texture and a 16-bit depth renderbuffer, then leaves the caller's binding in
 * place. bind and unbind bracket draws into it, saving and restoring the earlier framebuffer.
 * getTextureId exposes the result. It does not track size changes, so release and prepare again to
 * resize; all calls need a current GL context.
 */
package norbedex.xiaoming.gles;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

public class GLFrameBuffer {
	private static final String TAG = "GLFrameBuffer";

	private int mOffscreenTexture = 0;
	private int mFramebuffer = 0;
	private int mRenderBuffer = 0;
	private int mRenderWidth;
	private int mRenderHeight;
	/**
	 * Set by bind and read by unbind. A nested bind overwrites it, so only one level is restored.
	 */
	private int mOldFramebuffer;

	private boolean mInitFbo = false;

	public GLFrameBuffer() {
	}

	/**
	 * The flag makes repeated calls do nothing.
	 */
	public void release() {
		if (!mInitFbo)
			return;

		GLES20.glDeleteFramebuffers(1, new int[] { mFramebuffer }, 0);
		GLES20.glDeleteTextures(1, new int[] { mOffscreenTexture }, 0);
		GLES20.glDeleteRenderbuffers(1, new int[] { mRenderBuffer }, 0);

		mOffscreenTexture = 0;
		mInitFbo = false;
	}

	/**
	 * Generates new objects on each call and overwrites the stored ids, so release should come
	 * before a second call.
	 */
	public void prepareFramebuffer(int width, int height) {
		int[] values = new int[1];
		int targetTex = GLES20.GL_TEXTURE_2D;

		// save old buffer
		IntBuffer oldframebuffer = IntBuffer.allocate(1);
		// Saved here and rebound at the end, so preparing does not change where the caller draws.
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldframebuffer);

		// create offscreen target texture.
		GLES20.glGenTextures(1, values, 0);
		GlUtil.checkGlError("glGenTextures");
		mOffscreenTexture = values[0]; // expected > 0
		Log.i(TAG, "prepareFramebuffer mOffscreenTexture:" + mOffscreenTexture);
		GLES20.glBindTexture(targetTex, mOffscreenTexture);
		GlUtil.checkGlError("glBindTexture");
		GLES20.glTexParameterf(targetTex, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(targetTex, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(targetTex, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(targetTex, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);
		GlUtil.checkGlError("glTexParameter");
		GLES20.glTexImage2D(targetTex, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		GLES20.glGenFramebuffers(1, values, 0);
		GlUtil.checkGlError("glGenFramebuffers");
		mFramebuffer = values[0]; // expected > 0
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
		GlUtil.checkGlError("glBindFramebuffer " + mFramebuffer);

		// create render buffer and bind 16-bit depth buffer
		GLES20.glGenRenderbuffers(1, values, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, values[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
				GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, values[0]);
		mRenderBuffer = values[0]; // expected > 0

		// Attach color buffer
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, targetTex, mOffscreenTexture, 0);

		// 检查FBO是否完整
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		// When this throws, mInitFbo stays false.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			throw new RuntimeException("Framebuffer not complete, status="
					+ status);
		}

		// Make sure that we can render to our new framebuffer, detach from
		// binding so the last set FBO is used.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Restores the binding saved at the start.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldframebuffer.get(0));

		mRenderWidth = width;
		mRenderHeight = height;
		mInitFbo = true;
	}

	/**
	 * Before prepareFramebuffer, mFramebuffer is 0, so this binds the default framebuffer.
	 */
	public void bind() {
		IntBuffer values = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, values);
		mOldFramebuffer = values.get(0);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
	}

	/**
	 * Only meaningful after bind, which recorded the binding to return to.
	 */
	public void unbind() {
		// restore old binding
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOldFramebuffer);
	}

	/**
	 * Returns 0 before prepareFramebuffer and after release.
	 */
	public int getTextureId() {
		return mOffscreenTexture;
	}

}
