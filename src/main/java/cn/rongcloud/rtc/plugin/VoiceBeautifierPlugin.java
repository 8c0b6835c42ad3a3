/*
 * Declares a voice-beauty plug-in lifecycle over ByteBuffer audio, configured by start's format
 * arguments, plus a server on/off switch.
 */
package cn.rongcloud.rtc.plugin;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * 语音美声插件
 */
public interface VoiceBeautifierPlugin {

    void init(Context context);

    void start(int sampleRate, int channel, int sampleCount);

    boolean process(ByteBuffer buffer, int timeStamp);

    void stop();

    void unInit();

    void setServerConfig(ServerConfig serverConfig);

    class ServerConfig {
        public boolean isOpen;
    }
}
