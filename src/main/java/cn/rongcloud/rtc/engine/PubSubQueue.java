/*
 * Runs subscription changes one after another on a dedicated HandlerThread. Each offer variant
 * copies its lists and posts one task. That task starts from the room's current subscribed
 * streams, removes what must go, adds what is new, and hands both results to
 * InRoomState.exchangeSubscription. post lets other work share the same serial order, and quit
 * stops the thread. streamsInRooms lists the remote streams that still exist, and type 4 uses it
 * to drop stale subscriptions.
 */
package cn.rongcloud.rtc.engine;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.engine.tools.MultiRoomManager;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布订阅队列：发布、订阅的媒体协商依次在一个线程上执行，每次只做一个
 * type 3 订阅，4 按房间现有资源刷新订阅，5 取消订阅，6 同时订阅与取消订阅
 */
public class PubSubQueue {
    private final InRoomState mState;
    private final HandlerThread mThread;
    private final Handler mHandler;

    PubSubQueue(InRoomState state) {
        this.mState = state;
        // The thread is started first so that its looper exists for the Handler on the next line.
        mThread = new HandlerThread("RTCPubSub");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    void quit() {
        // quitSafely lets messages that are already due run and then stops the looper, so tasks
        // posted later never run.
        mThread.quitSafely();
    }

    public void offer(int type, List<RCRTCInputStream> streams, Object callback) {
        // Defaults to exchanging SDP and treats the list as streams to subscribe.
        offer(type, streams, null, true, callback);
    }

    public void offer(int type, List<RCRTCInputStream> streams, boolean needExchangeSDP, Object callback) {
        // Type 5 sends the list to the unsubscribe side and any other type to the subscribe side.
        // For example, offer(5, [a], true, cb) unsubscribes a and subscribes nothing.
        offer(type, type == 5 ? null : streams, type == 5 ? streams : null, needExchangeSDP, callback);
    }

    void offer(int type, List<RCRTCInputStream> subscribeList, List<RCRTCInputStream> unsubscribeList, Object callback) {
        offer(type, subscribeList, unsubscribeList, true, callback);
    }

    private void offer(final int type, final List<RCRTCInputStream> subscribeList, final List<RCRTCInputStream> unsubscribeList,
                       final boolean needExchangeSDP, final Object callback) {
        // Copies are taken on the caller's thread, so later changes to the caller's lists do not
        // reach the queued task.
        final List<RCRTCInputStream> sub = subscribeList == null ? null : new ArrayList<>(subscribeList);
        final List<RCRTCInputStream> unsub = unsubscribeList == null ? null : new ArrayList<>(unsubscribeList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RCRoomImpl room = mState.mEngine.mRoom;
                // With no room the task ends without calling exchangeSubscription, so the callback
                // is not invoked.
                if (room == null) {
                    return;
                }
                List<IStreamResource> subscribed = room.getAllSubscribedStreams();
                List<IStreamResource> removed = new ArrayList<>();
                if (type == 4) {
                    List<RCRTCInputStream> present = streamsInRooms(room, mState.getMultiRoomManager());
                    // This iterates a copy because removing from subscribed while walking it would
                    // throw ConcurrentModificationException. Each stream missing from the rooms
                    // moves from subscribed to removed.
                    for (IStreamResource stream : new ArrayList<>(subscribed)) {
                        if (!present.contains(stream)) {
                            subscribed.remove(stream);
                            removed.add(stream);
                        }
                    }
                }
                if (unsub != null) {
                    // Only streams that were actually subscribed count as removed; the others are
                    // ignored.
                    for (RCRTCInputStream stream : unsub) {
                        if (subscribed.remove(stream)) {
                            removed.add((IStreamResource) stream);
                        }
                    }
                }
                // Adding runs after removing, so a stream that appears in both lists ends up in
                // subscribed and also in removed.
                if (sub != null) {
                    for (RCRTCInputStream stream : sub) {
                        // The contains check keeps a stream from being added twice.
                        if (!subscribed.contains(stream)) {
                            subscribed.add((IStreamResource) stream);
                        }
                    }
                }
                // sub is null here when the offer asked for nothing to be subscribed.
                mState.exchangeSubscription(needExchangeSDP, subscribed, removed, callback, sub);
            }
        });
    }

    /**
     * The remote streams of the main room (with its live user) and of the other rooms.
     */
    static List<RCRTCInputStream> streamsInRooms(RCRoomImpl room, MultiRoomManager multiRoomManager) {
        List<RCRTCRemoteUser> users = room.getRemoteUsers();
        // The virtual live user's streams count as present when the room has one.
        if (room.getVirtualLiveUser() != null) {
            users.add(room.getVirtualLiveUser());
        }
        // With a manager, the remote users of every other room are included too.
        if (multiRoomManager != null) {
            for (RCOtherRoomImpl otherRoom : multiRoomManager.getBaseRoomElemet().getOtherRooms()) {
                users.addAll(otherRoom.getRemoteUsers());
            }
        }
        List<RCRTCInputStream> streams = new ArrayList<>();
        for (RCRTCRemoteUser user : users) {
            streams.addAll(user.getStreams());
        }
        return streams;
    }
}
