/*
 * Drives XMGLSurfaceView's renderer callbacks by hand on a 1080 x 1920 surface, with a decoder
 * open at 1920 x 1080, and counts the draws of each onDrawFrame through RecordingGLES20. Nothing
 * is drawn until renderNotify gives a video size. After that the engine's texture is drawn once
 * per frame with a scale that keeps its aspect, and rotation flips it. Pausing, stopping or
 * exiting holds the drawing.
 */
package norbedex.xiaoming.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import norbedex.xiaoming.codec.VideoDecodecNative;
import norbedex.xiaoming.gles.RecordingGLES20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class XMGLSurfaceViewTest {
	// a 1080x1920 window showing 1920x1080 video
	private static final float SCALE_Y = 1080 / (1920f / 1080) / 1920;
	private final VideoDecodecNative decoder = new VideoDecodecNative();
	private XMGLSurfaceView view;
	private int texture;

	@Before
	public void setUp() {
		decoder.decodecInit(1920, 1080);
		texture = decoder.deocdecOutputTexture();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new XMGLSurfaceView(activity);
		activity.setContentView(view);
		view.onSurfaceCreated(null, null);
		// The window size is set before any frame, since the scale is derived from it.
		view.onSurfaceChanged(null, 1080, 1920);
	}

	@After
	public void tearDown() {
		decoder.decodecRelease();
	}

	private int drawsOfNextFrame() {
		int before = RecordingGLES20.draws;
		view.onDrawFrame(null);
		return RecordingGLES20.draws - before;
	}

	@Test
	public void drawsTheEngineTextureScaledToTheVideoOnceASizeIsReported() {
		assertEquals(0, drawsOfNextFrame());
		new PlayRenderNative().renderNotify(1920, 1080);
		assertEquals(1, drawsOfNextFrame());
		// PlayRenderNative.getTexture, shadowed by EngineStandIn, returns the decoder's output
		// texture, and that is the one the view binds.
		assertEquals(texture, RecordingGLES20.boundTexture);
		assertEquals(1f, RecordingGLES20.mvp[0], 1e-4f);
		// The width fills: 1080 / (1920 / 1080) = 607.5 px of video height, and 607.5 / 1920 ≈
		// 0.316 of the window height, while x stays 1.
		assertEquals(SCALE_Y, RecordingGLES20.mvp[5], 1e-4f);
	}

	@Test
	public void rotationFromTheEngineTurnsTheNextFrame() {
		new PlayRenderNative().renderNotify(1920, 1080);
		drawsOfNextFrame();
		// Rotation 0 from the engine negates both scale factors on the next frame, a half turn.
		XMMediaPlayerAPI.setRotate(0);
		view.onDrawFrame(null);
		assertEquals(-1f, RecordingGLES20.mvp[0], 1e-4f);
		assertEquals(-SCALE_Y, RecordingGLES20.mvp[5], 1e-4f);
	}

	@Test
	public void pauseStopExitAndLifecycleHoldTheDrawing() {
		new PlayRenderNative().renderNotify(1920, 1080);
		assertEquals(1, drawsOfNextFrame());
		int program = RecordingGLES20.program;
		view.pause();
		assertEquals(0, drawsOfNextFrame());
		view.start();
		assertEquals(1, drawsOfNextFrame());
		view.onPause();
		assertEquals(0, drawsOfNextFrame());
		view.onResume();
		assertEquals(1, drawsOfNextFrame());
		view.stop();
		assertEquals(0, drawsOfNextFrame());
		view.start();
		assertEquals(1, drawsOfNextFrame());
		assertNotEquals("stop rebuilds the FBO on the next frame", program, RecordingGLES20.program);
		view.exit();
		assertEquals(0, drawsOfNextFrame());
	}

	@Test
	public void aNewGlContextRebuildsTheFbo() {
		new PlayRenderNative().renderNotify(1920, 1080);
		drawsOfNextFrame();
		int program = RecordingGLES20.program;
		// A second onSurfaceCreated stands for a new GL context.
		view.onSurfaceCreated(null, null);
		assertEquals(1, drawsOfNextFrame());
		assertNotEquals("ids from the lost context are not drawn", program, RecordingGLES20.program);
	}
}
