/*
 * Receives the size of a frame to draw and a rotation value.
 */
package norbedex.xiaoming.media;

public interface PlayRenderListener {
    void DrawRender(int width, int height);
    void setRotate(int rotate);
}
