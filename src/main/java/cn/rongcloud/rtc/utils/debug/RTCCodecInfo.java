/*
 * Lists every codec the device reports as plain text, one line per codec, for debugging.
 */
package cn.rongcloud.rtc.utils.debug;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;

/**
 * 设备上的编解码器列表，每行一个：encoder|decoder 名称 [类型...]
 */
public class RTCCodecInfo {

    public static String getMediaCodecInfo() {
        StringBuilder builder = new StringBuilder();
        // ALL_CODECS includes every codec, not only those for regular playback; a line looks like
        // "encoder NAME [video/avc]".
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            builder.append(info.isEncoder() ? "encoder " : "decoder ")
                .append(info.getName()).append(' ')
                .append(Arrays.toString(info.getSupportedTypes())).append('\n');
        }
        return builder.toString();
    }
}
