/*
 * Wraps an RCMediaPlayer behind the IPlayer plugin interface and routes its decoded video into an
 * RCRTCBaseView. prepare, restore and switchPlaybackAddress all go through prepare_internal, which
 * tears down any previous player and texture helper, builds a new player with fixed options,
 * attaches a surface backed by an RCRTCSurfaceTextureHelper, and starts asynchronous preparation.
 * Each texture the helper receives is wrapped as an OES VideoFrame and handed to the view. pause
 * and release both go through release_internal, but only release forgets the path and frame rate,
 * so restore after pause replays the last source. The current player is also shared with
 * PlayerModuleUtils for status reporting.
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
    /**
     * Current native player. It is null before the first prepare and after pause, release or an
     * address switch, so callers here check for null before using it.
     */
    private RCMediaPlayer mMediaPlayer;
    private RCRTCBaseView mVideoView;
    private PlayerEventListener mPlayerEventListener;
    /**
     * Last prepared source and frame rate. pause keeps them so restore can rebuild the same
     * stream, while release resets them to empty and 0.
     */
    private String mPath = "";
    private int mFPS = 0;

    /**
     * Owns the SurfaceTexture the player draws into. It is recreated on each prepare that has a
     * view and disposed whenever the player is torn down.
     */
    private RCRTCSurfaceTextureHelper textureHelper;

    /**
     * The constructor is protected, so instances come from a subclass or from code in this
     * package; it only reports the init event.
     */
    protected RCPlayer() {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                "desc", "RCPlayer init");
    }

    @Override
    public void prepare(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener) {
       // The reported prepareTime covers only the synchronous setup, because preparation itself
       // continues asynchronously after prepare_internal returns.
       long start = System.currentTimeMillis();
       prepare_internal(path, videoView, videoFps, startOnPrepared, prepareListener);
       // 耗时统计
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                "path|videoFps|logLevel|prepareTime",
                path, videoFps, PlayerModuleUtils.getPlayerLogLevel().getCode(), ( System.currentTimeMillis() - start ));
    }

    @Override
    public void release() {
        long start = System.currentTimeMillis();
        release_internal();
        // Because the path and frame rate are cleared here, a later restore without a new path
        // prepares an empty source at frame rate 0.
        mPath = "";
        mFPS = 0;
        textureHelper = null;
        // 耗时统计
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                "desc|releaseTime",
                "release", System.currentTimeMillis() - start);
    }

    @Override
    public void start() {
        // The start state is flagged on the event listener before the player starts. The listener
        // and player are created together, so both steps are skipped when nothing is prepared.
        if (mPlayerEventListener != null) {
            mPlayerEventListener.setStartState(1);
        }
        _start();
    }

    @Override
    public void restore(String newPath,IPlayerPrepareListener prepareListener) {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                "desc|path|fps|newPath",
                "restore", mPath, mFPS, newPath);
        // Picks the source: a non-empty newPath that differs from mPath wins, otherwise the last
        // path is kept. For example, with mPath "a", newPath "b" plays "b", while newPath null or
        // "a" replays "a".
        String tmpPath = mPath;
        if(!TextUtils.isEmpty(newPath)) {
            if(TextUtils.isEmpty(mPath) || !TextUtils.equals(mPath,newPath)) {
                tmpPath = newPath;
            }
        }
        // Restore always auto-starts once prepared and reuses the last view and frame rate.
        prepare_internal(tmpPath, mVideoView, mFPS, 1, prepareListener);
    }

    @Override
    public void pause() {
        // Pausing fully releases the native player and the view rather than suspending playback,
        // so playback resumes only through a new prepare such as restore.
        if (mMediaPlayer != null) {
            try {
                long start = System.currentTimeMillis();
                release_internal();
                ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                        "desc|pauseTime",
                        "pause", System.currentTimeMillis() - start);
            } catch (Exception e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE,
                        "desc",
                        "player pause error : " + e.getMessage());
            }
        }
    }

    /**
     * Has no work to do in this implementation.
     */
    @Override
    public void quitLooper() {

    }

    private void _start() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
                ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                        "desc",
                        "_start");
            } catch (Exception e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE,
                        "desc",
                        "player _start error : " + e.getMessage());
            }
        }
    }

    @Override
    public void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener prepareListener) {
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                "desc",
                "switchPlaybackAddress. mMediaPlayer : " + (mMediaPlayer != null));
        // Teardown runs first so that prepare_internal starts with no player and no texture
        // helper; the new path is then prepared with auto-start on.
        switchPlaybackAddress_internal(path, videoFps);
        prepare_internal(path, mVideoView, videoFps, 1, prepareListener);
    }

    /**
     * Performs the same teardown as release_internal, except that the player log level is left
     * unchanged.
     */
    private void switchPlaybackAddress_internal(String path, int videoFps) {
        // 对视频控件进行释放
        releaseVideoView();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnVideoSizeChangedListener(null);
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                RCMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared outside the try, so it ends up null even when stopping the old
        // player throws.
        mMediaPlayer = null;
        PlayerModuleUtils.init(mMediaPlayer);
        mPlayerEventListener = null;
    }

    /**
     * Builds a fresh player for path. Any exception along the way is logged and reported through
     * prepareListener.onError. Otherwise onCompletion fires as soon as prepareAsync has been
     * issued, before the player has finished preparing.
     */
    private void prepare_internal(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener) {
        try {
            // Discards any player left by a previous prepare, so only one native instance is held
            // at a time.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                RCMediaPlayer.native_profileEnd();
                mMediaPlayer = null;
            }
            if (textureHelper != null) {
                textureHelper.stopListening();
                textureHelper.dispose();
                textureHelper = null;
            }
            // Native libraries are loaded once per process. The profile begin here is paired with
            // native_profileEnd at each teardown.
            RCMediaPlayer.loadLibrariesOnce(null);
            RCMediaPlayer.native_profileBegin("lib_RongRTC_player.so");

            // The frame rate is stored before the player is built, so restore can reuse it even if
            // a later step throws.
            mFPS = videoFps;

            mMediaPlayer = new RCMediaPlayer();
            // Publishes the new player to PlayerModuleUtils so that getStatusJSON reports on it.
            PlayerModuleUtils.init(mMediaPlayer);
            // The static log level chosen through PlayerModuleUtils is applied to the native side
            // for each new player.
            RCMediaPlayer.native_setLogLevel(PlayerModuleUtils.getPlayerLogLevel().getCode());
            // prepare完成后是否自动开始播放
            mMediaPlayer.setOption(4, "start-on-prepared", startOnPrepared);
            // 不使用mediacodec，采用avcodec解码
            mMediaPlayer.setOption(4, "mediacodec", 0);
            // 设置最大帧率
            mMediaPlayer.setOption(1, "max-fps", videoFps);
            // 关闭http range检测
            mMediaPlayer.setOption(1, "http-detect-range-support", 0);
            // 跳过环路滤波
            mMediaPlayer.setOption(2, "skip_loop_filter", 48);
            // 丢帧等级
            mMediaPlayer.setOption(4, "framedrop", 5);
            // 循环播放
            mMediaPlayer.setLooping(true);
            // 最大缓冲区大小
            mMediaPlayer.setOption(1, "max-buffer-size", 1024 * 1024);
            //设置是否使用缓冲
            mMediaPlayer.setOption(4, "packet-buffering", 0);
            // 播放前缓存的最小帧数
            mMediaPlayer.setOption(4, "min-frames", 50000);

            // This must run after the player is created, because onSetSurface hands the surface
            // straight to mMediaPlayer. With a null view, no surface is set.
            mVideoView = videoView;
            if (mVideoView != null) {
                onSetSurface();
            }

            mPath = path;
            mMediaPlayer.setDataSource(mPath);

            // Besides the shared event handling, this keeps the helper's texture size in step with
            // the video size the player reports.
            mPlayerEventListener = new PlayerEventListener(this){
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                    // Reads the field into a local so the null check and the call use the same
                    // reference.
                    RCRTCSurfaceTextureHelper surfaceTextureHelper = RCPlayer.this.textureHelper;
                    if (surfaceTextureHelper != null) {
                        surfaceTextureHelper.setTextureSize(mp.getVideoWidth(), mp.getVideoHeight());
                    }
                }
            };

            mMediaPlayer.setOnErrorListener(mPlayerEventListener);
            mMediaPlayer.setOnPreparedListener(mPlayerEventListener);
            mMediaPlayer.setOnInfoListener(mPlayerEventListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mPlayerEventListener);

            // Preparation continues asynchronously. With start-on-prepared set to 1, playback
            // begins by itself once ready; otherwise start must be called.
            mMediaPlayer.prepareAsync();
            ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,
                    "desc|time",
                    "prepareAsync()", System.currentTimeMillis());
            // 成功回调
            if (prepareListener != null) {
                prepareListener.onCompletion();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE,
                    "desc",
                    "player module init error : " + e);
            // 失败回调
            if (prepareListener != null) {
                prepareListener.onError();
            }
        }
    }

    private void onSetSurface() {
        // The helper is created on the engine's EGL context. If creation fails, the error is
        // reported and the player runs without a surface.
        textureHelper = RCRTCSurfaceTextureHelper.create("RCPlayer_TextureHelperThread", RTCEngineImpl.getInstance().getEglBaseContext());
        if (null == textureHelper) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE,
                    "desc",
                    "create RCRTCSurfaceTextureHelper failed");
            return;
        }

        textureHelper.startListening(new RCRTCSurfaceTextureHelper.Sink() {
            @Override
            public void onTexture(int textureWidth, int textureHeight, int oexTextureId, float[] transformMatrix, int rotation, long timestampNs) {
                onSink(textureWidth, textureHeight, oexTextureId, transformMatrix, rotation, timestampNs);
            }
        });

        // The player decodes into this Surface, which wraps the helper's SurfaceTexture; each new
        // frame then arrives at onTexture.
        Surface surface = new Surface(textureHelper.getSurfaceTexture());
        mMediaPlayer.setSurface(surface);
    }

    /**
     * Wraps one decoded OES texture as a VideoFrame, carrying the helper's handler and YUV
     * converter, and passes it to the view. Frames are dropped with an error log when no view is
     * set.
     */
    private void onSink(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
        // Fields are copied into locals so that one frame uses a consistent view and helper.
        RCRTCBaseView mVideoView = this.mVideoView;
        RCRTCSurfaceTextureHelper textureHelper = this.textureHelper;
        if (mVideoView == null) {
            FinLog.e(TAG_2,"RCRTCBaseView is null");
            return;
        }

        // The SurfaceTexture transform matrix is converted to an android.graphics.Matrix, which is
        // the form TextureBufferImpl takes.
        VideoFrame.Buffer frameBuffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.OES,
                oesTextureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix),
                textureHelper.getHandler(), textureHelper.getYuvConverter(), null);
        VideoFrame frame = new VideoFrame(frameBuffer, rotation, timestamp);
        mVideoView.onFrame(frame);
    }

    /**
     * Shared teardown for pause and release. It disposes the texture helper and releases the view,
     * detaches listeners, shuts down the native player and resets the log level. Failures while
     * stopping are only printed, and the fields are still cleared afterwards.
     */
    private void release_internal() {
        releaseVideoView();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.setOnVideoSizeChangedListener(null);
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                RCMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重置播放器日志等级为默认的LOG_ERROR
        PlayerModuleUtils.setPlayerLogLevel(PlayerModuleUtils.PlayerLogLevel.LOG_ERROR);
        // PlayerModuleUtils is pointed at null as well, so getStatusJSON returns an empty string
        // until the next prepare.
        mMediaPlayer = null;
        PlayerModuleUtils.init(mMediaPlayer);
        mPlayerEventListener = null;
    }

    private void releaseVideoView() {
        // Disposes the helper and clears the field.
        RCRTCSurfaceTextureHelper textureHelper = this.textureHelper;
        if (textureHelper != null) {
            textureHelper.stopListening();
            textureHelper.dispose();
            this.textureHelper = null;
        }
        // The view reference itself is kept, so restore and switchPlaybackAddress can pass the
        // same view back to prepare_internal.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    /**
     * Returns -1 when no player exists, which PlayerModuleUtils.formatedSpeed(long) passes through
     * unchanged.
     */
    public long getTcpSpeed() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTcpSpeed();
        }
        return -1;
    }
}
