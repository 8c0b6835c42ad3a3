/*
 * Single failure hook reporting an error code, serving as the base of the result callbacks.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

public interface IRCRTCFailedCallback {

    void onFailed(RTCErrorCode errorCode);
}
