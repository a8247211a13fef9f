/*
 * Uses GL calls recorded by RecordingGLES20 to check which filter class and texture target
 * FilterManager gives for each FilterType and OES flag. It also checks that a filter drawn through
 * FullFrameRect binds the given texture and keeps its program until releaseProgram.
 */
package norbedex.xiaoming.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import norbedex.xiaoming.filter.FilterManager.FilterType;
import norbedex.xiaoming.gles.FullFrameRect;
import norbedex.xiaoming.gles.RecordingGLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FilterManagerTest {
	@Test
	public void eachTypeGetsItsFilterAndTextureTarget() {
		IFilter normal = FilterManager.getCameraFilter(FilterType.Normal, null, true);
		// The false flag gives a GL_TEXTURE_2D target, while NoEx below stays 2D even with true.
		IFilter fallback = FilterManager.getCameraFilter(FilterType.Beauty, null, false);
		IFilter noEx = FilterManager.getCameraFilter(FilterType.NoEx, null, true);
		assertEquals(CameraFilter.class, normal.getClass());
		assertEquals(CameraFilter.class, fallback.getClass());
		assertEquals(CameraFilterEx.class, noEx.getClass());
		assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, normal.getTextureTarget());
		assertEquals(GLES20.GL_TEXTURE_2D, fallback.getTextureTarget());
		assertEquals(GLES20.GL_TEXTURE_2D, noEx.getTextureTarget());
	}

	@Test
	public void filterDrawsATextureAndBuildsItsProgramAgainAfterRelease() {
		// A null Context works because CameraFilter's createProgram ignores its Context.
		FullFrameRect rect = new FullFrameRect(FilterManager.getCameraFilter(FilterType.Normal, null, false));
		// draws is static and shared across tests, so only the change in the count is compared.
		int draws = RecordingGLES20.draws;
		rect.drawFrame(9, new float[16]);
		assertEquals(draws + 1, RecordingGLES20.draws);
		assertEquals(9, RecordingGLES20.boundTexture);
		int program = RecordingGLES20.program;
		rect.drawFrame(9, new float[16]);
		// Same id: the handle is non-zero, so nothing is rebuilt.
		assertEquals(program, RecordingGLES20.program);
		rect.getFilter().releaseProgram();
		rect.drawFrame(9, new float[16]);
		assertNotEquals(program, RecordingGLES20.program);
	}
}
