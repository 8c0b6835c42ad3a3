package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.signal.SignalManager;

/**
 * 观众状态：只订阅直播房间的合流或主播的流，离开时退出聊天室
 */
public class AudienceState extends InRoomState {
    private static final String TAG = "AudienceState";

    public AudienceState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 1011:
            case 1012:
            case 2010:
            case 2011:
            case 2060:
            case 2062:
            case 3090:
            case 4000:
            case 4040:
            case 4050:
            case 9000:
            case 9001:
            case 10000:
                return super.handleMessage(msg, obj);
            default:
                return false;
        }
    }

    @Override
    protected void leaveSignal(final IRCRTCResultCallback callback) {
        RCRoomImpl room = mEngine.mRoom;
        if (room == null) {
            onSuccessCallback(callback);
            return;
        }
        SignalManager.getInstance().viewerQuitRoom(room.getRoomId(), new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }
}
