/*
 * Shows video frames with OpenGL ES 2.0, drawing only when a render is requested. It registers
 * itself as the static render listener. DrawRender stores the frame size and asks for a redraw.
 * Once a nonzero size is known, the next onDrawFrame on the GL thread builds an FBO and scales it
 * to the window aspect. Later frames draw the texture that getTexture returns. Pause flags block
 * drawing, and Destory frees the FBO on the GL thread so the next frame can build it again.
 */
package norbedex.xiaoming.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import norbedex.xiaoming.filter.FilterManager;
import norbedex.xiaoming.gles.FBO;

public class XMGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, PlayRenderListener {

    private static String TAG = "XMGLSurfaceView";

    float[] mSTMatrix = new float[16];

    private boolean mInitDraw = false;
    private int mWindowWidth ;
    private int mWindowHeight;
    private int mRenderWidth ;
    private int mRenderHeight;
    private FBO mFBO;
    private boolean mEndRender = false;
    private boolean mPause = false;
    private boolean mExit = false;
    /**
     * mRotate is the rotation applied to the FBO, and mRotateNew is the last one requested; the
     * draw loop compares them to decide when to rescale.
     */
    private int mRotate = 1;
    private int mRotateNew = 1;

    public XMGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public XMGLSurfaceView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public void init(Context context){

        setEGLContextClientVersion(2);//配置渲染版本
        setRenderer(this);
        // Frames are drawn only after requestRender, which DrawRender, start and onFrameAvailable
        // call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Creating another view replaces this one as the single registered listener.
        PlayRenderNative.regsterPlayRenderListener(this);
        //矩阵初值全部置1
        for(int i=0 ; i<mSTMatrix.length ; i++) {
            mSTMatrix[i] = 1.0f;
        }
    }

    /** 暂停渲染  */
    public void pause(){
        mPause = true;
    }
    /** 开始渲染  */
    public void start(){
        mEndRender = false;
        mPause = false;
        requestRender();
    }

    /** 释放资源 重新play 需要stop 即销毁gl资源*/
    public void stop(){
        Destory();
    }

    /** exit 注销程序调用*/
    public void exit(){
        mExit = true;
        Destory();
    }

    /** 释放资源 */
    public void Destory(){
        mInitDraw = false;
        mPause = true;
        // GL objects can only be deleted on the thread that owns the context, so the release is
        // queued rather than done here.
        queueEvent(new Runnable(){
            //注意这个地方把对应的资源删除必须在OpenGL线程里面处理
            public void run(){
                if (mFBO != null)
                    mFBO.release(true);
                // Cleared again on the GL thread, after any frame that was building the FBO.
                mInitDraw = false;
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "GLSurfaceView onResume");
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "GLSurfaceView onPause Called, onSurfaceCreated will callback again");
        super.onPause();
        mPause = true;
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

        Log.i(TAG, "onSurfaceCreated...");
        Matrix.setIdentityM(mSTMatrix, 0);
        // A new EGL context holds none of the old FBO's ids, so the next frame builds it again.
        mInitDraw = false;
    }

    public void onDrawFrame(GL10 glUnused) {

        // mPause is cleared only by start or onResume, so a paused view stays blank even when
        // renders are requested.
        if (mPause) return;

        //根据底层的渲染通知，动态构造FBO，这是由于不同的视频文件之间的长宽会不一样
        if (!mInitDraw && mRenderWidth != 0 && mRenderHeight != 0) {
            mFBO = new FBO(FilterManager.getCameraFilter(FilterManager.FilterType.NoEx,null,false));
            scaleFbo(mWindowWidth,mWindowHeight,mRenderWidth,mRenderHeight);
            mInitDraw = true;
        }
        if (!mInitDraw) return;


        int texid = PlayRenderNative.getTexture();

        // A negative id skips drawing for this frame but keeps the FBO.
        if (texid >= 0) {

            // A rotation set through setRotate takes effect only on a frame that has a valid
            // texture.
            if (mRotateNew != mRotate) {
                mRotate = mRotateNew;
                scaleFbo(mWindowWidth,mWindowHeight,mRenderWidth,mRenderHeight);
            }

            mFBO.drawFrameDisplay(texid,mSTMatrix,mWindowWidth,mWindowHeight);
        }
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        Log.i(TAG, "onSurfaceChanged... width " + width + " height " + height);

        mWindowWidth = width;
        mWindowHeight= height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    /** 用于视频矩阵  */
    public void scaleFbo(int windowW,int windowH, int width, int height){
        float scaleX = 1.0f;
        // The window width divided by the video aspect gives the video height, as a fraction of
        // the window height. For example, a 1080x1920 window with 1280x720 video gives 1080 /
        // 1.778 / 1920 ≈ 0.316.
        float scaleY = windowW / (width * 1.0f / height) / windowH;


        // rotate 1 gives a factor of 1 and rotate 0 gives -1, which negates both scales.
        mFBO.scaleMVPMatrix((mRotate*2 -1) * scaleX,(mRotate*2-1) * scaleY);
    }

    /** 底层开始渲染  */
    @Override
    public void DrawRender(int width, int height) {
        // The size is only stored here and is applied when the FBO is next built; a change of size
        // after that does not rescale.
        mRenderWidth = width;
        mRenderHeight = height;
        requestRender();
    }

    @Override
    public void setRotate(int rotate) {
        mRotateNew = rotate;
    }
}
