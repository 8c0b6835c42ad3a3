package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Data result call back
 */
public interface RongRTCDataResultCallBack<T> {
    /**
     * On success
     */
    void onSuccess(T data);

    /**
     * On failed
     *
     * @param errorCode the error code 失败码
     */
    void onFailed(RTCErrorCode errorCode);
}
