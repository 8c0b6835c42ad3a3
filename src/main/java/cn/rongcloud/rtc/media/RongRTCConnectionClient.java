/*
 * Wraps one WebRTC peer connection for a user. The connection is built from the shared factory
 * when the client is constructed. Offer/answer exchanges run through RongMediaSignalClient, and
 * remote SDP is rewritten (codec order, bitrate lines, Opus parameters) before it is applied. A
 * locally created offer goes through createOffer, then sendSDPOffer, then setRemoteDescription;
 * once one such exchange has completed, later subscriptions fetch a server offer and answer it
 * instead. PCObserver maps remote tracks to user ids and labels, and that track-to-user map is
 * shared, under its own monitor, with a once-per-second stats loop on a background HandlerThread.
 * Most public operations lock the instance and turn into no-ops or failures once close() has
 * disposed the connection.
 */
package cn.rongcloud.rtc.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.DataChannel;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.RtpTransceiver;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionEvents;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one peer connection plus its negotiation and stats state. The instance monitor guards the
 * connection field and the isClosing flag, while userIdTrackIdMap is guarded separately by its own
 * monitor.
 */
public class RongRTCConnectionClient {
    /**
     * Maps a remote track id to the user id parsed from its stream id. It is written by
     * onAddTrack, pruned by onRemoveStream, cleared by close and read by the stats parser, each
     * while holding this map's own monitor.
     */
    public HashMap<String, String> userIdTrackIdMap = new HashMap<>();

    enum OfferStatus {
        SENDING,
        DONE
    }
    private final static String TAG_2 = "RongRTCConnectionClient";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * A single observer instance receives every PeerConnection callback for this client's
     * connection and forwards them with this client's userID.
     */
    private final PCObserver pcObserver = new PCObserver();
    private PeerConnectionFactory factory;

    public String userID;

    private RongRTCConnectionEvents events;

    private PeerConnection mRongRTCConnection;
    private boolean isInitiator;

    SessionDescription localSdp;
    private MediaConstraints sdpMediaConstraints;
    private OfferStatus offerStatus = OfferStatus.DONE;
    public long streamtype;
    private String VIDEO_TYPE_SCREEN = "_screen";

    private boolean isError;

    /**
     * Created when the connection is built. drainCandidates adds every queued candidate and then
     * sets this list to null, so a second drain adds nothing.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;

    /**
     * Becomes true only after a locally created offer has had its remote answer applied.
     * subscribeRemoteSDP uses it to choose between answering a server offer and running a full
     * offer exchange.
     */
    private boolean everOfferIsCreated = false;

    private RongCenterConfig rongRTCConfig;

    /**
     * Reads the factory and config from the local source manager singleton, so that manager must
     * be set up first. If its factory is null, no connection is built and later operations fail or
     * return false.
     */
    public RongRTCConnectionClient(String userID, RongRTCConnectionEvents events) {
        this.userID = userID;
        this.events = events;
        this.factory = RongRTCLocalSourceManager.getInstance().getFactory();
        rongRTCConfig = RongRTCLocalSourceManager.getInstance().getRongRTCConfig();
        createRongRTCConnectionInternal();
    }

