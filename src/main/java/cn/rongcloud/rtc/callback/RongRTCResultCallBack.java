package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Result without a payload. RongRTCResultUICallBack posts both outcomes to the UI handler.
 */
public interface RongRTCResultCallBack {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     *
     * @param errorCode 失败码
     */
    void onFailed(RTCErrorCode errorCode);
}
