/*
 * Marker type with no methods; video stream event listeners implement it.
 */
package cn.rongcloud.rtc.api.callback;

public interface RCRTCVideoStreamEventListener {
}
