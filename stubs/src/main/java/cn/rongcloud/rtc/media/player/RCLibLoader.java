// Stands in for the native media player's library loader type that RCMediaPlayer.loadLibrariesOnce takes.
package cn.rongcloud.rtc.media.player;

public interface RCLibLoader {
}
