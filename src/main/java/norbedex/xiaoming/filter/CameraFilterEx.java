package norbedex.xiaoming.filter;

import android.content.Context;
import android.opengl.GLES20;

/**
 * FilterType.NoEx, no external texture: always samples a plain GL_TEXTURE_2D, whatever
 * mTextureOES says.
 */
public class CameraFilterEx extends CameraFilter {
	public CameraFilterEx(Context context) {
		super(context);
	}

	@Override
	public int getTextureTarget() {
		return GLES20.GL_TEXTURE_2D;
	}
}
