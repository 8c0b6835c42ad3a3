/*
 * Callbacks that report when publishing a file stream starts, completes or fails.
 */
package cn.rongcloud.rtc.custom;

import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

/**
 * 文件发布状态监听
 */
public interface OnSendListener {
    void onSendStart(RongRTCAVOutputStream stream);

    void onSendComplete(RongRTCAVOutputStream stream);

    void onSendFailed();
}
