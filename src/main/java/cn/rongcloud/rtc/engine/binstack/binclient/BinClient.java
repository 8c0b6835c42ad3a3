/*
 * Manages one TCP socket connection to a single server and the transactions sent over it, plus
 * process-wide settings. Two lazily created singletons, reached through getInstance and
 * getInstanceNew, each reinitialize the shared socket handler thread pool when made, and
 * stopProcess stops that pool. A caller connects with connect, creates transactions with
 * createTransaction, and tears down with disconnect; needReconnect reports when no socket is
 * connecting or connected. Static crash fields feed an optional uncaught-exception handler that
 * writes a crash file and exits the process.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocket;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketCertificate;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketCallback;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketReceiveHandler;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionEvent;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BinClient {
    private static BinTracer _tracer;
    /**
     * Read only when initialize or initializeNew builds the pool, so setThreadPoolSize must run
     * before them to take effect.
     */
    private static int _threadPoolSize = 6; // default num of out socket handler
    // thread
    private IBinSocket _socket;
    /**
     * Milliseconds, so the public connect waits 10 seconds.
     */
    private static int CONNECT_TIMEOUT = 10000;
    /**
     * Set true by either initializer and false by stopProcess.
     */
    private static boolean mainProcessRunning = false;
    /**
     * Inputs for the crash handler: a null crashPath disables the file, and any other null here
     * shows up as the text "null" in the file name or message.
     */
    public static String crashPath;
    public static String versionId;
    public static String versionCode;
    public static String phone;
    public static String msg;

    /**
     * Separate singletons; making one leaves the other alone, but both share the one thread pool,
     * which each initializer reinitializes.
     */
    private static BinClient instance = null;
    private static BinClient instanceNew = null;

    /**
     * Replaces any existing instance with a new client; code still holding the old one keeps it
     * and its socket.
     */
    public static synchronized BinClient initialize() {
        mainProcessRunning = true;

        BinSocketHandlerThreadPool.initialize(_threadPoolSize);

        instance = new BinClient();
        return instance;
    }

    public static synchronized BinClient initializeNew() {
        mainProcessRunning = true;

        BinSocketHandlerThreadPool.initialize(_threadPoolSize);

        instanceNew = new BinClient();
        return instanceNew;
    }

    /**
     * Initializes only when instance is null; after stopProcess the instance stays set, so this
     * returns it without restarting the pool, and initialize must be called to restart it.
     */
    public static BinClient getInstance() {
        if (null == instance) {
            initialize();
        }
        return instance;
    }

    public static BinClient getInstanceNew() {
        if (null == instanceNew) {
            initializeNew();
        }
        return instanceNew;
    }

    /**
     * Only clears the flag and stops the pool; the singletons and their sockets are left as they
     * are.
     */
    public static synchronized void stopProcess() {
        mainProcessRunning = false;
        BinSocketHandlerThreadPool.stop();
    }

    public static boolean isMainProcessRunning() {
        return mainProcessRunning;
    }

    private BinClient() {
        // Every new client, from either initializer, runs parser initialization again.
        BinMessageParser.initialize();
    }

    private X509Certificate cert;

    /**
     * 连接单台主机的 TCP 服务器，不支持多台主机的负载平衡和故障转移
     *
     * @param host     服务器的主机地址或IP
     * @param port     服务器的端口
     * @param timeout  超时毫秒
     * @param callback 连接回调
     */
    private void connect(String host, int port, int timeout, IBinSocketCallback callback , IBinSocketReceiveHandler _receiveHandler , BinSocketCertificate certificate) {
        FinLog.d("BinClient", " try to connect!");
        // A socket still connecting or connected makes this call a no-op: the new host, callbacks
        // and certificate are ignored and the callback is not invoked here.
        if (_socket != null && ( _socket.isConnecting()||_socket.isConnected() )) {
            FinLog.e("BinClient", "socket!=null,");
            return;
        }
        // An idle old socket that still has a manager gets timeoutAll on it before the reference
        // is replaced by the new socket.
        if ( _socket!=null && _socket.getManager() != null ){
            _socket.getManager().timeoutAll();
        }
        // Each attempt gets a fresh BinSocket carrying this call's callback, receive handler and
        // certificate.
        _socket = new BinSocket(callback,_receiveHandler,certificate);
        _socket.connect(host, port, timeout);
    }

    /**
     * 连接 TCP 服务器，默认超时是 10 秒
     *
     * @param host      服务器的主机地址或IP
     * @param port      服务器的端口
     * @param callback  连接回调
     */
    public void connect(String host, int port, IBinSocketCallback callback , IBinSocketReceiveHandler _receiveHandler , BinSocketCertificate certificate) {
        connect(host, port, CONNECT_TIMEOUT, callback, _receiveHandler , certificate);
    }

    public static BinTracer getTracer() {
        return _tracer;
    }

    public static void setTracer(BinTracer tracer) {
        _tracer = tracer;
    }

    public static void setThreadPoolSize(int poolSize) {
        _threadPoolSize = poolSize;
    }

    /**
     * disconnect if connected or connecting else do nothing
     * @param needCallback if need callback
     */
    public void disconnect(boolean needCallback) {
        // Only a connecting or connected socket is told to disconnect; with needCallback false its
        // callback is removed first.
        if (_socket!=null){
            if ( _socket.isConnected() || _socket.isConnecting() ){
                if (!needCallback){
                    _socket.removeCallback();
                }
                _socket.disconnect();
            }
        }
        // Cleared in every case, so later connect calls start fresh without the timeoutAll step,
        // and isConnected, isConnecting and getSocket report no socket.
        _socket=null;
    }

    public boolean isConnecting() {
        return _socket != null && _socket.isConnecting();
    }

    public boolean isConnected() {
        return _socket != null && _socket.isConnected();
    }

    /**
     * While connected the transaction comes from the socket's manager; otherwise, including when
     * there is no socket, BinTransaction.create builds one not tied to any manager.
     */
    public BinTransaction createTransaction(BinRequest request, BinTransactionEvent event) {
        if (_socket != null && _socket.isConnected()) {
            return _socket.getManager().create(request, event);
        }else{
            return BinTransaction.create(request, event);
        }
    }

    /**
     * 检测该类是否是需要重连的
     * @return 是否重连的标志
     */
    public boolean needReconnect() {
        // True exactly when isConnecting and isConnected are both false, which includes having no
        // socket at all.
        if (isConnecting()) {
            return false;
        }
        if (isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * attach uncaught Exception handler at current thread. After crash, a
     * crash log is written to crashPath and the process exits.
     */
    public static void attachCurrentThreadUncatchExceptionHandler() {
        // Installed only on the calling thread; other threads keep their own handlers.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // With crashPath null nothing is written and the process exits right after
                // printing the trace.
                if (crashPath != null) {
                    File dir = new File(crashPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Hour, minute and second are joined with '-', so the time in the file name
                    // has no ':' characters.
                    String formatString = "yyyy-MM-dd HH-mm-ss";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            formatString);
                    String time = dateFormat.format(new Date(System
                            .currentTimeMillis()));
                    // Joins crashPath, "android", versionId, versionCode, phone and the time with
                    // '_' and adds ".crash"; an existing file of that name is truncated by the
                    // PrintWriter below.
                    String fileName = crashPath + "/android_" + versionId + "_"
                            + versionCode + "_" + phone + "_" + time + ".crash";
                    File file = new File(fileName);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    PrintWriter ps = null;
                    try {
                        ps = new PrintWriter(fileName);
                    } catch (FileNotFoundException e) {
                        // If the file cannot be opened the process exits without writing anything.
                        System.exit(0);
                        return;
                    }
                    String msg = String
                            .format("crashed by uncaught exception at CMCoreService"
                                    + time
                                    + ", version is "
                                    + versionId
                                    + ", thread: %s\r\n", thread.getName());
                    // The local msg shadows the static field, hence BinClient.msg; a null static
                    // msg is prefixed as the text "null".
                    msg = BinClient.msg + msg;
                    ps.write(msg);
                    ex.printStackTrace(ps);
                    ps.flush();
                    ps.close();
                }
                // Exit status is 0 whether or not a crash file was written.
                System.exit(0);
            }
        });
    }

    /**
     * Null before the first connect and after any disconnect.
     */
    public IBinSocket getSocket() {
        return this._socket;
    }
}
