/*
 * Draws a watermark onto YUV frames through a native environment built for one frame size.
 * setWatermarkParams stores the icon path and placement. reInitWatermarkEnv takes the capture size
 * and rotation, swaps width and height for 0 and 180 degrees, and rebuilds the native environment
 * only when the resulting size differs from the one last initialised. drawWatermark applies the
 * same swap and passes the Y, U and V planes to native code. A single lock serialises parameter
 * updates, init, drawing and destroy.
 */
package cn.rongcloud.rtc.support.video;

import android.util.Log;

import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.plugin.support.RCWaterMarkFilter;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.nio.ByteBuffer;

/**
 * 水印设置库
 */
public class RCWaterMarkFilterImpl implements RCWaterMarkFilter {

    private String TAG = "RCWaterMarkFilterImpl";
    // 对应的jni的实例地址, 作为 jni 接口的 handle
    private long nativeWatermarkJni = 0;
    // 水印路径
    private String waterIconPath;
    // 水印设置信息
    private InternalRect preLogoRect;
    // 前一次采集视频宽
    private int preWidth;
    // 前一次采集视频高
    private int preHeight;

    /**
     * Held while init, draw and destroy use the native handle, so destroy cannot release it while
     * nativeDrawWatermark is running.
     */
    private final Object lock = new Object();

    /**
     * 当前水印设置库是否被成功初始化
     */
    @Override
    public boolean isInitWatermarkEnv() {
        // A failed init leaves a value of zero or less, which reads as not initialised.
        return nativeWatermarkJni > 0;
    }

    /**
     * 设置水印设置参数
     */
    @Override
    public void setWatermarkParams(String waterPath, RCRTCRect rect, int logoWidth, int logoHeight) {
        synchronized (lock) {
            // Stored only; the native environment reads them at its next init, and
            // reInitWatermarkEnv reinitialises only on a size change or after a failed init.
            waterIconPath = waterPath;
            // rect.width fills the constructor's third argument, and rect is dereferenced
            // directly, so a null rect throws NullPointerException.
            preLogoRect = new InternalRect(rect.x,
                    rect.y,
                    rect.width,
                    logoWidth,
                    logoHeight);
        }
    }

    /**
     * 初始化水印设置库入口
     */
    private boolean initWatermarkEnv(int width, int height) {
        // Recorded only when native init succeeds, so reInitWatermarkEnv with the same size
        // retries after a failure.
        synchronized (lock) {
            // Uses whatever path and rect were last stored; before any setWatermarkParams call
            // both are still null.
            nativeWatermarkJni = nativeInitWatermarkEnv(width, height, waterIconPath, preLogoRect);
            if (nativeWatermarkJni > 0) {
                preWidth = width;
                preHeight = height;
            }
            Log.d(TAG, "- initWatermarkEnv: nativeWatermarkJni:" + nativeWatermarkJni);
            return nativeWatermarkJni > 0;
        }
    }

    // 根据旋转角度获取屏幕方向
    private ScreenOrientationMode getScreenOrientation(int rotation) {
        ScreenOrientationMode mode;
        // 90 or 270 gives portrait, 0 or 180 gives landscape, and any other value, such as 45,
        // falls back to portrait.
        switch (rotation) {
            case 270:
            case 90:
                mode = ScreenOrientationMode.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 0:
            case 180:
                mode = ScreenOrientationMode.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                mode = ScreenOrientationMode.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        return mode;
    }

    /**
     * 刷新参数并重新初始化水印设置库
     */
    @Override
    public boolean reInitWatermarkEnv(int curWidth, int curHeight, int rotation) {
        boolean ret = true;
        ScreenOrientationMode mode = getScreenOrientation(rotation);
        // A 640x480 capture at rotation 0 is compared as 480x640, while at rotation 90 it stays
        // 640x480.
        if (ScreenOrientationMode.SCREEN_ORIENTATION_LANDSCAPE == mode) {
            int temWidth = curWidth;
            curWidth = curHeight;
            curHeight = temWidth;
        }
        // preWidth and preHeight start at 0, so the first call after construction with a nonzero
        // size always initialises.
        if (preWidth != curWidth || preHeight != curHeight) {
            Log.d(TAG, String.format("- reInitFFmpegEnv: preWidth:%d, prevHeight:%d, " +
                            "curWidth:%d, curHeight:%d",
                    preWidth, preHeight,
                    curWidth, curHeight));
            // Releasing first keeps the previous native environment from losing its only handle
            // when initWatermarkEnv overwrites the field.
            if (isInitWatermarkEnv()) {
                destroyWatermarkEnv();
            }
            ret = initWatermarkEnv(curWidth, curHeight);
        }
        // The report is sent on every call, including when the size is unchanged and no init
        // happened, in which case ret stays true.
        ReportUtil.libStatus(ReportUtil.TAG.REINITWATERMARKENV,
                "status|mode|result",
                "- setAudioDualMonoMode",
                mode,
                ret);
        return ret;
    }

    /**
     * 调用水印设置库刷新自定义视频帧画面
     */
    @Override
    public int drawWatermark(ByteBuffer yuv420888Y,
                             ByteBuffer yuv420888U,
                             ByteBuffer yuv420888V,
                             int width,
                             int height,
                             int rotation) {
        int ret = -1;
        ScreenOrientationMode mode = getScreenOrientation(rotation);
        // This is the same swap as in reInitWatermarkEnv, so native draw gets the size the
        // environment was built for.
        if (ScreenOrientationMode.SCREEN_ORIENTATION_LANDSCAPE == mode) {
            int temWidth = width;
            width = height;
            height = temWidth;
        }
        synchronized (lock) {
            // Without an environment the frame is left untouched and -1 is returned.
            if (nativeWatermarkJni > 0) {
                ret = nativeDrawWatermark(nativeWatermarkJni, yuv420888Y, yuv420888U, yuv420888V, width, height);
            }
        }
        return ret;
    }

    /**
     * 销毁水印设置库入口
     */
    @Override
    public void destroyWatermarkEnv() {
        synchronized (lock) {
            if (nativeWatermarkJni > 0) {
                Log.d(TAG, "- destroyWatermarkEnv: nativeWatermarkJni:" + nativeWatermarkJni);
                nativeDestroyWatermarkEnv(nativeWatermarkJni);
            }
            // Resetting the sizes to 0 makes the next reInitWatermarkEnv rebuild even for the same
            // frame size.
            nativeWatermarkJni = 0;
            preWidth = 0;
            preHeight = 0;
        }
        ReportUtil.libStatus(ReportUtil.TAG.DESTROYWATERMARKENV,
                "status|wmJni",
                "- destroyWatermarkEnv",
                nativeWatermarkJni);
    }

    /*
     * jni stub method
     */

    private native long nativeInitWatermarkEnv(int width, int height, String iconPath, InternalRect preLogoRect);

    private native int nativeDrawWatermark(long nativeWatermarkJni, ByteBuffer yuv420888Y, ByteBuffer yuv420888U, ByteBuffer yuv420888V, int width, int height);

    private native void nativeDestroyWatermarkEnv(long nativeWatermarkJni);


}