    /**
     * Builds the peer connection with a fixed configuration and starts the stats loop. It returns
     * early, leaving mRongRTCConnection and queuedRemoteCandidates null, when there is no factory
     * or isError is set.
     */
    private void createRongRTCConnectionInternal() {
        if (factory == null || isError) {
            FinLog.e(TAG_2, "RongRTCConnectionFactory is not created");
            return;
        }
        FinLog.d(TAG_2,"Create RongRTC connection.");
        queuedRemoteCandidates = new LinkedList<IceCandidate>();

        MediaConstraints pcConstraints = new MediaConstraints();

        // DTLS-SRTP key agreement is passed as an optional constraint with the string value
        // "false".
        boolean dtlsSRTPKeyAgreement = false;
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, String.valueOf(dtlsSRTPKeyAgreement)));
        FinLog.d(TAG_2,"DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT= " + String.valueOf(dtlsSRTPKeyAgreement));

        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // No STUN or TURN servers are configured here, so the list given to the connection is
        // empty.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        // Max-bundle with mandatory RTCP mux puts all media and RTCP on one transport, and
        // continual gathering keeps producing candidates after the first set, which reach
        // onIceCandidate.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // Assigned under the instance lock so that methods checking mRongRTCConnection under the
        // same lock see a fully assigned value.
        synchronized (this) {
            mRongRTCConnection = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);

            FinLog.d(TAG_2,"RongRTC connection created." + mRongRTCConnection);
        }
        isInitiator = false;

        // Native tracing is routed to logcat each time a connection is built.
        Logging.enableTracing(
                "logcat:",
                EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT));

        // statusReportParser is a field initializer, which Java runs before any constructor body,
        // so it is non-null here and the stats loop starts whenever a connection was built.
        if (null != statusReportParser) {
            getStats();
        }
    }


    /**
     * Live subscription. It creates an ordinary offer, sends it with mcuUrl through subscribeLive,
     * applies the reply as the remote answer and passes that reply to the callback. It does not
     * check room membership the way the exchange path does, and it never sets everOfferIsCreated.
     */
    public void subscribeLiveSDP(String mcuUrl, final SubscribeSDPCallback exchangeSDPCallBack) {
        FinLog.i(TAG_2, "subscribeLiveSDP");
        createOffer(false, new RongRTCLocalSdpObserver.SdpLocalSetListener() {
            @Override
            public void onLocalSdpSetSuccess(final SessionDescription sessionDescription) {
                FinLog.d(TAG_2, "subscribeLiveSDP onLocalSdpSetSuccess ");
                RongMediaSignalClient.getInstance().subscribeLive(sessionDescription, mcuUrl, new SubscribeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription sessionDescription) {
                        FinLog.i(TAG_2, "subscribeLive onSuccess ");
                        // The server's reply is run through the same SDP rewriting as every other
                        // remote description.
                        setRemoteDescription(sessionDescription, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                            @Override
                            public void onRemoteSdpSetSuccess() {
                                if (exchangeSDPCallBack != null) {
                                    // The callback receives the server's reply SDP, not the local
                                    // offer.
                                    exchangeSDPCallBack.onSuccess(sessionDescription);
                                }
                                FinLog.i(TAG_2, "subscribeLiveSDP onRemoteSdpSetSuccess ");
                            }

                            @Override
                            public void onRemoteSetError(String msg) {
                                FinLog.e(TAG_2, "subscribeLiveSDP onRemoteSetError ");
                                if (exchangeSDPCallBack != null) {
                                    // A failed remote set maps to SetRemoteError, while a failed
                                    // local offer below maps to OfferError.
                                    exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG_2, "subscribeLive onFailed ");
                        if (exchangeSDPCallBack != null) {
                            exchangeSDPCallBack.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onLocalSetError(String msg) {
                FinLog.e(TAG_2, "subscribeLiveSDP onLocalSetError error: " + msg);
                if (exchangeSDPCallBack != null) {
                    exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
                }
            }
        });
    }

    /**
     * Picks the direction of negotiation from everOfferIsCreated. After a completed offer
     * exchange, the server supplies an offer for the current room, which is applied and answered
     * locally. Before that, a full local offer exchange runs instead.
     */
    public void subscribeRemoteSDP(final SubscribeSDPCallback callback) {
        FinLog.i(TAG_2, "subscribeRemoteSDP");
        if (everOfferIsCreated) {
            RongMediaSignalClient.getInstance().subscribeSDP(CenterManager.getInstance().getRongRTCRoom(), new SubscribeSDPCallback() {
                @Override
                public void onSuccess(SessionDescription remoteSdp) {
                    FinLog.i(TAG_2, "subscribeRemoteSDP subscribeSDP onSuccess");
                    setRemoteDescription(remoteSdp, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                        @Override
                        public void onRemoteSdpSetSuccess() {
                            FinLog.i(TAG_2, "subscribeRemoteSDP subscribeSDP onRemoteSdpSetSuccess");
                            // createAnswer is asynchronous, so callback.onSuccess runs before the
                            // answer has been created and set locally. Failures in that later step
                            // are only reported through ReportUtil, not to this callback.
                            createAnswer();
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onRemoteSetError(String msg) {
                            FinLog.e(TAG_2, "setRemoteDescription error: " + msg);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                            }
                        }
                    });

                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    FinLog.e(TAG_2, "subscribeSDP error: " + errorCode);
                    if (callback != null) {
                        callback.onFailed(errorCode);
                    }
                }

            });
        } else {
            // The first subscription performs the whole offer/answer exchange. Its resource list
            // is discarded and the callback receives null.
            exchangeRemoteSDP(new ExchangeSDPCallBack() {
                @Override
                public void onSuccess(List<MediaResourceInfo> remoteMediaResourceInfoList, Object extra) {
                    FinLog.i(TAG_2, "subscribeRemoteSDP exchangeRemoteSDP onSuccess");
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    FinLog.e(TAG_2, "subscribeRemoteSDP exchangeRemoteSDP onFailed error: " + errorCode);
                    if (callback != null) {
                        callback.onFailed(errorCode);
                    }
                }

            });
        }
    }


    /**
     * Renegotiates without an ICE restart; same as the two-argument form with restartIce false.
     */
    public void exchangeRemoteSDP(final ExchangeSDPCallBack exchangeSDPCallBack) {
        FinLog.i(TAG_2, "exchangeRemoteSDP()");
        createOffer(false, exchangeSDPCallBack);
    }

    /**
     * With restartIce, the exchange is bracketed by RESETICE task, result and error reports for
     * the current room before the caller's callback runs. Without it, this behaves like the
     * one-argument form.
     */
    public void exchangeRemoteSDP(boolean restartIce, final ExchangeSDPCallBack exchangeSDPCallBack) {
        if (restartIce) {
            ReportUtil.libTask(ReportUtil.TAG.RESETICE, "roomId", CenterManager.getInstance().getRoomId());
            createOffer(restartIce, new ExchangeSDPCallBack() {
                @Override
                public void onSuccess(List<MediaResourceInfo> remoteMediaResourceInfoList, Object extra) {
                    ReportUtil.libRes(ReportUtil.TAG.RESETICE, "code|roomId", 0, CenterManager.getInstance().getRoomId());
                    if (exchangeSDPCallBack != null) {
                        exchangeSDPCallBack.onSuccess(remoteMediaResourceInfoList,extra);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    ReportUtil.libError(ReportUtil.TAG.RESETICE, "roomId|code|desc", CenterManager.getInstance().getRoomId(), errorCode.getValue(), errorCode.getReason());
                    if (exchangeSDPCallBack != null) {
                        exchangeSDPCallBack.onFailed(errorCode);
                    }
                }
            });
        } else {
            createOffer(restartIce, exchangeSDPCallBack);
        }
    }

    /**
     * Full local-offer exchange: create and set the offer, send it to the signal server, then
     * apply the reply as the remote answer. Every failure point ends in exactly one onFailed call
     * with a code matching the step that failed.
     */
    private void createOffer(final boolean restartICE, final ExchangeSDPCallBack exchangeSDPCallBack) {
        RongRTCRoom rongRTCRoom = CenterManager.getInstance().getRongRTCRoom();
        // Fails with NotInRoom before touching the connection when no room is joined.
        if (rongRTCRoom == null) {
            if (exchangeSDPCallBack != null) {
                exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }
        String roomID = rongRTCRoom.getRoomId();
        FinLog.d(TAG_2, "createOffer() restartIce = " + restartICE);
        createOffer(restartICE, new RongRTCLocalSdpObserver.SdpLocalSetListener() {
            @Override
            public void onLocalSdpSetSuccess(SessionDescription sessionDescription) {
                FinLog.i(TAG_2, "onLocalSdpSetSuccess() localSdp type = " + sessionDescription.type + " " + sessionDescription.description);
                // The room is fetched again from CenterManager at send time, after the
                // asynchronous local set has finished.
                RongMediaSignalClient.getInstance().sendSDPOffer(CenterManager.getInstance().getRongRTCRoom(), sessionDescription, new ExchangeSDPCallback() {
                    @Override
                    public void onSuccess(SessionDescription remoteSdp, List<MediaResourceInfo> remoteMediaResourceInfoList, Object extra) {
                        FinLog.v(TAG_2, "sendSDPOffer onSuccess()");
                        // The offer reply is applied as the remote answer through
                        // setRemoteDescription, which also rewrites its codec and bitrate lines.
                        setRemoteDescription(remoteSdp, new RongRTCRemoteSdpObserver.SdpSetRemoteListener() {
                            @Override
                            public void onRemoteSdpSetSuccess() {
                                // 标识首次 offer 已完成协商。
                                RongRTCConnectionClient.this.everOfferIsCreated = true;
                                FinLog.d(TAG_2, "onRemoteSdpSetSuccess() remoteSdp type= " + remoteSdp.type);
                                if (exchangeSDPCallBack != null) {
                                    // The caller receives the resource list and extra object from
                                    // the offer reply only after the answer has been applied.
                                    exchangeSDPCallBack.onSuccess(remoteMediaResourceInfoList,extra);
                                }
                            }

                            @Override
                            public void onRemoteSetError(String msg) {
                                FinLog.e(TAG_2, "setRemoteDescription error: " + msg);
                                if (exchangeSDPCallBack != null) {
                                    exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG_2, "sendSDPOffer onFailed errorCode " + errorCode);
                        if (exchangeSDPCallBack != null) {
                            exchangeSDPCallBack.onFailed(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onLocalSetError(String msg) {
                FinLog.e(TAG_2, "onLocalSetError error: " + msg);
                if (exchangeSDPCallBack != null) {
                    exchangeSDPCallBack.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
                }
            }
        });
    }

    /**
     * Result of an offer exchange. onSuccess carries the remote media resources and an opaque
     * extra object from the signal reply; onFailed carries the error code of the step that failed.
     */
    public interface ExchangeSDPCallBack {
        public void onSuccess(List<MediaResourceInfo> remoteMediaResourceInfoList, Object extra);

        public void onFailed(RTCErrorCode errorCode);
    }

    /**
     * Returns false without adding anything when the connection is gone or closing. mediaStream
     * must be non-null, because its audio track count is logged before the lock is taken.
     */
    public boolean addStream(MediaStream mediaStream) {

        Log.i(TAG_2, "audioTracks.size() = " + mediaStream.audioTracks.size());
        synchronized (this) {
            if (isClosing || mRongRTCConnection == null) {
                return false;
            }

            mRongRTCConnection.addStream(mediaStream);

            return true;
        }
    }

    /**
     * Mirrors addStream. It returns false, with nothing removed, once the connection is disposed
     * or closing.
     */
    public boolean removeStream(MediaStream mediaStream) {
        synchronized (this) {
            if (isClosing || mRongRTCConnection == null) {
                return false;
            }
            mRongRTCConnection.removeStream(mediaStream);
            return true;
        }
    }

    /**
     * Reports 0 when there is no usable connection instead of querying it.
     */
    public int getPublishedStreamSize() {
        synchronized (this) {
            if (isClosing || mRongRTCConnection == null) {
                return 0;
            }
            return mRongRTCConnection.getStreamSize();
        }
    }

    /**
     * Holds the instance lock for the whole teardown, so it waits for an in-flight addStream,
     * createOffer or setRemoteDescription. The track map is cleared under its own monitor, the
     * same one the stats parser takes.
     */
    public synchronized void close() {
        synchronized (userIdTrackIdMap) {
            this.userIdTrackIdMap.clear();
        }
        // After teardown the SDP observer references are released. A second close finds no
        // connection and no listener, so it does nothing beyond toggling isClosing.
        closeInternal();
        rongRTCLocalSdpObserver = null;
        rongRTCRemoteSdpObserver = null;
    }

    /**
     * True only while closeInternal runs. Afterwards the other guards refuse work because
     * mRongRTCConnection is null.
     */
    private boolean isClosing = false;
    /**
     * Disposes the connection, stops stats reporting, notifies the listener once, then drops it.
     */
    private void closeInternal() {

        synchronized (this) {
            if (isClosing) {
                return;
            }

            isClosing = true;
            if (mRongRTCConnection != null) {
                FinLog.d(TAG_2,"trying to close RongRTC connetion: "
                        + mRongRTCConnection.getClass().toString());
                // Stops the stats loop before disposing: the pending mReport is removed and the
                // report thread's looper is quit, so no further getStats call reaches the disposed
                // connection.
                if (null != reportHandler) {
                    reportHandler.removeCallbacks(mReport);
                    reportHandler.getLooper().quit();
                    isReporting = false;
                }

                // dispose releases the native connection. Nulling the field afterwards is what
                // makes isConnectionAvailable and the other null checks return false from then on.
                mRongRTCConnection.dispose();
                mRongRTCConnection = null;
                FinLog.d(TAG_2,"RongRTC connection closed.");
            }

            if(events != null)
            {
                // The listener receives this client's userID and is then released, so events is
                // null for the rest of this object's life.
                events.onRongRTCConnectionClosed(userID);
            }
            events = null;
            isClosing = false;
        }
    }

    /**
     * Handles the answer started by createAnswer. On creation it immediately sets that answer as
     * the local description through a fresh observer, and it reports create and set outcomes under
     * separate ReportUtil tags.
     */
    private class AnswerSdpObserver implements SdpObserver {
        private SessionDescription mAnswerSDP;

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            mAnswerSDP = sessionDescription;
            ReportUtil.libRes(ReportUtil.TAG.CREATEANSWER, "code", 0);
            ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "roomId", CenterManager.getInstance().getRoomId());
            // The local set is skipped if the connection was closed or disposed between
            // createAnswer and this callback.
            if (null != mRongRTCConnection && !mRongRTCConnection.isDisposed) {
                mRongRTCConnection.setLocalDescription(new AnswerSdpObserver(), sessionDescription);
            }
        }

        @Override
        public void onSetSuccess() {
            ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", 0);
        }

        @Override
        public void onCreateFailure(String msg) {
            ReportUtil.libError(ReportUtil.TAG.CREATEANSWER, "desc", msg);
        }

        @Override
        public void onSetFailure(String msg) {
            ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "desc|sdp", msg, mAnswerSDP);
        }
    }

    /**
     * Reached only after a server offer has been set in subscribeRemoteSDP. The answer asks to
     * receive audio and video, with no ICE restart.
     */
    private void createAnswer() {
        ReportUtil.libTask(ReportUtil.TAG.CREATEANSWER, "roomId", CenterManager.getInstance().getRoomId());
        if (null != mRongRTCConnection && !isClosing) {
            mRongRTCConnection.createAnswer(new AnswerSdpObserver(), getSdpMediaConstraints(false));
        } else {
            ReportUtil.libError(ReportUtil.TAG.CREATEANSWER, "desc", "PeerConnection Is Null");
        }
    }


    /**
     * Runs on the report thread. While the connection is alive it requests stats for all tracks
     * (null selector) and posts itself again; once closing or disposed, it removes itself and the
     * loop ends.
     */
    private Runnable mReport = new Runnable() {
        public void run() {

            synchronized (RongRTCConnectionClient.this) {
                if (!isClosing && mRongRTCConnection != null && null != statusReportParser) {
                    boolean success = mRongRTCConnection.getStats(statsObserver, null);
                    if (!success) {
                        FinLog.e(TAG_2,"getStats() returns false!");
                    }
                    // The repost happens inside the instance lock, and closeInternal removes
                    // callbacks under that same lock, so a close either comes before this check or
                    // removes this post afterwards.
                    reportHandler.postDelayed(mReport, 1000);
                } else {
                    reportHandler.removeCallbacks(mReport);
                }
            }
        }
    };
    /**
     * Handler bound to reportThread. statsObserver also uses it to move parsing onto that thread.
     */
    private Handler reportHandler;
    private HandlerThread reportThread;
    /**
     * Prevents posting a second reporting loop. closeInternal resets it when it quits the looper.
     */
    private boolean isReporting;

    /**
     * The thread is created on first use only. The first stats request runs 1000 ms after the
     * connection is built.
     */
    private void getStats() {
        if (mRongRTCConnection == null || isError) {
            return;
        }

        if (null == reportThread) {
            reportThread = new HandlerThread("reportStats-Thread");
            reportThread.start();
        }
        if (!isReporting) {
            reportHandler = new Handler(reportThread.getLooper());
            reportHandler.postDelayed(mReport, 1000);
            isReporting = true;
        }
    }

    StatusReportParser statusReportParser = new StatusReportParser();
    /**
     * Stats arrive on a WebRTC thread. Parsing is posted to the report thread and done under the
     * track-map monitor, so the parser sees the map as onAddTrack and onRemoveStream last left it.
     */
    private StatsObserver statsObserver = new StatsObserver() {
        @Override
        public void onComplete(final StatsReport[] reports) {
            reportHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (userIdTrackIdMap) {
                        statusReportParser.parse(reports, userIdTrackIdMap);
                    }
                }
            });
        }
    };

    /**
     * Builds new constraints on every call and overwrites the sdpMediaConstraints field. Receiving
     * audio and video is mandatory, and IceRestart is an optional flag set to "true" or "false"
     * from restartICE.
     */
    private MediaConstraints getSdpMediaConstraints(boolean restartICE) {

        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(true)));
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(true)));

        if (restartICE) {
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", String.valueOf(true)));
        } else {
            sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", String.valueOf(false)));
        }
        return sdpMediaConstraints;
    }

    private RongRTCLocalSdpObserver rongRTCLocalSdpObserver;
    private RongRTCRemoteSdpObserver rongRTCRemoteSdpObserver;
    /**
     * Fails the listener synchronously with an error string when there is no connection. Otherwise
     * it starts an offer whose local-set outcome reaches localSdpSetListener through a new
     * RongRTCLocalSdpObserver, which is kept in a field until close. isInitiator is set true here.
     */
    public void createOffer(boolean restartIce, RongRTCLocalSdpObserver.SdpLocalSetListener localSdpSetListener) {
        synchronized (this){
            ReportUtil.libTask(ReportUtil.TAG.CREATEOFFER, "restartIce", restartIce);
            if (mRongRTCConnection == null || isError) {
                localSdpSetListener.onLocalSetError("mRongRTCConnection == null" );
                ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "desc", "PeerConnection Is Null");
                return;
            }
            FinLog.d(TAG_2," Create OFFER");
            isInitiator = true;
            // Unlike the first guard, this branch also refuses while isClosing is set.
            if (!isClosing && mRongRTCConnection != null) {
                rongRTCLocalSdpObserver = new RongRTCLocalSdpObserver(rongRTCConfig, mRongRTCConnection, localSdpSetListener);
                mRongRTCConnection.createOffer(rongRTCLocalSdpObserver, getSdpMediaConstraints(restartIce));
            } else {
                localSdpSetListener.onLocalSetError("isClosing == true");
                ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "desc", "PeerConnection Is Closing");
            }
        }
    }

    /**
     * Rewrites the remote SDP before applying it: codec preference and bitrate lines come from
     * preferRemoteCodec, then Opus fmtp parameters are added when an audio bitrate or stereo is
     * configured. With no usable connection it only logs and reports, and neither listener method
     * is called.
     */
    public void setRemoteDescription(SessionDescription sdp, final RongRTCRemoteSdpObserver.SdpSetRemoteListener remoteListener) {
        synchronized (this) {
            ReportUtil.libTask(ReportUtil.TAG.SETREMOTESDP, "desc", "setRemoteSDP");
            if (mRongRTCConnection == null || isError || isClosing) {
                FinLog.e(TAG_2,"blinkConnection == null，放弃本次设置");
                ReportUtil.libError(ReportUtil.TAG.SETREMOTESDP, "errorMsg", "PeerConnection Is Null or Closing");
                return;
            }
            boolean isFirst = mRongRTCConnection.getRemoteDescription() == null;
            String sdpDescription = sdp.description;

            // The configured video codec value is turned into a string and used as the encoding
            // name matched in a=rtpmap lines; isAudio false targets the m=video line.
            sdpDescription = preferRemoteCodec(rongRTCConfig, sdpDescription, String.valueOf(rongRTCConfig.getVideoCodecs()), false);

            // Enable start audio bitrate
            FinLog.d(TAG_2, "audioConfig: audio option for remote sdp audio bitrate : " + rongRTCConfig.getAudioBitRate());
            // With a bitrate of 0 and stereo off, the Opus lines pass through this step unchanged.
            if (rongRTCConfig.getAudioBitRate() > 0 || rongRTCConfig.isStereo()) {
                sdpDescription = setStartBitrate("opus", false, sdpDescription, rongRTCConfig.getAudioBitRate(), rongRTCConfig.isStereo());
            }
            SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
            if (!isClosing && mRongRTCConnection != null) {
                FinLog.i(TAG_2,"setRemoteDescription: \r\n" + sdpRemote.description);
                // The observer receives the rewritten SDP and config and reports the outcome to
                // remoteListener. The field keeps the latest observer until close.
                rongRTCRemoteSdpObserver = new RongRTCRemoteSdpObserver(sdpRemote, rongRTCConfig, mRongRTCConnection, remoteListener);
                mRongRTCConnection.setRemoteDescription(rongRTCRemoteSdpObserver, sdpRemote);
            }
        }
    }

    /**
     * Adds bitrate or stereo parameters for one codec to a CRLF-separated SDP. It either extends
     * the codec's existing fmtp line or inserts a new fmtp line after its rtpmap line, and returns
     * the input unchanged when the codec has no rtpmap.
     */
    private static String setStartBitrate(
            String codec, boolean isVideoCodec, String sdpDescription, int bitrateKbps, boolean enableStereo) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            // Only the first matching rtpmap line is used. For example, a=rtpmap:111 opus/48000/2
            // gives payload type 111.
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Log.w(TAG_2, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        Log.d(TAG_2,"Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);

        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Log.d(TAG_2,"Found " + codec + " " + lines[i]);
                // For audio at 32 kbps with stereo, a=fmtp:111 minptime=10 becomes a=fmtp:111
                // minptime=10; maxaveragebitrate=32000; stereo=1. The value is multiplied by 1000
                // because maxaveragebitrate is in bits per second.
                if (isVideoCodec) {
                    lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    if (bitrateKbps > 0) {
                        FinLog.d(TAG_2, "audio option : set maxaveragebitrate " + bitrateKbps + "K");
                        lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "=" + (bitrateKbps * 1000);
                    }
                    if (enableStereo) {
                        FinLog.d(TAG_2, "audio option : set stereo=1");
                        lines[i] += "; stereo=1";
                    }
                }
                Log.d(TAG_2,"Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + AUDIO_CODEC_PARAM_BITRATE + "=" + (bitrateKbps * 1000)
                            + (enableStereo ? "; stereo=1" : "");
                }
                // Replaces a line that would carry maxaveragebitrate=0 or less with a=fmtp:111
                // stereo=1. setRemoteDescription only calls this with a non-positive bitrate when
                // stereo is on.
                if (!isVideoCodec && bitrateKbps <= 0) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " stereo=1";
                }
                Log.d(TAG_2,"Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * The message is always logged, and it is forwarded to the listener only while isError is
     * false.
     */
    private void reportError(final String errorMessage) {
        FinLog.e(TAG_2,"RongRTC connection error: " + errorMessage);
        if (!isError) {
            events.onRongRTCConnectionError(userID, errorMessage);
        }
    }


    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";

    /**
     * Rewrites a remote SDP to favour one codec and carry bitrate limits. It adds a b=AS line
     * after a=mid:video, adds an fmtp line with min and start bitrate after each matching rtpmap,
     * moves that payload type to the front of the m-line, and rejoins the lines with CRLF,
     * dropping empty ones.
     */
    private String preferRemoteCodec(
            RongCenterConfig rongRTCConfig, String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");
        // SDP that uses bare LF line ends comes back as a single element when split on CRLF. It is
        // split again on LF and rejoined with CRLF so the per-line rules below apply.
        if (lines.length == 1) {
            String[] serverLines = sdpDescription.split("\n");
            if (serverLines.length > 0) {
                StringBuilder newSdpDescription = new StringBuilder();
                for (String serverLine : serverLines) {
                    newSdpDescription.append(serverLine).append("\r\n");
                }
                sdpDescription = newSdpDescription.toString();
                lines = sdpDescription.split("\r\n");
            }
        }
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        String candidateDescription = "a=candidate";
        String bitRateFormatStringMin = "\r\na=fmtp:%s x-google-min-bitrate=%d;";
        String bitRateFormatStringMax = "\r\nb=AS:%d";
        String startBitRateFormatString = "x-google-start-bitrate=%d";
        String mVideoTag = "a=mid:video";
        int totalMaxBitRate = CenterManager.getInstance().getTotalMaxBitRate();
        int totalMinBitRate = CenterManager.getInstance().getTotalMinBitRate();
        // The start bitrate is 70% of the total maximum, truncated toward zero: a maximum of 1000
        // gives 700.
        int totalStarBitRate = (int) (totalMaxBitRate * 0.7f);
        //SDP协商设置最大码率
        // Search for mediaDescription line.
        for (int i = 0; i < lines.length; ++i) {
            // If there are several m lines of this media kind, the last one is the one reordered.
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
            } else if (lines[i].startsWith(mVideoTag)) {
                // The appended text begins with CRLF, so after rejoining it becomes a separate
                // b=AS line after the mid line, for example b=AS:1000.
                lines[i] +=
                        RongRTCUtils.StringFormat(
                                bitRateFormatStringMax, totalMaxBitRate);
            } else if (lines[i].startsWith(candidateDescription)) {
                FinLog.d(TAG_2, lines[i]);
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            // Every rtpmap line for this codec gets an fmtp line after it. For example, payload 96
            // with a minimum of 100 and a maximum of 1000 gives a=fmtp:96
            // x-google-min-bitrate=100;x-google-start-bitrate=700. codecRtpMap ends up holding the
            // last matching payload type.
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(
                        RongRTCUtils.StringFormat(bitRateFormatStringMin, codecRtpMap, totalMinBitRate));
                stringBuffer.append(RongRTCUtils.StringFormat(startBitRateFormatString, totalStarBitRate));
                lines[i] += stringBuffer.toString();
            }
        }
        // On the early-return paths the lines are still rejoined, so the added b=AS and fmtp lines
        // are kept even when no reordering happens.
        if ((mLineIndex == -1) || (codecRtpMap == null)) {
            StringBuilder newSdpDescription1 = new StringBuilder();
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    newSdpDescription1.append(line).append("\r\n");
                }
            }
            sdpDescription = newSdpDescription1.toString();
        }
        if (mLineIndex == -1) {
            FinLog.d(TAG_2, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdpDescription;
        }
        if (codecRtpMap == null) {
            FinLog.d(TAG_2, "No rtpmap for " + codec);
            return sdpDescription;
        }
        FinLog.d(TAG_2,
                "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
        // Moves the chosen payload type to the front of the format list. For example, m=video 9
        // UDP/TLS/RTP/SAVPF 96 97 98 with 98 becomes m=video 9 UDP/TLS/RTP/SAVPF 98 96 97. An
        // m-line with three or fewer fields is left as it is.
        String[] origMLineParts = lines[mLineIndex].split(" ");
        if (origMLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port>/<number of ports> <proto> <fmt> ...
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origMLineParts.length; ++origPartIndex) {
                if (!origMLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origMLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            FinLog.d(TAG_2, "Change media description: " + lines[mLineIndex]);
        } else {
            FinLog.d(TAG_2, "Wrong SDP media description format: " + lines[mLineIndex]);
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                newSdpDescription.append(line).append("\r\n");
            }
        }
        return newSdpDescription.toString();

    }

    /**
     * Static SDP rewrite. It adds a NACK feedback line for Opus on payload 111, removes every line
     * containing extmap:5, and adds a b=AS line after a=mid:video carrying the configured audio
     * bitrate when isAudio is set or the total maximum otherwise. The result is joined with CRLF
     * without empty lines.
     */
    public static String preferCodec(
            RongCenterConfig rongRTCConfig,
            String sdpDescription, String codec, boolean isAudio,
            boolean isFirst) {
        String[] lines = sdpDescription.split("\r\n");
        // Applies the same LF-to-CRLF normalization as preferRemoteCodec.
        if (lines.length == 1) {
            String[] lst = sdpDescription.split("\n");
            if (lst.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : lst) {
                    stringBuilder.append(s).append("\r\n");
                }
                sdpDescription = stringBuilder.toString();
                lines = sdpDescription.split("\r\n");
            }
        }

        final String opusRTPMap = "a=rtpmap:111 opus";

        final String opusNack = "\r\na=rtcp-fb:111 nack";

        final String extmap5 = "extmap:5";
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        String candidateDescription = "a=candidate";
        String bitRateFormatStringMin = "\r\na=fmtp:%s x-google-min-bitrate=%d;";
        String bitRateFormatStringMax = "\r\nb=AS:%d";
        String startBitRateFormatString = "x-google-start-bitrate=%d";
        String mVideoTag = "a=mid:video";
        int totalMaxBitRate = CenterManager.getInstance().getTotalMaxBitRate();
        // Search for mediaDescription line.
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
            } else {
                if (lines[i].startsWith(mVideoTag)) {
                    if (isAudio) {
                        lines[i] +=
                                RongRTCUtils.StringFormat(
                                        bitRateFormatStringMax, rongRTCConfig.getAudioBitRate());

                    } else {
                        lines[i] +=
                                RongRTCUtils.StringFormat(
                                        bitRateFormatStringMax, totalMaxBitRate);
                    }
                }
                if (lines[i].startsWith(candidateDescription)) {
                    FinLog.d(TAG_2, lines[i]);
                }
                if (lines[i].startsWith(opusRTPMap)) {
                    // Adds an a=rtcp-fb:111 nack line right after the Opus rtpmap. This matches
                    // only when Opus uses payload type 111.
                    lines[i] += opusNack;
                }
                if (lines[i].contains(extmap5)) {
                    // 移除 extmap:5 行
                    lines[i] = "";
                }
            }
        }
        // The blanked extmap lines disappear here, because empty strings are skipped when the
        // lines are joined again.
        if ((mLineIndex == -1) || (codecRtpMap == null)) {
            StringBuilder newSdpDescription1 = new StringBuilder();
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    newSdpDescription1.append(line).append("\r\n");
                }
            }
            sdpDescription = newSdpDescription1.toString();
        }

        if (mLineIndex == -1) {
            FinLog.w(TAG_2, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdpDescription;
        }
        if (codecRtpMap == null) {
            FinLog.w(TAG_2, "No rtpmap for " + codec);
            return sdpDescription;
        }
        FinLog.d(
                TAG_2,
                "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
        String[] origMLineParts = lines[mLineIndex].split(" ");
        if (origMLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port>/<number of ports> <proto> <fmt> ...
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(origMLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origMLineParts.length; ++origPartIndex) {
                if (!origMLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origMLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            FinLog.d(TAG_2, "Change media description: " + lines[mLineIndex]);
        } else {
            FinLog.e(TAG_2, "Wrong SDP media description format: " + lines[mLineIndex]);
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                newSdpDescription.append(line).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Adds each queued remote candidate to the connection, then sets the queue to null so no
     * candidate is added twice. A non-null queue assumes mRongRTCConnection is also non-null.
     */
    private void drainCandidates() {


        if (queuedRemoteCandidates != null) {
            FinLog.d(TAG_2, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                mRongRTCConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    // Observes PeerConnection events and forwards them to the connection events listener.
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local candidates go straight to the listener. With continual gathering, this can
            // keep firing after the first connection.
            events.onIceCandidate(userID, candidate);

        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(userID, candidates);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            FinLog.d(TAG_2, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            ReportUtil.libStatus(ReportUtil.TAG.ONICECONNECTIONCHANGE, "state", newState);
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected(userID);
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                events.onIceDisconnected(userID);
            }
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            FinLog.d(TAG_2, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            FinLog.d(TAG_2, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
        }

        /**
         * Only the first audio track and the first video track of the removed stream have their
         * map entries dropped.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOVEREMOTESTREAM, "streamId", stream.getId());
            synchronized (userIdTrackIdMap) {
                if (stream.audioTracks.size() != 0) {
                    RongRTCConnectionClient.this.userIdTrackIdMap.remove(stream.audioTracks.get(0).id());
                }

                if (stream.videoTracks.size() != 0) {
                    RongRTCConnectionClient.this.userIdTrackIdMap.remove(stream.videoTracks.get(0).id());
                }
            }


        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            // Any data channel opened by the remote side is reported to the listener as an error.
            reportError("AppRTC doesn't use data channels, but got: " + dc.label() + " anyway!");
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        /**
         * Main path for remote media. It derives the user id and label from the first stream id,
         * records the track id to user id mapping for stats, and passes the typed track to the
         * listener.
         */
        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            String streamId = "";
            // With no streams, the stream id stays empty, so the user id and label are empty, the
            // track maps to an empty user id, and no listener event fires.
            if (mediaStreams != null && mediaStreams.length >= 1) {
                streamId = mediaStreams[0].getId();
            }
            MediaStreamTrack track = rtpReceiver.track();
            ReportUtil.libStatus(ReportUtil.TAG.ONADDTRACK, "media|trackId|streamId", track.kind(), track.id(), streamId);
            synchronized (this) {
                // Once the connection is gone, the track is dropped and reported with the
                // RTCConnectionIsNull code.
                if (mRongRTCConnection == null || isError) {
                    ReportUtil.libError(ReportUtil.TAG.ONADDTRACK, "code|desc", RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(), RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getReason());
                    return;
                }

                /*
                 * streamId 为 version2 用户时直接作为 userId，
                 * 否则按最后一个 '_' 拆分为 userId 和标签。
                 */
                String userId = streamId;
                String realUserId = userId;
                String sLabel = "";
                if (!TextUtils.isEmpty(userId)) {
                    if (CenterManager.getInstance().version2UserIDs.containsKey(userId)) {
                        realUserId = userId;
                    } else {
                        // Examples: u1_screen gives user u1 and label screen; u1_ gives user u1
                        // and an empty label; _x has its underscore at index 0, so the user stays
                        // _x with no label.
                        int lastIndex = userId.lastIndexOf('_');// 获取最后一次出现 '_' 的位置
                        if (lastIndex > 0 && lastIndex < userId.length()) {
                            realUserId = userId.substring(0, lastIndex);
                            if (lastIndex < userId.length() - 1) {
                                sLabel = userId.substring(lastIndex + 1, userId.length());
                            }
                        }
                    }
                }
                /* 添加 trackId 和 userId 映射用于 【getStats】 */
                synchronized (userIdTrackIdMap) {
                    userIdTrackIdMap.put(track.id(), realUserId);
                }
                // Holds at most one entry, because a track is either audio or video and both
                // branches key on the first stream.
                Map<MediaStream, MediaStreamTrack> steams = new HashMap<>();
                if ("audio".equals(track.kind()) && mediaStreams != null && mediaStreams.length != 0) {
                    AudioTrack remoteAudioTrack = (AudioTrack) track;
                    steams.put(mediaStreams[0], track);
                    events.onAudioTackAdded(realUserId, sLabel, MediaType.AUDIO, remoteAudioTrack);
                }

                if ("video".equals(track.kind()) && mediaStreams != null && mediaStreams.length != 0) {
                    VideoTrack remoteVideoTrack = (VideoTrack) track;
                    steams.put(mediaStreams[0], remoteVideoTrack);
                    MediaType mediaType = MediaType.VIDEO;
                    events.onVideoTackAdded(realUserId, sLabel, mediaType, remoteVideoTrack);
                }

                // The map is reported even when it is empty.
                RongRtcStatMagr.instance.reportSubscribe(steams);
            }

        }

        @Override
        public void onTrack(RtpTransceiver rtpTransceiver) {
        }

    }

    /**
     * The sink is attached only while the connection is alive. An exception from addSink is logged
     * and not rethrown to the caller.
     */
    public void renderVideoTrack(VideoTrack videoTrack, VideoSink videoRenderer) {
        synchronized (RongRTCConnectionClient.this) {
            if (isClosing || mRongRTCConnection == null) {
                return;
            }
            try {
                videoTrack.addSink(videoRenderer);
            } catch (Exception e) {
                FinLog.e(TAG_2,"addSink error : " + e.getMessage());
            }

        }
    }

    public boolean isConnectionAvailable() {
        // True when a connection exists and no close is running. It is read without taking the
        // instance lock.
        return mRongRTCConnection != null && !isClosing;
    }

    /**
     * 获取指定 MediaStreamTrack 的实时状态
     * @param observer 接收状态的回调
     * @param track 目标
     */
    public void getStatus(StatsObserver observer, MediaStreamTrack track) {
        // When the connection is unavailable, nothing is requested and the observer is never
        // called.
        if (isConnectionAvailable()) {
            mRongRTCConnection.getStats(observer, track);
        }
    }

    /**
     * Returns null, not an empty list, once the connection has been disposed.
     */
    public List<RtpReceiver> getReceivers() {
        if (isConnectionAvailable()) {
           return mRongRTCConnection.getReceivers();
        }

        return null;
    }
}
