/*
 * Keeps the ping results for one media server together with a cursor, index, into that list. The
 * address accessors read the entry at the cursor and return "" when it is out of range. shouldNext
 * reports whether the current entry has a negative cost, so the caller should move the cursor on.
 */
package cn.rongcloud.rtc.detector;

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
        return mediaServer;
    }

    public CopyOnWriteArrayList<PingResult> getPingResultList() {
        return pingResultList;
    }

    public boolean isValid() {
        return index < pingResultList.size();
    }

    public synchronized float costTime() {
        if (!isValid()) {
            // Once the cursor has run past the end, the last entry's cost is returned instead.
            return pingResultList.get(pingResultList.size() - 1).getCostTime();
        }
        return pingResultList.get(index).getCostTime();
    }

    public synchronized String detectorAdd() {
        if (index < 0 || index >= pingResultList.size()) {
            return "";
        }
        return pingResultList.get(index).getDetectorAdd();
    }

    public synchronized String probeAddr() {
        if (index < 0 || index >= pingResultList.size()) {
            return "";
        }
        return pingResultList.get(index).getProbeAddr();
    }

    public boolean shouldNext() {
        // True only when the cursor is inside the list and that entry's cost is below zero.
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
}
