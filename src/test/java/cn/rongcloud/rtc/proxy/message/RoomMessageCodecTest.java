/*
 * Checks the byte and Parcel forms of the room-event messages. Most tests build a message from
 * typed values, encode it and build a second message from those bytes through the byte-array
 * constructor, then compare fields; one writes to an Android Parcel and reads back through
 * CREATOR. Others start from hand-written JSON: the ignore flag on the three resource messages,
 * the total-content form whose uris are a JSON string inside JSON, and the MessageTag name each
 * class is registered under.
 */
package cn.rongcloud.rtc.proxy.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import io.rong.imlib.MessageTag;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room events travel as these messages' bytes: what one side encodes the other must read back. */
@RunWith(RobolectricTestRunner.class)
public class RoomMessageCodecTest {

    /**
     * Uses the JSON shape the messages carry; msid joins user id and tag with an underscore, which
     * is the stream id the asserts expect.
     */
    private static MediaResourceInfo resource(String userId, String tag, int mediaType, String uri, int state)
            throws Exception {
        return new MediaResourceInfo(new JSONObject().put("msid", userId + "_" + tag).put("mediaType", mediaType)
                .put("uri", uri).put("tag", tag).put("state", state));
    }

    @Test
    public void publishResourceSurvivesEncodeAndDecode() throws Exception {
        // Per the asserts below, mediaType 0 reads back as audio and 1 as video, and state 1 as
        // NORMAL and 0 as DISABLED.
        PublishResourceMessage sent = new PublishResourceMessage(Arrays.asList(
                resource("bob", "RongCloudRTC", 0, "a-mid-1", 1),
                resource("bob", "screen", 1, "v-mid-2", 0)));

        PublishResourceMessage received = new PublishResourceMessage(sent.encode());

        // An encoded message that never set the ignore flag must read back as not ignored.
        assertFalse(received.isIgnore());
        List<MediaResourceInfo> list = received.getPublishResource();
        assertEquals(2, list.size());
        assertEquals("bob_RongCloudRTC", list.get(0).getStreamId());
        assertEquals(RCRTCMediaType.AUDIO, list.get(0).getType());
        assertEquals(MediaType.AUDIO, list.get(0).getMediaType());
        assertEquals("a-mid-1", list.get(0).getUri());
        assertEquals("RongCloudRTC", list.get(0).getTag());
        assertEquals(ResourceState.NORMAL, list.get(0).getResourceState());
        assertEquals(RCRTCMediaType.VIDEO, list.get(1).getType());
        assertEquals(MediaType.VIDEO, list.get(1).getMediaType());
        assertEquals("screen", list.get(1).getTag());
        assertEquals("v-mid-2", list.get(1).getUri());
        assertEquals(ResourceState.DISABLED, list.get(1).getResourceState());
        // The disabled state must show in both state enums the resource exposes.
        assertEquals(RCRTCResourceState.DISABLED, list.get(1).getRCRTCResourceState());
    }

    @Test
    public void publishResourceSurvivesParcel() throws Exception {
        PublishResourceMessage sent = new PublishResourceMessage(Arrays.asList(resource("bob", "cam", 1, "mid", 1)));
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Reading must start from the beginning; without resetting the position the read would
        // start after the written data.
        parcel.setDataPosition(0);

        PublishResourceMessage received = PublishResourceMessage.CREATOR.createFromParcel(parcel);
        // The parcel is recycled right after reading, so the received message must not depend on
        // it.
        parcel.recycle();

        assertEquals("bob_cam", received.getPublishResource().get(0).getStreamId());
        assertEquals("mid", received.getPublishResource().get(0).getUri());
    }

    @Test
    public void ignoredResourceMessagesAreMarked() {
        // One hand-written payload with ignore true is fed to all three resource message types.
        String json = "{\"uris\":[{\"msid\":\"bob_cam\",\"mediaType\":1,\"uri\":\"m\",\"tag\":\"cam\",\"state\":1}],"
                + "\"ignore\":true}";

        assertTrue(new PublishResourceMessage(json.getBytes()).isIgnore());
        assertTrue(new UnPublishResourceMessage(json.getBytes()).isIgnore());
        assertTrue(new ModifyResourceMessage(json.getBytes()).isIgnore());
        // An ignored message still parses its resource list.
        assertEquals("cam", new UnPublishResourceMessage(json.getBytes()).getUnPublishResource().get(0).getTag());
    }

