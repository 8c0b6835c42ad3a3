/*
 * Describes a stream that can be drawn into an RCRTCBaseView. Callers bind the view and attach an
 * event listener, and can read back the stream type and the owning user id.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.RCRTCVideoStreamEventListener;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCStream;

/**
 * 可渲染到 RCRTCBaseView 的视频流
 */
public interface RCRTCVideoStream extends RCRTCStream {

    void setVideoView(RCRTCBaseView videoView);

    RCRTCBaseView getVideoView();

    void setStreamEventListener(RCRTCVideoStreamEventListener listener);

    RCRTCVideoStreamEventListener getStreamEventListener();

    RCRTCStream.RCRTCType getType();

    String getUserId();
}
