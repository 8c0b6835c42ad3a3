/*
 * Codes written to the smct and stp fields of freeze logs, plus media type codes and a duration
 * constant.
 */
package cn.rongcloud.rtc.freeze;

public interface FreezeConstant {
    long UNIT_DURATION = 2000L;

    int VIDEO_STREAM_DEFAULT = 1;
    int VIDEO_STREAM_TINY = 2;

    int MEDIA_TYPE_VIDEO = 1;
    int MEDIA_TYPE_AUDIO = 0;

    int STREAM_TYPE_RTC = 0;
    int STREAM_TYPE_CDN = 1;
    int STREAM_TYPE_MCU = 2;
    int STREAM_TYPE_CUSTOM = 3;
}
