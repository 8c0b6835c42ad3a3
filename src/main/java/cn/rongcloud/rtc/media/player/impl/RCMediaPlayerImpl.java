/*
 * Adapts a native player object to the RTC media-player API. open() sets a data source, installs
 * listeners and starts an asynchronous prepare, while play(), pause() and destroy() drive the
 * native player directly. Two handler threads are created with the native player: one decodes
 * state and error messages and delivers them through onPlayerStateChanged, and the other is handed
 * to the event-listener wrapper. Decoded video lands in an OES texture owned by a surface texture
 * helper, whose sink builds a VideoFrame for the attached view and a lighter frame for an external
 * listener; PCM callbacks feed an optional audio listener. The native player and both threads are
 * created lazily, and after destroy() tears them down the next open() builds them again.
 */
package cn.rongcloud.rtc.media.player.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.media.player.MediaInfo;
import cn.rongcloud.rtc.media.player.RCMediaMeta;
import cn.rongcloud.rtc.media.player.RCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerStreamType;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerVideoFrame;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;
import cn.rongcloud.rtc.media.player.impl.callback.MediaPlayerEventListenerWrapper;
import cn.rongcloud.rtc.media.player.impl.callback.PlayerNativeListener;
import cn.rongcloud.rtc.media.player.utils.MediaPlayerUtils;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;

import java.util.ArrayList;

/**
 * 播放器实现类。
 */
public class RCMediaPlayerImpl implements IRCRTCMediaPlayer {
    /**
     * Message codes read from msg.what by the state handler. For PLAYER_STATE_CHANGED_NOTIFY, arg1
     * holds a state code. For PLAYER_ERROR_NOTIFY, arg1 holds an error code and the current state
     * is kept. For PLAYER_STATE_ERROR_NOTIFY, arg1 is the state and arg2 the error.
     */
    public static final int PLAYER_STATE_CHANGED_NOTIFY = 1;
    public static final int PLAYER_ERROR_NOTIFY = 2;
    public static final int PLAYER_STATE_ERROR_NOTIFY = 3;
    /**
     * Upper bound of the public 0..100 volume scale; setVolume divides by it to get the 0.0..1.0
     * gain passed to the native player.
     */
    private static final int MAX_VOLUME = 100;
    private final String mPlayerId;
    /**
     * Created by checkPlayerNotAvailable and set to null by destroy. Most public methods use it
     * without a null check, so they need a live player.
     */
    private RCMediaPlayer mMediaPlayer = null;
    /**
     * -1 marks a volume that was never set; open() then applies MAX_VOLUME, and getVolume returns
     * -1 until some volume is set.
     */
    private int mVolume = -1;
    private RCRTCSurfaceTextureHelper mTextureHelper;
    private RCRTCMediaPlayerInputStream mPlayerInputStream;
    private RCRTCBaseView mBaseView = null;
    private Handler mMediaPlayerCallbackHandler = null;

    private MediaPlayerEventListenerWrapper mMediaPlayerEventListenerWrapper = null;
    /**
     * Returned by every getStreamInfo call, so all callers share one list that is cleared and
     * refilled.
     */
    private final ArrayList<RCRTCMediaInfo> mMediaInfoArrayList = new ArrayList<>(2);
    private PlayerNativeListener mPlayerNativeListener;
    private RCRTCMediaPlayerVideoFrameListener mVideoFrameListener;
    private RCRTCMediaPlayerAudioFrameListener mAudioFrameListener;
    /**
     * Written only by onPlayerStateChanged and checkPlayerNotAvailable; open() refuses to run
     * unless it is IDE.
     */
    private RCRTCMediaPlayerState mCurrentState = RCRTCMediaPlayerState.IDE;
    /**
     * Its thread runs the Handler.Callback that decodes the message codes above; destroy quits its
     * looper.
     */
    private Handler mMediaPlayerStateHandler = null;

