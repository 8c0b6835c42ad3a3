/*
 * Queues four kinds of quality reports (R1 to R4) from callers and sends them one at a time from a
 * single worker thread. Each report goes over QUIC through PolarisQualityReportWrapper, or over
 * TCP through RongRtcStatMagr once no QUIC plugin was set before init or any QUIC send has failed.
 * The report methods copy their inputs into a PolarisWork and offer it to the shared
 * LinkedBlockingQueue. execute takes each work, picks the transport from mReportUsingTCP at that
 * moment, and parks until that work's completion callback unparks it. unInit releases pending
 * works, interrupts the worker and resets the TCP flag.
 */
package cn.rongcloud.rtc.stat;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.plugin.quic.AbstractQuic;
import cn.rongcloud.rtc.stat.bean.PolarisWork;
import cn.rongcloud.rtc.stat.bean.PolarisWorkR1;
import cn.rongcloud.rtc.stat.bean.PolarisWorkR2;
import cn.rongcloud.rtc.stat.bean.PolarisWorkR3;
import cn.rongcloud.rtc.stat.bean.PolarisWorkR4;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * 北极星质量上报通道
 */
public final class PolarisManager {
    /**
     * Shared by the calling threads that offer works and the worker that takes them. It is built
     * without a capacity, so offer fails only once Integer.MAX_VALUE works are queued.
     */
    private LinkedBlockingQueue<PolarisWork> mLinkedBlockingQueue;
    /**
     * The thread running execute. It is null before the first init and after unInit, and init uses
     * that to decide whether the queue can be reused.
     */
    private Thread mThread;
    //是否使用 TCP 进行上报
    private AtomicBoolean mReportUsingTCP;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily and without locking, by Java class initialisation rules.
     */
    private static class PolarisManagerHolder{
        private static PolarisManager instance = new PolarisManager();
    }

    public static PolarisManager getInstance(){
        return PolarisManagerHolder.instance;
    }


    /**
     * Null means no QUIC plugin, which makes init switch every report to TCP at once.
     */
    private AbstractQuic mAbstractQuic = null;
    /**
     * Completion callback of the work in flight; execute replaces it for each work it takes.
     */
    private PolarisWorkCallBack mWorkCallBack;
    /**
     * Work most recently taken by the worker; that work's complete() sets it back to null.
     */
    private PolarisWork mPolarisWork = null;

    /**
     * Only takes effect if called before init, which reads this field both to choose TCP and to
     * hand the plugin to the wrapper.
     */
    public void setAbstractQuic(AbstractQuic abstractQuic){
        mAbstractQuic = abstractQuic;
    }

    public void init(){
        ReportUtil.libTask(ReportUtil.TAG.POLARIS_QUALITY_REPORT,"desc", "polarisInit");

        // Each init starts on QUIC with a fresh flag, so a TCP switch from an earlier session is
        // not carried over.
        mReportUsingTCP = new AtomicBoolean(false);

        // 未开启 ReportQUIC
        if (mAbstractQuic == null){
            // Sets the flag to true, so every work taken after this goes the TCP path.
            switchToTCPReport("plugin not found");
        }

        PolarisQualityReportWrapper.getInstance().setAbstractQUIC(mAbstractQuic);
        // Works queued while no worker ran are kept for the new one. A worker still running (init
        // again without unInit) keeps its own queue.
        if (null == mLinkedBlockingQueue || null != mThread){
            mLinkedBlockingQueue = new LinkedBlockingQueue<PolarisWork>();
        }
        // The worker blocks in execute on the queue and keeps running until unInit interrupts it
        // or an exception leaves the loop.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
        mThread.start();

        //初始化
        PolarisQualityReportWrapper.getInstance().createPolarisQualityReport();
    }

