/*
 * Keeps a static registry of `AudioFreezeRate` trackers, one per bound audio track id, and passes
 * each received audio frame to all of them. `bindAudioTrack` creates a tracker and registers it
 * with `FreezeTimer`, and `unbindAudioTrack` removes it from both. Copy-on-write lists let
 * `dispatchOnFrame` iterate a snapshot while tracks are bound or unbound.
 */
package cn.rongcloud.rtc.freeze;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.core.AudioFrame;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.freeze.impl.AudioFreezeRate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioTrackDispatcher {
    private static AudioFreezeRate audioFreezeRate = null;
    private static AudioTrack dispatchOnFrameTrack = null;
    private static List<AudioFreezeRate> sAudioTracks = new CopyOnWriteArrayList<>();
    private static List<String> sAudioTrackIds = new CopyOnWriteArrayList<>();

    /**
     * Tracks whose id begins with the first local output stream id are skipped, and so are ids
     * already bound. For the id "abc_audio" the tracker gets the stream id "abc"; every "_audio"
     * in the id is removed.
     */
    public static void bindAudioTrack(String id) {

        RCRTCRoom room = RCRTCEngine.getInstance().getRoom();
        if (null == room) {
            return;
        }

        RCRTCLocalUser localUser = room.getLocalUser();
        if (null != localUser) {
            List<RCRTCOutputStream> streams = localUser.getStreams();
            if (null != streams) {
                if (!streams.isEmpty()) {
                    RCRTCOutputStream rcrtcStream = streams.get(0);
                    String streamId = rcrtcStream.getStreamId();
                    if (id.startsWith(streamId)) {
                        return;
                    }
                }
            }
        }
        if (sAudioTrackIds.contains(id)) {
            return;
        }
        AudioFreezeRate audioFreezeRate = new AudioFreezeRate(RCRTCMediaType.AUDIO, id.replace("_audio", ""));
        sAudioTracks.add(audioFreezeRate);
        sAudioTrackIds.add(id);
        FreezeTimer.getInstance().addFreezeStatistics(RCRTCMediaType.AUDIO, audioFreezeRate);
    }

    /**
     * Every bound tracker receives every frame, whichever track the frame came from.
     */
    public static void dispatchOnFrame(AudioFrame frame) {
        if (sAudioTracks.isEmpty()) {
            return;
        }
        for (AudioFreezeRate audioFreezeRate : sAudioTracks) {
            audioFreezeRate.onFrame(frame);
        }
    }

    /**
     * Trackers are matched by their stream id, which is the id with "_audio" removed. Removing the
     * id afterwards lets the same id be bound again.
     */
    public static void unbindAudioTrack(String id) {
        String trackId = id.replace("_audio", "");
        for (AudioFreezeRate audioFreezeRate : sAudioTracks) {
            if (!TextUtils.isEmpty(trackId) && trackId.equals(audioFreezeRate.getStreamId())) {
                FreezeTimer.getInstance().removeFreezeStatistic(RCRTCMediaType.AUDIO, audioFreezeRate);
                sAudioTracks.remove(audioFreezeRate);
            }
        }
        sAudioTrackIds.remove(id);
    }
}
