/*
 * Owns one connection to the bin server and moves raw messages both ways, either over a TLS socket
 * pinned to one certificate or over a non-blocking NIO channel. connect stores the address and
 * starts this thread. run opens the link, starts the send thread, reports onconnected, and passes
 * each parsed incoming BinMessage to the receive handler. Outgoing transactions go through the
 * send thread, and a read end, a write error or a received timeout all lead to close, which
 * chooses disconnected or connectFailed from the _isConnected and _isConnecting flags. Because
 * connect uses Thread.start, a second connect on the same instance fails in start and is only
 * printed.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedList;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 对BINStack二进制协议的封装
 * 真正进行2进制消息发送及收取。
 * 有证书时使用java原生的TLS对socket进行加密通信，否则使用NIO的普通TCP通信。
 */


public class BinSocket extends Thread implements IBinSocket {

    private IBinSocketReceiveHandler _receiveHandler; // 消息处理层
    private BinSocketSendThread _sendThread;     //发送队列线程

    private String _host;
    private int _port;
    /**
     * Select wait in ms: 10000 while connecting, then 0 once connected, which makes select block
     * until a key is ready.
     */
    private int _timeout = 0;

    private Selector selector;
    private SocketChannel Channel;

    private BinMessageParser parser;
    private IBinSocketCallback _callback;
    private BinTransactionManager _manager;

    /**
     * These two flags pick close's branch; _isAuthorized only becomes true through setAuthorized
     * and nothing here resets it.
     */
    private boolean _isConnecting;
    private boolean _isConnected;
    private boolean _isAuthorized;

    private Handler checkHandler;
    /**
     * On the NIO path, 40 s without received data lets timeOutRunnable close the socket; the TLS
     * reader never arms this check.
     */
    private static final long RECEIVED_TIME_OUT = 1000 * 40;

//    ------------ssl
    private Boolean isSSL;//是否处于SSL 连接通道中
    /**
     * Left null on the plain path; only the TLS trust check reads it.
     */
    private BinSocketCertificate certificate;//用于校验服务端的证书信息
    private SSLSocket socketSSL;
    private X509Certificate cert;
    Thread receiveThread;

    /**
     * Starts the timeout looper and the transaction manager at once; the send thread and this
     * thread wait for connect and a working link. A non-null certificate selects TLS.
     */
    public BinSocket(
            IBinSocketCallback callback,
            IBinSocketReceiveHandler receiveHandler,
            BinSocketCertificate certificate /** 通道加密使用 **/
    ) {
        super("CinSocketThread");

        initCheckHandler();

        parser = new BinMessageParser();
        _callback = callback;
        _sendThread = new BinSocketSendThread(this);
        _manager = new BinTransactionManager(this);
        _manager.start();

        _receiveHandler = receiveHandler;

        _isConnecting = false;
        _isAuthorized = false;// 鉴权标识，代表本连接已经被鉴定过

        if (certificate != null) {
            this.certificate = certificate;
            isSSL = true;
        } else {
            isSSL = false;
        }

    }

    /**
     * Gives the received-timeout runnable its own looper; after close quits it, posts to
     * checkHandler no longer run.
     */
    private void initCheckHandler() {
        HandlerThread handlerThread = new HandlerThread("Received_Timeout_Check");
        handlerThread.start();
        checkHandler = new Handler(handlerThread.getLooper());
    }

    public BinTransactionManager getManager() {
        return _manager;
    }

