package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import java.util.Map;

/**
 * 相机输出流，用于配置相机的参数。
 */
public interface RCRTCCameraOutputStream extends RCRTCVideoOutputStream {

    /**
     * 启动相机输出
     */
    void startCamera(IRCRTCResultDataCallback<Boolean> callback);

    /**
     * 启动相机输出
     */
    void startCamera(int cameraId, boolean openFront, IRCRTCResultDataCallback<Boolean> callback);

    /**
     * 切换相机
     */
    void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    /**
     * 切换相机
     */
    void switchCamera(int cameraId, boolean openFront, CameraVideoCapturer.CameraSwitchHandler handler);

    /**
     * 停止相机输出
     */
    void stopCamera();

    /**
     * 设置大流配置
     *
     * @param videoStreamConfig 大流配置类
     */
    @Override
    void setVideoConfig(RCRTCVideoStreamConfig videoStreamConfig);

    /**
     * 设置相机预览的方向
     *
     * @param degree 角度
     */
    void setCameraDisplayOrientation(int degree);

    /**
     * 设置当前视频帧的方向
     *
     * @param degree 角度
     */
    void setFrameOrientation(int degree);

    /**
     * 设置预览画面是否镜像
     *
     * @param mirror 是否镜像
     */
    void setPreviewMirror(boolean mirror);

    /**
     * 设置编码画面是否镜像。
     *
     * @param mirror 是否镜像
     */
    void setEncoderMirror(boolean mirror);

    /**
     * 是否预览镜像。
     */
    boolean isPreviewMirror();

    /**
     * 是否编码镜像。
     */
    boolean isEncoderMirror();

    /**
     * 是否为前置摄像头
     */
    boolean isFrontCamera();

    /**
     * 是否开启大小流
     *
     * @param enable 是否开启
     */
    void enableTinyStream(boolean enable);

    /**
     * 设置小流配置
     *
     * @param tinyConfig 小流配置类 {@link RCRTCVideoStreamConfig}
     * @return 是否设置成功
     */
    boolean setTinyVideoConfig(RCRTCVideoStreamConfig tinyConfig);

    /**
     * 获取小流配置 {@link RCRTCVideoStreamConfig}
     *
     * @return 小流配置类
     */
    RCRTCVideoStreamConfig getTinyVideoConfig();

    /**
     * 相机的聚焦功能是否被支持。
     *
     * @return true:支持，否则false
     */
    boolean isCameraFocusSupported();

    /**
     * 相机的曝光功能是否被支持。
     *
     * @return true:支持，否则false
     */
    boolean isCameraExposurePositionSupported();

    /**
     * 设置曝光区域，view的坐标（注意不是SurfaceView）
     *
     * @param x View 所在的x坐标
     * @param y View 所在的y坐标
     * @return true ：设置成功，否则false表示设置曝光区域失败
     */
    boolean setCameraExposurePositionInPreview(float x, float y);

    /**
     * 设置聚焦, view的坐标（注意不是SurfaceView）
     *
     * @param x View 所在的x坐标
     * @param y View 所在的y坐标
     * @return true:设置成功，否则false表示聚焦区域失败
     */
    boolean setCameraFocusPositionInPreview(float x, float y);

    /**
     * 是否支持手电筒（闪光灯）
     *
     * @return true: 支持，否则false
     */
    boolean isCameraTorchSupported();

    /**
     * 开启手电筒（闪光灯）功能
     *
     * @param isOpen true: 开启, false: 关闭
     * @return 设置是否成功
     */
    boolean enableCameraTorch(boolean isOpen);

    /**
     * 是否支持变焦
     *
     * @return true:支持，否则false
     */
    boolean isCameraZoomSupported();

    /**
     * 设置变焦倍数
     *
     * @param zoomFactor 变焦倍数
     * @return true 设置成功，否则false表示设置失败
     */
    boolean setCameraZoomFactor(float zoomFactor);

    /**
     * 获取最大变焦
     *
     * @return 最大变焦倍数
     */
    float getCameraMaxZoomFactor();

    /**
     * 自定义相机参数
     *
     * @param parameter 自定义参数
     * @return true 设置成功，否则false表示设置失败
     */
    boolean setCustomizedCameraParameter(Map<String, String> parameter);
}
