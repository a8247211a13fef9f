/*
 * Renders a texture through the wrapped filter into an offscreen RGBA texture that a later pass
 * can sample. drawFrameFliter builds the framebuffer on first use and rebuilds it on a size
 * change. It draws into it, then restores the previous framebuffer binding and the surface
 * viewport stored by updateSurfaceSize. drawFrameDisplay draws straight into whatever target is
 * bound. Every method needs a current GL context.
 */
package norbedex.xiaoming.gles;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import norbedex.xiaoming.filter.IFilter;

public class FBO extends FullFrameRect {
	private static final String TAG = "FBO";

	/**
	 * 0 means no texture yet. prepareFramebuffer reuses a non-zero id instead of generating a new
	 * one.
	 */
	public int mOffscreenTexture;
	private int mRenderWidth;
	private int mRenderHeight;

	private int mSurfaceWidth;
	private int mSurfaceHeight;

	private int mFramebuffer;
	private int mRenderBuffer;
	/**
	 * True only between a successful prepareFramebuffer and the next release.
	 */
	private boolean mInitFbo = false;
	private boolean mEnable = true;

	public FBO(IFilter program) {
		super(program);
	}

	/**
	 * This size is only used to reset the viewport after an offscreen draw.
	 */
	public void updateSurfaceSize(int width, int height) {
		if (!mEnable)
			return;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	/**
	 * release(false) frees the GL objects but keeps the filter, so the target can be rebuilt at
	 * the new size.
	 */
	public void initialize(int width, int height) {
		if (!mEnable)
			return;
		release(false);
		prepareFramebuffer(width, height);
	}

	/**
	 * Deletes the GL objects only if they were created. doEglCleanup true also releases the base
	 * class resources.
	 */
	@Override
	public void release(boolean doEglCleanup) {
		if (mInitFbo) {
			GLES20.glDeleteFramebuffers(1, new int[] { mFramebuffer }, 0);
			GLES20.glDeleteTextures(1, new int[] { mOffscreenTexture }, 0);
			GLES20.glDeleteRenderbuffers(1, new int[] { mRenderBuffer }, 0);

			// Zeroing makes the next prepareFramebuffer generate a fresh texture rather than bind
			// the deleted id.
			mOffscreenTexture = 0;
			mInitFbo = false;
		}
		if (doEglCleanup)
			super.release(doEglCleanup);
	}

	public void prepareFramebuffer(int width, int height) {

		Log.i(TAG, "prepareFramebuffer w:" + width + " h:" + height);
		int[] values = new int[1];
		int targetTex = GLES20.GL_TEXTURE_2D;

		// create offscreen target texture.
		if (mOffscreenTexture == 0) {
			// Reached on first use or after release, when no colour texture exists.
			GLES20.glGenTextures(1, values, 0);
			GlUtil.checkGlError("glGenTextures");
			mOffscreenTexture = values[0]; // expected > 0
			Log.i(TAG, "prepareFramebuffer mOffscreenTexture:"
					+ mOffscreenTexture);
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
			// A null pixel pointer allocates width×height RGBA storage without uploading data.
			GLES20.glTexImage2D(targetTex, 0, GLES20.GL_RGBA, width, height, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GlUtil.checkGlError("glTexParameter");
		} else {
			GLES20.glBindTexture(targetTex, mOffscreenTexture);
			GlUtil.checkGlError("glBindTexture");
		}

		// Saving the current binding lets the method restore it below, so the caller's target is
		// unchanged.
		IntBuffer oldframebuffer = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldframebuffer);

		GLES20.glGenFramebuffers(1, values, 0);
		GlUtil.checkGlError("glGenFramebuffers");
		mFramebuffer = values[0]; // expected > 0
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
		GlUtil.checkGlError("glBindFramebuffer " + mFramebuffer);
		Log.i(TAG, "prepareFramebuffer glBindFramebuffer:" + mOffscreenTexture);
		// create render buffer and bind 16-bit depth buffer
		GLES20.glGenRenderbuffers(1, values, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, values[0]);
		// The depth buffer must match the colour texture's size, or the framebuffer is not
		// complete.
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
		// On failure mInitFbo stays false, so the next drawFrameFliter calls prepareFramebuffer
		// again.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			throw new RuntimeException("Framebuffer not complete, status="
					+ status);
		}

		// Make sure that we can render to our new framebuffer, detach from
		// binding so the last set FBO is used.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldframebuffer.get(0));
		GlUtil.checkGlError("glBindFramebuffer");

		// drawFrameFliter compares these to the requested size to detect a resize.
		mRenderWidth = width;
		mRenderHeight = height;
		mInitFbo = true;
	}

	/**
	 * For example, a 1280x720 call after a 640x480 build triggers release(false) and a rebuild at
	 * 1280x720. Returns mOffscreenTexture, which this object still owns.
	 */
	public int drawFrameFliter(int textureId, float[] texMatrix, int width,
			int height) {

		if (!mEnable)
			return textureId;

		GLES20.glViewport(0, 0, width, height);

		if (mRenderWidth != width || mRenderHeight != height) {
			release(false);
		}
		if (!mInitFbo)
			prepareFramebuffer(width, height);

		IntBuffer values = IntBuffer.allocate(1);
		// Each draw saves the current binding and rebinds it afterwards, so nested targets
		// survive.
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, values);

		// 输出到fbo中
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);

		super.getFilter().setTextureSize(width, height);
		super.drawFrame(textureId, texMatrix);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, values.get(0));
		// If updateSurfaceSize was never called, this sets a 0x0 viewport.
		GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

		return mOffscreenTexture;
	}

	/**
	 * Draws into the currently bound framebuffer and returns the input id, so calls can be chained
	 * like drawFrameFliter.
	 */
	public int drawFrameDisplay(int textureId, float[] texMatrix, int width,
			int height) {

		GLES20.glViewport(0, 0, width, height);
		super.getFilter().setTextureSize(width, height);
		super.drawFrame(textureId, texMatrix);

		return textureId;
	}
}
