/*
 * Keeps one process-wide render listener in a static field and passes frame-size and rotation
 * notifications to it. While no listener is registered, those notifications are skipped.
 * getTexture is a native method.
 */
package norbedex.xiaoming.media;

public class PlayRenderNative {

    public static PlayRenderListener mRenderListener;

    public static void regsterPlayRenderListener(PlayRenderListener listener){
        mRenderListener = listener;
    }

    public void renderNotify(int w,int h){
        try {
            if (mRenderListener != null)
                mRenderListener.DrawRender(w,h);
        }
        catch (Exception e){
            // Exceptions thrown by the listener are printed and swallowed, so they never reach the
            // code that called renderNotify.
            e.printStackTrace();
        }
    }

    /** 获取旋转参数 然后重新绘制*/
    public void setRotate(int Rotate){
        if (mRenderListener != null)
            mRenderListener.setRotate(Rotate);
    }


    public static native int getTexture();
}
