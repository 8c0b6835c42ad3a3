/*
 * Wraps an RCPlayer so that every player operation runs on one dedicated work thread, and uses a
 * second thread to poll the connection speed once playback is ready. The constructor queues the
 * player's creation first on the work thread, so each later prepare, switch, restore, start, pause
 * or release call, also queued there, runs in call order after it. When prepare,
 * switchPlaybackAddress or restore completes, a speed check is scheduled that repeats once per
 * delay until a slow-reading counter reaches ten, which sends a message to the RTC engine and ends
 * the checks. quitLooper stops both threads after the work already queued.
 */
package cn.rongcloud.rtc.media.player.api;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class RCPlayerEngine implements IPlayer {

    private static final String TAG_2 = "RCPlayerEngine";

    /**
     * Assigned by the constructor's first queued task on the work thread, so it stays null until
     * that task has run; it is read without locking by the speed check on the quality thread.
     */
    private RCPlayer mPlayer;


    /**
     * Handler for the work thread; every player call is posted here so calls run one at a time in
     * the order they were made.
     */
    private Handler mHandler;
    /**
     * Handler for a separate thread that only runs the speed check, so a slow check never delays
     * player calls.
     */
    private Handler mHandler_Q;

    /**
     * Number of slow readings since the last fast reading or the last report; only the speed check
     * resets it, so the count carries over when the checks are restarted.
     */
    private AtomicInteger mCount = null;

    /**
     * Delay in milliseconds before the first speed check after readiness and between later checks.
     */
    private int delayMillis = 1000;


    public RCPlayerEngine() {

        HandlerThread player_thread = new HandlerThread("RCPlayerThread_Work");
        player_thread.start();

        mHandler = new Handler(player_thread.getLooper());
        // Queued before any other task, so the player already exists when any later posted call
        // runs on this thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayer = new RCPlayer();
            }
        });

        mCount = new AtomicInteger(0);

        HandlerThread player_thread_Q = new HandlerThread("RCPlayerThread_Quality");
        player_thread_Q.start();

        mHandler_Q = new Handler(player_thread_Q.getLooper());
    }

    @Override
    public void prepare(final String path, final RCRTCBaseView videoView, final int videoFps, final int startOnPrepared, final IPlayerPrepareListener prepareListener) {
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. handler is empty");
            if (null != prepareListener) {
                prepareListener.onError();
            }
            return;
        }
        // The caller returns at once; success or failure arrives only through the listener, on the
        // work thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    /*
                    包装IPlayerPrepareListener，在准备完成后启动Quality检测
                     */
                    mPlayer.prepare(path, videoView, videoFps, startOnPrepared, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (mHandler_Q != null) {
                                // Removing first keeps one chain of checks: without it, a second
                                // prepare would start a second chain and each slow second would be
                                // counted twice.
                                mHandler_Q.removeCallbacks(runnable_Quality);
                                mHandler_Q.postDelayed(runnable_Quality, delayMillis);
                            }
                            if (prepareListener != null) {
                                prepareListener.onCompletion();
                            }
                        }

                        @Override
                        public void onError() {
                            if (prepareListener != null) {
                                prepareListener.onError();
                            }
                        }
                    });
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. player is empty");
                    if (null != prepareListener) {
                        prepareListener.onError();
                    }
                }
            }
        });
    }

    @Override
    public void switchPlaybackAddress(final String path, final int videoFps, final IPlayerPrepareListener prepareListener) {
        if (mHandler == null) {
            if (null != prepareListener) {
                prepareListener.onError();
            }
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.switchPlaybackAddress. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    /*
                    资源切换过程中去清理Quality请求
                    并在完成后将其重新启动
                     */
                    if (mHandler_Q != null) {
                        // With the checks stopped during the switch, readings taken mid-switch
                        // cannot add to the slow count.
                        mHandler_Q.removeCallbacks(runnable_Quality);
                    }
                    mPlayer.switchPlaybackAddress(path, videoFps, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (prepareListener != null) {
                                prepareListener.onCompletion();
                            }
                            if (mHandler_Q != null) {
                                mHandler_Q.postDelayed(runnable_Quality, delayMillis);
                            }
                        }

                        @Override
                        public void onError() {
                            if (prepareListener != null) {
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
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.release();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. player is empty");
                }
            }
        });
    }

    @Override
    public void start() {
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.start();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. player is empty");
                }
            }
        });
    }

    @Override
    public void restore(final String newPath, final IPlayerPrepareListener prepareListener) {
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.restore. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.restore(newPath, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (null != prepareListener) {
                                prepareListener.onCompletion();
                            }
                            // As in prepare, this restarts a single chain of checks one delay
                            // after completion, but here the caller is told of completion first.
                            if (mHandler_Q != null) {
                                mHandler_Q.removeCallbacks(runnable_Quality);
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
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. handler is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.pause();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. player is empty");
                }
            }
        });
    }

    static public String getVersion() {
        return "5.2.4";
    }

    public void quitLooper() {
        if (mHandler == null) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
            return;
        }
        // Posted rather than run directly, so player calls already queued, such as release, still
        // run before the loopers stop; Looper.quit drops any pending message, including a
        // scheduled speed check.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.getLooper().quit();
                mHandler_Q.getLooper().quit();
            }
        });


    }

    private Runnable runnable_Quality = new Runnable() {
        @Override
        public void run() {

            // Read once into a local so the null check and the speed read use the same reference,
            // since the field is set on another thread.
            RCPlayer player = mPlayer;
            /*
            Handler_Q只用于质量检测
             */
            if (player != null) {

                float tcpSpeed;
                tcpSpeed = PlayerModuleUtils.formatedSpeed(player.getTcpSpeed());
                // A formatted value of -1 skips everything below and nothing is reposted, so the
                // checks stop until the next prepare, switch or restore completes.
                if (tcpSpeed != -1f) {

                    // Readings below 4 count as slow and are logged with the running count, while
                    // a reading of 4 or more resets it; for example speeds 3, 3, 5, 3 leave the
                    // count at 1.
                    if (tcpSpeed < 4f) {
                        if (mCount != null) {
                            mCount.incrementAndGet();

                            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "tcpSpeed|count", tcpSpeed, mCount.get());

                        }
                    } else {
                        if (mCount != null) {
                            mCount.set(0);
                        }
                    }

                    // Example: ten slow readings in a row, one per second, bring the count to 10
                    // here after about ten seconds; the engine is sent message 5057, the count
                    // resets and the check is not reposted.
                    if (mCount != null && mCount.get() == 10) {
                        RTCEngineImpl.getInstance().sendMessage(5057);
                        if (mCount != null) {
                            mCount.set(0);
                        }

                    } else {
                        if (mHandler_Q != null) {
                            // Otherwise the same runnable reposts itself, giving one check per
                            // delayMillis.
                            mHandler_Q.postDelayed(this, delayMillis);
                        }
                    }

                }

            }
        }
    };
}
