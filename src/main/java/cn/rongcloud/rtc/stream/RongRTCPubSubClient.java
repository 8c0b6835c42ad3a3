/*
 * Publishes local audio/video streams and subscribes to remote ones over one connection client, as
 * a single shared instance. init must run first because it creates the connection client. Publish,
 * unpublish, subscribe, unsubscribe, live subscribe, user-left and reconnect work is wrapped in a
 * Task and queued on MediaServerRTCManager, and each path through a task ends in taskDone().
 * Publish and unpublish add or remove tracks on the shared local MediaStreams and exchange SDP
 * with the media server. They then store the full resulting resource list as JSON under "uris"
 * through IMLibRTCClient.rtcPutInnerDatum, together with an encoded message that names only the
 * changed resources. Subscribe and unsubscribe only move input streams through the INIT,
 * SUBSCRIBING, SUBSCRIBED and UNSUBSCRIBING states around the SDP renegotiation, while ICE loss
 * and network recovery queue a reconnect task.
 */
package cn.rongcloud.rtc.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionEvents;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.utils.NetState;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.RongRTCConnectionClient;
import cn.rongcloud.rtc.media.SubscribeSDPCallback;
import cn.rongcloud.rtc.media.sdp.MediaServerRTCManager;
import cn.rongcloud.rtc.media.sdp.Task;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音视频资源发布和订阅 ,内部类，不对外提供
 */
public class RongRTCPubSubClient {

    private static final String TAG_2 = "RongRTCPubSubClient";
    private static final int TYPE_ROOM = 1;
    /**
     * Passed as the type argument of every rtcPutInnerDatum call in this class, so the
     * published-resource list is always stored as per-user data.
     */
    public static final int TYPE_USER = 2;
    /**
     * Key of the stored datum. Publish, unpublish and modify each overwrite it with the server's
     * full current list, not with a delta.
     */
    public static final String PUBLISH_RESOURCE_DATA_KEY = "uris";

    /**
     * Set through setLocalUser. initLocalUserMedia throws a RuntimeException when it is null, so
     * it must be set before a publish reaches its SDP success callback or modifyResource runs.
     */
    private RongRTCLocalUser localUser;
    /**
     * Null until init runs. Most queued tasks and the accessors below test it and then either fail
     * with RongRTCCodeRTCConnectionIsNull or do nothing.
     */
    RongRTCConnectionClient rongRTCConnectionClient;
    private RongRTCVideoView localViewView;
    /**
     * Cleared at the start of every reconnect task and set again only when a reconnect SDP call
     * succeeds.
     */
    private boolean isConnected;
    /**
     * Read only while publishing the default video stream. When true, the tiny stream is also
     * added to the connection and reported as an extra video stream.
     */
    boolean isSupportTinyStream = false;
    /**
     * True only while release() is closing the connection. Reconnect and user-left tasks that run
     * in that window finish at once without touching the connection.
     */
    private boolean isClosing = false;
    /**
     * Set by subscribeLiveResources and cleared by release(). When it is non-empty, reconnects
     * re-subscribe to this live URL instead of doing a full SDP exchange.
     */
    private String mLiveUrl;

    /**
     * Used in every report and as the room for rtcPutInnerDatum in publish and unpublish.
     * modifyResource reads its room id from CenterManager instead.
     */
    String roomId;
    private String userId;
    private boolean isIceConnected = false;

    /**
     * The constructor is private, so getInstance() is the only way to obtain the object.
     */
    private RongRTCPubSubClient() {

    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance() first touches this class, and
     * class initialization runs only once even under concurrent calls.
     */
    private static class SingletonHolder {
        static RongRTCPubSubClient instance = new RongRTCPubSubClient();
    }

    public static RongRTCPubSubClient getInstance() {
        return RongRTCPubSubClient.SingletonHolder.instance;
    }

    /**
     * 音视频发布和订阅client初始化
     *
     * @param userId Token 对应的UserId
     */
    public void init(final String userId) {
        // Each call stores the user id and builds a new connection client, replacing the field. Of
        // its events, only ICE disconnection and remote track arrival are acted on; the rest are
        // ignored.
        this.userId = userId;
        rongRTCConnectionClient = new RongRTCConnectionClient(userId, new RongRTCConnectionEvents() {
            @Override
            public void onRongRTCConnectionError(String peerId, String errorDescription) {
            }

            @Override
            public void onRongRTCConnectionClosed(String peerId) {

            }

            @Override
            public void onIceConnected(String peerId) {
            }

            @Override
            public void onIceDisconnected(String peerId) {
                // The reconnect is queued rather than run inline, so it waits behind any publish
                // or subscribe task already on the queue.
                startReconnected();
            }

            @Override
            public void onIceCandidate(String channelId, IceCandidate iceCandidate) {
            }

            @Override
            public void onIceCandidatesRemoved(String channelId, IceCandidate[] iceCandidates) {
            }

            @Override
            public void onVideoTackAdded(String channelId, String streamLabel, MediaType type, VideoTrack videoTrack) {
                // Remote video tracks are passed on unchanged with their channel id, stream label
                // and media type; this class does no binding itself.
                CenterManager.getInstance().onVideoTrackAdd(channelId, streamLabel, type, videoTrack);
            }

            @Override
            public void onAudioTackAdded(String channelId, String streamLabel, MediaType type, AudioTrack audioTrack) {
                // Remote audio tracks are forwarded the same way as video.
                CenterManager.getInstance().onAudioTrackAdd(channelId, streamLabel, type, audioTrack);
            }

            @Override
            public void onRongRTCConnectionStatsReady(String label, StatsReport[] reports) {
            }
        });
    }

    /**
     * Turns each info's JSON object into one element of a JSON array string. A null list gives
     * "[]", and an empty list also serializes to "[]", so callers always get a valid array, e.g.
     * two infos give "[{...},{...}]".
     */
    final String parsePublishData(List<MediaResourceInfo> list) {
        String publish = "[]";
        if (list != null) {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo info : list) {
                jsonArray.put(info.getJsonObject());
            }
            publish = jsonArray.toString();
        }
        return publish;
    }

