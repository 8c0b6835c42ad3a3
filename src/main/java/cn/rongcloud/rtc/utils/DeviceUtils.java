/*
 * Returns the device model name reported by android.os.Build.
 */
package cn.rongcloud.rtc.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getBuildModel() {
        return Build.MODEL;
    }
}
