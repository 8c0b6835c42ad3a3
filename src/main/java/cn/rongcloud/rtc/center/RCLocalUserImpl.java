/*
 * Implements the local user's publish and subscribe calls by handing each one straight to the
 * RTCEngineImpl singleton. Single-stream calls are wrapped into one-item lists, and the default
 * variants build their list from the engine's current default streams. getStreams reads the
 * engine's published streams and hides the tiny video layer. Results arrive only through the
 * callbacks given to the engine.
 */
package cn.rongcloud.rtc.center;

import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The local user of a room. Its calls go to the engine, which runs them in the room state.
 */
public class RCLocalUserImpl extends RCUserImpl implements RCRTCLocalUser {

    public RCLocalUserImpl(String userId, String extra) {
        super(userId, extra);
    }

    /**
     * Builds a fresh list on each call, video first and then audio, skipping any default stream
     * the engine does not have. With neither stream the list is empty, and that empty list is
     * still passed to the engine.
     */
    private List<RCRTCOutputStream> defaultStreams() {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        if (engine.getDefaultVideoStream() != null) {
            streams.add(engine.getDefaultVideoStream());
        }
        if (engine.getDefaultAudioStream() != null) {
            streams.add(engine.getDefaultAudioStream());
        }
        return streams;
    }

    @Override
    public void publishDefaultStreams(IRCRTCResultCallback callBack) {
        // The list is taken at call time, so a default stream created later is not part of this
        // request.
        RTCEngineImpl.getInstance().publishStreams(defaultStreams(), callBack);
    }

    @Override
    public void unpublishDefaultStreams(IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unpublishStreams(defaultStreams(), callBack);
    }

    @Override
    public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().publishStreams(streams, callBack);
    }

    @Override
    public void publishStream(RCRTCOutputStream stream, IRCRTCResultCallback callBack) {
        // A one-item list lets the single-stream call share the engine's list path.
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        RTCEngineImpl.getInstance().publishStreams(streams, callBack);
    }

    @Override
    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unpublishStreams(streams, callBack);
    }

    @Override
    public void unpublishStream(RCRTCOutputStream stream, IRCRTCResultCallback callBack) {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        RTCEngineImpl.getInstance().unpublishStreams(streams, callBack);
    }

    @Override
    public void publishDefaultLiveStreams(IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        // Live publishing of the default streams reports an RCRTCLiveInfo instead of a plain
        // success.
        RTCEngineImpl.getInstance().publishDefaultLiveStreams(defaultStreams(), callBack);
    }

    @Override
    public void unpublishDefaultLiveStreams(IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unpublishDefaultLiveStreams(defaultStreams(), callBack);
    }

    @Override
    public void publishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        RTCEngineImpl.getInstance().publishLiveStreams(streams, callBack);
    }

    @Override
    public void unpublishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unpublishLiveStreams(streams, callBack);
    }

    @Override
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        // This overload only reports success or failure; the one below also returns the streams
        // through its data callback.
        RTCEngineImpl.getInstance().subscribeStreams(streams, callBack);
    }

    @Override
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback<List<RCRTCInputStream>> callBack) {
        RTCEngineImpl.getInstance().subscribeStreams(streams, callBack);
    }

    @Override
    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unsubscribeStreams(streams, callBack);
    }

    @Override
    public void subAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribeList, List<? extends RCRTCInputStream> unsubscribeList, IRCRTCResultCallback callBack) {
        // Both lists go to the engine in one call, not as a subscribe followed by an unsubscribe.
        RTCEngineImpl.getInstance().subAndUnsubscribeStreams(subscribeList, unsubscribeList, callBack);
    }

    @Override
    public List<RCRTCOutputStream> getStreams() {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        for (IStreamResource stream : RTCEngineImpl.getInstance().getPublishedStreams()) {
            // The camera's tiny layer is sent with it, not a stream of its own.
            if (!(stream instanceof RCTinyVideoOutStream)) {
                // The cast assumes every published stream other than the tiny layer is an
                // RCRTCOutputStream; any other kind would throw ClassCastException.
                streams.add((RCRTCOutputStream) stream);
            }
        }
        return streams;
    }
}
