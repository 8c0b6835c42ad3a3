/*
 * Creates the WebRTC peer connection factory once, then uses it to make the local tracks of output
 * streams. The constructor initialises the library and builds the factory. bindingTrack gives each
 * local stream its track and keeps every audio source it creates, so that later audio constraints
 * and release can reach those sources. release disposes the sources and the factory, after which
 * bindingTrack does nothing.
 */
package cn.rongcloud.rtc.webrtc;

import android.content.Context;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.DefaultVideoDecoderFactory;
import cn.rongcloud.rtc.core.DefaultVideoEncoderFactory;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.signal.IUpdateUdpObfuscationKeyListener;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The media engine's connection factory, and the local tracks it makes for output streams.
 */
public class PeerConnectionFactoryHolder implements IUpdateUdpObfuscationKeyListener {
    private static final String TAG = "PeerConnectionFactoryHolder";
    private PeerConnectionFactory mFactory;
    /**
     * Used for audio sources created later; updateAudioConstraints replaces it.
     */
    private MediaConstraints mAudioConstraints;
    /**
     * Only audio sources are kept; the video sources made in bindingTrack are not tracked here.
     */
    private final List<AudioSource> mAudioSources = new ArrayList<>();

    public PeerConnectionFactoryHolder(Context context, RCRTCConfigImpl config, AudioDeviceModule adm, MediaConstraints audioConstraints) {
        this.mAudioConstraints = audioConstraints;
        // The library has to be initialised before any factory is built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions());
        // The video encoder and decoder share the engine's EGL context.
        EglBase.Context eglContext = RTCEngineImpl.getInstance().getEglBaseContext();
        mFactory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, config.isEncoderHighProfile()))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                .createPeerConnectionFactory();
    }

    PeerConnectionFactory getFactory() {
        return mFactory;
    }

    /**
     * Gives a local stream its media track, once; the track id is the media stream id and its kind.
     */
    public synchronized void bindingTrack(IStreamResource stream) {
        // A stream that already has a track is left as it is, so repeated calls are harmless.
        // After release the factory is null and nothing is bound.
        if (stream == null || stream.getTrack() != null || mFactory == null) {
            return;
        }
        MediaStreamTrack track;
        if (stream.getMediaType() == RCRTCMediaType.VIDEO) {
            // Only a local video resource can be a screencast; any other video stream gets a
            // non-screencast source.
            boolean screencast = stream instanceof ILocalVideoStreamResource && ((ILocalVideoStreamResource) stream).isScreencast();
            VideoSource source = mFactory.createVideoSource(screencast);
            // Video uses the media stream id, so a tiny stream "u1_cam" gets "u1_cam_tiny_" plus
            // the kind, which keeps it apart from the normal stream's track.
            track = mFactory.createVideoTrack(RTCPubSubManager.mediaStreamId(stream) + "_" + MediaStreamTrack.VIDEO_TRACK_KIND, source);
        } else {
            AudioSource source = mFactory.createAudioSource(mAudioConstraints);
            mAudioSources.add(source);
            // Audio uses the plain stream id, so "u1_cam" gives "u1_cam_" plus the audio kind.
            track = mFactory.createAudioTrack(stream.getStreamId() + "_" + MediaStreamTrack.AUDIO_TRACK_KIND, source);
        }
        stream.setTrack(track);
    }

    public synchronized void updateAudioConstraints(MediaConstraints constraints) {
        // Stored first, so sources created afterwards also start with the new constraints.
        mAudioConstraints = constraints;
        for (AudioSource source : mAudioSources) {
            source.updateOptions(constraints);
        }
    }

    @Override
    public void onUpdate(String data) {
        // Only logs; the data is not used.
        FinLog.d(TAG, "udp obfuscation key updated");
    }

    public synchronized void release() {
        // Sources are disposed before the factory that made them. The list is emptied so that a
        // second release has nothing left to dispose.
        for (AudioSource source : mAudioSources) {
            source.dispose();
        }
        mAudioSources.clear();
        if (mFactory != null) {
            mFactory.dispose();
            mFactory = null;
        }
    }
}
