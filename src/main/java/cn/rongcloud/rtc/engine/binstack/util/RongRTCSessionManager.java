/*
 * Singleton wrapper over a private SharedPreferences file, storing and reading string, long,
 * boolean, int and float values. The preferences object is set by init, or lazily by inspect from
 * RongRTCContext.appContext. Every write uses commit, so it completes synchronously. If neither
 * source is available, the field stays null and every accessor throws NullPointerException.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rtc.engine.context.RongRTCContext;

public class RongRTCSessionManager {

    private final String TAG="RongRTCSessionManager";
    private static final String RONGRTC_SETTIONS = "RONGRTC_SETTIONS";

    public static final String CMP_TIME="CMP_TIME";
    public static final String CMP_RESULT="CMP_RESULT";
    public static final String SNIFFER_TIME="SNIFFER_TIME";
    public static final String SNIFFER_RESULT="SNIFFER_RESULT";

    /**
     * The field is static, so init affects the single shared instance whether it runs before or
     * after getInstance.
     */
    private static SharedPreferences sharedPreferences;
    private static final RongRTCSessionManager sessionManager = new RongRTCSessionManager();

    public static RongRTCSessionManager getInstance() {
        return sessionManager;
    }

    /**
     * Mode 0 is private mode. Calling init again replaces any preferences already set.
     */
    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(RONGRTC_SETTIONS, 0);
    }

    /**
     * Returns the stored value so a caller can store and use it in one expression.
     */
    public String put(String key, String value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        return value;
    }

    /**
     * The Long is unboxed, so a null value throws NullPointerException before anything is written.
     */
    public long put(String key, Long value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
        return value;
    }


    public boolean put(String key, Boolean value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return value;
    }


    public String getString(String key) {
        inspect();
        // The preferences are read twice, once for the log line and once for the return value. A
        // missing key yields "".
        FinLog.i(TAG,"getString with key == "+key+"  &result == "+sharedPreferences.getString(key, ""));
        return sharedPreferences.getString(key, "");
    }

    public Boolean getBoolean(String key) {
        inspect();
        return sharedPreferences.getBoolean(key, false);
    }

    public Long getLong(String key) {
        inspect();
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return sharedPreferences.getLong(key, 0);
    }

    public String getString(String key, String defValue) {
        inspect();
        return sharedPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        inspect();
        return sharedPreferences.getInt(key, defValue);
    }

    public boolean getBool(String key, boolean defValue) {
        inspect();
        return sharedPreferences.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        inspect();
        return sharedPreferences.getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        inspect();
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        inspect();
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public void putBool(String key, boolean value) {
        inspect();
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void putFloat(String key, float value) {
        inspect();
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    /**
     * Fills the preferences only while they are unset, so an earlier init is never replaced.
     */
    private void inspect() {
        if (null == sharedPreferences && RongRTCContext.appContext != null) {
            sharedPreferences = RongRTCContext.appContext.getSharedPreferences(RONGRTC_SETTIONS, 0);
        }
    }
}
