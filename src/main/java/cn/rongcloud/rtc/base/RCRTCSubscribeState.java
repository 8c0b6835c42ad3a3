/*
 * Two subscription states, INIT and SUBSCRIBED, with no int codes.
 */
package cn.rongcloud.rtc.base;

public enum RCRTCSubscribeState {
    INIT,
    SUBSCRIBED
}
