// Stands in for the media server: SDP exchange, published and subscribed resources per room, over HTTP on 127.0.0.1.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Started by whoever needs it: {@link #start()} returns the base URL, which the SDK is pointed at
 * (setMediaServerUrl, or the mediaServer of the IM stand-in's navigation data). Every answer is
 * HTTP 200 with a JSON body whose resultCode is 10000 on success.
 */
public class MediaServer {
    static final int OK = 10000;
    static final int TOKEN_INVALID = 41001;
    static final int PARAMETER_ERROR = 50001;
    static final int NOT_IN_ROOM = 50003;
    static final int SUBSCRIBE_NOT_EXIST = 50030;
    static final int LIVE_URL_NOT_EXIST = 50033;
    private static final String TINY = "_tiny";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HttpServer server;
    private String url;
    /** roomId -> userId -> what that user has with this server. */
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    /** uri -> the published track it names. */
    private final Map<String, Track> resources = new HashMap<>();
    /** audience userId -> roomId it watches through a live URL. */
    private final Map<String, String> audience = new HashMap<>();

    static class Track {
        String roomId;
        String userId;
        String streamId;
        String trackId;
        String kind;
        /** the tiny layer of a video track, if the user sends one. */
        String tinyTrackId;
    }

    static class Member {
        String offer;
        final List<Track> published = new ArrayList<>();
        /** subscribed uri -> simulcast (2 = tiny). */
        final Map<String, Integer> subscribed = new LinkedHashMap<>();
        JSONObject resolutionInfo;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    /** Stops outside the lock: a request in flight waits for it in serve() while stop joins its thread. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized String getUrl() {
        return url;
    }

    /**
     * Publishes for a user who has no client in this process, as if its offer had carried these
     * tracks. Returns its publish list, the "uris" JSON that user keeps in the room.
     */
    public synchronized String publish(String roomId, String userId, String tag, boolean audio, boolean video) {
        Member member = member(roomId, userId, true);
        String streamId = userId + "_" + tag;
        List<Track> tracks = new ArrayList<>();
        if (audio) {
            tracks.add(track(roomId, userId, streamId, streamId + "_audio", "audio"));
        }
        if (video) {
            tracks.add(track(roomId, userId, streamId, streamId + "_video", "video"));
        }
        for (Track old : new ArrayList<>(member.published)) {
            if (old.streamId.equals(streamId)) {
                member.published.remove(old);
                resources.remove(old.trackId);
            }
        }
        for (Track track : tracks) {
            member.published.add(track);
            resources.put(track.trackId, track);
        }
        return publishList(member).toString();
    }

    /** Drops everything a user has in a room, as its /exit would. */
    public synchronized void leave(String roomId, String userId) {
        Map<String, Member> members = rooms.get(roomId);
        Member member = members == null ? null : members.remove(userId);
        if (member != null) {
            for (Track track : member.published) {
                resources.remove(track.trackId);
            }
        }
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        int status = 200;
        try {
            JSONObject body = readBody(exchange);
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = new JSONObject();
            } else if (path.equals("/rtc/detector/servers")) {
                answer = detectorServers(body);
            } else if (path.equals("/server/mcu/config")) {
                answer = mcuConfig(exchange);
            } else if ((path.equals("/broadcast/subscribe") || path.equals("/broadcast/exit")) && !empty(body.optString("liveUrl"))) {
                // A viewer by live URL has joined no room, so it has no RTC token and no room id.
                answer = path.equals("/broadcast/subscribe") ? broadcastSubscribe(exchange, body) : broadcastExit(exchange, body);
            } else if (path.equals("/probe")) {
                // A network probe is in no room and has no RTC token: its tracks are received and kept nowhere.
                answer = probe(body);
            } else if (empty(header(exchange, "Token"))) {
                answer = result(TOKEN_INVALID);
            } else if (empty(header(exchange, "RoomId")) || empty(header(exchange, "UserId"))) {
                answer = result(PARAMETER_ERROR);
            } else if (path.equals("/exchange")) {
                answer = exchange(exchange, body);
            } else if (path.equals("/subscribe")) {
                answer = subscribe(exchange, body);
            } else if (path.equals("/exit")) {
                leave(header(exchange, "RoomId"), header(exchange, "UserId"));
                answer = result(OK);
            } else if (path.equals("/server/resolution/change")) {
                answer = resolutionChange(exchange, body);
            } else if (path.equals("/broadcast/subscribe")) {
                answer = broadcastSubscribe(exchange, body);
            } else if (path.equals("/broadcast/exit")) {
                answer = broadcastExit(exchange, body);
            } else {
                status = 404;
                answer = new JSONObject();
            }
        } catch (JSONException e) {
            answer = new JSONObject();
            status = 400;
        }
        byte[] bytes = answer.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The user's offer carries all it publishes; subscribeList all it receives. */
    private JSONObject exchange(HttpExchange exchange, JSONObject body) throws JSONException {
        String roomId = header(exchange, "RoomId");
        String userId = header(exchange, "UserId");
        JSONObject sdp = body.optJSONObject("sdp");
        if (sdp == null || !"offer".equals(sdp.optString("type")) || empty(sdp.optString("sdp"))) {
            return result(PARAMETER_ERROR);
        }
        Map<String, Integer> subscribed = subscribeList(body.optJSONArray("subscribeList"));
        if (subscribed == null) {
            return result(SUBSCRIBE_NOT_EXIST);
        }
        Member member = member(roomId, userId, true);
        member.offer = sdp.getString("sdp");
        for (Track old : member.published) {
            resources.remove(old.trackId);
        }
        member.published.clear();
        List<String[]> tiny = new ArrayList<>();
        for (String[] msid : msids(member.offer)) {
            if (msid[1].endsWith(TINY) && "video".equals(msid[0])) {
                tiny.add(msid);
                continue;
            }
            Track track = track(roomId, userId, msid[1], msid[2], msid[0]);
            member.published.add(track);
            resources.put(track.trackId, track);
        }
        for (String[] msid : tiny) {
            for (Track track : member.published) {
                if ("video".equals(track.kind) && (track.streamId + TINY).equals(msid[1])) {
                    track.tinyTrackId = msid[2];
                }
            }
        }
        member.subscribed.clear();
        member.subscribed.putAll(subscribed);
        if (body.has("resolutionInfo")) {
            member.resolutionInfo = body.optJSONObject("resolutionInfo");
        }
        JSONObject answer = result(OK);
        answer.put("sdp", answerSdp(member.offer, sendTracks(member)));
        answer.put("publishList", publishList(member));
        if (isLive(exchange)) {
            JSONObject urls = new JSONObject();
            urls.put("liveUrl", liveUrl(roomId));
            urls.put("configUrl", url);
            answer.put("urls", urls);
            answer.put("mcuPublishList", mcuPublishList(roomId));
        }
        return answer;
    }

    private JSONObject probe(JSONObject body) throws JSONException {
        JSONObject sdp = body.optJSONObject("sdp");
        if (sdp == null || !"offer".equals(sdp.optString("type")) || empty(sdp.optString("sdp"))) {
            return result(PARAMETER_ERROR);
        }
        JSONObject answer = result(OK);
        answer.put("sdp", answerSdp(sdp.getString("sdp"), new ArrayList<String[]>()));
        return answer;
    }

    /** Changes what the user receives; the answer is built from its last offer. */
    private JSONObject subscribe(HttpExchange exchange, JSONObject body) throws JSONException {
        Member member = member(header(exchange, "RoomId"), header(exchange, "UserId"), false);
        if (member == null || member.offer == null) {
            return result(NOT_IN_ROOM);
        }
        Map<String, Integer> subscribed = subscribeList(body.optJSONArray("subscribeList"));
        if (subscribed == null) {
            return result(SUBSCRIBE_NOT_EXIST);
        }
        member.subscribed.clear();
        member.subscribed.putAll(subscribed);
        if (body.has("resolutionInfo")) {
            member.resolutionInfo = body.optJSONObject("resolutionInfo");
        }
        JSONObject answer = result(OK);
        answer.put("sdp", answerSdp(member.offer, sendTracks(member)));
        return answer;
    }

    private JSONObject resolutionChange(HttpExchange exchange, JSONObject body) throws JSONException {
        Member member = member(header(exchange, "RoomId"), header(exchange, "UserId"), false);
        if (member == null || member.published.isEmpty()) {
            return result(NOT_IN_ROOM);
        }
        member.resolutionInfo = body.optJSONObject("resolutionInfo");
        return result(OK);
    }

    /**
     * An audience member receives a room's mix by its live URL (only the kinds mediaType asks
     * for: 0 audio, 1 video, 2 both), or the listed uris.
     */
    private JSONObject broadcastSubscribe(HttpExchange exchange, JSONObject body) throws JSONException {
        JSONObject sdp = body.optJSONObject("sdp");
        if (sdp == null || empty(sdp.optString("sdp"))) {
            return result(PARAMETER_ERROR);
        }
        String roomId;
        List<String[]> tracks;
        String liveUrl = body.optString("liveUrl");
        if (!empty(liveUrl)) {
            roomId = roomOfLiveUrl(liveUrl);
            if (roomId == null) {
                return result(LIVE_URL_NOT_EXIST);
            }
            tracks = new ArrayList<>();
            // The older generation's viewer sends no mediaType: its token carries the live type
            // it was asked for (1: audio only).
            int mediaType = body.optInt("mediaType", String.valueOf(header(exchange, "Token")).endsWith(";liveType=1") ? 0 : 2);
            for (String[] mcu : mcuTracks(roomId)) {
                if (mediaType == 2 || mediaType == ("audio".equals(mcu[0]) ? 0 : 1)) {
                    tracks.add(mcu);
                }
            }
        } else {
            Map<String, Integer> subscribed = subscribeList(body.optJSONArray("subscribeList"));
            if (subscribed == null || subscribed.isEmpty()) {
                return result(SUBSCRIBE_NOT_EXIST);
            }
            tracks = new ArrayList<>();
            roomId = null;
            for (Map.Entry<String, Integer> entry : subscribed.entrySet()) {
                String[] mcu = mcuTrack(entry.getKey());
                if (mcu != null) {
                    roomId = mcu[3];
                    tracks.add(mcu);
                } else {
                    Track track = resources.get(entry.getKey());
                    roomId = track.roomId;
                    tracks.add(sendTrack(track, entry.getValue()));
                }
            }
        }
        audience.put(header(exchange, "UserId"), roomId);
        JSONObject answer = result(OK);
        answer.put("sdp", answerSdp(sdp.getString("sdp"), tracks));
        answer.put("roomId", roomId);
        answer.put("mcuPublishList", mcuPublishList(roomId));
        return answer;
    }

    private JSONObject broadcastExit(HttpExchange exchange, JSONObject body) throws JSONException {
        String liveUrl = body.optString("liveUrl");
        if (!empty(liveUrl) && roomOfLiveUrl(liveUrl) == null) {
            return result(LIVE_URL_NOT_EXIST);
        }
        if (audience.remove(header(exchange, "UserId")) == null) {
            return result(NOT_IN_ROOM);
        }
        return result(OK);
    }

    /** The posted mix config must be JSON (read before dispatch) and name a room this server has. */
    private JSONObject mcuConfig(HttpExchange exchange) throws JSONException {
        String roomId = header(exchange, "RoomId");
        if (empty(header(exchange, "Token"))) {
            return result(TOKEN_INVALID);
        }
        if (empty(roomId) || !rooms.containsKey(roomId)) {
            return result(NOT_IN_ROOM);
        }
        return result(OK);
    }

    /** Names one detector and probe address per cluster; this server is the only cluster. */
    private JSONObject detectorServers(JSONObject body) throws JSONException {
        if (empty(body.optString("jwt"))) {
            return result(TOKEN_INVALID);
        }
        JSONObject detector = new JSONObject();
        detector.put("clusterId", url);
        detector.put("detectorIp", "127.0.0.1");
        detector.put("probeAddr", "127.0.0.1:" + server.getAddress().getPort());
        JSONObject answer = result(OK);
        answer.put("clientDetectMinute", 30);
        answer.put("detectorAddrs", new JSONArray().put(detector));
        return answer;
    }

    /** uri -> simulcast for each entry, or null if one names nothing published. */
    private Map<String, Integer> subscribeList(JSONArray list) throws JSONException {
        Map<String, Integer> result = new LinkedHashMap<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            String uri = entry.optString("uri");
            if (!resources.containsKey(uri) && mcuTrack(uri) == null) {
                return null;
            }
            result.put(uri, entry.optInt("simulcast", 1));
        }
        return result;
    }

    /** {kind, streamId, trackId} of each track the member receives. */
    private List<String[]> sendTracks(Member member) {
        List<String[]> tracks = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : member.subscribed.entrySet()) {
            Track track = resources.get(entry.getKey());
            String[] mcu = mcuTrack(entry.getKey());
            if (track != null) {
                tracks.add(sendTrack(track, entry.getValue()));
            } else if (mcu != null) {
                tracks.add(mcu);
            }
        }
        return tracks;
    }

    private static String[] sendTrack(Track track, int simulcast) {
        String trackId = simulcast == 2 && track.tinyTrackId != null ? track.tinyTrackId : track.trackId;
        return new String[] {track.kind, track.streamId, trackId};
    }

    /** The room's mix: one track per kind that someone in the room publishes. */
    private List<String[]> mcuTracks(String roomId) {
        List<String[]> tracks = new ArrayList<>();
        for (String kind : new String[] {"audio", "video"}) {
            String[] mcu = mcuTrack(roomId + "_mcu_" + kind);
            if (mcu != null) {
                tracks.add(mcu);
            }
        }
        return tracks;
    }

    /** {kind, streamId, trackId, roomId} if uri names a room's mix track that has a source. */
    private String[] mcuTrack(String uri) {
        int at = uri.lastIndexOf("_mcu_");
        if (at <= 0) {
            return null;
        }
        String roomId = uri.substring(0, at);
        String kind = uri.substring(at + "_mcu_".length());
        Map<String, Member> members = rooms.get(roomId);
        if (members == null) {
            return null;
        }
        for (Member member : members.values()) {
            for (Track track : member.published) {
                if (track.kind.equals(kind)) {
                    return new String[] {kind, roomId + "_RongCloudRTC", uri, roomId};
                }
            }
        }
        return null;
    }

    private JSONArray mcuPublishList(String roomId) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] mcu : mcuTracks(roomId)) {
            list.put(resource(mcu[1], mcu[0], mcu[2], "RongCloudRTC"));
        }
        return list;
    }

    private JSONArray publishList(Member member) {
        JSONArray list = new JSONArray();
        try {
            for (Track track : member.published) {
                String tag = track.streamId.startsWith(track.userId + "_")
                        ? track.streamId.substring(track.userId.length() + 1)
                        : track.streamId.substring(track.streamId.lastIndexOf('_') + 1);
                list.put(resource(track.streamId, track.kind, track.trackId, tag));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static JSONObject resource(String msid, String kind, String uri, String tag) throws JSONException {
        JSONObject resource = new JSONObject();
        resource.put("msid", msid);
        resource.put("mediaType", "audio".equals(kind) ? 0 : 1);
        resource.put("uri", uri);
        resource.put("tag", tag);
        resource.put("state", 1);
        return resource;
    }

    /** {kind, streamId, trackId} of every "a=msid:" line, by the m= section it stands in. */
    static List<String[]> msids(String sdp) {
        List<String[]> result = new ArrayList<>();
        String kind = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' ') > 0 ? line.indexOf(' ') : line.length());
            } else if (line.startsWith("a=msid:") && kind != null) {
                String[] ids = line.substring("a=msid:".length()).trim().split(" ");
                if (ids.length == 2) {
                    result.add(new String[] {kind, ids[0], ids[1]});
                }
            }
        }
        return result;
    }

    /**
     * The answer to an offer: its m= sections in order with their codec lines, and an
     * "a=msid:" line for every track sent on a section of that kind.
     */
    static JSONObject answerSdp(String offer, List<String[]> sendTracks) throws JSONException {
        StringBuilder sdp = new StringBuilder();
        // The answer built here has no ICE credentials, DTLS fingerprint or candidates, which a
        // WebRTC answer needs before media can flow, so it only tells the client each section's
        // direction and the tracks sent on it.
        sdp.append("v=0\r\n").append("o=- ").append(System.currentTimeMillis()).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n").append("t=0 0\r\n");
        String[] lines = offer.split("\r?\n");
        for (String line : lines) {
            if (line.startsWith("m=")) {
                break;
            }
            if (line.startsWith("a=group:")) {
                sdp.append(line).append("\r\n");
            }
        }
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("m=")) {
                continue;
            }
            String kind = lines[i].substring(2, lines[i].indexOf(' ') > 0 ? lines[i].indexOf(' ') : lines[i].length());
            sdp.append(lines[i]).append("\r\n").append("c=IN IP4 127.0.0.1\r\n");
            boolean clientSends = false;
            int j = i + 1;
            for (; j < lines.length && !lines[j].startsWith("m="); j++) {
                String line = lines[j];
                if (line.startsWith("a=msid:")) {
                    clientSends = true;
                } else if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")
                        || line.startsWith("a=rtcp-fb:") || line.startsWith("a=rtcp-mux") || line.startsWith("b=")) {
                    sdp.append(line).append("\r\n");
                }
            }
            StringBuilder msids = new StringBuilder();
            for (String[] track : sendTracks) {
                if (track[0].equals(kind)) {
                    msids.append("a=msid:").append(track[1]).append(' ').append(track[2]).append("\r\n");
                }
            }
            boolean serverSends = msids.length() > 0;
            sdp.append(clientSends ? (serverSends ? "a=sendrecv" : "a=recvonly")
                    : (serverSends ? "a=sendonly" : "a=inactive")).append("\r\n");
            sdp.append(msids);
            i = j - 1;
        }
        JSONObject answer = new JSONObject();
        answer.put("type", "answer");
        answer.put("sdp", sdp.toString());
        return answer;
    }

    private Track track(String roomId, String userId, String streamId, String trackId, String kind) {
        Track track = new Track();
        track.roomId = roomId;
        track.userId = userId;
        track.streamId = streamId;
        track.trackId = trackId;
        track.kind = kind;
        return track;
    }

    private Member member(String roomId, String userId, boolean create) {
        Map<String, Member> members = rooms.get(roomId);
        if (members == null) {
            if (!create) {
                return null;
            }
            members = new HashMap<>();
            rooms.put(roomId, members);
        }
        Member member = members.get(userId);
        if (member == null && create) {
            member = new Member();
            members.put(userId, member);
        }
        return member;
    }

    private String liveUrl(String roomId) {
        try {
            return url + "/live/" + URLEncoder.encode(roomId, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String roomOfLiveUrl(String liveUrl) {
        for (String roomId : rooms.keySet()) {
            if (liveUrl(roomId).equals(liveUrl)) {
                return roomId;
            }
        }
        return null;
    }

    private static boolean isLive(HttpExchange exchange) {
        return "2".equals(header(exchange, "RoomType"));
    }

    private static JSONObject result(int code) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultCode", code);
        return result;
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), UTF8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
