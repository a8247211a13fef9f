/*
 * Contract for drawing through a filter. FBO sets the texture size before each draw, and onDraw
 * takes vertex and texture-coordinate arrays with their strides, offsets, texture id and target.
 * releaseProgram frees the program.
 */
package norbedex.xiaoming.filter;

import java.nio.FloatBuffer;

public interface IFilter {
	public void setTextureSize(int width, int height);

	public void onDraw(final float[] cubeBuffer,
            final FloatBuffer glCubeBuffer,
            final int cubeStride,
            final int cubeOffset,
            final int textureId,
            final int textureTarget,
            final float[] textureBuffer,
            final FloatBuffer glTextureBuffer,
            final int textureStride,
            final int textureOffset);

	public void releaseProgram();
	public int getTextureTarget();
}
