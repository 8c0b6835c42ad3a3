package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

/**
 * Users result call back
 */
public interface RongRTCUsersResultCallBack<T> {
    /**
     * On success
     */
    void onSuccess(T users);

    /**
     * On failed
     *
     * @param errorCode the error code 失败码
     */
    void onFailed(RTCErrorCode errorCode);
}
