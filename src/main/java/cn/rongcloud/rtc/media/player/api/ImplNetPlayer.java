/*
 * Wraps one RCMediaPlayer behind the INetPlayer interface and makes its player calls on a
 * single-thread executor, so play, stop, pause, resume, seek, volume changes and queries run one
 * at a time in the order they are submitted. play creates or reuses the player, resets it,
 * installs prepared, error and completion callbacks and starts asynchronous preparation. Those
 * callbacks post back onto the same executor before they touch the player or the listener. Once a
 * play is prepared, this instance is registered with AudioTrackProxy under TAG_2, so decoded PCM
 * reaches the listener through onWrite until a stop, release or new play removes it. stopSync,
 * releaseSync, getDuration and getCurrentPosition block the caller on a FutureTask with a bounded
 * wait; the other controls return at once.
 */
package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.media.player.RCMediaPlayer;
import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.plugin.player.INetPlayer;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class ImplNetPlayer implements INetPlayer, AudioTrackProxy.IPcmListener {
    private static final String TAG_2 = ImplNetPlayer.class.getSimpleName();
    /**
     * The single worker thread is what orders the work: a stop() called after play() runs only
     * after that play's setup task, and mUrlMediaPlayer and mPlayGeneration are read and written
     * from tasks on this thread.
     */
    ExecutorService mPlayerThreadExecutor = Executors.newSingleThreadExecutor();
    Object          waitOb                = new Object();
    /**
     * Wait in milliseconds (3000) for the blocking getters; stopWaitTime doubles it to 6000 for
     * stopSync and releaseSync. When a wait runs out the caller stops waiting, but the queued task
     * is not cancelled and still runs on the worker later.
     */
    final static int waitTime     = 3 * 1000;
    final static int stopWaitTime = 3 * 1000 * 2;

    @Override
    public void play(final INetPlayer.Builder builder, final boolean localPlayer) {
        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|url|count",
                        "play outthread", builder.getUrl(),
                        builder.getPlayCount());
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Taken before any setup so the onPrepared and onError reports can give the time
                // elapsed since this play task began.
                final long startTime = System.currentTimeMillis();
                // Each play takes a new generation, and stop, stopSync and releaseSync also bump
                // it. An onPrepared task that arrives after any of those, or after a later play,
                // sees a different value and returns without starting playback.
                final int generation = ++mPlayGeneration;
                // The player is created on first use and reused across plays; only releaseSync
                // sets it back to null, after which the next play builds a fresh one.
                if (null == mUrlMediaPlayer) {
                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task",
                                    "new player inthread");
                    mUrlMediaPlayer = new RCMediaPlayer();
                }
                // Remaining-play counter shared by this play's completion callbacks. -1 means loop
                // with no end; any other value is counted down once per completion. With a count
                // of 3, completions give 2 and 1 with a restart each, then 0 with no restart, so
                // the listener sees onCompletion(2), (1) and (0).
                final AtomicInteger loopCount = new AtomicInteger(builder.getPlayCount());
                // Stopping and then resetting brings a reused player back to an idle state, so
                // that setDataSource can be called again for the new URL.
                if (mUrlMediaPlayer.isPlaying()) {
                    mUrlMediaPlayer.stop();
                }
                ReportUtil
                        .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task",
                                "reset inthread");
                mUrlMediaPlayer.reset();
                mUrlMediaPlayer.setPcmCallBackFlag(true);
                ReportUtil
                        .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task",
                                "removeListener inthread");
                // The PCM listener is only attached once the new source is prepared. Removing the
                // old registration first keeps a previous play from feeding PCM to the listener
                // while the new URL loads.
                AudioTrackProxy
                        .removeListener(TAG_2);

                // A failure here is reported to the listener as onError(-999) and ends this play.
                try {
                    mUrlMediaPlayer.setDataSource(builder.getUrl());
                    mUrlMediaPlayer.setSurface(builder.getSurface());
                    // The builder's volume is passed to the player as it is, unlike setVolume,
                    // which divides by 100.
                    mUrlMediaPlayer.setVolume(builder.getVolume(), builder.getVolume());
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != mINetPlayerListener) {
                        mINetPlayerListener.onError(-999);
                    }
                    return;
                }
                // Player callbacks are posted to the executor instead of being handled inline.
                // This keeps listener calls and mp.start() on the worker thread, in order with any
                // controls already queued.
                mUrlMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final IMediaPlayer mp) {

                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The stale check protects against a stop or newer play that was
                                // queued between prepareAsync and this callback; without it, an
                                // abandoned source could start playing and re-register for PCM.
                                if (generation != mPlayGeneration) {
                                    return;
                                }

                                ReportUtil
                                        .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task",
                                                "onPrepared addListener");
                                // The localPlayer flag is handed to AudioTrackProxy before this
                                // instance is registered as its PCM listener, and onWrite can
                                // receive audio from then on.
                                AudioTrackProxy
                                        .setPlayerAble(localPlayer);
                                AudioTrackProxy
                                        .addListener(TAG_2, ImplNetPlayer.this);

                                ReportUtil
                                        .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|time",
                                                "onPrepared start",
                                                System.currentTimeMillis() - startTime);
                                // Width and height keep the MediaInfo defaults when the player
                                // reports no info, no metadata or no video stream, as with an
                                // audio-only URL.
                                cn.rongcloud.rtc.media.player.MediaInfo info = mp.getMediaInfo();
                                MediaInfo mediaInfo = new MediaInfo();
                                if (null != info
                                        && null != info.mMeta
                                        && null != info.mMeta.mVideoStream) {
                                    mediaInfo.mWidth = info.mMeta.mVideoStream.mWidth;
                                    mediaInfo.mHeight = info.mMeta.mVideoStream.mHeight;
                                }
                                // The listener is told the video size before mp.start() is called.
                                mINetPlayerListener.onPrepared(mediaInfo);
                                mp.start();
                            }
                        });
                    }
                });
                mUrlMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
                        // The player's what code is passed on to the listener, and extra is
                        // dropped; the listener call runs later, on the worker thread.
                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ReportUtil
                                        .libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|time",
                                                "onError",
                                                System.currentTimeMillis() - startTime);
                                mINetPlayerListener.onError(what);
                            }
                        });
                        return true;
                    }
                });
                mUrlMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final IMediaPlayer mp) {
                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // In endless mode the counter is never changed: every completion
                                // restarts playback and reports -1.
                                if (-1 == loopCount.get()) {
                                    ReportUtil
                                            .libTask(ReportUtil.TAG.NETPLAYERPLAY,
                                                    "task|loopcount",
                                                    "onCompletion start", -1);
                                    mp.start();
                                    mINetPlayerListener.onCompletion(-1);
                                } else {
                                    int count = loopCount.decrementAndGet();
                                    // A count of 0 means the requested plays are used up, so the
                                    // player is left finished; that final 0 is still reported to
                                    // the listener below.
                                    if (0 != count) {
                                        ReportUtil
                                                .libTask(ReportUtil.TAG.NETPLAYERPLAY,
                                                        "task|curcount",
                                                        "onCompletion start", count);
                                        mp.start();
                                    }
                                    ReportUtil
                                            .libTask(ReportUtil.TAG.NETPLAYERPLAY,
                                                    "task|curcount", "onCompletion",
                                                    count);
                                    mINetPlayerListener.onCompletion(count);
                                }
                            }
                        });

                    }
                });
                ReportUtil
                        .libTask(ReportUtil.TAG.NETPLAYERPLAY,
                                "task", "prepareAsync");
                // Preparation is asynchronous, so this task ends here and playback starts later in
                // the task posted from onPrepared.
                mUrlMediaPlayer.prepareAsync();

                ReportUtil
                        .libTask(ReportUtil.TAG.NETPLAYERPLAY,
                                "task", "play over");
            }
        });
    }

    @Override
    public void play(INetPlayer.Builder builder) {

        // The single-argument form always plays with localPlayer set to true.
        play(builder, true);
    }

    /**
     * Receives prepared, error, completion and PCM events; it is replaced whenever setListener is
     * called.
     */
    INetPlayerListener mINetPlayerListener;
    /**
     * Created in play and set to null only by releaseSync; read and written from executor tasks.
     */
    private RCMediaPlayer mUrlMediaPlayer;
    /**
     * Incremented by play and by each stop or release path, and compared only in the onPrepared
     * task.
     */
    private int mPlayGeneration;

    @Override
    public void stopSync() {

        // Blocks the caller until the queued stop has run or 6000 ms pass. Because the stop waits
        // behind earlier tasks, any pending play setup finishes first. A timeout, interruption or
        // execution failure is only printed and reported through ReportUtil, and none is thrown to
        // the caller.
        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                        "stopSync outthread");
        FutureTask<Object> futureTask = new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Long call() throws Exception {

                // The generation bump makes a prepared callback still queued from the current play
                // return without starting.
                mPlayGeneration++;
                AudioTrackProxy
                        .removeListener(TAG_2);
                try {
                    if (null != mUrlMediaPlayer) {
                        mUrlMediaPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A stop failure reaches the listener as -999, the same code play uses when
                    // setting up the source fails.
                    mINetPlayerListener.onError(-999);
                }
                return null;
            }
        });
        mPlayerThreadExecutor.submit(futureTask);
        try {
            try {
                futureTask.get(stopWaitTime, TimeUnit.MILLISECONDS);
                ReportUtil
                        .libRes(ReportUtil.TAG.NETPLAYERSTOP, "task",
                                "stopSync over");
            } catch (TimeoutException e) {
                e.printStackTrace();
                ReportUtil
                        .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                                "time out");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            ReportUtil
                    .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                            "ExecutionException");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ReportUtil
                    .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                            "time out");
        }
    }

    @Override
    public void releaseSync() {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                        "releaseSync outthread");
        FutureTask<Object> futureTask = new FutureTask<Object>(new Callable<Object>() {
            @Override
            public Long call() throws Exception {

                // As in stopSync, but the player is released and the field is cleared, so a later
                // play constructs a new RCMediaPlayer. An exception from release is only printed,
                // and the field is cleared anyway.
                mPlayGeneration++;
                AudioTrackProxy
                        .removeListener(TAG_2);
                try {
                    mUrlMediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                mUrlMediaPlayer = null;
                return null;
            }
        });
        mPlayerThreadExecutor.submit(futureTask);
        try {
            try {
                // If this wait times out, the release still happens later on the worker, and any
                // tasks queued before it still see the old player.
                futureTask.get(stopWaitTime, TimeUnit.MILLISECONDS);
                ReportUtil
                        .libRes(ReportUtil.TAG.NETPLAYERSTOP, "task",
                                "releaseSync over");
            } catch (TimeoutException e) {
                e.printStackTrace();
                ReportUtil
                        .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                                "time out");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            ReportUtil
                    .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                            "ExecutionException");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ReportUtil
                    .libError(ReportUtil.TAG.NETPLAYERSTOP, "reason",
                            "time out");
        }
    }

    @Override
    public void stop() {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                        "stop outthread");
        // The non-blocking form of stopSync: the caller returns at once and the stop runs whenever
        // the worker reaches it.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The generation is bumped even when no player exists, so a pending prepared
                // callback is dropped in that case too.
                mPlayGeneration++;
                if (null != mUrlMediaPlayer) {
                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                                    "removeListener inthread");
                    AudioTrackProxy
                            .removeListener(TAG_2);

                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                                    "stop inthread");
                    try {
                        mUrlMediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERSTOP, "task",
                                    "stop over");
                }
            }
        });
    }

    @Override
    public void pause() {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERPAUSE, "task", "pause outthread");
        // Queued like the other controls; it has no effect if no player has been created or the
        // player was released.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mUrlMediaPlayer) {
                    try {
                        ReportUtil
                                .libTask(ReportUtil.TAG.NETPLAYERPAUSE, "task",
                                        "pause inthread");
                        mUrlMediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    @Override
    public void resume() {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERRESUME, "task", "resume outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mUrlMediaPlayer) {
                    try {
                        ReportUtil
                                .libTask(ReportUtil.TAG.NETPLAYERRESUME, "task",
                                        "resume outthread");
                        // Resume reuses start(), the same call that begins playback after
                        // preparation.
                        mUrlMediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    @Override
    public void setVolume(final int volume) {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERSETVOLUME, "task",
                        "setVolume outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mUrlMediaPlayer) {
                    float v = volume;
                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERSETVOLUME,
                                    "task", "setVolume inthread");
                    // The integer volume is divided by 100 to get the player's float gain, so 50
                    // becomes 0.5f on both channels.
                    mUrlMediaPlayer.setVolume(v / 100f, v / 100f);
                }
            }
        });
    }

    @Override
    public void seek(final long ms) {

        ReportUtil
                .libTask(ReportUtil.TAG.NETPLAYERSEEK, "task", "seek outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mUrlMediaPlayer) {
                    ReportUtil
                            .libTask(ReportUtil.TAG.NETPLAYERSEEK, "task",
                                    "seek inthread");
                    try {
                        // The seek is queued behind any pending play setup, so it applies to the
                        // source set by the most recent play task.
                        mUrlMediaPlayer.seekTo(ms);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    @Override
    public void setListener(INetPlayerListener listener) {

        mINetPlayerListener = listener;
    }

    @Override
    public void onWrite(byte[] audioData, int offsetInBytes, int sizeInBytes, int sampleRate, int channelCount, int audioFormat) {

        // Each buffer is forwarded to the listener unchanged; the null check drops buffers that
        // arrive before setListener has been called.
        if (null != mINetPlayerListener) {
            mINetPlayerListener.onPcm(audioData, offsetInBytes, sizeInBytes,
                    sampleRate, channelCount, audioFormat);
        }
    }

    @Override
    public long getDuration() {

        // The query runs on the worker, so it waits behind any queued controls and sees the same
        // player they used. A missing player (the callable returns null), a 3000 ms timeout, an
        // interruption or an execution failure all give -1.
        FutureTask<Long> futureTask = new FutureTask<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null != mUrlMediaPlayer) {
                    long duration = mUrlMediaPlayer.getDuration();
                    return duration;
                }
                return null;
            }
        });
        mPlayerThreadExecutor.submit(futureTask);
        try {
            Long ret = null;
            try {
                ret = futureTask.get(waitTime, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                e.printStackTrace();
                ret = null;
            }
            if (null == ret) {
                return -1;
            } else {
                return ret;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public long getCurrentPosition() {

        // Works the same way as getDuration: a missing player, a timeout, an interruption or a
        // failure all return -1 instead of a position.
        FutureTask<Long> futureTask = new FutureTask<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null != mUrlMediaPlayer) {
                    long pos = mUrlMediaPlayer.getCurrentPosition();
                    return pos;
                }
                return null;
            }
        });
        mPlayerThreadExecutor.submit(futureTask);
        try {
            Long ret = null;
            try {
                ret = futureTask.get(waitTime, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                e.printStackTrace();
                ret = null;
            }
            if (null == ret) {
                return -1;
            } else {
                return ret;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
