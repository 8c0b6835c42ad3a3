/*
 * Mutable record of the player name, the audio and video decoder strings, and an RCMediaMeta.
 */
package cn.rongcloud.rtc.media.player;

public class MediaInfo {
  public String mMediaPlayerName;
  public String mAudioDecoderImpl;
  public String mVideoDecoderImpl;
  public RCMediaMeta mMeta;
  public String mAudioDecoder;
  public String mVideoDecoder;
}
