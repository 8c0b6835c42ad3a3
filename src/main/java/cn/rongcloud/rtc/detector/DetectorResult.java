/*
 * Holds one detection entry: detector server, media server, cost and probe address, with only
 * probeAddr changeable after construction. MediaServerDetector writes these four fields to the
 * session cache and rebuilds entries from them.
 */
package cn.rongcloud.rtc.detector;

public class DetectorResult {
    private String detectorServer = "";
    private String mediaServer = "";
    /**
     * The cost is held in whole units; the cache reader rebuilds it with optInt.
     */
    private int costTime = 0;
    private String probeAddr;

    public DetectorResult(String detectorServer, String mediaServer, int costTime, String probeAddr) {
        this.detectorServer = detectorServer;
        this.mediaServer = mediaServer;
        this.costTime = costTime;
        this.probeAddr = probeAddr;
    }

    public void setProbeAddr(String probeAddr) {
        this.probeAddr = probeAddr;
    }

    public String getProbeAddr() {
        return probeAddr;
    }

    public String getDetectorServer() {
        return detectorServer;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public int getCostTime() {
        return costTime;
    }

    @Override
    public String toString() {
        return "DetectorResult{" +
                "bestDetectorServer='" + detectorServer + '\'' +
                ", bestMediaServer='" + mediaServer + '\'' +
                ", costTime=" + costTime+ '\'' +
                ", probeAddr=" + probeAddr +
                '}';
    }
}
