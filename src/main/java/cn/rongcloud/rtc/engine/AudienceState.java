/*
 * Engine state for a viewer in a live room. It passes room and leave messages to InRoomState, and
 * it plays a CDN stream through the player plug-in instead of subscribing through the media
 * server. It also handles the player's mute, resolution, first-frame and error events. A room
 * message for the current room triggers a KV pull. Its result comes back to the engine thread as
 * 2087 and is merged into the room's users and streams. Leaving sends the viewer quit signal, and
 * exit releases the player.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCRTCCDNInputStreamImpl;
import cn.rongcloud.rtc.engine.tools.HandleChatRoomKVTools;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 观众状态：只订阅直播房间的合流或主播的流，离开时退出聊天室
 */
public class AudienceState extends InRoomState {
    private static final String TAG = "AudienceState";
    /**
     * Used when the stream has no fps of its own, or when a requested fps is not positive.
     */
    private static final int CDN_DEFAULT_FPS = 15;
    /**
     * The CDN stream the player plug-in plays now.
     */
    private RCRTCCDNInputStreamImpl mCDNStream;

    public AudienceState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 1011:
            case 1012:
            case 2010:
            case 2011:
            case 2060:
            case 2062:
                // These messages go straight to InRoomState unchanged.
                return super.handleMessage(msg, obj);
            case 4000:
                // A request that is not exactly one CDN stream falls back to the parent's normal
                // subscription.
                if (!subscribeCDNStream((List<RCRTCInputStream>) obj.getData(0), obj.getData(1))) {
                    return super.handleMessage(msg, obj);
                }
                break;
            // Posted when player preparation succeeds, with the arguments cdnStream, streams and
            // callback.
            case 5033:
                ((RCRTCCDNInputStreamImpl) obj.getData(0)).setSubscribeState(RCRTCSubscribeState.SUBSCRIBED);
                // The callback may be of either type; a data callback receives the stream list
                // that was passed at subscribe time.
                if (obj.getData(2) instanceof IRCRTCResultDataCallback) {
                    onSuccessCallback(obj.getData(1), (IRCRTCResultDataCallback) obj.getData(2));
                } else {
                    onSuccessCallback((IRCRTCResultCallback) obj.getData(2));
                }
                break;
            case 5034:
                // Posted by the prepare listener's onError; it carries only the callback.
                onFailedCallback(RTCErrorCode.PLAYER_MODULE_INIT_ERROR, (IRCRTCFailedCallback) obj.getData(0));
                break;
            case 5040:
                muteCDNStream((Boolean) obj.getData(0), (IRCRTCResultCallback) obj.getData(1));
                break;
            case 5043:
                // Only arguments 2 (the fps) and 3 (the callback) are read.
                changeCDNVideoSize((Integer) obj.getData(2), (IRCRTCResultCallback) obj.getData(3));
                break;
            case 5057:
                // Replays the current address with no result callback.
                if (mCDNStream != null && mEngine.mPlayer != null) {
                    mEngine.mPlayer.restore(mCDNStream.getCurrentPlaybackAddress(), null);
                }
                break;
            case 5041:
            case 5048:
                if (mCDNStream != null && mEngine.mRoom != null) {
                    // 5041 reports the first video frame and 5048 the first audio frame.
                    mEngine.mRoom.getEventsListener().onReportFirstFrame(mCDNStream,
                            msg.what == 5041 ? RCRTCMediaType.VIDEO : RCRTCMediaType.AUDIO);
                }
                break;
            case 5039:
                // The payload is an integer error code, mapped through valueOf.
                mEngine.engineError(RTCErrorCode.valueOf((Integer) obj.getData(0)));
                break;
            case 5042:
                FinLog.d(TAG, "CDN video size : " + obj.getData(0) + "x" + obj.getData(1));
                break;
            case 7000:
                // A room message tells the audience that the live room changed: its KV is pulled again.
                if (mEngine.mRoom != null && TextUtils.equals(((io.rong.imlib.model.Message) obj.getData()).getTargetId(), mEngine.mRoom.getRoomId())) {
                    // Queued rather than called, so the pull starts after the current message has
                    // been handled.
                    sendMessage(2086);
                }
                break;
            case 2086:
                pullKV();
                break;
            case 2087:
                // A KV result for a room other than the current one, such as a room left since the
                // pull began, is dropped.
                if (mEngine.mRoom != null && TextUtils.equals((String) obj.getData(0), mEngine.mRoom.getRoomId())) {
                    handleKV(mEngine.mRoom, (Map<String, String>) obj.getData(1));
                }
                break;
            case 3090:
            case 4040:
            case 4050:
            case 9000:
            case 9001:
            case 10000:
                return super.handleMessage(msg, obj);
            default:
                // Returning false lets AbstractBaseState try its shared cases.
                return false;
        }
        return true;
    }

    private void pullKV() {
        if (mEngine.mRoom == null) {
            return;
        }
        // The room id is captured here so the result can be matched against the room that is
        // current when 2087 is handled.
        final String roomId = mEngine.mRoom.getRoomId();
        SignalManager.getInstance().pullKV(roomId, new IRCRTCResultDataCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // Posting the result as 2087 brings it back to the engine thread, whatever thread
                // this callback runs on.
                sendMessage(2087, roomId, data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // A failure is only logged; the room keeps its old state until the next room
                // message.
                FinLog.e(TAG, "pullKV failed : " + errorCode);
            }
        });
    }

    /**
     * Brings the room up to date with the pulled KV (see IdleState.handleIMChatRoomInfo) and tells
     * the room listener what changed.
     */
    private void handleKV(RCRoomImpl room, Map<String, String> data) {
        IRCRTCRoomEventsListener listener = room.getEventsListener();
        List<String> anchors = new ArrayList<>();
        try {
            // A missing or empty anchor list counts as no anchors. Malformed JSON stops the update
            // before the room is changed at all.
            JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(data.get("RC_ANCHOR_LIST")) ? "[]" : data.get("RC_ANCHOR_LIST"));
            for (int i = 0; i < jsonArray.length(); i++) {
                anchors.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            FinLog.e(TAG, "handleKV: " + e.getMessage());
            return;
        }
        // Every known remote user who is missing from the anchor list is removed and reported as
        // having left.
        for (RCRTCRemoteUser user : room.getRemoteUsers()) {
            if (!anchors.contains(user.getUserId())) {
                room.removeRemoteUser(user.getUserId());
                listener.onUserLeft(user);
            }
        }
        String liveValue = null;
        for (String userId : anchors) {
            RCRTCRemoteUser user = room.getRemoteUser(userId);
            if (user == null) {
                // An anchor that is not yet known is added and reported as joined before its
                // resources are applied.
                user = new RCRemoteUserImpl(userId, "");
                room.addRemoteUser(user);
                listener.onUserJoined(user);
            }
            String value = data.get("RC_RES_" + userId);
            try {
                HandleChatRoomKVTools.updateRemoteUserRes((RCRemoteUserImpl) user, value, listener);
                // The first anchor whose RC_RES_ value has live streams supplies the live streams.
                // With anchors [a, b], where only b's value has them, b's value is used.
                if (liveValue == null && HandleChatRoomKVTools.hasLiveStreams(value)) {
                    liveValue = value;
                }
            } catch (JSONException e) {
                // A bad value for one anchor is logged and skipped; the other anchors are still
                // updated.
                FinLog.e(TAG, "handleKV: " + e.getMessage());
            }
        }
        try {
            // The virtual live user is replaced with the first element of the returned pair.
            // liveValue stays null when no anchor had live streams.
            room.setVirtualLiveUser(HandleChatRoomKVTools.updateLiveStreams((RCRemoteUserImpl) room.getVirtualLiveUser(), liveValue,
                    room.getRoomId(), room.getRoomType(), listener).first);
        } catch (JSONException e) {
            FinLog.e(TAG, "handleKV: " + e.getMessage());
        }
        // Runs after the virtual live user has been updated, since that user is passed in here.
        HandleChatRoomKVTools.updateCDNStream(room, room.getVirtualLiveUser(), data.get("RC_CDN"), room.getRoomId(), room.getRoomType(), listener);
    }

    /**
     * A CDN stream is not negotiated with the media server: the player plug-in plays its address
     * into the stream's view.
     */
    private boolean subscribeCDNStream(final List<RCRTCInputStream> streams, final Object callback) {
        // Returning false tells the caller to use the normal subscription path.
        if (streams == null || streams.size() != 1 || !(streams.get(0) instanceof RCRTCCDNInputStreamImpl)) {
            return false;
        }
        final RCRTCCDNInputStreamImpl cdnStream = (RCRTCCDNInputStreamImpl) streams.get(0);
        IPlayer player = mEngine.getPlayer();
        if (player == null) {
            // Returns true even on failure, so the parent does not try to subscribe the CDN stream
            // on its own.
            onFailedCallback(RTCErrorCode.PLAYER_MODULE_NOT_FOUND, (IRCRTCFailedCallback) callback);
            return true;
        }
        // Recorded before preparation finishes, so mute, resolution and first-frame messages
        // already find a stream.
        mCDNStream = cdnStream;
        // Playback starts from the stream's CDN server address.
        cdnStream.setCurrentPlaybackAddress(cdnStream.getCDNServer());
        int fps = cdnStream.getVideoFps() == null ? CDN_DEFAULT_FPS : cdnStream.getVideoFps().getFps();
        // The listener posts 5033 or 5034, so the outcome is handled on the engine thread.
        player.prepare(cdnStream.getCurrentPlaybackAddress(), cdnStream.getVideoView(), fps, 1, new IPlayerPrepareListener() {
            @Override
            public void onCompletion() {
                sendMessage(5033, cdnStream, streams, callback);
            }

            @Override
            public void onError() {
                sendMessage(5034, callback);
            }
        });
        return true;
    }

    /**
     * Muting tears the player down; unmuting plays the current address again.
     */
    private void muteCDNStream(boolean mute, final IRCRTCResultCallback callback) {
        // Both a played CDN stream and a player must exist.
        if (mCDNStream == null || mEngine.mPlayer == null) {
            onFailedCallback(RTCErrorCode.PLAYER_MODULE_NOT_FOUND, callback);
            return;
        }
        if (mute) {
            // Muting reports success right away, while unmuting reports only once restore answers.
            mEngine.mPlayer.pause();
            onSuccessCallback(callback);
        } else {
            mEngine.mPlayer.restore(mCDNStream.getCurrentPlaybackAddress(), resultListener(callback));
        }
    }

    private void changeCDNVideoSize(int fps, IRCRTCResultCallback callback) {
        if (mCDNStream == null || mEngine.mPlayer == null) {
            onFailedCallback(RTCErrorCode.PLAYER_MODULE_NOT_FOUND, callback);
            return;
        }
        // A requested fps of zero or less falls back to CDN_DEFAULT_FPS.
        mEngine.mPlayer.switchPlaybackAddress(mCDNStream.getCurrentPlaybackAddress(), fps > 0 ? fps : CDN_DEFAULT_FPS,
                resultListener(callback));
    }

    private IPlayerPrepareListener resultListener(final IRCRTCResultCallback callback) {
        return new IPlayerPrepareListener() {
            @Override
            public void onCompletion() {
                onSuccessCallback(callback);
            }

            @Override
            public void onError() {
                onFailedCallback(RTCErrorCode.PLAYER_MODULE_INIT_ERROR, callback);
            }
        };
    }

    @Override
    public void exit() {
        super.exit();
        // The player is released but the engine keeps its mPlayer reference.
        if (mEngine.mPlayer != null) {
            mEngine.mPlayer.release();
        }
        // Cleared so that later mute, resolution or first-frame messages find no stream.
        mCDNStream = null;
    }

    @Override
    protected void leaveSignal(RCRoomImpl room, final IRCRTCResultCallback callback) {
        // Without a room there is nothing to quit, so the call succeeds at once.
        if (room == null) {
            onSuccessCallback(callback);
            return;
        }
        // The viewer quit signal replaces InRoomState's own leave signal.
        SignalManager.getInstance().viewerQuitRoom(room.getRoomId(), new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }
}
