/*
 * Contract for media server detection: start a run reporting through Callback, read the cached
 * result, clear failure state.
 */
package cn.rongcloud.rtc.detector;

public interface Detector {
    interface Callback<T> {
        void onSuccess(T data);

        void onFailed(int errorCode, String errorInfo);
    }

    void reset();

    DetectorResultList getDetectorCache();

    void detectorServer(Detector.Callback<DetectorResultList> callBack);

}
