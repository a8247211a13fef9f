package norbedex.xiaoming.media;

/**
 * Loads the native media player library and declares its native entry points: playback start and
 * stop, sound, rotation, rocker and shell controls, and coin charging. Instance methods pass
 * connection and charge events to the one static IMediaPlayerCallBack, and each event is dropped
 * while none is registered. initSDk must load the library before any native method is called.
 */
public class XMMediaPlayerAPI{

    /**
     * 注册C++拉流事件回调
     */
    public static void regsterPlayerCallBack(IMediaPlayerCallBack cb){
        // A new registration replaces the previous callback, and passing null stops all event
        // delivery.
        mMediaPlayerCallBack=cb;
    }

    /**
     * SDK初始化
     */
    public static void initSDk() {
        System.loadLibrary("xmmediaplayer");
    }

    public static IMediaPlayerCallBack mMediaPlayerCallBack=null;


    /**
     * C++message回调触发
     */
    public void OnConnOk(){
        if(mMediaPlayerCallBack!=null){
            mMediaPlayerCallBack.OnConnOk();
        }
    }

    public void OnConnFailed(){
        if(mMediaPlayerCallBack!=null){
            mMediaPlayerCallBack.OnConnFailed();
        }
    }

    public void OnConnClose(){
        if(mMediaPlayerCallBack!=null){
            mMediaPlayerCallBack.OnConnClose();
        }
    }

    public void OnCurrencyChargeR(long coins,String msg) {
        if(mMediaPlayerCallBack!=null){
            mMediaPlayerCallBack.OnCurrencyChargeR(coins,msg);
        }
    }
    public void OnCurrencyUnchargeR(long coins,String msg){
        if(mMediaPlayerCallBack!=null){
            mMediaPlayerCallBack.OnCurrencyUnchargeR(coins,msg);
        }
    }

    /**pc模拟摇杆*/
    public enum XM_ROCKER_TYPE{
        XM_ROCKER_LEFT,XM_ROCKER_TOP,XM_ROCKER_RIGHT,XM_ROCKER_BUTTOM
    }

    //----------c++方法------------//
    /**
     * 开始拉流调用
     */
    public static native int startPlay(String ip, int port, String userId, String username, String AppId, String token, String timeStamp, String deviceId, int coins);

    /**
     * 停止拉流，释放
     */
    public static native void stopPlay();


    /**
     * 设置旋转方向
     */
    public static native void setRotate(int rotate);

    /**
     * 打开关闭静音
     */
    public static native void openSound();
    public static native void closeSound();

    /**
     * 触发按键方向
     */
    public static native int setRockerDown(int pcode);
    public static native int setRockerUp(int pcode);


    /**
     * 贝壳增强触发
     */
    public static native int shellsEnhanceDown();
    public static native int shellsEnhanceUp();
    /**
     * 贝壳上分触发
     */
    public static native int shellsSendDown();
    public static native int shellsSendUp();

    /**
     * The int results of this and settlement are returned as-is, with no checking in Java.
     */
    public  static  native int  addCharge(int coins);
    public  static  native int  settlement();
}
