/*
 * Holds probe settings exactly as received, all as strings. Nothing here parses or checks them, so
 * callers convert Port, Interval, Count and PayloadSize themselves.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

/**
 * A host the sniffer server asks to probe, with how to probe it.
 */
public class SnifferNotifyModule {
    private String IP;
    private String Port;
    private String Interval;
    private String Count;
    private String PayloadSize;
    private String Protocal;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getInterval() {
        return Interval;
    }

    public void setInterval(String interval) {
        Interval = interval;
    }

    /**
     * Kept as text. A count given to RongRTCUtils.ping must be a decimal integer, since ping
     * parses it with Integer.valueOf before its try block.
     */
    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getPayloadSize() {
        return PayloadSize;
    }

    public void setPayloadSize(String payloadSize) {
        PayloadSize = payloadSize;
    }

    public void setProtocal(String protocal) {
        Protocal = protocal;
    }
}
