/*
 * Relays room events to an application listener on the thread of a given Handler. Each override
 * wraps the call in a Runnable and hands it to postCallback, which queues it only while both
 * handler and listener are set; release clears both, after which new events are dropped. Most
 * runnables read mEventsListener again when they run, so a release or listener swap in between
 * drops or redirects the event. Leave, kick, live and CDN stream, SEI, ASR and translation events
 * capture the listener at call time instead. Several first-frame and cross-room callbacks call the
 * superclass first, on the caller's thread.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.RCRTCASRContent;
import cn.rongcloud.rtc.api.RCRTCRealtimeTranslationContent;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import io.rong.imlib.model.Message;

import java.util.List;

public class RCRoomEventListenerWrapper extends IRCRTCRoomEventsListener {
    /**
     * May be null or replaced at any time; checked both when posting and, for most events, again
     * when the runnable runs.
     */
    private IRCRTCRoomEventsListener mEventsListener;
    /**
     * All forwarded callbacks run on this handler's thread rather than on the thread that raised
     * the event.
     */
    private Handler mCallBackHandler;

    public RCRoomEventListenerWrapper(Handler callBackHandler) {
        this.mCallBackHandler = callBackHandler;
    }

    public void setEventsListener(IRCRTCRoomEventsListener eventsListener) {
        // Setting null stops further posts, since postCallback also requires a listener.
        this.mEventsListener = eventsListener;
    }

    public void release() {
        // Runnables already queued still run: those that reread mEventsListener find null and do
        // nothing, while those holding a captured listener still deliver.
        mCallBackHandler = null;
        mEventsListener = null;
    }

    private void postCallback(Runnable runnable) {
        // Read once into a local so a release between the null check and post cannot make the post
        // hit a null field.
        Handler callBackHandler = mCallBackHandler;
        // If either is missing the event is dropped silently and no runnable is queued.
        if (callBackHandler != null && mEventsListener != null) {
            callBackHandler.post(runnable);
        }
    }

    /**
     * 远端用户发布数据时回调
     *
     * @param remoteUser 远端用户
     * @param streams    发布的数据{@linkplain RCRTCInputStream}
     */
    @Override
    public void onRemoteUserPublishResource(final RCRTCRemoteUser remoteUser, final List<RCRTCInputStream> streams) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                // Rechecked at run time because the listener may have been cleared or swapped
                // after posting; the event goes to whichever listener is set then.
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserPublishResource(remoteUser, streams);
                }
            }
        });
    }

    /**
     * 关闭或打开音频
     *
     * @param stream 要关闭或打开的音频流
     * @param mute   是否关闭
     */
    @Override
    public void onRemoteUserMuteAudio(final RCRTCRemoteUser remoteUser, final RCRTCInputStream stream, final boolean mute) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Delivered to the listener current at run time, with the mute flag as
                    // received.
                    mEventsListener.onRemoteUserMuteAudio(remoteUser, stream, mute);
                }
            }
        });
    }

    /**
     * 关闭或打开视频
     *
     * @param stream 要关闭或打开的视频流
     * @param mute   是否关闭
     */
    @Override
    public void onRemoteUserMuteVideo(final RCRTCRemoteUser remoteUser, final RCRTCInputStream stream, final boolean mute) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserMuteVideo(remoteUser, stream, mute);
                }
            }
        });
    }

    /**
     * 远端用户取消发布数据时回调
     *
     * @param remoteUser 远端用户
     * @param streams    取消发布的数据
     */
    @Override
    public void onRemoteUserUnpublishResource(final RCRTCRemoteUser remoteUser, final List<RCRTCInputStream> streams) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Same run-time lookup: an unpublish queued just before release is dropped
                    // when it runs.
                    mEventsListener.onRemoteUserUnpublishResource(remoteUser, streams);
                }
            }
        });
    }

    /**
     * 有用户加入房间时回调
     *
     * @param remoteUser 远端用户
     */
    @Override
    public void onUserJoined(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // A join queued before a listener swap reaches the new listener.
                    mEventsListener.onUserJoined(remoteUser);
                }
            }
        });
    }

    /**
     * 有用户离开房间时回调
     *
     * @param remoteUser 远端用户
     */
    @Override
    public void onUserLeft(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Same run-time lookup as the join event.
                    mEventsListener.onUserLeft(remoteUser);
                }
            }
        });
    }

    /**
     * 远端用户连接异常断开时回调
     *
     * @param remoteUser 远端用户
     */
    @Override
    public void onUserOffline(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Same run-time lookup as the join and leave events.
                    mEventsListener.onUserOffline(remoteUser);
                }
            }
        });
    }

    /**
     * 当前用户离开房间时回调
     *
     * @param reasonCode 错误码
     */
    @Override
    public void onLeaveRoom(final int reasonCode) {
        // Captured at call time. Example: onLeaveRoom posts with listener L, then release nulls
        // the field; the runnable still calls L.onLeaveRoom, so the leave notice survives
        // teardown.
        final IRCRTCRoomEventsListener roomEventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (roomEventsListener != null) {
                    roomEventsListener.onLeaveRoom(reasonCode);
                }
            }
        });
    }

    @Override
    public void onVideoTrackAdd(final String userId, final String tag) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Uses the run-time listener, unlike the captured-listener callbacks below.
                    mEventsListener.onVideoTrackAdd(userId, tag);
                }
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final String userId, final String tag) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // Delivered with the same user id and tag as received.
                    mEventsListener.onFirstRemoteVideoFrame(userId, tag);
                }
            }
        });
    }

    @Override
    public void onReportFirstFrame(final RCRTCInputStream stream, final RCRTCMediaType mediaType) {
        // The superclass runs synchronously on the caller's thread, even when no handler or
        // listener is set and nothing gets posted.
        super.onReportFirstFrame(stream, mediaType);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onReportFirstFrame(stream, mediaType);
                }
            }
        });
    }

    /**
     * 监听服务器下行信令消息
     *
     * @param message 消息
     */
    @Override
    public void onReceiveMessage(final Message message) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    // The message object is passed through as received, with no copy.
                    mEventsListener.onReceiveMessage(message);
                }
            }
        });
    }

    /**
     * 用户被服务器踢出时回调
     */
    @Override
    public void onKickedByServer() {
        // Captured like onLeaveRoom, so a kick posted before release still reaches the listener
        // set at that moment.
        final IRCRTCRoomEventsListener roomEventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (roomEventsListener != null) {
                    roomEventsListener.onKickedByServer();
                }
            }
        });
    }

    @Override
    public void onRequestJoinOtherRoom(final String inviterRoomId, final String inviterUserId, final String extra) {
        // The superclass handles the request on the caller's thread before the listener hears of
        // it on the handler thread.
        super.onRequestJoinOtherRoom(inviterRoomId, inviterUserId, extra);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onRequestJoinOtherRoom(inviterRoomId, inviterUserId, extra);
                }
            }
        });
    }

    @Override
    public void onResponseJoinOtherRoom(final String inviterRoomId, final String inviterUserId, final String inviteeRoomId, final String inviteeUserId, final boolean agree, final String extra) {
        // Same order as the request event: superclass first, then a posted call with all six
        // arguments unchanged.
        super.onResponseJoinOtherRoom(inviterRoomId, inviterUserId, inviteeRoomId, inviteeUserId, agree, extra);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onResponseJoinOtherRoom(inviterRoomId, inviterUserId, inviteeRoomId, inviteeUserId, agree, extra);
                }
            }
        });
    }

    @Override
    public void onCancelRequestOtherRoom(final String inviterRoomId, final String inviterUserId, final String extra) {
        // The superclass runs first, as for the other cross-room events.
        super.onCancelRequestOtherRoom(inviterRoomId, inviterUserId, extra);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onCancelRequestOtherRoom(inviterRoomId, inviterUserId, extra);
                }
            }
        });
    }

    @Override
    public void onFinishOtherRoom(final String roomId, final String userId) {
        // The superclass runs first; the posted call reads the listener at run time.
        super.onFinishOtherRoom(roomId, userId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onFinishOtherRoom(roomId, userId);
                }
            }
        });
    }

    @Override
    public void onOtherRoomConnectionError(final String otherRoomId) {
        // Same pattern: a synchronous superclass call, then a queued forward.
        super.onOtherRoomConnectionError(otherRoomId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onOtherRoomConnectionError(otherRoomId);
                }
            }
        });
    }

    @Override
    public void onPublishLiveStreams(final List<RCRTCInputStream> streams) {
        // Captured at call time, so a queued live-stream event still reaches the listener that was
        // set when it was raised.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onPublishLiveStreams(streams);
                }
            }
        });
    }

    @Override
    public void onUnpublishLiveStreams(final List<RCRTCInputStream> streams) {
        // Same capture rule as onPublishLiveStreams.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onUnpublishLiveStreams(streams);
                }
            }
        });
    }

    @Override
    public void onPublishCDNStream(final RCRTCCDNInputStream stream) {
        // Captured at call time, like the other live-stream events.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onPublishCDNStream(stream);
                }
            }
        });
    }

    @Override
    public void onUnpublishCDNStream(final RCRTCCDNInputStream stream) {
        // Same capture rule as onPublishCDNStream.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onUnpublishCDNStream(stream);
                }
            }
        });
    }

    @Override
    public void onReceiveSEI(final String userId, final String sei) {
        // Captured at call time; the sender's user id and the SEI string pass through unchanged.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onReceiveSEI(userId, sei);
                }
            }
        });
    }

    @Override
    public void onReceiveLiveStreamSEI(final String sei) {
        // Same capture rule, without a user id.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onReceiveLiveStreamSEI(sei);
                }
            }
        });
    }

    @Override
    public void onReceiveASRContent(final RCRTCASRContent content) {
        // Captured at call time; the content object is forwarded as received.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onReceiveASRContent(content);
                }
            }
        });
    }

    @Override
    public void onReceiveRealtimeTranslationContent(final RCRTCRealtimeTranslationContent content) {
        // Same capture rule as the ASR event.
        final IRCRTCRoomEventsListener eventsListener = mEventsListener;
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onReceiveRealtimeTranslationContent(content);
                }
            }
        });
    }

}
