/*
 * Measures playback freezes of one media stream and logs them once per report window.
 * `updateFrame` takes frame arrival times in milliseconds and counts any gap of at least
 * `freezeTime()` as a freeze, adding the gap to the running duration. `onReportFreeze` closes the
 * window and adds any gap still open since the last frame, then passes the totals to
 * `reportFreezeStatistics` and resets them. The duration starts at -1, so a first window with no
 * freeze is not logged. Later windows are logged even with zero freezes. A log line is written
 * only for streams that are not the local user's own stream and whose track id is in the shared
 * static list.
 */
package cn.rongcloud.rtc.freeze;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCUser;
import cn.rongcloud.rtc.api.report.StatusReportParser;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.common.fwlog.FwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 卡顿统计
 */
public abstract class AbsFreezeRate implements IFreezeStatistics {

    /**
     * Track ids allowed to be logged, shared by every instance; `addTrackId` caps it at
     * `SUPPORT_MAX_STREAM_COUNT` entries, and `onUnsubscribeStreams` removes entries.
     */
    private static final ArrayList<String> sAllStreamTrackIds = new ArrayList<>();
    private static final int SUPPORT_MAX_STREAM_COUNT = 32;

    protected String streamId;
    protected RCRTCMediaType mediaType;

    /**
     * `is_report_` is cleared by `onStopFreezeTimer`; `is_no_frame_` stays true until the first
     * frame after a start, so one late frame is still accepted after a stop if none came before
     * it.
     */
    protected boolean is_report_ = true;
    protected boolean is_no_frame_ = true;

    protected int current_freeze_count_ = 0;
    protected long prev_frame_time_ = -1;
    /**
     * Start of the current report window; set by the first frame and by each report.
     */
    protected long prev_report_time_ = -1;
    protected long current_freeze_duration_ = -1;
    protected RCRTCStreamType mStreamType;
    public void setStreamType(RCRTCStreamType streamType) {
        this.mStreamType = streamType;
    }

    public String getStreamId() {
        return this.streamId;
    }

    public abstract int mediaType();

    public abstract long freezeTime();

    //trackId
    protected String trackId = "";
    //resid
    protected String resId = "";
    protected RCRTCStream.RCRTCType type;
    //stp
    protected int streamType = FreezeConstant.STREAM_TYPE_RTC;
    //smct
    protected int simulcastType = FreezeConstant.VIDEO_STREAM_DEFAULT;
    protected RCRTCRemoteUser virtualLiveUser;

    protected String clientSessionId = "";

    protected int rongE2eDelayMs = -1;

    @Override
    public void onStartFreezeTimer() {
        is_report_ = true;
        is_no_frame_ = true;
        prev_frame_time_ = -1;
        current_freeze_duration_ = -1;
    }

    @Override
    public void onStopFreezeTimer() {
        is_report_ = false;
    }

    private boolean canReport() {
        return is_report_ || is_no_frame_;
    }

    /**
     * A first frame only opens the window; when `prev_frame_time_` falls in the previous window,
     * part of the gap may already have been counted by `onReportFreeze`.
     */
    protected void updateFrame(long frame_time) {
        if (!canReport()) {
            return;
        }
        // 单位毫秒
        if (is_no_frame_) {
            prev_report_time_ = frame_time;
            is_no_frame_ = false;
        } else {
            if ((frame_time - prev_frame_time_) >= freezeTime()) {
                if (prev_frame_time_ >= prev_report_time_) { // 上一帧在本轮上报周期内
                    current_freeze_duration_ += (frame_time - prev_frame_time_);
                    current_freeze_count_++;
                } else { // 时间跨度内包含上一轮的上报周期

                    // With `freezeTime` 600, last frame 1800, report 2000 and frame 2600: 200 <
                    // 600, so the report skipped it, and this adds 800 and one freeze. With last
                    // frame 1000, the report already counted the freeze, so only 600 is added and
                    // the count stays the same.
                    if ((prev_report_time_ - prev_frame_time_) < freezeTime()) { // 上一轮周期未发生卡顿
                        current_freeze_duration_ += (frame_time - prev_frame_time_);
                        current_freeze_count_++;
                    } else { // 上一轮周期发生卡顿，这一轮周期的卡顿次数累计在上一轮需要忽略
                        current_freeze_duration_ += (frame_time - prev_report_time_);
                    }
                }
            }
        }
        prev_frame_time_ = frame_time;
    }

    @Override
    public void onReportFreeze(long report_time) {
        // No window exists before the first frame, so nothing is reported.
        if (!canReport() || is_no_frame_) {
            return;
        }

        if (prev_frame_time_ >= prev_report_time_) {
            if ((report_time - prev_frame_time_) >= freezeTime()) {
                current_freeze_duration_ += (report_time - prev_frame_time_);
                current_freeze_count_++;
            }
        } else {
            // No frame arrived in this window, so the whole window counts as frozen. With last
            // frame 1800, last report 2000 and this report 4000, the total is 2000 + 200 = 2200
            // with one freeze.
            current_freeze_duration_ += (report_time - prev_report_time_);
            if ((prev_report_time_ - prev_frame_time_) < freezeTime()) {
                current_freeze_duration_ += (prev_report_time_ - prev_frame_time_);
                current_freeze_count_++;
            }
        }

        // The third argument is the window length.
        reportFreezeStatistics(current_freeze_duration_, current_freeze_count_, report_time - prev_report_time_);

        prev_report_time_ = report_time;
        current_freeze_duration_ = 0;
        current_freeze_count_ = 0;
    }

