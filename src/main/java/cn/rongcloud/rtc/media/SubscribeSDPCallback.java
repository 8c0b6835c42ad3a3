/*
 * Reports a subscribe SDP result: the session description, or an error code.
 */
package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;

public interface SubscribeSDPCallback {
    void onSuccess(SessionDescription desc);
    void onFailed(RTCErrorCode errorCode);
}
