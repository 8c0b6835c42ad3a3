/*
 * Forwards a data result, a failure, or a failure with partial data to an optional app callback on
 * the caller's thread. When a tag is set, each outcome is reported to ReportUtil before it is
 * forwarded, with the room id and code 0 on success or the error code's value on failure.
 */
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * 包装带数据的应用回调，带 TAG 时上报结果
 */
public class RTCResultDataCallbackWrapper<T> extends IRCRTCResultDataCallback<T> {
    private final IRCRTCResultDataCallback<T> mCallback;
    private final ReportUtil.TAG mTag;
    private final String mRoomId;
    private final boolean mReport;

    public RTCResultDataCallbackWrapper(IRCRTCResultDataCallback<T> callback, ReportUtil.TAG tag, String roomId) {
        this.mCallback = callback;
        this.mTag = tag;
        this.mRoomId = roomId;
        this.mReport = tag != null;
    }

    public RTCResultDataCallbackWrapper(IRCRTCResultDataCallback<T> callback, boolean report) {
        this.mCallback = callback;
        // Without a tag the mReport && mTag check never passes, so this constructor never reports,
        // even when report is true.
        this.mTag = null;
        this.mRoomId = null;
        this.mReport = report;
    }

    @Override
    public void onSuccess(T data) {
        if (mReport && mTag != null) {
            ReportUtil.appRes(mTag, "roomId|code", mRoomId, 0);
        }
        if (mCallback != null) {
            mCallback.onSuccess(data);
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

    @Override
    public void onFailed(T data, RTCErrorCode errorCode) {
        // This is reported the same way as the plain failure; the data is only forwarded, not
        // reported.
        if (mReport && mTag != null) {
            ReportUtil.appError(mTag, "roomId|code", mRoomId, errorCode.getValue());
        }
        if (mCallback != null) {
            mCallback.onFailed(data, errorCode);
        }
    }
}
