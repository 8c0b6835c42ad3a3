/*
 * Drives periodic freeze reporting for registered audio and video statistics objects. Callers pair
 * startTimer and stopTimer around sets of streams. Each start raises a counter and restarts the
 * stats for the listed media types, and the first start creates a background looper thread whose
 * task calls runFreezeTimerTask every UNIT_DURATION and then reposts itself. stopTimer tells the
 * stats which streams were unsubscribed and tears the thread down once the counter returns to
 * zero, while stopTimerByLeaveRoom forces teardown and empties both lists. A video stream type
 * change, delivered through a registered listener, can lower the counter without touching the
 * thread.
 */
package cn.rongcloud.rtc.freeze;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that calls onReportFreeze on every registered stat each UNIT_DURATION on its own
 * HandlerThread. startTimerCount counts start calls that have not yet been stopped.
 */
public final class FreezeTimer {

    /**
     * Copy-on-write lists let the timer thread iterate while other threads add or remove stats,
     * with each loop working on a snapshot instead of throwing ConcurrentModificationException.
     */
    private final List<IFreezeStatistics> videoFreezeStatisticsList = new CopyOnWriteArrayList<IFreezeStatistics>();
    private final List<IFreezeStatistics> audioFreezeStatisticsList = new CopyOnWriteArrayList<IFreezeStatistics>();
    private Handler freezeTimerHandler;
    private HandlerThread freezeHandlerThread;
    private Runnable freezeTimerTask;
    /**
     * Set by the first startTimer and cleared by both teardown paths; addFreezeStatistics reads it
     * to decide whether a newly added stat joins a running timer.
     */
    private boolean isStartFreezeTimer = false;
    private final Object lock = new Object();
    /**
     * Guarded by lock. Example: two startTimer calls give 2; one stopTimer gives 1 and keeps the
     * thread; a second stopTimer gives 0 and tears the thread down.
     */
    private int startTimerCount = 0;

