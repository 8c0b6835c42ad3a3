/*
 * Routes audio mixing either to a local AudioMixer or, when that mixer refuses the path, to a
 * network player plugin whose decoded PCM is fed back into the same mixer. startMix tries the
 * local mixer first and starts network playback only if that fails; isNetFlag then decides which
 * backend later calls such as pause, seekTo and getCurrentPosition reach. Almost every call and
 * every player callback runs on a single-thread executor, so the shared fields are touched by one
 * worker in submission order. Getters and stop wait for their task with FutureTask.get, while
 * setters queue their work and return at once.
 */
package cn.rongcloud.rtc.core.audio;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.callback.RCRTCAudioMixingStateChangeListener;
import cn.rongcloud.rtc.plugin.PluginUtils;
import cn.rongcloud.rtc.plugin.player.INetPlayer;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the player listener so that onPrepared, onError, onCompletion and onPcm from the
 * network player arrive here and become mixer state changes and mixer writes.
 */
public class NetAudioMixer extends RCRTCAudioMixer implements INetPlayer.INetPlayerListener {


    /**
     * Volumes use a 0 to 100 scale here, and startMix divides by 100 for the player builder, so a
     * volume of 80 becomes 0.8f.
     */
    private static final int MAX_VOL = 100;
    private static final int MIN_VOL = 0;

    private AudioMixer mAudioMixer;
    /**
     * Whether the network track is heard locally; when false the player volume is forced to
     * MIN_VOL, while mMixVolume still applies to PCM written into the mixer.
     */
    private boolean mPlayback = false;
    /**
     * Playback volume for the network player, applied only while mPlayback is true.
     */
    private int mVolume = MAX_VOL;
    /**
     * Volume passed with every PCM frame that onPcm writes into the mixer.
     */
    private int mMixVolume = MAX_VOL;
    INetPlayer mPlayer;
    int poolSize = 1;
    private BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One core and one maximum thread over an unbounded queue, so tasks run one at a time in the
     * order submitted; this is what lets the non-volatile fields be shared between calls without
     * locks.
     */
    ExecutorService mPlayerThreadExecutor = new ThreadPoolExecutor(poolSize, poolSize, 0l, TimeUnit.MILLISECONDS, mQueue);
    private Mode mMode;
    /**
     * True after startMix took the network branch; reset only when a later startMix succeeds
     * locally.
     */
    private boolean isNetFlag = false;
    /**
     * Volatile because stop writes it on the caller's thread while onPcm tasks read it on the
     * worker. It is cleared only by a network startMix, so after stop every PCM frame is dropped
     * until the next network start.
     */
    private volatile boolean isStopFlag = false;
    final static int reportTime = 600;//进度上报时间间隔

    public NetAudioMixer(AudioMixer audioMixer) {
        mAudioMixer = audioMixer;


        // The player is loaded as a plugin by class name and cast to INetPlayer; registering this
        // object as its listener routes the player's callbacks into the methods below.
        mPlayer = (INetPlayer) PluginUtils.loadPlayerPluginByName("cn.rongcloud.rtc.media.player.api.ImplNetPlayer");

        mPlayer.setListener(this);
    }

    @Override
    public boolean startMix(final String path, final Mode mode, boolean playback, final int loopCount) {
        // Runs on the worker so it cannot interleave with queued PCM writes or state changes. A
        // true result from the local mixer ends here; otherwise the path is handed to the network
        // player as a URL, and true is returned once playback is requested, before the player has
        // prepared.
        FutureTask<Boolean> task = new FutureTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (mAudioMixer.startMix(path, mode, playback, loopCount)) {
                    isNetFlag = false;//本地音乐
                    return true;
                }

                ReportUtil.appTask(ReportUtil.TAG.NETSTARTMIX, "path|mode|playback|loopCount|mixingVolume|playbackVolume",
                        path, mode, playback, loopCount, mMixVolume, mVolume);
                isNetFlag = true;//网络音乐
                // Cleared here so that PCM frames from the new track are written again after an
                // earlier stop.
                isStopFlag = false;
                mMode = mode;
                mPlayback = playback;
                // Player volume is mVolume/100 when playback is on and 0 when off; mVolume 80
                // gives 0.8f, and playback false gives 0.0f whatever mVolume is.
                INetPlayer.Builder builder = new INetPlayer.Builder();
                builder.setUrl(path)
                        .setPlayCount(loopCount)
                        .setVolume((mPlayback ? mVolume : MIN_VOL) / 100.0f);
                mPlayer.play(builder);

                // Only PREPAREING is reported now; the switch to PLAY comes later from onPrepared.
                ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.PREPAREING, MixingStateReason.STARTED_BY_USER);
                mAudioMixer.StateChange(MixingState.PREPAREING, MixingStateReason.STARTED_BY_USER);

