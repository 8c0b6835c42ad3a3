/*
 * Result of one detection run: the manager address it came from, the time it ran and its entries.
 * MediaServerDetector judges cache freshness by pingTime and manager. It treats an empty manager,
 * an empty list or a pingTime of 0 as no cache.
 */
package cn.rongcloud.rtc.detector;

import java.util.ArrayList;
import java.util.List;

public class DetectorResultList {
    @Override
    public String toString() {
        return "DetectorResultList{" +
                "detectorManager='" + detectorManager + '\'' +
                ", pingTime=" + pingTime +
                ", resultList=" + resultList +
                '}';
    }

    private String detectorManager = "";

    /**
     * Compared with System.currentTimeMillis() in expired(), so it is in milliseconds.
     */
    public long pingTime = 0L;

    private List<DetectorResult> resultList = new ArrayList<>();

    public String getDetectorManager() {
        return detectorManager;
    }

    public void setDetectorManager(String detectorManager) {
        this.detectorManager = detectorManager;
    }

    public List<DetectorResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<DetectorResult> resultList) {
        this.resultList = resultList;
    }

    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

}
