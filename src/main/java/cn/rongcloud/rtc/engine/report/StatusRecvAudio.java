/*
 * One received track's output level, from 0 to 9, and its mapped user id, which is null if the
 * track is unmapped.
 */
package cn.rongcloud.rtc.engine.report;

public class StatusRecvAudio {
    public String googTrackId;
    public String audioOutputLevel;
    public String userID;
}
