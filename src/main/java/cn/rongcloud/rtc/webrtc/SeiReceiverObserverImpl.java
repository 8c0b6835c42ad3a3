/*
 * Routes SEI payloads from remote video tracks to room event listeners. Bytes from the current
 * room's ASR track are parsed as a protobuf ASR result and delivered as recognition or translation
 * content. Bytes from any other track become a string and are sent, by the user id taken from the
 * track id, to the main room or another room through the manager given to setMultiRoomManager. The
 * string builder and resolved room are instance fields reused on every call.
 */
package cn.rongcloud.rtc.webrtc;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.RCRTCASRContent;
import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRealtimeTranslationContent;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.core.SeiReceiverObserver;
import cn.rongcloud.rtc.engine.tools.MultiRoomManager;
import cn.rongcloud.rtc.proto.RcRtcPbAsrResult;
import com.google.protobuf.InvalidProtocolBufferException;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.List;

public class SeiReceiverObserverImpl implements SeiReceiverObserver {
    private final String            TAG = SeiReceiverObserverImpl.class.getSimpleName();
    /**
     * Overwritten by each string SEI call with the room resolved for that call's user.
     */
    private RCRTCBaseRoom mBaseRoom;
    private MultiRoomManager mMultiRoomManager;
    /**
     * Created on first use and cleared with setLength(0) afterwards, so one buffer serves every
     * call.
     */
    private StringBuilder mStringBuilder;

    @Override
    public void onReceiveSei(String trackId, byte[] sei) {
        RCRTCRoom room = RCRTCEngine.getInstance().getRoom();
        String asrTrackId;
        // Anything but the ASR track of the current room takes the string path. Exceptions from
        // decoding or dispatch are logged here, not thrown.
        if (room == null ||
                TextUtils.isEmpty(asrTrackId = ((RCRoomImpl) room).getAsrTrackId()) ||
                !asrTrackId.equals(trackId)) {
            try {
                onReceiveSei(trackId, new String(sei));
            } catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "onReceiveSei: " + e.getMessage());
            }
            return;
        }
        IRCRTCRoomEventsListener listener;
        // From here the track is the ASR track. Without a listener, nothing is parsed.
        if (room == null ||
                (listener = ((RCRoomImpl) room).getEventsListener()) == null) {
            return;
        }
        try {
            // With ASR receiving off, ASR track SEI is dropped, not sent down the string path.
            if (((RCRoomImpl) room).isReceiveASR()) {
                RcRtcPbAsrResult.RCRTCAsrResTextMsg res = RcRtcPbAsrResult.RCRTCAsrResTextMsg.newBuilder().mergeFrom(sei).build();

                // Result types other than 1 and 2 produce no callback.
                switch (res.getType()) {
                    case 1: // 原文
                        for (RcRtcPbAsrResult.RCRTCAsrTextMsg msg : res.getAsrList()) {
                            RCRTCASRContent content = new RCRTCASRContent(res.getUid(), msg.getMsgId(),
                                    msg.getBms(), msg.getT(), msg.getIsEnd());
                            listener.onReceiveASRContent(content);
                        }
                        break;
                    case 2: {// 翻译
                        String destLangCode = ((RCRoomImpl) room).getDestLangCode();
                        // With no destination language set, the whole translation payload is
                        // dropped.
                        if (TextUtils.isEmpty(destLangCode)) {
                            return;
                        }
                        for (RcRtcPbAsrResult.RCRTCAsrTextMsg msg : res.getAsrList()) {
                            // Only entries in the destination language are delivered. Other
                            // languages in the same payload are skipped.
                            if (!destLangCode.equals(msg.getLang())) {
                                continue;
                            }
                            listener.onReceiveRealtimeTranslationContent(new RCRTCRealtimeTranslationContent(res.getUid(),
                                    msg.getMsgId(), msg.getBms(), msg.getT(), msg.getIsEnd(), msg.getLang()));
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            Log.e(TAG, "onReceiveSei: InvalidProtocolBufferException " + e.getMessage());
        }
    }

    public void onReceiveSei(String trackId, String sei) {
        // The user id is the track id without its last two underscore-separated segments. For
        // example, "user_a_xyz_video" splits into four parts, the loop appends "user_" and "a_",
        // and the substring drops the trailing underscore, giving "user_a". With fewer than three
        // segments, the buffer is empty and substring(0, -1) throws.
        String[] array = trackId.split("_");
        if (mStringBuilder == null) {
            mStringBuilder = new StringBuilder();
        } else {
            mStringBuilder.setLength(0);
        }

        for (int i = 0; i < array.length - 2; i++) {
            mStringBuilder.append(array[i]);
            mStringBuilder.append("_");
        }
        String userId = mStringBuilder.substring(0, mStringBuilder.length() - 1);
        // Without a manager, no room can be resolved, so string SEI is ignored.
        if (mMultiRoomManager == null) {
            return;
        }

        mBaseRoom = mMultiRoomManager.getBaseRoomElemet().getRoomByUserId(userId);
        if (mBaseRoom == null) {
            // 找不到用户所在房间时回退到主房间
            mBaseRoom = mMultiRoomManager.getBaseRoomElemet().getMainRoom();
            // If the fallback room is null, neither branch below matches and nothing is delivered.
            if (mBaseRoom != null && !(mBaseRoom instanceof  RCRTCRoom)) {
                return;
            }
        }

        if (mBaseRoom instanceof RCRTCRoom) {
            receiveSEIFromMainRoom((RCRoomImpl)mBaseRoom, userId, sei);
        } else if(mBaseRoom instanceof RCRTCOtherRoom) {
            receiveSEIFromOtherRoom((RCOtherRoomImpl)mBaseRoom, userId, sei);
        }
    }

    private void receiveSEIFromOtherRoom(RCOtherRoomImpl rcOtherRoom, String userId, String sei) {
        // Other-room listeners also receive the room, so one listener can tell rooms apart.
        IRCRTCOtherRoomEventsListener listener = rcOtherRoom.getEventsListener();
        if (listener == null) {
            return;
        }
        listener.onReceiveSEI(rcOtherRoom, userId, sei);
    }

    private void receiveSEIFromMainRoom(RCRoomImpl mainRoom, String userId, String sei) {
        IRCRTCRoomEventsListener listener = mainRoom.getEventsListener();
        if (listener == null) {
            FinLog.w(TAG, "receiveSEIFromMainRoom: IRCRTCRoomEventsListener is Null");
            return;
        }

        RCRTCRemoteUser liveUser = mainRoom.getVirtualLiveUser();
        // SEI from the virtual live user is mixed-stream SEI and has its own callback.
        if (null != liveUser && liveUser.getUserId().equals(userId)) {
            // 回调混流 sei 出去
            listener.onReceiveLiveStreamSEI(sei);
            return;
        }
        List<IStreamResource> all = mainRoom.getAllSubscribedStreams();
        // Delivered at most once per call, and only if this user has a subscribed stream tagged
        // "RongCloudSEI".
        for (IStreamResource res: all) {
            RCRTCInputStream stream = (RCRTCInputStream) res;
            if (stream != null && stream.getUserId().equals(userId) && stream.getTag().equals("RongCloudSEI")) {
                listener.onReceiveSEI(userId, sei);
                break;
            }
        }
    }

    /**
     * Must be set before string SEI can reach any listener.
     */
    public void setMultiRoomManager(MultiRoomManager multiRoomManager) {
        mMultiRoomManager = multiRoomManager;
    }
}
