/*
 * The one-argument d, i and e log under the tag BinStack through the parent's two-argument
 * methods. e(tag, Exception) logs the exception's text and its stack trace.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.util.Log;

public class FinLog extends cn.rongcloud.rtc.utils.FinLog {

    private static final String TAG = "BinStack";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
