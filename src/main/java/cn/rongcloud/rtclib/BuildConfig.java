package cn.rongcloud.rtclib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "cn.rongcloud.rtclib";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "cn.rongcloud.rtclib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20220223;
  public static final String VERSION_NAME = "5.1.17.50";
  public static final int IMSDK_IS_PRIVATE_SDK = 20211027;
}
