/*
 * Keeps one quality report for the process and rebuilds it from the current navigation data and
 * token. The lifecycle is createPolarisQualityReport, then reportR1 to reportR4, then release;
 * requestNav rebuilds only while a report exists. The debug flag lives in the wrapper so a rebuilt
 * report inherits it. State changes and the report lookup lock the instance, but each report call
 * runs outside the lock on the object getReport returned.
 */
package cn.rongcloud.rtc.stat;

import android.util.Pair;

import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.plugin.quic.AbstractQuic;
import cn.rongcloud.rtc.utils.NavVoIPCallParser;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.Collection;
import java.util.List;

/**
 * Holds the one PolarisQualityReport of the process. The log server and signal data center come
 * from the navigation data (the callEngine entry NavVoIPCallParser reads), the token from
 * RongRTCUtils.parseJWT.
 */
public final class PolarisQualityReportWrapper {

    private static final String KEY_LOG_SERVER = "logServer";
    private static final String KEY_DATA_CENTER = "dataCenter";

    /**
     * Passed to each report built afterwards; setting it does not change a report already built
     * until the next rebuild.
     */
    private AbstractQuic mAbstractQuic;
    private PolarisQualityReport mReport;
    /**
     * Remembered so that every rebuilt report gets the same debug setting.
     */
    private boolean mEnableDebugLogPrint = false;

    private static class Holder {
        private static final PolarisQualityReportWrapper INSTANCE = new PolarisQualityReportWrapper();
    }

    public static PolarisQualityReportWrapper getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void setAbstractQUIC(AbstractQuic abstractQuic) {
        this.mAbstractQuic = abstractQuic;
    }

    public synchronized void createPolarisQualityReport() {
        String logServer = NavVoIPCallParser.optString(KEY_LOG_SERVER);
        String signalDataCenter = NavVoIPCallParser.optString(KEY_DATA_CENTER);
        // Only the token part of the pair is used, and a null token becomes "".
        Pair<String, Long> jwt = RongRTCUtils.parseJWT(null);
        // Any earlier report is replaced, and reportR1 to reportR4 use the new one from their next
        // call.
        mReport = new PolarisQualityReport(mAbstractQuic, logServer, signalDataCenter, jwt.first == null ? "" : jwt.first);
        mReport.debugLogPrint(mEnableDebugLogPrint);
    }

    public synchronized void release() {
        // After this getReport returns null, so every report call fails its callback until the
        // next create.
        mReport = null;
    }

    /**
     * Navigation changed (for example the QUIC node is gone): the report is built again from it.
     */
    public synchronized void requestNav(String reason) {
        ReportUtil.libStatus(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "requestNav:" + reason);
        // Rebuilds only an existing report, so a requestNav before create or after release only
        // logs.
        if (mReport != null) {
            createPolarisQualityReport();
        }
    }

    public synchronized void setJwt(String jwt, long exp) {
        // Only the token reaches the report; with no report the call does nothing.
        if (mReport != null) {
            mReport.updateJwt(jwt);
        }
    }

    public synchronized void debugLogPrint(boolean enable) {
        mEnableDebugLogPrint = enable;
        if (mReport != null) {
            mReport.debugLogPrint(enable);
        }
    }

    public boolean isEnableDebugLogPrint() {
        return mEnableDebugLogPrint;
    }

    /**
     * The app key is taken from the engine here, so callers pass only room data.
     */
    public void reportR1(String roomId, int userRole, long joinTime, long createTime, String sessionId, HttpClient.ResultCallback callback) {
        PolarisQualityReport report = getReport(callback);
        if (report != null) {
            report.reportR1(RTCEngineImpl.getInstance().getAppKey(), roomId, userRole, joinTime, createTime, sessionId, callback);
        }
    }

    public void reportR2(boolean isSubscribe, boolean isBegin, List<String> trackIds, HttpClient.ResultCallback callback) {
        PolarisQualityReport report = getReport(callback);
        if (report != null) {
            report.reportR2(isSubscribe, isBegin, trackIds, callback);
        }
    }

    public void reportR3(StatusReport statusReport, Collection<RongRtcStatForm> forms, boolean isPublish, PerformanceMonitoring monitoring, HttpClient.ResultCallback callback) {
        PolarisQualityReport report = getReport(callback);
        if (report != null) {
            report.reportR3(statusReport, forms, isPublish, monitoring, callback);
        }
    }

    public void reportR4(StatusReport statusReport, Collection<RongRtcStatForm> forms, boolean isPublish, PerformanceMonitoring monitoring, HttpClient.ResultCallback callback) {
        PolarisQualityReport report = getReport(callback);
        if (report != null) {
            report.reportR4(statusReport, forms, isPublish, monitoring, callback);
        }
    }

    /**
     * Before createPolarisQualityReport or after release there is no report; the callback then
     * fails, which sends the work over TCP.
     */
    private synchronized PolarisQualityReport getReport(HttpClient.ResultCallback callback) {
        // With a null callback a missing report is skipped silently.
        if (mReport == null && callback != null) {
            callback.onFailure(RTCErrorCode.RongRTCCodeParameterError.getValue());
        }
        return mReport;
    }
}
