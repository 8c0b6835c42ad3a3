package cn.rongcloud.rtc.media.player;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.rongcloud.rtc.media.player";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.2.4";
}
