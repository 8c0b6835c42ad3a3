package cn.rongcloud.rtc.detector;

import java.util.HashMap;

/**
 * Measures the detector addresses of each media server and reports the usable ones.
 */
public abstract class DetectorHandler {
    public abstract void detector(HashMap<String, MediaServerDetector.AddressBean> detectorMap,
                                  Detector.Callback<DetectorResultList> callback);
}
