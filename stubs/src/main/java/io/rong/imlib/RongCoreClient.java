// Stand-in for the IM library's client (newer interface): this process's one connection to the in-memory server, IMServer.
// A token is the user id it signs in ("alice" connects user "alice"); an empty token is refused.
package io.rong.imlib;

import android.content.Context;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RongCoreClient {

    private static final String TAG = "RongCoreClient";
    private static final RongCoreClient INSTANCE = new RongCoreClient();
    /** Pushes from the library to the modules, in order. */
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(daemon("IMLib-events"));
    /** Answers to requests: a caller may block one answer thread while it waits for another. */
    private static final ExecutorService CALLS = Executors.newCachedThreadPool(daemon("IMLib-calls"));

    private volatile Context context;
    private volatile String appKey;
    private volatile String userId;
    private volatile String token;
    private volatile ConnectionStatus status = ConnectionStatus.UNCONNECTED;
    private volatile IRongCoreListener.ConnectionStatusListener statusListener;

    interface SendResult {
        void done(Message message, IRongCoreEnum.CoreErrorCode error);
    }

    public static RongCoreClient getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "5.1.6";
    }

    /**
     * Loads the RTC module the way the library hosts it: the older generation through
     * CenterManager.init, the newer one through the modules already registered by name.
     */
    public static void init(Context context, String appKey) {
        INSTANCE.context = context;
        INSTANCE.appKey = appKey;
        try {
            Method init = Class.forName("cn.rongcloud.rtc.CenterManager").getDeclaredMethod("init", Context.class, String.class);
            init.setAccessible(true);
            init.invoke(null, context, appKey);
        } catch (Exception e) {
            RLog.e(TAG, "RTC module init failed: " + e);
        }
        for (IExtensionModule module : IMLibExtensionModuleManager.getInstance().getModules()) {
            INSTANCE.replay(module, false);
        }
    }

    public void connect(final String token, final IRongCoreCallback.ConnectCallback callback) {
        if (appKey == null || token == null || token.isEmpty()) {
            final IRongCoreEnum.CoreErrorCode error = appKey == null
                    ? IRongCoreEnum.CoreErrorCode.APP_NOT_CONNECT : IRongCoreEnum.CoreErrorCode.RC_CONN_TOKEN_INCORRECT;
            answer(() -> callback.onError(error));
            return;
        }
        final String user = token;
        this.userId = user;
        this.token = token;
        // Connected before the modules hear of the login, which may call the server at once.
        status = ConnectionStatus.CONNECTED;
        post(() -> {
            for (ModuleManager.MessageRouter router : ModuleManager.getRouters()) {
                router.onLogin(user, token);
            }
            for (IExtensionModule module : IMLibExtensionModuleManager.getInstance().getModules()) {
                module.onLogin(user, token);
            }
        });
        setStatus(ConnectionStatus.CONNECTED);
        // After the modules have heard of the login: the app may use them from its callback.
        post(() -> answer(() -> callback.onSuccess(user)));
    }

    /** Closes the connection; the user stays signed in. */
    public void disconnect() {
        setStatus(ConnectionStatus.UNCONNECTED);
    }

    /** Signs out: the user leaves every room it is in on the server. */
    public void logout() {
        if (userId != null) {
            IMServer.signOut(userId);
        }
        setStatus(ConnectionStatus.SIGN_OUT);
        userId = null;
        token = null;
    }

    public void setConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        this.statusListener = listener;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCoreCallback.ISendMessageCallback callback) {
        send(type, targetId, content, (message, error) -> {
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        });
    }

    void send(Conversation.ConversationType type, String targetId, MessageContent content, final SendResult result) {
        IRongCoreEnum.CoreErrorCode error = null;
        Message message = null;
        if (status != ConnectionStatus.CONNECTED) {
            error = IRongCoreEnum.CoreErrorCode.APP_NOT_CONNECT;
        } else if (type != Conversation.ConversationType.RTC_ROOM) {
            error = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
        } else {
            message = IMServer.sendFromClient(targetId, userId, content);
            if (message == null) {
                error = IRongCoreEnum.CoreErrorCode.RC_NOT_IN_ROOM;
            }
        }
        final Message sent = message;
        final IRongCoreEnum.CoreErrorCode failure = error;
        answer(() -> result.done(sent, failure));
    }

    /** A message the server delivers to this connection's user; dropped while not connected. */
    void receive(final Message message) {
        if (status != ConnectionStatus.CONNECTED) {
            RLog.w(TAG, "not connected, drop " + message);
            return;
        }
        post(() -> {
            for (ModuleManager.MessageRouter router : ModuleManager.getRouters()) {
                router.onReceived(message);
            }
        });
    }

    void setStatus(final ConnectionStatus newStatus) {
        status = newStatus;
        post(() -> {
            RongIMClient.ConnectionStatusListener.ConnectionStatus old =
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.valueOf(newStatus.name());
            for (ModuleManager.MessageRouter router : ModuleManager.getRouters()) {
                router.onConnectionStatusChanged(old);
            }
            for (IExtensionModule module : IMLibExtensionModuleManager.getInstance().getModules()) {
                module.onConnectionStatusChanged(newStatus);
            }
            IRongCoreListener.ConnectionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onChanged(newStatus);
            }
        });
    }

    /** Brings a module registered late up to the library's state. */
    void replay(final IExtensionModule module, final boolean withLogin) {
        final Context ctx = context;
        final String key = appKey;
        final String uid = userId;
        final String tk = token;
        final ConnectionStatus current = status;
        post(() -> {
            if (key != null) {
                module.onCreate(ctx, key);
            }
            if (withLogin && uid != null) {
                module.onLogin(uid, tk);
                module.onConnectionStatusChanged(current);
            }
        });
    }

    static void post(Runnable runnable) {
        EVENTS.execute(runnable);
    }

    static void answer(Runnable runnable) {
        CALLS.execute(runnable);
    }

    private static ThreadFactory daemon(final String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
