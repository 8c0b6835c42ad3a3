/*
 * Publishes and subscribes streams over one peer connection, in offer/answer rounds with the media
 * server. To publish, it first binds tracks and groups them into local media streams. exchange
 * then creates an offer, sends it with the full publish and subscribe lists through the signal
 * manager, and sets the answer; a failed publish rolls back the streams it added. Subscribing and
 * unsubscribing only renegotiate with adjusted lists. Live subscriptions use the same offer path
 * with a separate signal call and record the live session, so that release can quit it before
 * closing the connection.
 */
package cn.rongcloud.rtc.webrtc;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCRTCLiveInfoImpl;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.proxy.ReConnectTool;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.SubscribeLiveDataResult;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.UUID22;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Publish and subscribe over one connection: local tracks are added to or removed from the
 * connection, then an offer is exchanged with the media server, which answers with what is
 * published and subscribed. Every call blocks until the answer is set, so callers run them one at
 * a time off the engine thread.
 */
public class RTCPubSubManager {
    private static final String TAG = "RTCPubSubManager";
    private static final String TINY = "_tiny";
    private final RTCConnectionHolder mConnection;
    private final String mUserId;
    private final PeerConnectionFactoryHolder mFactory;
    /**
     * Upper bound on the streams subscribed in one exchange; a longer list fails before any offer
     * is made.
     */
    private final int mRemoteTracksCount;
    private final RTCStatusReportManager mStatusReport;
    /**
     * Names this client's live subscription to the media server.
     */
    private final String mClientSessionId = UUID22.getUUID22();
    /**
     * Local media streams by stream id ("userId_tag"); audio and video of one tag share one.
     */
    private final Map<String, MediaStream> mLocalStreams = new LinkedHashMap<>();
    /**
     * Set only after a live subscription succeeds; release uses the three live fields to quit that
     * session.
     */
    private String mLiveUrl;
    private int mLiveMediaType;
    /**
     * Null before the first live subscription; the server's value is sent back with each later
     * one.
     */
    private String mLiveServerSessionId;

    public RTCPubSubManager(RTCConnectionHolder connection, String userId, PeerConnectionFactoryHolder factory,
                            int remoteTracksCount, RTCStatusReportManager statusReport) {
        this.mConnection = connection;
        this.mUserId = userId;
        this.mFactory = factory;
        this.mRemoteTracksCount = remoteTracksCount;
        this.mStatusReport = statusReport;
    }

    private List<IStreamResource> merge(List<? extends IStreamResource> first, List<? extends IStreamResource> second) {
        // Keeps order and treats null as empty. Entries of second are added only if no equal entry
        // is present, so [a,b] and [b,c] give [a,b,c], while duplicates inside first stay;
        // merge(x, null) is a plain copy.
        List<IStreamResource> list = new ArrayList<>();
        if (first != null) {
            list.addAll(first);
        }
        if (second != null) {
            for (IStreamResource stream : second) {
                if (!list.contains(stream)) {
                    list.add(stream);
                }
            }
        }
        return list;
    }

    /**
     * A tiny video stream goes out as its own media stream, "userId_tag_tiny".
     */
    static String mediaStreamId(IStreamResource stream) {
        // Only a local video resource of type TINY gets the suffix; audio with the same tag shares
        // the plain id.
        boolean tiny = stream instanceof ILocalVideoStreamResource
                && ((ILocalVideoStreamResource) stream).getStreamType() == RCRTCStreamType.TINY;
        return tiny ? stream.getStreamId() + TINY : stream.getStreamId();
    }

    private synchronized void addLocalStream(IStreamResource stream) {
        // Does nothing if the stream already has a track, so adding a published stream again
        // reuses that track.
        mFactory.bindingTrack(stream);
        MediaStreamTrack track = stream.getTrack();
        String id = mediaStreamId(stream);
        MediaStream mediaStream = mLocalStreams.get(id);
        // An existing media stream is taken off the connection and added back below, so the
        // connection picks up its changed set of tracks.
        if (mediaStream != null) {
            mConnection.removeStream(mediaStream);
        } else {
            mediaStream = mFactory.getFactory().createLocalMediaStream(id);
            mLocalStreams.put(id, mediaStream);
        }
        // The contains checks keep a track from being added twice when a stream is added again, as
        // after a reconnect.
        if (track instanceof VideoTrack && !mediaStream.videoTracks.contains(track)) {
            mediaStream.addTrack((VideoTrack) track);
        } else if (track instanceof AudioTrack && !mediaStream.audioTracks.contains(track)) {
            mediaStream.addTrack((AudioTrack) track);
        }
        mConnection.addStream(mediaStream);
        // Video capture starts only after the track is on the connection.
        if (stream instanceof ILocalVideoStreamResource) {
            ((ILocalVideoStreamResource) stream).start();
        }
    }

