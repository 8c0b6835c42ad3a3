/*
 * Builds SDK log tags as prefix + tag name + suffix, e.g. "A-JOINROOM-R", and passes them with a
 * pipe-separated key list and matching values to the fwlog writers. Most methods go through report
 * and LogSplitUtil; the NotSplit variants call FwLog.write directly. Methods taking an error code
 * prepend "code|desc" to the keys and its value and reason to the values, so keys and values stay
 * aligned by position.
 */
package cn.rongcloud.rtc.utils;

import java.util.List;

import cn.rongcloud.rtc.base.RTCErrorCode;
import io.rong.common.fwlog.FwLog;
import io.rong.common.fwlog.LogSplitUtil;

/**
 * SDK 日志标准输出
 */
public class ReportUtil {
    //LOG 前缀
    public static final String PREFIX_APP = "A-";
    /**
     * app* methods use A- and lib* methods use L-; otherwise each pair builds the same tag.
     */
    public static final String PREFIX_LIB = "L-";
    //LOG 后缀
    public static final String SUFFIX_OPERATE = "-O";
    public static final String SUFFIX_STATUS = "-S";
    public static final String SUFFIX_TASK = "-T";
    public static final String SUFFIX_RESULT = "-R";
    public static final String SUFFIX_ERROR = "-E";
    /**
     * appRes and libRes pair these keys with a room id and a code of 0.
     */
    public static final String KEY_ROOMIDCODE = "roomId|code";
    private static final String KEY_CODEDESC = "code|desc";
    /**
     * Methods without an explicit level log errors at LEVEL_ERROR and everything else at
     * LEVEL_INFO; only libErrorW uses LEVEL_WARN.
     */
    private static final int LEVEL_ERROR = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_INFO = 3;

