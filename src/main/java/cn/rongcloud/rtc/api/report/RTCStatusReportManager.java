/*
 * Polls the connection for stats on a private HandlerThread while a listener is set, parses each
 * result into a StatusReport and delivers it on that same thread. Setting a listener starts a
 * repeating getStats task at the configured interval; clearing it lets the loop lapse, and stop
 * ends the thread for good. The track-to-user map is written by addReport and removeReport and
 * read by the parser, all on the handler thread.
 */
package cn.rongcloud.rtc.api.report;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import java.util.HashMap;

/**
 * 有监听时按间隔读取连接的统计，解析成 StatusReport 回调给监听
 */
public class RTCStatusReportManager implements StatsObserver {

    private static final String TAG = "RTCStatusReportManager";
    private final RTCConnectionHolder mConnectionHolder;
    private final int mInterval;
    private final StatusReportParser mParser = new StatusReportParser();
    /**
     * 轨道 id 到用户 id，只在 mHandler 线程读写
     */
    private final HashMap<String, String> mTrackIdUserIdMap = new HashMap<>();
    private final HandlerThread mThread;
    private final Handler mHandler;
    private volatile IRCRTCStatusReportListener mListener;

    /**
     * Self-rescheduling poll that exits without rescheduling once the listener is null, which is
     * how a cleared listener stops the loop.
     */
    private final Runnable mGetStatsRun = new Runnable() {
        @Override
        public void run() {
            if (mListener == null) {
                return;
            }
            mConnectionHolder.getStats(RTCStatusReportManager.this);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public RTCStatusReportManager(RTCConnectionHolder connectionHolder, int interval) {
        this.mConnectionHolder = connectionHolder;
        // Non-positive intervals fall back to one second, so an interval of 0 gives 1000 ms polls.
        this.mInterval = interval > 0 ? interval : 1000;
        mThread = new HandlerThread("RTCStatusReport");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * 设置后开始周期统计，传 null 停止
     */
    public void setRTCStatusReportListener(IRCRTCStatusReportListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the poll first keeps only one poll chain alive when the listener is
                // replaced repeatedly.
                mHandler.removeCallbacks(mGetStatsRun);
                if (mListener != null) {
                    mHandler.postDelayed(mGetStatsRun, mInterval);
                }
            }
        });
    }

    /**
     * 记录远端轨道所属的用户，统计中按用户区分
     */
    public void addReport(final String trackId, final String userId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTrackIdUserIdMap.put(trackId, userId);
            }
        });
    }

    public void removeReport(final String trackId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTrackIdUserIdMap.remove(trackId);
                // Also drops the track's cached end-to-end delay held in StatusReportParser's
                // static map.
                StatusReportParser.removeTrack(trackId);
            }
        });
    }

    @Override
    public void onComplete(final StatsReport[] reports) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The volatile listener is read once, so a concurrent stop cannot null it between
                // the check and the call.
                IRCRTCStatusReportListener listener = mListener;
                if (listener == null || reports == null) {
                    return;
                }
                try {
                    listener.onConnectionStats(mParser.parseReport(reports, mTrackIdUserIdMap));
                } catch (Exception e) {
                    FinLog.e(TAG, "parse status report failed: " + e.getMessage());
                }
            }
        });
    }

    public void stop() {
        mListener = null;
        // Drops pending polls; once the thread has quit, later posts are not run, so the manager
        // cannot be restarted.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
    }
}
