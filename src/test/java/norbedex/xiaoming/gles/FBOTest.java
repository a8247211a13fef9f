/*
 * Drives FBO and GLFrameBuffer with an IFilter that records the matrix, texture, width and release
 * it is given instead of drawing. The offscreen pass draws its input into its own texture and
 * keeps that texture while the size stays the same, and the display pass returns its input.
 * GLFrameBuffer holds a texture only between prepare and release, and a GL error during setup
 * throws.
 */
package norbedex.xiaoming.gles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import norbedex.xiaoming.filter.IFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FBOTest {
	private final float[] texMatrix = new float[16];
	private float[] mvp;
	private int drawnTexture;
	private int targetWidth;
	private boolean released;
	private final IFilter filter = new IFilter() {
		public void setTextureSize(int width, int height) {
			targetWidth = width;
		}

		public void onDraw(float[] cubeBuffer, FloatBuffer glCubeBuffer, int cubeStride, int cubeOffset, int textureId,
				int textureTarget, float[] textureBuffer, FloatBuffer glTextureBuffer, int textureStride, int textureOffset) {
			mvp = cubeBuffer;
			drawnTexture = textureId;
		}

		public void releaseProgram() {
			released = true;
		}

		public int getTextureTarget() {
			return GLES20.GL_TEXTURE_2D;
		}
	};

	@Test
	public void offscreenPassDrawsIntoItsTextureUntilTheSizeChanges() {
		FBO fbo = new FBO(filter);
		fbo.updateSurfaceSize(100, 100);
		// The filter is sized to the 64 x 32 target, not to the 100 x 100 surface.
		int out = fbo.drawFrameFliter(7, texMatrix, 64, 32);
		assertEquals(7, drawnTexture);
		assertEquals(64, targetWidth);
		assertTrue(out > 0 && out != 7);
		assertEquals(out, fbo.drawFrameFliter(7, texMatrix, 64, 32));
		// A new width makes a new target texture.
		assertNotEquals(out, fbo.drawFrameFliter(7, texMatrix, 32, 32));
		fbo.release(true);
		assertTrue(released);
	}

	@Test
	public void displayPassDrawsItsInputWithTheScaledMatrix() {
		FBO fbo = new FBO(filter);
		fbo.scaleMVPMatrix(-1f, 0.5f);
		assertEquals(7, fbo.drawFrameDisplay(7, texMatrix, 64, 32));
		// android.opengl.Matrix is column-major, so indices 0 and 5 are the x and y scale factors.
		assertEquals(-1f, mvp[0], 0);
		assertEquals(0.5f, mvp[5], 0);
	}

	@Test
	public void frameBufferHoldsATextureOnlyWhilePrepared() {
		GLFrameBuffer buffer = new GLFrameBuffer();
		assertEquals(0, buffer.getTextureId());
		buffer.prepareFramebuffer(64, 32);
		assertTrue(buffer.getTextureId() > 0);
		buffer.release();
		assertEquals(0, buffer.getTextureId());
	}

	@Test(expected = RuntimeException.class)
	public void glErrorStopsTheSetup() {
		// RecordingGLES20 reports this error once, on the next glGetError, then clears it, so
		// later tests see none.
		RecordingGLES20.error = GLES20.GL_OUT_OF_MEMORY;
		new GLFrameBuffer().prepareFramebuffer(64, 32);
	}
}
