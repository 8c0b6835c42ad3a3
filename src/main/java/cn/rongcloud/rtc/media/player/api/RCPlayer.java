/*
 * Plays a stream path through an RCMediaPlayer and feeds its decoded video, as OES texture frames,
 * into an RCRTCBaseView. prepare, restore and switchPlaybackAddress all end in prepare_internal,
 * which tears down any current player, builds and configures a new one, attaches a Surface from a
 * texture helper when a view is given and calls prepareAsync. The helper's sink sends each texture
 * to onSink, which wraps it in a VideoFrame for the view. pause and release both go through
 * release_internal; only release also clears the stored path, FPS and helper, so pause leaves
 * enough state for restore to rebuild the same stream.
 */
package cn.rongcloud.rtc.media.player.api;

import android.text.TextUtils;
import android.view.Surface;

import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.media.player.RCMediaPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RCPlayer implements IPlayer {
    private static final String TAG_2 = RCPlayer.class.getSimpleName();

    private RCMediaPlayer mMediaPlayer;
    private String mPath = "";
    private RCRTCBaseView mVideoView;
    private RCRTCSurfaceTextureHelper textureHelper;
    private int mFPS = 0;
    private PlayerEventListener mPlayerEventListener;

    protected RCPlayer() {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayer init");
    }

    @Override
    public void prepare(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener) {
        long startTime = System.currentTimeMillis();
        // A new request gets a new event listener, and with it the full reconnect allowance.
        mPlayerEventListener = null;
        prepare_internal(path, videoView, videoFps, startOnPrepared, prepareListener);
        // The reported time covers prepare_internal only, which returns once prepareAsync has been
        // issued, not once the media is actually prepared.
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "path|videoFps|logLevel|prepareTime",
                path, videoFps, PlayerModuleUtils.getPlayerLogLevel().getCode(), (System.currentTimeMillis() - startTime));
    }

    @Override
    public void release() {
        long startTime = System.currentTimeMillis();
        release_internal();
        this.mPath = "";
        this.mFPS = 0;
        this.textureHelper = null;
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|releaseTime", "release", (System.currentTimeMillis() - startTime));
    }

    @Override
    public void start() {
        if (mPlayerEventListener != null) {
            // The listener is only null here if no prepare has reached its setup or the player was
            // torn down, in which case only _start runs, and it does nothing without a player.
            mPlayerEventListener.setStartState(1);
        }
        _start();
    }

    @Override
    public void restore(String newPath, IPlayerPrepareListener prepareListener) {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|path|fps|newPath", "restore", mPath, mFPS, newPath);
        // A non-empty newPath always wins, whether or not it matches the stored one; a null or
        // empty newPath reuses mPath. For example, mPath "a" with newPath "b" rebuilds on "b", and
        // with newPath null rebuilds on "a".
        String tempPath = mPath;
        if (!TextUtils.isEmpty(newPath)) {
            if (TextUtils.isEmpty(mPath) || !TextUtils.equals(mPath, newPath)) {
                tempPath = newPath;
            }
        }
        // The view and FPS are the ones stored by the last prepare, so a restore after pause
        // rebuilds the same output. mPlayerEventListener is not cleared here, so it survives when
        // the last step was a successful prepare; after pause or release it is already null and a
        // new one is created.
        prepare_internal(tempPath, mVideoView, mFPS, DEFAULT_START_ON_PREPARED, prepareListener);

    }

    @Override
    public void pause() {
        if (null != this.mMediaPlayer) {
            try {
                long timestamp = System.currentTimeMillis();
                // This destroys the player and releases the view rather than pausing playback;
                // mPath, mFPS and mVideoView are kept so restore can start again.
                release_internal();
                timestamp = System.currentTimeMillis() - timestamp;
                ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|pauseTime", "pause", timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player pause error : " + e.getMessage());
            }
        }
    }

    @Override
    public void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener prepareListener) {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "switchPlaybackAddress. mMediaPlayer : " + (null != mMediaPlayer));
        // The internal step clears mPlayerEventListener, so the new address gets a fresh listener.
        // Unlike restore, it always starts on prepared (1).
        switchPlaybackAddress_internal(path, videoFps);
        prepare_internal(path, mVideoView, videoFps, 1, prepareListener);

    }


    @Override
    public void quitLooper() {
    }

    private void _start() {
        if (null != this.mMediaPlayer) {
            try {
                this.mMediaPlayer.start();
                ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "_start");
            } catch (Exception e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player _start error : " + e.getMessage());
            }
        }
    }


    private void switchPlaybackAddress_internal(String path, int videoFps) {
        if (textureHelper != null) {
            // Stops frame delivery before the player that draws into the helper's surface is
            // destroyed.
            textureHelper.stopListening();
            textureHelper.dispose();
        }
        try {
            if (null != this.mMediaPlayer) {
                // Listeners are detached first so no callback reaches the old listener during stop
                // and release.
                this.mMediaPlayer.setOnErrorListener(null);
                this.mMediaPlayer.setOnPreparedListener(null);
                this.mMediaPlayer.setOnInfoListener(null);
                this.mMediaPlayer.setOnVideoSizeChangedListener(null);
                this.mMediaPlayer.stop();
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                // Pairs with native_profileBegin in prepare_internal; each created player is
                // matched by one end call on teardown.
                RCMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mMediaPlayer = null;
        // Passes the now-null player so the utility no longer refers to the released instance.
        PlayerModuleUtils.init(mMediaPlayer);
        mPlayerEventListener = null;
    }

    private static final int DEFAULT_START_ON_PREPARED = 1;

    private void prepare_internal(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener) {

        try {
            if (null != this.mMediaPlayer) {
                this.mMediaPlayer.stop();
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                // The helper is only disposed when an old player existed; a fresh helper is
                // created below by onSetSurface when a view is given.
                RCMediaPlayer.native_profileEnd();
                this.mMediaPlayer = null;
                if (textureHelper != null) {
                    textureHelper.stopListening();
                    textureHelper.dispose();
                    textureHelper = null;
                }
            }
            RCMediaPlayer.loadLibrariesOnce(null);
            RCMediaPlayer.native_profileBegin("lib_RongRTC_player.so");
            // mFPS is stored before any option call so restore can reuse it, even if a later step
            // throws.
            mFPS = videoFps;
            this.mMediaPlayer = new RCMediaPlayer();
            PlayerModuleUtils.init(mMediaPlayer);
            RCMediaPlayer.native_setLogLevel(PlayerModuleUtils.getPlayerLogLevel().getCode());
            // startOnPrepared comes from the caller; restore passes DEFAULT_START_ON_PREPARED and
            // switchPlaybackAddress passes 1.
            this.mMediaPlayer.setOption(4, "start-on-prepared", startOnPrepared);
            //禁止使用Mediacodec硬解
            this.mMediaPlayer.setOption(4, "mediacodec", 0l);
            this.mMediaPlayer.setOption(1, "max-fps", videoFps);
            //设置播放探测方式插件设置为字节流探测
            this.mMediaPlayer.setOption(1, "http-detect-range-support", 0l);
            //开启skip_loop_filter（丢弃非关键解码耗时操作）
            this.mMediaPlayer.setOption(2, "skip_loop_filter", 48l);
            //开启丢帧
            this.mMediaPlayer.setOption(4, "framedrop", 1l);
            this.mMediaPlayer.setLooping(true);
            //设置最大缓存
            this.mMediaPlayer.setOption(1, "max-buffer-size", 1024 * 1024l);
            this.mMediaPlayer.setOption(4, "packet-buffering", 0l);
            //设置min-frames
            this.mMediaPlayer.setOption(4, "min-frames", 0xC350l);
            //设置fps probe size
            this.mMediaPlayer.setOption(1, "fpsprobesize", 1l);
            //设置DNS过期时间
            this.mMediaPlayer.setOption(1, "dns_cache_timeout", 3 * 3600 * 1000l);
            // The view is replaced even by null; with no view, no surface is attached and onSink
            // will log and drop frames if any arrive.
            mVideoView = videoView;
            if (null != mVideoView) {
                // Must follow the player's creation, since onSetSurface calls setSurface on
                // mMediaPlayer.
                onSetSurface();
            }
            this.mPath = path;
            //延迟重连
            this.mMediaPlayer.setOption(1, "rong-livereconnect-delay", 300L);
            // mPath is stored without the prefix, so restore and switch compare and reuse the bare
            // path.
            this.mMediaPlayer.setDataSource("ijklivehook:" + mPath);
            // A retry (restore after a player error) keeps the listener, so its reconnect count
            // holds across the retries.
            mPlayerEventListener = mPlayerEventListener != null ? mPlayerEventListener : new PlayerEventListener(this) {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                    //视频尺寸变化时同步纹理尺寸
                    RCRTCSurfaceTextureHelper surfaceTextureHelper = textureHelper;
                    if (null != surfaceTextureHelper) {
                        surfaceTextureHelper.setTextureSize(mp.getVideoWidth(), mp.getVideoHeight());
                    }
                }
            };
            // One listener object handles error, prepared, info and size-change events for this
            // player.
            this.mMediaPlayer.setOnErrorListener(mPlayerEventListener);
            this.mMediaPlayer.setOnPreparedListener(mPlayerEventListener);
            this.mMediaPlayer.setOnInfoListener(mPlayerEventListener);
            this.mMediaPlayer.setOnVideoSizeChangedListener(mPlayerEventListener);
            this.mMediaPlayer.prepareAsync();
            ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "prepareAsync()", System.currentTimeMillis());
            if (null != prepareListener) {
                // Called right after prepareAsync is issued, so completion here means setup
                // succeeded, not that playback is ready.
                prepareListener.onCompletion();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in teardown, option setup or data source reaches this branch and the
            // caller gets onError instead of onCompletion.
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player module init error : " + e);
            if (null != prepareListener) {
                prepareListener.onError();
            }
        }
    }

    private void onSetSurface() {
        // Shares the engine's EGL context so the helper's texture can be used by the renderer that
        // draws the view.
        textureHelper = RCRTCSurfaceTextureHelper.create("RCPlayer_TextureHelperThread", RTCEngineImpl.getInstance().getEglBaseContext());
        if (null == textureHelper) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "create RCRTCSurfaceTextureHelper failed");
            // Without a helper no surface is attached, but prepare_internal still continues to set
            // the data source and prepare.
            return;
        }
        textureHelper.startListening(new RCRTCSurfaceTextureHelper.Sink() {
            @Override
            public void onTexture(int textureWidth, int textureHeight, int oexTextureId, float[] transformMatrix, int rotation, long timestampNs) {
                onSink(textureWidth, textureHeight, oexTextureId, transformMatrix, rotation, timestampNs);

            }
        });
        // The player draws into the helper's SurfaceTexture; each new image then comes back
        // through the sink above as an OES texture.
        Surface surface = new Surface(textureHelper.getSurfaceTexture());
        mMediaPlayer.setSurface(surface);
    }

    private void onSink(int textureWidth, int textureHeight, int oexTextureId, float[] transformMatrix, int rotation, long timestampNs) {

        // Fields are copied to locals so one frame uses a single consistent view and helper.
        RCRTCBaseView tempVideoView = mVideoView;
        RCRTCSurfaceTextureHelper tempHelper = textureHelper;
        if (null == tempVideoView) {
            FinLog.e(TAG_2, "RCRTCBaseView is null");
            return;
        }
        android.graphics.Matrix androidGraphicsMatrix =
                RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix);
        // The buffer carries the helper's handler and YUV converter so any conversion of this
        // texture runs on the helper's thread; the texture's transform matrix is kept as an
        // Android Matrix.
        VideoFrame.Buffer videoFrameBuffer = new TextureBufferImpl(
                textureWidth,
                textureHeight,
                VideoFrame.TextureBuffer.Type.OES,
                oexTextureId,
                androidGraphicsMatrix,
                tempHelper.getHandler(),
                tempHelper.getYuvConverter(),
                null);

        VideoFrame videoFrame = new VideoFrame(videoFrameBuffer, rotation, timestampNs);

        tempVideoView.onFrame(videoFrame);
    }


    private void release_internal() {
        // View and helper go first so no frames are delivered while the player is stopped and
        // released.
        releaseVideoView();

        try {
            if (null != this.mMediaPlayer) {
                this.mMediaPlayer.setOnErrorListener(null);
                this.mMediaPlayer.setOnPreparedListener(null);
                this.mMediaPlayer.setOnInfoListener(null);
                this.mMediaPlayer.setOnVideoSizeChangedListener(null);
                this.mMediaPlayer.stop();
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                RCMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each teardown puts the shared log level back to LOG_ERROR; the next prepare_internal
        // applies whatever level is current.
        PlayerModuleUtils.setPlayerLogLevel(PlayerModuleUtils.PlayerLogLevel.LOG_ERROR);
        this.mMediaPlayer = null;
        PlayerModuleUtils.init(mMediaPlayer);
        // Dropping the listener means the next prepare or restore starts with a new one.
        mPlayerEventListener = null;
    }

    private void releaseVideoView() {
        if (textureHelper != null) {
            textureHelper.stopListening();
            textureHelper.dispose();
            textureHelper = null;
        }

        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    public long getTcpSpeed() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTcpSpeed();
        } else {
            // -1 marks that no player exists, as distinct from any speed the player reports.
            return -1;
        }

    }
}
