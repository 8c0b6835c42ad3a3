/*
 * Video view that stores a drawing-mode integer for others to read; it starts at 0, and the setter
 * keeps any value unchanged.
 */
package cn.rongcloud.rtc.api.stream;

import android.content.Context;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

/**
 * 显示本地或远端视频的 view
 */
public class RCRTCVideoView extends RCRTCBaseView {

    /**
     * 0：普通流，1：CDN 流
     */
    private int mDrawingMode = 0;

    public RCRTCVideoView(Context context) {
        super(context);
    }

    public void setDrawingMode(int drawingMode) {
        mDrawingMode = drawingMode;
    }

    public int getDrawingMode() {
        return mDrawingMode;
    }
}
