package cn.rongcloud.rtc.detector;

/**
 * One way to measure the round trip to a host, in milliseconds; negative when it fails.
 */
public interface PingStrategy {
    float ping(String host, boolean ipv6);
}
