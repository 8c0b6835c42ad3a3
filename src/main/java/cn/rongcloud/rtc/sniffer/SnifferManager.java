/*
 * Runs one network probe at a time through a single shared instance. snifferServer reads the probe
 * server from a system property, claims the busy slot by storing the listener, and connects the
 * shared BinClient; onconnected logs on, and the broker then delivers the host list to
 * SnifferNotifyListerner, which pings each host, reports every result together with the media
 * server, and passes on the reachable hosts. Every ending, success or any connection failure, goes
 * through finish, which clears the listener under the lock before calling it, so each probe's
 * listener is called at most once and a new probe may then start.
 */
package cn.rongcloud.rtc.sniffer;

import android.content.Context;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.BinEmptyTracer;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ISnifferNotifyListener;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.LogonBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.SnifferBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketCallback;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketReceiveHandler;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.json.parser.JsonManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络探测：连接探测服务器，取得待探测的媒体服务器列表，逐个 ping 后上报结果，
 * 按平均延时排序交给调用方。探测服务器地址（host:port）由系统属性 rongrtc.sniffer.server 指定。
 */
public class SnifferManager implements IBinSocketCallback, IBinSocketReceiveHandler, ISnifferNotifyListener {
    private static final String TAG = "SnifferManager";
    public static final String SERVER_PROPERTY = "rongrtc.sniffer.server";

    /**
     * Created eagerly; the busy slot and media server below are therefore shared by every caller
     * in the process.
     */
    private static final SnifferManager instance = new SnifferManager();

    private final LogonBroker logonBroker = new LogonBroker();
    private final SnifferBroker snifferBroker = new SnifferBroker(this);
    /**
     * A non-null listener marks a probe in progress; it doubles as the busy flag and is changed
     * only while holding this object's lock.
     */
    private SnifferListener mListener;
    /**
     * Kept from the request so the ping report sent at the end can name the media server.
     */
    private String mMediaServer;

    public static SnifferManager getInstance() {
        return instance;
    }

    /**
     * RongRTCSessionManager is set up here because onconnected later reads the stored
     * "RongRTC_uuid" from it to log on.
     */
    public void init(Context context) {
        RongRTCSessionManager.init(context);
        init();
    }

    public void init() {
        BinClient.setTracer(new BinEmptyTracer());
    }