    /**
     * While the timer runs, adding one stat restarts every registered stat, which resets all their
     * windows.
     */
    public synchronized void addFreezeStatistics(RCRTCMediaType type, @NonNull IFreezeStatistics freezeStatistics) {
        // The two checks are independent, so a type other than VIDEO or AUDIO registers nothing.
        if (type == RCRTCMediaType.VIDEO) {
            videoFreezeStatisticsList.add(freezeStatistics);
        }
        if (type == RCRTCMediaType.AUDIO) {
            audioFreezeStatisticsList.add(freezeStatistics);
        }
        if (isStartFreezeTimer) {
            for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
                freezeStatistic.onStartFreezeTimer();
            }
            for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
                freezeStatistic.onStartFreezeTimer();
            }
        }
    }

    /**
     * A stat that is absent, or passed with the other media type, leaves both lists unchanged.
     */
    public synchronized void removeFreezeStatistic(RCRTCMediaType type, IFreezeStatistics freezeStatistics) {
        if (type == RCRTCMediaType.AUDIO) {
            audioFreezeStatisticsList.remove(freezeStatistics);
        }
        if (type == RCRTCMediaType.VIDEO) {
            videoFreezeStatisticsList.remove(freezeStatistics);
        }
    }

    private FreezeTimer() {

    }

    private static class FreezeTimerHolder {

        /**
         * The holder class defers creating the instance until the first getInstance call, and
         * class initialization makes that creation thread safe.
         */
        private static final FreezeTimer INSTANCE = new FreezeTimer();
    }

    public static FreezeTimer getInstance() {
        return FreezeTimerHolder.INSTANCE;
    }

    /**
     * Kept as a field so the same instance can be unregistered.
     */
    private final VideoStreamTypeDispatcher.IRCRTCVideoStreamTypeListener listener =
            this::notifyVideoStreamTypeChanged;

    /**
     * A stream type change drops one start count while video stats exist. It never goes below
     * zero.
     */
    public void notifyVideoStreamTypeChanged(RCRTCStreamType from, RCRTCStreamType to) {
        // Ignoring same-type notifications keeps them from lowering the count.
        if (from == to) {
            return;
        }
        synchronized (lock) {
            // With no video stats the count is untouched. Example: a count of 2 with one video
            // stat becomes 1, and a count of 0 stays 0.
            if (hasVideoFreezeStatistics()) {
                if (startTimerCount > 0) {
                    startTimerCount--;
                }
            }
        }
    }

    private boolean hasVideoFreezeStatistics() {
        return !videoFreezeStatisticsList.isEmpty();
    }

    /**
     * Restarts stats for the media types listed. The thread is created only when none is running.
     */
    public synchronized void startTimer(List<? extends IStreamResource> list) {
        // The counter change and start notices share lock with notifyVideoStreamTypeChanged, so a
        // type change cannot interleave with them.
        synchronized (lock) {
            startTimerCount++;
            for (IStreamResource resource : list) {
                RCRTCMediaType mediaType = resource.getMediaType();
                notifyStartFreezeTimer(mediaType);
            }
        }
        // A null handler means no thread is running. Later starts only raise the counter and
        // restart stats, and the existing thread keeps serving them.
        if (freezeTimerHandler == null) {
            isStartFreezeTimer = true;
            // Registered once per thread lifetime and unregistered by both teardown paths.
            VideoStreamTypeDispatcher.registerRCRTCVideoStreamTypeListener(listener);
            freezeHandlerThread = new HandlerThread("FreezeTimer Thread");
            freezeHandlerThread.start();
            // Binding the handler to the new thread's looper moves the task and its reports off
            // the caller's thread.
            freezeTimerHandler = new Handler(freezeHandlerThread.getLooper());
            freezeTimerTask = new Runnable() {
                @Override
                public void run() {
                    // runFreezeTimerTask is synchronized on the instance, so a report waits for
                    // any concurrent add, start or stop to finish.
                    runFreezeTimerTask();
                    // Reads the field on each run, so the task stops reposting once stop code
                    // nulls the handler.
                    Handler handler = freezeTimerHandler;
                    if (handler != null) {
                        handler.postDelayed(this, FreezeConstant.UNIT_DURATION);
                    }
                }
            };
            // The first report fires one period after start, not immediately.
            freezeTimerHandler.postDelayed(freezeTimerTask, FreezeConstant.UNIT_DURATION);
        }
    }

    /**
     * Only stats of the given media type are restarted; any other type does nothing.
     */
    private void notifyStartFreezeTimer(RCRTCMediaType type) {
        if (type == RCRTCMediaType.VIDEO) {
            for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
                freezeStatistic.onStartFreezeTimer();
            }
        }
        if (type == RCRTCMediaType.AUDIO) {
            for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
                freezeStatistic.onStartFreezeTimer();
            }
        }
    }

    /**
     * Used at teardown to stop every stat, whatever its type.
     */
    private void notifyStopFreezeTimer() {
        for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
            freezeStatistic.onStopFreezeTimer();
        }
        for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
            freezeStatistic.onStopFreezeTimer();
        }
    }

    private void notifyStopFreezeTimer(RCRTCMediaType type) {
        if (type == RCRTCMediaType.VIDEO) {
            for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
                freezeStatistic.onStopFreezeTimer();
            }
        }
        if (type == RCRTCMediaType.AUDIO) {
            for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
                freezeStatistic.onStopFreezeTimer();
            }
        }
    }

    /**
     * Every stat, audio or video, receives the full unsubscribed list, so each one must pick out
     * the streams that concern it.
     */
    private void notifyUnsubscribeStreams(List<? extends IStreamResource> list) {
        for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
            freezeStatistic.onUnsubscribeStreams(list);
        }
        for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
            freezeStatistic.onUnsubscribeStreams(list);
        }
    }

    /**
     * Each stat gets its own current time.
     */
    private synchronized void runFreezeTimerTask() {
        for (IFreezeStatistics freezeStatistic : videoFreezeStatisticsList) {
            freezeStatistic.onReportFreeze(System.currentTimeMillis());
        }
        for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
            freezeStatistic.onReportFreeze(System.currentTimeMillis());
        }
    }

    /**
     * Only audio stats receive server cut notices; both stop paths send them before any stat is
     * stopped or cleared.
     */
    public synchronized void reportServerCut() {
        for (IFreezeStatistics freezeStatistic : audioFreezeStatisticsList) {
            freezeStatistic.reportServerCut();
        }
    }

    /**
     * Tears down the thread only when the start count reaches zero.
     */
    public synchronized void stopTimer(List<? extends IStreamResource> streams) {
        // Runs before the count check, so audio stats get the server cut report even when the
        // thread keeps running.
        reportServerCut();
        synchronized (lock) {
            if (startTimerCount > 0) {
                startTimerCount--;
            }
            // The unsubscribe notice comes before the per-type stop, so stats learn which streams
            // left before they are stopped.
            notifyUnsubscribeStreams(streams);
            for (IStreamResource resource : streams) {
                RCRTCMediaType mediaType = resource.getMediaType();
                notifyStopFreezeTimer(mediaType);
            }
        }

        // While the count stays positive, only the listed types were stopped, and the thread keeps
        // reporting for the remaining stats.
        if (startTimerCount == 0) {
            if (freezeTimerHandler != null) {
                if (freezeHandlerThread != null) {
                    isStartFreezeTimer = false;
                    // Stops all stats, including types not named in streams, before the thread is
                    // released.
                    notifyStopFreezeTimer();
                    VideoStreamTypeDispatcher.unregisterRCRTCVideoStreamTypeListener(listener);
                    freezeTimerHandler.removeCallbacks(freezeTimerTask);
                    // quitSafely still runs messages that are already due, but the removeCallbacks
                    // above cancels the pending report.
                    freezeHandlerThread.quitSafely();
                    // Nulling the fields lets the next startTimer build a fresh thread, handler
                    // and task.
                    freezeTimerTask = null;
                    freezeHandlerThread = null;
                    freezeTimerHandler = null;
                }
            }
        }
    }

    /**
     * Teardown on leave ignores the start count and clears all stats. It does nothing if no timer
     * thread exists.
     */
    public synchronized void stopTimerByLeaveRoom() {
        reportServerCut();
        if (freezeTimerHandler != null) {
            if (freezeHandlerThread != null) {
                isStartFreezeTimer = false;
                notifyStopFreezeTimer();
                VideoStreamTypeDispatcher.unregisterRCRTCVideoStreamTypeListener(listener);
                freezeTimerHandler.removeCallbacks(freezeTimerTask);
                // The lists are cleared after the stop notices, so every stat that was registered
                // receives onStopFreezeTimer. A later start has no stats to report until new ones
                // are added.
                videoFreezeStatisticsList.clear();
                audioFreezeStatisticsList.clear();
                freezeHandlerThread.quitSafely();
                freezeTimerTask = null;
                freezeHandlerThread = null;
                freezeTimerHandler = null;
                // Resetting the counter makes the next startTimer begin from one, however many
                // starts were still unmatched before the leave.
                startTimerCount = 0;
            }
        }
    }
}
