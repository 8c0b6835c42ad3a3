/*
 * Holds the local sender's audio input level, a string from 0 to 9.
 */
package cn.rongcloud.rtc.engine.report;

public class StatusAudio {
    public String audioInputLevel;
}
