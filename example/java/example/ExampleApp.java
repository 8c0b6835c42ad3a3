/*
 * Drives the SDK the way an app would, as one Robolectric test: it starts a local media server,
 * connects the IM client, then runs the newer engine, the older engine and the media player in
 * that order, and finally stops the server. Each asynchronous call is handed a Step, which records
 * the result, prints one line and releases a latch. Step.await pumps the main looper until that
 * latch opens or ten seconds pass. Remote users are created on the server side by remotePublish,
 * so the local client sees them join and publish. A failed or silent step yields null data, and
 * both join steps return early on null.
 */
package example;

import android.content.Context;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app side of the SDK: what an Android app does with it, step by step, printing each result.
 * Robolectric is the Android host; the IM library, the media engine, the media server and the
 * native player are the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Robolectric's application context; every SDK call here that needs a Context gets this one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** One callback for every result: remembers it and prints it. */
    private static class Step<T> extends IRCRTCResultDataCallback<T> implements IRCRTCResultCallback {
        /**
         * Printed as the prefix of every line this step writes.
         */
        final String name;
        /**
         * Counted down once per result; later results leave it at zero, so await returns after the
         * first one.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because a result may be delivered on another thread while await reads it on the
         * test thread; stays null for callbacks without data, for failures and on timeout.
         */
        volatile T data;

        Step(String name) {
            this.name = name;
        }

        /**
         * Data results land here first: the value is stored before the shared success path runs,
         * so that path can print it.
         */
        @Override
        public void onSuccess(T t) {
            data = t;
            onSuccess();
        }

        /**
         * Also the entry point for results without data. Lists print their size, Strings and Maps
         * print themselves, and anything else prints only ok; e.g. a subscribe that returns two
         * streams prints "subscribeStreams of bob: ok, 2 streams".
         */
        @Override
        public void onSuccess() {
            print(name + ": ok" + (data instanceof List ? ", " + ((List<?>) data).size() + " streams"
                    : data instanceof String || data instanceof Map ? " " + data : ""));
            done.countDown();
        }

        /**
         * Takes any error type, so the IM, older-engine and player error enums all end up here;
         * this is an overload, not an override.
         */
        void onFailed(Object error) {
            print(name + ": failed " + error);
            done.countDown();
        }

        @Override
        public void onFailed(cn.rongcloud.rtc.base.RTCErrorCode error) {
            // The cast to Object sends the call to the shared overload; without it overload
            // resolution would pick this same method and recurse forever.
            onFailed((Object) error);
        }

        /** Waits for the result, running the app's main thread meanwhile. */
        T await() throws InterruptedException {
            // Ten-second budget per step, checked after each 10 ms slice.
            long end = System.currentTimeMillis() + 10000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                // With a paused main looper, tasks posted to the main thread run only when the
                // test idles it, so callbacks delivered that way could never open the latch
                // without this.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                done.await(10, TimeUnit.MILLISECONDS);
            }
            // A timeout is reported but not thrown; the caller gets whatever data was set, usually
            // null.
            if (done.getCount() > 0) {
                print(name + ": no answer");
            }
            return data;
        }
    }

    private static void print(String line) {
        // Every line carries this prefix so it can be picked out of the test output.
        System.out.println("[example] " + line);
    }

    /**
     * One test runs every scenario in sequence; the IM connection made first stays up for all of
     * them.
     */
    @Test
    public void run() throws Exception {
        // 1. The host's part: the media server, then the IM library, initialised and connected.
        MediaServer mediaServer = new MediaServer();
        // start() returns the server's URL, which is stored under this system property before
        // either engine is touched.
        System.setProperty("rtc.mediaserver.url", mediaServer.start());
        print("media server at " + mediaServer.getUrl());
        RongCoreClient.init(context, "exampleAppKey");
        final Step<String> connect = new Step<>("IM connect as alice");
        // The IM connect callback has its own interface, so it is bridged into a Step by hand.
        RongCoreClient.getInstance().connect("alice", new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                connect.onSuccess(userId);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode code) {
                connect.onFailed(code);
            }
        });
        // The result is not checked: the scenarios below still run after a failed or timed-out
        // connect and report their own failures.
        connect.await();

        // Order matters on the shared server: bob is removed from room-a at the end of
        // newerGeneration, and the server is stopped only after the player step, which does not
        // use it.
        newerGeneration(mediaServer);
        olderGeneration(mediaServer);
        mediaPlayer();
        mediaServer.stop();
    }

    /**
     * Walks the newer API: init, join, publish camera and microphone, wait for a server-side user,
     * subscribe to that user, set and read a room attribute, then leave and uninit.
     */
    private void newerGeneration(MediaServer mediaServer) throws Exception {
        RCRTCEngine engine = RCRTCEngine.getInstance();
        // init returns its error code directly rather than through a callback, so it is printed
        // inline.
        print("RCRTCEngine.init: " + engine.init(context, RCRTCConfig.Builder.create().build()));
        Step<RCRTCRoom> join = new Step<>("RCRTCEngine.joinRoom room-a");
        // A default room config: a MEETING room as BROADCASTER with no audio or video encryption,
        // per RCRTCRoomConfig.Builder's defaults.
        engine.joinRoom("room-a", RCRTCRoomConfig.Builder.create().build(), join);
        RCRTCRoom room = join.await();
        // Without a room nothing below can run; this return also skips leaveRoom and unInit.
        if (room == null) {
            return;
        }
        Step<Object> publish = new Step<>("publishDefaultStreams (camera and microphone)");
        room.getLocalUser().publishDefaultStreams(publish);
        publish.await();

        // Bob is created only after the local user has joined and published, so he arrives in a
        // room the local client is already in.
        remotePublish(mediaServer, "room-a", "bob");
        // Polls up to five seconds until bob is known with at least two streams, the audio and
        // video that remotePublish requests; the looper is idled each round so room updates posted
        // to the main thread get applied.
        long end = System.currentTimeMillis() + 5000;
        while ((room.getRemoteUser("bob") == null || room.getRemoteUser("bob").getStreams().size() < 2)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Bob may still be missing or have fewer streams after the timeout; the print and the
        // guard below handle both.
        RCRTCRemoteUser bob = room.getRemoteUser("bob");
        print("remote user bob seen: " + (bob != null) + (bob == null ? "" : ", streams " + bob.getStreams().size()));
        if (bob != null) {
            Step<List<RCRTCInputStream>> subscribe = new Step<>("subscribeStreams of bob");
            // Step satisfies both subscribeStreams overloads; the cast selects the one that
            // reports the subscribed list, which the Step then prints as a stream count.
            room.getLocalUser().subscribeStreams(bob.getStreams(), (IRCRTCResultDataCallback<List<RCRTCInputStream>>) subscribe);
            subscribe.await();
        }

        // The attribute calls are on the implementation, not on RCRTCEngine, hence the cast; it
        // holds because RCRTCEngine.getInstance returns RTCEngineImpl's instance.
        RTCEngineImpl impl = (RTCEngineImpl) engine;
        Step<Object> set = new Step<>("set room attribute topic=music");
        impl.setAttributeValue("room-a", RCAttributeType.ROOM, "topic", "music", null, set);
        set.await();
        Step<Map<String, String>> get = new Step<>("get room attribute topic");
        // Reads back the key just set, so the printed map shows whether the set took effect.
        impl.getAttributes("room-a", RCAttributeType.ROOM, Collections.singletonList("topic"), get);
        get.await();

        Step<Object> leave = new Step<>("RCRTCEngine.leaveRoom");
        engine.leaveRoom(leave);
        leave.await();
        // unInit is synchronous; the done line follows once it returns.
        engine.unInit();
        print("RCRTCEngine.unInit: done");
        // Removes bob on the server side so he does not remain in room-a after the local user has
        // left.
        IMServer.leave("room-a", "bob");
    }

    /**
     * Older API: carol joins and publishes before the local join, so she is already among the
     * remote users when room-b is entered.
     */
    private void olderGeneration(MediaServer mediaServer) throws Exception {
        remotePublish(mediaServer, "room-b", "carol");
        final Step<RongRTCRoom> join = new Step<>("RongRTCEngine.joinRoom room-b");
        RongRTCEngine.getInstance().joinRoom("room-b", new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                join.onSuccess(room);
            }

            @Override
            protected void onUiFailed(RTCErrorCode error) {
                join.onFailed(error);
            }
        });
        // Null means the join failed or timed out; the rest of the walk is skipped, quitRoom
        // included.
        RongRTCRoom room = join.await();
        if (room == null) {
            return;
        }
        // getRemoteUsers is a map keyed by user id; printing its keys shows whether carol was
        // picked up at join.
        print("remote users in room-b: " + room.getRemoteUsers().keySet());
        final Step<Object> publish = new Step<>("publishDefaultAVStream");
        room.getLocalUser().publishDefaultAVStream(uiCallBack(publish));
        publish.await();
        // Subscribes only when carol is present; her streams are read once and passed as one list.
        if (room.getRemoteUser("carol") != null) {
            List<RongRTCAVInputStream> streams = room.getRemoteUser("carol").getRemoteAVStreams();
            Step<Object> subscribe = new Step<>("subscribeAvStream of carol (" + streams.size() + " streams)");
            room.subscribeAvStream(streams, uiCallBack(subscribe));
            subscribe.await();
        }
        Step<Object> quit = new Step<>("RongRTCEngine.quitRoom");
        // Quits by room id rather than through the room object.
        RongRTCEngine.getInstance().quitRoom("room-b", uiCallBack(quit));
        quit.await();
    }

    /**
     * Adapts a Step to the older UI callback; the older error enum is a different type from the
     * newer one, so failures reach Step.onFailed(Object).
     */
    private static RongRTCResultUICallBack uiCallBack(final Step<Object> step) {
        return new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                step.onSuccess();
            }

            @Override
            public void onUiFailed(RTCErrorCode error) {
                step.onFailed(error);
            }
        };
    }

    /** A user with no client here joins and publishes audio and video, through the servers. */
    private static void remotePublish(MediaServer mediaServer, String roomId, String userId) throws Exception {
        // Membership is registered with the IM server first, then each stream the media server
        // creates is announced there too, so a client sees both the user and the streams.
        IMServer.join(roomId, userId);
        // The two true flags request audio and video; the reply is a JSON array holding one object
        // per stream, each with a mediaType and a uri.
        JSONArray uris = new JSONArray(mediaServer.publish(roomId, userId, "RongCloudRTC", true, true));
        for (int i = 0; i < uris.length(); i++) {
            JSONObject uri = uris.getJSONObject(i);
            IMServer.publish(roomId, userId, "RongCloudRTC", uri.getInt("mediaType"), uri.getString("uri"));
        }
        print("server side: " + userId + " joined " + roomId + " and published " + uris.length() + " streams");
    }

    /**
     * Plays a generated WAV through the media player: open, wait for OPEN_COMPLETED, play, and
     * count the PCM bytes handed to the frame listener until the whole file has passed.
     */
    private void mediaPlayer() throws Exception {
        // 4000 frames at 8000 Hz is half a second of 16-bit mono, which is 8000 bytes of samples.
        final int frames = 4000;
        File wav = writeWav(new File(context.getCacheDir(), "example.wav"), 8000, frames);
        final Step<Object> opened = new Step<>("RCRTCMediaPlayer opened " + wav.getName());
        final Step<Object> played = new Step<>("RCRTCMediaPlayer played the whole file");
        // A one-element array, so the anonymous listener can add to a count it has captured.
        final int[] bytes = new int[1];
        RCRTCMediaPlayer player = new RCRTCMediaPlayer();
        player.registerAudioFrameListener(new RCRTCMediaPlayerAudioFrameListener() {
            @Override
            public void onFrame(RCRTCMediaPlayerAudioFrame frame) {
                bytes[0] += frame.getBytes().length;
                // Done at frames * 2 bytes, two bytes per 16-bit mono frame: 4000 frames make 8000
                // bytes. The 44-byte header is not counted.
                if (bytes[0] >= frames * 2) {
                    played.onSuccess();
                }
            }
        });
        player.registerEventListener(new RCRTCMediaPlayerEventListener() {
            @Override
            public void onPlayerStateChanged(IRCRTCMediaPlayer facade, RCRTCMediaPlayerState state, RCRTCMediaPlayerError error) {
                print("player state " + state + " (" + error + ")");
                if (state == RCRTCMediaPlayerState.OPEN_COMPLETED) {
                    opened.onSuccess();
                } else if (error != RCRTCMediaPlayerError.NONE) {
                    opened.onFailed(error);
                    played.onFailed(error);
                }
            }

            @Override
            public void onVideoSizeChanged(IRCRTCMediaPlayer facade, int width, int height) {
            }

            @Override
            public void onFirstVideoFrame(IRCRTCMediaPlayer facade, int width, int height) {
            }

            @Override
            public void onFirstAudioFrame(IRCRTCMediaPlayer facade) {
                print("player: first audio frame");
            }

            @Override
            public void onReceiveSEI(IRCRTCMediaPlayer facade, String sei) {
            }
        });
        // open returns its own code, printed here; completion is reported later through the event
        // listener.
        print("RCRTCMediaPlayer.open: " + player.open(wav.getAbsolutePath()));
        opened.await();
        // play is called only after OPEN_COMPLETED, a failure, or the open timeout.
        print("RCRTCMediaPlayer.play: " + player.play());
        played.await();
        player.destroy();
    }

    /** Half a second of a 16-bit mono tone as a WAV file. */
    private static File writeWav(File file, int rate, int frames) throws Exception {
        // A 44-byte WAV header followed by the samples, all little-endian as the format requires:
        // 4000 frames take 44 + 8000 = 8044 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // sample data.
        wav.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVE".getBytes());
        // The fmt chunk is 16 bytes long: format 1 (PCM), 1 channel, the sample rate, a byte rate
        // of rate * 2, block align 2 and 16 bits per sample, which matches mono 16-bit.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        // Length of the data chunk in bytes: two per frame.
        wav.put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // A sine at 440 cycles per second for the given rate, scaled to 8000 out of the 32767
            // range of a signed 16-bit sample.
            wav.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / rate) * 8000));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }
}
