/*
 * A public audio frame type that adds nothing to RTCAudioFrame.
 */
package cn.rongcloud.rtc.base;

import cn.rongcloud.rtc.events.RTCAudioFrame;

public class RCRTCAudioFrame extends RTCAudioFrame {
}
