/*
 * Abstract audio-route API: getInstance always returns the implementation's instance, which
 * callers init with a Context and unInit when done.
 */
package cn.rongcloud.rtc.api;

import android.content.Context;

import cn.rongcloud.rtc.audioroute.RTCAudioRouteManagerImpl;

/**
 * 音频路由管理：初始化后由它在耳机插拔时切换扬声器和听筒
 */
public abstract class RCRTCAudioRouteManager {

    public static RCRTCAudioRouteManager getInstance() {
        return RTCAudioRouteManagerImpl.getInstance();
    }

    public abstract void init(Context context);

    public abstract boolean hasInit();

    public abstract void unInit();
}
