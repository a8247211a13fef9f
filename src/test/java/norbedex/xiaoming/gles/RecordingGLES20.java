package norbedex.xiaoming.gles;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GLES20 that also records what the last draw used, and can report one GL error.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
	public static int draws;
	public static int boundTexture;
	public static int program;
	public static float[] mvp;
	public static int error;
	private static int uniformsSinceDraw;

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		if (texture != 0)
			boundTexture = texture;
	}

	@Implementation
	protected static void glUseProgram(int p) {
		if (p != 0)
			program = p;
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		// the filter sets the MVP matrix first, then the texture matrix
		if (uniformsSinceDraw++ == 0)
			mvp = value.clone();
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		draws++;
		uniformsSinceDraw = 0;
	}

	@Implementation
	protected static int glGetError() {
		int e = error;
		error = 0;
		return e;
	}
}
