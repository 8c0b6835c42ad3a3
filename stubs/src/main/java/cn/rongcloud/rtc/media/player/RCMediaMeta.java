// Stands in for the native media player's stream metadata.
package cn.rongcloud.rtc.media.player;

import java.util.ArrayList;

public class RCMediaMeta {
    public IjkStreamMeta mVideoStream;
    public ArrayList<IjkStreamMeta> mStreams = new ArrayList<>();

    public static class IjkStreamMeta {
        public String mType;
        public int mWidth;
        public int mHeight;
        public int mFpsNum;
        public int mFpsDen;
        public int mSampleRate;
        public long mChannelLayout;
    }
}
