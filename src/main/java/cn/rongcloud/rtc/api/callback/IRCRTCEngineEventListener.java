/*
 * Engine-wide callbacks. Subclasses must handle kicks and errors, while the local audio and video
 * event hooks do nothing by default, so overriding them is optional.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCEngineEventListener {

    /**
     * 被踢出房间或 IM 被踢下线时回调
     *
     * @param roomId 房间 id，IM 被踢时为空
     * @param kickedReason 原因
     */
    public abstract void onKicked(String roomId, RCRTCParamsType.RCRTCKickedReason kickedReason);

    public abstract void onError(RTCErrorCode errorCode);

    /**
     * Empty by default; override only to observe local audio events.
     */
    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
    }

    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
    }
}
