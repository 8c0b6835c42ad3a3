/*
 * Implements CameraManager on a Camera1 enumerator. startCamera picks a device by index, makes a
 * capturer, binds it to a lazily made surface-texture helper and to the observer, and starts
 * capture with the stored orientations. The size, frame rate and device name are kept so that
 * restartCamera, switching by index and isFrontCamera can reuse them. Focus, exposure, torch, zoom
 * and parameter calls report false, and maximum zoom reports 1.0. The texture helper survives
 * stopCamera and is freed only in release.
 */
package cn.rongcloud.rtc.module.camera;

import android.content.Context;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.SurfaceTextureHelper;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.Map;

/**
 * Camera capture through the media engine's camera enumerator and capturer.
 */
public class CameraManagerImpl extends CameraManager {
    private static final String TAG = "CameraManagerImpl";
    private final CameraEnumerator mEnumerator;
    private final EglBase.Context mEglContext;
    private final Context mContext;
    private CapturerObserver mObserver;
    private CameraVideoCapturer mCapturer;
    private SurfaceTextureHelper mTextureHelper;
    private String mDeviceName;
    private boolean mCapturing;
    private int mDisplayOrientation;
    private int mFrameOrientation;
    /**
     * Last requested capture height, width and frame rate. Switching by index starts the new
     * camera with these values, which are 0 until the first start.
     */
    private int mHeight, mWidth, mFps;

    public CameraManagerImpl(boolean captureToTexture, EglBase.Context eglContext, Context context) {
        this.mEnumerator = new Camera1Enumerator(captureToTexture);
        this.mEglContext = eglContext;
        this.mContext = context;
    }

    @Override
    public void setCaptureObserver(CapturerObserver observer) {
        this.mObserver = observer;
    }

    /**
     * Starts the front camera, or the first one when there is no front camera.
     */
    @Override
    public void startCamera(int height, int width, int fps, IRCRTCResultDataCallback<Boolean> callback) {
        String[] names = mEnumerator.getDeviceNames();
        // Falls back to index 0 when no camera faces front. With no cameras at all, index 0 is
        // then rejected by the range check in the other startCamera.
        int cameraId = 0;
        for (int i = 0; i < names.length; i++) {
            if (mEnumerator.isFrontFacing(names[i])) {
                cameraId = i;
                break;
            }
        }
        startCamera(cameraId, height, width, fps, callback);
    }

    @Override
    public synchronized void startCamera(int cameraId, int height, int width, int fps, IRCRTCResultDataCallback<Boolean> callback) {
        String[] names = mEnumerator.getDeviceNames();
        if (cameraId < 0 || cameraId >= names.length) {
            FinLog.e(TAG, "startCamera: no camera " + cameraId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // A running capturer is stopped and disposed before the new one is made, so only one
        // capturer is held at a time.
        if (mCapturing) {
            stopCamera();
        }
        mDeviceName = names[cameraId];
        mCapturer = mEnumerator.createCapturer(mDeviceName, null);
        // The helper is made once and reused across restarts and switches.
        if (mTextureHelper == null) {
            mTextureHelper = SurfaceTextureHelper.create("CameraCaptureThread", mEglContext);
        }
        // The capturer gets the observer held at this moment. A later setCaptureObserver reaches
        // it only on the next start.
        mCapturer.initialize(mTextureHelper, mContext, mObserver);
        mHeight = height;
        mWidth = width;
        mFps = fps;
        mCapturer.startCapture(height, width, fps, mDisplayOrientation, mFrameOrientation);
        mCapturing = true;
        if (callback != null) {
            callback.onSuccess(mEnumerator.isFrontFacing(mDeviceName));
        }
    }

    @Override
    public synchronized void restartCamera(int height, int width, int fps) {
        // Does nothing unless a camera is capturing, so it cannot start one.
        if (mCapturer == null || !mCapturing) {
            return;
        }
        mCapturer.stopCapture();
        mHeight = height;
        mWidth = width;
        mFps = fps;
        mCapturer.startCapture(height, width, fps, mDisplayOrientation, mFrameOrientation);
    }

    @Override
    public synchronized void stopCamera() {
        if (mCapturer != null) {
            mCapturer.stopCapture();
            mCapturer.dispose();
            mCapturer = null;
        }
        mCapturing = false;
    }

    @Override
    public synchronized void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (mCapturer == null) {
            if (handler != null) {
                handler.onCameraSwitchError("camera is not started");
            }
            return;
        }
        final CameraVideoCapturer.CameraSwitchHandler outer = handler;
        // Wraps the caller's handler so the stored device name follows the switch before the
        // caller is told.
        mCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // Takes the first listed camera whose facing matches. For example, with the list
                // front, back, switching to back stores the name at index 1.
                for (String name : mEnumerator.getDeviceNames()) {
                    if (mEnumerator.isFrontFacing(name) == isFrontCamera) {
                        mDeviceName = name;
                        break;
                    }
                }
                if (outer != null) {
                    outer.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (outer != null) {
                    outer.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    @Override
    public void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        String[] names = mEnumerator.getDeviceNames();
        if (cameraId < 0 || cameraId >= names.length) {
            if (handler != null) {
                handler.onCameraSwitchError("no camera " + cameraId);
            }
            return;
        }
        // Switching by index restarts capture on that camera with the stored size and rate. For
        // example, after startCamera(720, 1280, 30), a switch to camera 1 starts it at height 720,
        // width 1280 and 30 fps.
        startCamera(cameraId, mHeight, mWidth, mFps, null);
        // The handler learns the facing of the requested camera as soon as startCamera returns.
        if (handler != null) {
            handler.onCameraSwitchDone(mEnumerator.isFrontFacing(names[cameraId]));
        }
    }

    @Override
    public boolean isCapturing() {
        return mCapturing;
    }

    @Override
    public boolean isFrontCamera() {
        // Returns false before any start, while the name is null. stopCamera keeps the name, so
        // afterwards this still reports the last camera.
        return mDeviceName != null && mEnumerator.isFrontFacing(mDeviceName);
    }

    @Override
    public void setCameraDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    @Override
    public void setFrameOrientation(int orientation) {
        mFrameOrientation = orientation;
    }

    @Override
    public boolean isCameraFocusSupported() {
        return false;
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return false;
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        return false;
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return 1.0f;
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        return false;
    }

    @Override
    public boolean setCameraParameter(Map<String, String> parameter) {
        return false;
    }

    @Override
    public boolean enableCameraTorch(boolean enable) {
        return false;
    }

    @Override
    public synchronized void release() {
        // Stopping first disposes the capturer before the helper it was initialized with.
        stopCamera();
        if (mTextureHelper != null) {
            mTextureHelper.dispose();
            mTextureHelper = null;
        }
    }
}