    @Test
    public void unpublishAndModifySurviveEncodeAndDecode() throws Exception {
        // Encode and decode happen in one expression per type; the stream id still comes from
        // msid.
        UnPublishResourceMessage unpublish = new UnPublishResourceMessage(
                new UnPublishResourceMessage(Arrays.asList(resource("bob", "cam", 1, "mid", 1))).encode());
        ModifyResourceMessage modify = new ModifyResourceMessage(
                new ModifyResourceMessage(Arrays.asList(resource("bob", "mic", 0, "mid", 0))).encode());

        assertEquals("bob_cam", unpublish.getUnPublishResource().get(0).getStreamId());
        assertEquals(RCRTCMediaType.VIDEO, unpublish.getUnPublishResource().get(0).getType());
        // State 0 must read back as DISABLED and mediaType 0 as audio.
        assertEquals(ResourceState.DISABLED, modify.getModifyResource().get(0).getResourceState());
        assertEquals(MediaType.AUDIO, modify.getModifyResource().get(0).getMediaType());
    }

    @Test
    public void roomUserStateSurvivesEncodeAndDecode() {
        // The first two users have an empty source room, which must read back as an empty string;
        // only the third carries a room id.
        RoomUserStateMessage sent = new RoomUserStateMessage(Arrays.asList(
                new UserState("bob", UserState.State.JOIN, ""),
                new UserState("carol", UserState.State.LEFT, ""),
                new UserState("dave", UserState.State.OFFLINE, "otherRoom")));

        List<UserState> states = new RoomUserStateMessage(sent.encode()).getUserStates();

        assertEquals(3, states.size());
        assertEquals("bob", states.get(0).getUserId());
        assertEquals(UserState.State.JOIN, states.get(0).getState());
        assertEquals("", states.get(0).getSourceRoomId());
        assertEquals("carol", states.get(1).getUserId());
        assertEquals(UserState.State.LEFT, states.get(1).getState());
        assertEquals(UserState.State.OFFLINE, states.get(2).getState());
        assertEquals("otherRoom", states.get(2).getSourceRoomId());
    }

    @Test
    public void totalContentReadsTheUserDataForm() {
        String uris = "[{\"msid\":\"bob_cam\",\"mediaType\":1,\"uri\":\"m\",\"tag\":\"cam\",\"state\":1}]";
        // uris holds the array as a quoted JSON string, not a nested array, so JSONObject.quote
        // escapes it; mcu_uris "[]" must give an empty CDN list.
        String json = "{\"uris\":" + JSONObject.quote(uris) + ",\"mcu_uris\":\"[]\"}";

        TotalContentResources total = new TotalContentResources(json.getBytes());

        assertEquals(1, total.getMediaResourceInfo().size());
        assertEquals("bob_cam", total.getMediaResourceInfo().get(0).getStreamId());
        assertTrue(total.getCDN_Uris().isEmpty());
        // The object's own encoded form must read back as well.
        assertEquals("cam", new TotalContentResources(total.encode()).getMediaResourceInfo().get(0).getTag());
    }

    @Test
    public void resourceMessagesTravelUnderTheNamesTheSenderUses() {
        // The older generation names these messages by string when it stores its resources.
        assertEquals("RCRTC:PublishResource", PublishResourceMessage.class.getAnnotation(MessageTag.class).value());
        // Each tag is compared exactly, so renaming a class's MessageTag value breaks the match
        // with what the sender uses.
        assertEquals("RCRTC:UnpublishResource", UnPublishResourceMessage.class.getAnnotation(MessageTag.class).value());
        assertEquals("RCRTC:ModifyResource", ModifyResourceMessage.class.getAnnotation(MessageTag.class).value());
        assertEquals("RCRTC:TotalContentResources",
                TotalContentResources.class.getAnnotation(MessageTag.class).value());
    }
}