    /**
     * Constant names are logged verbatim through name(), so renaming one changes the emitted tag,
     * and mixed-case constants such as deleteAttribute are separate tags from DELETEATTRIBUTE.
     */
    public enum TAG {
        ADDPUBLISHSTREAMURL, ADJUSTREMOTEPLAYBACKVOLUME, ANSWER_INVITE, AUDIOCONFIG, AUDIORECORDSTATUS,
        CANCELREQUESTJOINOTHERROOM, CANCEL_INVITE, CHANGEAUDIOSCENARIO, CHANGE_CDN_VIDEO_SIZE, CREATEANSWER,
        CREATEEGLFAILED, CREATEFILEVIDEOOUTSTREAM, CREATEOFFER, DELETEATTRIBUTE, DELETEROOMATTRIBUTE,
        DESTROYSWICTHAUDIOCHANNEL, DESTROYWATERMARKENV, DETECTOR_MEDIA_SERVER, DIFFDATA, DIFFSTREAM,
        ENABLETINYSTREAM, ENABLE_INNER_CDN, END_INVITE, ENGINESUBSCRIBELIVESTREAM, EXCEPTIONALLEAVEOTHERROOM,
        EXCEPTIONALLEAVEROOM, FINISHOTHERROOM, GEN_SUMMARIZATION, GETATTRIBUTE, GETROOMATTRIBUTE,
        GETRTCTOKEN, GET_ASR_CONTENT, HUAWEI_AI_VAD_LOADED, IMLOGIN, IMLOGOUT,
        INITSWICTHAUDIOCHANNEL, INIT_AUDIOTRACK, INVALID_PROTOCOL, INVITE, INVITETIMEOUT,
        JOINOTHERROOM, JOINROOM, JOINRTCROOMANDGETDATA, KICKEDBYOTHERCLIENT, KICKEDFROMSERVER,
        LEAVELIVE, LEAVEOTHERROOM, LEAVEROOM, MIXINGSTATECHANGED, MODIFYRESOURCE,
        MONITORLOSSSTAT, MONITORRECEIVESTAT, MUTEALLREMOTEAUDIO, NETMIXINGSTATECHANGED, NETPLAYERPAUSE,
        NETPLAYERPLAY, NETPLAYERRESUME, NETPLAYERSEEK, NETPLAYERSETVOLUME, NETPLAYERSTOP,
        NETPLAYREPORTPROGRESS, NETSTARTMIX, ONADDTRACK, ONFIRSTFRAME, ONICECONNECTIONCHANGE,
        ONREMOTEUSERJOINED, ONREMOTEUSERLEFT, ONREMOTEUSERMODIFYRESOURCE, ONREMOTEUSEROFFLINE, ONREMOTEUSERPUBLISHRESOURCE,
        ONREMOTEUSERUNPUBLISHRESOURCE, ONREMOVEREMOTESTREAM, OPENSLES_DEVICE_ERR, PAUSEAUDIOMODULE, PAUSEMIX,
        PLAYER_MUTE, PLAYER_STATE, POLARIS_QUALITY_REPORT, PUBLISHAVSTREAM, PUBLISHLIVEAVSTREAM,
        PULL_KV, PUT_INNER_DATA, QUERY_JOINED_ROOM, RECREATE_AUDIOTRACK, REINITWATERMARKENV,
        REJOINROOM, REMOVEPUBLISHSTREAMURL, REQUESTJOINOTHERROOM, RESETICE, RESPONSEJOINOTHERROOM,
        RESUMEAUDIOMODULE, RESUMEMIX, RTCCONFIG, RTCINIT, RTCNAVIDATA,
        RTCUNINIT, RTCVIDEOCONFIG, SDPEXCHANGE, SEEKTO, SETATTRIBUTEVALUE,
        SETCAMERADISABLE, SETCAMERADISPLAYORIENTATION, SETCAMERAEXPOSUREPOSITIONINPREVIEW, SETCAMERAFOCUSPOSITIONINPREVIEW, SETCAMERAPARAMS,
        SETCAMERAPREVIEWMIRROR, SETDEFAULTTOSPEAKER, SETFRAMEORIENTATION, SETLOCALRENDERVIEW, SETLOCALSDP,
        SETMEDIASERVERURL, SETMICROPHONEDISABLE, SETMIXCONFIG, SETMIXINGVOLUME, SETPLAYBACKVOLUME,
        SETREMOTERENDERVIEW, SETREMOTESDP, SETROOMATTRIBUTEVALUE, SETTEXTUREVIEW, SETTINYVIDEOCONFIG,
        SETTRACK, SETVIDEOVIEW, SET_STREAM_MUTE, STARTCAPTURE, STARTMIX,
        STARTPROBEFORENGINE, STOPCAPTURE, STOPMIX, STOPPROBEFORENGINE, SUBSCRIBEAVSTREAM,
        SUBSCRIBELIVESTREAM, SUB_UNSUB_STREAMS, SWITCHCAMERA, SWITCHSTREAMTINYORNORMAL, UNBINDINGSINK,
        UNPUBLISHAVSTREAM, UNPUBLISHLIVEAVSTREAM, UNSUBSCRIBEAVSTREAM, UNSUBSCRIBELIVESTREAM, USESPEAKER,
        VIDEOVIEW_STATUS, VIEWERJOINROOM, VIEWERQUITROOM, deleteAttribute, deleteRoomAttribute,
        getAttribute, getRoomAttribute, setAttributeValue, setLocalRenderView, setMediaServerUrl,
        setReconnectEnable, setRemoteRenderView, setRoomAttributeValue;

        public String getTag() {
            return name();
        }
    }

