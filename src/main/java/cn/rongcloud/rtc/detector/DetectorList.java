/*
 * Holds, for one media server, an ordered list of PingResult entries built from comma-separated
 * detector IPs, plus a cursor index that selects the current entry. costTime, detectorAdd and
 * probeAddr all read through the index. The two address getters return an empty string when the
 * index is out of range.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class DetectorList {
    private String mediaServer = "";
    private int index = 0;
    private CopyOnWriteArrayList<PingResult> pingResultList = new CopyOnWriteArrayList<>();

    public DetectorList(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public synchronized void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getMediaServer() {
        return this.mediaServer;
    }

    public CopyOnWriteArrayList<PingResult> getPingResultList() {
        return pingResultList;
    }

    /**
     * Becomes false once the cursor has moved past the last entry, e.g. index 3 with three
     * entries.
     */
    public boolean isValid(){
        return index < pingResultList.size();
    }

    public synchronized float costTime(){
        // Past the end, the last entry's cost time is reported instead.
        if(!isValid()){
            return pingResultList.get(pingResultList.size()-1).getCostTime();
        }

        return pingResultList.get(index).getCostTime();
    }

    public synchronized String detectorAdd() {
        if (index >= 0 && index < pingResultList.size()) {
            return pingResultList.get(index).detectorAdd;
        }
        return "";
    }

    public synchronized String probeAddr(){
        if (index >= 0 && index < pingResultList.size()) {
            return pingResultList.get(index).probeAddr;
        }
        return "";
    }

    /**
     * True while the cursor is on an existing entry whose cost time is negative.
     */
    public boolean shouldNext() {
        return isValid() && costTime() < 0;
    }

    @Override
    public String toString() {
        return "DetectorList{" +
                "mediaServer='" + mediaServer + '\'' +
                ", index=" + index +
                ", pingResultList=" + pingResultList +
                '}';
    }

    /**
     * Each non-blank, trimmed IP becomes one entry sharing the same probeAddrs and IPv6 flag, so
     * "a, ,b" adds two entries. Nothing is added if either argument is empty.
     */
    public void addDetector(String detectorIps,String probeAddrs, boolean ipv6){
        if(TextUtils.isEmpty(detectorIps)|| TextUtils.isEmpty(probeAddrs)){
            return;
        }
        String [] splits = detectorIps.split(",");
        for (int i = 0; i < splits.length; i++){
            String ip = splits[i];
            if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(ip.trim())){
                pingResultList.add(new PingResult(ip.trim(), probeAddrs, ipv6));
            }
        }
    }
}
