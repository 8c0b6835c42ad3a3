/*
 * A video output stream with the fixed tag "RongCloudScreenShare". Its only behaviour here beyond
 * the parent's is that isScreencast returns true.
 */
package cn.rongcloud.rtc.center.stream;

import android.content.Context;

import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

/**
 * 屏幕共享流。画面由应用通过视频源写入，按屏幕内容编码
 */
public class RCScreenShareOutputStreamImpl extends RCVideoOutStreamImpl implements RCRTCScreenShareOutputStream {

    private static final String TAG = "RongCloudScreenShare";

    public RCScreenShareOutputStreamImpl(String userId, Context context, RCRTCConfigImpl config) {
        super(TAG, userId);
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
