/*
 * Handles engine messages while a live stream is watched by URL. setLiveParams stores the stream
 * type, URL and callback that this state reads while active. handleMessage answers requests made
 * on the stored URL, turns each added media track into an input stream for the live callback, and
 * moves to the disconnecting state on its exit paths. exit releases every stream created here and
 * clears the stored parameters, so a later entry needs setLiveParams again.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.core.MediaStreamTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 按直播地址订阅直播流的状态；取消订阅、离开或反初始化时经断开状态回到空闲
 */
@Deprecated
public class ObserverState extends AbstractBaseState {
    private static final String TAG = "ObserverState";
    private RCRTCAVStreamType mStreamType;
    private String mLiveUrl;
    private RCRTCLiveCallback mLiveCallback;
    /**
     * Streams created by onAddTrack; they are kept here until exit releases them.
     */
    private final List<RCInputStreamImpl> mStreams = new ArrayList<>();

    public ObserverState(RTCEngineImpl engine) {
        super(engine);
    }

    /**
     * Call before this state handles messages, since onAddTrack and the URL checks read these
     * fields.
     */
    public void setLiveParams(RCRTCAVStreamType streamType, String liveUrl, RCRTCLiveCallback callback) {
        this.mStreamType = streamType;
        this.mLiveUrl = liveUrl;
        this.mLiveCallback = callback;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 5000: {
                // The connection already carries one live stream; another url is refused.
                RCRTCLiveCallback callback = (RCRTCLiveCallback) obj.getData(2);
                // The arguments are the URL at index 0 and the callback at index 2.
                // TextUtils.equals treats two nulls as equal, so a null URL matches when no URL is
                // stored.
                if (TextUtils.equals(mLiveUrl, (String) obj.getData(0))) {
                    onSuccessCallback(callback);
                } else {
                    onFailedCallback(RTCErrorCode.ILLEGALSTATE, callback);
                }
                break;
            }
            case 5010: {
                // The arguments are the URL at index 0 and the callback at index 1.
                IRCRTCResultCallback callback = (IRCRTCResultCallback) obj.getData(1);
                if (!TextUtils.equals(mLiveUrl, (String) obj.getData(0))) {
                    // A different URL fails with a parameter error, and the state stays as it is.
                    onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callback);
                    break;
                }
                // The transition happens before the success callback is invoked.
                transitionTo(mEngine.mDisConnectingState);
                onSuccessCallback(callback);
                break;
            }
            case 2060:
                // The arguments are the track at index 0 and the stream id at index 1.
                onAddTrack((MediaStreamTrack) obj.getData(0), (String) obj.getData(1));
                break;
            case 9000:
                transitionTo(mEngine.mDisConnectingState);
                // This message carries the callback alone, so getData() returns it directly.
                onSuccessCallback((IRCRTCResultCallback) obj.getData());
                break;
            case 1011:
            case 10000:
                // The message is passed to mEngine.deferMessage instead of being answered here,
                // and then the state moves to disconnecting.
                mEngine.deferMessage(msg);
                transitionTo(mEngine.mDisConnectingState);
                break;
            default:
                // Unlisted codes return false, which marks the message as not handled by this
                // state.
                return false;
        }
        return true;
    }

    /**
     * Each track of the live stream reaches the app as an input stream of its kind.
     */
    private void onAddTrack(MediaStreamTrack track, String streamId) {
        // The callback is read once into a final local, so the posted runnables keep it even if
        // exit clears mLiveCallback before they run.
        final RCRTCLiveCallback callback = mLiveCallback;
        // The stream id splits at its last underscore: "user1_main" gives user "user1" and tag
        // "main". An id with no underscore, or with its only underscore at position 0, becomes the
        // whole user id with an empty tag.
        int index = streamId.lastIndexOf('_');
        String userId = index > 0 ? streamId.substring(0, index) : streamId;
        String tag = index > 0 ? streamId.substring(index + 1) : "";
        // Any kind other than video goes to the audio branch, not just audio.
        if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(track.kind())) {
            final RCVideoInputStreamImpl stream = new RCVideoInputStreamImpl(userId, tag, streamId);
            stream.setTrack(track);
            mStreams.add(stream);
            if (callback != null) {
                postCallback(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideoStreamReceived(stream);
                    }
                });
            }
        } else {
            // Only the audio stream is given the live URL.
            final RCRTCAudioInputStreamImpl stream = new RCRTCAudioInputStreamImpl(userId, tag, streamId, mLiveUrl);
            stream.setTrack(track);
            mStreams.add(stream);
            if (callback != null) {
                postCallback(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioStreamReceived(stream);
                    }
                });
            }
        }
    }

    @Override
    public void exit() {
        // super.exit runs before the streams are released.
        super.exit();
        for (RCInputStreamImpl stream : mStreams) {
            stream.release();
        }
        mStreams.clear();
        mStreamType = null;
        mLiveUrl = null;
        mLiveCallback = null;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
