// Stands in for the native media player's surface-texture host type (used only as a type).
package cn.rongcloud.rtc.media.player;

public interface ISurfaceTextureHost {
}
