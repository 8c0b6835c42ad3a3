/*
 * Holds process-wide media settings behind one lazily created instance: codec flags and color
 * values, an OpenSL ES blacklist flag, and user camera parameters. Callers pass codec values in by
 * string key through setCodecConfig and read them back through the typed getters. release returns
 * the codec values and the blacklist flag to their defaults but leaves the camera map as it is.
 */
package cn.rongcloud.rtc.utils.debug;

import cn.rongcloud.rtc.utils.FinLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RTCDevice {
    private static final String TAG = "RTCDevice";
    private boolean blacklistDeviceForOpenSLESUsage = true;

    /**
     * Codec settings are static, and their starting values match what release restores.
     */
    private static boolean highProfile = true;
    private static boolean hwEncode = true;
    private static boolean hwDecode = true;
    private static int enCodeColor = 0;
    private static int deCodeColor = 0;
    private static boolean isTexture = true;
    private Map<String, String> mUserCustomizedCameraParameter = new HashMap<>();

    /**
     * The JVM creates the instance the first time getInstance touches this holder class, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingleHolder {
        static RTCDevice rtcDevice = new RTCDevice();
    }

    public static RTCDevice getInstance() {
        return SingleHolder.rtcDevice;
    }

    private RTCDevice() {
    }

    /**
     * These are the keys setCodecConfig looks for: the color keys need Integer values and the rest
     * need Boolean values.
     */
    public static class CodecCofig {
        public static final String highProfile = "highProfile";
        public static final String hwEncode = "hwEncode";
        public static final String hwDecode = "hwDecode";
        public static final String enCodeColor = "enCodeColor";
        public static final String deCodeColor = "deCodeColor";
        public static final String isTexture = "isTexture";
    }

    public void setCodecConfig(final Map<String, Object> map) {
        // A null or empty map changes nothing and logs nothing.
        if (null != map && 0 != map.size()) {
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            Iterator<Map.Entry<String, Object>> it = entrySet.iterator();
            Map.Entry<String, Object> entry = null;
            try {
                while (it.hasNext()) {
                    entry = it.next();
                    // Keys that match no constant are skipped.
                    switch (entry.getKey()) {
                        case CodecCofig.highProfile:
                            // A value of the wrong type, such as the string "true", throws
                            // ClassCastException, and a null value fails on unboxing. The catch
                            // below then ends the loop, so entries handled earlier in map
                            // iteration order stay applied and later ones are lost.
                            highProfile = (boolean) entry.getValue();
                            break;
                        case CodecCofig.hwEncode:
                            hwEncode = (boolean) entry.getValue();
                            break;
                        case CodecCofig.hwDecode:
                            hwDecode = (boolean) entry.getValue();
                            break;
                        case CodecCofig.enCodeColor:
                            enCodeColor = (int) entry.getValue();
                            break;
                        case CodecCofig.deCodeColor:
                            deCodeColor = (int) entry.getValue();
                            break;
                        case CodecCofig.isTexture:
                            isTexture = (boolean) entry.getValue();
                            break;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // Logs the resulting values even after a failed entry.
            FinLog.i(TAG, "highProfile :" + highProfile +" , hwEncode :" + hwEncode +" , hwDecode :" + hwDecode +
                    " , enCodeColor :" + enCodeColor +" , deCodeColor :" + deCodeColor +" , isTexture :" + isTexture);
        }
    }

    public boolean isHighProfile() {
        return highProfile;
    }
    public boolean isHwEncode() {
        return hwEncode;
    }

    public boolean isHwDecode() {
        return hwDecode;
    }

    public int getEnCodeColor() {
        return enCodeColor;
    }

    public int getDeCodeColor() {
        return deCodeColor;
    }

    public boolean isTexture() {
        return isTexture;
    }

    /**
     * 设备是否被列入 OpenSL ES 使用黑名单
     */
    public boolean isBlacklistDeviceForOpenSLESUsage() {
        return blacklistDeviceForOpenSLESUsage;
    }

    public void setBlacklistDeviceForOpenSLESUsage(boolean blacklistDeviceForOpenSLESUsage) {
        FinLog.i(TAG, "blacklistDeviceForOpenSLESUsage :" + blacklistDeviceForOpenSLESUsage);
        this.blacklistDeviceForOpenSLESUsage = blacklistDeviceForOpenSLESUsage;
    }

    public String getMediaCodecInfo() {
        // Delegates to RTCCodecInfo.
        return RTCCodecInfo.getMediaCodecInfo();
    }

    /**
     * The camera parameter map is not cleared here.
     */
    public void release() {
        blacklistDeviceForOpenSLESUsage = true;
        highProfile = true;
        hwEncode = true;
        hwDecode = true;
        enCodeColor = 0;
        deCodeColor = 0;
        isTexture = true;
    }

    public void setUserCustomizedCameraParameter(Map<String, String> userCustomizedCameraParameter) {
        if (mUserCustomizedCameraParameter != null) {
            // Copying first matters when the argument is the map returned by the getter: clear
            // would empty it before putAll, leaving nothing. A null argument throws
            // NullPointerException from the HashMap constructor.
            Map<String, String> entries = new HashMap<>(userCustomizedCameraParameter);
            mUserCustomizedCameraParameter.clear();
            mUserCustomizedCameraParameter.putAll(entries);
        }
    }

    /**
     * Returns the live map, so a caller's edits change the stored parameters.
     */
    public Map<String, String> getmUserCustomizedCameraParameter() {
        return mUserCustomizedCameraParameter;
    }

}
