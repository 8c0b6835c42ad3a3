/*
 * Keeps the detector manager URL and the navigation JWT as static state read from the IM client.
 * updateNaviDetector replaces both only when both new values are non-empty, so the pair is always
 * assigned together. init calls it only while either value is still empty. getIpType reads the
 * ipType navigation preference separately.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;

import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IMLibRTCClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectorParser {

    private static final String TAG = "DetectorParser";

    private static String detectorManager;

    private static String jwt;

    public static String getDetectorManager() {
        return detectorManager;
    }

    public static String getJwt() {
        return jwt;
    }

    public static void init() {
        // Once both values are cached, later calls do not re-read them, and a refresh needs
        // updateNaviDetector.
        if (TextUtils.isEmpty(detectorManager) || TextUtils.isEmpty(jwt)) {
            updateNaviDetector();
        }
    }

    public static boolean updateNaviDetector() {
        String _detectorManager = parserDetectorManager();

        String _jwt = parserJWT();

        // On failure the previously cached values are kept.
        if (TextUtils.isEmpty(_detectorManager) || TextUtils.isEmpty(_jwt)) {
            return false;
        }

        detectorManager = _detectorManager;
        jwt = _jwt;

        return true;
    }

    private static String parserDetectorManager() {
        String detectorManagerNav = "";
        try {
            // The VoIP info is a JSON object whose callEngine array is scanned for the engine
            // entry. The first match ends the scan, and an absent detectorManager field gives an
            // empty string.
            String voIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();
            if (TextUtils.isEmpty(voIPInfo)) {
                FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
                return detectorManagerNav;
            }

            JSONObject jsonObject = new JSONObject(voIPInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("callEngine");

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject rtcInfo = (JSONObject) jsonArray.get(i);
                // 取 engineType 为 4 的引擎配置中的 detectorManager
                if (rtcInfo.getInt("engineType") == 4) {
                    detectorManagerNav = rtcInfo.optString("detectorManager");
                    return detectorManagerNav;
                }
            }
        } catch (Exception e) {
            // A missing callEngine array, a non-object element or a missing engineType all land
            // here and return an empty string.
            FinLog.e(TAG, "parseVoIPInfo error: " + e.getMessage());
        }

        return detectorManagerNav;
    }

    private static String parserJWT() {
        return IMLibRTCClient.getInstance().getNavJWT();
    }
    /**
     * 获取ip类型
     * @return 导航中的 ipType，缺失或无法解析时为 0
     */
    public static int getIpType(){
        String v = IMLibRTCClient.getInstance().getNavPreferenceValue("ipType");
        if(TextUtils.isEmpty(v)){
            return 0;
        }
        int type = 0;
        try {
            // A non-numeric value such as "v6" leaves type at 0.
            type = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return type;
    }
}