    /**
     * 释放操作
     */
    public void unInit(){
        // Stays empty when nothing was pending, so the final log then records an empty punch list.
        String punchList = "";
        if (null != mLinkedBlockingQueue){
            if (!mLinkedBlockingQueue.isEmpty()){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[ ");
                // Iteration over a LinkedBlockingQueue is weakly consistent, so a work offered
                // meanwhile may or may not be listed. For two pending works named A and B the list
                // reads "[ A, B,  ]", and each listed work is released before the clear below.
                for (PolarisWork polarisWork : mLinkedBlockingQueue){
                    if (null == polarisWork){
                        continue;
                    }
                    stringBuilder.append(polarisWork.getName()).append(", ");
                    polarisWork.release();
                }
                stringBuilder.append(" ]");
                punchList = stringBuilder.toString();
            }

            // The queue object is kept rather than set to null. Because mThread is null after
            // this, the next init reuses it, and works offered in between survive.
            mLinkedBlockingQueue.clear();
        }
        if (null != mThread){
            try {
                // Sets the worker's interrupt flag. A worker blocked in take() throws
                // InterruptedException at once. A worker parked waiting for complete() wakes,
                // leaves its wait loop through the isInterrupted check, and its next take() throws
                // because the flag is still set.
                mThread.interrupt();
            } catch (Exception e){
                e.printStackTrace();
            }
            mThread = null;
        }

        if (null != mReportUsingTCP){
            // Puts the TCP flag back to false; the next init replaces it with a new false flag
            // anyway.
            mReportUsingTCP.set(false);
        }
        RongRtcStatMagr.instance.release();
        PolarisQualityReportWrapper.getInstance().release();

        ReportUtil.libRes(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "punchList|desc", punchList, "polarisUnInit");
    }

    /**
     * Builds the work on the caller's thread and only queues it. The send happens later on the
     * worker, and a queueing failure is reported only through the error log.
     */
    public void reportR1(String roomId, int userRole, long joinTime,long createTime,
                          String joinRoomSuccessSessionId){
        PolarisWorkR1 r1 = new PolarisWorkR1(roomId, userRole, joinTime,
                createTime, joinRoomSuccessSessionId);

        // When called before any init, the queue is created here and the work waits in it. The
        // next init keeps this queue because no worker exists yet.
        if (null == mLinkedBlockingQueue){
            mLinkedBlockingQueue = new LinkedBlockingQueue<PolarisWork>();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","reportR1.mLinkedBlockingQueue is empty");
        }
        boolean ret = mLinkedBlockingQueue.offer(r1);
        if (!ret){
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","R1 task failed to join the queue");
        }
    }

    /**
     * Same queueing as reportR1. trackIds must not be null, since its size is read before the
     * copy.
     */
    public void reportR2(boolean isSubscribe,boolean isBegin, List<String> trackIds){
        //浅拷贝，避免线程异步处理时 trackIds 进行了修改
        List<String> trackIdArrays = new ArrayList<>(trackIds.size());
        trackIdArrays.addAll(trackIds);
        PolarisWorkR2 r2 = new PolarisWorkR2(isSubscribe, isBegin, trackIdArrays);
        if (null == mLinkedBlockingQueue){
            mLinkedBlockingQueue = new LinkedBlockingQueue<PolarisWork>();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","reportR2.mLinkedBlockingQueue is empty");
        }
        boolean ret = mLinkedBlockingQueue.offer(r2);
        if (!ret){
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","R2 task failed to join the queue");
        }
    }

    /**
     * Copies the monitoring snapshot and each stat form, so later changes by the caller do not
     * reach the worker; report is passed on as it is. monitoring must not be null because copy()
     * is called on it, while null forms give an empty list.
     */
    public void reportR3(StatusReport report, Collection<RongRtcStatForm> forms, boolean isPublish, PerformanceMonitoring monitoring){
        if (null == mLinkedBlockingQueue){
            mLinkedBlockingQueue = new LinkedBlockingQueue<PolarisWork>();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","reportR3.mLinkedBlockingQueue is empty");
        }

        PerformanceMonitoring performanceMonitoring = monitoring.copy();
        Collection<RongRtcStatForm> rtcStatForms = new ArrayList<>();
        if (forms != null){
            for (RongRtcStatForm rtcStatForm : forms){
                rtcStatForms.add(rtcStatForm.copy());
            }
        }

        PolarisWorkR3 r3 = new PolarisWorkR3(report, rtcStatForms,isPublish, performanceMonitoring);

        boolean ret = mLinkedBlockingQueue.offer(r3);
        if (!ret){
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","R3 task failed to join the queue");
        }
    }

    /**
     * Same copying and queueing as reportR3, building a PolarisWorkR4 instead.
     */
    public void reportR4(StatusReport report, Collection<RongRtcStatForm> forms, boolean isPublish, PerformanceMonitoring monitoring){
        if (null == mLinkedBlockingQueue){
            mLinkedBlockingQueue = new LinkedBlockingQueue<PolarisWork>();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","reportR4.mLinkedBlockingQueue is empty");
        }

        PerformanceMonitoring performanceMonitoring = monitoring.copy();
        Collection<RongRtcStatForm> rtcStatForms = new ArrayList<>();
        if (forms != null){
            for (RongRtcStatForm rtcStatForm : forms){
                rtcStatForms.add(rtcStatForm.copy());
            }
        }

        PolarisWorkR4 r4 = new PolarisWorkR4(report, rtcStatForms, isPublish, performanceMonitoring);
        boolean ret = mLinkedBlockingQueue.offer(r4);
        if (!ret){
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT,"desc","R4 task failed to join the queue");
        }
    }

