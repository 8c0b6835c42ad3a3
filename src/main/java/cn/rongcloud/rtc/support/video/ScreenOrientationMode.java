package cn.rongcloud.rtc.support.video;

/**
 * 屏幕方向类型
 */
public enum ScreenOrientationMode{
    // 竖屏
    SCREEN_ORIENTATION_PORTRAIT,
    // 横屏
    SCREEN_ORIENTATION_LANDSCAPE,
}
