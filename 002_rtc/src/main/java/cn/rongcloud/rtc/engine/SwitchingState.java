package cn.rongcloud.rtc.engine;

import android.os.Message;

/**
 * 断线重连中：重新加入房间并重建连接，期间的房间操作延后到回到房间内再处理
 */
public class SwitchingState extends AbstractBaseState {
    private static final String TAG = "SwitchingState";

    public SwitchingState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