    //APP LOG
    public static void appTask(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_TASK, LEVEL_INFO, keys, values);
    }

    /**
     * 不拆分长日志
     */
    public static void appTaskNotSplit(TAG tag, String keys, Object... values) {
        // Unlike report, a null values array reaches the writer as is instead of being replaced
        // with a single empty string.
        FwLog.write(LEVEL_INFO, 1, PREFIX_APP + tag.getTag() + SUFFIX_TASK, keys, values);
    }

    /**
     * @param roomId 操作码 0
     */
    public static void appRes(TAG tag, String roomId) {
        // Example: appRes(JOINROOM, "r1") logs "A-JOINROOM-R" with keys roomId|code and values r1
        // and 0.
        appRes(tag, KEY_ROOMIDCODE, roomId, 0);
    }

    public static void appRes(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_RESULT, LEVEL_INFO, keys, values);
    }

    public static void appStatus(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_STATUS, LEVEL_INFO, keys, values);
    }

    public static void appOperate(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_OPERATE, LEVEL_INFO, keys, values);
    }

    public static void appError(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, LEVEL_ERROR, keys, values);
    }

    public static void appError(TAG tag, int level, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, keys, values);
    }

    /**
     * A call with only an int and a String resolves here rather than to the level-and-keys
     * overload, since Java prefers the non-varargs match, so the int is logged as a code, not used
     * as a level.
     */
    public static void appError(TAG tag, int code, String desc) {
        appError(tag, KEY_CODEDESC, code, desc);
    }

    public static void appError(TAG tag, RTCErrorCode code) {
        // This and the next overload differ only in which RTCErrorCode type they take; both log
        // its value and reason under code|desc.
        appError(tag, KEY_CODEDESC, code.getValue(), code.getReason());
    }

    public static void appError(TAG tag, cn.rongcloud.rtc.RTCErrorCode code) {
        appError(tag, KEY_CODEDESC, code.getValue(), code.getReason());
    }

    public static void appError(TAG tag, RTCErrorCode code, String keys, Object... values) {
        // Delegates to the level overload with LEVEL_ERROR.
        appError(tag, LEVEL_ERROR, code, keys, values);
    }

    public static void appError(TAG tag, cn.rongcloud.rtc.RTCErrorCode code, String keys, Object... values) {
        // Example: keys "roomId" with value r1 become "code|desc|roomId" with the code value, its
        // reason and r1.
        report(PREFIX_APP, tag, SUFFIX_ERROR, LEVEL_ERROR, KEY_CODEDESC + "|" + keys, withCode(code.getValue(), code.getReason(), values));
    }

    public static void appError(TAG tag, int level, RTCErrorCode code, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, KEY_CODEDESC + "|" + keys, withCode(code.getValue(), code.getReason(), values));
    }

    // LIB LOG
    public static void libTask(TAG tag, String keys, Object... values) {
        // The lib methods mirror the app ones with the L- prefix.
        report(PREFIX_LIB, tag, SUFFIX_TASK, LEVEL_INFO, keys, values);
    }

    public static void libTaskNotSplit(TAG tag, String keys, Object... values) {
        // Like appTaskNotSplit, this skips the null-array replacement that report does.
        FwLog.write(LEVEL_INFO, 1, PREFIX_LIB + tag.getTag() + SUFFIX_TASK, keys, values);
    }

    public static void libRes(TAG tag, String roomId) {
        // Logs the room id with code 0 under roomId|code.
        libRes(tag, KEY_ROOMIDCODE, roomId, 0);
    }

    public static void libRes(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, LEVEL_INFO, keys, values);
    }

    public static void libStatus(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_STATUS, LEVEL_INFO, keys, values);
    }

    public static void libError(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, LEVEL_ERROR, keys, values);
    }

    public static void libError(TAG tag, int level, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, level, keys, values);
    }

    public static void libError(TAG tag, RTCErrorCode code, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, LEVEL_ERROR, KEY_CODEDESC + "|" + keys, withCode(code.getValue(), code.getReason(), values));
    }

    public static void libError(TAG tag, cn.rongcloud.rtc.RTCErrorCode code, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, LEVEL_ERROR, KEY_CODEDESC + "|" + keys, withCode(code.getValue(), code.getReason(), values));
    }

    /**
     * 以警告等级写入错误日志
     */
    public static void libErrorW(TAG tag, RTCErrorCode code, String keys, Object... values) {
        // The suffix stays -E even though the level is LEVEL_WARN.
        report(PREFIX_LIB, tag, SUFFIX_ERROR, LEVEL_WARN, KEY_CODEDESC + "|" + keys, withCode(code.getValue(), code.getReason(), values));
    }

    public static void reportRemoteUserResource(boolean publish, String roomId, String userId, List<?> streams) {
        // The publish flag picks between the publish and unpublish tags; the stream list is logged
        // as one comma-joined string.
        libStatus(publish ? TAG.ONREMOTEUSERPUBLISHRESOURCE : TAG.ONREMOTEUSERUNPUBLISHRESOURCE,
            "roomId|userId|streams", roomId, userId, resourceToString(streams));
    }

    public static String resourceToString(List<?> streams) {
        // A null list gives ""; elements are joined with commas through their toString, and null
        // elements appear as "null".
        if (streams == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object stream : streams) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(stream);
        }
        return builder.toString();
    }

    public static String streamToString(List<?> streams) {
        // Same output as resourceToString.
        return resourceToString(streams);
    }

    private static Object[] withCode(int code, String desc, Object[] values) {
        // A null values array leaves only the code and description.
        Object[] all = new Object[(values == null ? 0 : values.length) + 2];
        all[0] = code;
        all[1] = desc;
        if (values != null) {
            System.arraycopy(values, 0, all, 2, values.length);
        }
        return all;
    }

    /**
     * @param keys 日志中和value组合的链接在一起，如k1|k2|k3
     */
    private static void report(String prefix, TAG tag, String suffix, int level, String keys, Object... values) {
        // A null values array becomes a single empty string so the writer always receives a value
        // array; calling with no values already gives an empty array, not null.
        LogSplitUtil.write(level, prefix + tag.getTag() + suffix, keys, values == null ? new Object[]{""} : values);
    }
}
