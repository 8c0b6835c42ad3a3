package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.webrtc.IStreamResource;

/**
 * 远端用户发布的流，订阅后可以收到其音视频数据
 */
public interface RCRTCInputStream extends RCRTCStream, IStreamResource {

    /**
     * @return 发布这个流的用户 id
     */
    String getUserId();
}