    private synchronized void removeLocalStream(IStreamResource stream) {
        MediaStream mediaStream = mLocalStreams.get(mediaStreamId(stream));
        MediaStreamTrack track = stream.getTrack();
        // A stream that was never added, or that has no track, is ignored.
        if (mediaStream == null || track == null) {
            return;
        }
        mConnection.removeStream(mediaStream);
        // Capture stops before the track is taken out.
        if (stream instanceof ILocalVideoStreamResource) {
            ((ILocalVideoStreamResource) stream).stop();
        }
        if (track instanceof VideoTrack) {
            mediaStream.removeTrack((VideoTrack) track);
        } else if (track instanceof AudioTrack) {
            mediaStream.removeTrack((AudioTrack) track);
        }
        // An emptied media stream is dropped and disposed; one that still holds its other track is
        // put back on the connection.
        if (mediaStream.audioTracks.isEmpty() && mediaStream.videoTracks.isEmpty()) {
            mLocalStreams.remove(mediaStreamId(stream));
            mediaStream.dispose();
        } else {
            mConnection.addStream(mediaStream);
        }
    }

    /**
     * One offer/answer with the media server for the given published and subscribed streams.
     */
    private AsyncResult<ExchangeSDPDataResult> exchange(MediaCommonParams event,
                                                       List<? extends IStreamResource> pubStreams,
                                                       List<? extends IStreamResource> subStreams) {
        // With a cap of 4, five subscribed streams fail with a parameter error without touching
        // the connection.
        if (subStreams != null && subStreams.size() > mRemoteTracksCount) {
            return AsyncResult.<ExchangeSDPDataResult>create(RTCErrorCode.RongRTCCodeParameterError).getResult();
        }
        SessionDescription offer = mConnection.createOffer();
        if (offer == null) {
            return AsyncResult.<ExchangeSDPDataResult>create(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError).getResult();
        }
        // A null subscribe list is sent as empty; pubStreams are sent as given.
        AsyncResult<ExchangeSDPDataResult> result = SignalManager.getInstance().syncSendSDPOffer(event.getRoomId(), offer,
                event.getClientSessionId(), pubStreams, subStreams == null ? Collections.<IStreamResource>emptyList() : subStreams,
                event.getRoomType(), null, null);
        if (result.isFailed()) {
            return result;
        }
        // A failure to set the answer returns its own error code in place of the server's result.
        RTCErrorCode code = mConnection.setRemoteDescription(result.getData().getRemoteDescription());
        if (code != RTCErrorCode.OK) {
            return AsyncResult.<ExchangeSDPDataResult>create(code).getResult();
        }
        return result;
    }

    public void publishStreams(List<? extends IStreamResource> allPubOldStreams, List<? extends IStreamResource> output,
                               List<? extends IStreamResource> allSubOldStreams,
                               MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event) {
        // Tracks are added before the offer is created, so the offer includes them.
        for (IStreamResource stream : output) {
            addLocalStream(stream);
        }
        AsyncResult<ExchangeSDPDataResult> result = exchange(event,
                merge(allPubOldStreams, output), allSubOldStreams);
        if (result.isFailed()) {
            for (IStreamResource stream : output) {
                // Rollback removes only streams that were not published before, so a failed
                // republish leaves the old ones in place.
                if (allPubOldStreams == null || !allPubOldStreams.contains(stream)) {
                    removeLocalStream(stream);
                }
            }
            event.onFailed(result.getErrorCode());
            return;
        }
        event.onSuccess(new Pair<>(result.getData().getPublishList(),
                getLiveInfo(event.getRoomId(), result.getData().getLiveUrls())));
    }

