/*
 * Sends method-6 requests on the client from BinClient.getInstanceNew(). report posts a JSON body
 * with a uri header and the stored session uuid, and getSnifferList asks for a server list.
 * Replies come back through the BaseBroker callbacks. A successful list reply is parsed on a new
 * thread into SnifferNotifyModule objects and handed to the listener given at construction.
 * Failures are only printed.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.json.parser.JsonManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import java.util.List;

public class SnifferBroker extends BaseBroker {

    private String TAG = "SnifferBroker";
    public final static int EVENT_NOTIFY_START = 1;
    /**
     * EVENT_NOTIFY_START and EVENT_REQUEST_REPORT both have the value 1; the switches below match
     * it under the report name.
     */
    public final static int EVENT_REQUEST_REPORT = 1;
    public final static int EVENT_GETMEDIASERVERLIST = 3;

    private IBinSocket _socket;
    private ISnifferNotifyListener snifferNotifyListener;

    public SnifferBroker(ISnifferNotifyListener iSnifferNotifyListener) {
        this.snifferNotifyListener = iSnifferNotifyListener;
    }


    /**
     * The request is built and the body encoded with the platform default charset before the
     * socket check. Without a connected socket nothing is sent, and only a log line and a console
     * line are written. A null bodyJson throws here.
     */
    public void report(String bodyJson, String uri) {
        _socket = BinClient.getInstanceNew().getSocket();
        BinRequest request = getRequest((byte) 6, EVENT_REQUEST_REPORT);
        this.addHeader(request, (byte) 21, uri);
        // Header 20 carries the value stored under the uuid key in the session manager.
        this.addHeader(request, (byte) 20, RongRTCSessionManager.getInstance().getString("RongRTC_uuid"));
        request.addBody(bodyJson.getBytes());
        if (_socket != null && _socket.isConnected()) {
            FinLog.i(TAG, "SnifferBroker  report.....jsonBody : " + bodyJson);
            _socket.getManager().create(request, this).sendRequest();
        } else {
            FinLog.i(TAG, "broker init error client == null. sendRequest:" + request.toHexString());
            System.out.println("Ping Test Sniffer socket: Error !!!!!!!!!!!!!!!!");
        }
    }


    /**
     * Sends a request with no headers or body; the list arrives only later, through onResponseOk.
     */
    public void getSnifferList() {
        _socket = BinClient.getInstanceNew().getSocket();
        BinRequest request = getRequest((byte) 6, EVENT_GETMEDIASERVERLIST);
        if (_socket != null && _socket.isConnected()) {
            _socket.getManager().create(request, this).sendRequest();
            FinLog.i(TAG, "SnifferBroker  GetSnifferList.....");
        } else {
            FinLog.e("broker init error client == null. sendRequest: BinRequestMethod.EWBService, EVENT_GET");
        }
    }

    @Override
    public void onRespNotOk(byte failedType, BinTransaction binTransaction) {
        int event = getEvent(binTransaction);
        switch (event) {
            case EVENT_REQUEST_REPORT:
                System.err.println("Ping Test Sniffer request: onResponse Failed! FailType: " + failedType);
                break;
            case EVENT_GETMEDIASERVERLIST:
                System.err.println("Sniffer Get list : onResponse Failed! FailType: " + failedType);
                break;
        }
    }

    @Override
    public void onResponseOk(BinTransaction binTransaction, final BinResponse response) {
        int event = getEvent(binTransaction);
        switch (event) {
            case EVENT_REQUEST_REPORT:
                FinLog.i(TAG, "SnifferBroker  report.....onResponseOK");
                break;
            case EVENT_GETMEDIASERVERLIST:
                // Each list reply is parsed and delivered on its own new thread, so the listener
                // runs off the callback thread, and the log line below may print before parsing
                // ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<SnifferNotifyModule> snifferNotifyModules = JsonManager.jsonToSnifferNotifyModuleList(response.getBody().getString());
                        System.out.println("Sniffer Ping Test message body------"+response.getBody().getString());
                        snifferNotifyListener.SnifferNotifyListerner(snifferNotifyModules);
                    }
                }).start();
                FinLog.i(TAG, "SnifferBroker  getServerList.....onResponseOK");
                break;
        }

    }
}