    /**
     * Adapts the UI listener to SnifferListener and forwards to the other overload; the listener
     * is called without a null check, so it must be non-null.
     */
    public void snifferServer(String mediaServer, final SnifferUIListener listener) {
        snifferServer(mediaServer, new SnifferListener() {
            @Override
            public void onSuccess(SnifferInfo snifferInfo) {
                listener.onSuccess(snifferInfo);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * One probe at a time: a call while another runs, or with no server set, fails at once.
     */
    public void snifferServer(String mediaServer, SnifferListener listener) {
        // Example: "h:9000" gives host "h" and port 9000; splitting at the last colon keeps any
        // earlier colons in the host. No property, no colon, a leading colon or a non-numeric port
        // all leave port at -1, which fails the probe below.
        String server = System.getProperty(SERVER_PROPERTY);
        String host = null;
        int port = -1;
        if (server != null && server.lastIndexOf(':') > 0) {
            host = server.substring(0, server.lastIndexOf(':'));
            try {
                port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            } catch (NumberFormatException e) {
                FinLog.e(TAG, "snifferServer() bad port: " + server);
            }
        }
        synchronized (this) {
            // The check and the claim of the busy slot happen under one lock, so two concurrent
            // calls cannot both start a probe.
            if (port < 0 || mListener != null) {
                FinLog.e(TAG, "snifferServer() server = " + server + " , busy = " + (mListener != null));
                listener.onFailed();
                return;
            }
            mListener = listener;
            mMediaServer = mediaServer;
        }
        FinLog.i(TAG, "snifferServer() connect " + host + ":" + port);
        BinClient client = BinClient.getInstanceNew();
        // The shared client is disconnected first, so a connection left from an earlier use does
        // not carry over into this probe.
        client.disconnect(false);
        // This object is passed both as socket callback and as receive handler, so connection
        // events and incoming messages both come back here.
        client.connect(host, port, this, this, null);
    }

    /**
     * Reads and clears the listener under the lock but calls it outside, so a listener may start a
     * new probe and a second finish for the same probe finds null and returns. A null or empty
     * result, for instance when no host answered a ping, is reported as onFailed.
     */
    private void finish(SnifferInfo snifferInfo) {
        SnifferListener listener;
        synchronized (this) {
            listener = mListener;
            mListener = null;
        }
        if (listener == null) {
            return;
        }
        if (snifferInfo != null && !snifferInfo.getOrderedHostInfos().isEmpty()) {
            listener.onSuccess(snifferInfo);
        } else {
            listener.onFailed();
        }
    }

    @Override
    public void onconnected() {
        // Logs on with the uuid stored by RongRTCSessionManager.
        String key = RongRTCSessionManager.getInstance().getString("RongRTC_uuid");
        logonBroker.logon(key, BinClient.getInstanceNew(), new LogonBroker.LogonEvents() {
            @Override
            public void onSucceed() {
                // The host list requested here arrives later in SnifferNotifyListerner.
                snifferBroker.getSnifferList();
            }

            @Override
            public void onFailed() {
                // If a disconnected callback also follows, finish then finds no listener and
                // returns.
                BinClient.getInstanceNew().disconnect(false);
                finish(null);
            }
        });
    }

    /**
     * Pings each listed host, reports the delays and hands back the hosts that answered, by
     * average delay. Runs on the broker's own thread.
     */
    @Override
    public void SnifferNotifyListerner(List<SnifferNotifyModule> snifferNotifyModules) {
        // snifferModules keeps every ping result for the report, reachable or not; snifferInfo
        // keeps only hosts that answered.
        List<SnifferModule> snifferModules = new ArrayList<>();
        SnifferInfo snifferInfo = new SnifferInfo();
        for (SnifferNotifyModule notifyModule : snifferNotifyModules) {
            SnifferModule module = RongRTCUtils.ping(notifyModule.getIP(), notifyModule.getInterval(),
                    notifyModule.getCount(), notifyModule.getPayloadSize());
            snifferModules.add(module);
            float total = 0;
            int replies = 0;
            // Negative delays are not counted as replies. Example: delays 20, -1 and 40 give total
            // 60 over 2 replies, an average of 30.
            for (float delay : module.ArrayDelay) {
                if (delay >= 0) {
                    total += delay;
                    replies++;
                }
            }
            if (replies > 0) {
                snifferInfo.addHostInfo(new HostInfo("http://" + notifyModule.getIP() + ":" + notifyModule.getPort(), total / replies));
            }
        }
        // The report goes out before finish, and logoff runs only after the listener has returned,
        // on this same thread.
        snifferBroker.report(JsonManager.snifferModuleListToJson(snifferModules), mMediaServer);
        finish(snifferInfo);
        logonBroker.logoff(BinClient.getInstanceNew());
    }

    @Override
    public void received(BinMessage message) {
        IBinSocket socket = BinClient.getInstanceNew().getSocket();
        // Only responses that carry a key are handled, and only while the shared client still has
        // a socket; everything else is dropped.
        if (!(message instanceof BinResponse) || socket == null || message.getKey() == null) {
            return;
        }
        BinTransaction transaction = socket.getManager().get(message.getKey());
        if (transaction != null) {
            // The transaction is removed before dispatch, so a repeated response with the same key
            // finds nothing and is ignored.
            socket.getManager().remove(message.getKey(), false);
            // The response is handled on the socket thread pool, not on the receiving thread.
            BinSocketHandlerThreadPool.addTask((BinResponse) message, transaction);
        }
    }

    @Override
    public void disconnected() {
        // Any disconnect ends a running probe as a failure; after a finished probe it does
        // nothing.
        finish(null);
    }

    @Override
    public void connectFailed() {
        FinLog.e(TAG, "connectFailed()");
        finish(null);
    }

    @Override
    public void onExceptionError() {
        finish(null);
    }

    /**
     * Byte-count callbacks are not used by the probe.
     */
    @Override
    public void onSendBack(int length) {
    }

    @Override
    public void onRecvBack(int length) {
    }
}
