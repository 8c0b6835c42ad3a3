/*
 * Resynchronizes the local user's published media resources with the signalling server and the
 * media server after a reconnection. sendSourceMessage chooses between three outcomes: a full
 * publish when forced, a combined unpublish-and-publish through republish when the lists differ,
 * or no signal at all. Both signalling paths build JSON with parsePublishData and call
 * SignalManager.syncRTCSetUserResource. The CenterManager-based methods compare current local
 * streams with the snapshot from getOldLocalAvStreams and republish or modify through
 * RongRTCPubSubClient; modifyResource refreshes that snapshot only on success.
 * exchangeRemoteSDPAndSyncUserData chains an SDP exchange into getRTCUserData, which posts the
 * fetched users to the UI handler for diffUsers.
 */
package cn.rongcloud.rtc.proxy;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.media.RongRTCConnectionClient;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReConnectTool {

    private static final String TAG = "ReConnectTool";

    /**
     * These tags are what differStream returns, and each appears at most once in its result.
     */
    public static final String NEED_PUBLISH = "need_Publish";
    public static final String NEED_UNPUBLISH = "need_unPublish";
    public static final String NEED_MODIFY_RESOURCE = "need_modify_Resource";

    /**
     * 发送资源列表信息
     *
     * @param forceSendSignal 是否强制更新资源，如果为false,那么当当前类型相同的资源，tag 相同，uri 不现在mediaResourceInfoList和allPubStreams中相同。如不相同就强制更新
     */
    public static AsyncResult sendSourceMessage(String taskid, boolean forceSendSignal, List<MediaResourceInfo> mediaResourceInfoList, List<? extends IStreamResource> allPubStreams, List<MediaResourceInfo> mcuPublishList) {
        // When forced, the whole list is sent without any comparison against the published
        // streams.
        if (forceSendSignal) {
            return sendpublishResourceMessage(taskid, mediaResourceInfoList, mcuPublishList);
        } else {
            String mediaResourceUri = "";
            String localStreamMediaResourceUri = "";
            // A count mismatch alone already forces a republish; for example, three resource infos
            // against two published streams.
            boolean needunpublish = mediaResourceInfoList.size() != allPubStreams.size();
            // The label lets the first conflict end both loops, since one conflict is enough to
            // republish.
            loop:
            for (MediaResourceInfo mediaResourceInfo : mediaResourceInfoList) {
                for (IStreamResource localStream : allPubStreams) {
                    mediaResourceUri = mediaResourceInfo.getUri();
                    localStreamMediaResourceUri = localStream.getUri();
                    //当存在相同资源，tag相同，但是uri 不同时，需要重新发送资源
                    if (localStream.getMediaType() == mediaResourceInfo.getType() && TextUtils.equals(localStream.getTag(), mediaResourceInfo.getTag()) && !mediaResourceUri.equals(localStreamMediaResourceUri)) {
                        needunpublish = true;
                        FinLog.e(TAG, "mediaResourceUri      : " + mediaResourceUri);
                        FinLog.e(TAG, "localMediaResourceUri : " + localStreamMediaResourceUri);
                        break loop;
                    }
                }
            }
            FinLog.i(TAG, "need unpublish : " + needunpublish);
            if (needunpublish) {
                return republish(taskid, mediaResourceInfoList, allPubStreams);
            } else {
                return AsyncResult.create().getResult();//不产生实际信令的调用，返回一个调用成功的结果
            }
        }
    }

    /**
     * 根据数据生成一个json 数组
     */
    private static String parsePublishData(List<MediaResourceInfo> mediaResourceInfoList) {
        //生成资源数据
        String publishData = "";
        // A null list yields an empty string here, whereas mediaResourceInfoListToJson yields
        // "[]".
        if (mediaResourceInfoList != null) {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo mediaResourceInfo : mediaResourceInfoList) {
                jsonArray.put(mediaResourceInfo.getJsonObject());
            }
            publishData = jsonArray.toString();
        }
        return publishData;
    }

    public static AsyncResult sendpublishResourceMessage(String taskid, List<MediaResourceInfo> publishMediaInfoList, List<MediaResourceInfo> mcuPublishList) {
        String publish = parsePublishData(publishMediaInfoList);
        FinLog.d(TAG, "sendpublishResourceMessage()-> publish : " + publish);
        // mcu_uris goes through mediaResourceInfoListToJson, so a null MCU list is sent as "[]"
        // rather than as an empty string.
        RTCStatusDate[] kv = {ResourceTools.getStatusDate("uris", publish), ResourceTools.getStatusDate("mcu_uris", ReConnectTool.mediaResourceInfoListToJson(mcuPublishList))};
        String key = "RCRTC:TotalContentResources";
        // The per-change content only announces a publish, whereas republish also sends an
        // unpublish entry.
        RTCStatusDate[] content = {ResourceTools.getStatusDate("RCRTC:PublishResource", ResourceTools.getURIS(publishMediaInfoList, true, ""))};
        return SignalManager.getInstance().syncRTCSetUserResource(taskid, kv, key, content);
    }

    private static AsyncResult republish(String taskid, List<MediaResourceInfo> mediaResourceInfoList, List<? extends IStreamResource> allPubStreams) {
        FinLog.d(TAG, "republish");

        List<MediaResourceInfo> unPublishResources = new ArrayList<>();
        // Every published stream with a non-empty uri is listed for unpublish, so the server drops
        // all old entries in the same call that publishes the new list.
        for (IStreamResource localStream : allPubStreams) {
            if (!TextUtils.isEmpty(localStream.getUri()))
                unPublishResources.add(new MediaResourceInfo(localStream));
        }
        String totalContent = parsePublishData(mediaResourceInfoList);

        FinLog.d(TAG, "republish->totalContent: " + totalContent);

        // Only "uris" is sent on this path; unlike sendpublishResourceMessage, there is no
        // mcu_uris entry.
        RTCStatusDate[] kv = {ResourceTools.getStatusDate("uris", totalContent)};
        String key = "RCRTC:TotalContentResources";
        RTCStatusDate[] content = {ResourceTools.getStatusDate("RCRTC:UnpublishResource", ResourceTools.getURIS(unPublishResources, true, ""))
                , ResourceTools.getStatusDate("RCRTC:PublishResource", ResourceTools.getURIS(mediaResourceInfoList, true, ""))};
        return SignalManager.getInstance().syncRTCSetUserResource(taskid, kv, key, content);
    }

    public static String mediaResourceInfoListToJson(List<MediaResourceInfo> mediaResourceInfoList) {
        // With a null list the result stays "[]", so the server always receives a JSON array.
        String publishData = "[]";
        if (mediaResourceInfoList != null) {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo mediaResourceInfo : mediaResourceInfoList) {
                jsonArray.put(mediaResourceInfo.getJsonObject());
            }
            publishData = jsonArray.toString();
        }
        return publishData;
    }

    // ---------------- older generation (CenterManager / RongIMSignalWrapper) ----------------

    /**
     * Compares the local user's published streams with the snapshot taken at the last successful
     * signal (CenterManager.getOldLocalAvStreams) and names what the server has missed: a stream
     * published since (need_Publish), one dropped since (need_unPublish), one whose mute state
     * changed (need_modify_Resource). An empty list means nothing differs.
     */
    public static List<String> differStream() {
        List<String> differs = new ArrayList<>();
        RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
        // Without a local user there is nothing to compare, and the empty list reads as no
        // difference.
        if (localUser == null) {
            return differs;
        }
        List<RongRTCAVOutputStream> oldStreams = CenterManager.getInstance().getOldLocalAvStreams();
        List<RongRTCAVOutputStream> localStreams = localUser.getLocalAVStreams();
        for (RongRTCAVOutputStream stream : localStreams) {
            // Streams without a media URL are not published, so they cannot differ from what the
            // server holds.
            if (TextUtils.isEmpty(stream.getMediaUrl())) {
                continue;
            }
            // indexOf matches by equals, so the same stream can be found in the snapshot even when
            // its URL has changed.
            int index = oldStreams.indexOf(stream);
            // A stream found in the snapshot under a different media URL counts as newly
            // published, just like a stream missing from the snapshot.
            if (index < 0 || !TextUtils.equals(oldStreams.get(index).getMediaUrl(), stream.getMediaUrl())) {
                addOnce(differs, NEED_PUBLISH);
            } else if (oldStreams.get(index).getResourceState() != stream.getResourceState()) {
                addOnce(differs, NEED_MODIFY_RESOURCE);
            }
        }
        for (RongRTCAVOutputStream oldStream : oldStreams) {
            // A snapshot stream that had a URL and is no longer among the local streams was
            // dropped since the last signal.
            if (!TextUtils.isEmpty(oldStream.getMediaUrl()) && !localStreams.contains(oldStream)) {
                addOnce(differs, NEED_UNPUBLISH);
            }
        }
        FinLog.i(TAG, "differStream : " + differs);
        return differs;
    }

    /**
     * Keeps the result free of duplicates, so it holds at most the three distinct tags.
     */
    private static void addOnce(List<String> list, String tag) {
        if (!list.contains(tag)) {
            list.add(tag);
        }
    }

    /**
     * Collects the local streams with a non-empty media URL; the list is empty when there is no
     * local user.
     */
    private static List<RongRTCAVOutputStream> publishedLocalStreams() {
        List<RongRTCAVOutputStream> streams = new ArrayList<>();
        RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
        if (localUser != null) {
            for (RongRTCAVOutputStream stream : localUser.getLocalAVStreams()) {
                if (!TextUtils.isEmpty(stream.getMediaUrl())) {
                    streams.add(stream);
                }
            }
        }
        return streams;
    }

    /**
     * Publishes the local user's published streams to the media server again.
     */
    public static void mediaServerHasChanged(boolean restartIce, RongRTCResultUICallBack callBack) {
        RongRTCPubSubClient.getInstance().publishResource(true, restartIce, publishedLocalStreams(), callBack, null);
    }

    /**
     * After a rejoin, publishes again what the local user had published.
     */
    public static void reJoinRoomPublishLocalResource() {
        List<RongRTCAVOutputStream> streams = publishedLocalStreams();
        // Nothing is sent when no local stream has a media URL.
        if (!streams.isEmpty()) {
            RongRTCPubSubClient.getInstance().publishResource(streams, null);
        }
    }

    /**
     * Sends the current state of every published local stream; the changed ones go in the message.
     */
    public static void modifyResource() {
        List<RongRTCAVOutputStream> oldStreams = CenterManager.getInstance().getOldLocalAvStreams();
        List<MediaResourceInfo> list = new ArrayList<>();
        List<MediaResourceInfo> modifiedList = new ArrayList<>();
        // list holds every published stream, while modifiedList holds only those absent from the
        // snapshot or with a changed resource state.
        for (RongRTCAVOutputStream stream : publishedLocalStreams()) {
            MediaResourceInfo info = new MediaResourceInfo(stream);
            list.add(info);
            int index = oldStreams.indexOf(stream);
            if (index < 0 || oldStreams.get(index).getResourceState() != stream.getResourceState()) {
                modifiedList.add(info);
            }
        }
        // The snapshot is replaced only on success, so after a failure differStream still reports
        // need_modify_Resource on its next call.
        RongRTCPubSubClient.getInstance().modifyResource(list, modifiedList, new RongRTCResultCallBack() {
            @Override
            public void onSuccess() {
                // The local user may be gone by the time the callback runs, in which case the
                // snapshot is left unchanged.
                RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
                if (localUser != null) {
                    CenterManager.getInstance().changeOldLocalAvStreams(localUser.getLocalAVStreams());
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                FinLog.e(TAG, "modifyResource failed : " + errorCode);
            }
        });
    }

    /**
     * Reads the room's members again and hands them to CenterManager, which reports who joined,
     * left or changed resources meanwhile.
     */
    public static void getRTCUserData() {
        // The room id is captured before the request, so diffUsers compares against the room that
        // was queried even if the current room changes meanwhile.
        final String roomId = CenterManager.getInstance().getRoomId();
        // Without a room there is nothing to query, and no request is made.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        IMLibRTCClient.getInstance().getRTCUsers(roomId, new RongIMClient.ResultCallback<List<RTCUser>>() {
            @Override
            public void onSuccess(final List<RTCUser> users) {
                // Posting to the UI handler makes diffUsers run on that handler's thread rather
                // than on the thread that delivers the result.
                CenterManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CenterManager.getInstance().diffUsers(roomId, users);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FinLog.e(TAG, "getRTCUserData failed : " + errorCode);
            }
        });
    }

    public static void exchangeRemoteSDPAndSyncUserData() {
        RongRTCConnectionClient connectionClient = RongRTCPubSubClient.getInstance().getRongRTCConnectionClient();
        // Without a connection client, neither the SDP exchange nor the user refresh takes place.
        if (connectionClient == null) {
            return;
        }
        connectionClient.exchangeRemoteSDP(true, new RongRTCConnectionClient.ExchangeSDPCallBack() {
            @Override
            public void onSuccess(List<MediaResourceInfo> remoteMediaResourceInfoList, Object extra) {
                // The remote resource list is not used here; the members are instead read again
                // through getRTCUserData.
                getRTCUserData();
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                FinLog.e(TAG, "exchangeRemoteSDPAndSyncUserData failed : " + errorCode);
            }
        });
    }

    public static boolean isEnableAutoReconnect() {
        // The flag comes from the center configuration at the moment of each call.
        return CenterManager.getInstance().getCenterConfig().isEnableAutoReconnect();
    }
}