    /**
     * The live urls of the answer: "liveUrl" and "configUrl"; null when the answer has none.
     */
    private RCRTCLiveInfo getLiveInfo(String roomId, JSONObject urls) {
        if (urls == null) {
            return null;
        }
        // When a key is missing, liveUrl falls back to null and configUrl to an empty string.
        return new RCRTCLiveInfoImpl(roomId, urls.optString("liveUrl", null), mUserId, urls.optString("configUrl"));
    }

    public void unpublishedStreams(List<? extends IStreamResource> allPubStreams, List<? extends IStreamResource> allSubOldStreams,
                                   List<? extends IStreamResource> unpublishedStreams, MediaCommonParams<List<MediaResourceInfo>> event) {
        // A copy of the published list; each unpublished stream is removed once by equals, and its
        // track is taken off before negotiating. Nothing is restored on failure.
        List<IStreamResource> remaining = merge(allPubStreams, null);
        for (IStreamResource stream : unpublishedStreams) {
            remaining.remove(stream);
            removeLocalStream(stream);
        }
        AsyncResult<ExchangeSDPDataResult> result = exchange(event, remaining, allSubOldStreams);
        if (result.isFailed()) {
            event.onFailed(result.getErrorCode());
            return;
        }
        event.onSuccess(result.getData().getPublishList());
    }

    public void subscribeStreams(List<? extends IStreamResource> allPubStreams, List<? extends IStreamResource> streams,
                                 MediaCommonParams event) {
        // allPubStreams stay the publish list, so the offer keeps the current publications.
        AsyncResult<ExchangeSDPDataResult> result = exchange(event, allPubStreams, streams);
        if (result.isFailed()) {
            event.onFailed(result.getErrorCode());
            return;
        }
        event.onSuccess(result.getData());
    }

    public void unsubscribeStreams(List<? extends IStreamResource> allPubStreams, List<? extends IStreamResource> allSubOldStreams,
                                   List<? extends IStreamResource> unSubStreams, boolean needExchangeSDP, MediaCommonParams event) {
        List<IStreamResource> remaining = merge(allSubOldStreams, null);
        // Every entry equal to one in unSubStreams is removed; unSubStreams must not be null,
        // since removeAll rejects null.
        remaining.removeAll(unSubStreams);
        exchangeRemoteSDP(needExchangeSDP, allPubStreams, remaining, event);
    }

    public void exchangeRemoteSDP(boolean needExchangeSDP, List<? extends IStreamResource> allPubStreams,
                                  List<? extends IStreamResource> allSubStreams, MediaCommonParams event) {
        // Without renegotiation the event succeeds at once with null data.
        if (!needExchangeSDP) {
            event.onSuccess(null);
            return;
        }
        AsyncResult<ExchangeSDPDataResult> result = exchange(event, allPubStreams, allSubStreams);
        if (result.isFailed()) {
            event.onFailed(result.getErrorCode());
            return;
        }
        event.onSuccess(result.getData());
    }

    /**
     * The published video sizes changed: the same streams are negotiated again.
     */
    public void exchangeVideoSize(List<? extends IStreamResource> allSubStreams, List<IStreamResource> localOutputStreams,
                                  MediaCommonParams event) {
        // The local output streams serve as the publish list, and no tracks are changed.
        exchangeRemoteSDP(true, localOutputStreams, allSubStreams, event);
    }

    /**
     * After a reconnect the tracks are added again and everything is negotiated anew; the room
     * then learns the published resources again (always with isNeedSendSignal, after a rejoin;
     * otherwise only when the media server's uris differ from the local ones).
     */
    public void reConnected(boolean isNeedSendSignal, List<? extends IStreamResource> allPubStreams,
                            List<IStreamResource> allSubStreams,
                            MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> event) {
        List<IStreamResource> announced = new ArrayList<>();
        // Every published stream is added again; addLocalStream reuses existing tracks and media
        // streams.
        for (IStreamResource stream : allPubStreams) {
            addLocalStream(stream);
            // Tiny streams are negotiated but left out of the announced list: "u1_cam" is
            // announced, "u1_cam_tiny" is not.
            if (!mediaStreamId(stream).endsWith(TINY)) {
                announced.add(stream);
            }
        }
        AsyncResult<ExchangeSDPDataResult> result = exchange(event, allPubStreams, allSubStreams);
        if (result.isFailed()) {
            event.onFailed(result.getErrorCode());
            return;
        }
        // A failure to send the resource message fails the whole reconnect, even though
        // negotiation succeeded.
        AsyncResult sent = ReConnectTool.sendSourceMessage(event.getRoomId(), isNeedSendSignal,
                result.getData().getPublishList(), announced, result.getData().getMcuPublishList());
        if (sent.isFailed()) {
            event.onFailed(sent.getErrorCode());
            return;
        }
        event.onSuccess(new Pair<>(result.getData().getPublishList(),
                getLiveInfo(event.getRoomId(), result.getData().getLiveUrls())));
    }

