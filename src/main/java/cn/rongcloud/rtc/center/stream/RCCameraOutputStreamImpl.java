/*
 * Drives a camera-backed outgoing video stream: it starts, stops, switches and tunes the camera
 * through a CameraManager, and gets the captured frames back because it registers itself as that
 * manager's capture observer. Each captured frame gets the encoder mirror flag, then optional
 * beauty-plugin and listener processing that rewrites the frame's buffer in place, then goes to
 * the parent stream and, if one is attached, to the low-resolution tiny stream. The local preview
 * mirror combines the user's preview setting with the current camera facing. After release the
 * manager is null, so camera calls take their no-manager branch, which reports CAMERA_IS_RELEASED
 * or returns false (or -1 for the maximum zoom).
 */
package cn.rongcloud.rtc.center.stream;

import android.opengl.Matrix;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCParamsType.RCRTCVideoFps;
import cn.rongcloud.rtc.base.RCRTCParamsType.RCRTCVideoResolution;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.NV21Buffer;
import cn.rongcloud.rtc.core.OesToRgbFilter;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.module.camera.CameraManager;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.Map;

/**
 * Camera stream that owns one CameraManager until release and shares the captured frames with an
 * optional tiny stream; the per-frame fields below are reused across frames rather than
 * reallocated.
 */
public class RCCameraOutputStreamImpl extends RCVideoOutStreamImpl implements RCRTCCameraOutputStream {

    /**
     * Log tag used by FinLog when a config is rejected or a buffer cast yields nothing.
     */
    private static final String TAG = "RCCameraOutputStreamImpl";
    /**
     * 本地预览是否镜像
     */
    private boolean mPreviewMirror = true;
    /**
     * 远端视频是否镜像
     */
    private boolean mEncoderMirror = false;
    /**
     * 相机摄像头
     */
    private CameraManager mCameraManager;
    /**
     * 视频帧复写
     */
    private IRCRTCVideoOutputFrameListener mVideoFrameListener;
    /**
     * Texture buffer of the most recent texture frame, kept in a field so the processed texture
     * and identity matrix can be written back into it after the beauty plugin and listener run.
     */
    private TextureBufferImpl textureBuffer;
    /**
     * Created lazily on the first texture frame that needs processing, resized on every frame, and
     * destroyed in release; after release it is rebuilt if frames still arrive.
     */
    private OesToRgbFilter mOesToRgbFilter;
    /**
     * Single reusable wrapper handed to the beauty plugin and the frame listener; its fields are
     * overwritten for each frame, so consumers must not keep it past the callback.
     */
    private RCRTCVideoFrame mVideoFrame;
    /**
     * Result of the last processing pass; null means the listener returned null and the captured
     * buffer is not updated.
     */
    private RCRTCVideoFrame tmpVideoFrame;
    /**
     * NV21 buffer of the most recent byte-array frame, into which processed data is written back.
     */
    private NV21Buffer nv21Buffer;
    /**
     * 小流
     */
    private RCTinyVideoOutStream mTinyVideoOutStream;

    /**
     * Default tiny-stream settings: 180x240 resolution at 15 fps with a rate range of 120 to 240;
     * replaced only by a non-null, differing config passed to setTinyVideoConfig.
     */
    protected RCRTCVideoStreamConfig tinyVideoStreamConfig = RCRTCVideoStreamConfig.Builder.create()
            .setMinRate(120)
            .setMaxRate(240)
            .setVideoFps(RCRTCParamsType.RCRTCVideoFps.Fps_15)
            .setVideoResolution(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_180_240)
            .build();

    /**
     * 需要使用的美颜插件
     */
    private FaceBeautifierPlugin mBeautyPlugin;