    @Override
    public synchronized void connect(String host, int port, int timeout) {
        FinLog.d("-x-x------ Socket connect : SSL : " + isSSL);
        if (isSSL) {
            _host = host;
            _port = port;

            _isConnecting = true;
            try {
                connect(timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Returns early while the channel is connected or mid-connect, so repeated calls
            // during an attempt do nothing.
            if (Channel != null && (Channel.isConnected() || Channel.isConnectionPending())) return;

            _host = host;
            _port = port;

            _isConnecting = true;
            try {
                connect(timeout);
            } catch (Exception e) {
                e.printStackTrace();
                FinLog.e("BinSocket", e);
            }
        }

    }

    /**
     * The connection itself is opened in run on this thread, not by the caller.
     */
    private void connect(int timeout) throws IOException {

        _timeout = 10000;//连接时设置连接超时时间为十秒，打开选择器线程
        start();

    }

    public void setAuthorized() {
        _isAuthorized = true;
    }

    public boolean isAuthorized() {
        return _isAuthorized;
    }


    //------------------------------for ssl---------------------------------
    private SSLContext getSslContext() throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, UnrecoverableKeyException, KeyManagementException {

        TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    // 只信任与给定证书一致的服务端证书
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // Only the leaf certificate is checked: it must be inside its validity
                        // period and equal the certificate loaded from BinSocketCertificate. Any
                        // exception, including a null loaded certificate failing equals, becomes a
                        // CertificateException and fails the handshake.
                        try {
                            chain[0].checkValidity();
                            // The expected certificate is loaded once and kept in cert; a null
                            // result is loaded again on the next handshake.
                            if (cert == null)
                                cert = certificate.getCertificate();
                            if (!chain[0].equals(cert)) {
                                throw new CertificateException(
                                        "Certificate not valid or trusted.");
                            }
                        } catch (Exception e) {
                            throw new CertificateException(
                                    "Certificate not valid or trusted.");
                        }
                    }

                }
        };

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null key manager argument means no client certificate is offered.
        sslContext.init(null, trustManagers, new SecureRandom());
        return sslContext;

    }

    /**
     * Blocking TLS connect with no connect timeout. The handshake, and so the certificate check,
     * runs on the first read or write, after onconnected has already been reported. When the
     * socket was created but the connect fails, close still sees _isConnecting and reports
     * connectFailed.
     */
    private void connetToServer() {
        try {
            SSLContext context = getSslContext();
            SocketFactory factory = context.getSocketFactory();
            //建立SSL的socket连接
            socketSSL = (SSLSocket) factory.createSocket();
            //设置心跳
            socketSSL.setKeepAlive(true);
            socketSSL.connect(new InetSocketAddress(_host, _port));

            _isConnecting = false;
            _isConnected = true;

            onconnected();
            startReceive();//开启读取信息的流
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }

    }

    private void startReceive() {
        // Only one reader runs at a time. Its loop ends when read returns -1 at end of stream or
        // throws, and the thread then calls close.
        if (null != receiveThread && receiveThread.isAlive())
            return;//如果当前已经有了接收消息的线程就不再创建了。
        //设置读取InputStream的线程，此处使用一个Receive线程持续读流就行
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte []bytes = new byte[16384];
                    int size;
                    // Blocks on the stream; -1 means the peer closed. Each chunk of up to 16384
                    // bytes is parsed as it arrives, and a chunk can end in the middle of a
                    // message.
                    while ((size = socketSSL.getInputStream().read(bytes)) != -1) {
                        if (size > 0) {
                            LinkedList<BinMessage> messages = parser.parse(bytes, size);
                            //解析传到底层的数据，交由BinClient处理消息
                            if (null != messages) {
                                for (BinMessage message : messages) {
                                    _receiveHandler.received(message);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                close();
            }
        });
        receiveThread.start();
    }

    @Override
    public void run() {
        // connetToServer blocks here until it connects or fails, and the send thread is started
        // afterwards in both cases.
        if (isSSL) {
            connetToServer();
            _sendThread.start();
        } else {
            try {
                //非SSL连接，使用Nio
                selector = Selector.open();

                Channel = SocketChannel.open();
                Channel.configureBlocking(false);

                Channel.socket().setKeepAlive(false);//是否保活
                Channel.socket().setTcpNoDelay(true);//是否无延时，减少因为缓冲产生的发送延迟
                Channel.register(selector, SelectionKey.OP_CONNECT);//channel与selector绑定
                // The non-blocking connect returns at once; completion shows up as OP_CONNECT in
                // the loop below.
                Channel.connect(new InetSocketAddress(_host, _port));//请求连接到服务器地址

                // One 8192-byte buffer is reused for every read and cleared after each parse, so a
                // single read yields at most 8192 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(8192);//设置缓冲区
                // Ends when select returns 0, for example when nothing becomes ready within the 10
                // s connect wait, and close then reports connectFailed; once connected _timeout is
                // 0 and select waits without limit.
                selectLoop:
                while (selector.select(_timeout) > 0) {

                    Iterator<SelectionKey> iter = selector.selectedKeys().iterator();//本次被选择的键的集合
                    while (iter.hasNext()) {

                        SelectionKey key = iter.next();
                        // Selected keys must be removed by hand, or the same key is reported again
                        // on the next select.
                        iter.remove();
                        if (key.isConnectable()) {
                            if (Channel.isConnectionPending()) {
                                Channel.finishConnect();//建立完整连接

                                // Registering the same channel again replaces the interest set,
                                // switching the key from OP_CONNECT to OP_READ.
                                Channel.register(selector, SelectionKey.OP_READ);//channel与selector绑定

                                _timeout = 0;
                                _isConnecting = false;
                                _isConnected = true;

                                _sendThread.start();

                                onconnected();
                            }
                        } else if (key.isReadable()) {
                            SocketChannel c = (SocketChannel) key.channel();
                            // A result of -1 (peer closed) or 0 leaves the whole select loop and
                            // closes the socket.
                            int size = c.read(buffer);//从通道读取数据到缓冲区

                            if (size > 0) {
                                buffer.flip();//通道读取完毕
                                LinkedList<BinMessage> messages = parser.parse(buffer.array(), size);
                                // Each data read re-arms the 40 s timeout; it is first armed by
                                // the first read, not by connecting.
                                resetTimeOutCheck();
                                if (null != messages) {
                                    for (BinMessage message : messages) {
                                        FinLog.i("BinSocket","receive message :"+message.toString());
                                        _receiveHandler.received(message);
                                    }
                                }
                                buffer.clear();
                            } else {
                                FinLog.i("BinSocket", "break _FOR:");
                                break selectLoop;
                            }
                        }
                    }
                }
                close();
            } catch (Exception e) {
                e.printStackTrace();
                close();
                if (_callback != null) {
                    _callback.onExceptionError();
                }
            }
        }
    }

    /**
     * Synchronized because the selector thread, the TLS reader, the timeout handler and failed
     * writes can all call it. The connected state reports disconnected, and the connecting state
     * reports connectFailed.
     */
    public synchronized void close() {

        // Quitting the looper cannot be undone, so the received timeout stops for the rest of this
        // instance's life.
        checkHandler.getLooper().quit();
        if (isSSL) {
            try {
                // If socketSSL is null, the NullPointerException is caught below, and neither
                // disconnected nor connectFailed is reported.
                socketSSL.close();
                if (_isConnected) {//已经连接上了情况下，的处理手段。
                    _isConnected = false;
                    _manager.close();
                    _sendThread.stopRunning();

                    disconnected();
                }

                // Each flag is cleared before its callbacks run, so a repeated close finds both
                // false and reports nothing again.
                if (_isConnecting) {//正在连接状态下的处理手段。
                    _isConnecting = false;

                    if (_manager != null) {
                        _manager.close();
                    }

                    if (_sendThread != null) {
                        _sendThread.stopRunning();
                    }

                    if (_callback != null) {
                        _callback.connectFailed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FinLog.e("BinSocket", e);
            }
        } else {
            try {
                if (_isConnected) {//已经连接上了情况下，的处理手段。
                    _isConnected = false;
                    if (Channel.isOpen()) {
                        Channel.close();
                    }
                    if (selector.isOpen()) {
                        selector.close();
                    }
                    _manager.close();
                    _sendThread.stopRunning();

                    disconnected();
                }

                if (_isConnecting) {//正在连接状态下的处理手段。
                    _isConnecting = false;
                    if (Channel != null && Channel.isOpen()) {
                        Channel.close();
                    }
                    if (selector != null && selector.isOpen()) {
                        selector.close();
                    }

                    if (_manager != null) {
                        _manager.close();
                    }

                    if (_sendThread != null) {
                        _sendThread.stopRunning();
                    }

                    if (_callback != null) {
                        _callback.connectFailed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void send(BinTransaction binTransaction) {//交易被控制层检验后交给socket去send
        // Hands the transaction to the send thread; no bytes are written on the caller's thread
        // here.
        _sendThread.send(binTransaction);
    }

    /**
     * Synchronized, so each message is written in full before the next. The TLS path reconnects
     * through connetToServer when not connected and then writes. Both paths report the bytes
     * handed to the socket through onSendBack and return false when a write fails.
     */
    public synchronized boolean sendTo(BinMessage binMessage) {
        if (isSSL) {
            long min = -1;
            int actualSendout;// 实际发送出去的长度

            if (binMessage.containsHeader((byte) 13)) {
                min = binMessage.getHeader((byte) 13).getInt64();
            }
            byte [] sendByte = binMessage.toBytes();
            actualSendout = sendByte.length;
            if (!(socketSSL == null || !isConnected())) {
                if (!write(sendByte)) return false;
            } else {
                connetToServer();
                if (!write(sendByte)) return false;
            }
            if (_callback != null) {
                _callback.onSendBack(actualSendout);
            }
        } else {
            long min = -1;
            int actualSendout;// 实际发送出去的长度

            if (binMessage.containsHeader((byte) 13)) {
                min = binMessage.getHeader((byte) 13).getInt64();
            }

            FinLog.w("BinSocket", "send message :" + binMessage.toString());
            ByteBuffer bf = binMessage.toByteBuffer();// 此处正式进入传输状态，将编写好的用户数据通过bytesBuff转换后write进socketChannel数据通道中
            // A non-blocking channel may take only part of the buffer, so writing repeats until
            // nothing remains; for a 120-byte message the position ends at 120, the value
            // onSendBack receives.
            while (bf.hasRemaining()) {
                if (!write(bf)) {
                    return false;
                }
            }
            actualSendout = bf.position();
            if (_callback != null) {
                _callback.onSendBack(actualSendout);
            }
        }

        return true;
    }

    /**
     * Any write failure closes the whole socket and returns false, which sendTo passes on.
     */
    private boolean write(byte [] sendByte) {
        try {
            if (null == socketSSL || !isConnected()) {
                return false;
            }
            //通过IO流写出byte数据
            socketSSL.getOutputStream().write(sendByte);
            socketSSL.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        return true;

    }

    private boolean write(ByteBuffer bf) {
        try {
            if (Channel != null && Channel.isConnected()) {
                Channel.write(bf);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        return true;
    }

    /**
     * Drops the pending timeout and posts a new one, so close fires only after 40 s with no
     * received data.
     */
    private void resetTimeOutCheck() {
        FinLog.i("BinSocket", "resetTimeOutCheck()");
        checkHandler.removeCallbacks(timeOutRunnable);
        checkHandler.postDelayed(timeOutRunnable, RECEIVED_TIME_OUT);
    }

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            FinLog.e("BinSocket", " timeOutRunnable socket close");
            close();
        }
    };

    public void onconnected() {
        if (_callback != null) {
            _callback.onconnected();
        }
    }

    public void connectFailed() {
        if (_callback != null) {
            _callback.connectFailed();
        }
    }

    public void disconnected() {
        if (_callback != null) {
            _callback.disconnected();
        }
    }

    public void onRecvBack(int back) {
        if (_callback != null) {
            _callback.onRecvBack(back);
        }
    }

    /**
     * close and the event methods still run afterwards but report to nobody.
     */
    public void removeCallback() {
        this._callback = null;
    }

    public boolean isConnecting() {
        return _isConnecting;
    }

    public boolean isConnected() {
        return _isConnected;
    }

    /**
     * The pending timeout is removed before closing; close then reports disconnected, or
     * connectFailed mid-connect, unless removeCallback ran first.
     */
    public void disconnect() {
        FinLog.i("BinSocket", "disconnect by user !");
        checkHandler.removeCallbacks(timeOutRunnable);
        close();
    }

}
