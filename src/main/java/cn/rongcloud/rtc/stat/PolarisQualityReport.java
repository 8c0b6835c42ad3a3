/*
 * Builds Polaris quality reports as protobuf messages and posts them over the QUIC plugin to the
 * log server. reportR1 runs on room entry, stores the join time and creates the shared top-level
 * builder that reportR2, reportR3 and reportR4 reuse, so R1 must come first. Each report clears
 * the previous Rx section, fills in its own, serializes it and passes the bytes to
 * internalRequestNotLogReport. That method turns the server's JSON reply into a success or failure
 * callback. Token changes are held by updateJwt and applied by checkUpdateJWT just before each
 * send.
 */
package cn.rongcloud.rtc.stat;

import android.os.Build;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.plugin.quic.AbstractQuic;
import cn.rongcloud.rtc.proto.RcRtcPbPolaris;
import cn.rongcloud.rtc.proto.RcRtcPbStatusInfo;
import cn.rongcloud.rtc.proto.RcRtcPbStatusReportR1;
import cn.rongcloud.rtc.proto.RcRtcPbStatusReportR2;
import cn.rongcloud.rtc.proto.RcRtcPbStatusReportR3;
import cn.rongcloud.rtc.proto.RcRtcPbStatusReportR4;
import cn.rongcloud.rtc.proto.RcRtcPbStreamInfo;
import com.google.protobuf.GeneratedMessage;
import cn.rongcloud.rtc.utils.DeviceUtils;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Polaris 统计上报类，有 R1 - R4 共四个统计上报。
 */

public final class PolarisQualityReport {


    /**
     * Request template shared by all four reports; each send sets a new body and Request-Id on it,
     * and checkUpdateJWT replaces it whole when the token changes.
     */
    private Request.Builder mRequestBuilder;
    private AbstractQuic mAbstractQuic = null;
    /**
     * Starting payload for R1–R3. If building or serializing throws, the payload stays null and
     * protocolIllegalStateException turns that into an InvalidProtocolMessageError callback.
     */
    private final byte[] EMPTY_ELEMENT_DATA = null;
    private final String mLogServer;
    private final String mSignalDataCenter;
    private long mCreateTime;
    private String mRoomId;
    private int mUserRole;
    /**
     * Set by reportR1 and copied into every R2, R3 and R4 message; it is 0 if those run before any
     * reportR1.
     */
    private long mJoinTime;
    private String mJwt;
    /**
     * Pending token from updateJwt; it only takes effect at the next send, through checkUpdateJWT.
     */
    private String mTmpJwt;
    /**
     * Read once in the constructor and put into every top-level message built by reportR1.
     */
    private String mCurrentUserId = "";
    private final String mDevice;
    /**
     * Drives both debugLog output and the debug flag passed to each QUIC request.
     */
    private boolean mEnableDebugLogPrint = false;

    private static final String PLATFORM = "Android";
    private static final String HEAD_REQUEST_ID = "Request-Id";
    private static final String RTC_LOG_SERVER_POLARIS = "/rtc/logserver/polaris";
    private static final String R1 = "R1";
    private static final String R2 = "R2";
    private static final String R3 = "R3";
    private static final String R4 = "R4";
    private static final int TIMEOUT = 2000;

    // 上报 Protobuffer 的整体 builder，每次上报前清除上一次的 Rx 信息
    private RcRtcPbPolaris.RCRTCPBPolaris.Builder mPolarisBuilder = null;

    // 用于构造 RCRTCPBStatusInfo
    private RcRtcPbStatusInfo.RCRTCPBStatusInfo.Builder mStatusInfoBuilder;

    // 用于构造 RcRtcPbStreamInfo
    private RcRtcPbStreamInfo.RCRTCPBStreamInfo.Builder mStreamInfoBuilder;

    // 用于构造 R2 Info
    private RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder mR2InfoBuilder;
    /**
     * The R3 and R4 builders are created on first use and cleared on later use, so no field from
     * an earlier report carries over.
     */
    private RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder mR3InfoBuilder;
    private RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder mR4InfoBuilder;

