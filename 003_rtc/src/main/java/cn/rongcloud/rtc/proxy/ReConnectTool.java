package cn.rongcloud.rtc.proxy;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.model.RTCStatusDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReConnectTool {

    private static final String TAG = "ReConnectTool";

    public static final String NEED_PUBLISH = "need_Publish";
    public static final String NEED_UNPUBLISH = "need_unPublish";
    public static final String NEED_MODIFY_RESOURCE = "need_modify_Resource";

    /**
     * 发送资源列表信息
     *
     * @param forceSendSignal 是否强制更新资源，如果为false,那么当当前类型相同的资源，tag 相同，uri 不现在mediaResourceInfoList和allPubStreams中相同。如不相同就强制更新
     */
    public static AsyncResult sendSourceMessage(String taskid, boolean forceSendSignal, List<MediaResourceInfo> mediaResourceInfoList, List<? extends IStreamResource> allPubStreams, List<MediaResourceInfo> mcuPublishList) {
        // When forced, the whole list is sent as a plain publish with the MCU list. No comparison
        // with local streams is made and nothing is unpublished.
        if (forceSendSignal) {
            return sendpublishResourceMessage(taskid, mediaResourceInfoList, mcuPublishList);
        } else {
            String mediaResourceUri = "";
            String localStreamMediaResourceUri = "";
            // If the remote list and the local published streams differ in size, a republish is
            // already needed. The loop below can only add a URI mismatch on top of that.
            boolean needunpublish = mediaResourceInfoList.size() != allPubStreams.size();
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
                        // One mismatch is enough, so both loops end at once.
                        break loop;
                    }
                }
            }
            FinLog.i(TAG, "need unpublish : " + needunpublish);
            if (needunpublish) {
                // Unpublishes every local stream that has a URI and publishes the given list in
                // one signal.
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
        // A null list gives an empty string, not "[]" as in mediaResourceInfoListToJson.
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
        // "uris" holds the publish list and "mcu_uris" the MCU list. A null MCU list is sent as
        // "[]".
        RTCStatusDate[] kv = {ResourceTools.getStatusDate("uris", publish), ResourceTools.getStatusDate("mcu_uris", ReConnectTool.mediaResourceInfoListToJson(mcuPublishList))};
        String key = "RCRTC:TotalContentResources";
        // Only a publish entry is sent here, with no unpublish entry as in republish.
        RTCStatusDate[] content = {ResourceTools.getStatusDate("RCRTC:PublishResource", ResourceTools.getURIS(publishMediaInfoList, true, ""))};
        return SignalManager.getInstance().syncRTCSetUserResource(taskid, kv, key, content);
    }

    private static AsyncResult republish(String taskid, List<MediaResourceInfo> mediaResourceInfoList, List<? extends IStreamResource> allPubStreams) {
        FinLog.d(TAG, "republish");

        List<MediaResourceInfo> unPublishResources = new ArrayList<>();
        for (IStreamResource localStream : allPubStreams) {
            // Local streams without a URI are left out of the unpublish set.
            if (!TextUtils.isEmpty(localStream.getUri()))
                unPublishResources.add(new MediaResourceInfo(localStream));
        }
        String totalContent = parsePublishData(mediaResourceInfoList);

        FinLog.d(TAG, "republish->totalContent: " + totalContent);

        // Here "uris" holds only the new list, and no "mcu_uris" entry is sent.
        RTCStatusDate[] kv = {ResourceTools.getStatusDate("uris", totalContent)};
        String key = "RCRTC:TotalContentResources";
        RTCStatusDate[] content = {ResourceTools.getStatusDate("RCRTC:UnpublishResource", ResourceTools.getURIS(unPublishResources, true, ""))
                , ResourceTools.getStatusDate("RCRTC:PublishResource", ResourceTools.getURIS(mediaResourceInfoList, true, ""))};
        return SignalManager.getInstance().syncRTCSetUserResource(taskid, kv, key, content);
    }

    /**
     * Returns "[]" for a null list, so the result is always a JSON array.
     */
    public static String mediaResourceInfoListToJson(List<MediaResourceInfo> mediaResourceInfoList) {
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
}
