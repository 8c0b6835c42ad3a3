// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a connection's stats reports, in the engine's report types and value names, from what
 * went through it: frames captured, 10 ms audio buffers and the time connected. Packet sizes are
 * nominal (20 ms audio packets of 100 bytes; one video packet per frame of width*height/80 bytes).
 */
class PeerConnectionStats {
  private static final int AUDIO_PACKET_MS = 20;
  private static final int AUDIO_PACKET_BYTES = 100;

  static StatsReport[] collect(PeerConnection pc, MediaStreamTrack only) {
    List<StatsReport> reports = new ArrayList<>();
    double now = System.currentTimeMillis();
    long connectedMs = pc.connectedMs();
    long bytesSent = 0;
    long bytesReceived = 0;
    for (MediaStream stream : pc.localStreams()) {
      for (MediaStreamTrack track : PeerConnection.tracksOf(stream)) {
        if (only != null && only != track) {
          continue;
        }
        boolean audio = track instanceof AudioTrack;
        List<StatsReport.Value> values = new ArrayList<>();
        long packets;
        long bytes;
        if (audio) {
          packets = track.enabled() ? connectedMs / AUDIO_PACKET_MS : 0;
          bytes = packets * AUDIO_PACKET_BYTES;
          values.add(value("audioInputLevel", RongAudioRecord.lastLevel));
        } else {
          VideoSource source = ((VideoTrack) track).getVideoSource();
          int width = source == null ? 0 : source.lastWidth;
          int height = source == null ? 0 : source.lastHeight;
          packets = source == null || connectedMs == 0 ? 0 : source.framesCaptured;
          bytes = packets * width * height / 80;
          long capturedMs = source == null ? 0 : System.currentTimeMillis() - source.firstFrameMs;
          long fps = capturedMs < 1000 ? 0 : packets * 1000 / capturedMs;
          values.add(value("googFrameWidthSent", width));
          values.add(value("googFrameHeightSent", height));
          values.add(value("googFrameRateSent", fps));
          values.add(value("googFirsReceived", 0));
          values.add(value("googNacksReceived", 0));
          values.add(value("googPlisReceived", 0));
        }
        bytesSent += bytes;
        values.add(0, value("mediaType", track.kind()));
        values.add(0, value("googTrackId", track.id()));
        values.add(0, value("googCodecName", pc.codecName(track.kind())));
        values.add(value("codecImplementationName", audio ? "unknown" : "SimulcastEncoderAdapter"));
        values.add(value("packetsSent", packets));
        values.add(value("bytesSent", bytes));
        // Loss is always 0 and round-trip time is fixed at 1, whereas WebRTC's stats report
        // measured values.
        values.add(value("packetsLost", 0));
        values.add(value("googRtt", 1));
        reports.add(report("ssrc_" + pc.ssrc(track.id()) + "_send", "ssrc", now, values));
      }
    }
    for (MediaStream stream : pc.remoteStreams()) {
      for (MediaStreamTrack track : PeerConnection.tracksOf(stream)) {
        if (only != null && only != track) {
          continue;
        }
        boolean audio = track instanceof AudioTrack;
        List<StatsReport.Value> values = new ArrayList<>();
        long packets;
        long bytes;
        if (audio) {
          packets = connectedMs / AUDIO_PACKET_MS;
          bytes = packets * AUDIO_PACKET_BYTES;
          values.add(value("audioOutputLevel", 0));
        } else {
          int width = PeerConnection.remoteVideoWidth();
          int height = PeerConnection.remoteVideoHeight();
          packets = connectedMs * PeerConnection.remoteVideoFps() / 1000;
          bytes = packets * width * height / 80;
          values.add(value("googFrameWidthReceived", width));
          values.add(value("googFrameHeightReceived", height));
          values.add(value("googFrameRateReceived", connectedMs < 1000 ? 0 : PeerConnection.remoteVideoFps()));
          values.add(value("googFirsReceived", 0));
          values.add(value("googNacksReceived", 0));
          values.add(value("googPlisReceived", 0));
          values.add(value("googRenderDelayMs", 0));
        }
        bytesReceived += bytes;
        values.add(0, value("mediaType", track.kind()));
        values.add(0, value("googTrackId", track.id()));
        values.add(0, value("googCodecName", pc.codecName(track.kind())));
        values.add(value("codecImplementationName", audio ? "unknown" : "libvpx"));
        values.add(value("packetsReceived", packets));
        values.add(value("bytesReceived", bytes));
        values.add(value("packetsLost", 0));
        values.add(value("googJitterReceived", 0));
        reports.add(report("ssrc_" + pc.ssrc(track.id()) + "_recv", "ssrc", now, values));
      }
    }
    if (only == null && connectedMs > 0) {
      List<StatsReport.Value> pair = new ArrayList<>();
      pair.add(value("googActiveConnection", "true"));
      pair.add(value("bytesSent", bytesSent));
      pair.add(value("bytesReceived", bytesReceived));
      pair.add(value("googRtt", 1));
      pair.add(value("googLocalAddress", "127.0.0.1:" + pc.localPort()));
      pair.add(value("googLocalCandidateType", "host"));
      pair.add(value("packetsDiscardedOnSend", 0));
      reports.add(report("Conn-audio-1-0", "googCandidatePair", now, pair));
      List<StatsReport.Value> candidate = new ArrayList<>();
      candidate.add(value("ipAddress", "127.0.0.1"));
      candidate.add(value("portNumber", pc.localPort()));
      candidate.add(value("networkType", "loopback"));
      candidate.add(value("candidateType", "host"));
      reports.add(report("Cand-local", "localcandidate", now, candidate));
      long seconds = Math.max(1, connectedMs / 1000);
      List<StatsReport.Value> bwe = new ArrayList<>();
      // Available bandwidth is the average bit rate so far, not an estimator's output as in
      // WebRTC. For example, 500000 bytes sent over 10 s gives 500000 * 8 / 10 = 400000.
      bwe.add(value("googAvailableSendBandwidth", bytesSent * 8 / seconds));
      bwe.add(value("googAvailableReceiveBandwidth", bytesReceived * 8 / seconds));
      reports.add(report("bweforvideo", "VideoBwe", now, bwe));
    }
    return reports.toArray(new StatsReport[0]);
  }

  private static StatsReport.Value value(String name, Object value) {
    return new StatsReport.Value(name, String.valueOf(value));
  }

  private static StatsReport report(String id, String type, double timestamp,
      List<StatsReport.Value> values) {
    return new StatsReport(id, type, timestamp, values.toArray(new StatsReport.Value[0]));
  }
}