    public RCMediaPlayerImpl(String playerId) {
        this.mPlayerId = playerId;
        // Creates the native player, applies its options and starts both handler threads right
        // away, so the instance is usable before open().
        checkPlayerNotAvailable();
    }

    @Override
    public int open(String url) {
        // After destroy() this rebuilds the player and threads; while a player exists it returns
        // immediately.
        checkPlayerNotAvailable();
        if (mCurrentState != RCRTCMediaPlayerState.IDE) {
            return RCRTCMediaPlayerError.ONLY_PLAYER_IDLE_CALLS_OPEN_METHOD.getValue();
        }
        // Posted before any step that can throw, so if an exception below is reported as
        // INTERNAL_ERROR, the OPENING notification has already been sent.
        MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.OPENING);
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            StringBuilder sb = new StringBuilder();
            // Only strings ending exactly in ".flv" (case-sensitive) get the prefix, e.g.
            // "live.flv" becomes "ijklivehook:live.flv"; any other string is passed through
            // unchanged.
            if (url.endsWith(".flv")) {
                sb.append("ijklivehook:");
            }
            sb.append(url);
            url = sb.toString();

            mMediaPlayer.setDataSource(url);

            // The helper must exist before the native listeners are installed, because
            // onVideoSizeChanged below resizes its texture.
            createSurfaceTextureHelper();
            mPlayerNativeListener =
                    new PlayerNativeListener(this, mMediaPlayerStateHandler) {

                        @Override
                        public void onVideoSizeChanged(
                                IMediaPlayer mp,
                                int width,
                                int height,
                                int sar_num,
                                int sar_den) {
                            // A zero or negative width or height is ignored entirely, so neither
                            // the base listener nor the texture sees it.
                            if (width > 0 && height > 0) {
                                super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                                // Copied to a local so that a concurrent destroy nulling the field
                                // between the check and the call cannot cause a
                                // NullPointerException.
                                RCRTCSurfaceTextureHelper textureHelper = mTextureHelper;
                                if (textureHelper != null) {
                                    textureHelper.setTextureSize(width, height);
                                }
                            }
                        }
                    };
            // Carries any event listener registered before open(); a listener registered later is
            // pushed in by registerEventListener.
            mPlayerNativeListener.setMediaPlayerEventListenerWrapper(
                    mMediaPlayerEventListenerWrapper);

