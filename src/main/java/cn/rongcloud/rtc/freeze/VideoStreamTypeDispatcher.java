/*
 * A static registry of listeners that are told when the video stream type changes. Registration
 * ignores duplicates. All methods lock the class, and dispatch calls each listener on the caller's
 * thread while holding that lock. A listener must not register or unregister from inside its
 * callback, because the list is iterated directly.
 */
package cn.rongcloud.rtc.freeze;

import cn.rongcloud.rtc.base.RCRTCStreamType;

import java.util.ArrayList;
import java.util.List;

public class VideoStreamTypeDispatcher {
    private static final List<IRCRTCVideoStreamTypeListener> sVideoStreamTypeListeners = new ArrayList<>();

    public static synchronized void registerRCRTCVideoStreamTypeListener(IRCRTCVideoStreamTypeListener listener) {
        if (!sVideoStreamTypeListeners.contains(listener)) {
            sVideoStreamTypeListeners.add(listener);
        }
    }

    /**
     * Returns true only if the listener was registered.
     */
    public static synchronized boolean unregisterRCRTCVideoStreamTypeListener(IRCRTCVideoStreamTypeListener listener) {
        return sVideoStreamTypeListeners.remove(listener);
    }

    public static synchronized void dispatchVideoStreamTypeChanged(RCRTCStreamType from, RCRTCStreamType to) {
        if (sVideoStreamTypeListeners.isEmpty()) {
            return;
        }
        for (IRCRTCVideoStreamTypeListener sVideoStreamTypeListener : sVideoStreamTypeListeners) {
            sVideoStreamTypeListener.onVideoStreamTypeChanged(from, to);
        }
    }

    public interface IRCRTCVideoStreamTypeListener {
        void onVideoStreamTypeChanged(RCRTCStreamType from, RCRTCStreamType to);
    }
}
