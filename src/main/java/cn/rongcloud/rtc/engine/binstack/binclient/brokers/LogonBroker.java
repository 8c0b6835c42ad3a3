/*
 * Logs a user onto the bin server, keeps the session alive with a periodic request, and logs off,
 * reacting to each reply through the BaseBroker callbacks. logon sends a method-1 EVENT_LOGON
 * request with the key as body. A successful reply sets isOnline, starts a one-minute Timer that
 * calls keepAlive, and notifies the optional LogonEvents. keepAlive and logoff send their own
 * method-1 events on whatever socket the client holds at that moment, overwriting _socket each
 * time. Two keep-alive failures in a row stop the timer and disconnect both client instances, and
 * a keep-alive success resets that count.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

import java.util.Timer;
import java.util.TimerTask;

public class LogonBroker extends BaseBroker {
    private String TAG = "LogonBroker";

    /**
     * Set only by a logon success; cleared by logoff and by a second consecutive keep-alive
     * failure.
     */
    public boolean isOnline = false;

    /**
     * The callbacks match the value getEvent returns for a transaction against these ids.
     */
    public final static int EVENT_LOGON = 2;
    public final static int EVENT_KEEP_ALIVE = 4;
    public final static int EVENT_LOGOFF = 5;

    private IBinSocket _socket;
    private final static long KEEP_USER_ALIVE_PERIOD = 1000 * 60;// 1分钟

    public void logon(String key, BinClient binClient) {
        logon(key, binClient, null);
    }

    private LogonEvents logonEvents = null;

    /**
     * The request is built before the socket check, so with a missing or unconnected socket
     * nothing is sent, only an error is logged, and the listener is never called.
     */
    public void logon(String key, BinClient binClient, LogonEvents l) {
        logonEvents = l;
        keepAliveFailedTimes = 0;
        FinLog.i(TAG, "LogonBroker.logon");
        _socket = binClient.getSocket();
        BinRequest request = getRequest((byte) 1, EVENT_LOGON);
        // Header 21 carries the long 1 here, while SnifferBroker.report puts a uri string under
        // the same header id.
        this.addHeader(request, (byte) 21, 1L);
        this.addBody(request, new BinBody(key));
        if (_socket != null && _socket.isConnected()) {
            /** 发送登录请求 **/
            _socket.getManager().create(request, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: logon");
        }
    }

    /**
     * Called by the timer; it takes the socket from BinClient.getInstance() rather than from a
     * passed client. When that socket is gone or disconnected, the timer is cancelled, so no
     * further ticks occur until another logon succeeds.
     */
    public void keepAlive() {
        _socket = BinClient.getInstance().getSocket();
        if (_socket != null && _socket.isConnected()) {
            BinRequest request = getRequest((byte) 1, EVENT_KEEP_ALIVE);
            _socket.getManager().create(request, this).sendRequest();
        } else {
            exitScheduleKeepAlive();
            FinLog.e(TAG, "broker init error client == null. sendRequest: keepAlive");
        }

    }

    private Timer keepAliveTimer = null;
    /**
     * Reset by logon and by each keep-alive success; only the failure path raises it.
     */
    private int keepAliveFailedTimes = 0;

    private void startScheduleKeepAlive() {
        try {
            // An earlier timer is cancelled and dropped first, since a cancelled Timer cannot be
            // scheduled again and a repeated logon success would otherwise leave two timers
            // running.
            exitScheduleKeepAlive();
            if (keepAliveTimer == null) {
                keepAliveTimer = new Timer();
            }
            // The first tick comes 60000 ms after logon succeeds and then every 60000 ms, on the
            // Timer's own thread.
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keepAlive();
                }
            }, KEEP_USER_ALIVE_PERIOD, KEEP_USER_ALIVE_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void exitScheduleKeepAlive() {
        if (keepAliveTimer == null) {
            return;
        }
        keepAliveTimer.cancel();
        keepAliveTimer = null;
    }

    /**
     * isOnline is cleared and the timer stopped even when the request cannot be sent; the
     * connections are only torn down once the server confirms the logoff in onResponseOk.
     */
    public void logoff(BinClient binClient) {
        _socket = binClient.getSocket();
        BinRequest request = getRequest((byte) 1, EVENT_LOGOFF);
        if (_socket != null && _socket.isConnected()) {
            _socket.getManager().create(request, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: logoff");
        }
        isOnline = false;
        exitScheduleKeepAlive();// 退出登录时停止
    }

    @Override
    public void onResponseOk(BinTransaction binTransaction, BinResponse response) {
        int event = getEvent(binTransaction);
        switch (event) {
            case EVENT_LOGON: {
                isOnline = true;
                startScheduleKeepAlive();
                if (null != logonEvents) {
                    logonEvents.onSucceed();
                }
                FinLog.i(TAG, "logon succeed!!");
            }
            break;
            case EVENT_KEEP_ALIVE:
                keepAliveFailedTimes = 0;
                FinLog.i(TAG, "keep alive!");
                break;
            case EVENT_LOGOFF: {
                FinLog.i(TAG, "logout succeed!");
                // A confirmed logoff disconnects both client instances with true, whereas the
                // keep-alive failure path passes false.
                BinClient.getInstance().disconnect(true);
                BinClient.getInstanceNew().disconnect(true);
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onRespNotOk(byte failedType, BinTransaction trans) {
        // Only method-1 requests are handled; failures of other methods routed here are ignored.
        if (trans.request().isMethod((byte) 1)) {
            int event = getEvent(trans);
            switch (event) {
                case EVENT_LOGON:
                    FinLog.e(TAG, "Logon failed!");
                    if (null != logonEvents) {
                        logonEvents.onFailed();
                    }
                    break;
                case EVENT_KEEP_ALIVE: {
                    FinLog.e(TAG, "User is offline, try to logon again");
                    // With the count at 0, the first failure only logs and raises it to 1; a
                    // second failure before any success finds 1, clears isOnline, cancels the
                    // timer, disconnects both clients and raises the count to 2.
                    if (keepAliveFailedTimes > 0) {
                        isOnline = false;
                        exitScheduleKeepAlive();// 停止心跳
                        // 保活连续失败，断开连接
                        BinClient.getInstance().disconnect(false);
                        BinClient.getInstanceNew().disconnect(false);
                    }
                    keepAliveFailedTimes += 1;
                }
                break;
                default:
                    break;
            }
        }
    }

    public interface LogonEvents {
        void onSucceed();

        void onFailed();
    }

    /**
     * Reads the socket cached by the last logon, keepAlive or logoff call, so it is false before
     * any of them runs.
     */
    public boolean isSocketAuthorized() {//默认是没鉴权的
        if (_socket == null) {
            return false;
        }
        return _socket.isAuthorized();
    }

}
