/*
 * Reports an SDP exchange result: a session description, media resource list and extra object, or
 * an error code.
 */
package cn.rongcloud.rtc.media;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import java.util.List;

public interface ExchangeSDPCallback {
    void onSuccess(SessionDescription desc, List<MediaResourceInfo> mediaResourceInfoList, Object extra);
    void onFailed(RTCErrorCode errorCode);
}
