package cn.rongcloud.rtc.signal;

/**
 * Told when the media server hands out a new UDP obfuscation key.
 */
public interface IUpdateUdpObfuscationKeyListener {
    void onUpdate(String data);
}
