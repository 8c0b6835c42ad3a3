/*
 * A state that handles no message: handleMessage returns false for every one.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

/**
 * 已登记在状态机中，但引擎中没有切换到此状态的地方：断线重连（8000/8101/8102）在 InRoomState 内完成
 */
public class SwitchingState extends AbstractBaseState {
    private static final String TAG = "SwitchingState";

    public SwitchingState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // False leaves each message unhandled by this state.
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
