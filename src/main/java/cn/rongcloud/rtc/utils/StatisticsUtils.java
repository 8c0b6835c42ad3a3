/*
 * Records RTC events as reusable info objects and writes each one through FwLog on a private
 * HandlerThread. Covered events include room join, kick, ICE changes, publish and subscribe, first
 * packet, encoded, decoded and rendered frames. Callers take an object from obtain, fill its
 * fields and hand it to recordStatisticsInfo. On the work thread, beforeRecord may enrich, park or
 * drop the record; toLogInfo turns the set fields into a pipe-joined key string and a matching
 * value array; and the written object goes back to a 50-slot reuse pool. Publish and subscribe
 * records leave StreamTempInfo entries, capped at 500, which later records look up by ssrc,
 * resource id or room to derive request ids and durations from the stored lastTime. First-packet
 * records that arrive before their subscription wait in a list capped at 200, and init must run
 * first, since before it and after unInit every record is silently dropped.
 */
package cn.rongcloud.rtc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCAudioOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.center.stream.RCVideoOutStreamImpl;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   Single instance tool class that records RTC statistics information to the log.
 *   It covers joining a room, being kicked, ICE status, subscribing to / unsubscribing from streams,
 *   publishing / unpublishing streams and first packet / frame events.
 *   Please call {@link StatisticsUtils#init(Context) } method for initialization processing before using the tool class。
 * <p>
 */
public class StatisticsUtils {
    /**
     * Log tag for the RLog error lines written when a record fails to serialize or throws on the
     * work thread.
     */
    private final static String TAG = "StatisticsUtils";


    /**
     * Log tags, one per record kind; each info subclass passes one to the BaseInfo constructor and
     * it is written as the FwLog tag. BaseFirstFrameInfo also compares its own tag against
     * ENCODE_FIRST to choose how it matches a cached stream.
     */
    private final static String ICE_STATUS = "RTC-iceStatus-S";
    private final static String SSRC_NO = "RTC-ssrcNo-S";
    private final static String RCV_PACKECT = "RTC-rcvPacket-S";
    private final static String ENCODE_FIRST = "RTC-encodeFirst-S";
    private final static String DECODE_FIRST = "RTC-decodeFirst-S";
    private final static String RENDER_FIRST = "RTC-rdPacket-S";
    private final static String SENT_FIRST_FRAME = "RTC-sntPacket-S";
    private final static String SUBSCRIBE_STREAM = "RTC-subscribe-S";
    private final static String UNSUBSCRIBE_STREAM = "RTC-unsubscribe-S";
    private final static String PUBLISH_STREAM = "RTC-publishRtc-S";
    private final static String UNPUBLISH_STREAM = "RTC-unpublishRtc-S";
    private final static String JOIN_ROOM_RTC = "RTC-joinRoomRtc-S";
    private final static String KICKED = "RTC-kickedRtc-S";
    private final static String PUB_ICE_CONNECTED = "RTC-pubIceConnected-S";
    private final static String SUB_ICE_CONNECTED = "RTC-subIceConnected-S";
    private final static String RECEIVE_PUB_MSG = "RTC-recvPubMsg-S";

    /**
     * 构造
     */
    private StatisticsUtils() {
    }

    /**
     * 单例
     */
    public static class SingleHolder {
        /**
         * Created when SingleHolder is first loaded, which the JVM does once and thread-safely, so
         * getInstance needs no locking.
         */
        private static final StatisticsUtils instance = new StatisticsUtils();
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static StatisticsUtils getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 当前资源来源为RTC
     */
    public static final int STP_RTC = 0;

    /**
     * 当前资源来源为CDN
     */
    public static final int STP_CDN = 1;

    /**
     * 当前资源来源为MCU
     */
    public static final int STP_MCU = 2;

    /**
     * 当前资源来源为自定义资源
     */
    public static final int STP_CUSTOM = 3;

    /**
     * 需要维护的最大缓存消息个数
     */
    private static final int MAX_CACHE_INFO_COUNT = 50;

    /**
     * 需要维护的最大资源查找缓存
     */
    private static final int MAX_CACHE_STREAM_INFO = 500;


    /**
     * Cap on unMatchInfoCacheList; addInfoToCache drops the oldest waiting record when a 201st is
     * added.
     */
    private static final int MAX_INFO_CACHE = 200;


    /**
     * 可复用的统计信息对象缓存
     */
    private final BaseInfo[] INFO_CACHE = new BaseInfo[MAX_CACHE_INFO_COUNT];

    /**
     * 需要与rcru比较的请求信息
     */
    private final LinkedList<StreamTempInfo> mStreamTempList = new LinkedList<>();

    /**
     * 还未匹配到请求信息的统计信息缓存
     */
    private final LinkedList<BaseInfo> unMatchInfoCacheList = new LinkedList<>();
    /**
     * Handler on mHandlerThread; every record, and the cache clear in unInit, runs through it. It
     * is null before init and after unInit, and runWorkThread drops work while it is null.
     */
    private Handler workHandler;
    private HandlerThread mHandlerThread;

    /**
     * Application context, null before init and after unInit. unInit uses it as the initialized
     * flag, and the network-aware info classes read it on the work thread and skip filling cr and
     * net when it is null.
     */
    private Context mContext;

    /**
     * Must be called before any record is posted, because runWorkThread discards work until the
     * handler exists. Taking the application context means the singleton never keeps a
     * shorter-lived Context reachable.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mHandlerThread = new HandlerThread("StatisticsUtilsThread");
        mHandlerThread.start();
        workHandler = new Handler(mHandlerThread.getLooper());
        // Both caches are cleared here on the caller's thread, so entries left from an earlier
        // session cannot match streams of the new one.
        mStreamTempList.clear();
        unMatchInfoCacheList.clear();
    }

    /**
     * Returns at once when init has never run or unInit already ran, since mContext is only
     * non-null between the two.
     */
    public void unInit() {
        if (mContext == null) {
            return;
        }
        // quitSafely lets messages that are already due finish. Nulling the handler makes later
        // posts get dropped.
        // The caches are cleared on the work thread, after the records already queued there.
        runWorkThread(new Runnable() {
            @Override
            public void run() {
                mStreamTempList.clear();
                unMatchInfoCacheList.clear();
            }
        });
        mHandlerThread.quitSafely();
        workHandler = null;
        mHandlerThread = null;
        mContext = null;
    }

    /**
     * 记录统计信息到日志中
     *
     * @param info 需要记录的统计信息对象
     */
    public void recordStatisticsInfo(BaseInfo info) {
        // Only posts; the info object is processed later on the work thread, in queue order with
        // the other posted records. Once handed over, the object may be reset and given to another
        // caller by obtain, so the caller should stop using it.
        runWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A true result means the record was parked for later (ReceiveFirstPacketInfo
                    // without a cached stream) or dropped (RenderFirstPacket without one). Such an
                    // object is neither written nor returned to the pool, which keeps a parked
                    // object from being handed out by obtain while it waits.
                    if (info.beforeRecord()) {
                        return;
                    }
                    // Network and cache-derived fields filled in by beforeRecord are already in
                    // place at this point, so they appear in the written line.
                    Pair<String, Object[]> pair = info.toLogInfo();
                    FwLog.write(info.getLevel(), info.getType(), info.getTag(), pair.first, pair.second);
                    // The pool is also touched by obtain on caller threads, so both sides lock on
                    // this instance.
                    synchronized (StatisticsUtils.this) {
                        // The object goes into the first empty slot; when all 50 slots are taken
                        // it is simply not kept and becomes garbage once the task ends.
                        for (int i = 0; i < INFO_CACHE.length; i++) {
                            if (INFO_CACHE[i] == null) {
                                INFO_CACHE[i] = info;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is handled here; any other exception reaches the wrapper
                    // in runWorkThread and is logged there, which also ends the task before the
                    // object is pooled.
                    RLog.e(TAG, "create json exception:" + e.getMessage());
                }
            }
        });
    }

    private void runWorkThread(final Runnable runnable) {
        // Both fields are copied to locals first, so a concurrent unInit that nulls them between
        // the check and the post cannot cause a NullPointerException. If the thread is missing or
        // no longer alive, the runnable is silently discarded.
        final Handler workHandler = this.workHandler;
        final HandlerThread handlerThread = this.mHandlerThread;
        if (workHandler != null && handlerThread != null && handlerThread.isAlive()) {
            // Exceptions from the task are caught and logged here, so a single bad record does not
            // propagate out of the Looper and end the work thread.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        RLog.e(TAG, "recordException" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Hands out a pooled instance of clazz or of a subclass, reset to its unset state, or a new
     * instance when the pool has none. Holding the lock for the whole scan keeps two callers from
     * receiving the same pooled object.
     */
    public <T extends BaseInfo> T obtain(final Class<T> clazz) {
        synchronized (this) {
            try {
                for (int i = 0; i < INFO_CACHE.length; i++) {
                    final BaseInfo baseInfo = INFO_CACHE[i];
                    // isAssignableFrom lets a request for a base class return any pooled subclass.
                    // A request for BaseStreamInfo, for instance, could receive a pooled
                    // SubscribeStreamInfo, UnsubscribeStream, PublishStream or UnPublishStream.
                    if (baseInfo != null && clazz.isAssignableFrom(baseInfo.getClass())) {
                        INFO_CACHE[i] = null;
                        // The slot is emptied first so the object cannot be handed out twice.
                        // internalRestInfo sets every field back to its sentinel and, for
                        // BaseNetInfo subclasses, re-reads the current operator and network.
                        baseInfo.internalRestInfo();
                        return (T) baseInfo;
                    }
                }
                // Reflection needs a public no-argument constructor. For an abstract class such as
                // BaseFirstFrameInfo, or for BaseStreamInfo whose only constructor takes a tag,
                // newInstance throws and the method ends up returning null.
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception was caught and printed, so callers must handle a null
        // result.
        return null;
    }

    /**
     * Single-ssrc form, used by subscribe records; it wraps the value in a new one-element set and
     * stores the entry through the set form.
     */
    public void cacheStreamInfo(String roomId, String requestId, long ssrc, String resId, long lastTime, int smct, int stp, int mtp, boolean isPublish) {
        Set<Long> ssrcMap = new HashSet<>();
        ssrcMap.add(ssrc);
        cacheStreamInfo(roomId, requestId, ssrcMap, resId, lastTime, smct, stp, mtp, isPublish);
    }

    /**
     * Appends one StreamTempInfo that later first-packet, frame and render records look up.
     * Duplicates are allowed; lookups scan from the end, so the most recent entry for a key wins.
     * The ssrc set is stored as given, not copied.
     */
    public void cacheStreamInfo(String roomId, String requestId, Set<Long> ssrc, String resId, long lastTime, int smct, int stp, int mtp, boolean isPublish) {
        StreamTempInfo streamTempInfo = new StreamTempInfo(roomId, requestId, ssrc, resId, lastTime, smct, stp, mtp, isPublish);
        LinkedList<StreamTempInfo> list = mStreamTempList;
        list.add(streamTempInfo);
        // Keeps at most 500 entries: adding the 501st removes the oldest, so a stream whose entry
        // was pushed out no longer produces derived durations.
        if (list.size() > MAX_CACHE_STREAM_INFO) {
            list.removeFirst();
        }
    }

    /**
     * 根据请求信息删除相应资源统计
     *
     * @param streamTempInfo
     */
    public void removeStreamInfo(StreamTempInfo streamTempInfo) {
        // LinkedList.remove uses equals, and StreamTempInfo does not override it, so only this
        // exact object returned earlier by a query is removed. An object no longer in the list
        // leaves it unchanged.
        mStreamTempList.remove(streamTempInfo);
    }

    /**
     * 删除对应资源统计
     *
     * @param roomId
     * @param resId
     * @param smct
     * @param stp
     * @param mtp
     */
    public void removeStreamInfo(String roomId, String resId, int smct, int stp, int mtp) {
        // Removes every entry, not just the first, whose room id, resource id, smct, stp and mtp
        // all match. The ssrc set and the publish flag are not compared, so matching publish and
        // subscribe entries both go.
        final LinkedList<StreamTempInfo> list = mStreamTempList;
        Iterator<StreamTempInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            StreamTempInfo next = iterator.next();
            // TextUtils.equals treats two nulls as equal, so a null resId or roomId matches
            // entries stored with null.
            if (TextUtils.equals(next.resId, resId) && TextUtils.equals(roomId, next.getRoomId())) {
                if (smct == next.getSmct()) {
                    if (stp == next.getStp()) {
                        if (mtp == next.getMtp()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据ssrc查询最后一次请求信息
     *
     * @param ssrc 资源对应的ssrc
     * @return 符合条件的最后一次请求为空时返回空
     */
    public StreamTempInfo queryLatestStreamInfoBySsrc(long ssrc) {
        // Walks from the newest entry back, so when several requests shared an ssrc the latest one
        // is returned; null when none contains it.
        final LinkedList<StreamTempInfo> list = mStreamTempList;
        for (int i = list.size() - 1; i >= 0; i--) {
            StreamTempInfo streamTempInfo = list.get(i);
            // Entries whose ssrc set is null are skipped rather than dereferenced.
            if (streamTempInfo.getSsrc() != null && streamTempInfo.getSsrc().contains(ssrc)) {
                return streamTempInfo;
            }
        }
        return null;
    }

    /**
     * 查询最后一个音频上行请求信息
     *
     * @param roomId
     * @return
     */
    public StreamTempInfo queryLatestPublishAudioStreamInfo(String roomId) {
        // Newest-first search for an entry in the given room that was cached by a publish record
        // with the audio media type. BaseFirstFrameInfo uses it for encoded audio frames instead
        // of an ssrc lookup.
        final LinkedList<StreamTempInfo> list = mStreamTempList;
        for (int i = list.size() - 1; i >= 0; i--) {
            StreamTempInfo streamTempInfo = list.get(i);
            if (TextUtils.equals(roomId, streamTempInfo.getRoomId())) {
                if (streamTempInfo.isPublish()) {
                    if (streamTempInfo.getMtp() == RCRTCMediaType.AUDIO.getValue()) {
                        return streamTempInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据资源ID查询最后一次请求信息
     *
     * @param resId 资源ID
     * @return 符合条件的最后一次请求为空时返回空
     */
    public StreamTempInfo queryLatestStreamInfoByResId(String resId) {
        // Newest-first search by resource id, with null matching null through TextUtils.equals;
        // RenderFirstPacket uses it to find the stream it renders.
        final LinkedList<StreamTempInfo> list = mStreamTempList;
        for (int i = list.size() - 1; i >= 0; i--) {
            StreamTempInfo streamTempInfo = list.get(i);
            if (TextUtils.equals(resId, streamTempInfo.getResId())) {
                return streamTempInfo;
            }
        }
        return null;
    }

    // <----------------------------------------------- 统计信息类 --------------------------------------------------------------------------------------------->


    /**
     * 统计信息基类
     */

    private static abstract class BaseInfo {
        /**
         * level and type are private and read through private getters, so every record kind is
         * written to FwLog with these same two values.
         */
        private static final int level = -2;

        private static final int type = 1;


        private int getLevel() {
            return level;
        }

        private int getType() {
            return type;
        }

        /**
         * Runs on the work thread just before serialization. Returning true skips the log write
         * and keeps the object out of the reuse pool. Subclasses use this hook to refresh network
         * fields, read or update the stream cache, or park the record.
         */
        protected boolean beforeRecord() {
            return false;
        }

        /**
         * Hook for subclasses that add a StreamTempInfo entry; SubscribeStreamInfo and
         * PublishStream override it and call it from their beforeRecord.
         */
        public void cacheInfo() {
            //do nothing by default.
        }

        /**
         * Each field uses a sentinel for unset: -1 for the numbers and null for the strings.
         * getBaseInfo omits any field still at its sentinel, so a real code or time of -1 is never
         * written.
         */
        private int code;
        private String roomId;
        private String clientSessionId;
        private String serverSessionId;
        private String mediaServerAddress;
        private long time;
        private String userId;

        /**
         * Restores the shared fields to their sentinels and then calls resetInfo so each subclass
         * restores its own; obtain calls this on every reused object.
         */
        private void internalRestInfo() {
            code = -1;
            roomId = null;
            clientSessionId = null;
            serverSessionId = null;
            mediaServerAddress = null;
            time = -1;
            userId = null;
            resetInfo();
        }

        protected abstract void resetInfo();

        /**
         * resetInfo runs here, inside the base constructor, before subclass field initializers
         * run. A subclass field given an initializer would override the value its resetInfo had
         * just set, so the subclasses declare their fields without initializers.
         */
        public BaseInfo(String tag) {
            this.tag = tag;
            internalRestInfo();
        }

        private final String tag;

        public String getTag() {
            return tag;
        }

        //<----------------------------------------------------------基础信息类-------------------------------------------------------------->

        /**
         * 获取返回码
         *
         * @return 返回码
         */
        public int getCode() {
            return code;
        }

        /**
         * 设置接口返回码
         *
         * @param code 接口返回码
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * 获取房间ID
         *
         * @return 缓存的房间ID
         */
        public String getRoomId() {
            return roomId;
        }

        /**
         * 设置房间ID
         *
         * @param roomId 房间ID
         */
        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        /**
         * 获取custome session id
         *
         * @return 缓存的custome session id
         */
        public String getClientSessionId() {
            return clientSessionId;
        }

        /**
         * 设置custome session id
         *
         * @param clientSessionId custome session id
         */
        public void setClientSessionId(String clientSessionId) {
            this.clientSessionId = clientSessionId;
        }

        /**
         * 获取Server Session Id
         *
         * @return 缓存的server Session Id
         */
        public String getServerSessionId() {
            return serverSessionId;
        }

        /**
         * 设置server session id
         *
         * @param serverSessionId server session id
         */
        public void setServerSessionId(String serverSessionId) {
            this.serverSessionId = serverSessionId;
        }

        /**
         * 获取Media server Address
         *
         * @return 缓存的media server Address
         */
        public String getMediaServerAddress() {
            return mediaServerAddress;
        }

        /**
         * 设置Media server Address
         *
         * @param mediaServerAddress media server address
         */
        public void setMediaServerAddress(String mediaServerAddress) {
            this.mediaServerAddress = mediaServerAddress;
        }

        /**
         * 获取时间
         *
         * @return 缓存的时间
         */
        public long getTime() {
            return time;
        }

        /**
         * 设置时间
         *
         * @param time 时间
         */
        public void setTime(long time) {
            this.time = time;
        }

        /**
         * 获取用户id
         *
         * @return 该消息对应的用户ID
         */
        public String getUserId() {
            return userId;
        }

        /**
         * 设置用户ID
         *
         * @param userId 用户ID
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        //<!------------------------------------------------基础信息类------------------------------------------------>
        private Pair<StringBuilder, List<Object>> getBaseInfo() throws JSONException {
            // Builds the key string and value list in a fixed order: the shared fields first (cod,
            // rid, csnid, snid, msa, time, uid), each only when set, then the subclass fields
            // appended by assembleInfo.
            StringBuilder keys = new StringBuilder();
            List<Object> values = new ArrayList<>();
            Pair<StringBuilder, List<Object>> info = Pair.create(keys, values);
            if (code != -1) {
                addKeyValue(info, "cod", code);
            }
            if (!TextUtils.isEmpty(roomId)) {
                addKeyValue(info, "rid", roomId);
            }
            if (!TextUtils.isEmpty(clientSessionId)) {
                addKeyValue(info, "csnid", clientSessionId);
            }
            if (!TextUtils.isEmpty(serverSessionId)) {
                addKeyValue(info, "snid", serverSessionId);
            }
            if (!TextUtils.isEmpty(mediaServerAddress)) {
                addKeyValue(info, "msa", mediaServerAddress);
            }
            if (time != -1) {
                addKeyValue(info, "time", time);
            }
            if (!TextUtils.isEmpty(userId)) {
                addKeyValue(info, "uid", userId);
            }
            assembleInfo(info);
            return info;
        }

        protected abstract void assembleInfo(Pair<StringBuilder, List<Object>> info);

        /**
         * Turns the pair into what FwLog.write takes: the keys as one pipe-separated string and
         * the values as an array in the same order. For example, a JoinRoomInfo with only roomId
         * and dur set yields keys rid|cr|net|dur when the network fields were read.
         */
        public Pair<String, Object[]> toLogInfo() throws JSONException {
            Pair<StringBuilder, List<Object>> baseInfo = getBaseInfo();
            StringBuilder keys = baseInfo.first;
            List<Object> values = baseInfo.second;
            return Pair.create(keys.toString(), values.toArray(new Object[0]));
        }

        protected void addKeyValue(Pair<StringBuilder, List<Object>> info, String key, Object value) {
            StringBuilder keys = info.first;
            List<Object> values = info.second;
            // The separator goes in front of every key except the first, judged by whether any
            // value was added yet. Adding cod then rid gives cod|rid with two values, so the key
            // count always equals the value count.
            keys.append(values.size() == 0 ? "" : "|").append(key);
            values.add(value);
        }
    }

    /**
     * 网络相关信息基类
     */
    public static abstract class BaseNetInfo extends BaseInfo {
        /**
         * 运营商信息，包含移动和联通等
         */
        public String cr;
        /**
         * 网络信息，包含wifi , 2g , 3g等
         */
        public String net;

        /**
         * resetInfo, called from the base constructor, already read cr and net when a context was
         * set; this second read repeats it, and without a context both stay null.
         */
        public BaseNetInfo(String tag) {
            super(tag);
            Context context = StatisticsUtils.getInstance().mContext;
            if (context != null) {
                cr = NetUtils.getOperatorNames(context);
                net = NetUtils.getNetworkStrState(context);
            }
        }

        @Override
        protected void resetInfo() {
            // Operator and network are captured when the object is created or taken from the pool,
            // not when it is written, so they describe the moment the caller obtained it. With no
            // context both become null and are left out of the log.
            Context context = StatisticsUtils.getInstance().mContext;
            if (context != null) {
                cr = NetUtils.getOperatorNames(context);
                net = NetUtils.getNetworkStrState(context);
            } else {
                cr = null;
                net = null;
            }
            onResetInfo();
        }

        protected abstract void onResetInfo();

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            // Network fields follow the shared fields and come before whatever onAssembleInfo
            // adds.
            if (cr != null) {
                addKeyValue(info, "cr", cr);
            }
            if (net != null) {
                addKeyValue(info, "net", net);
            }
            onAssembleInfo(info);
        }

        protected abstract void onAssembleInfo(Pair<StringBuilder, List<Object>> info);
    }

    /**
     * 加入房间统计信息
     */
    public static class JoinRoomInfo extends BaseNetInfo {
        /**
         * 加入房间持续时间
         */
        public long dur;

        public int rtp;

        public JoinRoomInfo() {
            super(JOIN_ROOM_RTC);
        }

        @Override
        protected void onResetInfo() {
            dur = -1;
            rtp = -1;
        }

        @Override
        protected void onAssembleInfo(Pair<StringBuilder, List<Object>> info) {
            // Both fields are written only when set; -1 after reset means unset.
            if (dur != -1) {
                addKeyValue(info, "dur", dur);
            }
            if (rtp != -1) {
                addKeyValue(info, "rtp", rtp);
            }
        }
    }

    /**
     * 踢出统计信息
     */
    public static class KickedInfo extends BaseNetInfo {
        /**
         * Carries no fields of its own; its line holds the shared fields plus operator and
         * network.
         */
        public KickedInfo() {
            super(KICKED);
        }

        @Override
        protected void onResetInfo() {
        }

        @Override
        protected void onAssembleInfo(Pair<StringBuilder, List<Object>> info) {
        }
    }

    /**
     * 客户端与是服务器上行ICE建立时间统计信息
     */
    public static class PubIceInfo extends BaseNetInfo {
        public long dur;

        public PubIceInfo() {
            super(PUB_ICE_CONNECTED);
        }

        @Override
        protected void onResetInfo() {
            dur = -1;
        }

        @Override
        protected void onAssembleInfo(Pair<StringBuilder, List<Object>> info) {
            // dur is written even when unset, so an unset value appears as -1 in the log.
            addKeyValue(info, "dur", dur);
        }
    }

    /**
     * 客户端与是服务器下行ICE建立时间统计信息
     */
    public static class SubIceInfo extends BaseNetInfo {
        public long dur;

        public SubIceInfo() {
            super(SUB_ICE_CONNECTED);
        }

        @Override
        protected void onResetInfo() {
            dur = -1;
        }

        @Override
        protected void onAssembleInfo(Pair<StringBuilder, List<Object>> info) {
            // As in PubIceInfo, dur is always written, -1 when the caller did not set it.
            addKeyValue(info, "dur", dur);
        }
    }

    /**
     * 接收发布消息统计信息
     */
    public static class ReceivePubMsg extends BaseNetInfo {
        public long dur;
        public String puid;

        public ReceivePubMsg() {
            super(RECEIVE_PUB_MSG);
        }

        @Override
        protected void onResetInfo() {
            dur = -1;
            puid = "";
        }

        @Override
        protected void onAssembleInfo(Pair<StringBuilder, List<Object>> info) {
            // Both fields are always written; after reset, puid is an empty string rather than
            // null, and dur is -1.
            addKeyValue(info, "dur", dur);
            addKeyValue(info, "puid", puid);
        }
    }

    /**
     * ICE状态信息统计
     */
    public static class IceStatusChangeInfo extends BaseInfo {
        // 以下属性为继承父类Info属性
        //roomId，sessionId,Time,userId,code

        /**
         * 开始时间,单位:ms
         */
        private long startTime;

        /**
         * 结束时间,单位:ms
         */
        private long endTime;

        /**
         * ICE重连开始时，远端SDP中ICE candidate的信息,可由此判断相关sdp协商
         */
        private JSONArray rcdts;

        /**
         * ICE重连开始时，本地SDP中ICE candidate的信息
         */
        private JSONArray lcdts;

        /**
         * ICE重连结束时，ICE对应的candidate相关信息，可以根据时长（dur）,及此信息来确认网络状态和路由状态等
         */
        private JSONObject cncdts;

        /**
         * ICE发起次数
         */
        private int pices;

        /**
         * ICE重连次数
         */
        private int ices;

        /**
         * 运营商信息，包含移动和联通等
         */
        private String cr;

        /**
         * 网络信息，包含wifi , 2g , 3g等
         */
        private String net;


        public IceStatusChangeInfo() {
            super(ICE_STATUS);
        }

        @Override
        protected void resetInfo() {
            // This cod is the class's own field, separate from the code in BaseInfo that
            // getBaseInfo writes; both are reset to -1.
            cod = -1;
            startTime = -1;
            endTime = -1;
            rcdts = null;
            lcdts = null;
            cncdts = null;
            pices = -1;
            ices = -1;
            cr = null;
            net = null;

        }

        @Override
        protected boolean beforeRecord() {
            // Unlike BaseNetInfo, operator and network are read here on the work thread right
            // before writing, so they reflect the moment of recording. Without a context, the null
            // values left by reset stay in place.
            super.beforeRecord();
            Context context = StatisticsUtils.getInstance().mContext;
            if (context != null) {
                setCr(NetUtils.getOperatorNames(context));
                setNet(NetUtils.getNetworkStrState(context));
            }
            return false;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            // The duration is written only when both ends are set; start 1200 and end 1450 give
            // dur 250. The raw start and end are not written.
            if (startTime != -1 && endTime != -1) {
                addKeyValue(info, "dur", endTime - startTime);
            }
            if (cod != -1) {
                addKeyValue(info, "cod", cod);
            }
            if (rcdts != null) {
                addKeyValue(info, "rcdts", rcdts);
            }
            if (lcdts != null) {
                addKeyValue(info, "lcdts", lcdts);
            }
            if (cncdts != null) {
                addKeyValue(info, "cncdts", cncdts);
            }
            if (pices != -1) {
                addKeyValue(info, "pices", pices);
            }
            if (ices != -1) {
                addKeyValue(info, "ices", ices);
            }
            if (cr != null) {
                addKeyValue(info, "cr", cr);
            }
            if (net != null) {
                addKeyValue(info, "net", net);
            }
        }


        public int getCod() {
            return cod;
        }

        public void setCod(int cod) {
            this.cod = cod;
        }

        /**
         * ICE重连失败的ErrorCode
         */
        private int cod;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public JSONArray getRcdts() {
            return rcdts;
        }

        public void setRcdts(JSONArray rcdts) {
            this.rcdts = rcdts;
        }

        public JSONArray getLcdts() {
            return lcdts;
        }

        public void setLcdts(JSONArray lcdts) {
            this.lcdts = lcdts;
        }

        public JSONObject getCncdts() {
            return cncdts;
        }

        public void setCncdts(JSONObject cncdts) {
            this.cncdts = cncdts;
        }

        public int getPices() {
            return pices;
        }

        public void setPices(int pices) {
            this.pices = pices;
        }

        public int getIces() {
            return ices;
        }

        public void setIces(int ices) {
            this.ices = ices;
        }

        public String getCr() {
            return cr;
        }

        public void setCr(String cr) {
            this.cr = cr;
        }

        public String getNet() {
            return net;
        }

        public void setNet(String net) {
            this.net = net;
        }
    }

    /**
     * 资源信息统计基类
     */
    public static class BaseStreamInfo extends BaseInfo {
        //以下属性为继承基类Info属性
        //code，roomid, sessionid,媒体服务器地址(mediaServerAddress)，time，userID

        /**
         * 开始时间
         */
        private long startTime;

        /**
         * 结束时间
         */
        private long endTime;

        /**
         * 资源id
         */
        private String resid;


        /**
         * 媒体资源类型
         * {@link RCRTCMediaType}
         */
        private int mtp;

        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;

        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}
         */
        private int stp;


        private String rsId;


        /**
         * 资源ssrc
         */
        private long ssrc;

        public BaseStreamInfo(String tag) {
            super(tag);
        }

        @Override
        protected void resetInfo() {
            startTime = -1;
            endTime = -1;
            resid = null;
            mtp = -1;
            smct = -1;
            stp = -1;
            rsId = null;
            // ssrc is kept but not written by assembleInfo; SubscribeStreamInfo passes it to the
            // stream cache.
            ssrc = -1;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            // dur is endTime minus startTime, written only when both are set, as in
            // IceStatusChangeInfo.
            if (startTime != -1 && endTime != -1) {
                addKeyValue(info, "dur", endTime - startTime);
            }
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }
            if (!TextUtils.isEmpty(rsId)) {
                addKeyValue(info, "rsid", rsId);
            }
        }

        public String getRsId() {
            return rsId;
        }

        public void setRsId(String rsId) {
            this.rsId = rsId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public long getSsrc() {
            return ssrc;
        }

        public void setSsrc(long ssrc) {
            this.ssrc = ssrc;
        }

    }

    /**
     * 订阅资源消息统计
     */
    public static class SubscribeStreamInfo extends BaseStreamInfo {
        /**
         * 运营商信息，包含移动和联通等
         */
        private String cr;

        /**
         * 网络信息，包含wifi , 2g , 3g等
         */
        private String net;

        /**
         * media服务器地址
         */
        public String msas;

        public SubscribeStreamInfo() {
            super(SUBSCRIBE_STREAM);
        }

        @Override
        protected void resetInfo() {
            super.resetInfo();
            cr = null;
            net = null;
            msas = null;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            super.assembleInfo(info);
            if (cr != null) {
                addKeyValue(info, "cr", cr);
            }
            if (net != null) {
                addKeyValue(info, "net", net);
            }
            if (msas != null) {
                addKeyValue(info, "msas", msas);
            }
        }

        @Override
        protected boolean beforeRecord() {
            // Refreshes operator and network on the work thread, then caches this subscription,
            // and only then releases parked first-packet records with the same ssrc. When those
            // records are processed, the entry they need is already in the list.
            super.beforeRecord();
            Context context = StatisticsUtils.getInstance().mContext;
            if (context != null) {
                setCr(NetUtils.getOperatorNames(context));
                setNet(NetUtils.getNetworkStrState(context));
            }
            cacheInfo();
            StatisticsUtils.getInstance().checkAndRemoveCacheInfo(this);
            return false;
        }

        @Override
        public void cacheInfo() {
            super.cacheInfo();
            // The request id cached is rsId. endTime becomes the entry's lastTime, from which
            // later first-packet durations are measured, and the entry is marked as not a publish.
            StatisticsUtils.getInstance().cacheStreamInfo(getRoomId(), getRsId(), getSsrc(), getResid(), getEndTime(), getSmct(), getStp(), getMtp(), false);
        }

        public String getCr() {
            return cr;
        }

        public void setCr(String cr) {
            this.cr = cr;
        }

        public String getNet() {
            return net;
        }

        public void setNet(String net) {
            this.net = net;
        }
    }

    private void checkAndRemoveCacheInfo(BaseInfo preInfo) {
        // Runs on the work thread from SubscribeStreamInfo.beforeRecord. Every parked
        // ReceiveFirstPacketInfo whose ssrc equals the subscription's is removed and recorded
        // again; the others keep waiting until the 200 cap pushes them out.
        Iterator<BaseInfo> iterator = unMatchInfoCacheList.iterator();
        while (iterator.hasNext()) {
            BaseInfo info = iterator.next();
            if (info instanceof ReceiveFirstPacketInfo) {
                if (preInfo instanceof SubscribeStreamInfo) {
                    if (((SubscribeStreamInfo) preInfo).getSsrc() == ((ReceiveFirstPacketInfo) info).getSsrc()) {
                        iterator.remove();
                        // recordStatisticsInfo only posts, so the list is not changed again during
                        // this loop. The re-record runs after the current subscribe record has
                        // been written, and this time its ssrc lookup finds the entry cached just
                        // before.
                        recordStatisticsInfo(info);
                    }
                }
            }
        }
    }

    /**
     * 取消订阅资源的统计信息
     */
    public static class UnsubscribeStream extends BaseStreamInfo {
        /**
         * media服务器地址
         */
        public String msas;

        @Override
        protected boolean beforeRecord() {
            super.beforeRecord();
            // Drops the matching stream cache entries before this record is written, so later
            // first-packet, decode or render records for that resource no longer match them.
            StatisticsUtils.getInstance().removeStreamInfo(getRoomId(), getResid(), getSmct(), getStp(), getMtp());
            return false;
        }

        @Override
        protected void resetInfo() {
            super.resetInfo();
            msas = null;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            super.assembleInfo(info);
            if (msas != null) {
                addKeyValue(info, "msas", msas);
            }
        }

        public UnsubscribeStream() {
            super(UNSUBSCRIBE_STREAM);
        }
    }

    /**
     * 资源上行统计信息
     */
    public static class PublishStream extends BaseStreamInfo {
        /**
         * 运营商信息，包含移动和联通等
         */
        private String cr;


        /**
         * 网络信息，包含wifi , 2g , 3g等
         */
        private String net;

        /**
         * media服务器地址
         */
        public String msas;

        /**
         * signal服务器地址
         */
        public String sigs;

        /**
         * Filled by checkAndAddSsrc; stays null until a label matches.
         */
        private Set<Long> ssrcs;

        public PublishStream() {
            super(PUBLISH_STREAM);
        }

        @Override
        protected void resetInfo() {
            super.resetInfo();
            cr = null;
            net = null;
            // Only the field is cleared; a StreamTempInfo already cached from this object keeps
            // its reference to the old set, which stays as it was.
            ssrcs = null;
            msas = null;
            sigs = null;
        }

        @Override
        public void cacheInfo() {
            super.cacheInfo();
            // An entry is cached only when checkAndAddSsrc matched at least once; without ssrcs
            // the publish leaves no entry for later records to find.
            if (ssrcs != null) {
                StatisticsUtils.getInstance().cacheStreamInfo(getRoomId(), getRsId(), ssrcs, getResid(), getEndTime(), getSmct(), getStp(), getMtp(), true);
            }
        }

        @Override
        protected boolean beforeRecord() {
            super.beforeRecord();
            Context context = StatisticsUtils.getInstance().mContext;
            if (context != null) {
                setCr(NetUtils.getOperatorNames(context));
                setNet(NetUtils.getNetworkStrState(context));
            }
            // Unlike SubscribeStreamInfo, nothing parked is released here, since only
            // subscriptions release first-packet records.
            cacheInfo();
            return false;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            super.assembleInfo(info);
            if (cr != null) {
                addKeyValue(info, "cr", cr);
            }
            if (net != null) {
                addKeyValue(info, "net", net);
            }
            if (msas != null) {
                addKeyValue(info, "msas", msas);
            }
            if (sigs != null) {
                addKeyValue(info, "sigs", sigs);
            }
        }

        public String getCr() {
            return cr;
        }

        public void setCr(String cr) {
            this.cr = cr;
        }

        public String getNet() {
            return net;
        }

        public void setNet(String net) {
            this.net = net;
        }

        /**
         * 判断label是否对应当前Stream，是则记录ssrc
         *
         * @param resource
         * @param label
         * @param ssrc
         */
        public void checkAndAddSsrc(IStreamResource resource, String label, long ssrc) {
            //判断label
            if ((resource.getStreamId() + "_" + resource.getMediaType().name().toLowerCase()).equals(label)) {
                // Reached only when the label equals streamId, an underscore and the lowercased
                // media type name; a stream abc with AUDIO gives abc_audio. The set is created on
                // the first match, and a repeated ssrc leaves it unchanged.
                if (ssrcs == null) {
                    ssrcs = new HashSet<>();
                }
                ssrcs.add(ssrc);
            }
        }
    }

    /**
     * 取消资源上行统计信息
     */
    public static class UnPublishStream extends BaseStreamInfo {

        /**
         * media服务器地址
         */
        public String msas;

        /**
         * signal服务器地址
         */
        public String sigs;

        /**
         * Does not override beforeRecord, so recording it leaves the stream cache as it is.
         */
        public UnPublishStream() {
            super(UNPUBLISH_STREAM);
        }

        @Override
        protected void resetInfo() {
            super.resetInfo();
            msas = null;
            sigs = null;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            super.assembleInfo(info);
            if (msas != null) {
                addKeyValue(info, "msas", msas);
            }
            if (sigs != null) {
                addKeyValue(info, "sigs", sigs);
            }
        }
    }

    /**
     * 接收到流的首包统计信息
     */
    public static class ReceiveFirstPacketInfo extends BaseInfo {
        //以下属性为继承父类Info属性
        //roomId，sessionId,Time,userId,code


        /**
         * 资源id
         */
        private String resid;

        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;

        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}
         */
        private int stp;


        /**
         * 资源大小
         */
        private long siz;

        /**
         * 关键帧间隔，KF_INTERVAL_EXTERNAL_DISABLED = 0,  有有效关键帧，但是还没计算出间隔
         * KF_INTERVAL_NOT_EXIST = -1  没有有效关键帧
         */
        private int kfm;

        /**
         * 首包帧类型，帧类型(1――关键帧/IDR帧,2帧)
         */
        private int ftp;

        /**
         * 资源ssrc
         */
        private long ssrc;

        /**
         * Request id copied from the matched cache entry in beforeRecord.
         */
        private String rsid;

        /**
         * 资源的类型
         * {@link RCRTCMediaType}
         */
        private int mtp;

        private long dur;

        public ReceiveFirstPacketInfo() {
            super(RCV_PACKECT);
        }

        @Override
        protected void resetInfo() {
            resid = null;
            smct = -1;
            stp = -1;
            siz = -1;
            kfm = -1;
            ftp = -1;
            ssrc = -1;
            rsid = null;
            mtp = -1;
            dur = -1;
        }

        @Override
        protected boolean beforeRecord() {
            super.beforeRecord();
            // Matches by ssrc against the newest cached entry and copies its request id, resource
            // id, smct, stp and mtp into this record.
            StreamTempInfo streamTempInfo = StatisticsUtils.getInstance().queryLatestStreamInfoBySsrc(getSsrc());
            if (streamTempInfo != null) {
                setRsid(streamTempInfo.getRequestId());
                setResid(streamTempInfo.getResId());
                setSmct(streamTempInfo.getSmct());
                setStp(streamTempInfo.getStp());
                setMtp(streamTempInfo.getMtp());
                // dur is this record's time minus the entry's lastTime, and lastTime then moves to
                // this time so the next stage measures from here. With lastTime 1000 and time
                // 1150, dur is 150 and lastTime becomes 1150.
                setDur(getTime() - streamTempInfo.getLastTime());
                streamTempInfo.setLastTime(getTime());
            } else {
                // With no matching entry, the record is parked in the unmatched list and true
                // skips writing. It is recorded later only if a subscription with the same ssrc
                // arrives before it is pushed out or cleared.
                StatisticsUtils.getInstance().addInfoToCache(this);
                return true;
            }
            return false;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            // Fields are written in the order resid, smct, stp, siz, kfm, ftp, rsid, mtp, dur,
            // each only when set.
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }
            if (siz != -1) {
                addKeyValue(info, "siz", siz);
            }
            if (kfm != -1) {
                addKeyValue(info, "kfm", kfm);
            }
            if (ftp != -1) {
                addKeyValue(info, "ftp", ftp);
            }
            if (!TextUtils.isEmpty(rsid)) {
                addKeyValue(info, "rsid", rsid);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
            if (dur != -1) {
                addKeyValue(info, "dur", dur);
            }
        }

        public long getDur() {
            return dur;
        }

        public void setDur(long dur) {
            this.dur = dur;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public long getSiz() {
            return siz;
        }

        public void setSiz(long siz) {
            this.siz = siz;
        }

        public int getKfm() {
            return kfm;
        }

        public void setKfm(int kfm) {
            this.kfm = kfm;
        }

        public int getFtp() {
            return ftp;
        }

        public void setFtp(int ftp) {
            this.ftp = ftp;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public long getSsrc() {
            return ssrc;
        }

        public void setSsrc(long ssrc) {
            this.ssrc = ssrc;
        }

        public String getRsid() {
            return rsid;
        }

        public void setRsid(String rsid) {
            this.rsid = rsid;
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }
    }

    /**
     * 缓存info,用于与rcru时机比较
     *
     * @param info
     */
    private void addInfoToCache(BaseInfo info) {
        // Skips an object already waiting, comparing by equals, which BaseInfo does not override;
        // the list keeps at most 200 records and drops the oldest beyond that.
        if (!unMatchInfoCacheList.contains(info)) {
            unMatchInfoCacheList.add(info);
            if (unMatchInfoCacheList.size() > MAX_INFO_CACHE) {
                unMatchInfoCacheList.removeFirst();
            }
        }
    }

    /**
     * 首帧encode或者decode统计信息
     */
    public static abstract class BaseFirstFrameInfo extends BaseInfo {
        /**
         * 资源id
         */
        private String resid;

        /**
         * 编码类型，h.264，VP8等
         */
        private String cdtp;

        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;

        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}
         */
        private int stp;

        private String rsid;


        /**
         * 媒体资源类型
         * {@link RCRTCMediaType}
         */
        private int mtp;
        /**
         * 第一帧持续时间
         */
        private long dur;

        /**
         * 资源的ssrc
         */
        private long ssrc;

        public BaseFirstFrameInfo(boolean isEncode) {
            // The tag is what tells encode from decode; beforeRecord branches on it and it is
            // written as the log tag.
            super(isEncode ? ENCODE_FIRST : DECODE_FIRST);
        }

        @Override
        protected boolean beforeRecord() {
            super.beforeRecord();
            final StreamTempInfo streamTempInfo;
            // An encode record whose caller set mtp to audio is matched to the room's latest audio
            // publish entry; decode records and non-audio encode records are matched by ssrc.
            if (ENCODE_FIRST.equals(getTag()) && getMtp() == RCRTCMediaType.AUDIO.getValue()) {
                streamTempInfo = StatisticsUtils.getInstance().queryLatestPublishAudioStreamInfo(getRoomId());
            } else {
                streamTempInfo = StatisticsUtils.getInstance().queryLatestStreamInfoBySsrc(getSsrc());
            }
            // Without a match the record is still written, holding only what the caller set; rsid,
            // resid, smct, stp and dur are left out unless the caller set them.
            if (streamTempInfo != null) {
                updateStreamInfo(streamTempInfo);
            }
            return false;
        }

        protected abstract void updateStreamInfo(StreamTempInfo streamTempInfo);

        @Override
        protected void resetInfo() {
            resid = null;
            cdtp = null;
            smct = -1;
            stp = -1;
            rsid = null;
            dur = -1;
            ssrc = -1;
            mtp = -1;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (!TextUtils.isEmpty(cdtp)) {
                addKeyValue(info, "cdtp", cdtp);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }

            if (!TextUtils.isEmpty(rsid)) {
                addKeyValue(info, "rsid", rsid);
            }
            if (dur != -1) {
                addKeyValue(info, "dur", dur);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }

        public String getRsid() {
            return rsid;
        }

        public void setRsid(String rsid) {
            this.rsid = rsid;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public String getCdtp() {
            return cdtp;
        }

        public void setCdtp(String cdtp) {
            this.cdtp = cdtp;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public long getDur() {
            return dur;
        }

        public void setDur(long dur) {
            this.dur = dur;
        }

        public long getSsrc() {
            return ssrc;
        }

        public void setSsrc(long ssrc) {
            this.ssrc = ssrc;
        }

    }

    /**
     * 首帧encode统计信息
     */
    public static class FirstFrameEncodeInfo extends BaseFirstFrameInfo {
        @Override
        protected void updateStreamInfo(StreamTempInfo streamTempInfo) {
            setRsid(streamTempInfo.getRequestId());
            setResid(streamTempInfo.getResId());
            setSmct(streamTempInfo.getSmct());
            setStp(streamTempInfo.getStp());
            // dur runs from the entry's lastTime, which for a publish entry is the publish
            // record's endTime.
            setDur(getTime() - streamTempInfo.getLastTime());
            //encode只记录最后一次
            StatisticsUtils.getInstance().removeStreamInfo(streamTempInfo);
        }

        public FirstFrameEncodeInfo() {
            super(true);
        }
    }

    /**
     * 首帧decode统计信息
     */
    public static class FirstFrameDecodeInfo extends BaseFirstFrameInfo {

        public FirstFrameDecodeInfo() {
            super(false);
        }

        @Override
        protected void updateStreamInfo(StreamTempInfo streamTempInfo) {
            setRsid(streamTempInfo.getRequestId());
            setResid(streamTempInfo.getResId());
            setSmct(streamTempInfo.getSmct());
            setStp(streamTempInfo.getStp());
            setDur(getTime() - streamTempInfo.getLastTime());
            // Advancing lastTime makes a following render record for the same resource measure
            // from this decode rather than from the subscription.
            streamTempInfo.setLastTime(getTime());
        }
    }


    /**
     * 首包渲染统计信息
     */
    public static class RenderFirstPacket extends BaseInfo {
        private String resid;
        private String rsid;

        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;

        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}
         */
        private int stp;

        /**
         * 渲染首包持续时间
         */
        private long dur;

        /**
         * 媒体资源类型
         * {@link RCRTCMediaType}
         */
        private int mtp;

        public RenderFirstPacket() {
            super(RENDER_FIRST);
        }

        @Override
        protected boolean beforeRecord() {
            super.beforeRecord();
            // Looks up by resource id, so the caller must set resid. A match supplies rsid and
            // dur, and the entry is then removed, which ends the chain of measurements for that
            // stream.
            StreamTempInfo streamTempInfo = StatisticsUtils.getInstance().queryLatestStreamInfoByResId(getResid());
            if (streamTempInfo != null) {
                setRsid(streamTempInfo.getRequestId());
                setDur(getTime() - streamTempInfo.getLastTime());
                StatisticsUtils.getInstance().removeStreamInfo(streamTempInfo);
                return false;
            }
            // With no entry the record is dropped: true skips both writing and pooling, and unlike
            // ReceiveFirstPacketInfo it is not parked.
            return true;
        }

        @Override
        protected void resetInfo() {
            resid = null;
            rsid = null;
            smct = -1;
            stp = -1;
            dur = -1;
            mtp = -1;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            // Fields are written in the order resid, smct, rsid, stp, dur, mtp, each only when
            // set.
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (!TextUtils.isEmpty(rsid)) {
                addKeyValue(info, "rsid", rsid);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }
            if (dur != -1) {
                addKeyValue(info, "dur", dur);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public String getRsid() {
            return rsid;
        }

        public void setRsid(String rsid) {
            this.rsid = rsid;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public long getDur() {
            return dur;
        }

        public void setDur(long dur) {
            this.dur = dur;
        }

    }

    /**
     * 首包发送信息
     */
    public static class FirstFrameSentPacket extends BaseInfo {
        private String resid;
        private String rsid;

        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;

        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}
         */
        private int stp;

        /**
         * 发包持续时间
         */
        private long dur;

        /**
         * 首包发送的ssrc
         */
        private String ssr;

        /**
         * 媒体资源类型
         * {@link RCRTCMediaType}
         */
        private int mtp;

        public FirstFrameSentPacket() {
            super(SENT_FIRST_FRAME);
        }

        @Override
        protected boolean beforeRecord() {
            // Never consults the stream cache; every field in the line comes from the caller.
            return false;
        }

        @Override
        protected void resetInfo() {
            resid = null;
            rsid = null;
            smct = -1;
            stp = -1;
            dur = -1;
            mtp = -1;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (!TextUtils.isEmpty(rsid)) {
                addKeyValue(info, "rsid", rsid);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }
            if (dur != -1) {
                addKeyValue(info, "dur", dur);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public String getRsid() {
            return rsid;
        }

        public void setRsid(String rsid) {
            this.rsid = rsid;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public long getDur() {
            return dur;
        }

        public void setDur(long dur) {
            this.dur = dur;
        }

        public void setSsr(String ssr) {
            this.ssr = ssr;
        }

        public String getSsr() {
            return ssr;
        }
    }

    /**
     * 无ssrc统计信息
     */
    public static class NOSsrcInfo extends BaseInfo {
        //以下属性为继承基类Info属性
        //code，roomid, sessionid,媒体服务器地址(mediaServerAddress)，time，userID

        /**
         * 资源id
         */
        private String resid;


        /**
         * 资源的类型
         * {@link RCRTCStreamType}
         */
        private int smct;


        /**
         * 资源来源，{@link StatisticsUtils#STP_CDN},{@link StatisticsUtils#STP_RTC},{@link StatisticsUtils#STP_MCU},{@link StatisticsUtils#STP_CUSTOM}`
         */
        private int stp;

        private String rsId;

        /**
         * 媒体资源类型
         * {@link RCRTCMediaType}
         */
        private int mtp;

        /**
         * Uses only fields the caller sets, and no hook touches the stream cache. Its line carries
         * the shared fields plus resid, smct, stp, rsid and mtp.
         */
        public NOSsrcInfo() {
            super(SSRC_NO);
        }

        @Override
        protected void resetInfo() {
            resid = null;
            smct = -1;
            stp = -1;
            rsId = null;
            mtp = -1;
        }

        @Override
        protected void assembleInfo(Pair<StringBuilder, List<Object>> info) {
            if (!TextUtils.isEmpty(resid)) {
                addKeyValue(info, "resid", resid);
            }
            if (smct != -1) {
                addKeyValue(info, "smct", smct);
            }
            if (stp != -1) {
                addKeyValue(info, "stp", stp);
            }
            if (!TextUtils.isEmpty(rsId)) {
                addKeyValue(info, "rsid", rsId);
            }
            if (mtp != -1) {
                addKeyValue(info, "mtp", mtp);
            }
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public String getRsId() {
            return rsId;
        }

        public void setRsId(String rsId) {
            this.rsId = rsId;
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }
    }

    /**
     * 从资源中获取smct
     *
     * @param streamResource
     * @return
     */
    public static int getSimulcastFromStream(IStreamResource streamResource) {
        // Starts at 1, which audio input, audio output and any other resource type keep; video
        // input reports its own stream type value.
        int simulcast = 1;
        if (streamResource instanceof RCRTCVideoInputStream) {
            simulcast = ((RCRTCVideoInputStream) streamResource).getStreamType().getValue();
        } else if (streamResource instanceof RCRTCAudioInputStream) {
            simulcast = 1;
        } else if (streamResource instanceof RCTinyVideoOutStream) {
            // The tiny check comes before RCVideoOutStreamImpl, so a resource that is an instance
            // of both gets the tiny value.
            simulcast = RCRTCStreamType.TINY.getValue();
        } else if (streamResource instanceof RCVideoOutStreamImpl) {
            simulcast = RCRTCStreamType.NORMAL.getValue();
        } else if (streamResource instanceof RCRTCAudioOutputStream) {
            simulcast = 1;
        }
        return simulcast;
    }

    /**
     * 从资源中获取resId
     *
     * @param streamResource
     * @return
     */
    public static String getResIdFromStream(IStreamResource streamResource) {
        int mediaType = -1;
        if (streamResource.getMediaType() != null) {
            mediaType = streamResource.getMediaType().getValue();
        }
        // Builds streamId, an underscore and the media type's numeric value; a type whose value is
        // 1 on stream abc gives abc_1, and a null type gives abc_. This differs from the label in
        // checkAndAddSsrc, which uses the lowercased type name.
        return streamResource.getStreamId() + "_" + (mediaType == -1 ? "" : mediaType);
    }

    /**
     * 从资源中获取mtp
     *
     * @param streamResource
     * @return
     */
    public static int getMtpFromStream(IStreamResource streamResource) {
        // A resource without a media type is counted as audio.
        return streamResource.getMediaType() == null ? RCRTCMediaType.AUDIO.getValue() : streamResource.getMediaType().getValue();
    }

    /**
     * 从资源中获取stp
     *
     * @param streamResource
     * @return
     */
    public static int getStpFromStream(IStreamResource streamResource) {
        // Maps the resource tag to a source constant, with any unknown tag counted as custom.
        // Switching on a String calls hashCode, so a null tag throws NullPointerException.
        switch (streamResource.getTag()) {
            case "RongCloudMCULive":
                return StatisticsUtils.STP_MCU;
            case "RongCloudCDN":
                return StatisticsUtils.STP_CDN;
            case "RongCloudRTC":
                return StatisticsUtils.STP_RTC;
            default:
                return StatisticsUtils.STP_CUSTOM;
        }
    }

    /**
     * 从资源中获取stp
     *
     * @param tag
     * @return
     */
    public static int getStpFromStream(String tag) {
        // Same mapping as the resource form, for callers that hold only the tag; the tag must not
        // be null.
        switch (tag) {
            case "RongCloudMCULive":
                return StatisticsUtils.STP_MCU;
            case "RongCloudCDN":
                return StatisticsUtils.STP_CDN;
            case "RongCloudRTC":
                return StatisticsUtils.STP_RTC;
            default:
                return StatisticsUtils.STP_CUSTOM;
        }
    }

    /**
     * 资源存储相关信息
     */
    public static class StreamTempInfo {
        /**
         * One cache entry per publish or subscribe record. Of its fields, only lastTime is changed
         * by the records here, advanced by first-packet and decode records.
         */
        private String requestId;
        private Set<Long> ssrc;
        private String resId;
        /**
         * Base time for the next derived duration. A subscribe with endTime 1000 stores 1000; a
         * first packet at 1150 logs dur 150 and moves it to 1150. A decode at 1200 then logs 50
         * and moves it to 1200, and a render at 1260 logs 60 and removes the entry.
         */
        private long lastTime;
        private int smct;
        private int stp;
        private int mtp;
        private String roomId;
        private boolean isPublish;

        public StreamTempInfo(String roomId, String requestId, Set<Long> ssrc, String resId, long lastTime, int smct, int stp, int mtp, boolean isPublish) {
            this.requestId = requestId;
            // The set is kept by reference; for publish entries it is the PublishStream's own set.
            this.ssrc = ssrc;
            this.resId = resId;
            this.lastTime = lastTime;
            this.smct = smct;
            this.stp = stp;
            this.mtp = mtp;
            this.roomId = roomId;
            this.isPublish = isPublish;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public Set<Long> getSsrc() {
            return ssrc;
        }

        public String getResId() {
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }

        public int getSmct() {
            return smct;
        }

        public void setSmct(int smct) {
            this.smct = smct;
        }

        public int getStp() {
            return stp;
        }

        public void setStp(int stp) {
            this.stp = stp;
        }

        public int getMtp() {
            return mtp;
        }

        public void setMtp(int mtp) {
            this.mtp = mtp;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public boolean isPublish() {
            return isPublish;
        }

        public void setPublish(boolean publish) {
            isPublish = publish;
        }
    }

    public static long getSsrcFromUri(String uri) {
        JSONObject jsonObject = null;
        try {
            // Parses the string as a JSON object and reads its ssrc number. A missing key and
            // unparsable input both give 0, so 0 cannot be told apart from a real ssrc of 0.
            jsonObject = new JSONObject(uri);
            return jsonObject.optLong("ssrc", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * http请求信息相关
     */
    public static class HTTPRequestInfo {
        /**
         * media服务器地址
         */
        public String msa;

        public String rsid;

        /**
         * 单次请求的消耗时长
         */
        public long dur;

        /**
         * 单次请求的接口返回码
         */
        public int cod;

        public JSONObject toJson() {
            // Always returns an object; dur and cod are always present, while a null msa or rsid
            // leaves that key out, since JSONObject.put with a null value removes the mapping.
            JSONObject object = new JSONObject();
            try {
                object.put("dur", dur);
                object.put("cod", cod);
                object.put("msa", msa);
                object.put("rsid", rsid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    /**
     * Signal请求信息相关
     */
    public static class SignalRequestInfo {
        /**
         * 单次请求的消耗时长
         */
        public long dur;

        /**
         * IM 自定义Code码
         */
        public int cod;

        public JSONObject toJson() {
            // Holds just dur and cod; a JSONException is printed and the partly filled object is
            // still returned.
            JSONObject object = new JSONObject();
            try {
                object.put("dur", dur);
                object.put("cod", cod);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public static class RequestInfo {

        public List<HTTPRequestInfo> requestInfos;

        public List<SignalRequestInfo> signalRequestInfos;


        /**
         * Leaves signalRequestInfos null; the two-argument form sets both lists.
         */
        public RequestInfo(List<HTTPRequestInfo> requestInfos) {
            this.requestInfos = requestInfos;
        }

        public RequestInfo(List<HTTPRequestInfo> requestInfos, List<SignalRequestInfo> signalRequestInfos) {
            this.requestInfos = requestInfos;
            this.signalRequestInfos = signalRequestInfos;
        }
    }

    public static JSONArray httpRequest2Json(List<HTTPRequestInfo> requestInfos) {
        // Returns an empty array for a null or empty list, never null, so callers can embed the
        // result directly.
        JSONArray arr = new JSONArray();
        if (requestInfos != null && !requestInfos.isEmpty()) {
            for (HTTPRequestInfo info : requestInfos) {
                arr.put(info.toJson());
            }
            return arr;
        }

        return arr;
    }

    public static JSONArray signalRequest2Json(List<SignalRequestInfo> signalRequestInfos) {
        // Same behaviour as httpRequest2Json, for signal requests: null or empty input gives an
        // empty array.
        JSONArray arr = new JSONArray();
        if (signalRequestInfos != null && !signalRequestInfos.isEmpty()) {
            for (SignalRequestInfo info : signalRequestInfos) {
                arr.put(info.toJson());
            }
            return arr;
        }

        return arr;
    }

}
