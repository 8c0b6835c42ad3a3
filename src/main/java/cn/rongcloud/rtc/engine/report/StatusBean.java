/*
 * Holds one track's stats for one parse pass. StatusReportParser fills it from a send or receive
 * ssrc report, then sets bitRate and packetLostRate by comparing it with the previous pass.
 */
package cn.rongcloud.rtc.engine.report;

public class StatusBean {
    public String id;
    public String uid;
    public String codecName;
    public String mediaType;
    public long packetLostRate;
    public boolean isSend;
    /**
     * Cumulative packet counts from the stats; the parser takes their differences between passes
     * to get packetLostRate for one interval.
     */
    long packets;
    long packetsLost;

    public int frameHeight;
    public int frameWidth;
    public int frameRate;
    public long bitRate;
    /**
     * Holds cumulative kilobits despite the name; bitRate is its increase since the previous pass.
     */
    long totalBitRate;

    public int rtt;

    public int googJitterReceived;
    public int googFirsReceived;
    public int googRenderDelayMs;

    public String audioOutputLevel;
    public String codecImplementationName;
    public String googNacksReceived;
    public String googPlisReceived;
}
