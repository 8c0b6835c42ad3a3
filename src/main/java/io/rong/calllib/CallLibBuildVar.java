/*
 * Exposes the SDK version and platform name as constants.
 */
package io.rong.calllib;

public class CallLibBuildVar {
    /**
     * Reuses the generated build version name.
     */
    public static final String SDK_VERSION = BuildConfig.VERSION_NAME;
    public static final String SDK_PLATFORM = "Android";

}
