/*
 * Sits between the engine and the app's engine listener so that every event runs on the callback
 * handler's thread. Each override wraps its arguments in a Runnable and hands it to postCallback.
 * The listener can be swapped with setEventsListener, and release cuts both references.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Forwards engine events to the app listener by posting them to the callback handler. Events are
 * dropped while there is no handler or no listener.
 */
public class RCEngineEventListenerWrapper extends IRCRTCEngineEventListener {
    /**
     * Read when the Runnable runs, not when it is posted, so an event posted before a listener
     * change goes to the listener that is current at run time.
     */
    private IRCRTCEngineEventListener mEventsListener;
    private Handler mCallBackHandler;

    public RCEngineEventListenerWrapper(Handler callBackHandler, IRCRTCEngineEventListener eventsListener) {
        this.mCallBackHandler = callBackHandler;
        this.mEventsListener = eventsListener;
    }

    public void setEventsListener(IRCRTCEngineEventListener eventsListener) {
        this.mEventsListener = eventsListener;
    }

    public void release() {
        mCallBackHandler = null;
        mEventsListener = null;
    }

    private void postCallback(Runnable runnable) {
        // Copying the handler to a local keeps a concurrent release from nulling it between the
        // check and the post.
        Handler callBackHandler = mCallBackHandler;
        if (callBackHandler != null && mEventsListener != null) {
            callBackHandler.post(runnable);
        }
    }

    @Override
    public void onKicked(final String roomId, final RCRTCParamsType.RCRTCKickedReason kickedReason) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                // Checked again because release or setEventsListener(null) may run after the post
                // and before this Runnable does; in that case the event is dropped.
                if (mEventsListener != null) {
                    mEventsListener.onKicked(roomId, kickedReason);
                }
            }
        });
    }

    @Override
    public void onError(final RTCErrorCode errorCode) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onError(errorCode);
                }
            }
        });
    }

    @Override
    public void onLocalAudioEventNotify(final RCRTCAudioEventCode event) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onLocalAudioEventNotify(event);
                }
            }
        });
    }

    @Override
    public void onLocalVideoEventNotify(final RCRTCVideoEventCode event) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onLocalVideoEventNotify(event);
                }
            }
        });
    }
}
