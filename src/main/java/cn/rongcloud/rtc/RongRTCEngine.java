/*
 * Public entry point of the audio/video engine: a lazily created singleton whose methods record a
 * report through ReportUtil and then pass the same arguments to the CenterManager singleton, which
 * does the work and invokes the supplied callback. Each report gives a pipe-separated key list
 * followed by values in the same order. createVideoView and getClientId delegate without
 * reporting, and the user id in room reports is read from RongIMClient at call time.
 */
package cn.rongcloud.rtc;

import android.content.Context;

import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.RongIMClient;

/**
 * 音视频引擎入口
 */
public class RongRTCEngine implements EngineInterface {

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first call to getInstance,
     * so the engine is built lazily and only once without explicit locking.
     */
    private static class SingleHolder {
        static RongRTCEngine instance = new RongRTCEngine();
    }

    public static RongRTCEngine getInstance() {
        return RongRTCEngine.SingleHolder.instance;
    }

    /**
     * 加入房间
     *
     * @param roomId 房间id
     * @param callBack 加入房间回调
     */
    @Override
    public void joinRoom(String roomId, JoinRoomUICallBack callBack) {
        // Without a room config, roomType and liveType are reported as 0 to fill the four keys.
        ReportUtil.appTask(ReportUtil.TAG.JOINROOM,"roomId|uid|roomType|liveType",roomId,RongIMClient.getInstance().getCurrentUserId(),0,0);
        CenterManager.getInstance().joinRoom(roomId, callBack);
    }

    /**
     * 按房间配置加入房间
     *
     * @param roomId 房间id
     * @param roomConfig 房间配置
     * @param callBack 加入房间回调
     */
    public void joinRoom(String roomId, RongRTCRoomConfig roomConfig, JoinRoomUICallBack callBack) {
        // roomConfig and its room and live types are dereferenced here, so a null in any of them
        // throws before CenterManager is reached.
        ReportUtil.appTask(ReportUtil.TAG.JOINROOM,"roomId|uid|roomType|liveType",roomId,RongIMClient.getInstance().getCurrentUserId(),roomConfig.getRoomType().value(),roomConfig.getLiveType().value());
        CenterManager.getInstance().joinRoom(roomId, roomConfig, callBack);
    }

    /**
     * 退出房间
     *
     * @param roomId 房间id
     * @param callBack 退出房间回调
     */
    @Override
    public void quitRoom(String roomId, RongRTCResultUICallBack callBack) {
        ReportUtil.appTask(ReportUtil.TAG.LEAVEROOM,"roomId|uid",roomId,RongIMClient.getInstance().getCurrentUserId());
        CenterManager.getInstance().quitRoom(roomId, callBack);
    }

    @Override
    public void subscribeLiveAVStream(String liveUrl, RongRTCRoomConfig.LiveType liveType, JoinLiveUICallBack callBack) {
        // liveType must be non-null, since its value is read for the report before delegating.
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM,"liveUrl|liveType",liveUrl,liveType.value());
        CenterManager.getInstance().subscribeLiveAVStream(liveUrl, liveType, callBack);
    }

    @Override
    public void unsubscribeLiveAVStream(String liveUrl, RongRTCResultUICallBack callBack) {
        // The report pairs the URL with this engine's client id, fetched from CenterManager before
        // the unsubscribe runs.
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM,"liveUrl|clientId",liveUrl,getClientId());
        CenterManager.getInstance().unsubscribeLiveAVStream(liveUrl, callBack);
    }

    @Override
    public void setMediaServerUrl(String url) {
        // Logged through appOperate as an operation, not through appTask like the room and stream
        // calls.
        ReportUtil.appOperate(ReportUtil.TAG.setMediaServerUrl,"mediaUrl",url);
        CenterManager.getInstance().setMediaServerUrl(url);
    }

    /**
     * 创建视频view
     *
     * @param context context
     * @return 视频view
     */
    @Override
    public RongRTCVideoView createVideoView(Context context) {
        return CenterManager.getInstance().createVideoView(context);
    }

    /**
     * 获取clientId
     *
     * @return clientId
     */
    public String getClientId() {
        return CenterManager.getInstance().getClientId();
    }

    public enum TEnumVideoMode {
        VideoModeHighresolution
    }

    public enum RongRTCDeviceType {
    }

    public enum UserType {
    }
}
