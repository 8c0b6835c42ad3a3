package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.webrtc.IStreamResource;

/**
 * 本地用户可发布的流
 */
public interface RCRTCOutputStream extends RCRTCStream, IStreamResource {
}
