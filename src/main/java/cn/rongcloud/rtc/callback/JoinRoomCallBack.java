package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

/**
 * Raw join-room result. JoinRoomUICallBack adapts it to onUiSuccess and onUiFailed.
 */
public interface JoinRoomCallBack {
    /**
     * 加入房间成功
     *
     * @param room 回调对应房间
     */
    void onSuccess(RongRTCRoom room);

    /**
     * 进入房间失败
     *
     * @param code 失败码
     */
    void onFailed(RTCErrorCode code);
}
