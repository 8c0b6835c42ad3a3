/*
 * Declares the camera operations the SDK uses: starting and stopping capture at a size and frame
 * rate, switching cameras, setting orientations, and querying or setting focus, exposure, torch,
 * zoom and raw parameters. Frames go to the observer given through setCaptureObserver, and release
 * frees whatever an implementation holds.
 */
package cn.rongcloud.rtc.module.camera;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.CapturerObserver;

import java.util.Map;

/**
 * 摄像头管理：采集的开关、切换与参数
 */
public abstract class CameraManager {

    public abstract void setCaptureObserver(CapturerObserver observer);

    /**
     * In both startCamera forms and in restartCamera, height comes before width, so callers must
     * keep that order.
     */
    public abstract void startCamera(int height, int width, int fps, IRCRTCResultDataCallback<Boolean> callback);

    public abstract void startCamera(int cameraId, int height, int width, int fps, IRCRTCResultDataCallback<Boolean> callback);

    public abstract void restartCamera(int height, int width, int fps);

    public abstract void stopCamera();

    public abstract void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    public abstract void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler);

    public abstract boolean isCapturing();

    public abstract boolean isFrontCamera();

    public abstract void setCameraDisplayOrientation(int orientation);

    public abstract void setFrameOrientation(int orientation);

    public abstract boolean isCameraFocusSupported();

    public abstract boolean isCameraExposurePositionSupported();

    public abstract boolean setCameraExposurePositionInPreview(float x, float y);

    public abstract boolean setCameraFocusPositionInPreview(float x, float y);

    public abstract boolean isCameraTorchSupported();

    public abstract boolean isCameraZoomSupported();

    public abstract float getCameraMaxZoomFactor();

    public abstract boolean setCameraZoomFactor(float zoomFactor);

    public abstract boolean setCameraParameter(Map<String, String> parameter);

    public abstract boolean enableCameraTorch(boolean enable);

    public abstract void release();
}
