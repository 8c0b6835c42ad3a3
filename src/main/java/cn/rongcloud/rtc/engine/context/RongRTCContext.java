/*
 * Process-wide mutable settings: the app context plus the video size and bitrate bounds that
 * RongRTCUtils.setVideoMode rewrites.
 */
package cn.rongcloud.rtc.engine.context;

import android.content.Context;

public class RongRTCContext {
    public static Context appContext;

    /**
     * 视频参数，默认 480x640
     */
    public static class ConfigParameter {
        public static int videoWidth = 480;
        public static int videoHeight = 640;
        public static int minRate = 100;
        public static int maxRate = 500;
    }
}
