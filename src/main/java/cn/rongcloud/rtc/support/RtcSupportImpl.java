/*
 * Loads the RongRTCSupport native library once per instance and creates new audio-channel and
 * watermark handler objects. init throws if loading fails, and unInit does nothing, so a loaded
 * library stays loaded.
 */
package cn.rongcloud.rtc.support;

import cn.rongcloud.rtc.plugin.RtcSupportPlugin;
import cn.rongcloud.rtc.plugin.support.RCAudioChannelHandler;
import cn.rongcloud.rtc.plugin.support.RCWaterMarkFilter;
import cn.rongcloud.rtc.support.audio.RCAudioChannelHandlerImpl;
import cn.rongcloud.rtc.support.video.RCWaterMarkFilterImpl;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * RtcSupport 接口能力加载实现类
 */
public class RtcSupportImpl implements RtcSupportPlugin {

    private String TAG = "RtcSupportImpl";
    // lib是否加载
    private boolean isLoad = false;

    /**
     * 初始化方法
     */
    @Override
    public void init() {
        try {
            // isLoad belongs to this instance, so a second init on the same object skips loading;
            // a failure resets it so a later init tries again.
            if (!isLoad) {
                System.loadLibrary("RongRTCSupport");
                FinLog.d(TAG, "- libRongRTCSupport.so loaded !");
                isLoad = true;
            }
        } catch (Exception e) {
            isLoad = false;
            FinLog.e(TAG, e.getMessage());
            // After logging, the failure is rethrown as an unchecked exception, so the caller of
            // init sees it.
            throw new RuntimeException("- load 'libRongRTCSupport.so' failed!!");
        }
    }

    /**
     * unInit
     */
    @Override
    public void unInit() {

    }

    /**
     * 获取混音通道类型处理实例对象
     *
     * @return 实例对象
     */
    @Override
    public RCAudioChannelHandler createRCAudioChannelHandler(){
        // Each call returns a separate handler with its own native handle and buffers, shared with
        // no earlier instance.
        return new RCAudioChannelHandlerImpl();
    }

    /**
     * 获取水印设置实例对象
     *
     * @return 实例对象
     */
    @Override
    public RCWaterMarkFilter createRCWaterMarkFilter(){
        return new RCWaterMarkFilterImpl();
    }
}
