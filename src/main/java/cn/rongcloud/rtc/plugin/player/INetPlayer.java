/*
 * Declares a network media player built on IPlayerBase. A caller fills a Builder with a URL, play
 * count, volume and surface, and hands it to play. Playback is then controlled with stop, pause,
 * resume, seek and setVolume, and read back through getDuration and getCurrentPosition. Events
 * return through the INetPlayerListener given to setListener.
 */
package cn.rongcloud.rtc.plugin.player;

import android.view.Surface;

public interface INetPlayer extends IPlayerBase {

    void play(Builder builder);

    void play(Builder builder, boolean localPlayer);

    void stopSync();

    void releaseSync();

    void stop();

    void pause();

    void resume();

    /**
     * This takes an int, while Builder.setVolume takes a float.
     */
    void setVolume(int volume);

    void seek(long position);

    void setListener(INetPlayerListener playerListener);

    long getDuration();

    long getCurrentPosition();

    public interface INetPlayerListener {
        void onPrepared();

        /**
         * The default forwards to the no-argument onPrepared and drops the media info, so
         * implementers that ignore it need only write onPrepared().
         */
        default void onPrepared(MediaInfo mediaInfo) {
            onPrepared();
        }

        void onError(int what);

        void onCompletion(int playNumber);

        void onPcm(byte[] out, int pcmSize, int sampleRate, int channel, int channelConfig, int playNumber);
    }

    /**
     * Carries the video width and height passed to onPrepared(MediaInfo).
     */
    class MediaInfo {
        public int mWidth;
        public int mHeight;
    }

    /**
     * Setters return this so calls can be chained before the builder is passed to play.
     */
    class Builder {
        String url;
        /**
         * Play count stays -1 and volume stays 0.0 unless their setters are called.
         */
        int count = -1;
        float volume = 0.0F;
        /**
         * Surface, like url, stays null unless its setter is called.
         */
        Surface surface;

        public Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPlayCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public String getUrl() {
            return this.url;
        }

        public int getPlayCount() {
            return this.count;
        }

        public float getVolume() {
            return this.volume;
        }

        public Builder setSurface(Surface surface) {
            this.surface = surface;
            return this;
        }

        public Surface getSurface() {
            return this.surface;
        }
    }
}
