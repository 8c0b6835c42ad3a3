/*
 * RCRTCBaseView subtype with no added behavior, used where a texture view is expected.
 */
package cn.rongcloud.rtc.api.stream;

import android.content.Context;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

/**
 * 显示视频的 view，通过 setTextureView 绑定到流
 */
public class RCRTCTextureView extends RCRTCBaseView {

    public RCRTCTextureView(Context context) {
        super(context);
    }
}