    /**
     * Refreshes the fields that `reportFreezeStatistics` logs and registers this stream's track
     * id; it returns early, leaving older values, when no room exists.
     */
    protected void getReportData() {
        RCRTCRoom roomInternal = RCRTCEngine.getInstance().getRoom();
        if (null == roomInternal) {
            return;
        }
        if (roomInternal instanceof RCRoomImpl) {
            clientSessionId = ((RCRoomImpl) roomInternal).getClientSessionId();
            virtualLiveUser = ((RCRoomImpl) roomInternal).getVirtualLiveUser();
        }

        if (type == RCRTCStream.RCRTCType.DEFAULT) {
            streamType = FreezeConstant.STREAM_TYPE_RTC;
        } else if (type == RCRTCStream.RCRTCType.CDN) {
            streamType = FreezeConstant.STREAM_TYPE_CDN;
        } else if (type == RCRTCStream.RCRTCType.CUSTOMIZED) {
            streamType = FreezeConstant.STREAM_TYPE_CUSTOM;
        } else {
            // An unmatched type becomes MCU only when the room has a virtual live user; otherwise
            // the previous `streamType` is kept.
            if (virtualLiveUser != null) {
                streamType = FreezeConstant.STREAM_TYPE_MCU;
            }
        }
        // Any stream type other than `NORMAL`, including null, is reported as the tiny layer.
        if (mStreamType == RCRTCStreamType.NORMAL) {
            simulcastType = FreezeConstant.VIDEO_STREAM_DEFAULT;
        } else {
            simulcastType = FreezeConstant.VIDEO_STREAM_TINY;
        }

        resId = streamId;
        trackId = resId + "_" + mediaType.getDescription();
        rongE2eDelayMs = StatusReportParser.getRongE2eDelayByTrackId(trackId);

        addTrackId(trackId);
    }

    /**
     * Duplicates are ignored; once the list is full, a new id is dropped, and its stream is never
     * logged.
     */
    protected void addTrackId(String trackId) {
        if (!sAllStreamTrackIds.contains(trackId)) {
            if (sAllStreamTrackIds.size() >= SUPPORT_MAX_STREAM_COUNT) {
                return;
            }
            sAllStreamTrackIds.add(trackId);
        }
    }

    @Override
    public void onUnsubscribeStreams(List<? extends IStreamResource> streams) {
        if (null == streams || 0 == streams.size()) {
            return;
        }
        for (IStreamResource stream : streams) {
            // This overwrites the `resId` field, but `getReportData` sets it again before every
            // log line.
            resId = stream.getStreamId();
            String trackId = null;
            if (stream.getMediaType() == RCRTCMediaType.AUDIO) {
                trackId = resId + "_" + RCRTCMediaType.AUDIO.getDescription();
            } else if (stream.getMediaType() == RCRTCMediaType.VIDEO) {
                trackId = resId + "_" + RCRTCMediaType.VIDEO.getDescription();
            }
            // Media types other than audio and video leave `trackId` null and are skipped.
            if (!TextUtils.isEmpty(trackId)) {
                sAllStreamTrackIds.remove(trackId);
            }
        }
    }

    public void reportFreezeStatistics(long freezeTime, int freezeCount, long reportTime) {
        // A negative duration means the timer was restarted and no freeze has happened since.
        if (freezeTime < 0) {
            return;
        }
        RCRTCRoom roomInternal = RCRTCEngine.getInstance().getRoom();
        if (null == roomInternal) {
            return;
        }

        RCRTCUser rcrtcUser = roomInternal.getLocalUser();
        if (null == rcrtcUser) {
            return;
        }

        List<RCRTCRemoteUser> roomUsers = roomInternal.getRemoteUsers();
        if (null == roomUsers || roomUsers.isEmpty()) {
            return;
        }

        RCRTCLocalUser localUser = roomInternal.getLocalUser();
        if (null == localUser) {
            return;
        }

        List<RCRTCOutputStream> output_streams = localUser.getStreams();
        if (null != output_streams && 0 != output_streams.size()) {
            RCRTCOutputStream rcrtcOutputStream = output_streams.get(0);
            String localStreamId = rcrtcOutputStream.getStreamId();
            // A stream id that begins with the first local output stream id is the user's own
            // stream and is not reported.
            if (streamId.startsWith(localStreamId)) {
                return;
            }
        }

        getReportData();

        // Only registered ids are logged, which drops unsubscribed streams and streams past the
        // cap.
        if (!sAllStreamTrackIds.contains(trackId)) {
            return;
        }

        String uuid = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        Object[] args = {
                freezeTime,
                freezeCount,
                reportTime,
                roomInternal.getRoomId(),
                clientSessionId,
                roomInternal.getSessionId(),
                uuid,
                time,
                resId + "_" + mediaType(),
                simulcastType,
                streamType,
                mediaType(),
                rcrtcUser.getUserId(),
                rongE2eDelayMs,
        };
        final String tag = "RTC-render-S";
        // These names are matched one-to-one with `args`, in order, so both must change together.
        final String keys =
                "frdur|frcnt|cdur|rid|csnid|snid|rsid|time|resid|smct|stp" +
                        "|mtp|uid|dlt";
        FwLog.write(-2, 1, tag, keys, args);
    }
}
