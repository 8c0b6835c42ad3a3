/*
 * Classifies the active network into integer codes for none, Wi-Fi, 2G, 3G, 4G or generic mobile.
 * getNetworkStrState turns that code into a name through RongRTCUtils.getNetWorkName, and
 * getOperatorNames reads the carrier name from the telephony service.
 */
package cn.rongcloud.rtc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;

    public static int getNetworkState(Context context) {
        // A null context, a missing ConnectivityManager or no active network all yield
        // NETWORK_NONE.
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet is reported as NETWORK_WIFI, so callers cannot tell the two apart.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        // For any other network type the radio subtype decides the generation, e.g. HSPAP gives
        // NETWORK_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Any subtype not listed, such as NETWORK_TYPE_NR or an unknown one, falls back to
            // NETWORK_MOBILE.
            default:
                return NETWORK_MOBILE;
        }
    }

    public static String getNetworkStrState(Context context) {
        return RongRTCUtils.getNetWorkName(getNetworkState(context));
    }

    /**
     * 运营商名称
     */
    public static String getOperatorNames(Context context) {
        // Unlike getNetworkState this expects a non-null context; a null or empty operator name
        // becomes "unknown".
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }
}
