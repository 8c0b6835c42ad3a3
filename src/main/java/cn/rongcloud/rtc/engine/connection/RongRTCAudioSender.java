/*
 * Holds the sample rate and channel count for sent audio, along with an audio record reference
 * that callers can set.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.voiceengine.RongRtcAudioRecord;

public class RongRTCAudioSender {
    RongRtcAudioRecord blinkAudioRecord;
    private int sampleRate;
    private int channel;

    public RongRTCAudioSender(int sampleRate, int channel) {
        this.sampleRate = sampleRate;
        // A channel count outside 1 to 2 is ignored and the field stays 0, which getChannel then
        // reports as 1.
        if (channel > 0 && channel <= 2) {
            this.channel = channel;
        }
    }

    public void send(byte[] buffer, int size) {

    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        if (channel != 0) {
            return channel;
        }
        return 1;
    }

    public void setBlinkAudioRecord(RongRtcAudioRecord audioRecord) {
        this.blinkAudioRecord = audioRecord;
    }
}
