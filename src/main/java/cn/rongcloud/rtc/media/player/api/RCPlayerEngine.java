/*
 * Runs every RCPlayer call on one worker HandlerThread so the player is built and changed from a
 * single thread, in the order the calls were made. The RCPlayer itself is created by the first
 * task posted to that thread, so any call posted after construction finds it. Each public method
 * posts a task; when the task finds no player, prepare and switchPlaybackAddress report onError to
 * the caller. A second thread holds the quality task: it is scheduled one second after a
 * successful prepare, switch or restore and cancelled before a switch. quitLooper queues the
 * shutdown of both threads behind any pending work.
 */
package cn.rongcloud.rtc.media.player.api;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class RCPlayerEngine implements IPlayer {
    private static final String TAG_2 = "RCPlayerEngine";

    private RCPlayer mPlayer;
    private Handler mHandler;
    private AtomicInteger mCount = null;
    private Handler mHandler_Q;
    private int delayMillis = 1000; // millis


    public RCPlayerEngine() {
        //播放器工作线程
        HandlerThread handlerThread = new HandlerThread("RCPlayerThread_Work");
        handlerThread.start();
        // Creating the handler here means every method posts to the same worker looper, even
        // before the RCPlayer exists.
        mHandler = new Handler(handlerThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The player is created on the worker thread, not the caller's, so all its setup
                // and use stay on that thread.
                mPlayer = new RCPlayer();
            }
        });
        mCount = new AtomicInteger(0);

        HandlerThread handlerThread_Q = new HandlerThread("RCPlayerThread_Quality");
        handlerThread_Q.start();
        // A separate looper keeps the delayed quality task off the worker thread that runs player
        // calls.
        mHandler_Q = new Handler(handlerThread_Q.getLooper());

    }


    @Override
    public void prepare(final String path, final RCRTCBaseView videoView, final int videoFps, final int startOnPrepared, final IPlayerPrepareListener prepareListener) {
        // mHandler is always set by the constructor, so this branch only guards against a null
        // that the shown code never produces.
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. handler is empty");
            if (null != prepareListener) {
                prepareListener.onError();
            }
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {

                    // The caller's listener is wrapped so a successful prepare also schedules the
                    // quality task delayMillis (1000 ms) later before forwarding.
                    mPlayer.prepare(path, videoView, videoFps, startOnPrepared, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            //qos上报间隔
                            if (null != mHandler_Q) {
                                // Completion from RCPlayer means prepareAsync was issued, so the
                                // timer starts from that point, not from when playback is ready.
                                mHandler_Q.postDelayed(runnable_Quality, delayMillis);
                            }
                            if (null != prepareListener) {
                                prepareListener.onCompletion();

                            }
                        }

                        @Override
                        public void onError() {
                            if (null != prepareListener) {
                                prepareListener.onError();
                            }
                        }
                    });
                } else {
                    // Only reached if a task runs before the player-creating task, which cannot
                    // happen on the same looper once construction has finished.
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. player is empty");
                    if (null != prepareListener) {
                        prepareListener.onError();
                    }
                }
            }
        });
    }

    //质量上报任务，目前为空
    private Runnable runnable_Quality = new Runnable() {
        @Override
        public void run() {
        }
    };


    @Override
    public void switchPlaybackAddress(final String path, final int videoFps, final IPlayerPrepareListener prepareListener) {
        if (null == mHandler) {
            if (null != prepareListener) {
                prepareListener.onError();
            }
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.switchPlaybackAddress. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {
                    if (null != mHandler_Q) {
                        // removeCallbacks matches by instance, so this cancels any pending run of
                        // the one shared runnable_Quality before the address changes.
                        mHandler_Q.removeCallbacks(runnable_Quality);

                    }

                    mPlayer.switchPlaybackAddress(path, videoFps, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (null != prepareListener) {
                                prepareListener.onCompletion();
                            }
                            if (null != mHandler_Q) {
                                // Rescheduled only on success; after a failed switch the quality
                                // task stays cancelled.
                                mHandler_Q.postDelayed(runnable_Quality, delayMillis);

                            }

                        }

                        @Override
                        public void onError() {
                            if (null != prepareListener) {
                                prepareListener.onError();
                            }

                        }
                    });
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.switchPlaybackAddress. player is empty");
                    if (null != prepareListener) {
                        prepareListener.onError();
                    }
                }
            }
        });

    }

    @Override
    public void release() {
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {
                    // The release is queued behind any pending prepare or switch on the same
                    // thread, so it always tears down the latest player.
                    mPlayer.release();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. player is empty");
                }
            }
        });
    }


    @Override
    public void start() {
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {
                    mPlayer.start();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. player is empty");
                }
            }
        });
    }


    @Override
    public void restore(final String newPath, final IPlayerPrepareListener prepareListener) {
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.restore. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {
                    // Restore follows the same pattern as switch: forward to the caller, then
                    // reschedule the quality task one second later.
                    mPlayer.restore(newPath, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (null != prepareListener) {
                                prepareListener.onCompletion();
                            }
                            if (null != mHandler_Q) {
                                mHandler_Q.postDelayed(runnable_Quality, delayMillis);

                            }
                        }

                        @Override
                        public void onError() {
                            if (null != prepareListener) {
                                prepareListener.onError();
                            }
                        }
                    });
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.restore. player is empty");
                }
            }
        });
    }

    @Override
    public void pause() {
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPlayer) {
                    // Queued like every other call, so a pause issued right after prepare runs
                    // only once that prepare has finished on the worker thread.
                    mPlayer.pause();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. player is empty");
                }
            }
        });
    }


    public static String getVersion() {
        return "5.2.5.120";
    }


    @Override
    public void quitLooper() {
        if (null == mHandler) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Quitting the worker looper from its own task lets all tasks queued earlier
                // finish first; tasks posted after this point are not run, so their listeners are
                // never called.
                mHandler.getLooper().quit();
                mHandler_Q.getLooper().quit();
            }
        });

    }


}