    /**
     * abstractQuic may be null; the object still builds, but every later send then fails with
     * RongRTCCodeParameterError.
     */
    public PolarisQualityReport(AbstractQuic abstractQuic, String logServer, String signalDataCenter, String jwt) {
        this.mAbstractQuic = abstractQuic;
        this.mLogServer = logServer;
        this.mSignalDataCenter = signalDataCenter;
        this.mJwt = jwt;

        this.mCurrentUserId = RongCoreClient.getInstance().getCurrentUserId();
        this.mDevice = DeviceUtils.getBuildModel();

        // With logServer "X" the target becomes "X/rtc/logserver/polaris", sent as POST with the
        // token in a "jwt" header.
        this.mRequestBuilder = new Request.Builder()
                .url(this.mLogServer + RTC_LOG_SERVER_POLARIS)
                .header("jwt", mJwt)
                .method("POST");

        ReportUtil.libStatus(ReportUtil.TAG.POLARIS_QUALITY_REPORT,
                "logServer|signalDataCenter|jwt",
                logServer, signalDataCenter, jwt);
    }

    /**
     * 进入房间时上报
     */
    public void reportR1(String appId, String roomId, int userRole, long joinTime, long createTime, String sessionId, HttpClient.ResultCallback callback) {
        // Room context is recorded before building, so it is kept even if serialization below
        // fails.
        this.mRoomId = roomId;
        this.mUserRole = userRole;
        this.mJoinTime = joinTime;
        this.mCreateTime = createTime;

        byte[] protocolBuffers = EMPTY_ELEMENT_DATA;
        try {
            // R1基本信息
            mPolarisBuilder = RcRtcPbPolaris.RCRTCPBPolaris
                    .newBuilder()
                    .setAppKey(appId)
                    .setSessionId(sessionId)
                    .setRoomId(roomId)
                    .setRoomCreateTime(createTime)
                    .setUserId(mCurrentUserId)
                    .setUserRole(userRole)
                    .setSignalDataCenter(mSignalDataCenter)
                    .setJoinTime(joinTime);

            // 生成 R1 信息
            RcRtcPbStatusReportR1.RCRTCPBR1Info r1Info = getR1Info(joinTime);

            // setRxInfo removes any Rx section and type left on the builder, so this message
            // carries R1 only.
            setRxInfo(r1Info);
            // 转 Protobuffer
            RcRtcPbPolaris.RCRTCPBPolaris rcRtcPbPolaris = mPolarisBuilder.build();
            debugLog(R1, rcRtcPbPolaris.toString());
            protocolBuffers = rcRtcPbPolaris.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "reportR1.exception:" + e);
        } finally {
            // This runs after a caught exception as well. On a null or empty payload it notifies
            // the caller and returns before anything is sent.
            if (protocolIllegalStateException(protocolBuffers)) {
                if (callback != null) {
                    callback.onFailure(RTCErrorCode.InvalidProtocolMessageError.getValue());
                }
                return;
            }
        }
        // The token check must come before setting the body, because checkUpdateJWT may swap
        // mRequestBuilder for a new one, and a body set on the old builder would be lost.
        checkUpdateJWT();
        this.mRequestBuilder.body(protocolBuffers);
        internalRequestNotLogReport(this.mRequestBuilder, callback);
    }

    /**
     * 订阅、发布相关信息上报
     * <p>
     * 当用户在订阅/发布资源的时候， 发送给服务器的统计
     */
    public void reportR2(boolean isSubscribe, boolean isBegin, List<String> trackIds, HttpClient.ResultCallback callback) {
        byte[] protocolBuffers = EMPTY_ELEMENT_DATA;
        try {
            // 生成 R2 信息
            updateR2Info(isSubscribe, isBegin, trackIds, mJoinTime);
            // This needs mPolarisBuilder from reportR1. Without it, setRxInfo throws a
            // NullPointerException, which is caught and ends in an InvalidProtocolMessageError
            // callback.
            setRxInfo(mR2InfoBuilder.build());
            // 转 protocolBuffers
            RcRtcPbPolaris.RCRTCPBPolaris rcRtcPbPolaris = mPolarisBuilder.build();
            debugLog(R2, rcRtcPbPolaris.toString());
            protocolBuffers = rcRtcPbPolaris.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "reportR2.exception:" + e);
        } finally {
            if (protocolIllegalStateException(protocolBuffers)) {
                if (callback != null) {
                    callback.onFailure(RTCErrorCode.InvalidProtocolMessageError.getValue());
                }
                return;
            }
        }
        checkUpdateJWT();
        this.mRequestBuilder.body(protocolBuffers);
        internalRequestNotLogReport(this.mRequestBuilder, callback);
    }

    /**
     * R3 状态信息上报
     */
    public void reportR3(StatusReport report, Collection<RongRtcStatForm> mediaStates, boolean isPublish, PerformanceMonitoring performanceMonitoring, HttpClient.ResultCallback callback) {
        byte[] protocolBuffers = EMPTY_ELEMENT_DATA;
        try {
            // The status info comes from a shared builder that is cleared on every call; a null
            // report or mediaStates throws here and ends in the failure callback.
            RcRtcPbStatusInfo.RCRTCPBStatusInfo rcrtcpbStatusInfo = updateStatusInfo(this.mJoinTime, report, mediaStates, isPublish, performanceMonitoring);
            if (mR3InfoBuilder == null) {
                mR3InfoBuilder = RcRtcPbStatusReportR3.RCRTCPBR3Info.newBuilder();
            } else {
                mR3InfoBuilder.clear();
            }
            mR3InfoBuilder.setInfo(rcrtcpbStatusInfo);

            setRxInfo(mR3InfoBuilder.build());
            RcRtcPbPolaris.RCRTCPBPolaris rcRtcPbPolaris = mPolarisBuilder.build();
            debugLog(R3, rcRtcPbPolaris.toString());
            protocolBuffers = rcRtcPbPolaris.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "reportR3.exception:" + e);
        } finally {
            if (this.protocolIllegalStateException(protocolBuffers)) {
                if (callback != null) {
                    callback.onFailure(RTCErrorCode.InvalidProtocolMessageError.getValue());
                }
                return;
            }
        }
        checkUpdateJWT();
        this.mRequestBuilder.body(protocolBuffers);
        internalRequestNotLogReport(mRequestBuilder, callback);
    }

    /**
     * R4 状态信息上报
     */
    public void reportR4(StatusReport report, Collection<RongRtcStatForm> mediaStates, boolean isPublish, PerformanceMonitoring performanceMonitoring, HttpClient.ResultCallback callback) {
        // Starts from an empty array instead of null; protocolIllegalStateException rejects both
        // alike, so the failure path matches R1–R3.
        byte[] protocolBuffers = new byte[0];
        try {
            RcRtcPbStatusInfo.RCRTCPBStatusInfo rcrtcpbStatusInfo = updateStatusInfo(this.mJoinTime, report, mediaStates, isPublish, performanceMonitoring);

             if (mR4InfoBuilder == null) {
                mR4InfoBuilder = RcRtcPbStatusReportR4.RCRTCPBR4Info.newBuilder();
            } else {
                mR4InfoBuilder.clear();
            }
            mR4InfoBuilder.setInfo(rcrtcpbStatusInfo);

            // Like R2 and R3, this depends on reportR1 having created mPolarisBuilder.
            setRxInfo(mR4InfoBuilder.build());
            RcRtcPbPolaris.RCRTCPBPolaris rcRtcPbPolaris = mPolarisBuilder.build();
            debugLog(R4, rcRtcPbPolaris.toString());
            protocolBuffers = rcRtcPbPolaris.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "reportR4.exception:" + e);
        } finally {
            if (this.protocolIllegalStateException(protocolBuffers)) {
                if (callback != null) {
                    callback.onFailure(RTCErrorCode.InvalidProtocolMessageError.getValue());
                }
                return;
            }
        }
        checkUpdateJWT();
        this.mRequestBuilder.body(protocolBuffers);
        internalRequestNotLogReport(mRequestBuilder, callback);
    }

    /**
     * 生成 RCRTCPBStatusInfo，用于 R3 R4内部信息
     */
    private RcRtcPbStatusInfo.RCRTCPBStatusInfo updateStatusInfo(long joinTime, StatusReport report, Collection<RongRtcStatForm> mediaStates, boolean isPublish, PerformanceMonitoring performanceMonitoring) {
        // 用于构造 RCRTCPBStatusInfo
        if (mStatusInfoBuilder == null) {
            mStatusInfoBuilder = RcRtcPbStatusInfo.RCRTCPBStatusInfo.newBuilder();
        } else {
            // Clearing matters because addAllStreams appends; without it, each report would repeat
            // the streams of earlier ones.
            mStatusInfoBuilder.clear();
        }

        mStatusInfoBuilder.setJoinTime(joinTime);
        // The total bit rate is the send rate when publishing and the receive rate otherwise.
        mStatusInfoBuilder.setTotalBitRate(isPublish ? report.bitRateSend : report.bitRateRcv);

        // From Android O up only the CPU frequency is read, and both usage fields get -1. Below O
        // the two usage values are read and the frequency gets -1. Every report therefore sets all
        // three fields.
        if (performanceMonitoring.isAboveAndroidO()) {
            mStatusInfoBuilder.setAppCPUUsage(-1);
            mStatusInfoBuilder.setSystemCPUFrequency(performanceMonitoring.getCpuRate());
            mStatusInfoBuilder.setSystemCPUUsage(-1);
        } else {
            mStatusInfoBuilder.setAppCPUUsage(performanceMonitoring.getAppRate());
            mStatusInfoBuilder.setSystemCPUFrequency(-1);
            mStatusInfoBuilder.setSystemCPUUsage(performanceMonitoring.getProcRate());
        }

        // The network name is looked up fresh from the engine context on each report, not cached.
        mStatusInfoBuilder.setNetworkStatus(RongRTCUtils.getNetWorkName(NetUtils.getNetworkState(RTCEngineImpl.getInstance().getContext())));
        mStatusInfoBuilder.setGoogleRTTNetwork(report.rtt);
        mStatusInfoBuilder.setIpAddress(report.ipAddress);
        mStatusInfoBuilder.setUseReceiveBroadBand(report.availableReceiveBandwidth);
        mStatusInfoBuilder.setUseSendBroadBand(report.availableSendBandwidth);
        mStatusInfoBuilder.setPacketLossCount(report.packetsDiscardedOnSend);
        // Receive time is the local wall clock at the moment the message is built.
        mStatusInfoBuilder.setReceiveTime(System.currentTimeMillis());

        // One stream entry per element of mediaStates, in iteration order; an empty collection
        // yields a status with no streams.
        Collection<RcRtcPbStreamInfo.RCRTCPBStreamInfo> rcrtcpbStreamInfos = new ArrayList<>();
        for (RongRtcStatForm streamsStatReport : mediaStates) {
            // updateStreamInfo reuses one builder, but each built protobuf message is immutable,
            // so clearing it for the next element does not change entries already collected.
            RcRtcPbStreamInfo.RCRTCPBStreamInfo rcrtcpbStreamInfo = updateStreamInfo(streamsStatReport);
            rcrtcpbStreamInfos.add(rcrtcpbStreamInfo);
        }
        mStatusInfoBuilder.addAllStreams(rcrtcpbStreamInfos);

        return mStatusInfoBuilder.build();
    }

    /**
     * 生成 RcRtcPbStreamInfo
     */
    private RcRtcPbStreamInfo.RCRTCPBStreamInfo updateStreamInfo(RongRtcStatForm streamsStatReport) {
        // For a video stream with frameWidth 640 and frameHeight 480 this gives "640*480". Every
        // non-video stream reports "-1".
        String resolution = "-1";
        if (streamsStatReport.RCRTCMediaType_2 == RCRTCMediaType.VIDEO) {
            resolution = streamsStatReport.frameWidth + "*" + streamsStatReport.frameHeight;
        }

        // This builder is shared across calls and cleared each time, so fields from the previous
        // stream never leak into the next one.
        if (mStreamInfoBuilder == null) {
            mStreamInfoBuilder = RcRtcPbStreamInfo.RCRTCPBStreamInfo.newBuilder();
        } else {
            mStreamInfoBuilder.clear();
        }

        mStreamInfoBuilder.setTrackId(streamsStatReport.trackId);
        mStreamInfoBuilder.setCodeName(streamsStatReport.codecName);
        mStreamInfoBuilder.setVolume(streamsStatReport.audioLevel);
        mStreamInfoBuilder.setSamplingRate(streamsStatReport.audioSample);
        mStreamInfoBuilder.setBitRate(streamsStatReport.bitRabte);
        mStreamInfoBuilder.setPacketLossRate(streamsStatReport.packetLostRate);
        mStreamInfoBuilder.setFrameRate(streamsStatReport.frameRate);
        mStreamInfoBuilder.setResolution(resolution);
        mStreamInfoBuilder.setBlockTime(streamsStatReport.blockInterValTime);
        mStreamInfoBuilder.setJitterData(streamsStatReport.googJitterReceived);
        mStreamInfoBuilder.setNAckCount(streamsStatReport.googNacksReceived);
        mStreamInfoBuilder.setPliCount(streamsStatReport.googPlisReceived);
        mStreamInfoBuilder.setGoogleRTTTotalTime(streamsStatReport.rtt);
        mStreamInfoBuilder.setIsReceiveFirstFrameRate(streamsStatReport.googFirsReceived);
        mStreamInfoBuilder.setCodeType(streamsStatReport.codecType);
        mStreamInfoBuilder.setIsEnabled(streamsStatReport.mediaState);

        return mStreamInfoBuilder.build();
    }

    /**
     * 生成 RCRTCPBR1Info
     */
    private RcRtcPbStatusReportR1.RCRTCPBR1Info getR1Info(long joinTime) {
        // The browser fields have no meaning on this platform and are always "-1". Versions come
        // from the RTC engine and the IM client at call time.
        RcRtcPbStatusReportR1.RCRTCPBR1Info rcrtcpbR1Info = RcRtcPbStatusReportR1.RCRTCPBR1Info.newBuilder()
                .setJoinTime(joinTime)
                .setRtcVersion(RCRTCEngine.getVersion())
                .setImVersion(RongCoreClient.getVersion())
                .setPlatform(PLATFORM)
                .setDevice(this.mDevice)
                .setOs(android.os.Build.VERSION.RELEASE)
                .setBrowserName("-1")
                .setBrowserVersion("-1")
                .setReceiveTime(System.currentTimeMillis())
                .build();
        return rcrtcpbR1Info;
    }

    /**
     * 生成 RCRTCPBR2Info
     */
    private void updateR2Info(boolean isSubscribe, boolean isBegin, List<String> trackIds, long joinTime) {
        if (mR2InfoBuilder == null) {
            mR2InfoBuilder = RcRtcPbStatusReportR2.RCRTCPBR2Info.newBuilder();
        } else {
            mR2InfoBuilder.clear();
        }

        // A single timestamp is used for both send and receive time, so the two fields are always
        // equal in R2.
        long currentTimeMillis = System.currentTimeMillis();
        mR2InfoBuilder
                .setJoinTime(joinTime)
                .setSendTime(currentTimeMillis)
                .setRtcActionType(isSubscribe ? "subscribe" : "publish")
                .setRtcActionStatus(isBegin ? "begin" : "end")
                .addAllTrackId(trackIds)
                .setReceiveTime(currentTimeMillis);
    }

    /**
     * 只记录本次的状态信息，把其他所有清除
     * <p>
     * 对 mPolarisBuilder 进行设值
     */
    private void setRxInfo(GeneratedMessage rxInfo) {

        // All four Rx slots and the type are cleared first because the top-level builder lives
        // across reports. Otherwise an earlier R1 would ride along with every later R3.
        mPolarisBuilder.clearR1Info();
        mPolarisBuilder.clearR2Info();
        mPolarisBuilder.clearR3Info();
        mPolarisBuilder.clearR4Info();
        mPolarisBuilder.clearType();


        // Dispatch is by runtime class. A message of any other type leaves the builder with no Rx
        // section and no type.
        if (rxInfo instanceof RcRtcPbStatusReportR1.RCRTCPBR1Info) {
            mPolarisBuilder.setType(R1);
            mPolarisBuilder.setR1Info((RcRtcPbStatusReportR1.RCRTCPBR1Info) rxInfo);
        } else if (rxInfo instanceof RcRtcPbStatusReportR2.RCRTCPBR2Info) {
            mPolarisBuilder.setType(R2);
            mPolarisBuilder.setR2Info((RcRtcPbStatusReportR2.RCRTCPBR2Info) rxInfo);
        } else if (rxInfo instanceof RcRtcPbStatusReportR3.RCRTCPBR3Info) {
            mPolarisBuilder.setType(R3);
            mPolarisBuilder.setR3Info((RcRtcPbStatusReportR3.RCRTCPBR3Info) rxInfo);
        } else if (rxInfo instanceof RcRtcPbStatusReportR4.RCRTCPBR4Info) {
            mPolarisBuilder.setType(R4);
            mPolarisBuilder.setR4Info((RcRtcPbStatusReportR4.RCRTCPBR4Info) rxInfo);
        }
    }

    /**
     * protocolBuffers 序列化是否为空
     */

    private boolean protocolIllegalStateException(byte[] protocolBuffers) {
        // Null covers failed serialization in R1–R3 and length 0 covers R4's initial array, so one
        // check serves all four reports.
        if (protocolBuffers == null || protocolBuffers.length == 0) {
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "protocolIllegalStateException");
            return true;
        }
        return false;
    }

    /**
     * 带 Callback
     */
    private void internalRequestNotLogReport(Request.Builder requestBuilder, final HttpClient.ResultCallback callback) {
        // Without a QUIC transport nothing is sent and the caller gets a parameter error instead.
        if (mAbstractQuic == null) {
            if (callback != null) {
                callback.onFailure(RTCErrorCode.RongRTCCodeParameterError.getValue());
            }
            return;
        }
        // Request-Id is the current time in milliseconds, so two sends within the same millisecond
        // carry the same id.
        requestBuilder.header(HEAD_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        requestBuilder.setTimeout(TIMEOUT);
        // The anonymous callback maps the transport result onto the caller's callback; every path
        // checks callback for null, so a null callback makes the send fire-and-forget.
        this.mAbstractQuic.request(mEnableDebugLogPrint, requestBuilder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String response) {
                // An empty or null body counts as a parse failure, not a success.
                if (TextUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onFailure(RTCErrorCode.JsonParseError.getValue());
                    }
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when "resultCode" is missing or not a number, so such a
                        // reply reaches the caller as onFailure(0).
                        int reposeCode = jsonObject.optInt("resultCode");
                        // Only a resultCode of 10000 passes the raw response to onResponse; any
                        // other code is handed to onFailure as is.
                        if (reposeCode == 10000) {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(reposeCode);
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON makes the JSONObject constructor throw,
                        // which is reported as JsonParseError.
                        e.printStackTrace();
                        ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "JsonParseError", e.getMessage());
                        if (callback != null) {
                            callback.onFailure(RTCErrorCode.JsonParseError.getValue());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport failures pass their error code through unchanged.
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * This can be toggled at any time; it affects both the next debugLog call and the next
     * request.
     */
    public void debugLogPrint(boolean isDebugLogPrint) {
        this.mEnableDebugLogPrint = isDebugLogPrint;
    }

    /**
     * The key argument is not part of the log line; only the message text is written, under the
     * fixed tag.
     */
    private void debugLog(String key, String data) {
        if (mEnableDebugLogPrint) {
            FinLog.d("polarisQualityReport", "data : " + data);
        }
    }

    /**
     * A null or empty token never replaces the current one, because checkUpdateJWT skips empty
     * values.
     */
    public void updateJwt(String jwt) {
        // 暂存最新的 Jwt，下次上报前由 checkUpdateJWT 生效
        this.mTmpJwt = jwt;
    }

    /**
     * This runs before each send, so a token stored with updateJwt takes effect with the next
     * report of any type.
     */
    private void checkUpdateJWT() {
        // If no new token has been stored nothing changes.
        if (TextUtils.isEmpty(mTmpJwt)) {
            return;
        }
        // With mJwt "a" and a stored "b", the template is rebuilt with header "b" and mJwt becomes
        // "b". The next call then finds the two equal and changes nothing.
        if (!TextUtils.equals(mJwt, mTmpJwt)) {
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc|jwt|newJwt", "updateJWT", this.mJwt, this.mTmpJwt);
            // The template is rebuilt rather than edited, so it loses any earlier body; the
            // callers set the body only after this method returns.
            mRequestBuilder = new Request.Builder()
                    .url(this.mLogServer + RTC_LOG_SERVER_POLARIS)
                    .header("jwt", mTmpJwt)
                    .method("POST");

            // mTmpJwt is kept after use; the equality check above is what stops repeated rebuilds.
            mJwt = mTmpJwt;
        }
    }

}
