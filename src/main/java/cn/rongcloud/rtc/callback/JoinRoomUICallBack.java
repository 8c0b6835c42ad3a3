/*
 * Bridges JoinRoomCallBack to UI hooks: failures are posted to CenterManager's UI handler, while
 * success is forwarded directly.
 */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

/**
 * 加入房间回调
 */
public abstract class JoinRoomUICallBack implements JoinRoomCallBack {
    @Override
    public void onSuccess(RongRTCRoom rtcRoom) {
        // Called synchronously on whichever thread invoked onSuccess, not posted to the UI handler
        // as onFailed is.
        onUiSuccess(rtcRoom);
    }

    @Override
    public void onFailed(final RTCErrorCode errorCode) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(errorCode);
            }
        });
    }

    /**
     * 进入房间成功
     * @param rtcRoom 对应rtcRoom
     */
    protected abstract void onUiSuccess(RongRTCRoom rtcRoom);

    /**
     * 加入房间失败
     *
     * @param errorCode 失败码
     */
    protected abstract void onUiFailed(RTCErrorCode errorCode);

}
