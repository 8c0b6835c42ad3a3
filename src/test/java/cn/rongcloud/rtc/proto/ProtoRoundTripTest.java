/*
 * Checks that protobuf messages keep their content through toByteArray and parseFrom: a report
 * message with all four nested info messages set, two of them wrapping the same status message,
 * and a join request with a nested key-value pair. Equality of generated messages compares every
 * field, and the field reads after it confirm that specific nested paths come back.
 */
package cn.rongcloud.rtc.proto;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class ProtoRoundTripTest {

    @Test
    public void polarisReportWithR1ToR4SurvivesParse() throws Exception {
        // Built once and set into both R3 and R4, so both nested paths must carry the same stream.
        RcRtcPbStatusInfo.RCRTCPBStatusInfo status = RcRtcPbStatusInfo.RCRTCPBStatusInfo.newBuilder()
                .setJoinTime(1000L)
                .setNetworkStatus("wifi")
                .addStreams(RcRtcPbStreamInfo.RCRTCPBStreamInfo.newBuilder().setTrackId("u1_tag_video").setFrameRate(15))
                .build();
        RcRtcPbPolaris.RCRTCPBPolaris polaris = RcRtcPbPolaris.RCRTCPBPolaris.newBuilder()
                .setType("R3").setAppKey("key").setSessionId("s1").setRoomId("room1")
                .setRoomCreateTime(900L).setUserId("u1").setUserRole(1).setJoinTime(1000L)
                .setSignalDataCenter("dc")
                .setR1Info(RcRtcPbStatusReportR1.RCRTCPBR1Info.newBuilder().setJoinTime(1000L)
                        .setRtcVersion("5").setImVersion("5").setPlatform("Android").setDevice("d").setOs("15"))
                .setR2Info(RcRtcPbStatusReportR2.RCRTCPBR2Info.newBuilder().setJoinTime(1000L).setSendTime(1001L)
                        .setRtcActionType("publish").setRtcActionStatus("begin").addAllTrackId(Arrays.asList("u1_tag_video")))
                .setR3Info(RcRtcPbStatusReportR3.RCRTCPBR3Info.newBuilder().setInfo(status))
                .setR4Info(RcRtcPbStatusReportR4.RCRTCPBR4Info.newBuilder().setInfo(status))
                .build();

        // Serialising and parsing again is the wire round trip; no field set above should be lost.
        RcRtcPbPolaris.RCRTCPBPolaris parsed = RcRtcPbPolaris.RCRTCPBPolaris.parseFrom(polaris.toByteArray());

        // Generated messages compare field by field, so this covers every field set, including
        // nested ones.
        assertEquals(polaris, parsed);
        assertEquals("Android", parsed.getR1Info().getPlatform());
        assertEquals("u1_tag_video", parsed.getR2Info().getTrackId(0));
        assertEquals("u1_tag_video", parsed.getR3Info().getInfo().getStreams(0).getTrackId());
        assertEquals(15, parsed.getR4Info().getInfo().getStreams(0).getFrameRate());
    }

    @Test
    public void joinRequestSurvivesParse() throws Exception {
        // The nested key-value message is built on its own and set as a whole.
        RcRtcPbJoinRoom.RCRTCPBJoinRequest request = RcRtcPbJoinRoom.RCRTCPBJoinRequest.newBuilder()
                .setRoomType(2)
                .setLiveType(1)
                .setUserData(RcRtcPbJoinRoom.RCRTCPBKV.newBuilder().setKey("k").setValue("v").build())
                .setSyncData(true)
                .build();

        RcRtcPbJoinRoom.RCRTCPBJoinRequest parsed = RcRtcPbJoinRoom.RCRTCPBJoinRequest.parseFrom(request.toByteArray());

        // Covers the nested message and the boolean together before the single-field reads below.
        assertEquals(request, parsed);
        assertEquals(2, parsed.getRoomType());
        assertEquals("v", parsed.getUserData().getValue());
        assertEquals(true, parsed.getSyncData());
    }
}
