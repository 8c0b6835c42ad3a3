/*
 * Three connectivity states: no network, Wi-Fi or mobile data.
 */
package cn.rongcloud.rtc.utils;

public enum NetState {
    NONE,
    WIFI,
    MOBILE
}
