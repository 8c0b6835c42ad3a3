package cn.rongcloud.rtc.base;

import cn.rongcloud.rtc.stream.local.RongRTCSyncCallBack;

/**
 * 切换音频场景时执行的同步回调
 */
public interface RCRTCSyncCallBack extends RongRTCSyncCallBack {
}
