/*
 * Wraps an RCMediaPlayerImpl so that its calls run on a HandlerThread of their own, named from a
 * random player id, while view calls run on the main looper. The constructor and open() build the
 * thread, the handler and the player through createRunTimeEnv. destroy() posts a teardown that
 * clears all three; after it, calls guarded by checkHandlerNotAvailable report an error and return
 * DESTROYED, an empty list or 0 until open() rebuilds them. Listeners, the view, and a volume set
 * while the handler exists but the player does not, are kept in fields and applied by the runnable
 * that creates the player. Every public call except setRenderMode first reports an event tagged
 * with the player id through PlayerReportUtil.
 */
package cn.rongcloud.rtc.media.player.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 封装 RCMediaPlayerImpl，所有调用都转到播放器专用线程执行；
 * 播放器创建前设置的监听、音量和视图会被缓存，并在播放器创建后生效。
 */

public final class RCMediaPlayerWrapper implements IRCRTCMediaPlayer {
    /**
     * A random UUID fixed at construction. It tags every report and names the player thread, so
     * one wrapper keeps the same id across destroy and a later open().
     */
    private final String mPlayerId;
    /**
     * Volatile because the player thread writes it and caller threads and the main thread read it.
     * It is null until the creation runnable has run, and again after destroy.
     */
    private volatile IRCRTCMediaPlayer mMediaPlayer;
    private volatile HandlerThread mHandlerThread;
    /**
     * The thread and handler are set together by createRunTimeEnv and cleared together by
     * destroy's posted runnable. A null mHandler is the signal that no player thread is running.
     */
    private volatile Handler mHandler;
    /**
     * Each listener field holds the last listener passed in, or null after unregistering. They
     * survive destroy, so the next player that is created gets them again.
     */
    private RCRTCMediaPlayerAudioFrameListener mAudioFrameListener;
    private RCRTCMediaPlayerVideoFrameListener mVideoFrameListener;
    private RCRTCMediaPlayerEventListener mEventListener;
    /**
     * -1 means no volume is cached. Any other value is a clamped 0 to 100 volume saved while the
     * player did not exist yet; the player applies it once at creation, and destroy resets it.
     */
    private int mVolume = -1;
    /**
     * The last view passed to setVideoView, kept even when it could not be applied. setRenderMode
     * and getVideoView fall back to it.
     */
    private RCRTCBaseView mBaseView;

    /**
     * Starts the player thread at once, so a new wrapper passes the handler check without open().
     * The player itself is created later, when the player thread runs the posted runnable.
     */
    public RCMediaPlayerWrapper() {
        mPlayerId = UUID.randomUUID().toString();
        PlayerReportUtil.appTask(
                "MediaPlayerCreate",
                "id",
                mPlayerId
        );
        createRunTimeEnv();
    }