    /**
     * 轮询事件
     */
    private void execute(){
        try {
            // take() blocks while the queue is empty and never returns null. The loop therefore
            // ends only through an exception, normally the InterruptedException that follows
            // unInit.
            while ((mPolarisWork = mLinkedBlockingQueue.take()) != null){
                // The transport is read once per work, so a switch to TCP during one send takes
                // effect from the next work.
                final boolean usingTcp = mReportUsingTCP.get();
                final PolarisWork work = mPolarisWork;
                final Thread worker = Thread.currentThread();
                // done is local to this work, so a late complete() from an earlier work cannot end
                // the wait for this one.
                final AtomicBoolean done = new AtomicBoolean(false);
                // complete() releases the work, clears mPolarisWork, marks it done and unparks the
                // worker, which lets the loop take the next work.
                mWorkCallBack = new PolarisWorkCallBack() {
                    @Override
                    public void complete() {
                        work.release();
                        mPolarisWork = null;
                        done.set(true);
                        LockSupport.unpark(worker);
                    }
                };

                if (mPolarisWork instanceof PolarisWorkR1){
                    startReportR1((PolarisWorkR1) mPolarisWork, usingTcp, mWorkCallBack);
                } else if (mPolarisWork instanceof PolarisWorkR2){
                    startReportR2((PolarisWorkR2) mPolarisWork, usingTcp, mWorkCallBack);
                } else if (mPolarisWork instanceof PolarisWorkR3){
                    startReportR3((PolarisWorkR3) mPolarisWork, usingTcp, mWorkCallBack);
                } else if (mPolarisWork instanceof PolarisWorkR4){
                    startReportR4((PolarisWorkR4) mPolarisWork, usingTcp, mWorkCallBack);
                }

                // Waits until complete() is called, so at most one report is in flight. On the TCP
                // path complete() has already run, so this does not park; a wake-up before
                // complete() parks again.
                while (!done.get()){
                    LockSupport.park();
                    // Once the thread is interrupted, park returns at once on every call, so this
                    // break is what ends the wait; the following take() then throws.
                    if (worker.isInterrupted()){
                        break;
                    }
                }
            }
        } catch (InterruptedException e){
            e.printStackTrace();
            // An interrupt is the usual way the worker stops after unInit, so it is logged as
            // status; any other exception below is logged as an error.
            ReportUtil.libStatus(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","PolarisManagerThreadException:"+e);
            // 中途出现异常，停留在此线程，等待此线程执行完毕，继续其它操作
            LockSupport.unpark(mThread);
        } catch (Exception e){
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT,"desc","PolarisManagerThreadException:"+e);
            // 中途出现异常，停留在此线程，等待此线程执行完毕，继续其它操作
            LockSupport.unpark(mThread);
        }
    }

