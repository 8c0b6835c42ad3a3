/*
 * Owns one peer connection to the media server and turns its callback-based SDP steps into
 * blocking calls. createOffer creates an offer and sets it as the local description;
 * setRemoteDescription applies the server's answer. Each step waits on a latch for up to ten
 * seconds. Adding and removing streams and closing share the instance lock, while the SDP calls
 * and getStats read the connection once and run without the lock. After close the connection is
 * null, and each call either does nothing or reports failure.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One peer connection to the media server. Its SDP steps are made blocking here, so the pub/sub
 * thread runs one negotiation at a time from start to end.
 */
public class RTCConnectionHolder {
    private static final String TAG = "RTCConnectionHolder";
    /**
     * The limit is per step, so createOffer can wait twice this long: once to create the offer and
     * once to set it.
     */
    private static final long SDP_TIMEOUT_SECONDS = 10;
    private PeerConnection mConnection;

    public RTCConnectionHolder(PeerConnectionFactoryHolder factoryHolder, RCRTCConfigImpl config, RTCConnectionEvents events) {
        // No ICE servers are configured.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(new ArrayList<PeerConnection.IceServer>());
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        // All media shares one transport with RTCP multiplexed on it, and candidates keep being
        // gathered after the first set.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // events receives this connection's callbacks, including new remote tracks.
        mConnection = factoryHolder.getFactory().createPeerConnection(rtcConfig, new MediaConstraints(), events);
    }

    public synchronized boolean addStream(MediaStream stream) {
        // Returns false when the connection is closed or when it refuses the stream.
        return mConnection != null && mConnection.addStream(stream);
    }

    public synchronized void removeStream(MediaStream stream) {
        if (mConnection != null) {
            mConnection.removeStream(stream);
        }
    }

    public void getStats(StatsObserver observer) {
        // Read once, so the null check and the call use the same reference even if close runs
        // meanwhile.
        PeerConnection connection = mConnection;
        if (connection != null) {
            connection.getStats(observer, null);
        }
    }

    /**
     * Creates an offer that receives audio and video, and sets it as the local description.
     * Returns null on failure.
     */
    public SessionDescription createOffer() {
        PeerConnection connection = mConnection;
        if (connection == null) {
            return null;
        }
        MediaConstraints constraints = new MediaConstraints();
        // These flags make the offer ask for remote audio and video even when no local track has
        // been added.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // The one-element array lets the anonymous observer hand the created description back.
        final SessionDescription[] offer = new SessionDescription[1];
        BlockingSdpObserver create = new BlockingSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
                offer[0] = sdp;
                done(null);
            }
        };
        connection.createOffer(create, constraints);
        // A timeout, a creation error or a missing description each end in null, and nothing is
        // set locally.
        if (!create.await() || offer[0] == null) {
            return null;
        }
        BlockingSdpObserver set = new BlockingSdpObserver();
        connection.setLocalDescription(set, offer[0]);
        // The offer is returned only once it has also been set as the local description.
        return set.await() ? offer[0] : null;
    }

    public RTCErrorCode setRemoteDescription(SessionDescription sdp) {
        PeerConnection connection = mConnection;
        if (connection == null) {
            return RTCErrorCode.RongRTCCodeRTCConnectionIsNull;
        }
        BlockingSdpObserver set = new BlockingSdpObserver();
        connection.setRemoteDescription(set, sdp);
        // A timeout counts as a set failure.
        return set.await() ? RTCErrorCode.OK : RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError;
    }

    public synchronized void close() {
        if (mConnection != null) {
            FinLog.d(TAG, "close");
            // The field is cleared after dispose so later calls see a closed holder.
            mConnection.dispose();
            mConnection = null;
        }
    }

    private static class BlockingSdpObserver implements SdpObserver {
        /**
         * Counts down once, so the first callback releases the waiting thread.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        /**
         * Written before the countdown, so the waiting thread sees the error of the callback that
         * released it.
         */
        private volatile String mError;

        void done(String error) {
            mError = error;
            mLatch.countDown();
        }

        boolean await() {
            try {
                boolean completed = mLatch.await(SDP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Timeout and error are logged separately; the result is true only when the step
                // completed in time without an error.
                if (!completed || mError != null) {
                    FinLog.e(TAG, "sdp failed : " + (completed ? mError : "timeout"));
                }
                return completed && mError == null;
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the step counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The base observer discards the description; createOffer overrides this method to
            // keep it.
            done(null);
        }

        @Override
        public void onSetSuccess() {
            done(null);
        }

        @Override
        public void onCreateFailure(String error) {
            done(error);
        }

        @Override
        public void onSetFailure(String error) {
            done(error);
        }
    }
}
