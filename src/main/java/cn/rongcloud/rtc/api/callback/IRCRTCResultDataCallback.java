/*
 * Result callback with typed success data; the data-carrying failure overload drops the data and
 * forwards to onFailed(errorCode).
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCResultDataCallback<T> implements IRCRTCFailedCallback {

    public abstract void onSuccess(T data);

    /**
     * 失败时同时带回当前数据，默认只回调 onFailed(errorCode)
     */
    public void onFailed(T data, RTCErrorCode errorCode) {
        onFailed(errorCode);
    }
}
