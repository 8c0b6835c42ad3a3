/*
 * Collects reachable hosts in a thread-safe priority queue ordered by HostInfo's delay; only code
 * in the same package can add to it.
 */
package cn.rongcloud.rtc.sniffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 探测结果：可达的服务器，延时小的在前
 */
public class SnifferInfo {
    private PriorityBlockingQueue<HostInfo> hostInfos = new PriorityBlockingQueue<>();

    void addHostInfo(HostInfo hostInfo) {
        hostInfos.add(hostInfo);
    }

    /**
     * Iterating the queue does not follow the order; taking from it does.
     */
    public BlockingQueue<HostInfo> getOrderedHostInfos() {
        return hostInfos;
    }

    public List<String> getOrderedHosts() {
        // Draining a copy yields hosts fastest first while the shared queue keeps every entry, so
        // repeated calls return the same list.
        PriorityBlockingQueue<HostInfo> copy = new PriorityBlockingQueue<>(hostInfos);
        List<String> hosts = new ArrayList<>();
        HostInfo hostInfo;
        while ((hostInfo = copy.poll()) != null) {
            hosts.add(hostInfo.getHost());
        }
        return hosts;
    }
}