    /**
     * 发布直播设置
     *
     * @param list
     * @param callBack 开始直播后的回调
     */
    public void publishLiveResource(List<RongRTCAVOutputStream> list, final RongRTCDataResultCallBack<RongRTCLiveInfo> callBack) {
        // The live variant passes only a data callback. Its success path therefore expects the SDP
        // exchange to return a JSONObject of live info, and without one it fails with
        // LiveInfoIsNull.
        publishResource(true, false, list, null, callBack);
    }

    /**
     * 发布资源
     *
     * @param exchange     成功后是否更新本地流状态
     * @param list         发布的资源
     * @param callBack     回调
     * @param dataCallback 带数据的回调
     */
    public void publishResource(final boolean exchange, final boolean restartIce, final List<RongRTCAVOutputStream> list,
                                final RongRTCResultUICallBack callBack, final RongRTCDataResultCallBack dataCallback) {
        // The task start is reported before validation, so an empty list still logs a task
        // followed by a parameter error.
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", roomId);
        // A null or empty list never queues a task. The parameter error is reported and delivered
        // only when at least one callback was supplied.
        if (list != null && !list.isEmpty()) {
            // Every exit of this task, including the asynchronous SDP and IM callbacks, ends in
            // taskDone(), which is the task's completion signal to MediaServerRTCManager.
            Task publishTask = new Task() {
                @Override
                public void run() {
                    FinLog.d(TAG_2, "publishResource()");
                    // Both streams come from the local source manager and are shared across calls,
                    // so tracks added below stay on them after this task.
                    final MediaStream mediaStream = RongRTCLocalSourceManager.getInstance().getMediaStream();
                    final MediaStream tinyStream = RongRTCLocalSourceManager.getInstance().getTinyMediaStream();
                    // Without the main stream nothing is published, not even custom streams.
                    if (mediaStream == null) {
                        ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.PublishMediaStreamIsNull, "roomId", roomId);
                        onErrorOccur(callBack, dataCallback, RTCErrorCode.PublishMediaStreamIsNull);
                        taskDone();
                        return;
                    }

                    // Holds the streams reported to statistics on success: every requested stream
                    // plus the tiny stream when it gets added.
                    final List<RongRTCStream> reportStreams = new ArrayList<>();
                    reportStreams.addAll(list);
                    // Guards the main MediaStream so it is handed to the connection at most once
                    // in this task, however many streams the loop visits.
                    boolean mainStreamAdded = false;
                    for (RongRTCAVOutputStream stream : list) {
                        // The branches are chosen by tag and type: video with a tag other than
                        // "RongCloudRTC" is a custom stream, then default-tag audio, then
                        // default-tag video. Custom audio matches no branch but still reaches the
                        // main-stream add below.
                        if (!"RongCloudRTC".equals(stream.getTag()) && stream.getMediaType() == MediaType.VIDEO) {
                            // 异构流 如果有视频流，自定义加入视频轨道到stream中
                            MediaStream customStream = RongRTCLocalSourceManager.getInstance().getCustomMediaStream(stream);
                            if (customStream != null && !customStream.videoTracks.isEmpty()) {
                                // Only the custom stream's first video track is attached to the
                                // output stream object.
                                stream.setRongRTCVideoTrack(customStream.videoTracks.get(0));
                            }
                            //判断当前发布的流是否操作 最大限制
                            if (rongRTCConnectionClient.getPublishedStreamSize() > RongMediaSignalClient.getInstance().getMaxStreamCount()) {
                                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount, "roomId", roomId);
                                onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount);
                                taskDone();
                                return;
                            }
                            // A failed add aborts the whole publish, but tracks already attached
                            // to the main stream earlier in the loop stay attached.
                            if (customStream != null) {
                                boolean isSuccess = rongRTCConnectionClient.addStream(customStream);
                                if (!isSuccess) {
                                    ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.ConnectionAddStreamFailed, "roomId", roomId);
                                    onErrorOccur(callBack, dataCallback, RTCErrorCode.ConnectionAddStreamFailed);
                                    taskDone();
                                    return;
                                }
                            }
                        } else if (stream.getMediaType() == MediaType.AUDIO && "RongCloudRTC".equals(stream.getTag())) {
                            // A DISABLED default audio stream contributes no track, so the
                            // renegotiated SDP carries no audio for it.
                            if (stream.getResourceState() != ResourceState.DISABLED) {
                                mediaStream.addTrack(RongRTCLocalSourceManager.getInstance().getAudioTrack());
                            }
                        } else if (stream.getMediaType() == MediaType.VIDEO && "RongCloudRTC".equals(stream.getTag())) {
                            if (stream.getResourceState() != ResourceState.DISABLED) {
                                // The capture video track may be absent. In that case the main
                                // stream is still added, just without video.
                                if (RongRTCLocalSourceManager.getInstance().getVideoTrack() != null) {
                                    mediaStream.addTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
                                }
                                // The short-circuit skips addStream when the main stream was
                                // already added on an earlier iteration.
                                boolean isSuccess = mainStreamAdded || rongRTCConnectionClient.addStream(mediaStream);
                                if (!isSuccess) {
                                    onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                    taskDone();
                                    return;
                                }
                                mainStreamAdded = true;
                                // The tiny track is attached to the tiny stream whenever both
                                // exist, but the tiny stream only joins the connection when
                                // isSupportTinyStream is true.
                                if (tinyStream != null && RongRTCLocalSourceManager.getInstance().getTinyVideoTrack() != null) {
                                    tinyStream.addTrack(RongRTCLocalSourceManager.getInstance().getTinyVideoTrack());
                                }
                                if(isSupportTinyStream && tinyStream != null) {
                                    isSuccess = rongRTCConnectionClient.addStream(tinyStream);
                                    if (!isSuccess) {
                                        ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.ConnectionAddStreamFailed, "roomId", roomId);
                                        onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                        taskDone();
                                        return;
                                    } else {
                                        // The tiny stream is reported as its own video stream
                                        // under its own id.
                                        reportStreams.add(new RongRTCStream(tinyStream.getId(), MediaType.VIDEO));
                                    }
                                }
                            }
                        }
                        // This runs after every list entry, so the main stream is added on the
                        // first iteration even when that entry is a custom or disabled stream. For
                        // example, a list holding only a custom video stream adds both the custom
                        // stream and the main stream.
                        if (!mainStreamAdded) {
                            boolean isSuccess = rongRTCConnectionClient.addStream(mediaStream);
                            if (!isSuccess) {
                                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.ConnectionAddStreamFailed, "roomId", roomId);
                                onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                taskDone();
                                return;
                            }
                            mainStreamAdded = true;
                        }
                    }
                    // SDP is exchanged once, after all streams are on the connection. restartIce
                    // is passed through unchanged; the public overloads always pass false.
                    rongRTCConnectionClient.exchangeRemoteSDP(restartIce, new RongRTCConnectionClient.ExchangeSDPCallBack() {
                        @Override
                        public void onSuccess(final List<MediaResourceInfo> publishList, final Object extra) {
                            FinLog.i(TAG_2, "publish-" + "exchangeRemoteSDP success");

                            // Writes the server's stream ids and URIs, plus mute-based states,
                            // back onto the local user's output streams before anything is stored.
                            initLocalUserMedia(publishList);

                            // The full server list becomes the stored "uris" datum, while the
                            // message below carries only the requested streams.
                            String publish = parsePublishData(publishList);
                            // 过滤仅发布的流数据
                            ArrayList<MediaResourceInfo> filterList = new ArrayList<>();
                            // For each requested output stream, this keeps the first server entry
                            // with the same media type and tag. For example, if the server lists
                            // default audio and video but only video was requested, the message
                            // names only the video entry.
                            for(RongRTCAVOutputStream out : list){
                                for(MediaResourceInfo info : publishList) {
                                    if (out.getMediaType() == info.getMediaType() && TextUtils.equals(out.getTag(), info.getTag())) {
                                        filterList.add(info);
                                        break;
                                    }
                                }
                            }
                            PublishResourceMessage message = new PublishResourceMessage(filterList);
                            // The encoded bytes are turned into a String using the platform
                            // default charset.
                            String content = new String(message.encode());
                            FinLog.d(TAG_2, "publish = " + publish);
                            // A single call both stores the full list under the user's "uris" key
                            // and sends the encoded message under the object name
                            // "RCRTC:PublishResource".
                            IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY, publish,
                                    "RCRTC:PublishResource", content, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // 更新localUesr中流的状态
                                            if (exchange && CenterManager.getInstance().getLocalUser() != null) {
                                                CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                                            }
                                            RongRtcStatMagr.instance.reportPublish(true, reportStreams);
                                            // This path is taken only for the data-callback
                                            // variant. A missing liveUrl key gives a null URL, and
                                            // a missing configUrl gives the empty string because
                                            // optString is used.
                                            if (extra != null && dataCallback != null) {
                                                JSONObject jsonObject = (JSONObject) extra;
                                                RongRTCLiveInfo liveRoom = new RongRTCLiveInfo();
                                                String liveUrl = null;
                                                try {
                                                    liveUrl = jsonObject.has("liveUrl") ? jsonObject.getString("liveUrl") : null;
                                                    liveRoom.setLiveUrl(liveUrl);
                                                    liveRoom.setConfigUrl(jsonObject.optString("configUrl"));
                                                    liveRoom.setUserId(CenterManager.getInstance().getUserId());
                                                    liveRoom.setRoomId(CenterManager.getInstance().getRoomId());
                                                    ReportUtil.appRes(ReportUtil.TAG.PUBLISHAVSTREAM, roomId);
                                                    dataCallback.onSuccess(liveRoom);
                                                } catch (Exception e) {
                                                    FinLog.e(TAG_2, e.getMessage());
                                                    ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId|code|desc", roomId, RTCErrorCode.JsonParseError.getValue(),
                                                            "Exception: " + e.getMessage() + " , json: " + ((JSONObject) extra).toString());
                                                    dataCallback.onFailed(RTCErrorCode.JsonParseError);
                                                }

                                            } else if (dataCallback != null) {
                                                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, RTCErrorCode.LiveInfoIsNull, "roomId", roomId);
                                                dataCallback.onFailed(RTCErrorCode.LiveInfoIsNull);
                                            } else if (callBack != null) {
                                                ReportUtil.appRes(ReportUtil.TAG.PUBLISHAVSTREAM, roomId);
                                                callBack.onSuccess();
                                            }
                                            taskDone();

                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode code) {
                                            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId|code|desc", roomId, code.getValue(), code.getMessage());
                                            // The IM error's own code appears only in the report;
                                            // the caller always receives RongRTCCodeIMError. The
                                            // SDP change made earlier is not undone.
                                            onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeIMError);
                                            taskDone();
                                        }
                                    });
                        }

                        @Override
                        public void onFailed(RTCErrorCode errorCode) {
                            ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, errorCode, "roomId", roomId);
                            onErrorOccur(callBack, dataCallback, errorCode);
                            taskDone();
                        }
                    });
                }
            };
            // The task only joins the queue here; it runs later, in MediaServerRTCManager's order.
            MediaServerRTCManager.getInstance().offerTask(publishTask);
        } else {
            if (callBack != null || dataCallback != null) {
                ReportUtil.appError(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "publish Stream List Is Empty");
                onErrorOccur(callBack, dataCallback, RTCErrorCode.RongRTCCodeParameterError);
            }
        }
    }


    /**
     * Notifies at most one callback, and the UI callback wins when both are set. When both are
     * null, the error is dropped.
     */
    final void onErrorOccur(RongRTCResultUICallBack callBack, RongRTCDataResultCallBack dataCallback, RTCErrorCode code) {

        if (callBack != null) {
            callBack.onFailed(code);
        } else if (dataCallback != null) {
            dataCallback.onFailed(code);
        }
    }

    /**
     * Short form that updates local stream state on success and does not restart ICE.
     */
    public void publishResource(List<RongRTCAVOutputStream> list, final RongRTCResultUICallBack callBack) {
        publishResource(true, false, list, callBack, null);
    }

    /**
     * Collects video tracks first, then audio tracks. A null stream yields an empty list rather
     * than null.
     */
    private List<MediaStreamTrack> getAllTracks(MediaStream mediaStream) {
        List<MediaStreamTrack> mediaStreamTrackList = new ArrayList<>();
        if (mediaStream == null) {
            return mediaStreamTrackList;
        }
        mediaStreamTrackList.addAll(mediaStream.videoTracks);
        mediaStreamTrackList.addAll(mediaStream.audioTracks);
        return mediaStreamTrackList;
    }


    /**
     * 取消发布多条流
     *
     * @param exchange 成功后是否更新本地流状态
     * @param list     取消发布流的数据
     * @param callBack 取消发布后的回调
     */
    public void unPublishResource(final boolean exchange, final List<RongRTCAVOutputStream> list, final RongRTCResultUICallBack callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", roomId);
        // An empty or null list fails synchronously and queues nothing.
        if (list == null || list.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "unPublish Stream List is Empty");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        Task unPublishResource = new Task() {
            @Override
            public void run() {
                // This is tested inside the task because the field is read when the task runs, not
                // when it is queued.
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeRTCConnectionIsNull, "roomId", roomId);
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }
                // The main stream is required even when only custom streams are being removed.
                if (RongRTCLocalSourceManager.getInstance().getMediaStream() == null) {
                    ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.PublishMediaStreamIsNull, "roomId", roomId);
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
                    }
                    taskDone();
                    return;
                }

                final List<RongRTCStream> reportStreams = new ArrayList<>();
                reportStreams.addAll(list);
                for (RongRTCAVOutputStream stream : list) {
                    // Custom streams are removed from the connection entirely. Default-tag streams
                    // only lose a track, and the shared main stream stays attached.
                    if (!"RongCloudRTC".equals(stream.getTag())) {
                        //异构流
                        MediaStream customStream = RongRTCLocalSourceManager.getInstance().getCustomMediaStream(stream);
                        if (rongRTCConnectionClient != null && customStream != null) {
                            rongRTCConnectionClient.removeStream(customStream);
                        }
                    } else {
                        MediaStream mediaStream = RongRTCLocalSourceManager.getInstance().getMediaStream();
                        MediaStream tinyStream = RongRTCLocalSourceManager.getInstance().getTinyMediaStream();
                        // 默认流
                        if (mediaStream == null) {
                            ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.PublishMediaStreamIsNull, "roomId", roomId);
                            if (callBack != null) {
                                callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
                            }
                            taskDone();
                            return;
                        }

                        // For default video, the main stream's first video track is removed and
                        // the tiny stream is taken off the connection.
                        if (stream.getMediaType() == MediaType.VIDEO) {
                            if (mediaStream != null && mediaStream.videoTracks != null && mediaStream.videoTracks.size() > 0) {
                                VideoTrack videoTrack = mediaStream.videoTracks.get(0);
                                mediaStream.removeTrack(videoTrack);
                            }
                            if (rongRTCConnectionClient != null) {
                                if (tinyStream != null) {
                                    // The tiny stream is added to the report list before its
                                    // removal is attempted.
                                    reportStreams.add(new RongRTCStream(tinyStream.getId(), MediaType.VIDEO));
                                }
                                // A failed tiny-stream removal aborts the task. Tracks already
                                // removed from the main stream stay removed.
                                if (tinyStream != null && !rongRTCConnectionClient.removeStream(tinyStream)) {
                                    ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, RTCErrorCode.RongRTCCodeRTCConnectionIsNull, "roomId", roomId);
                                    if (callBack != null) {
                                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                                    }
                                    taskDone();
                                    return;
                                }
                            }
                        } else if (stream.getMediaType() == MediaType.AUDIO) {
                            // For default audio, only the main stream's first audio track is
                            // removed.
                            if (mediaStream != null && mediaStream.audioTracks != null && mediaStream.audioTracks.size() > 0) {
                                AudioTrack audioTrack = mediaStream.audioTracks.get(0);
                                mediaStream.removeTrack(audioTrack);
                            }
                        }
                    }
                }

                // Resource infos are built from each stream before release() is called on it. All
                // streams are released before the SDP exchange, so they stay released even if the
                // exchange fails.
                final List<MediaResourceInfo> unPublishResources = new ArrayList<>();
                for (RongRTCAVOutputStream localStream : list) {
                    unPublishResources.add(new MediaResourceInfo(localStream));
                    // 释放资源
                    localStream.release();
                }


                // Uses the exchange overload without the ICE restart flag.
                rongRTCConnectionClient.exchangeRemoteSDP(new RongRTCConnectionClient.ExchangeSDPCallBack() {
                    @Override
                    public void onSuccess(final List<MediaResourceInfo> list, Object extra) {
                        // This list is the server's remaining published set and shadows the outer
                        // list. It replaces the stored "uris" datum in full.
                        final String publish = parsePublishData(list);
                        // The message names only the resources being withdrawn, built from the
                        // local streams above.
                        UnPublishResourceMessage message = new UnPublishResourceMessage(unPublishResources);
                        String msg = new String(message.encode());
                        IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY, publish,
                                "RCRTC:UnpublishResource", msg, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        RongRtcStatMagr.instance.reportPublish(false, reportStreams);
                                        if (exchange && CenterManager.getInstance().getLocalUser() != null) {
                                            CenterManager.getInstance().changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                                        }

                                        ReportUtil.appRes(ReportUtil.TAG.UNPUBLISHAVSTREAM, roomId);
                                        if (callBack != null) {
                                            callBack.onSuccess();
                                        }
                                        taskDone();
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId|code|desc", roomId, errorCode.getValue(), errorCode.getMessage());
                                        if (callBack != null) {
                                            // The IM error's numeric value is mapped through
                                            // RTCErrorCode.valueOf, whereas publish always reports
                                            // a fixed IM error code.
                                            callBack.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                                        }
                                        taskDone();
                                    }
                                });
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.UNPUBLISHAVSTREAM, errorCode, "roomId", roomId);
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(unPublishResource);

    }

    /**
     * Short form that updates local stream state on success.
     */
    public void unPublishResource(List<RongRTCAVOutputStream> list, final RongRTCResultUICallBack callBack) {
        unPublishResource(true, list, callBack);
    }

    /**
     * 订阅多条流
     *
     * @param list     订阅的数据
     * @param callBack 订阅回调
     */
    public void subscribeResources(List<RongRTCAVInputStream> list, final RongRTCResultUICallBack callBack) {
        // The task entry uses CenterManager's room id, while the error reports below use the
        // roomId field.
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|streams", CenterManager.getInstance().getRoomId(), ReportUtil.streamToString(list));
        if (list == null || list.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "subscribeResources, input stream is empty.");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // The caller's list is used directly, not copied, so changes the caller makes before the
        // task runs are seen by it.
        final List<RongRTCAVInputStream> inputStreams = list;
        Task subscribeTask = new Task() {
            @Override
            public void run() {
                final long currentTime = System.currentTimeMillis();
                FinLog.d(TAG_2, "subscribeResources() run");
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeRTCConnectionIsNull, "roomId", roomId);
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }
                for (RongRTCAVInputStream inputStream : inputStreams) {
                    // Only INIT streams are marked SUBSCRIBING. Streams in other states keep their
                    // state and are ignored by both callbacks, e.g. an already SUBSCRIBED entry
                    // stays SUBSCRIBED.
                    if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.INIT)) {
                        inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBING);
                    }
                    FinLog.d(TAG_2, "subscribeResources() inputStream.getMediaUrl(): " + inputStream.getMediaUrl() + " type: " + inputStream.getMediaType());
                }
                // The streams are not passed to subscribeRemoteSDP; this method only changes their
                // state marks around the call.
                rongRTCConnectionClient.subscribeRemoteSDP(new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        final long endTime = System.currentTimeMillis();
                        FinLog.d(TAG_2, "subscribeResources onSuccess() costTime = " + (endTime - currentTime));
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            // Only the entries this task marked move on to SUBSCRIBED.
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBED);
                            }
                        }
                        ReportUtil.appRes(ReportUtil.TAG.SUBSCRIBEAVSTREAM, roomId);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, errorCode, "roomId", roomId);
                        FinLog.e(TAG_2, "subscribeResources onFailed() errorCode: " + errorCode);
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            // On failure, marked streams are rolled back to INIT, so a retry picks
                            // them up again at the first state check.
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)) {
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.INIT);
                            }
                        }
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(subscribeTask);
    }


    /**
     * 取消订阅资源
     *
     * @param list     取消订阅的资源
     * @param callBack 取消订阅的回调
     */
    public void unSubscribeResources(final List<RongRTCAVInputStream> list, final RongRTCResultUICallBack callBack) {
        // Delegates unchanged; both names share one implementation.
        onUnSubscribeResources(list, callBack);
    }

    /**
     * 取消订阅多条流
     *
     * @param list     取消订阅的数据
     * @param callBack 取消订阅回调
     */
    public void onUnSubscribeResources(final List<RongRTCAVInputStream> list, final RongRTCResultUICallBack callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", CenterManager.getInstance().getRoomId(), ReportUtil.streamToString(list));
        if (list == null || list.size() == 0) {
            ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "unSubscribe streamList is empty");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        final List<RongRTCAVInputStream> inputStreams = list;
        Task unSubscribeResources = new Task() {
            @Override
            public void run() {
                FinLog.i(TAG_2, "unSubscribeResources run()");
                if (rongRTCConnectionClient == null) {
                    ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeRTCConnectionIsNull, "roomId", roomId);
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    taskDone();
                    return;
                }

                // Only SUBSCRIBED streams are marked; streams in other states are left out of the
                // state changes below.
                for (RongRTCAVInputStream inputStream : inputStreams) {
                    if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBED)) {
                        inputStream.setAVInputStreamState(RongRTCAVInputStreamState.UNSUBSCRIBING);
                    }
                }
                // Uses the same subscribeRemoteSDP call as subscribing. Only the state marks set
                // above distinguish the two operations here.
                rongRTCConnectionClient.subscribeRemoteSDP(new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.UNSUBSCRIBING)) {
                                // Returning to INIT makes the stream subscribable again.
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.INIT);
                            }
                        }
                        // Statistics receive the whole requested list, including entries that were
                        // not SUBSCRIBED.
                        RongRtcStatMagr.instance.reportUnSubscribe(list);
                        ReportUtil.appRes(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, roomId);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, errorCode, "roomId", roomId);
                        for (RongRTCAVInputStream inputStream : inputStreams) {
                            if (inputStream.getAVInputStreamState().equals(RongRTCAVInputStreamState.UNSUBSCRIBING)) {
                                // On failure, marked streams go back to SUBSCRIBED, since they are
                                // still being received.
                                inputStream.setAVInputStreamState(RongRTCAVInputStreamState.SUBSCRIBED);
                            }
                        }
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                        FinLog.e(TAG_2, "unSubscribeResources onFailed() errorCode: " + errorCode);
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(unSubscribeResources);
    }

    /**
     * 修改资源
     *
     * @param list          全部流的信息
     * @param modifiedlist  修改的流的信息
     * @param resultCallBck 修改结果回调
     */
    public void modifyResource(List<MediaResourceInfo> list, List<MediaResourceInfo> modifiedlist, final RongRTCResultCallBack resultCallBck) {
        // Runs directly on the caller's thread, not through the task queue. When not in a room, it
        // fails at once through resultCallBck.
        if (!CenterManager.getInstance().isInRoom()) {
            resultCallBck.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            return;
        }

        // list is the full resource set that is stored; modifiedlist only goes into the message.
        // The JSON string is fixed here, before initLocalUserMedia below may rewrite resource
        // states on the same info objects.
        final String publish = parsePublishData(list);
        FinLog.i(TAG_2, "setRTCUserData publish " + publish);
        // Local streams are updated before the room checks. If there is no room object or its id
        // is empty, the method returns without calling the callback.
        initLocalUserMedia(list);
        if (CenterManager.getInstance().getRongRTCRoom() == null) return;
        String roomID = CenterManager.getInstance().getRongRTCRoom().getRoomId();
        if (TextUtils.isEmpty(roomID)) {
            return;
        }
        ModifyResourceMessage message = new ModifyResourceMessage(modifiedlist);
        String content = new String(message.encode());
        IMLibRTCClient.getInstance().rtcPutInnerDatum(roomID, TYPE_USER, PUBLISH_RESOURCE_DATA_KEY, publish,
                "RCRTC:ModifyResource", content, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        FinLog.i(TAG_2, "modifyResource :onSuccess.");
                        if (resultCallBck != null) {
                            resultCallBck.onSuccess();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG_2, "modifyResource :ErrorCode :" + errorCode.getValue());
                        if (resultCallBck != null) {
                            // As in unpublish, the IM error's numeric value is mapped through
                            // RTCErrorCode.valueOf.
                            resultCallBck.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                        }
                    }
                });
    }

    /**
     * Queuing keeps the reconnect from interleaving with a publish or subscribe already in
     * progress.
     */
    private void startReconnected() {
        FinLog.v(TAG_2, "startReconnected()");
        Task reconnectTask = new Task() {
            @Override
            public void run() {
                // Marked disconnected before the guard, so a skipped reconnect also leaves it
                // false.
                isConnected = false;
                if (rongRTCConnectionClient == null || isClosing) {
                    taskDone();
                    return;
                }

                // A non-empty mLiveUrl means a live-only session: re-subscribe to that URL.
                // Otherwise do a full SDP exchange with an ICE restart.
                if(TextUtils.isEmpty(mLiveUrl)) {
                    // The task itself is passed to the callback, so the callback can finish this
                    // exact task after any number of retries.
                    rongRTCConnectionClient.exchangeRemoteSDP(true, new ReconnectCallBack(this));
                } else {
                    rongRTCConnectionClient.subscribeLiveSDP(mLiveUrl, new ReconnectCallBack(this));
                }


            }
        };
        MediaServerRTCManager.getInstance().offerTask(reconnectTask);
    }

    /**
     * Renegotiates SDP without an ICE restart after a user leaves. Both outcomes just finish the
     * task, and the result list is ignored.
     */
    public void userLeft() {
        FinLog.v(TAG_2, "userLeft");
        Task userLeftTask = new Task() {
            @Override
            public void run() {
                if (rongRTCConnectionClient == null || isClosing) {
                    taskDone();
                    return;
                }
                rongRTCConnectionClient.exchangeRemoteSDP(new RongRTCConnectionClient.ExchangeSDPCallBack() {
                    @Override
                    public void onSuccess(List<MediaResourceInfo> list, Object extra) {
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(userLeftTask);
    }


    /**
     * Implements both callback types so one object can retry either the normal exchange or the
     * live subscription, whichever started.
     */
    private class ReconnectCallBack implements RongRTCConnectionClient.ExchangeSDPCallBack, SubscribeSDPCallback {
        private Task task;

        public ReconnectCallBack(Task task) {
            this.task = task;
        }

        @Override
        public void onSuccess(List<MediaResourceInfo> list, Object extra) {
            // Success of either kind marks the connection as up and finishes the reconnect task.
            isConnected = true;
            task.taskDone();
        }

        @Override
        public void onSuccess(SessionDescription sessionDescription) {
            isConnected = true;
            task.taskDone();
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            // Retries the same kind of call with itself while the connection client reports
            // available and the device has a connected network. This method has no retry count or
            // delay, so the task stays unfinished until a success or until a check fails.
            if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable() && isNetWorkAvailable()) {
                if(TextUtils.isEmpty(mLiveUrl)) {
                    rongRTCConnectionClient.exchangeRemoteSDP(true, this);
                } else {
                    rongRTCConnectionClient.subscribeLiveSDP(mLiveUrl, this);
                }
            } else {
                // When giving up, the task is finished and isConnected stays false.
                task.taskDone();
            }
        }
    }

    /**
     * Reads the active network through CenterManager's context. No active network counts as
     * unavailable; otherwise the result is its connected flag.
     */
    private boolean isNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CenterManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public void setLocalUser(RongRTCLocalUser localUser) {
        this.localUser = localUser;
    }


    /**
     * Compares every server entry with every local output stream by media type and tag, so every
     * local stream with a matching pair is updated. For example, one server video entry tagged
     * "RongCloudRTC" updates each local video stream with that tag.
     */
    final void initLocalUserMedia(List<MediaResourceInfo> resourceInfos) {
        if (localUser != null) {
            List<RongRTCAVOutputStream> localUserAvStreams = localUser.getLocalAVStreams();

            for (MediaResourceInfo resourceInfo : resourceInfos) {

                for (RongRTCAVOutputStream avStream : localUserAvStreams) {
                    if (resourceInfo.getMediaType() == avStream.getMediaType()) {
                        //匹配对应的流
                        if (resourceInfo.getTag().equals(avStream.getTag())) {
                            updateOutputStreamState(avStream, resourceInfo);
                        }
                    }
                }
            }
        } else {
            // A missing local user is treated as a programming error and thrown, not reported
            // through a callback.
            throw new RuntimeException("initLocalUserMedia() local User is null !");
        }
    }


    /**
     * Returns true only if at least one local stream matched by type and tag, had an empty media
     * URL, and received a non-empty URI from the server. Only those streams are updated.
     */
    private boolean makeSurePublishResource(List<MediaResourceInfo> resourceInfos) {
        boolean isSurePublish = false;
        if (localUser != null && resourceInfos != null) {
            for (MediaResourceInfo resourceInfo : resourceInfos) {

                for (RongRTCAVOutputStream avStream : localUser.getLocalAVStreams()) {
                    if (resourceInfo.getMediaType() == avStream.getMediaType()) {
                        //匹配对应的流
                        if (resourceInfo.getTag().equals(avStream.getTag()) && TextUtils.isEmpty(avStream.getMediaUrl()) && TextUtils.isEmpty(resourceInfo.getUri()) == false) {
                            isSurePublish = true;
                            updateOutputStreamState(avStream, resourceInfo);
                        }
                    }
                }
            }
        }

        return isSurePublish;
    }

    /**
     * Copies the server id, type and URI onto the local stream. Then, for default-tag video and
     * for audio of any tag, it sets the same resource state on both objects from the capture mute
     * flags: DISABLED when muted, NORMAL otherwise.
     */
    private void updateOutputStreamState(RongRTCAVOutputStream avStream, MediaResourceInfo resourceInfo) {
        avStream.setMediaId(resourceInfo.getStreamId());
        avStream.setMediaType(resourceInfo.getMediaType());
        avStream.setMediaUrl(resourceInfo.getUri());

        // Custom video keeps whatever state it already had, because this check requires the
        // default tag.
        if (resourceInfo.getMediaType().equals(MediaType.VIDEO) && TextUtils.equals(resourceInfo.getTag(), "RongCloudRTC")) {
            if (RongRTCCapture.getInstance().isMuteVideo()) {
                resourceInfo.setResourceState(ResourceState.DISABLED);
                avStream.setResourceState(ResourceState.DISABLED);
            } else {
                resourceInfo.setResourceState(ResourceState.NORMAL);
                avStream.setResourceState(ResourceState.NORMAL);
            }
        }

        // Audio has no tag check, so custom audio also follows the capture mute flag.
        if (resourceInfo.getMediaType().equals(MediaType.AUDIO)) {
            if (RongRTCCapture.getInstance().isMuteAudio()) {
                resourceInfo.setResourceState(ResourceState.DISABLED);
                avStream.setResourceState(ResourceState.DISABLED);
            } else {
                resourceInfo.setResourceState(ResourceState.NORMAL);
                avStream.setResourceState(ResourceState.NORMAL);
            }
        }
    }

    /**
     * Guards against re-entry while close() is in progress. The client field is not cleared, so
     * later calls still reach the closed client.
     */
    public void release() {
        if (isClosing == true) {
            return;
        }
        FinLog.v(TAG_2, "release rongRTCConnectionClient start");
        if (rongRTCConnectionClient != null) {
            isClosing = true;
            rongRTCConnectionClient.close();
        }
        // Clearing the live URL makes any later reconnect use the full SDP exchange.
        mLiveUrl = null;
        isClosing = false;
        FinLog.v(TAG_2, "release rongRTCConnectionClient end");
    }

    /**
     * 动态切换大小流
     *
     * @param value true 启动， false 禁用
     */
    public void setSupportTinyStream(boolean value) {
        // Read only when a publish task runs, so changing it does not add or remove a tiny stream
        // that is already published.
        isSupportTinyStream = value;
    }

    /**
     * Last reported network state. It starts null, so the first non-NONE report counts as a
     * change.
     */
    private NetState netState;

    /**
     * 网络状态发生变化
     * @param state
     */
    public void onNetStateChanged(NetState state) {
        FinLog.v(TAG_2, "onNetStateChanged state = " + state);
        // A reconnect is queued only on a change to a state other than NONE, while a client exists
        // and CenterManager reports being in a room. For example, NONE to WIFI reconnects, but
        // repeating WIFI does not.
        if (netState != state) {
            if(state != NetState.NONE) {
                // 网络重连
                if(rongRTCConnectionClient != null && CenterManager.getInstance().isInRoom()) {
                    startReconnected();
                }
            }
        }

        // Stored even when no reconnect happens, so the next comparison uses the latest state.
        netState = state;
    }

    public NetState getNetState() {
        return netState;
    }


    /**
     * With an available connection, rendering goes through the client. Otherwise the sink is
     * attached to the track directly, and errors there are logged rather than thrown.
     */
    public void renderVideoTrack(VideoTrack videoTrack, VideoSink videoRenderer)  {
        if(rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable()) {
         rongRTCConnectionClient.renderVideoTrack(videoTrack, videoRenderer);
            FinLog.v(TAG_2, "renderVideoTrack:: " + videoTrack);
        } else {
            FinLog.v(TAG_2, "renderVideoTrack:: " + videoTrack);
            try {
                videoTrack.addSink(videoRenderer);
            } catch (Exception e) {
                FinLog.e(TAG_2, "addSink error : " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing without an available connection, so the observer is then never called.
     */
    public void getStatus(StatsObserver observer, MediaStreamTrack track) {
        if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable()) {
            rongRTCConnectionClient.getStatus(observer, track);
        }
    }

    /**
     * Returns null, not an empty list, when the connection is missing or unavailable, so callers
     * must check for null.
     */
    public List<RtpReceiver> getReceivers() {
        if (rongRTCConnectionClient != null && rongRTCConnectionClient.isConnectionAvailable()) {
            return rongRTCConnectionClient.getReceivers();
        } else {
            return null;
        }

    }

    public RongRTCConnectionClient getRongRTCConnectionClient() {
        return rongRTCConnectionClient;
    }

    public void subscribeLiveResources(final String liveUrl, final JoinLiveUICallBack joinLiveUICallBack) {
        // Assigned before validation, so an empty liveUrl also overwrites it, and later reconnects
        // then use the full exchange.
        mLiveUrl = liveUrl;
        if (TextUtils.isEmpty(liveUrl)) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl is empty.");
            if (joinLiveUICallBack != null) {
                FinLog.d(TAG_2, "subscribeLiveResources, liveUrl is empty.");
                joinLiveUICallBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        Task subscribeTask = new Task() {
            @Override
            public void run() {
                final long currentTime = System.currentTimeMillis();
                FinLog.i(TAG_2, "subscribeLiveResources() run -- "+ liveUrl);
                // Tested when the task runs, because init may not have run yet.
                if (rongRTCConnectionClient == null) {
                    if (joinLiveUICallBack != null) {
                        joinLiveUICallBack.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    }
                    FinLog.i(TAG_2, "subscribeLiveResources() run -- onFailed RongRTCCodeRTCConnectionIsNull");
                    ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
                    taskDone();
                    return;
                }

                // On success, the client is subscribed to the live URL. The same URL is reused by
                // reconnects through mLiveUrl until release() clears it.
                rongRTCConnectionClient.subscribeLiveSDP(liveUrl, new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        ReportUtil.appRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code", 0);
                        final long endTime = System.currentTimeMillis();
                        FinLog.i(TAG_2, "subscribeLiveSDP onSuccess() costTime = " + (endTime - currentTime));
                        if (joinLiveUICallBack != null) {
                            joinLiveUICallBack.onSuccess();
                        }
                        taskDone();
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        // Errors are reported and passed to the callback as received. mLiveUrl
                        // keeps the failed URL, so a later reconnect still targets it.
                        ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, errorCode);
                        FinLog.e(TAG_2, "subscribeLiveSDP onFailed() errorCode: " + errorCode);
                        if (joinLiveUICallBack != null) {
                            joinLiveUICallBack.onFailed(errorCode);
                        }
                        taskDone();
                    }
                });
            }
        };
        MediaServerRTCManager.getInstance().offerTask(subscribeTask);
    }
}