    /**
     * On TCP the send runs on the worker thread and complete() runs before this method returns. On
     * QUIC, complete() runs later from the wrapper's success or failure callback.
     */
    private void startReportR1(final PolarisWorkR1 work, boolean usingTcp,
                               final PolarisWorkCallBack callBack){
        //使用 TCP 上报
        if (usingTcp){
            RongRtcStatMagr.instance.reportR1UsingTCP(work.getUserRole());
            if (null != callBack){
                callBack.complete();
            }
        } else {
            PolarisQualityReportWrapper.getInstance().reportR1(work.getRoomId(), work.getUserRole(), work.getJoinTime(), work.getCreateTime(),
                    work.getJoinRoomSuccessSessionId(), new HttpClient.ResultCallback() {
                        @Override
                        public void onResponse(String result) {
                            ReportUtil.libStatus(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc","report R1 success");
                            if (null != callBack){
                                callBack.complete();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Any QUIC failure turns every later work to TCP, and this same work
                            // is resent over TCP so it is not dropped.
                            switchToTCPReport("QUIC failed to report R1.errorCode: "+ errorCode);
                            // Error code 1004 also triggers a Nav request; other codes only cause
                            // the TCP fallback.
                            reportError(errorCode);
                            RongRtcStatMagr.instance.reportR1UsingTCP(work.getUserRole());

                            if (null != callBack){
                                callBack.complete();
                            }
                        }
            });
        }
    }

    /**
     * Same two paths as startReportR1, except that the QUIC success branch logs nothing.
     */
    private void startReportR2(final PolarisWorkR2 work, boolean usingTcp,
                               final PolarisWorkCallBack callBack){
        //使用 TCP 上报
        if (usingTcp){
            RongRtcStatMagr.instance.onReportR2(work.isSubscribe(), work.isBegin(), work.getTrackIds());
            if (null != callBack){
                callBack.complete();
            }
        } else {
            PolarisQualityReportWrapper.getInstance().reportR2(work.isSubscribe(), work.isBegin(), work.getTrackIds(), new HttpClient.ResultCallback() {
                @Override
                public void onResponse(String result) {
                    if (null != callBack){
                        callBack.complete();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // As with R1, the failure switches later works to TCP and this work is resent
                    // over TCP before completing.
                    switchToTCPReport("QUIC failed to report R2.errorCode: "+ errorCode);
                    reportError(errorCode);
                    RongRtcStatMagr.instance.onReportR2(work.isSubscribe(), work.isBegin(), work.getTrackIds());
                    if (null != callBack){
                        callBack.complete();
                    }
                }
            });
        }
    }

    /**
     * R3 and R4 share the TCP sender usingTcpReportR3R4 but go through separate QUIC calls on the
     * wrapper.
     */
    private void startReportR3(final PolarisWorkR3 work,  boolean usingTcp,
                               final PolarisWorkCallBack callBack){
        //使用 TCP 上报
        if (usingTcp){
            RongRtcStatMagr.instance.usingTcpReportR3R4(work.getReport(), work.getForms(),
                    work.isPublish(), work.getMonitoring());
            if (null != callBack){
                callBack.complete();
            }
        } else {
            PolarisQualityReportWrapper.getInstance().reportR3(work.getReport(), work.getForms(),
                    work.isPublish(), work.getMonitoring(), new HttpClient.ResultCallback() {
                        @Override
                        public void onResponse(String result) {
                            if (null != callBack){
                                callBack.complete();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // The copied forms and monitoring snapshot are reused for the TCP
                            // resend, so it carries the same data as the failed QUIC attempt.
                            switchToTCPReport("QUIC failed to report R3.errorCode: "+ errorCode);
                            reportError(errorCode);
                            RongRtcStatMagr.instance.usingTcpReportR3R4(work.getReport(), work.getForms(),
                                    work.isPublish(), work.getMonitoring());

                            if (null != callBack){
                                callBack.complete();
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as startReportR3, sent through the wrapper's reportR4 on the QUIC path.
     */
    private void startReportR4(final PolarisWorkR4 work,  boolean usingTcp,
                               final PolarisWorkCallBack callBack){
        //使用 TCP 上报
        if (usingTcp){
            RongRtcStatMagr.instance.usingTcpReportR3R4(work.getReport(), work.getForms(),
                    work.isPublish(), work.getMonitoring());

            if (null != callBack){
                callBack.complete();
            }

        } else {
            PolarisQualityReportWrapper.getInstance().reportR4(work.getReport(), work.getForms(),
                    work.isPublish(), work.getMonitoring(), new HttpClient.ResultCallback() {
                        @Override
                        public void onResponse(String result) {
                            if (null != callBack){
                                callBack.complete();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Switches later works to TCP and resends this one over
                            // usingTcpReportR3R4 before completing.
                            switchToTCPReport("QUIC failed to report R4.errorCode: "+ errorCode);
                            reportError(errorCode);
                            RongRtcStatMagr.instance.usingTcpReportR3R4(work.getReport(), work.getForms(),
                                    work.isPublish(), work.getMonitoring());
                            if (null != callBack){
                                callBack.complete();
                            }
                        }
                    });
        }
    }

    /**
     * QUIC 服务器节点不可用（错误码 1004），需要首先向 Nav 发送轮询
     */
    private void reportError(int errorCode) {
        // Only code 1004 leads to a Nav request; every other code is ignored here.
        switch (errorCode){
            case 1004:
                PolarisQualityReportWrapper.getInstance().requestNav("navObserverReasonUpdate");
                break;
            default:
                break;
        }
    }

    /**
     * 切换到 TCP 进行上报
     */
    private void switchToTCPReport(String reason){
        // Nothing in this class sets the flag back to false except unInit and a new init, so once
        // set, reports stay on TCP for the rest of the session.
        mReportUsingTCP.set(true);
        ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT,"currentReportProtocol|reason", "TCP", reason);
    }

    public void onNavUpdate() {
        // The pair holds the token and its expiry. The expiry is compared below with
        // currentTimeMillis()/1000, so it is treated as seconds.
        Pair<String, Long> pair = RongRTCUtils.parseJWT(null);
        String jwt = pair.first;
        long exp = pair.second;
        // An empty token or a non-positive expiry only logs an error and leaves the wrapper's
        // current token unchanged.
        if(TextUtils.isEmpty(jwt) || exp <= 0) {
            ReportUtil.libError(ReportUtil.TAG.POLARIS_QUALITY_REPORT, "desc", "jwt|exp|desc", jwt, exp, "onNavUpdate().jwt update failed");
            return;
        }
        //Token剩余有效时间
        long jwtValidTime = exp - System.currentTimeMillis()/1000;

        ReportUtil.libStatus(ReportUtil.TAG.POLARIS_QUALITY_REPORT,"jwt|exp|jwtValidTime|desc",jwt, exp, jwtValidTime, "onNavUpdate");
        // A token that is already expired is only logged and never passed to the wrapper.
        if(jwtValidTime > 0) {
            PolarisQualityReportWrapper.getInstance().setJwt(jwt, exp);
        }
    }

    /**
     * Logs the new setting and forwards it to the wrapper, which does the debug logging itself.
     */
    public void debugLogPrint(boolean enable){
        FinLog.d("polarisQualityReport", "debugLogPrint : " + enable);
        PolarisQualityReportWrapper.getInstance().debugLogPrint(enable);
    }
}
