/*
 * Declares call controls: ending the call, switching camera and speaker, muting audio and video,
 * and getting the connection client for a user id.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.media.RongRTCConnectionClient;

public interface AudioVideoClientOperator {
    void hangup();

    void switchCamera();

    void switchSpeaker(boolean enabled);

    void muteAudio(boolean enabled);

    void muteVideo(boolean enabled);

    RongRTCConnectionClient getRongRTCConnection(String userId);
}
