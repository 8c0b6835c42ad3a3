// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import cn.rongcloud.rtc.freeze.AudioTrackDispatcher;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A peer connection without a network. Offers and answers are SDP text built from the streams
 * added; a remote description's msid lines become remote streams and tracks reported to the
 * observer; ICE connects once both descriptions are set. Callbacks come on the connection's own
 * signaling thread. Remote video tracks show black frames while connected.
 */
public class PeerConnection {
  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum IceConnectionState {
    NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
  }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  public enum SignalingState {
    STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
  }

  public enum TcpCandidatePolicy { ENABLED, DISABLED }

  public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

  public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

  public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

  public enum KeyType { RSA, ECDSA }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    void onConnectionChange(PeerConnectionState newState);

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

    void onTrack(RtpTransceiver transceiver);
  }

  public static class IceServer {
    public final List<String> urls;

    public IceServer(List<String> urls) {
      this.urls = urls;
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
    public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
    public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
    public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
    public KeyType keyType = KeyType.ECDSA;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  private static final int REMOTE_VIDEO_WIDTH = 640;
  private static final int REMOTE_VIDEO_HEIGHT = 480;
  private static final int REMOTE_VIDEO_FPS = 15;
  private static final SecureRandom random = new SecureRandom();
  /** Connections not disposed yet: the ones media from the media server can reach. */
  private static final Set<PeerConnection> open = Collections.synchronizedSet(new LinkedHashSet<PeerConnection>());

  public boolean isDisposed;

  private final PeerConnectionFactory factory;
  private final Observer observer;
  private final ExecutorService signalingThread;
  private final List<MediaStream> localStreams = new ArrayList<>();
  private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
  private final Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
  private final Map<String, long[]> ssrcs = new LinkedHashMap<>();
  private final String iceUfrag = randomHex(4);
  private final String icePwd = randomHex(12);
  private final String fingerprint = randomFingerprint();
  private final int localPort = 50000 + random.nextInt(10000);
  private final long sessionId = Math.abs(random.nextLong() % 1000000000000L);
  private int sessionVersion = 1;
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private IceConnectionState iceState = IceConnectionState.NEW;
  private long connectedAtMs;
  private volatile Thread remoteVideoThread;

  PeerConnection(PeerConnectionFactory factory, Observer observer) {
    this.factory = factory;
    this.observer = observer;
    this.signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "PeerConnectionSignalingThread");
        thread.setDaemon(true);
        return thread;
      }
    });
    open.add(this);
  }

  /**
   * SEI in the video of a track the media server sends: each connection that receives that track
   * hands it to its factory's SEI observer, on its signaling thread, in the order sent.
   */
  public static void receiveSei(final String trackId, final byte[] sei) {
    List<PeerConnection> connections;
    synchronized (open) {
      connections = new ArrayList<>(open);
    }
    for (final PeerConnection pc : connections) {
      pc.post(new Runnable() {
        @Override
        public void run() {
          RtpReceiver receiver;
          synchronized (pc) {
            receiver = pc.receivers.get(trackId);
          }
          SeiReceiverObserver seiObserver = pc.factory.seiReceiverObserver;
          if (receiver != null && receiver.track() instanceof VideoTrack && seiObserver != null) {
            seiObserver.onReceiveSei(trackId, sei);
          }
        }
      });
    }
  }

  public synchronized boolean addStream(MediaStream stream) {
    if (isDisposed || localStreams.contains(stream)) {
      return false;
    }
    localStreams.add(stream);
    post(new Runnable() {
      @Override
      public void run() {
        observer.onRenegotiationNeeded();
      }
    });
    return true;
  }

  public synchronized void removeStream(MediaStream stream) {
    if (localStreams.remove(stream)) {
      post(new Runnable() {
        @Override
        public void run() {
          observer.onRenegotiationNeeded();
        }
      });
    }
  }

  public synchronized int getStreamSize() {
    return localStreams.size();
  }

  public synchronized List<RtpReceiver> getReceivers() {
    return new ArrayList<>(receivers.values());
  }

  public synchronized SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  /**
   * The candidate is thrown away: only a null candidate or a disposed connection gives false,
   * whereas WebRTC passes the candidate to its ICE agent.
   */
  public boolean addIceCandidate(IceCandidate candidate) {
    return !isDisposed && candidate != null;
  }

  public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
    post(new Runnable() {
      @Override
      public void run() {
        boolean audio = wants(constraints, "OfferToReceiveAudio");
        boolean video = wants(constraints, "OfferToReceiveVideo");
        List<String[]> sections = new ArrayList<>();
        if (audio || hasLocal(MediaStreamTrack.AUDIO_TRACK_KIND)) {
          sections.add(new String[] {MediaStreamTrack.AUDIO_TRACK_KIND, "audio"});
        }
        if (video || hasLocal(MediaStreamTrack.VIDEO_TRACK_KIND)) {
          sections.add(new String[] {MediaStreamTrack.VIDEO_TRACK_KIND, "video"});
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
            buildSdp(sections, audio, video, true)));
      }
    });
  }

  public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
    post(new Runnable() {
      @Override
      public void run() {
        SessionDescription remote = getRemoteDescription();
        if (remote == null || remote.type != SessionDescription.Type.OFFER) {
          sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
          return;
        }
        List<String[]> sections = new ArrayList<>();
        for (Section section : parse(remote.description)) {
          sections.add(new String[] {section.kind, section.mid});
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
            buildSdp(sections, true, true, false)));
      }
    });
  }

  public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
    post(new Runnable() {
      @Override
      public void run() {
        if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
          sdpObserver.onSetFailure("SessionDescription is NULL or not valid.");
          return;
        }
        boolean firstLocal;
        synchronized (PeerConnection.this) {
          firstLocal = localDescription == null;
          localDescription = sdp;
        }
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
            ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        // Only the first local description yields candidates, and then just one loopback host
        // candidate on the random local port, tagged with mid audio and index 0; nothing listens
        // on that port, while WebRTC gathers candidates from the device's network interfaces.
        if (firstLocal) {
          observer.onIceGatheringChange(IceGatheringState.GATHERING);
          observer.onIceCandidate(new IceCandidate("audio", 0, candidateLine().substring(2)));
          observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
        updateMedia();
      }
    });
  }

  public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
    post(new Runnable() {
      @Override
      public void run() {
        if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
          sdpObserver.onSetFailure("SessionDescription is NULL or not valid.");
          return;
        }
        synchronized (PeerConnection.this) {
          remoteDescription = sdp;
        }
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
            ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        updateRemoteTracks(parse(sdp.description));
        sdpObserver.onSetSuccess();
        updateMedia();
      }
    });
  }

  public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack track) {
    if (isDisposed) {
      return false;
    }
    post(new Runnable() {
      @Override
      public void run() {
        statsObserver.onComplete(PeerConnectionStats.collect(PeerConnection.this, track));
      }
    });
    return true;
  }

  public void dispose() {
    List<MediaStream> streams;
    synchronized (this) {
      if (isDisposed) {
        return;
      }
      isDisposed = true;
      open.remove(this);
      iceState = IceConnectionState.CLOSED;
      streams = new ArrayList<>(remoteStreams.values());
      remoteStreams.clear();
      receivers.clear();
      // Local streams are only dropped from the list here, whereas WebRTC's dispose also disposes
      // each local stream; remote streams are ended through dropRemote below.
      localStreams.clear();
    }
    stopRemoteVideo();
    signalingThread.shutdownNow();
    factory.onConnectionMedia(this, false, false);
    for (MediaStream stream : streams) {
      dropRemote(stream);
    }
  }

  /** A remote stream's tracks end: audio leaves the freeze statistics, video stops. */
  private static void dropRemote(MediaStream stream) {
    for (AudioTrack audioTrack : stream.audioTracks) {
      AudioTrackDispatcher.unbindAudioTrack(audioTrack.id());
    }
    for (VideoTrack videoTrack : stream.videoTracks) {
      videoTrack.dispose();
    }
    stream.dispose();
  }

  // ----- inside the engine -----

  synchronized List<MediaStream> localStreams() {
    return new ArrayList<>(localStreams);
  }

  synchronized List<MediaStream> remoteStreams() {
    return new ArrayList<>(remoteStreams.values());
  }

  synchronized long ssrc(String trackId) {
    long[] ssrc = ssrcs.get(trackId);
    if (ssrc == null) {
      ssrc = new long[] {1 + (random.nextInt() & 0x7fffffffL)};
      ssrcs.put(trackId, ssrc);
    }
    return ssrc[0];
  }

  synchronized long connectedMs() {
    return connectedAtMs == 0 ? 0 : System.currentTimeMillis() - connectedAtMs;
  }

  int localPort() {
    return localPort;
  }

  String codecName(String kind) {
    SessionDescription remote = getRemoteDescription();
    if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) || remote == null) {
      return MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) ? "opus" : "VP8";
    }
    // The first payload type of the video line is the codec in use.
    for (Section section : parse(remote.description)) {
      if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind) && section.firstCodec != null) {
        return section.firstCodec;
      }
    }
    return "VP8";
  }

  private void post(Runnable task) {
    if (isDisposed) {
      return;
    }
    final Runnable guarded = task;
    try {
      signalingThread.execute(new Runnable() {
        @Override
        public void run() {
          if (!isDisposed) {
            guarded.run();
          }
        }
      });
    } catch (java.util.concurrent.RejectedExecutionException e) {
      // disposed meanwhile
    }
  }

  private static boolean wants(MediaConstraints constraints, String key) {
    if (constraints == null) {
      return false;
    }
    List<MediaConstraints.KeyValuePair> all = new ArrayList<>(constraints.mandatory);
    all.addAll(constraints.optional);
    for (MediaConstraints.KeyValuePair pair : all) {
      if (key.equals(pair.getKey())) {
        return "true".equals(pair.getValue());
      }
    }
    return false;
  }

  private synchronized boolean hasLocal(String kind) {
    for (MediaStream stream : localStreams) {
      if (!(MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)
          ? stream.audioTracks : stream.videoTracks).isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /** sections: {kind, mid}. */
  private synchronized String buildSdp(List<String[]> sections, boolean receiveAudio,
      boolean receiveVideo, boolean offer) {
    StringBuilder sdp = new StringBuilder();
    StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
    StringBuilder wms = new StringBuilder("a=msid-semantic: WMS");
    for (String[] section : sections) {
      bundle.append(' ').append(section[1]);
    }
    for (MediaStream stream : localStreams) {
      wms.append(' ').append(stream.getId());
    }
    line(sdp, "v=0");
    line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
    line(sdp, "s=-");
    line(sdp, "t=0 0");
    line(sdp, bundle.toString());
    line(sdp, wms.toString());
    for (String[] section : sections) {
      boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(section[0]);
      boolean send = hasLocal(section[0]);
      boolean receive = audio ? receiveAudio : receiveVideo;
      // Every description offers opus on payload 111 and VP8 on 96 and H264 on 98 whatever the
      // device supports, while WebRTC builds this list from its encoder and decoder factories.
      line(sdp, audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111" : "m=video 9 UDP/TLS/RTP/SAVPF 96 98");
      line(sdp, "c=IN IP4 0.0.0.0");
      line(sdp, "a=rtcp:9 IN IP4 0.0.0.0");
      line(sdp, candidateLine());
      line(sdp, "a=ice-ufrag:" + iceUfrag);
      line(sdp, "a=ice-pwd:" + icePwd);
      line(sdp, "a=ice-options:trickle");
      line(sdp, "a=fingerprint:sha-256 " + fingerprint);
      line(sdp, offer ? "a=setup:actpass" : "a=setup:active");
      line(sdp, "a=mid:" + section[1]);
      if (audio) {
        line(sdp, "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level");
      }
      line(sdp, "a=extmap:2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time");
      line(sdp, "a=extmap:3 http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01");
      if (!audio) {
        line(sdp, "a=extmap:4 urn:3gpp:video-orientation");
        line(sdp, "a=extmap:5 http://www.webrtc.org/experiments/rtp-hdrext/playout-delay");
      }
      line(sdp, send && receive ? "a=sendrecv" : send ? "a=sendonly" : receive ? "a=recvonly" : "a=inactive");
      line(sdp, "a=rtcp-mux");
      if (audio) {
        line(sdp, "a=rtpmap:111 opus/48000/2");
        line(sdp, "a=rtcp-fb:111 transport-cc");
        line(sdp, "a=fmtp:111 minptime=10;useinbandfec=1");
      } else {
        line(sdp, "a=rtpmap:96 VP8/90000");
        line(sdp, "a=rtcp-fb:96 goog-remb");
        line(sdp, "a=rtcp-fb:96 nack");
        line(sdp, "a=rtcp-fb:96 nack pli");
        line(sdp, "a=rtpmap:98 H264/90000");
        line(sdp, "a=rtcp-fb:98 goog-remb");
        line(sdp, "a=rtcp-fb:98 nack");
        line(sdp, "a=rtcp-fb:98 nack pli");
        line(sdp, "a=fmtp:98 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f");
      }
      for (MediaStream stream : localStreams) {
        List<? extends MediaStreamTrack> tracks = audio ? stream.audioTracks : stream.videoTracks;
        for (MediaStreamTrack track : tracks) {
          line(sdp, "a=msid:" + stream.getId() + " " + track.id());
        }
      }
    }
    return sdp.toString();
  }

  private String candidateLine() {
    return "a=candidate:1 1 udp 2122260223 127.0.0.1 " + localPort + " typ host generation 0";
  }

  private static void line(StringBuilder sdp, String line) {
    sdp.append(line).append("\r\n");
  }

  private static class Section {
    String kind;
    String mid;
    String firstCodec;
    String firstPayload;
    final Map<String, String> tracks = new LinkedHashMap<>(); // track id -> stream id
  }

  /** Reads the m= sections with their mid, first codec and a=msid lines. */
  private static List<Section> parse(String description) {
    List<Section> sections = new ArrayList<>();
    Section current = null;
    for (String raw : description.split("\n")) {
      String line = raw.trim();
      if (line.startsWith("m=")) {
        current = new Section();
        String[] parts = line.substring(2).split(" ");
        current.kind = parts[0];
        current.mid = parts[0];
        current.firstPayload = parts.length > 3 ? parts[3] : null;
        sections.add(current);
      } else if (current == null) {
        continue;
      } else if (line.startsWith("a=mid:")) {
        current.mid = line.substring("a=mid:".length());
      } else if (line.startsWith("a=rtpmap:" + current.firstPayload + " ")) {
        String codec = line.substring(line.indexOf(' ') + 1);
        current.firstCodec = codec.contains("/") ? codec.substring(0, codec.indexOf('/')) : codec;
      } else if (line.startsWith("a=msid:")) {
        addTrack(current, line.substring("a=msid:".length()));
      }
    }
    return sections;
  }

  private static void addTrack(Section section, String msid) {
    String[] parts = msid.trim().split(" ");
    String streamId = parts[0];
    String trackId = parts.length > 1 ? parts[1] : streamId + "_" + section.kind;
    if (!"-".equals(streamId)) {
      section.tracks.put(trackId, streamId);
    }
  }

  /** Reports the remote streams and tracks that came or went with this description. */
  private void updateRemoteTracks(List<Section> sections) {
    Map<String, String[]> wanted = new LinkedHashMap<>(); // track id -> {stream id, kind}
    for (Section section : sections) {
      if (!MediaStreamTrack.AUDIO_TRACK_KIND.equals(section.kind)
          && !MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind)) {
        continue;
      }
      for (Map.Entry<String, String> entry : section.tracks.entrySet()) {
        if (!isLocalTrack(entry.getKey())) {
          wanted.put(entry.getKey(), new String[] {entry.getValue(), section.kind});
        }
      }
    }
    List<MediaStream> removedStreams = new ArrayList<>();
    List<MediaStreamTrack> removedTracks = new ArrayList<>();
    List<Object[]> added = new ArrayList<>();
    List<MediaStream> addedStreams = new ArrayList<>();
    synchronized (this) {
      for (MediaStream stream : new ArrayList<>(remoteStreams.values())) {
        boolean keep = false;
        for (MediaStreamTrack track : tracksOf(stream)) {
          String[] want = wanted.get(track.id());
          keep |= want != null && want[0].equals(stream.getId());
        }
        if (!keep) {
          remoteStreams.remove(stream.getId());
          removedStreams.add(stream);
          for (MediaStreamTrack track : tracksOf(stream)) {
            receivers.remove(track.id());
          }
        } else {
          for (MediaStreamTrack track : tracksOf(stream)) {
            if (!wanted.containsKey(track.id())) {
              receivers.remove(track.id());
              removedTracks.add(track);
              if (track instanceof AudioTrack) {
                stream.removeTrack((AudioTrack) track);
              } else {
                stream.removeTrack((VideoTrack) track);
              }
            }
          }
        }
      }
      for (Map.Entry<String, String[]> entry : wanted.entrySet()) {
        String trackId = entry.getKey();
        if (receivers.containsKey(trackId)) {
          continue;
        }
        String streamId = entry.getValue()[0];
        MediaStream stream = remoteStreams.get(streamId);
        if (stream == null) {
          stream = new MediaStream(streamId);
          remoteStreams.put(streamId, stream);
          addedStreams.add(stream);
        }
        MediaStreamTrack track;
        if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(entry.getValue()[1])) {
          AudioTrack audioTrack = new AudioTrack(trackId, null);
          stream.addTrack(audioTrack);
          track = audioTrack;
        } else {
          VideoTrack videoTrack = new VideoTrack(trackId, null);
          stream.addTrack(videoTrack);
          track = videoTrack;
        }
        RtpReceiver receiver = new RtpReceiver(track);
        receivers.put(trackId, receiver);
        added.add(new Object[] {receiver, stream});
      }
    }
    for (MediaStream stream : removedStreams) {
      observer.onRemoveStream(stream);
      dropRemote(stream);
    }
    for (MediaStreamTrack track : removedTracks) {
      if (track instanceof AudioTrack) {
        AudioTrackDispatcher.unbindAudioTrack(track.id());
      } else {
        track.dispose();
      }
    }
    for (MediaStream stream : addedStreams) {
      observer.onAddStream(stream);
    }
    for (Object[] entry : added) {
      RtpReceiver receiver = (RtpReceiver) entry[0];
      observer.onAddTrack(receiver, new MediaStream[] {(MediaStream) entry[1]});
      observer.onTrack(new RtpTransceiver(receiver));
      if (receiver.track() instanceof AudioTrack) {
        AudioTrackDispatcher.bindAudioTrack(receiver.track().id());
      }
    }
  }

  private synchronized boolean isLocalTrack(String trackId) {
    for (MediaStream stream : localStreams) {
      for (MediaStreamTrack track : tracksOf(stream)) {
        if (track.id().equals(trackId)) {
          return true;
        }
      }
    }
    return false;
  }

  static List<MediaStreamTrack> tracksOf(MediaStream stream) {
    List<MediaStreamTrack> tracks = new ArrayList<MediaStreamTrack>(stream.audioTracks);
    tracks.addAll(stream.videoTracks);
    return tracks;
  }

  /** With both descriptions set: ICE connects, and the audio devices and remote video run. */
  private void updateMedia() {
    boolean connectNow;
    boolean sendAudio;
    boolean receiveAudio = false;
    boolean receiveVideo = false;
    synchronized (this) {
      if (localDescription == null || remoteDescription == null) {
        return;
      }
      // Once both descriptions are set, ICE jumps to CONNECTED in one burst of callbacks with no
      // connectivity checks, and this code never reports COMPLETED, DISCONNECTED or FAILED; in
      // WebRTC these states follow real checks and the network.
      connectNow = iceState != IceConnectionState.CONNECTED;
      if (connectNow) {
        iceState = IceConnectionState.CONNECTED;
        connectedAtMs = System.currentTimeMillis();
      }
      sendAudio = hasLocal(MediaStreamTrack.AUDIO_TRACK_KIND);
      for (MediaStream stream : remoteStreams.values()) {
        receiveAudio |= !stream.audioTracks.isEmpty();
        receiveVideo |= !stream.videoTracks.isEmpty();
      }
    }
    if (connectNow) {
      observer.onIceConnectionChange(IceConnectionState.CHECKING);
      observer.onConnectionChange(PeerConnectionState.CONNECTING);
      observer.onIceConnectionChange(IceConnectionState.CONNECTED);
      observer.onConnectionChange(PeerConnectionState.CONNECTED);
      observer.onIceConnectionReceivingChange(true);
    }
    factory.onConnectionMedia(this, sendAudio, receiveAudio);
    if (receiveVideo) {
      startRemoteVideo();
    } else {
      stopRemoteVideo();
    }
  }

  private synchronized void startRemoteVideo() {
    if (remoteVideoThread != null || isDisposed) {
      return;
    }
    remoteVideoThread = new Thread("PeerConnectionRemoteVideo") {
      @Override
      public void run() {
        // Remote video is one fixed 640x480 black I420 picture, sent with rotation 0 about every
        // 66 ms, that is 15 frames per second, while WebRTC delivers decoded received media.
        VideoFrame.Buffer black = JavaI420Buffer.allocate(REMOTE_VIDEO_WIDTH, REMOTE_VIDEO_HEIGHT);
        while (!isDisposed && remoteVideoThread == this) {
          VideoFrame frame = new VideoFrame(black, 0, System.nanoTime());
          for (MediaStream stream : remoteStreams()) {
            for (VideoTrack track : new ArrayList<>(stream.videoTracks)) {
              track.deliver(frame);
            }
          }
          try {
            Thread.sleep(1000 / REMOTE_VIDEO_FPS);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    remoteVideoThread.setDaemon(true);
    remoteVideoThread.start();
  }

  private synchronized void stopRemoteVideo() {
    Thread thread = remoteVideoThread;
    remoteVideoThread = null;
    if (thread != null) {
      thread.interrupt();
    }
  }

  private static String randomHex(int bytes) {
    byte[] data = new byte[bytes];
    random.nextBytes(data);
    StringBuilder hex = new StringBuilder();
    for (byte b : data) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  private static String randomFingerprint() {
    byte[] data = new byte[32];
    random.nextBytes(data);
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      hex.append(i == 0 ? "" : ":").append(String.format("%02X", data[i]));
    }
    return hex.toString();
  }

  static int remoteVideoWidth() {
    return REMOTE_VIDEO_WIDTH;
  }

  static int remoteVideoHeight() {
    return REMOTE_VIDEO_HEIGHT;
  }

  static int remoteVideoFps() {
    return REMOTE_VIDEO_FPS;
  }
}