            // One listener object receives error, prepared, info, video-size and timed-SEI
            // callbacks; PCM audio gets its own anonymous listener below.
            mMediaPlayer.setOnErrorListener(mPlayerNativeListener);
            mMediaPlayer.setOnPreparedListener(mPlayerNativeListener);
            mMediaPlayer.setOnInfoListener(mPlayerNativeListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mPlayerNativeListener);
            mMediaPlayer.setOnTimedSeiListener(mPlayerNativeListener);
            mMediaPlayer.setOnPcmCallbackListener(
                    new IMediaPlayer.OnPcmCallbackListener() {
                        @Override
                        public int onPcmCallback(
                                IMediaPlayer mp,
                                byte[] audioData,
                                int sizeInBytes,
                                int sampleRate,
                                int channel,
                                int format,
                                int mode,
                                int serial) {
                            // Read once into a local so an unregister on another thread cannot
                            // null it between the check and the call. With no listener, the PCM
                            // data is not used.
                            RCRTCMediaPlayerAudioFrameListener audioFrameListener = mAudioFrameListener;
                            if (audioFrameListener != null) {
                                RCRTCMediaPlayerAudioFrame audioFrame =
                                        new RCRTCMediaPlayerAudioFrame(
                                                audioData, channel, sampleRate, sizeInBytes);
                                audioFrameListener.onFrame(audioFrame);
                            }
                            // Returns 0 on every callback, whether or not a listener took the
                            // frame.
                            return 0;
                        }
                    });
            // 若音量未设置，预设为最大音量
            if (mVolume == -1) {
                setVolume(MAX_VOLUME);
            }
            // Returns before preparation finishes; completion and failure arrive later through
            // mPlayerNativeListener.
            mMediaPlayer.prepareAsync();
            // The reported url is the possibly prefixed string, not the caller's original
            // argument.
            PlayerReportUtil.appRes("MediaPlayerOpen", "url|id", url, mPlayerId);
        } catch (Exception e) {
            e.printStackTrace();
            PlayerReportUtil.appError("MediaPlayerOpen", "id|desc", mPlayerId, e);
            return RCRTCMediaPlayerError.INTERNAL_ERROR.getValue();
        }
        return RCRTCMediaPlayerError.NONE.getValue();
    }

    @Override
    public int play() {
        try {
            if (mPlayerNativeListener != null) {
                // Marks the native listener as prepared before starting; when open() never ran
                // there is no listener and this step is skipped.
                mPlayerNativeListener.setPrepared(true);
            }
            mMediaPlayer.start();
            PlayerReportUtil.appRes("MediaPlayerPlay", "id", mPlayerId);
            // Only a resume from PAUSE posts PLAYING here; from any other state, play() posts no
            // state change itself.
            if (mCurrentState == RCRTCMediaPlayerState.PAUSE) {
                MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.PLAYING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayerReportUtil.appError("MediaPlayerPlay", "id|desc", mPlayerId, e);
            return RCRTCMediaPlayerError.INTERNAL_ERROR.getValue();
        }
        return RCRTCMediaPlayerError.NONE.getValue();
    }

    @Override
    public int pause() {
        // Only IllegalStateException is caught, so other exceptions propagate to the caller. PAUSE
        // is posted whenever the native pause returns normally.
        try {
            mMediaPlayer.pause();
            MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.PAUSE);
            PlayerReportUtil.appRes("MediaPlayerPause", "id", mPlayerId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            PlayerReportUtil.appError("MediaPlayerPause", "id|desc", mPlayerId, e);
            return RCRTCMediaPlayerError.INTERNAL_ERROR.getValue();
        }
        return RCRTCMediaPlayerError.NONE.getValue();
    }

    @Override
    public void destroy() {
        if (mMediaPlayer != null) {
            // The error, prepared, info and video-size listeners are detached before stop, so the
            // teardown below does not call back into them.
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);

            try {
                // stop can throw IllegalStateException; it is caught so that reset and release
                // still run.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the field makes the next checkPlayerNotAvailable create a fresh player.
            mMediaPlayer = null;
        }
        RCMediaPlayer.native_profileEnd();
        mMediaInfoArrayList.clear();
        mPlayerInputStream = null;
        RCMediaPlayer.native_profileEnd();
        // Called directly on the calling thread rather than posted, because the state thread is
        // quit just below; this also leaves mCurrentState at IDE.
        onPlayerStateChanged(RCRTCMediaPlayerState.IDE, RCRTCMediaPlayerError.NONE);
        mPlayerNativeListener = null;
        // The callback and state threads are both stopped here; checkPlayerNotAvailable starts
        // new ones on the next open().
        if (mMediaPlayerCallbackHandler != null && mMediaPlayerCallbackHandler.getLooper() != null) {
            mMediaPlayerCallbackHandler.getLooper().quitSafely();
        }
        if (mMediaPlayerStateHandler != null && mMediaPlayerStateHandler.getLooper() != null) {
            mMediaPlayerStateHandler.getLooper().quitSafely();
        }
        // Listening stops before the helper is disposed. The field is nulled so the next open() or
        // setVideoView creates a new helper and texture thread.
        if (mTextureHelper != null) {
            mTextureHelper.stopListening();
            mTextureHelper.dispose();
            mTextureHelper = null;
        }
        PlayerReportUtil.appRes("MediaPlayerDestroy", "id", mPlayerId);
    }

    /**
     * 返回媒体流信息
     */
    @Override
    public ArrayList<RCRTCMediaInfo> getStreamInfo() {
        // With no meta or no streams, the previous list contents are returned unchanged; otherwise
        // the shared list is cleared and rebuilt from the stream entries.
        MediaInfo mediaInfo = mMediaPlayer.getMediaInfo();
        if (mediaInfo.mMeta == null || mediaInfo.mMeta.mStreams.size() == 0) {
            PlayerReportUtil.appError("MediaPlayerGetMediaInfo", "id|desc", mPlayerId, "meta is empty");
            return mMediaInfoArrayList;
        }
        if (mMediaInfoArrayList != null) {
            mMediaInfoArrayList.clear();
        }
        // Null entries and types other than video or audio are reported and skipped, so the result
        // can be shorter than mStreams.
        for (RCMediaMeta.IjkStreamMeta ijkStreamMeta : mediaInfo.mMeta.mStreams) {
            if (ijkStreamMeta == null) {
                PlayerReportUtil.appError("MediaPlayerGetMediaInfo", "id|desc", mPlayerId, "data is empty");
                continue;
            }
            RCRTCMediaInfoImpl rcrtcMediaInfo = new RCRTCMediaInfoImpl();
            if (ijkStreamMeta.mType.equalsIgnoreCase("video")) {
                int fps = 0;
                // Frame rate is integer num/den, e.g. 30000/1001 gives 29. It stays 0 when either
                // part is 0, which also avoids division by zero.
                if (ijkStreamMeta.mFpsDen != 0 && ijkStreamMeta.mFpsNum != 0) {
                    fps = ijkStreamMeta.mFpsNum / ijkStreamMeta.mFpsDen;
                }
                rcrtcMediaInfo.setStreamType(RCRTCMediaPlayerStreamType.VIDEO);
                rcrtcMediaInfo.setVideoFrameRate(fps);
                // Bit rates come from the player as a whole, not from this stream's meta entry.
                rcrtcMediaInfo.setVideoBitRate(mMediaPlayer.getVideoBitRate());
                rcrtcMediaInfo.setVideoWidth(ijkStreamMeta.mWidth);
                rcrtcMediaInfo.setVideoHeight(ijkStreamMeta.mHeight);
                mMediaInfoArrayList.add(rcrtcMediaInfo);
            } else if (ijkStreamMeta.mType.equalsIgnoreCase("audio")) {
                // The channel layout mask is mapped to a count: 0x4 gives 1 and 0x3 gives 2, while
                // any other value is cast and used as-is, e.g. 0x7 yields 7.
                int channels = (int) ijkStreamMeta.mChannelLayout;
                if (ijkStreamMeta.mChannelLayout == 0x4) {
                    channels = 1;
                } else if (ijkStreamMeta.mChannelLayout == 0x3) {
                    channels = 2;
                }
                rcrtcMediaInfo.setStreamType(RCRTCMediaPlayerStreamType.AUDIO);
                rcrtcMediaInfo.setAudioBitRate(mMediaPlayer.getAudioBitRate());
                rcrtcMediaInfo.setAudioChannels(channels);
                rcrtcMediaInfo.setAudioSampleRate(ijkStreamMeta.mSampleRate);
                mMediaInfoArrayList.add(rcrtcMediaInfo);
            } else {
                PlayerReportUtil.appError("MediaPlayerGetMediaInfo", "id|desc", mPlayerId, "unknown type");
            }
        }
        PlayerReportUtil.appRes("MediaPlayerGetMediaInfo", "id|size", mPlayerId, mMediaInfoArrayList.size());
        return mMediaInfoArrayList;
    }

    @Override
    public void setVideoView(RCRTCBaseView baseView) {
        // Passing null detaches the surface and the view but keeps the texture helper, so frames
        // can still reach the external video frame listener.
        if (baseView == null) {
            mMediaPlayer.setSurface(null);
            mBaseView = null;
            return;
        }
        mBaseView = baseView;
        // Each call makes a new input stream and initialises the view with the engine's shared EGL
        // context.
        mPlayerInputStream = new RCRTCMediaPlayerInputStream();
        mBaseView.init(RTCEngineImpl.getInstance().getEglBaseContext(), mPlayerInputStream);
        createSurfaceTextureHelper();
        // The player decodes into this Surface, which wraps the helper's SurfaceTexture; frames
        // then come back through the sink installed in createSurfaceTextureHelper.
        Surface surface = new Surface(mTextureHelper.getSurfaceTexture());
        mMediaPlayer.setSurface(surface);
        PlayerReportUtil.appRes(
                "MediaPlayerSetVideoView",
                "id|videoView",
                mPlayerId,
                String.valueOf(baseView.hashCode()));
    }

    @Override
    public void setRenderMode(RendererCommon.ScalingType mode) {
        // Without a view this does nothing. The mode is not stored, so a view attached later keeps
        // its own scaling.
        if (mBaseView != null) {
            mBaseView.setScalingType(mode);
        }
    }

    @Override
    public RCRTCBaseView getVideoView() {
        PlayerReportUtil.appRes(
                "MediaPlayerGetVideoView",
                "id|videoView",
                mPlayerId,
                mBaseView == null ? "null" : String.valueOf(mBaseView.hashCode()));
        return mBaseView;
    }

    @Override
    public int setVolume(int volume) {
        // Example: volume 50 gives 0.5f for both channels. Values outside 0..100 leave mVolume and
        // the player untouched.
        if (volume >= 0 && volume <= MAX_VOLUME) {
            mVolume = volume;
            float left = (float) volume / MAX_VOLUME;
            float right = (float) volume / MAX_VOLUME;
            mMediaPlayer.setVolume(left, right);
            PlayerReportUtil.appRes("MediaPlayerSetVolume", "id|volume", mPlayerId, left);
            return RCRTCMediaPlayerError.NONE.getValue();
        } else {
            PlayerReportUtil.appError("MediaPlayerSetVolume", "id|desc", mPlayerId, "the param volume is illegal:" + volume);
            return RCRTCMediaPlayerError.PARAMS_ILLEGAL.getValue();
        }
    }

    @Override
    public int getVolume() {
        // Returns -1 until setVolume has succeeded at least once.
        PlayerReportUtil.appRes("MediaPlayerGetVolume", "id|volume", mPlayerId, mVolume);
        return mVolume;
    }

    @Override
    public void registerEventListener(RCRTCMediaPlayerEventListener listener) {
        // A null listener acts as unregister.
        if (listener == null) {
            unRegisterEventListenerInternal();
            return;
        }
        // Each call builds a new wrapper bound to the current callback handler, so the listener's
        // callbacks go through that thread.
        mMediaPlayerEventListenerWrapper = new MediaPlayerEventListenerWrapper(mMediaPlayerCallbackHandler, mPlayerId);
        mMediaPlayerEventListenerWrapper.setListener(listener);
        // If open() already created the native listener, it is switched to the new wrapper;
        // otherwise open() picks the wrapper up later.
        if (mPlayerNativeListener != null) {
            mPlayerNativeListener.setMediaPlayerEventListenerWrapper(mMediaPlayerEventListenerWrapper);
        }
        PlayerReportUtil.appRes("MediaPlayerRegisterEventListener", "id|listener", mPlayerId, String.valueOf(listener.hashCode()));
    }

    @Override
    public void unRegisterEventListener() {
        unRegisterEventListenerInternal();
    }

    @Override
    public void registerVideoFrameListener(RCRTCMediaPlayerVideoFrameListener listener) {
        // Frame listeners are plain fields read by the texture and PCM callbacks on each frame, so
        // registering or clearing one takes effect from the next frame.
        mVideoFrameListener = listener;
        PlayerReportUtil.appRes("MediaPlayerRegisterVideoFrameListener", "id|listener", mPlayerId, listener == null ? "null" : String.valueOf(listener.hashCode()));
    }

    @Override
    public void unRegisterVideoFrameListener() {
        mVideoFrameListener = null;
    }

    @Override
    public void registerAudioFrameListener(
            RCRTCMediaPlayerAudioFrameListener listener) {
        mAudioFrameListener = listener;
        PlayerReportUtil.appRes("MediaPlayerRegisterAudioFrameListener", "id|listener", mPlayerId, listener == null ? "" : String.valueOf(listener.hashCode()));
    }

    @Override
    public void unRegisterAudioFrameListener() {
        mAudioFrameListener = null;
    }

    private void initCallBackHandlerThread() {
        // A dedicated looper thread, named after the player id, whose handler is given to each
        // event-listener wrapper.
        HandlerThread handThread = new HandlerThread("MediaPlayerCallbackThread_" + mPlayerId);
        handThread.start();
        mMediaPlayerCallbackHandler = new Handler(handThread.getLooper());
    }

    private void initPlayerStateHandlerThread() {
        HandlerThread handThread = new HandlerThread("PlayerStateChangedThread_" + mPlayerId);
        handThread.start();
        mMediaPlayerStateHandler =
                new Handler(
                        handThread.getLooper(),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                // Unknown codes are ignored. Returning false lets the Handler's
                                // own handleMessage run, which does nothing for a plain Handler.
                                switch (msg.what) {
                                    case PLAYER_ERROR_NOTIFY:
                                        // An error alone keeps the current state and only attaches
                                        // the error.
                                        onPlayerStateChanged(mCurrentState, RCRTCMediaPlayerError.getMediaPlayerError(msg.arg1));
                                        break;
                                    case PLAYER_STATE_CHANGED_NOTIFY:
                                        onPlayerStateChanged(RCRTCMediaPlayerState.getState(msg.arg1), RCRTCMediaPlayerError.NONE);
                                        break;
                                    case PLAYER_STATE_ERROR_NOTIFY:
                                        onPlayerStateChanged(RCRTCMediaPlayerState.getState(msg.arg1), RCRTCMediaPlayerError.getMediaPlayerError(msg.arg2));
                                        break;
                                }
                                return false;
                            }
                        });
    }

    private void onPlayerStateChanged(RCRTCMediaPlayerState state,
                                      RCRTCMediaPlayerError error) {
        // The state is recorded even when no event listener is registered, so open()'s IDE check
        // stays accurate.
        mCurrentState = state;
        if (mMediaPlayerEventListenerWrapper == null) {
            PlayerReportUtil.libError("MediaPlayerRegisterEventListener", "state|error|desc",
                    state.name(), error.name(), "onPlayerStateChanged.MediaPlayerEventListenerWrapper is empty");
            return;
        }
        mMediaPlayerEventListenerWrapper.onPlayerStateChanged(this, state, error);
    }

    private void unRegisterEventListenerInternal() {
        // The state thread keeps running so state changes are still recorded; destroy stops it.

        if (mMediaPlayerEventListenerWrapper == null) {
            return;
        }
        mMediaPlayerEventListenerWrapper.release();
        mMediaPlayerEventListenerWrapper = null;
    }

    private void checkPlayerNotAvailable() {
        // Makes creation idempotent: the constructor and open() both call this, but only the first
        // call after construction or destroy does any work.
        if (mMediaPlayer != null) {
            return;
        }
        // Order matters here: the native libraries are loaded before the player is constructed,
        // and options are applied before open() sets a data source.
        initCallBackHandlerThread();
        RCMediaPlayer.loadLibrariesOnce(null);
        RCMediaPlayer.native_profileBegin("lib_RongRTC_player.so");

        mMediaPlayer = new RCMediaPlayer();
        RCMediaPlayer.native_setLogLevel(3);
        setOption(mMediaPlayer);
        initPlayerStateHandlerThread();
        // Resets the state so that a rebuilt player accepts open().
        mCurrentState = RCRTCMediaPlayerState.IDE;
        PlayerReportUtil.appRes("MediaPlayerCreate", "id", mPlayerId);
    }

    // 选项类别：1 为 format，2 为 codec，4 为 player
    private void setOption(RCMediaPlayer player) {
        // All of these are applied to a fresh player before any setDataSource, because
        // checkPlayerNotAvailable calls this right after construction.
        player.setOption(4, "max-cached-duration", 3000L);
        player.setOption(4, "start-on-prepared", 0L); // 准备完成后不要自动开始开始播放

        player.setOption(4, "mediacodec", 0L);
        player.setOption(1, "max-fps", 15L); // 解码帧率

        player.setOption(1, "http-detect-range-support", 0L);
        player.setOption(2, "skip_loop_filter", 48L); // 加快解码速度降低CPU占用(会出现边缘马赛克)

        player.setOption(4, "framedrop", 1L);
        // Looping is enabled for every player created here.
        player.setLooping(true);
        player.setOption(1, "max-buffer-size", 1048576L);
        player.setOption(4, "packet-buffering", 0L); // 是否开启缓冲

        player.setOption(4, "min-frames", 50000L);

        player.setOption(1, "fpsprobesize", 1L);
        player.setOption(1, "dns_cache_timeout", 10800000L);
        player.setOption(1, "rong-livereconnect-delay", 300L);

        // These player options configure the PCM callback and the audio filter sink that feed the
        // audio frame listener.
        player.setOption(4, "pcm-callback-mode", 1L);
        player.setOption(4, "enable-audio-filter-sink-channels", 1L);
        player.setOption(4, "audio-filter-sink-channels", 1L);
        player.setOption(4, "enable-audio-filter-sink-freq", 1L);
        player.setOption(4, "audio-filter-sink-freq", 8000L);
    }

    private void createSurfaceTextureHelper() {
        // Shared by open() and setVideoView; whichever runs first creates the helper and its
        // texture thread.
        if (mTextureHelper != null) {
            return;
        }
        String threadName = "TextureThread_" + mPlayerId;
        mTextureHelper =
                RCRTCSurfaceTextureHelper.create(
                        threadName, RTCEngineImpl.getInstance().getEglBaseContext());
        // Captured as a final local for the sink, so frames built there keep using this helper's
        // handler and YUV converter even after destroy nulls the field.
        final RCRTCSurfaceTextureHelper textureHelper = mTextureHelper;
        mTextureHelper.startListening(
                new RCRTCSurfaceTextureHelper.Sink() {
                    @Override
                    public void onTexture(
                            int width,
                            int height,
                            int oesTextureId,
                            float[] transformMatrix,
                            int rotation,
                            long timestamp) {
                        // The OES texture is wrapped with the matrix converted to Android's Matrix
                        // form, while the raw float array goes to the external frame below.
                        VideoFrame.Buffer frameBuffer =
                                new TextureBufferImpl(
                                        width,
                                        height,
                                        VideoFrame.TextureBuffer.Type.OES,
                                        oesTextureId,
                                        RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix),
                                        textureHelper.getHandler(),
                                        textureHelper.getYuvConverter(),
                                        null);
                        // Rotation and timestamp come straight from the helper and are shared by
                        // both frame objects.
                        VideoFrame videoFrame = new VideoFrame(frameBuffer, rotation, timestamp);
                        RCRTCMediaPlayerVideoFrame mediaPlayerVideoFrame =
                                new RCRTCMediaPlayerVideoFrame(
                                        oesTextureId, width, height, rotation, timestamp, transformMatrix);
                        // 帧同时交给渲染视图和外部视频帧监听
                        if (mBaseView != null) {
                            // mBaseView is read directly here, while the frame listener is copied
                            // to a local before its check.
                            mBaseView.onFrame(videoFrame);
                        }
                        RCRTCMediaPlayerVideoFrameListener videoFrameListener = mVideoFrameListener;
                        if (videoFrameListener != null) {
                            videoFrameListener.onFrame(mediaPlayerVideoFrame);
                        }
                    }
                });
    }
}
