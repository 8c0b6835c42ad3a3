package cn.rongcloud.rtc.signal;

import cn.rongcloud.rtc.utils.FinLog;

/**
 * Receives the raw protobuf room events the IM library pushes for RTC rooms.
 */
public class SignalEventListener {
    private static final String TAG = "SignalEventListener";

    public void OnEventReceived(byte[] pbBuffer) {
        FinLog.d(TAG, "OnEventReceived : " + (pbBuffer == null ? 0 : pbBuffer.length));
    }
}
