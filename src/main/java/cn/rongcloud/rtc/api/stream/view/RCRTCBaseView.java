/*
 * Rendering view that remembers the stream it was initialized with and a scaling mode, starting at
 * aspect fill. The stream overload passes null events and the stream's tag to the parent's
 * three-argument init, while the events overload passes an empty tag.
 */
package cn.rongcloud.rtc.api.stream.view;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCVideoStream;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

/**
 * 视频渲染 view 的基类，渲染和首帧、分辨率事件沿用 RongRTCVideoView
 */
public class RCRTCBaseView extends RongRTCVideoView {

    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private RCRTCVideoStream mVideoStream;

    public RCRTCBaseView(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        init(sharedContext, events, "");
    }

    /**
     * 渲染指定视频流的画面
     */
    public void init(EglBase.Context sharedContext, RCRTCVideoStream videoStream) {
        mVideoStream = videoStream;
        // The cast selects the renderer-events overload for the null argument, and a null stream
        // gives an empty tag.
        init(sharedContext, (RendererCommon.RendererEvents) null, videoStream == null ? "" : videoStream.getTag());
    }

    public RCRTCVideoStream getVideoStream() {
        return mVideoStream;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        if (scalingType != null) {
            mScalingType = scalingType;
            // A null scaling type is ignored; postInvalidate requests a redraw from any thread so
            // the new mode shows.
            postInvalidate();
        }
    }

    public RendererCommon.ScalingType getScalingType() {
        return mScalingType;
    }
}
