/*
 * Holds only a static GL check: for example, GL_OUT_OF_MEMORY after op "glDrawArrays" is logged
 * and thrown as "glDrawArrays: glError 0x505".
 */
package norbedex.xiaoming.gles;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtil {
	private static final String TAG = "GlUtil";

	private GlUtil() {
	}

	/**
	 * Throws when glGetError reports an error after op.
	 */
	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			String msg = op + ": glError 0x" + Integer.toHexString(error);
			Log.e(TAG, msg);
			throw new RuntimeException(msg);
		}
	}
}
