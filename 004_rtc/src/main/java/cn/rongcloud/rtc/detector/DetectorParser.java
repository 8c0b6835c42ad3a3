/*
 * Holds the detector manager address and the navigation JWT in static fields shared by every
 * caller; both are read from the IM client. updateNaviDetector re-reads them and replaces both
 * only when both are non-empty, so a partial read keeps the previous pair. init does that only
 * while either field is still empty.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;

import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IMLibRTCClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectorParser {
    private static final String TAG = "DetectorParser";
    //探测管理服务
    private static String detectorManager;
    private static String jwt;

    public static String getDetectorManager() {
        return detectorManager;
    }

    public static String getJwt() {
        return jwt;
    }

    public static void init() {
        // MediaServerDetector calls this before each detection, so the IM client is queried again
        // only until both values have been obtained once.
        if (TextUtils.isEmpty(detectorManager) || TextUtils.isEmpty(jwt)) {
            updateNaviDetector();
        }
    }

    public static boolean updateNaviDetector() {
        String _detectorManager = parserDetectorManager();
        String _jwt = parserJWT();
        if (TextUtils.isEmpty(_detectorManager) || TextUtils.isEmpty(_jwt)) {
            return false;
        }
        detectorManager = _detectorManager;
        jwt = _jwt;
        return true;
    }

    /**
     * Searches the "callEngine" array of the VoIP info JSON for the first entry whose engineType
     * is 4 and returns its "detectorManager" string. A missing key, absent info or any parse error
     * gives "".
     */
    private static String parserDetectorManager() {
        String detectorManagerNav = "";
        try {
            String voipInfo = IMLibRTCClient.getInstance().getVoIPInfo();
            if (TextUtils.isEmpty(voipInfo)) {
                FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
                return detectorManagerNav;
            }
            JSONObject jsonObject = new JSONObject(voipInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("callEngine");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rtcInfo = (JSONObject) jsonArray.get(i);
                if (rtcInfo.getInt("engineType") == 4) {
                    detectorManagerNav = rtcInfo.optString("detectorManager");
                    break;
                }
            }
        } catch (Exception e) {
            FinLog.e(TAG, "parseVoIPInfo error: " + e.getMessage());
        }

        return detectorManagerNav;
    }

    private static String parserJWT() {
        String naviJwt = IMLibRTCClient.getInstance().getNavJWT();
        return naviJwt;
    }

}
