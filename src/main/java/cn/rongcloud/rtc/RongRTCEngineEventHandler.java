package cn.rongcloud.rtc;

import java.util.HashMap;

/**
 * Implementations must supply every abstract callback. The methods with empty bodies (audio
 * levels, capture result, headset state) are optional overrides and do nothing when not
 * overridden.
 */
public abstract class RongRTCEngineEventHandler {

    /**
     * 当连接状态发生改变时，会触发此回调
     * @param status     连接状态，详见 RongRTCConnectionState
     */
    public abstract void onConnectionStateChanged(final int status);
    /**
     * 当会话离开成功时，会触发此回调。
     * @param success true        会话连接成功。
     *                false       会话连接失败。
     */
    public abstract void onLeaveComplete(boolean success);

    /**
     * 当有新用户加入房间时，会触发此回调。
     *
     * @param id        用户id
     * @param userData    用户数据
     * @param userType     用户种别
     * @param time      入会时间（单位：毫秒)
     * @param mediaType     媒体资源类型 值为 RongRTCCapUtils.MediaType
     */
    public abstract void onUserJoined(String id, final String userData , RongRTCEngine.UserType userType , long time, int mediaType);

    /**
     * 当其他用户在会话中创建视频时，会触发此回调。
     *
     * @param id               用户id
     * @param userData    用户数据
     * @param userType    用户种别
     * @param createTime       会议创建时间（单位：毫秒)
     * @param mediaType        媒体资源类型 值为 RongRTCCapUtils.MediaType
     */
    public abstract void onNotifyUserVideoCreated(String id, final String userData , RongRTCEngine.UserType userType , long createTime, int mediaType);

    /**
     * 当有人离开房间时，会触发此回调。
     *
     * @param userId    离开人用户id
     */
    public abstract void onUserLeft(String userId);

    /**
     * 当普通用户被踢出时，则触发此回调，这里不包括主动离开的用户。
     */
    public abstract void OnNotifyUserVideoDestroyed(String userId);

    /**
     * 当白板地址加载完成时，会触发此回调
     * @param url 白板地址
     */
    public abstract void onWhiteBoardURL(final String url);


    /**
     * 当网络发送丢包率被统计时，触发此回调。
     * @param rate 发送丢包率
     */
    public abstract void onNetworkSentLost(int rate);

    /**
     * 当网络接收丢包率被统计时，触发此回调。
     * @param rate 接收丢包率
     */
    public abstract void onNetworkReceiveLost(int rate);

    /**
     * By default the levels are ignored; override this to receive the map of received audio
     * levels.
     */
    public void onAudioReceivedLevel(HashMap<String, String> audioLevels) {}

    /**
     * By default the input level is ignored; it arrives as a single String, not as a map.
     */
    public void onAudioInputLevel(String audioLevels) {}

    /**
     * 设置音视频设备状态回调
     */
    public abstract void onControlAudioVideoDevice(int errorCode);

    /**
     * 通知音视频设备状态回调
     */
    public abstract void onNotifyControlAudioVideoDevice(String operator, RongRTCEngine.RongRTCDeviceType deviceType, boolean enable);

    /**
     * 通知创建白板
     */
    public abstract void onNotifyCreateWhiteBoard(String operator);

    /**
     * 通知共享屏幕
     */
    public abstract void onNotifySharingScreen(String operator , boolean enable);

    /**
     * 当返回打开摄像头设备的结果时会回调给用户。
     * @param errorCode     0：打开成功；否则失败，详见错误码。
     */
    public void onStartCaptureResult(final int errorCode){}

    /**
     * 耳机状态变化监听回调
     * @param headsetType 耳机类型
     * @param isPlugged 当前耳机的状态：true 插上 false 拔出
     */
    public void onNotifyHeadsetState(int headsetType, boolean isPlugged) {

    }
}
