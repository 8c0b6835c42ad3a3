package cn.rongcloud.rtc.module;

import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Result of one RTC heartbeat for a room.
 */
public interface IHeartbeatListener {
    void onSuccess(String roomId);

    void onFailed(RTCErrorCode errorCode, String roomId);
}
