// Stand-in for the IM library's module manager: the host side that hands login, connection changes and received messages to the routers a module registers.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {

    /** What a module registers to hear the IM library; every received message goes to each router. */
    public interface MessageRouter {
        void onLogin(String userId, String token);

        void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);

        boolean onReceived(Message message);
    }

    private static final List<MessageRouter> routers = new ArrayList<>();

    /** One router per class: a second registration of the same class replaces the first. */
    public static synchronized void addMessageRouter(MessageRouter router) {
        for (int i = 0; i < routers.size(); i++) {
            if (routers.get(i).getClass() == router.getClass()) {
                routers.set(i, router);
                return;
            }
        }
        routers.add(router);
    }

    static synchronized List<MessageRouter> getRouters() {
        return new ArrayList<>(routers);
    }
}