                ReportUtil.appRes(ReportUtil.TAG.NETSTARTMIX, "path", path);
                return true;
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            // The caller blocks until the worker has run the task, so this must not be called from
            // a task already running on mPlayerThreadExecutor, whose single worker would then wait
            // on itself.
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that InterruptedException cleared, so code further up
            // can still see it; the method then falls through to return false.
            Thread.currentThread().interrupt();
        }

        return false;

    }

    @Override
    public boolean start() {
        // Calls the mixer directly on the caller's thread, not through the worker, so it is not
        // ordered with queued tasks.
        return mAudioMixer.start();
    }

    @Override
    public void write(byte[] data, int sampleRate, int channelCount, int audioFormat, int volume, Mode mode) {
        // Also bypasses the worker, unlike the PCM writes made by onPcm.
        mAudioMixer.write(data, sampleRate, channelCount, audioFormat, volume, mode);
    }

    @Override
    public void setAudioMixingStateChangeListener(final RCRTCAudioMixingStateChangeListener listener) {
        // Queued so the listener is replaced only after the tasks already in the queue have run.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAudioMixer.setAudioMixingStateChangeListener(listener);
            }
        });
    }

    @Override
    public void setPlayback(final boolean playback) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPlayback = playback;
                // Turning playback off silences the network player, turning it on restores its
                // volume. The mixer is told either way.
                mPlayer.setVolume(mPlayback ? mVolume : MIN_VOL);
                mAudioMixer.setPlayback(playback);
            }
        });
    }

    @Override
    public void setMixingVolume(final int vol) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Every later onPcm write picks up mMixVolume; the network player's own volume is
                // left unchanged.
                mMixVolume = vol;
                mAudioMixer.setMixingVolume(vol);
            }
        });
    }

    @Override
    public int getMixingVolume() {
        // Read through the worker so the result reflects any setMixingVolume queued before it; -1
        // marks an interrupted or failed wait.
        FutureTask<Integer> task = new FutureTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAudioMixer.getMixingVolume();
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return -1;
    }

    @Override
    public void setPlaybackVolume(final int vol) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mVolume = vol;
                // The new value reaches the player only while playback is on; when it is off the
                // value is stored and applied at the next setPlayback(true).
                mPlayer.setVolume(mPlayback ? mVolume : MIN_VOL);
                mAudioMixer.setPlaybackVolume(vol);
            }
        });
    }

    @Override
    public int getPlaybackVolume() {

        FutureTask<Integer> task = new FutureTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAudioMixer.getPlaybackVolume();
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return -1;
    }

    @Override
    public int getDurationMillis() {

        FutureTask<Integer> task = new FutureTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // For network music the player's long duration is cast to int.
                if (isNetFlag) {
                    return (int) mPlayer.getDuration();
                }
                return mAudioMixer.getDurationMillis();//本地
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return -1;
    }

    @Override
    public int getDurationMillis(String path) {

        FutureTask<Integer> task = new FutureTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Always asks the local mixer, even while network music is playing.
                return mAudioMixer.getDurationMillis(path);
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return -1;
    }

    @Override
    public float getCurrentPosition() {

        FutureTask<Float> task = new FutureTask(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                if (isNetFlag) {
                    // Network position is a fraction of the duration, so 30000 ms into a 120000 ms
                    // track gives 0.25. A zero duration returns 0 to avoid a NaN or infinite
                    // result.
                    if (0 == mPlayer.getDuration()) {
                        return 0.0f;
                    }

                    return mPlayer.getCurrentPosition() / (float) mPlayer.getDuration();
                }
                return mAudioMixer.getCurrentPosition();//本地
            }
        });
        mPlayerThreadExecutor.submit(task);

        try {
            return task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // -1.0f marks an interrupted or failed wait, outside the 0 to 1 range of real positions.
        return -1.0f;
    }

    @Override
    public void seekTo(final float position) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isNetFlag) {
                    // The position is a fraction of the track, so 0.25 of a 120000 ms track seeks
                    // to 30000 ms.
                    mPlayer.seek((long) (mPlayer.getDuration() * position));
                } else {
                    mAudioMixer.seekTo(position);
                }
            }
        });
    }

    //置空缓存音乐
    @Override
    public void stop() {
        // Raising the stop flag first makes queued PCM writes return at once, so the stop is not
        // held up by a backlog of mixing. Other queued requests still run in order.
        isStopFlag = true;

        // The network branch stops the player and reports STOPPED itself; the local branch hands
        // the stop to mAudioMixer.
        FutureTask<Object> task = new FutureTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (isNetFlag) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.STOPPED, MixingStateReason.STOPPED_BY_USER);

                    mPlayer.stop();
                    isStopFlag = true;

                    mAudioMixer.StateChange(MixingState.STOPPED, MixingStateReason.STOPPED_BY_USER);
                } else {
                    mAudioMixer.stop();
                }
                return null;
            }
        });
        // The caller then waits, so the player has stopped by the time stop returns, and PCM tasks
        // queued ahead of this one have already been turned into no-ops by the flag.
        mPlayerThreadExecutor.submit(task);

        try {
            task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void resume() {
        // For network music the PLAY change is reported here; local music is resumed by the mixer
        // itself.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isNetFlag) {
                    mPlayer.resume();
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.PLAY, MixingStateReason.RESUMED_BY_USER);
                    mAudioMixer.StateChange(MixingState.PLAY, MixingStateReason.RESUMED_BY_USER);
                } else {
                    mAudioMixer.resume();
                }
            }
        });
    }

    @Override
    public void pause() {
        // Mirrors resume: the network branch pauses the player and reports PAUSED, and the local
        // branch delegates.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isNetFlag) {
                    mPlayer.pause();
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.PAUSED, MixingStateReason.PAUSED_BY_USER);
                    mAudioMixer.StateChange(MixingState.PAUSED, MixingStateReason.PAUSED_BY_USER);
                } else {
                    mAudioMixer.pause();
                }
            }
        });
    }

    @Override
    public void setVolume(final int volume) {
        // Sets playback and mixing volume to the same value, so setVolume(60) gives the player 60
        // while playback is on and makes every later PCM write use 60.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mVolume = volume;
                mMixVolume = volume;
                mPlayer.setVolume(mPlayback ? mVolume : MIN_VOL);
                mAudioMixer.setVolume(volume);
            }
        });
    }

    @Override
    public void onPrepared() {
        // Queued rather than run directly so the PLAY change lands after the PREPAREING change
        // that the startMix task posts.
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.PLAY, MixingStateReason.STARTED_BY_USER);

                mAudioMixer.StateChange(MixingState.PLAY, MixingStateReason.STARTED_BY_USER);
            }
        });
    }

    @Override
    public void onError(int error) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each listed player error code maps to its own reason, and any other code becomes
                // MEDIA_ERROR_UNKNOWN; every path reports the change and moves the mixer to ERROR.
                if (-1004 == error) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_IO);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_IO);

                } else if (-110 == error) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_TIMED_OUT);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_TIMED_OUT);

                } else if (-1010 == error) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_UNSUPPORTED);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_UNSUPPORTED);

                } else if (-999 == error) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_BYUSER);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_BYUSER);

                } else if (-10000 == error) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_INFO_VIDEO_INTERRUPT);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_INFO_VIDEO_INTERRUPT);
                } else {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.ERROR, MixingStateReason.MEDIA_ERROR_UNKNOWN);
                    mAudioMixer.StateChange(MixingState.ERROR, MixingStateReason.MEDIA_ERROR_UNKNOWN);
                }
            }
        });
    }

    @Override
    public void onCompletion(final int count) {
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A count of zero is reported as all loops finished. Any other count produces two
                // changes in order: STOPPED for the loop that ended, then PLAY for the new one.
                if (0 == count) {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.STOPPED, MixingStateReason.ALL_LOOPS_COMPLETED);
                    mAudioMixer.StateChange(MixingState.STOPPED, MixingStateReason.ALL_LOOPS_COMPLETED);
                } else {
                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.STOPPED, MixingStateReason.ONE_LOOP_COMPLETED);
                    mAudioMixer.StateChange(MixingState.STOPPED, MixingStateReason.ONE_LOOP_COMPLETED);

                    ReportUtil.libStatus(ReportUtil.TAG.NETMIXINGSTATECHANGED, "to|reason", MixingState.PLAY, MixingStateReason.START_NEW_LOOP);
                    mAudioMixer.StateChange(MixingState.PLAY, MixingStateReason.START_NEW_LOOP);
                }
            }
        });
    }

    /**
     * Wall-clock time in ms of the last progress report. It starts at 0, so the first PCM frame
     * always reports, and it is touched only on the worker.
     */
    long curtime = 0;

    @Override
    public void onPcm(final byte[] audioData, final int offsetInBytes, final int sizeInBytes, final int sampleRate, final int channelCount, final int audioFormat) {
        // The write runs later on the worker, so it gets its own copy of the sizeInBytes bytes
        // starting at offsetInBytes rather than the caller's array.
        byte[] newBuf = new byte[sizeInBytes];
        System.arraycopy(audioData, offsetInBytes,
                newBuf, 0, sizeInBytes);

        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Frames already queued when stop raised the flag are discarded here.
                if (isStopFlag) {
                    return;
                }

                mAudioMixer.write(newBuf, sampleRate, channelCount, audioFormat, mMixVolume, mMode, true);

                // At most one report per reportTime ms. With curtime 1000, a frame at 1500 skips
                // the report (500 is not over 600), and a frame at 1700 reports and sets curtime
                // to 1700.
                if (reportTime < System.currentTimeMillis() - curtime) {
                    float progress = 0.0f;
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYREPORTPROGRESS, "task", "start report");
                    long sumtime = mPlayer.getDuration();
                    // A zero duration gives progress 0 instead of a division by zero.
                    if (0 == sumtime) {
                        progress = 0.0f;
                    } else {
                        progress = ((float) mPlayer.getCurrentPosition()) / (float) sumtime;
                    }
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYREPORTPROGRESS, "task|progress", "report over", progress);
                    mAudioMixer.reportPlayingProgress(progress);
                    curtime = System.currentTimeMillis();
                }
            }
        });
    }

}
