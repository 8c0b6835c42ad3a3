/*
 * Forwards success or failure to an optional app callback on the caller's thread. When reporting
 * is on and a tag is set, each result is reported to ReportUtil first, with keys roomId and code
 * and 0 for success.
 */
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * 包装应用回调，带 TAG 时上报结果
 */
public class RTCResultCallbackWrapper implements IRCRTCResultCallback {
    private final IRCRTCResultCallback mCallback;
    private final ReportUtil.TAG mTag;
    private final String mRoomId;
    private final boolean mReport;

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, ReportUtil.TAG tag, String roomId) {
        this.mCallback = callback;
        this.mTag = tag;
        this.mRoomId = roomId;
        // Reporting follows the tag: any non-null tag turns it on.
        this.mReport = tag != null;
    }

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, ReportUtil.TAG tag) {
        this(callback, tag, null);
    }

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, boolean report) {
        this.mCallback = callback;
        // With this constructor the tag is null, so the checks in onSuccess and onFailed never
        // report, whatever the value of report.
        this.mTag = null;
        this.mRoomId = null;
        this.mReport = report;
    }

    @Override
    public void onSuccess() {
        if (mReport && mTag != null) {
            ReportUtil.appRes(mTag, "roomId|code", mRoomId, 0);
        }
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    @Override
    public void onFailed(RTCErrorCode errorCode) {
        if (mReport && mTag != null) {
            ReportUtil.appError(mTag, "roomId|code", mRoomId, errorCode.getValue());
        }
        if (mCallback != null) {
            mCallback.onFailed(errorCode);
        }
    }
}