    public RCCameraOutputStreamImpl(String userId, CameraManager cameraManager) {
        // Both the stream tag and the user id go to the parent stream.
        super("RongCloudRTC", userId);
        mCameraManager = cameraManager;
        // Registering this object as the capture observer is what routes onCapturerStarted,
        // onCapturerStopped and onFrameCaptured below to this stream.
        mCameraManager.setCaptureObserver(this);
        // A new camera stream starts DISABLED; startCamera's success path and stopCamera then
        // report the resource to the engine with false and true respectively.
        setResourceState(RCRTCResourceState.DISABLED);
    }

    /**
     * The plugin is started by each startCamera call and stopped by stopCamera; while set, every
     * captured frame goes through it even without a frame listener.
     */
    public void setBeautyPlugin(FaceBeautifierPlugin beautyPlugin){
        this.mBeautyPlugin = beautyPlugin;
    }

    /**
     * 开启并连接摄像头
     *
     * @param cameraCallback 启动完成回调
     */
    @Override
    public void startCamera(final IRCRTCResultDataCallback<Boolean> cameraCallback) {
        // The camera id is reported as -1 because this overload lets the camera manager pick the
        // camera.
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", -1);
        if (mCameraManager != null) {
            // Height is passed before width, matching the order the manager's startCamera takes
            // here and in restartCamera and adaptOutputFormat below.
            mCameraManager.startCamera(getHeight(), getWidth(), getVideoFps().getFps(), new IRCRTCResultDataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isFrontCamera) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFrontCamera);
                    // The preview is mirrored only when the opened camera is front-facing and the
                    // preview mirror setting is on.
                    interiorSetPreviewMirror(isFrontCamera);
                    // Tells the engine the resource is now enabled (false here, true in
                    // stopCamera), before the caller's callback fires.
                    RTCEngineImpl.getInstance().modifyResource(RCCameraOutputStreamImpl.this, false);
                    RTCEngineImpl.getInstance().onSuccessCallback(isFrontCamera, cameraCallback);
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode);
                    RTCEngineImpl.getInstance().onFailedCallback(errorCode, cameraCallback);
                }
            });
            // The plugin starts as soon as the start is requested, without waiting for the camera
            // success callback.
            if(mBeautyPlugin != null){
                mBeautyPlugin.start();
            }
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, RTCErrorCode.CAMERA_IS_RELEASED);
            RTCEngineImpl.getInstance().onFailedCallback(RTCErrorCode.CAMERA_IS_RELEASED, cameraCallback);
        }
    }

    @Override
    public synchronized void mute(boolean mute) {
        super.mute(mute);
        if(mTinyVideoOutStream != null){
            mTinyVideoOutStream.mute(mute);
        }
    }

    /**
     * 开启并连接摄像头
     *
     * @param cameraId
     * @param mirror
     * @param cameraCallback     启动完成回调
     */
    @Override
    public void startCamera(final int cameraId, boolean mirror, final IRCRTCResultDataCallback<Boolean> cameraCallback) {
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId|mirror", cameraId, mirror);
        if (mCameraManager != null) {
            // The mirror argument is stored before the camera opens, so the success callback's
            // facing check combines with it.
            setPreviewMirror(mirror);
            mCameraManager.startCamera(cameraId, getHeight(), getWidth(), getVideoFps().getFps(), new IRCRTCResultDataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isFrontCamera) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFrontCamera);
                    // Unlike the no-id overload, the caller is notified before the preview mirror
                    // and resource state are updated.
                    RTCEngineImpl.getInstance().onSuccessCallback(isFrontCamera, cameraCallback);
                    interiorSetPreviewMirror(isFrontCamera);
                    RTCEngineImpl.getInstance().modifyResource(RCCameraOutputStreamImpl.this, false);
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode);
                    RTCEngineImpl.getInstance().onFailedCallback(errorCode, cameraCallback);
                }
            });
            if(mBeautyPlugin != null){
                mBeautyPlugin.start();
            }
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, RTCErrorCode.CAMERA_IS_RELEASED);
            RTCEngineImpl.getInstance().onFailedCallback(RTCErrorCode.CAMERA_IS_RELEASED, cameraCallback);
        }

    }

    /**
     * 切换摄像头
     */
    @Override
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        if (mCameraManager != null) {
            // The user handler is wrapped so the result is reported, delivered through the engine
            // callback poster, and the preview mirror follows the new facing.
            mCameraManager.switchCamera(createCameraSwitchHandler(handler));
        } else {
            ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, RTCErrorCode.CAMERA_IS_RELEASED);
            if (handler != null) {
                // Even the released-camera error is posted through the engine instead of calling
                // the handler on the current thread.
                RTCEngineImpl.getInstance().postCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.onCameraSwitchError(RTCErrorCode.CAMERA_IS_RELEASED.getReason());
                    }
                });
            }
        }
    }

    /**
     * 切换摄像头
     *
     * @param cameraId
     * @param mirror
     * @param handler
     */
    @Override
    public void switchCamera(int cameraId, boolean mirror, final CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        if (mCameraManager != null) {
            // Unlike the no-id overload, the target camera id and mirror flag are forwarded to the
            // manager.
            mCameraManager.switchCamera(cameraId, mirror, createCameraSwitchHandler(handler));
        } else {
            ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, RTCErrorCode.CAMERA_IS_RELEASED);
            if (handler != null) {
                RTCEngineImpl.getInstance().postCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.onCameraSwitchError(RTCErrorCode.CAMERA_IS_RELEASED.getReason());
                    }
                });
            }
        }
    }

    /**
     * 创建切换摄像头回调
     *
     * @param handler
     * @return
     */
    private CameraVideoCapturer.CameraSwitchHandler createCameraSwitchHandler(final CameraVideoCapturer.CameraSwitchHandler handler) {
        // Wraps the caller's handler: both outcomes are logged, and the handler, if any, is
        // invoked through the engine's postCallback rather than on the camera thread.
        return new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(final boolean isFrontCamera) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", 0, isFrontCamera);
                if (handler != null) {
                    RTCEngineImpl.getInstance().postCallback(new Runnable() {
                        @Override
                        public void run() {
                            handler.onCameraSwitchDone(isFrontCamera);
                        }
                    });
                }
                // Runs right after posting, so the preview mirror may change before the caller's
                // onCameraSwitchDone executes.
                interiorSetPreviewMirror(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(final String errorDescription) {
                // Switch errors carry only a text description, so they are logged with the
                // UnknownError code.
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", RTCErrorCode.UnknownError.getValue(), errorDescription);
                if (handler != null) {
                    RTCEngineImpl.getInstance().postCallback(new Runnable() {
                        @Override
                        public void run() {
                            handler.onCameraSwitchError(errorDescription);
                        }
                    });
                }
            }
        };
    }


    /**
     * 断开摄像头连接并关闭
     */
    @Override
    public void stopCamera() {
        // Stops capture and marks the resource disabled in the engine; the manager itself is kept
        // for a later start.
        ReportUtil.appTask(ReportUtil.TAG.STOPCAPTURE, "disable", true);
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
            RTCEngineImpl.getInstance().modifyResource(this, true);
            ReportUtil.appRes(ReportUtil.TAG.STOPCAPTURE, "code", 0);
        } else {
            ReportUtil.appError(ReportUtil.TAG.STOPCAPTURE, "code|desc", RTCErrorCode.CAMERA_IS_RELEASED.getValue(), RTCErrorCode.CAMERA_IS_RELEASED.getReason());
        }
        // The beauty plugin is stopped even when the camera was already released.
        if(mBeautyPlugin != null){
            mBeautyPlugin.stop();
        }
    }

    /**
     * 设置视频输出流复写回调
     *
     * @param videoFrameListener
     */
    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener videoFrameListener) {
        // Takes effect from the next captured frame; resetStream and release clear it.
        this.mVideoFrameListener = videoFrameListener;
    }

    /**
     * 设置视频的本地预览窗口
     *
     * @param videoView 本地预览视图
     */
    @Override
    synchronized public void setVideoView(RCRTCVideoView videoView) {
        super.setVideoView(videoView);
        // Passing the front-camera flag here keeps a new view unmirrored for a back camera,
        // whatever the preview setting.
        interiorSetPreviewMirror(isFrontCamera());
    }


    /**
     * 设置视频的本地预览镜像模式
     *
     * @param mirror true 开启镜像 false 关闭镜像
     */
    @Override
    public void setPreviewMirror(boolean mirror) {
        ReportUtil.appStatus(ReportUtil.TAG.SETCAMERAPREVIEWMIRROR, "mirror", mirror);
        mPreviewMirror = mirror;
        interiorSetPreviewMirror(mirror);
    }

    @Override
    public void setEncoderMirror(boolean mirror) {
        // Only stored here; onFrameCaptured stamps it onto every captured frame, which is how the
        // sent video is mirrored while the preview is not affected.
        mEncoderMirror = mirror;
    }

    /**
     * Effective preview mirror is the given flag AND the stored setting: for example, setting
     * false keeps the view unmirrored even for a front camera, and a back camera (false) stays
     * unmirrored even with the setting true. The view is read once into a local so a concurrent
     * view change cannot null it between check and use.
     */
    private void interiorSetPreviewMirror(boolean mirror) {
        RCRTCVideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setMirror(mirror && mPreviewMirror);
        }
    }

    @Override
    public boolean isPreviewMirror() {
        return mPreviewMirror;
    }

    @Override
    public boolean isEncoderMirror() {
        return mEncoderMirror;
    }


    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        // Previous resolution and fps are captured before the parent overwrites the config, so the
        // changes can be compared afterwards.
        RCRTCVideoResolution preResolution = this.videoStreamConfig.getVideoResolution();
        RCRTCVideoFps preFps = this.videoStreamConfig.getVideoFps();
        // Enums are compared by identity; a config that differs only in bitrate is rejected here
        // and not applied at all.
        if (config == null || ((config.getVideoResolution() == preResolution && config.getVideoFps() == preFps))) {
            FinLog.e(TAG, "RCRTCVideoStreamConfig is null or is the same with previous settings");
            return;
        }
        super.setVideoConfig(config);
        RCRTCVideoResolution curResolution = this.videoStreamConfig.getVideoResolution();
        RCRTCVideoFps curFps = this.videoStreamConfig.getVideoFps();
        MediaStreamTrack track = this.track;
        // A changed resolution or fps makes the video source scale output to the new size and
        // rate, which covers shrinking without reopening the camera.
        if ((preResolution != curResolution
                || preFps != curFps)
                && track != null
                && track instanceof VideoTrack) {
            ((VideoTrack) track).getVideoSource().adaptOutputFormat(getHeight(), getWidth(), getVideoFps().getFps());
        }
        CameraManager cameraManager = mCameraManager;
        // Restart condition: manager present and either (capturing and the height or width grew)
        // or the fps changed. Example: 480x640 to 720x1280 while capturing restarts; 720x1280 to
        // 360x640 at the same fps only adapts the output; any fps change restarts even when not
        // capturing.
        if (cameraManager != null
                && (isCapturing()
                && (preResolution.getHeight() < curResolution.getHeight()
                || preResolution.getWidth() < curResolution.getWidth())
                || preFps != curFps)) {
            cameraManager.restartCamera(getHeight(), getWidth(), getVideoFps().getFps());
        }
        // The engine is notified of the size change on every accepted config, whether or not the
        // camera was restarted.
        RTCEngineImpl.getInstance().changeVideoSize();
    }

    /**
     * 相机状态
     *
     * @return
     */
    public boolean isCapturing() {
        // A released stream always reports not capturing, which also keeps setVideoConfig from
        // restarting the camera for a size increase.
        if (mCameraManager != null) {
            return mCameraManager.isCapturing();
        } else {
            return false;
        }
    }

    /**
     * 设置相机朝向与显示保持一致
     *
     * @param orientation
     */
    @Override
    public void setCameraDisplayOrientation(int orientation) {
        ReportUtil.appTask(ReportUtil.TAG.SETCAMERADISPLAYORIENTATION, "orientation", orientation);
        if (mCameraManager != null) {
            mCameraManager.setCameraDisplayOrientation(orientation);
            ReportUtil.appRes(ReportUtil.TAG.SETCAMERADISPLAYORIENTATION, "code", 0);
        } else {
            ReportUtil.appError(ReportUtil.TAG.SETCAMERADISPLAYORIENTATION, RTCErrorCode.CAMERA_IS_RELEASED);
        }
    }

    /**
     * 旋转采集获取到视频帧
     *
     * @param orientation
     */
    @Override
    public void setFrameOrientation(int orientation) {
        ReportUtil.appTask(ReportUtil.TAG.SETFRAMEORIENTATION, "orientation", orientation);
        if (mCameraManager != null) {
            mCameraManager.setFrameOrientation(orientation);
            ReportUtil.appRes(ReportUtil.TAG.SETFRAMEORIENTATION, "code", 0);
        } else {
            ReportUtil.appError(ReportUtil.TAG.SETFRAMEORIENTATION, RTCErrorCode.CAMERA_IS_RELEASED);
        }
    }

    /**
     * Final and ignores its argument: this stream's frames come only from the camera manager
     * through the capture callbacks.
     */
    @Override
    public final void setSource(IRCRTCVideoSource source) {
        // empty operation
    }

    @Override
    public boolean isFrontCamera() {
        if (mCameraManager != null) {
            return mCameraManager.isFrontCamera();
        }
        return false;
    }

    @Override
    public void enableTinyStream(final boolean enable) {
        ReportUtil.appOperate(ReportUtil.TAG.ENABLETINYSTREAM, "enbale", enable);
        // Only forwards the switch to the engine; the tiny stream object itself arrives through
        // setTinyVideoOutStream.
        RTCEngineImpl.getInstance().setEnableTinyStream(enable);
    }

    @Override
    public boolean setTinyVideoConfig(RCRTCVideoStreamConfig config) {
        // Logs the config before validation; a non-null config is cast to RCVideoConfigImpl to
        // format it.
        ReportUtil.libStatus(ReportUtil.TAG.SETTINYVIDEOCONFIG, "config", (config == null ? "null"
                : ((RCVideoConfigImpl) config).formatLogString()));
        RCRTCVideoResolution preResolution = this.tinyVideoStreamConfig.getVideoResolution();
        // Same rejection rule as setVideoConfig: null, or unchanged resolution and fps, returns
        // false and keeps the previous tiny config.
        if (config == null || ((config.getVideoResolution() == preResolution
                && config.getVideoFps() == tinyVideoStreamConfig.getVideoFps()))) {
            FinLog.e(TAG, "RCRTCVideoStreamConfig is null or is the same with previous settings");
            return false;
        }
        // Stored for later attachment, and applied at once to the tiny stream if one is already
        // attached.
        this.tinyVideoStreamConfig = config;
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.setVideoConfig(config);
        }
        return true;
    }

    @Override
    public RCRTCVideoStreamConfig getTinyVideoConfig() {
        return tinyVideoStreamConfig;
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (mCameraManager != null) {
            return mCameraManager.isCameraFocusSupported();
        } else {
            return false;
        }
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if (mCameraManager != null) {
            return mCameraManager.isCameraExposurePositionSupported();
        } else {
            return false;
        }
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        ReportUtil.appTask(ReportUtil.TAG.SETCAMERAEXPOSUREPOSITIONINPREVIEW, "x|y", x, y);
        // The result stays false when the camera is released, so a released stream and a refused
        // position both take the error branch.
        boolean result = false;
        if (mCameraManager != null) {
            result = mCameraManager.setCameraExposurePositionInPreview(x, y);
        }
        if (result) {
            ReportUtil.appRes(ReportUtil.TAG.SETCAMERAEXPOSUREPOSITIONINPREVIEW, "code", 0);
        } else {
            ReportUtil.appError(ReportUtil.TAG.SETCAMERAEXPOSUREPOSITIONINPREVIEW, RTCErrorCode.CAMERA_IS_RELEASED);
        }
        return result;
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        ReportUtil.appTask(ReportUtil.TAG.SETCAMERAFOCUSPOSITIONINPREVIEW, "x|y", x, y);
        boolean result = false;
        if (mCameraManager != null) {
            result = mCameraManager.setCameraFocusPositionInPreview(x, y);
        }
        if (result) {
            ReportUtil.appRes(ReportUtil.TAG.SETCAMERAFOCUSPOSITIONINPREVIEW, "code", 0);
        } else {
            ReportUtil.appError(ReportUtil.TAG.SETCAMERAFOCUSPOSITIONINPREVIEW, RTCErrorCode.CAMERA_IS_RELEASED);
        }
        return result;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return mCameraManager != null && mCameraManager.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return mCameraManager != null && mCameraManager.isCameraZoomSupported();
    }

    @Override
    public float getCameraMaxZoomFactor() {
        if (mCameraManager != null) {
            return mCameraManager.getCameraMaxZoomFactor();
        } else {
            // -1.0 signals that no camera is available, as distinct from a real zoom factor.
            return -1.0f;
        }
    }

    @Override
    public boolean setCustomizedCameraParameter(Map<String, String> parameter) {
        // Parameters are passed through unchecked; false when released or when the manager rejects
        // them.
        return mCameraManager != null && mCameraManager.setCameraParameter(parameter);
    }

    @Override
    public boolean enableCameraTorch(boolean enable) {
        ReportUtil.appOperate(ReportUtil.TAG.SETCAMERAPARAMS, "key|value", "flash-mode", enable);
        return mCameraManager != null && mCameraManager.enableCameraTorch(enable);
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        ReportUtil.appOperate(ReportUtil.TAG.SETCAMERAPARAMS, "key|value", "zoom", zoomFactor);
        return mCameraManager != null && mCameraManager.setCameraZoomFactor(zoomFactor);
    }

    @Override
    public boolean isPreserved() {
        //相机用于各个业务场景可以认为是可保留的
        return true;
    }

    @Override
    public void release() {
        // Order: the parent releases first, then listeners and tiny stream are cleared and capture
        // stopped, then the manager is released and nulled, then the GL filter is destroyed and
        // the track dropped.
        super.release();
        // resetStream checks the engine thread, so release must also be called on the engine
        // thread.
        resetStream();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (mOesToRgbFilter != null) {
            mOesToRgbFilter.destroy();
            mOesToRgbFilter = null;
        }
        track = null;
    }

    public void resetStream() {
        // Must run on the engine thread; the tiny stream reference is also written there in
        // setTinyVideoOutStream.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        mVideoFrameListener = null;
        mTinyVideoOutStream = null;
        if(mCameraManager != null){
            // Capture stops but the manager survives, unlike release, so the camera can be started
            // again.
            mCameraManager.stopCamera();
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Capture start and stop events are forwarded to the tiny stream so it tracks the same
        // capture state as the main stream.
        super.onCapturerStarted(success);
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        super.onCapturerStopped();
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        // The encoder mirror flag is set on every frame before processing, so both the main and
        // tiny streams send it with the same mirror state.
        videoFrame.setMirror(mEncoderMirror);
        // Processing rewrites the frame's buffer in place, so it must happen before the frame is
        // passed on to the parent and the tiny stream.
        onProcessVideoFrame(mVideoFrameListener, videoFrame);
        super.onFrameCaptured(videoFrame);
        if (mTinyVideoOutStream != null) {
            // The tiny stream receives the same, already processed frame object, not a separate
            // capture.
            mTinyVideoOutStream.onFrameCaptured(videoFrame);
        }
    }

    private void onProcessVideoFrame(IRCRTCVideoOutputFrameListener videoFrameListener, VideoFrame videoFrame) {
        // With neither a listener nor a beauty plugin the frame passes through untouched and no GL
        // filter is created.
        if(videoFrameListener == null && mBeautyPlugin == null) {
            return;
        }
        // Buffers that are neither texture nor NV21 fall through both branches and are not
        // processed.
        if (videoFrame.getBuffer() instanceof TextureBufferImpl) {
            textureBuffer = (TextureBufferImpl) videoFrame.getBuffer();
            if (textureBuffer == null) {
                FinLog.e(TAG, "TextureBufferImpl is empty !");
                return;
            }
            if (mOesToRgbFilter == null) {
                mOesToRgbFilter = new OesToRgbFilter();
                mOesToRgbFilter.init();
            }
            // Sized on every frame so a resolution change between frames needs no extra handling.
            mOesToRgbFilter.onSizeChanged(textureBuffer.getWidth(), textureBuffer.getHeight());
            // The camera texture is drawn with its original matrix into an RGB texture, whose id
            // is what the plugin and listener receive.
            int texId = mOesToRgbFilter.drawTexture(textureBuffer.getTextureId(), textureBuffer.getOriginalMatrix());
            if(mVideoFrame == null){
                mVideoFrame = new RCRTCVideoFrame();
            }
            mVideoFrame.setTextureId(texId);
            mVideoFrame.setWidth(textureBuffer.getWidth());
            mVideoFrame.setHeight(textureBuffer.getHeight());
            mVideoFrame.setRotation(videoFrame.getRotation());
            mVideoFrame.setTimestamp(videoFrame.getTimestampNs());
            mVideoFrame.setTextureType(RCRTCVideoFrame.Type.RGB);
            // The wrapper receives the buffer's original matrix array itself, which the identity
            // reset below overwrites.
            mVideoFrame.setTransformMatrix(textureBuffer.getOriginalMatrix());

            tmpVideoFrame = otherProcessFrame(mVideoFrame, FaceBeautifierPlugin.FrameType.RGB,videoFrameListener);
            // Only a non-null result is written back; a listener returning null leaves the buffer
            // on the camera texture and matrix.
            if(tmpVideoFrame != null){
                //这里使用的是原始矩阵
                Matrix.setIdentityM(textureBuffer.getOriginalMatrix(),0);
                textureBuffer.setTransformMatrix(RendererCommon.convertMatrixToAndroidGraphicsMatrix(textureBuffer.getOriginalMatrix()));
                textureBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                // The buffer now points at the returned texture, whether it is the filter output
                // or one the listener produced.
                textureBuffer.setTextureId(tmpVideoFrame.getTextureId());
            }
        } else if (videoFrame.getBuffer() instanceof NV21Buffer) {
            nv21Buffer = (NV21Buffer) videoFrame.getBuffer();
            if (nv21Buffer == null) {
                FinLog.e(TAG, "NV21Buffer is empty !");
                return;
            }
            if(mVideoFrame == null){
                mVideoFrame = new RCRTCVideoFrame();
            }
            // -1 marks the wrapper as carrying byte data instead of a texture, since the same
            // object is reused for both buffer kinds.
            mVideoFrame.setTextureId(-1);
            mVideoFrame.setData(nv21Buffer.getData());
            mVideoFrame.setWidth(nv21Buffer.getWidth());
            mVideoFrame.setHeight(nv21Buffer.getHeight());
            mVideoFrame.setRotation(videoFrame.getRotation());
            mVideoFrame.setTimestamp(videoFrame.getTimestampNs());
            tmpVideoFrame = otherProcessFrame(mVideoFrame, FaceBeautifierPlugin.FrameType.NV21,videoFrameListener);
            if(tmpVideoFrame != null){
                // Whatever byte array the processing returned replaces the buffer's data, so the
                // main and tiny streams send the processed image.
                nv21Buffer.setData(tmpVideoFrame.getData());
            }
        }
    }

    private RCRTCVideoFrame otherProcessFrame(RCRTCVideoFrame videoFrame,
                                              FaceBeautifierPlugin.FrameType frameType,
                                              IRCRTCVideoOutputFrameListener frameListener){
        //美颜处理
        if(mBeautyPlugin != null){
            // The plugin works on the frame in place and its return is not used; it always runs
            // before the listener, so the listener sees beautified output.
            mBeautyPlugin.processFrame(videoFrame,frameType);
        }
        if(frameListener != null){
            // The listener's return decides the result, so it can substitute another frame or
            // return null to skip the write-back step.
            return frameListener.processVideoFrame(videoFrame);
        }
        return videoFrame;
    }

    public void setTinyVideoOutStream(RCTinyVideoOutStream tinyVideoOutStream) {
        // Must run on the engine thread; passing null detaches the tiny stream, after which frames
        // and capture events go only to the main stream.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        this.mTinyVideoOutStream = tinyVideoOutStream;
        if (mTinyVideoOutStream != null) {
            // Only the resolution is pushed at attach time; fps and rates from the stored config
            // reach the tiny stream only through setTinyVideoConfig.
            mTinyVideoOutStream.setResolution(genTinyStreamConfig().getVideoResolution());
        }
    }

    private RCRTCVideoStreamConfig genTinyStreamConfig() {
        // With no stored tiny config, one is derived from the main resolution with that
        // resolution's own bitrate bounds; otherwise the stored config is used unchanged.
        if (tinyVideoStreamConfig == null) {
            RCRTCVideoResolution rule = ginTinyResolution(this.videoStreamConfig.getVideoResolution());
            return RCRTCVideoStreamConfig.Builder.create()
                    .setVideoResolution(rule)
                    .setMaxRate(rule.getMaxBitRate())
                    .setMinRate(rule.getMinBitRate()).build();
        } else {
            return tinyVideoStreamConfig;
        }
    }

    /**
     * Maps the main resolution to a small one by group, for example RESOLUTION_720_1280 gives
     * RESOLUTION_144_256 and RESOLUTION_360_360 gives RESOLUTION_180_180; any value not listed
     * falls to RESOLUTION_144_176.
     */
    private RCRTCVideoResolution ginTinyResolution(RCRTCVideoResolution rule) {
        switch (rule) {
            case RESOLUTION_180_240:
            case RESOLUTION_240_320:
            case RESOLUTION_360_480:
            case RESOLUTION_480_640:
            case RESOLUTION_480_720:
            case RESOLUTION_720_960:
                return RCRTCVideoResolution.RESOLUTION_180_240;
            case RESOLUTION_144_256:
            case RESOLUTION_180_320:
            case RESOLUTION_360_640:
            case RESOLUTION_480_848:
            case RESOLUTION_720_1280:
            case RESOLUTION_1080_1920:
                return RCRTCVideoResolution.RESOLUTION_144_256;
            case RESOLUTION_480_480:
            case RESOLUTION_180_180:
            case RESOLUTION_240_240:
            case RESOLUTION_360_360:
                return RCRTCVideoResolution.RESOLUTION_180_180;
            case RESOLUTION_144_176:
            default:
                return RCRTCVideoResolution.RESOLUTION_144_176;

        }
    }

    /**
     * Null until the engine thread attaches one, and again after resetStream or release.
     */
    public RCTinyVideoOutStream getTinyVideoOutStream() {
        return mTinyVideoOutStream;
    }



}