    @Override
    public int open(final String url) {
        PlayerReportUtil.appTask(
                "MediaPlayerOpen",
                "url|id",
                url,
                mPlayerId
        );
        // Rebuilds the thread and player if destroy ran earlier, and does nothing while the
        // handler still exists. Because it runs before the URL check, even a call with an empty
        // URL restarts the thread.
        createRunTimeEnv();
        // A null or zero-length URL is rejected here with URL_CANNOT_EMPTY, and the player is not
        // called.
        if (TextUtils.isEmpty(url)) {
            PlayerReportUtil.appError(
                    "MediaPlayerOpen",
                    "id|code",
                    new Object[]{mPlayerId, RCRTCMediaPlayerError.URL_CANNOT_EMPTY.getValue()}
            );
            return RCRTCMediaPlayerError.URL_CANNOT_EMPTY.getValue();
        }

        // Hands open to the player thread through ThreadUtils.invokeAtFrontUninterruptibly and
        // returns the player's result code to the caller.
        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.open(url);
            }
        });
    }

    /**
     * 播放开始/恢复
     */
    @Override
    public int play() {
        PlayerReportUtil.appTask("MediaPlayerPlay", "id",mPlayerId);
        // Once destroy has cleared the handler, and until open() runs again, play reports the
        // error and returns DESTROYED without calling the player.
        if (checkHandlerNotAvailable(  "MediaPlayerPlay")) {
            return RCRTCMediaPlayerError.DESTROYED.getValue();
        }
        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.play();
            }
        });
    }

    /**
     * 播放暂停
     */
    @Override
    public int pause() {
        PlayerReportUtil.appTask( "MediaPlayerPause","id",mPlayerId);
        if (checkHandlerNotAvailable(   "MediaPlayerPause")) {
            return RCRTCMediaPlayerError.DESTROYED.getValue();
        }
        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.pause();
            }
        });
    }

    /**
     * 播放销毁
     */
    @Override
    public void destroy() {
        PlayerReportUtil.appTask(
                "MediaPlayerDestroy",
                "id",
                mPlayerId
        );
        // Once a teardown has cleared the handler, a further destroy only reports the error and
        // posts nothing.
        if (checkHandlerNotAvailable("MediaPlayerDestroy")) {
            return;
        }
        // A plain post, not the front-of-queue invoke, so destroy returns at once and the teardown
        // runs after work already queued on the player thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.destroy();
                }
                // Drops the cached volume so a player rebuilt by open() does not get it back.
                // Listeners and the view stay cached.
                mVolume = -1;

                // The fields are cleared before the looper quits, the handler last, so a call
                // that finds no handler reports DESTROYED, or rebuilds through open(), instead of
                // posting to a looper that no longer runs it.
                Handler handler = mHandler;
                HandlerThread handlerThread = mHandlerThread;
                mMediaPlayer = null;
                mHandlerThread = null;
                mHandler = null;

                // handler was built on handlerThread's looper, so both checks reach the same
                // looper. quitSafely lets messages that are already due finish first.
                if (handler.getLooper() != null) {
                    handler.getLooper().quitSafely();
                }

                if (handlerThread.getLooper() != null) {
                    handlerThread.getLooper().quitSafely();
                }
            }
        });

    }

    @Override
    public ArrayList<RCRTCMediaInfo> getStreamInfo() {
        PlayerReportUtil.appTask(
                "MediaPlayerGetMediaInfo",
                "id",
                mPlayerId
        );

        // With no handler the caller gets a new empty list rather than null.
        if (checkHandlerNotAvailable("MediaPlayerGetMediaInfo")) {
            return new ArrayList<>();
        }

        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<ArrayList<RCRTCMediaInfo>>() {
            @Override
            public ArrayList<RCRTCMediaInfo> call() throws Exception {
                return mMediaPlayer.getStreamInfo();
            }
        });
    }

    @Override
    public void setVideoView(final RCRTCBaseView baseView) {
        PlayerReportUtil.appTask(
                "MediaPlayerSetVideoView",
                "id|videoView",
                mPlayerId,
                (baseView == null ? "null" : String.valueOf(baseView.hashCode()))
        );
        // The view is cached before the handler check. If open() later rebuilds the player,
        // createRunTimeEnv applies this view even though this call found no handler.
        mBaseView = baseView;
        if (checkHandlerNotAvailable("MediaPlayerSetVideoView")) {
            return;
        }
        Handler h = null;
        // Both branches give a handler on the main looper. The view is always set by a posted
        // runnable, so this method returns before the view is applied, even when called on the
        // main thread.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            h = new Handler();
        }else{
            h = new Handler(Looper.getMainLooper());
        }
        final Handler finalHandler = h;
        finalHandler.post(new Runnable() {
            @Override
            public void run() {
                // The player can still be null here if its creation runnable has not run yet. In
                // that case the creation runnable applies mBaseView itself later.
                if (mMediaPlayer == null) {
                    PlayerReportUtil.appError(
                            "MediaPlayerSetVideoView",
                            "id|desc",
                            new Object[]{mPlayerId, "RCMediaPlayerImpl is empty"}
                    );

                } else {
                    mMediaPlayer.setVideoView(baseView);
                }
            }
        });


    }

    /**
     * 判断工作线程的 Handler 是否为空（未创建或已被销毁）
     */
    private boolean checkHandlerNotAvailable(String methodName) {
        // Only the handler is checked; the player may still be null. Several callers therefore
        // check again with checkRCMediaPlayerImplNotAvailable once they are on the player or main
        // thread.
        if (mHandler == null) {
            PlayerReportUtil.appError(
                    methodName,
                    "id|desc",
                    new Object[]{mPlayerId, "handler is empty"}
            );
            return true;
        }

        return false;
    }

    /**
     * Covers the gap before the creation runnable runs and after destroy: it reports an error and
     * returns true when the player is null.
     */
    private boolean checkRCMediaPlayerImplNotAvailable(String methodName) {
        if (mMediaPlayer == null) {
            PlayerReportUtil.appError(
                    methodName,
                    "id|desc",
                    new Object[]{mPlayerId, "RCMediaPlayerImplNotAvailable is empty"}
            );
            return true;
        }

        return false;
    }

    private void createRunTimeEnv() {

        // An existing handler means the thread is already running, so the calls from the
        // constructor and from open() reuse it rather than starting a second thread.
        if (mHandler != null) {
            return;
        }

        mHandlerThread = new HandlerThread("MPT_" + mPlayerId);
        mHandlerThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to a live looper.
        mHandler = new Handler(mHandlerThread.getLooper());

        // runs on the player thread;
        // listeners, volume or view set before the player was created
        // are cached and applied here
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps an existing player rather than creating a second one.
                if (mMediaPlayer != null) {
                    return;
                }
                mMediaPlayer = new RCMediaPlayerImpl(mPlayerId);

                if (mAudioFrameListener != null) {
                    mMediaPlayer.registerAudioFrameListener(mAudioFrameListener);
                }
                if (mVideoFrameListener != null) {
                    mMediaPlayer.registerVideoFrameListener(mVideoFrameListener);
                }
                if (mEventListener != null) {
                    mMediaPlayer.registerEventListener(mEventListener);
                }
                // -1 is the not-cached marker, so a volume of 0 cached earlier is still applied.
                if (mVolume != -1) {
                    mMediaPlayer.setVolume(mVolume);
                }
                if(mBaseView!=null){
                    // The view is applied on the main thread, not on the player thread, the same
                    // as in setVideoView.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the player again, because destroy may have cleared it before
                            // this runnable runs. The view applied is the current mBaseView, not
                            // the one seen at creation.
                            IRCRTCMediaPlayer player = mMediaPlayer;
                            if (player != null) {
                                player.setVideoView(mBaseView);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setRenderMode(RendererCommon.ScalingType mode){
        // Acts directly on the cached view from the caller's thread, without going through the
        // player or its thread. It does nothing when no view has been set.
        if(null != mBaseView){
            mBaseView.setScalingType(mode);
        }
    }

    @Override
    public RCRTCBaseView getVideoView() {
        PlayerReportUtil.appTask(
                "MediaPlayerGetVideoView",
                "id",
                mPlayerId
        );

        Handler h = null;
        // Either branch gives a main-looper handler, so the lookup below runs on the main thread,
        // where views are set.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            h = new Handler();
        }else{
            h = new Handler(Looper.getMainLooper());
        }

        return ThreadUtils.invokeAtFrontUninterruptibly(h, new Callable<RCRTCBaseView>() {
            @Override
            public RCRTCBaseView call() throws Exception {
                // Without a player the cached view is returned. It is null if setVideoView was
                // never called.
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerGetVideoView")) {
                    return mBaseView;
                }
                return mMediaPlayer.getVideoView();
            }
        });
    }

    @Override
    public int setVolume(final int volume) {
        PlayerReportUtil.appTask("MediaPlayerSetVolume", "id|volume", mPlayerId,volume);
        if (checkHandlerNotAvailable("MediaPlayerSetVolume")) {
            return RCRTCMediaPlayerError.DESTROYED.getValue();
        }
        final int finalVolume;
        // Clamps the volume to 0..100: for example, -5 becomes 0, 150 becomes 100 and 40 stays 40.
        if (volume < 0) {
            finalVolume = 0;
        } else if (volume > 100) {
            finalVolume = 100;
        } else {
            finalVolume = volume;
        }
        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // If the thread exists but the player is not created yet, the volume is cached for
                // the creation runnable and DESTROYED is still returned. So DESTROYED here does
                // not mean the value was lost.
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerSetVolume")) {
                    mVolume = finalVolume;
                    return RCRTCMediaPlayerError.DESTROYED.getValue();
                }
                return mMediaPlayer.setVolume(finalVolume);
            }
        });
    }

    @Override
    public int getVolume() {
        PlayerReportUtil.appTask("MediaPlayerGetVolume", "id", mPlayerId);

        // 0 comes back both when there is no handler and when there is no player, so it cannot be
        // told apart from a real volume of 0.
        if (checkHandlerNotAvailable("MediaPlayerGetVolume")) {
            return 0;
        }
        return ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int volume = 0;
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerGetVolume")) {
                    return volume;
                }

                volume = mMediaPlayer.getVolume();
                return volume;
            }
        });
    }

    @Override
    public void registerEventListener(final RCRTCMediaPlayerEventListener listener) {
        PlayerReportUtil.appTask(
                "MediaPlayerRegisterEventListener",
                "id|listener", mPlayerId,
                (listener==null ? "null" : String.valueOf(listener.hashCode()))
        );
        // The listener is cached before the handler check, so a player built later, by open() or
        // by the pending creation runnable, also receives it.
        mEventListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterEventListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the player is not created yet, the creation runnable registers the cached
                // listener instead.
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterEventListener")) {
                    return;
                }
                mMediaPlayer.registerEventListener(listener);
            }
        });
    }

    @Override
    public void unRegisterEventListener() {
        PlayerReportUtil.appStatus(
                "MediaPlayerUnRegisterEventListener",
                "id",
                mPlayerId
        );
        // Clearing the cache first means a player rebuilt later starts without an event listener,
        // even if this call finds no handler.
        mEventListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterEventListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterEventListener")) {
                    return;
                }
                mMediaPlayer.unRegisterEventListener();
            }
        });

    }

    @Override
    public void registerVideoFrameListener(final RCRTCMediaPlayerVideoFrameListener listener) {
        PlayerReportUtil.appTask(
                "MediaPlayerRegisterVideoFrameListener",
                "id|listener", mPlayerId,
                (listener==null ? "null" : String.valueOf(listener.hashCode()))
        );

        // Cached the same way as the event listener, so a player created later still registers it.
        mVideoFrameListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterVideoFrameListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterVideoFrameListener")) {
                    return;
                }
                mMediaPlayer.registerVideoFrameListener(listener);
            }
        });
    }

    @Override
    public void unRegisterVideoFrameListener() {
        PlayerReportUtil.appStatus(
                "MediaPlayerUnRegisterVideoFrameListener",
                "id",
                mPlayerId
        );
        // Cleared before the handler check, so a rebuilt player does not register the old video
        // listener.
        mVideoFrameListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterVideoFrameListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterVideoFrameListener")) {
                    return;
                }
                mMediaPlayer.unRegisterVideoFrameListener();
            }
        });
    }

    @Override
    public void registerAudioFrameListener(final RCRTCMediaPlayerAudioFrameListener listener) {
        PlayerReportUtil.appTask(
                "MediaPlayerRegisterAudioFrameListener",
                "id|listener", mPlayerId,
                (listener==null ? "" : String.valueOf(listener.hashCode()))
        );
        // Cached for a player created later; null is stored as given, and its report value is
        // empty rather than "null".
        mAudioFrameListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterAudioFrameListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterAudioFrameListener")) {
                    return;
                }
                mMediaPlayer.registerAudioFrameListener(listener);
            }
        });
    }

    @Override
    public void unRegisterAudioFrameListener() {
        PlayerReportUtil.appStatus(
                "MediaPlayerUnRegisterAudioFrameListener",
                "id",
                mPlayerId
        );
        // Cleared first, so neither the running player nor one rebuilt later keeps the audio
        // listener.
        mAudioFrameListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterAudioFrameListener")) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterAudioFrameListener")) {
                    return;
                }
                mMediaPlayer.unRegisterAudioFrameListener();
            }
        });
    }

}
