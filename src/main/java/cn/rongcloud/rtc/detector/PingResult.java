package cn.rongcloud.rtc.detector;

/**
 * One detector address, the probe address that goes with it, and its measured round trip
 * (negative until measured or when the ping failed).
 */
public class PingResult {
    public String detectorAdd;
    public String probeAddr;
    private final boolean ipv6;
    private volatile float costTime = -1;

    public PingResult(String detectorAdd, String probeAddr, boolean ipv6) {
        this.detectorAdd = detectorAdd;
        this.probeAddr = probeAddr;
        this.ipv6 = ipv6;
    }

    public void ping(PingStrategy strategy) {
        costTime = strategy.ping(detectorAdd, ipv6);
    }

    public float getCostTime() {
        return costTime;
    }

    @Override
    public String toString() {
        return "PingResult{detectorAdd='" + detectorAdd + "', probeAddr='" + probeAddr + "', ipv6=" + ipv6
                + ", costTime=" + costTime + '}';
    }
}
