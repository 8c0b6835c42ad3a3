package cn.rongcloud.rtc.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cn.rongcloud.rtc.core.Camera1Enumerator;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import io.rong.imlib.IMLibRTCClient;

/**
 * The newer generation's helpers; the sniffer helpers of the older one are inherited.
 */
public class RongRTCUtils extends cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils {
    private static final String TAG = "RongRTCUtils";

    public static int cameraId = -1;
    public static boolean customFPS = false;
    public static boolean customRate = false;

    public static String StringFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * @return the camera device name chosen by {@link #cameraId}: empty when none is chosen,
     * "Unknown" when the device has no such camera
     */
    public static String getDeviceName() {
        if (cameraId < 0) {
            return "";
        }
        String[] names = new Camera1Enumerator().getDeviceNames();
        return cameraId < names.length ? names[cameraId] : "Unknown";
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * @return keys 以 | 连接，如 k1|k2|k3
     */
    public static String append(String... keys) {
        return TextUtils.join("|", keys);
    }

    public static String createInviteSessionId() {
        return UUID22.getUUID22();
    }

    public static int getObjectHashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * @param extra 用户数据中的 extra，来自其它房间的用户带有其来源房间号 roomId
     */
    public static String getUserProfile(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            return new JSONObject(extra).optString("roomId", null);
        } catch (Exception e) {
            FinLog.e(TAG, "getUserProfile: " + e.getMessage());
            return null;
        }
    }

    /**
     * @param networkState NetUtils.getNetworkState 的返回值
     */
    public static String getNetWorkName(int networkState) {
        switch (networkState) {
            case NetUtils.NETWORK_WIFI:
                return "wlan";
            case NetUtils.NETWORK_2G:
                return "2G";
            case NetUtils.NETWORK_3G:
                return "3G";
            case NetUtils.NETWORK_4G:
                return "4G";
            default:
                return "unknown";
        }
    }

    /**
     * @param jwt 为 null 时取导航下发的 JWT
     * @return jwt 及其 exp（秒），解析失败时 exp 为 0
     */
    public static Pair<String, Long> parseJWT(String jwt) {
        if (jwt == null) {
            jwt = IMLibRTCClient.getInstance().getNavJWT();
        }
        long exp = 0;
        try {
            String[] parts = jwt.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            exp = new JSONObject(new String(payload, "UTF-8")).optLong("exp", 0);
        } catch (Exception e) {
            FinLog.e(TAG, "parseJWT: " + e.getMessage());
        }
        return new Pair<>(jwt, exp);
    }
}
