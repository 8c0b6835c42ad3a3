/*
 * Message-driven state machine behind the engine. A handler thread started in the constructor
 * hands each message to processMessage. That offers the message to the current state, logs it as
 * unhandled if the state refuses it, and then applies any pending transition. States are
 * registered with addState and setInitialState, and start enters the initial state on the engine
 * thread. A transition exits the old state, enters the new one, and replays deferred messages at
 * the front of the queue in their original order.
 */
package cn.rongcloud.rtc.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎状态机：消息在引擎线程上交给当前状态处理，状态未处理的消息交给 unhandledMessage
 */
public abstract class AbstractRTCEngineImpl extends RCRTCEngine {
    private static final String TAG = "AbstractRTCEngineImpl";

    /**
     * Bound to the engine thread's looper, so every state's handleMessage, enter and exit runs on
     * that thread.
     */
    private final Handler mHandler;
    private final List<AbstractBaseState> mStates = new ArrayList<>();
    /**
     * Copies held until the next transition, which puts them back on the queue.
     */
    private final List<Message> mDeferredMessages = new ArrayList<>();
    private AbstractBaseState mInitialState;
    /**
     * Volatile so that getCurrentState sees the latest state from threads other than the engine
     * thread.
     */
    private volatile AbstractBaseState mCurrentState;
    private AbstractBaseState mDestState;
    private boolean mSwitchMediaServer;

    protected AbstractRTCEngineImpl() {
        HandlerThread thread = new HandlerThread("RTCEngine");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    public void addState(AbstractBaseState state) {
        // A state that is added twice is kept once.
        if (!mStates.contains(state)) {
            mStates.add(state);
        }
    }

    public void setInitialState(AbstractBaseState state) {
        mInitialState = state;
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The initial state is read when this runnable runs, so setInitialState has to be
                // called before start.
                mCurrentState = mInitialState;
                FinLog.d(TAG, "start : " + mCurrentState.getName());
                mCurrentState.enter();
                performTransitions();
            }
        });
    }

    private void processMessage(Message msg) {
        AbstractBaseState state = mCurrentState;
        boolean handled = false;
        if (state != null) {
            handled = state.processMessage(msg);
        }
        if (!handled) {
            unhandledMessage(msg);
        }
        // Also applies a transition that was requested from another thread, which transitionTo
        // only recorded.
        performTransitions();
    }

    /**
     * 切换状态后，先前延迟的消息移到队列最前面，由新状态依次处理
     */
    private void performTransitions() {
        // Loops because a state's enter may request a further transition before this one finishes.
        while (mDestState != null) {
            AbstractBaseState dest = mDestState;
            mDestState = null;
            // Targeting the current state skips exit and enter, but the deferred messages are
            // still replayed.
            if (dest != mCurrentState) {
                FinLog.d(TAG, "transition : " + (mCurrentState != null ? mCurrentState.getName() : "null") + " -> " + dest.getName());
                if (mCurrentState != null) {
                    mCurrentState.exit();
                }
                mCurrentState = dest;
                dest.enter();
            }
            // Walking backwards while pushing to the front keeps the original order. With A, B, C
            // deferred, C goes in first, then B, then A, so A is handled first.
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            // Cleared because the handler's queue now holds these messages.
            mDeferredMessages.clear();
        }
    }

    /**
     * On the engine thread the state changes at once, so what a state reports after calling this
     * already sees the new state; deferred messages follow the message being handled.
     */
    public void transitionTo(AbstractBaseState destState) {
        mDestState = destState;
        // Off the engine thread only the target is recorded, and it takes effect after the engine
        // thread finishes its next message.
        if (Looper.myLooper() == mHandler.getLooper()) {
            performTransitions();
        }
    }

    public void deferMessage(Message msg) {
        // The copy is needed because the looper recycles the original message once handling
        // returns.
        Message newMsg = obtainMessage();
        newMsg.copyFrom(msg);
        mDeferredMessages.add(newMsg);
    }

    /**
     * States use this to check whether a given kind of request is already waiting for the next
     * transition.
     */
    boolean hasDeferredMessage(int what) {
        for (Message msg : mDeferredMessages) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }

    public void clearDeferredMessage() {
        mDeferredMessages.clear();
    }

    public Message obtainMessage() {
        return Message.obtain(mHandler);
    }

    public AbstractBaseState getCurrentState() {
        return mCurrentState;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 无参数时 obj 为空，一个参数时 obj 为该参数，多个参数时 obj 为参数数组
     */
    public void sendMessage(int what, Object... args) {
        Message msg = obtainMessage();
        msg.what = what;
        // Handlers unwrap obj through MsgObjectWraper by index. For example, sendMessage(5033, a,
        // b, c) stores Object[]{a, b, c}.
        if (args == null || args.length == 0) {
            msg.obj = null;
        } else if (args.length == 1) {
            msg.obj = args[0];
        } else {
            msg.obj = args;
        }
        mHandler.sendMessage(msg);
    }

    public void setSwitchMediaServer(boolean switchMediaServer) {
        this.mSwitchMediaServer = switchMediaServer;
    }

    public void unhandledMessage(Message msg) {
        FinLog.w(TAG, "unhandledMessage : " + msg.what + " , state : " + (mCurrentState != null ? mCurrentState.getName() : "null"));
    }
}