    /**
     * Subscribes the mixed live stream of a live url; its tracks arrive as remote tracks.
     */
    public void subscribeLiveStream(String liveUrl, RCRTCAVStreamType avStreamType, IRCRTCResultCallback callback) {
        // No stream list is passed, so the server receives an empty one.
        AsyncResult<SubscribeLiveDataResult> result = subscribeLive(liveUrl, avStreamType, null);
        if (result.isFailed()) {
            if (callback != null) {
                callback.onFailed(result.getErrorCode());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void subscribeLiveStream(List<? extends IStreamResource> streams, String liveRoomId, String serverKey,
                                    RCRTCAVStreamType pushType, IRCRTCResultCallback callback) {
        // serverKey goes where the other overloads pass a live url.
        AsyncResult<SubscribeLiveDataResult> result = subscribeLive(serverKey, pushType, streams);
        if (result.isFailed()) {
            if (callback != null) {
                callback.onFailed(result.getErrorCode());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void subscribeLiveUrl(String liveUrl, RCRTCAVStreamType streamType, String liveRoomId,
                                 List<? extends IStreamResource> streams, String liveRoomId1, String serverKey,
                                 IRCRTCResultDataCallback<List<MediaResourceInfo>> callback) {
        AsyncResult<SubscribeLiveDataResult> result = subscribeLive(liveUrl, streamType, streams);
        if (result.isFailed()) {
            if (callback != null) {
                callback.onFailed(result.getErrorCode());
            }
            return;
        }
        if (callback != null) {
            // Reports the server's mixed publish list.
            callback.onSuccess(result.getData().getMcuPublishList());
        }
    }

    private AsyncResult<SubscribeLiveDataResult> subscribeLive(String liveUrl, RCRTCAVStreamType avStreamType,
                                                               List<? extends IStreamResource> streams) {
        // An empty url fails before any offer is made.
        if (TextUtils.isEmpty(liveUrl)) {
            return AsyncResult.<SubscribeLiveDataResult>create(RTCErrorCode.RongRTCCodeParameterError).getResult();
        }
        SessionDescription offer = mConnection.createOffer();
        if (offer == null) {
            return AsyncResult.<SubscribeLiveDataResult>create(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError).getResult();
        }
        AsyncResult<SubscribeLiveDataResult> result = SignalManager.getInstance().syncSubscribeLive(offer, liveUrl, avStreamType,
                streams == null ? Collections.<IStreamResource>emptyList() : streams, mLiveServerSessionId, mClientSessionId);
        if (result.isFailed()) {
            return result;
        }
        RTCErrorCode code = mConnection.setRemoteDescription(result.getData().getRemoteDescription());
        if (code != RTCErrorCode.OK) {
            return AsyncResult.<SubscribeLiveDataResult>create(code).getResult();
        }
        // Recorded only after the answer is set, so a failed attempt leaves the previous live
        // session in place.
        mLiveUrl = liveUrl;
        mLiveMediaType = avStreamType.getMediaType();
        // The live session id is taken from the room id in the reply.
        mLiveServerSessionId = result.getData().getRoomId();
        return result;
    }

    /**
     * Leaves a subscribed live url and closes the connection.
     */
    public synchronized void release() {
        FinLog.d(TAG, "release");
        // A quit is sent only for a live url recorded by a successful subscription.
        if (!TextUtils.isEmpty(mLiveUrl)) {
            SignalManager.getInstance().quitLive(mLiveUrl, mLiveMediaType, mLiveServerSessionId, mClientSessionId, null);
            mLiveUrl = null;
        }
        for (MediaStream stream : mLocalStreams.values()) {
            // Track lists are emptied rather than disposed; the map is then cleared and the
            // connection closed, under the same lock that adding and removing local streams use.
            stream.audioTracks.clear();
            stream.videoTracks.clear();
        }
        mLocalStreams.clear();
        mConnection.close();
    }
}
