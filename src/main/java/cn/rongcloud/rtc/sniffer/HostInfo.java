/*
 * Pairs a media server address with its average delay in milliseconds; ordering by delay alone
 * lets a priority queue hand out the fastest host first.
 */
package cn.rongcloud.rtc.sniffer;

/**
 * 一台媒体服务器及其平均延时（毫秒）
 */
public class HostInfo implements Comparable<HostInfo> {
    private String host;
    private float costTime;

    public HostInfo(String host, float costTime) {
        this.host = host;
        this.costTime = costTime;
    }

    public String getHost() {
        return host;
    }

    public float getCostTime() {
        return costTime;
    }

    @Override
    public int compareTo(HostInfo other) {
        return Float.compare(costTime, other.costTime);
    }
}
