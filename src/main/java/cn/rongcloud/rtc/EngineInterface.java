/*
 * Declares the engine entry points for joining and leaving a room, subscribing to and
 * unsubscribing from a live stream by URL, creating a video view from an Android Context, and
 * setting the media server URL. Room and live-stream results come back through the callback
 * objects passed in.
 */
package cn.rongcloud.rtc;

import android.content.Context;

import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;

public interface EngineInterface {

    /**
     * 加入房间
     */
    void joinRoom(String roomId, JoinRoomUICallBack callBack);

    /**
     * 退出房间
     */
    void quitRoom(String roomId, RongRTCResultUICallBack callBack);

    /**
     * 订阅直播
     */
    void subscribeLiveAVStream(String liveUrl, RongRTCRoomConfig.LiveType liveType, JoinLiveUICallBack callBack);

    /**
     * 取消订阅
     */
    void unsubscribeLiveAVStream(String liveUrl, RongRTCResultUICallBack callBack);

    /**
     * 创建RongRTCVideoView
     */
    RongRTCVideoView createVideoView(Context context);

    /**
     * 设置Media Url
     */
    void setMediaServerUrl(String mediaServerUrl);
}
