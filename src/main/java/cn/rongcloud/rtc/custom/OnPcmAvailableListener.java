package cn.rongcloud.rtc.custom;

/**
 * Decoded PCM. The decoders call the timed forms; a listener implements either the plain forms
 * (onPcm(byte[]), onEnd()) or the timed ones with the end of each loop.
 */
public interface OnPcmAvailableListener {
    default void onPcm(byte[] pcm) {
    }

    default void onEnd() {
    }

    default void onPcm(byte[] pcm, long timeUs) {
        onPcm(pcm);
    }

    default void onPcmEnd() {
        onEnd();
    }

    default void onOneLoopEnd() {
    }
}
