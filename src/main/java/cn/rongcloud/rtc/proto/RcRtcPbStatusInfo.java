/*
 * Holds one protobuf message type: a status record with three int64 fields, three float fields,
 * one int32 field, five string fields and a repeated list of RCRTCPBStreamInfo entries. Data
 * enters through PARSER, whose private stream constructor reads tag by tag, or through Builder
 * setters, whose buildPartial copies values and presence bits into a new message. Each message and
 * builder keeps presence in bitField0_, where bits 0x1 through 0x800 stand for fields 1 through
 * 12. In the builder, bit 0x1000 marks whether the streams list is its own mutable copy. The outer
 * static block builds the file descriptor and accessor table when the class loads, and the
 * descriptor methods and reflective accessors read those results.
 */
package cn.rongcloud.rtc.proto;

import cn.rongcloud.rtc.proto.RcRtcPbStreamInfo.RCRTCPBStreamInfo;
import cn.rongcloud.rtc.proto.RcRtcPbStreamInfo.RCRTCPBStreamInfoOrBuilder;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder with a private constructor, so it is never instantiated; everything is reached
 * through its static members and nested types.
 */
public final class RcRtcPbStatusInfo {
    private RcRtcPbStatusInfo() {}

    /**
     * The body is empty, so the registry passed in is left unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {}

    /**
     * Read interface shared by the message and its Builder, so code can read either one through
     * one type. Each has method reports the field's presence bit. Each get method returns the
     * stored value, which is the default (0, 0F or "") when the field was never set.
     */
    public interface RCRTCPBStatusInfoOrBuilder
            extends
            MessageOrBuilder {
        boolean hasJoinTime();

        long getJoinTime();

        boolean hasReceiveTime();

        long getReceiveTime();

        boolean hasTotalBitRate();

        long getTotalBitRate();

        boolean hasAppCPUUsage();

        float getAppCPUUsage();

        boolean hasSystemCPUUsage();

        float getSystemCPUUsage();

        boolean hasSystemCPUFrequency();

        float getSystemCPUFrequency();

        boolean hasNetworkStatus();

        String getNetworkStatus();

        ByteString getNetworkStatusBytes();

        boolean hasGoogleRTTNetwork();

        int getGoogleRTTNetwork();

        boolean hasIpAddress();

        String getIpAddress();

        ByteString getIpAddressBytes();

        boolean hasUseReceiveBroadBand();

        String getUseReceiveBroadBand();

        ByteString getUseReceiveBroadBandBytes();

        boolean hasUseSendBroadBand();

        String getUseSendBroadBand();

        ByteString getUseSendBroadBandBytes();

        boolean hasPacketLossCount();

        String getPacketLossCount();

        ByteString getPacketLossCountBytes();

        /**
         * The streams accessors have no has method. An absent list reads as empty, and the indexed
         * getters take positions from 0 to getStreamsCount() - 1.
         */
        List<RCRTCPBStreamInfo>
        getStreamsList();

        RCRTCPBStreamInfo getStreams(int index);

        int getStreamsCount();

        List<? extends RCRTCPBStreamInfoOrBuilder>
        getStreamsOrBuilderList();

        RCRTCPBStreamInfoOrBuilder getStreamsOrBuilder(
                int index);
    }

    /**
     * Immutable message. Instances come only from Builder.buildPartial, from the parsing
     * constructor, or from the shared default instance made in the static block at the end of the
     * class.
     */
    public static final class RCRTCPBStatusInfo extends
            GeneratedMessage implements
            RCRTCPBStatusInfoOrBuilder {
        // Use RCRTCPBStatusInfo.newBuilder() to construct.
        private RCRTCPBStatusInfo(GeneratedMessage.Builder<?> builder) {
            // Field values are not copied here; buildPartial assigns them and the presence bits
            // after this constructor returns.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the default instance. The flag is ignored, and the fields are filled
         * afterwards by initFields in the static block.
         */
        private RCRTCPBStatusInfo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * The single empty message. mergeFrom compares against it by identity to skip merging a
         * message that has nothing set.
         */
        private static final RCRTCPBStatusInfo defaultInstance;

        public static RCRTCPBStatusInfo getDefaultInstance() {
            return defaultInstance;
        }

        public RCRTCPBStatusInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Keeps any fields whose tags this class does not handle, so writeTo emits them again and
         * no data is lost on a read-then-write round trip.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parses one message from the stream. The loop runs until readTag returns 0 or
         * parseUnknownField returns false. A scalar field that appears twice keeps its last value,
         * while every field-13 entry is appended to streams_.
         */
        private RCRTCPBStatusInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws
                InvalidProtocolBufferException {
            // Sets defaults before reading, so fields missing from the input hold 0, "" or an
            // empty list rather than null.
            initFields();
            // Local flag that records whether streams_ was replaced by a fresh ArrayList during
            // this parse, so the finally block wraps the list only in that case.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // A tag packs the field number shifted left by three bits with the wire type
                    // in the low three bits, and readTag returns 0 once the input is used up.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Java matches a switch by value, so this default sitting first does not
                        // hide the cases below it. Unrecognised tags go into the unknown-field
                        // builder.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 = (1 << 3) | 0, which is field 1 as a varint. Tags 16 and 24
                        // follow the same rule for fields 2 and 3.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            joinTime_ = input.readInt64();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000002;
                            receiveTime_ = input.readInt64();
                            break;
                        }
                        case 24: {
                            bitField0_ |= 0x00000004;
                            totalBitRate_ = input.readInt64();
                            break;
                        }
                        // Tag 37 = (4 << 3) | 5, which is field 4 as a fixed 32-bit value read as
                        // a float. Tags 45 and 53 are fields 5 and 6.
                        case 37: {
                            bitField0_ |= 0x00000008;
                            appCPUUsage_ = input.readFloat();
                            break;
                        }
                        case 45: {
                            bitField0_ |= 0x00000010;
                            systemCPUUsage_ = input.readFloat();
                            break;
                        }
                        case 53: {
                            bitField0_ |= 0x00000020;
                            systemCPUFrequency_ = input.readFloat();
                            break;
                        }
                        // Tag 58 = (7 << 3) | 2, which is a length-delimited field. The raw bytes
                        // are stored undecoded, so malformed UTF-8 does not fail the parse; the
                        // String getter decodes them later.
                        case 58: {
                            bitField0_ |= 0x00000040;
                            networkStatus_ = input.readBytes();
                            break;
                        }
                        // Tag 64 = (8 << 3) | 0, the only int32 varint field.
                        case 64: {
                            bitField0_ |= 0x00000080;
                            googleRTTNetwork_ = input.readInt32();
                            break;
                        }
                        case 74: {
                            bitField0_ |= 0x00000100;
                            ipAddress_ = input.readBytes();
                            break;
                        }
                        case 82: {
                            bitField0_ |= 0x00000200;
                            useReceiveBroadBand_ = input.readBytes();
                            break;
                        }
                        case 90: {
                            bitField0_ |= 0x00000400;
                            useSendBroadBand_ = input.readBytes();
                            break;
                        }
                        case 98: {
                            bitField0_ |= 0x00000800;
                            packetLossCount_ = input.readBytes();
                            break;
                        }
                        // Tag 106 = (13 << 3) | 2. Each occurrence is one embedded message, and
                        // the list is allocated on the first one, so a message without streams
                        // keeps the shared empty list set by initFields.
                        case 106: {
                            if ((mutable_bitField0_ & 0x00001000) !=
                                    0x00001000) {
                                streams_ = new ArrayList<RCRTCPBStreamInfo>();
                                mutable_bitField0_ |= 0x00001000;
                            }
                            // The nested message is parsed by its own PARSER with the same
                            // extension registry, and its length prefix bounds how much it reads.
                            streams_.add(input.readMessage(RCRTCPBStreamInfo.PARSER, extensionRegistry));
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches this partly filled message to the exception, so Builder.mergeFrom can
                // still merge the fields read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O failure is rethrown as the protobuf exception type, also carrying
                // the partial message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even an unfinished message has a
                // read-only streams list and a built unknown-field set.
                if ((mutable_bitField0_ & 0x00001000) == 0x00001000) {
                    streams_ = Collections.unmodifiableList(streams_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Returns the descriptor stored by the outer static block, which runs when this class is
         * loaded.
         */
        public static final Descriptor getDescriptor() {
            return RcRtcPbStatusInfo.internal_static_RCRTCPBStatusInfo_descriptor;
        }

        /**
         * The accessor table backs reflective field access. ensureFieldAccessorsInitialized binds
         * it to this class and its Builder on first use.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return RcRtcPbStatusInfo.internal_static_RCRTCPBStatusInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(RCRTCPBStatusInfo.class, Builder.class);
        }

        /**
         * Every static parseFrom and parseDelimitedFrom overload goes through this parser. Its
         * parsePartialFrom only runs the stream constructor and does not check isInitialized.
         */
        public static Parser<RCRTCPBStatusInfo> PARSER =
                new AbstractParser<RCRTCPBStatusInfo>() {
                    public RCRTCPBStatusInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws
                            InvalidProtocolBufferException {
                        return new RCRTCPBStatusInfo(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<RCRTCPBStatusInfo> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits for fields 1 to 12, with bit (1 << (n - 1)) for field n. For example, a
         * message with joinTime (0x1) and ipAddress (0x100) set holds 0x101.
         */
        private int bitField0_;
        public static final int JOINTIME_FIELD_NUMBER = 1;
        private long joinTime_;

        public boolean hasJoinTime() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getJoinTime() {
            return joinTime_;
        }

        public static final int RECEIVETIME_FIELD_NUMBER = 2;
        private long receiveTime_;

        public boolean hasReceiveTime() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public long getReceiveTime() {
            return receiveTime_;
        }

        public static final int TOTALBITRATE_FIELD_NUMBER = 3;
        private long totalBitRate_;

        public boolean hasTotalBitRate() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public long getTotalBitRate() {
            return totalBitRate_;
        }

        public static final int APPCPUUSAGE_FIELD_NUMBER = 4;
        private float appCPUUsage_;

        public boolean hasAppCPUUsage() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public float getAppCPUUsage() {
            return appCPUUsage_;
        }

        public static final int SYSTEMCPUUSAGE_FIELD_NUMBER = 5;
        private float systemCPUUsage_;

        public boolean hasSystemCPUUsage() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public float getSystemCPUUsage() {
            return systemCPUUsage_;
        }

        public static final int SYSTEMCPUFREQUENCY_FIELD_NUMBER = 6;
        private float systemCPUFrequency_;

        public boolean hasSystemCPUFrequency() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public float getSystemCPUFrequency() {
            return systemCPUFrequency_;
        }

        public static final int NETWORKSTATUS_FIELD_NUMBER = 7;
        /**
         * Holds either a String or a ByteString. The parser stores bytes and the builder may pass
         * either form, and the two getters below convert between them and cache the result.
         */
        private Object networkStatus_;

        public boolean hasNetworkStatus() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * Decodes stored bytes as UTF-8 and caches the String only when the bytes are valid.
         * Invalid bytes are decoded again on each call, and the original bytes remain for
         * getNetworkStatusBytes and writeTo.
         */
        public String getNetworkStatus() {
            Object ref = networkStatus_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs =
                        (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    networkStatus_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a stored String to UTF-8 once and caches the bytes, so getSerializedSize and
         * writeTo do not encode it on every call.
         */
        public ByteString
        getNetworkStatusBytes() {
            Object ref = networkStatus_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String)ref);
                networkStatus_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public static final int GOOGLERTTNETWORK_FIELD_NUMBER = 8;
        /**
         * Plain int32 with no conversion cache; presence is bit 0x80.
         */
        private int googleRTTNetwork_;

        public boolean hasGoogleRTTNetwork() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public int getGoogleRTTNetwork() {
            return googleRTTNetwork_;
        }

        public static final int IPADDRESS_FIELD_NUMBER = 9;
        /**
         * Same String-or-ByteString handling as networkStatus_, for field 9 with presence bit
         * 0x100.
         */
        private Object ipAddress_;

        public boolean hasIpAddress() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * Caches the decoded String only for valid UTF-8, like getNetworkStatus.
         */
        public String getIpAddress() {
            Object ref = ipAddress_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs =
                        (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    ipAddress_ = s;
                }
                return s;
            }
        }

        public ByteString
        getIpAddressBytes() {
            Object ref = ipAddress_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String)ref);
                ipAddress_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public static final int USERECEIVEBROADBAND_FIELD_NUMBER = 10;
        /**
         * Field 10 with presence bit 0x200, using the same dual String/ByteString form and caching
         * as the other string fields.
         */
        private Object useReceiveBroadBand_;

        public boolean hasUseReceiveBroadBand() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        public String getUseReceiveBroadBand() {
            Object ref = useReceiveBroadBand_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs =
                        (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    useReceiveBroadBand_ = s;
                }
                return s;
            }
        }

        public ByteString
        getUseReceiveBroadBandBytes() {
            Object ref = useReceiveBroadBand_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String)ref);
                useReceiveBroadBand_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public static final int USESENDBROADBAND_FIELD_NUMBER = 11;
        /**
         * Field 11 with presence bit 0x400, stored and converted like the other string fields.
         */
        private Object useSendBroadBand_;

        public boolean hasUseSendBroadBand() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        public String getUseSendBroadBand() {
            Object ref = useSendBroadBand_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs =
                        (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    useSendBroadBand_ = s;
                }
                return s;
            }
        }

        public ByteString
        getUseSendBroadBandBytes() {
            Object ref = useSendBroadBand_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String)ref);
                useSendBroadBand_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public static final int PACKETLOSSCOUNT_FIELD_NUMBER = 12;
        /**
         * Field 12 with presence bit 0x800. It is a string on the wire, so the count is whatever
         * text was set and is not checked as a number.
         */
        private Object packetLossCount_;

        public boolean hasPacketLossCount() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        public String getPacketLossCount() {
            Object ref = packetLossCount_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs =
                        (ByteString)ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    packetLossCount_ = s;
                }
                return s;
            }
        }

        public ByteString
        getPacketLossCountBytes() {
            Object ref = packetLossCount_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String)ref);
                packetLossCount_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public static final int STREAMS_FIELD_NUMBER = 13;
        /**
         * Read-only after parsing or building: it is either the empty list from initFields or a
         * list wrapped by Collections.unmodifiableList. The list getters below return it directly
         * without copying.
         */
        private List<RCRTCPBStreamInfo> streams_;

        public List<RCRTCPBStreamInfo> getStreamsList() {
            return streams_;
        }

        public List<? extends RCRTCPBStreamInfoOrBuilder>
        getStreamsOrBuilderList() {
            return streams_;
        }

        public int getStreamsCount() {
            return streams_.size();
        }

        /**
         * Index checks come from the list, so an out-of-range index throws
         * IndexOutOfBoundsException.
         */
        public RCRTCPBStreamInfo getStreams(int index) {
            return streams_.get(index);
        }

        public RCRTCPBStreamInfoOrBuilder getStreamsOrBuilder(
                int index) {
            return streams_.get(index);
        }

        /**
         * Puts every field at its default without touching bitField0_, so a has method still
         * reports false for each of them.
         */
        private void initFields() {
            joinTime_ = 0L;
            receiveTime_ = 0L;
            totalBitRate_ = 0L;
            appCPUUsage_ = 0F;
            systemCPUUsage_ = 0F;
            systemCPUFrequency_ = 0F;
            networkStatus_ = "";
            googleRTTNetwork_ = 0;
            ipAddress_ = "";
            useReceiveBroadBand_ = "";
            useSendBroadBand_ = "";
            packetLossCount_ = "";
            streams_ = Collections.emptyList();
        }

        /**
         * Cached result of isInitialized: -1 means not yet computed, 0 false and 1 true. Caching
         * works because the message cannot change after construction.
         */
        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }

            // The check walks only the streams entries. The message is initialized only if every
            // nested entry reports itself initialized, and the first failure stops the scan.
            for (int i = 0; i < getStreamsCount(); i++) {
                if (!getStreams(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes present fields in field-number order, then each stream entry, then the unknown
         * fields.
         */
        public void writeTo(CodedOutputStream output)
                throws
                IOException {
            // Computing the size first caches the sizes of this message and of each nested stream
            // before writing, and writeMessage needs the nested sizes for its length prefixes.
            getSerializedSize();
            // A field whose presence bit is clear writes nothing, even if the stored value differs
            // from the default.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt64(1, joinTime_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeInt64(2, receiveTime_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeInt64(3, totalBitRate_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeFloat(4, appCPUUsage_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(5, systemCPUUsage_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeFloat(6, systemCPUFrequency_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeBytes(7, getNetworkStatusBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeInt32(8, googleRTTNetwork_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeBytes(9, getIpAddressBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeBytes(10, getUseReceiveBroadBandBytes());
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeBytes(11, getUseSendBroadBandBytes());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeBytes(12, getPacketLossCountBytes());
            }
            // Each entry becomes its own field-13 record, length-prefixed; an empty list writes
            // nothing.
            for (int i = 0; i < streams_.size(); i++) {
                output.writeMessage(13, streams_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached wire size; -1 means not yet computed.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Adds tag size plus value size for each present field, plus nested entries and unknown
         * fields. For example, joinTime = 150 costs one tag byte plus the two-byte varint 0x96
         * 0x01, so 3 bytes, and every present float costs 1 + 4 = 5 bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt64Size(1, joinTime_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeInt64Size(2, receiveTime_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeInt64Size(3, totalBitRate_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeFloatSize(4, appCPUUsage_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeFloatSize(5, systemCPUUsage_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeFloatSize(6, systemCPUFrequency_);
            }
            // Sizing a string field through its bytes getter also caches the encoded form that
            // writeTo will use.
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeBytesSize(7, getNetworkStatusBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeInt32Size(8, googleRTTNetwork_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeBytesSize(9, getIpAddressBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeBytesSize(10, getUseReceiveBroadBandBytes());
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeBytesSize(11, getUseSendBroadBandBytes());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += CodedOutputStream
                        .computeBytesSize(12, getPacketLossCountBytes());
            }
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // serialized size.
            for (int i = 0; i < streams_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(13, streams_.get(i));
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        /**
         * Java serialization is handled by the superclass replacement object.
         */
        @Override
        protected Object writeReplace()
                throws
                ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Unlike parsePartialFrom, the AbstractParser parseFrom methods check isInitialized on the
         * result and throw if it fails, so an uninitialized stream entry rejects the whole
         * message.
         */
        public static RCRTCPBStatusInfo parseFrom(
                ByteString data)
                throws
                InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RCRTCPBStatusInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite
                        extensionRegistry)
                throws
                InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RCRTCPBStatusInfo parseFrom(byte[] data)
                throws
                InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RCRTCPBStatusInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite
                        extensionRegistry)
                throws
                InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RCRTCPBStatusInfo parseFrom(InputStream input)
                throws
                IOException {
            return PARSER.parseFrom(input);
        }

        public static RCRTCPBStatusInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite
                        extensionRegistry)
                throws
                IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * be read one after another from one InputStream. It returns null if the stream is already
         * at its end.
         */
        public static RCRTCPBStatusInfo parseDelimitedFrom(InputStream input)
                throws
                IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static RCRTCPBStatusInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite
                        extensionRegistry)
                throws
                IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static RCRTCPBStatusInfo parseFrom(
                CodedInputStream input)
                throws
                IOException {
            return PARSER.parseFrom(input);
        }

        public static RCRTCPBStatusInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite
                        extensionRegistry)
                throws
                IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Starts an empty builder. The prototype variant copies only the fields present in the
         * prototype, through mergeFrom.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(RCRTCPBStatusInfo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder tied to a parent builder, so its changes are reported upward through onChanged.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of the message, with its own copies of every field and its own
         * bitField0_. The streams live either in a plain list or, once nested builders are
         * requested, in streamsBuilder_. Every streams method checks which of the two is active
         * and uses only that one.
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements RCRTCPBStatusInfoOrBuilder {
            public static final Descriptor getDescriptor() {
                return RcRtcPbStatusInfo.internal_static_RCRTCPBStatusInfo_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return RcRtcPbStatusInfo.internal_static_RCRTCPBStatusInfo_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(RCRTCPBStatusInfo.class, Builder.class);
            }

            // Construct using RcRtcPbStatusInfo.RCRTCPBStatusInfo.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When the superclass flag alwaysUseFieldBuilders is set, the streams field builder is
             * created at once rather than on first request.
             */
            private void maybeForceBuilderInitialization() {
                if (RCRTCPBStatusInfo.alwaysUseFieldBuilders) {
                    getStreamsFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets every scalar and string field to its default and clears its presence bit. The
             * streams list is replaced by the shared empty list, or the field builder is emptied
             * if one exists.
             */
            public Builder clear() {
                super.clear();
                joinTime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                receiveTime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                totalBitRate_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000004);
                appCPUUsage_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000008);
                systemCPUUsage_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000010);
                systemCPUFrequency_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000020);
                networkStatus_ = "";
                bitField0_ = (bitField0_ & ~0x00000040);
                googleRTTNetwork_ = 0;
                bitField0_ = (bitField0_ & ~0x00000080);
                ipAddress_ = "";
                bitField0_ = (bitField0_ & ~0x00000100);
                useReceiveBroadBand_ = "";
                bitField0_ = (bitField0_ & ~0x00000200);
                useSendBroadBand_ = "";
                bitField0_ = (bitField0_ & ~0x00000400);
                packetLossCount_ = "";
                bitField0_ = (bitField0_ & ~0x00000800);
                if (streamsBuilder_ == null) {
                    streams_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00001000);
                } else {
                    streamsBuilder_.clear();
                }
                return this;
            }

            /**
             * Copies by building a partial message and merging it into a new builder. Because
             * buildPartial freezes this builder's streams list, the next change to streams here
             * makes a fresh copy first.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptor
            getDescriptorForType() {
                return RcRtcPbStatusInfo.internal_static_RCRTCPBStatusInfo_descriptor;
            }

            public RCRTCPBStatusInfo getDefaultInstanceForType() {
                return RCRTCPBStatusInfo.getDefaultInstance();
            }

            /**
             * Same as buildPartial, but throws if any stream entry is not initialized.
             */
            public RCRTCPBStatusInfo build() {
                RCRTCPBStatusInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Scalar and string values are copied whether or not they are set, and only the
             * presence bits decide has. Unset fields still hold defaults because clear and the
             * clear methods reset them. For example, builder bits 0x1105 give message bits 0x105,
             * since the list bit 0x1000 is not copied.
             */
            public RCRTCPBStatusInfo buildPartial() {
                RCRTCPBStatusInfo result = new RCRTCPBStatusInfo(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.joinTime_ = joinTime_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.receiveTime_ = receiveTime_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.totalBitRate_ = totalBitRate_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.appCPUUsage_ = appCPUUsage_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.systemCPUUsage_ = systemCPUUsage_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.systemCPUFrequency_ = systemCPUFrequency_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.networkStatus_ = networkStatus_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.googleRTTNetwork_ = googleRTTNetwork_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.ipAddress_ = ipAddress_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.useReceiveBroadBand_ = useReceiveBroadBand_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.useSendBroadBand_ = useSendBroadBand_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.packetLossCount_ = packetLossCount_;
                // The plain list is wrapped read-only and shared with the message. The builder's
                // ownership bit is cleared so that a later edit copies the list rather than
                // changing the built message.
                if (streamsBuilder_ == null) {
                    if (((bitField0_ & 0x00001000) ==
                            0x00001000)) {
                        streams_ = Collections.unmodifiableList(streams_);
                        bitField0_ = (bitField0_ & ~0x00001000);
                    }
                    result.streams_ = streams_;
                } else {
                    result.streams_ = streamsBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                // onBuilt is the superclass hook that runs after each build.
                onBuilt();
                return result;
            }

            /**
             * A message of this type goes to the typed merge below, and any other Message goes to
             * the superclass's reflective merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof RCRTCPBStatusInfo) {
                    return mergeFrom((RCRTCPBStatusInfo)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Fields present in other overwrite this builder's values, absent ones are left
             * untouched, stream entries are appended after the existing ones, and unknown fields
             * are merged.
             */
            public Builder mergeFrom(RCRTCPBStatusInfo other) {
                if (other == RCRTCPBStatusInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasJoinTime()) {
                    setJoinTime(other.getJoinTime());
                }
                if (other.hasReceiveTime()) {
                    setReceiveTime(other.getReceiveTime());
                }
                if (other.hasTotalBitRate()) {
                    setTotalBitRate(other.getTotalBitRate());
                }
                if (other.hasAppCPUUsage()) {
                    setAppCPUUsage(other.getAppCPUUsage());
                }
                if (other.hasSystemCPUUsage()) {
                    setSystemCPUUsage(other.getSystemCPUUsage());
                }
                if (other.hasSystemCPUFrequency()) {
                    setSystemCPUFrequency(other.getSystemCPUFrequency());
                }
                // The string fields are copied in their raw form, String or ByteString, so no
                // encoding or decoding happens during the merge.
                if (other.hasNetworkStatus()) {
                    bitField0_ |= 0x00000040;
                    networkStatus_ = other.networkStatus_;
                    onChanged();
                }
                if (other.hasGoogleRTTNetwork()) {
                    setGoogleRTTNetwork(other.getGoogleRTTNetwork());
                }
                if (other.hasIpAddress()) {
                    bitField0_ |= 0x00000100;
                    ipAddress_ = other.ipAddress_;
                    onChanged();
                }
                if (other.hasUseReceiveBroadBand()) {
                    bitField0_ |= 0x00000200;
                    useReceiveBroadBand_ = other.useReceiveBroadBand_;
                    onChanged();
                }
                if (other.hasUseSendBroadBand()) {
                    bitField0_ |= 0x00000400;
                    useSendBroadBand_ = other.useSendBroadBand_;
                    onChanged();
                }
                if (other.hasPacketLossCount()) {
                    bitField0_ |= 0x00000800;
                    packetLossCount_ = other.packetLossCount_;
                    onChanged();
                }
                // Plain-list mode. If this builder has no entries, it adopts other's read-only
                // list and clears the ownership bit; otherwise it copies its own list once and
                // appends. For example, 2 entries here and 3 in other give 5, with this builder's
                // two first.
                if (streamsBuilder_ == null) {
                    if (!other.streams_.isEmpty()) {
                        if (streams_.isEmpty()) {
                            streams_ = other.streams_;
                            bitField0_ = (bitField0_ & ~0x00001000);
                        } else {
                            ensureStreamsIsMutable();
                            streams_.addAll(other.streams_);
                        }
                        onChanged();
                    }
                } else {
                    // Field-builder mode. An empty field builder is discarded and replaced by
                    // other's list, and it is recreated only when alwaysUseFieldBuilders is set;
                    // otherwise the entries are appended through it.
                    if (!other.streams_.isEmpty()) {
                        if (streamsBuilder_.isEmpty()) {
                            streamsBuilder_.dispose();
                            streamsBuilder_ = null;
                            streams_ = other.streams_;
                            bitField0_ = (bitField0_ & ~0x00001000);
                            streamsBuilder_ = RCRTCPBStatusInfo.alwaysUseFieldBuilders ?
                                    getStreamsFieldBuilder() :
                                    null;
                        } else {
                            streamsBuilder_.addAllMessages(other.streams_);
                        }
                    }
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Not cached, because the builder can change between calls. It gives the same
             * per-entry result as the message's check.
             */
            public final boolean isInitialized() {
                for (int i = 0; i < getStreamsCount(); i++) {
                    if (!getStreams(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a complete message and merges it. On a parse error, the finally block still
             * merges whatever was read before the failure and then rethrows, so the builder can
             * hold partial data after an exception.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws
                    IOException {
                RCRTCPBStatusInfo parsedMessage = null;
                try {
                    parsedMessage =
                            PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage =
                            (RCRTCPBStatusInfo)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Same bit layout as the message for fields 1 to 12. Here bit 0x1000 additionally
             * means streams_ is this builder's own mutable ArrayList.
             */
            private int bitField0_;
            private long joinTime_;

            public boolean hasJoinTime() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public long getJoinTime() {
                return joinTime_;
            }

            /**
             * Each setter sets the presence bit and the value, then calls onChanged so that a
             * parent builder, if any, learns of the change.
             */
            public Builder setJoinTime(long value) {
                bitField0_ |= 0x00000001;
                joinTime_ = value;
                onChanged();
                return this;
            }

            /**
             * Clearing resets the value to 0 and drops the bit, so buildPartial will not mark the
             * field present.
             */
            public Builder clearJoinTime() {
                bitField0_ = (bitField0_ & ~0x00000001);
                joinTime_ = 0L;
                onChanged();
                return this;
            }

            private long receiveTime_;

            public boolean hasReceiveTime() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public long getReceiveTime() {
                return receiveTime_;
            }

            public Builder setReceiveTime(long value) {
                bitField0_ |= 0x00000002;
                receiveTime_ = value;
                onChanged();
                return this;
            }

            public Builder clearReceiveTime() {
                bitField0_ = (bitField0_ & ~0x00000002);
                receiveTime_ = 0L;
                onChanged();
                return this;
            }

            private long totalBitRate_;

            public boolean hasTotalBitRate() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public long getTotalBitRate() {
                return totalBitRate_;
            }

            public Builder setTotalBitRate(long value) {
                bitField0_ |= 0x00000004;
                totalBitRate_ = value;
                onChanged();
                return this;
            }

            public Builder clearTotalBitRate() {
                bitField0_ = (bitField0_ & ~0x00000004);
                totalBitRate_ = 0L;
                onChanged();
                return this;
            }

            private float appCPUUsage_;

            public boolean hasAppCPUUsage() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public float getAppCPUUsage() {
                return appCPUUsage_;
            }

            public Builder setAppCPUUsage(float value) {
                bitField0_ |= 0x00000008;
                appCPUUsage_ = value;
                onChanged();
                return this;
            }

            public Builder clearAppCPUUsage() {
                bitField0_ = (bitField0_ & ~0x00000008);
                appCPUUsage_ = 0F;
                onChanged();
                return this;
            }

            private float systemCPUUsage_;

            public boolean hasSystemCPUUsage() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public float getSystemCPUUsage() {
                return systemCPUUsage_;
            }

            public Builder setSystemCPUUsage(float value) {
                bitField0_ |= 0x00000010;
                systemCPUUsage_ = value;
                onChanged();
                return this;
            }

            public Builder clearSystemCPUUsage() {
                bitField0_ = (bitField0_ & ~0x00000010);
                systemCPUUsage_ = 0F;
                onChanged();
                return this;
            }

            private float systemCPUFrequency_;

            public boolean hasSystemCPUFrequency() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public float getSystemCPUFrequency() {
                return systemCPUFrequency_;
            }

            public Builder setSystemCPUFrequency(float value) {
                bitField0_ |= 0x00000020;
                systemCPUFrequency_ = value;
                onChanged();
                return this;
            }

            public Builder clearSystemCPUFrequency() {
                bitField0_ = (bitField0_ & ~0x00000020);
                systemCPUFrequency_ = 0F;
                onChanged();
                return this;
            }

            /**
             * Starts as "" to match the message default, with the presence bit clear.
             */
            private Object networkStatus_ = "";

            public boolean hasNetworkStatus() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            /**
             * Unlike the message getter, this decodes and caches the String even when the bytes
             * are not valid UTF-8, so the original bytes are replaced by the decoded text.
             */
            public String getNetworkStatus() {
                Object ref = networkStatus_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString)ref).toStringUtf8();
                    networkStatus_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getNetworkStatusBytes() {
                Object ref = networkStatus_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String)ref);
                    networkStatus_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            /**
             * A null value throws before anything changes, so the bit and the old value stay as
             * they were.
             */
            public Builder setNetworkStatus(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                networkStatus_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the default instance's value, which initFields set to "", and clears the
             * presence bit.
             */
            public Builder clearNetworkStatus() {
                bitField0_ = (bitField0_ & ~0x00000040);
                networkStatus_ = getDefaultInstance().getNetworkStatus();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes as given without a UTF-8 check; they are decoded only when the
             * String getter is called.
             */
            public Builder setNetworkStatusBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                networkStatus_ = value;
                onChanged();
                return this;
            }

            private int googleRTTNetwork_;

            public boolean hasGoogleRTTNetwork() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public int getGoogleRTTNetwork() {
                return googleRTTNetwork_;
            }

            /**
             * Any int is accepted, including negatives, which the int32 varint encoding writes as
             * ten bytes.
             */
            public Builder setGoogleRTTNetwork(int value) {
                bitField0_ |= 0x00000080;
                googleRTTNetwork_ = value;
                onChanged();
                return this;
            }

            public Builder clearGoogleRTTNetwork() {
                bitField0_ = (bitField0_ & ~0x00000080);
                googleRTTNetwork_ = 0;
                onChanged();
                return this;
            }

            /**
             * Builder copy of field 9, handled like networkStatus_, with bit 0x100.
             */
            private Object ipAddress_ = "";

            public boolean hasIpAddress() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            public String getIpAddress() {
                Object ref = ipAddress_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString)ref).toStringUtf8();
                    ipAddress_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getIpAddressBytes() {
                Object ref = ipAddress_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String)ref);
                    ipAddress_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public Builder setIpAddress(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                ipAddress_ = value;
                onChanged();
                return this;
            }

            public Builder clearIpAddress() {
                bitField0_ = (bitField0_ & ~0x00000100);
                ipAddress_ = getDefaultInstance().getIpAddress();
                onChanged();
                return this;
            }

            public Builder setIpAddressBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                ipAddress_ = value;
                onChanged();
                return this;
            }

            /**
             * Builder copy of field 10 with bit 0x200; its setters, clearer and converting getters
             * work as for networkStatus_.
             */
            private Object useReceiveBroadBand_ = "";

            public boolean hasUseReceiveBroadBand() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            public String getUseReceiveBroadBand() {
                Object ref = useReceiveBroadBand_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString)ref).toStringUtf8();
                    useReceiveBroadBand_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getUseReceiveBroadBandBytes() {
                Object ref = useReceiveBroadBand_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String)ref);
                    useReceiveBroadBand_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public Builder setUseReceiveBroadBand(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000200;
                useReceiveBroadBand_ = value;
                onChanged();
                return this;
            }

            public Builder clearUseReceiveBroadBand() {
                bitField0_ = (bitField0_ & ~0x00000200);
                useReceiveBroadBand_ = getDefaultInstance().getUseReceiveBroadBand();
                onChanged();
                return this;
            }

            public Builder setUseReceiveBroadBandBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000200;
                useReceiveBroadBand_ = value;
                onChanged();
                return this;
            }

            /**
             * Builder copy of field 11 with bit 0x400, handled the same way.
             */
            private Object useSendBroadBand_ = "";

            public boolean hasUseSendBroadBand() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            public String getUseSendBroadBand() {
                Object ref = useSendBroadBand_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString)ref).toStringUtf8();
                    useSendBroadBand_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getUseSendBroadBandBytes() {
                Object ref = useSendBroadBand_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String)ref);
                    useSendBroadBand_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public Builder setUseSendBroadBand(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                useSendBroadBand_ = value;
                onChanged();
                return this;
            }

            public Builder clearUseSendBroadBand() {
                bitField0_ = (bitField0_ & ~0x00000400);
                useSendBroadBand_ = getDefaultInstance().getUseSendBroadBand();
                onChanged();
                return this;
            }

            public Builder setUseSendBroadBandBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                useSendBroadBand_ = value;
                onChanged();
                return this;
            }

            /**
             * Builder copy of field 12 with bit 0x800, handled the same way.
             */
            private Object packetLossCount_ = "";

            public boolean hasPacketLossCount() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }

            public String getPacketLossCount() {
                Object ref = packetLossCount_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString)ref).toStringUtf8();
                    packetLossCount_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getPacketLossCountBytes() {
                Object ref = packetLossCount_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String)ref);
                    packetLossCount_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public Builder setPacketLossCount(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000800;
                packetLossCount_ = value;
                onChanged();
                return this;
            }

            public Builder clearPacketLossCount() {
                bitField0_ = (bitField0_ & ~0x00000800);
                packetLossCount_ = getDefaultInstance().getPacketLossCount();
                onChanged();
                return this;
            }

            public Builder setPacketLossCountBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000800;
                packetLossCount_ = value;
                onChanged();
                return this;
            }

            /**
             * Starts as the shared immutable empty list, with ownership bit 0x1000 clear.
             */
            private List<RCRTCPBStreamInfo> streams_ = Collections.emptyList();

            /**
             * Copy-on-write guard: the first edit copies the list into a new ArrayList and sets
             * the ownership bit, and later edits change that copy in place. It is needed because
             * streams_ may be a read-only list shared with a built or merged message.
             */
            private void ensureStreamsIsMutable() {
                if (!((bitField0_ & 0x00001000) ==
                        0x00001000)) {
                    streams_ = new ArrayList<RCRTCPBStreamInfo>(streams_);
                    bitField0_ |= 0x00001000;
                }
            }

            /**
             * Stays null until getStreamsFieldBuilder is called. After that streams_ is null and
             * every streams operation goes through this field builder.
             */
            private RepeatedFieldBuilder<RCRTCPBStreamInfo, RCRTCPBStreamInfo.Builder, RCRTCPBStreamInfoOrBuilder> streamsBuilder_;

            /**
             * The read-only wrapper stops callers from editing the list directly and skipping the
             * copy-on-write step.
             */
            public List<RCRTCPBStreamInfo> getStreamsList() {
                if (streamsBuilder_ == null) {
                    return Collections.unmodifiableList(streams_);
                } else {
                    return streamsBuilder_.getMessageList();
                }
            }

            public int getStreamsCount() {
                if (streamsBuilder_ == null) {
                    return streams_.size();
                } else {
                    return streamsBuilder_.getCount();
                }
            }

            public RCRTCPBStreamInfo getStreams(int index) {
                if (streamsBuilder_ == null) {
                    return streams_.get(index);
                } else {
                    return streamsBuilder_.getMessage(index);
                }
            }

            /**
             * In plain-list mode a null value throws before any change. The index must already
             * exist, or the list's set throws.
             */
            public Builder setStreams(
                    int index, RCRTCPBStreamInfo value) {
                if (streamsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStreamsIsMutable();
                    streams_.set(index, value);
                    onChanged();
                } else {
                    streamsBuilder_.setMessage(index, value);
                }
                return this;
            }

            /**
             * The given builder is built right away, so later edits to that builder do not reach
             * the stored entry.
             */
            public Builder setStreams(
                    int index, RCRTCPBStreamInfo.Builder builderForValue) {
                if (streamsBuilder_ == null) {
                    ensureStreamsIsMutable();
                    streams_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    streamsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Appends at the end; in plain-list mode a null value throws before the list is
             * copied.
             */
            public Builder addStreams(RCRTCPBStreamInfo value) {
                if (streamsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStreamsIsMutable();
                    streams_.add(value);
                    onChanged();
                } else {
                    streamsBuilder_.addMessage(value);
                }
                return this;
            }

            /**
             * Inserts at index and shifts later entries up by one; valid indexes run from 0 to
             * getStreamsCount().
             */
            public Builder addStreams(
                    int index, RCRTCPBStreamInfo value) {
                if (streamsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStreamsIsMutable();
                    streams_.add(index, value);
                    onChanged();
                } else {
                    streamsBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addStreams(
                    RCRTCPBStreamInfo.Builder builderForValue) {
                if (streamsBuilder_ == null) {
                    ensureStreamsIsMutable();
                    streams_.add(builderForValue.build());
                    onChanged();
                } else {
                    streamsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addStreams(
                    int index, RCRTCPBStreamInfo.Builder builderForValue) {
                if (streamsBuilder_ == null) {
                    ensureStreamsIsMutable();
                    streams_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    streamsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Copies the list once if needed and then appends each value from the Iterable in
             * order.
             */
            public Builder addAllStreams(
                    Iterable<? extends RCRTCPBStreamInfo> values) {
                if (streamsBuilder_ == null) {
                    ensureStreamsIsMutable();
                    GeneratedMessage.Builder.addAll(
                            values, streams_);
                    onChanged();
                } else {
                    streamsBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * Replaces the list with the shared empty list instead of emptying it in place, so a
             * list shared with a built message stays unchanged.
             */
            public Builder clearStreams() {
                if (streamsBuilder_ == null) {
                    streams_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00001000);
                    onChanged();
                } else {
                    streamsBuilder_.clear();
                }
                return this;
            }

            /**
             * Removes the entry at index and shifts later ones down; an out-of-range index throws
             * from the list.
             */
            public Builder removeStreams(int index) {
                if (streamsBuilder_ == null) {
                    ensureStreamsIsMutable();
                    streams_.remove(index);
                    onChanged();
                } else {
                    streamsBuilder_.remove(index);
                }
                return this;
            }

            /**
             * Asking for a nested builder switches this builder to field-builder mode for good,
             * since getStreamsFieldBuilder never sets streamsBuilder_ back to null.
             */
            public RCRTCPBStreamInfo.Builder getStreamsBuilder(
                    int index) {
                return getStreamsFieldBuilder().getBuilder(index);
            }

            public RCRTCPBStreamInfoOrBuilder getStreamsOrBuilder(
                    int index) {
                if (streamsBuilder_ == null) {
                    return streams_.get(index);
                } else {
                    return streamsBuilder_.getMessageOrBuilder(index);
                }
            }

            public List<? extends RCRTCPBStreamInfoOrBuilder>
            getStreamsOrBuilderList() {
                if (streamsBuilder_ != null) {
                    return streamsBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(streams_);
                }
            }

            /**
             * Appends a builder that starts from the default RCRTCPBStreamInfo. Later edits to
             * that builder show up in the next build.
             */
            public RCRTCPBStreamInfo.Builder addStreamsBuilder() {
                return getStreamsFieldBuilder().addBuilder(
                        RCRTCPBStreamInfo.getDefaultInstance());
            }

            public RCRTCPBStreamInfo.Builder addStreamsBuilder(
                    int index) {
                return getStreamsFieldBuilder().addBuilder(
                        index, RCRTCPBStreamInfo.getDefaultInstance());
            }

            public List<RCRTCPBStreamInfo.Builder>
            getStreamsBuilderList() {
                return getStreamsFieldBuilder().getBuilderList();
            }

            /**
             * Creates the field builder lazily from the current list. It passes whether the list
             * is owned, so the field builder knows whether it may modify it, and passes the parent
             * and the clean state. streams_ is then set to null so no code reads the stale list.
             */
            private RepeatedFieldBuilder<RCRTCPBStreamInfo, RCRTCPBStreamInfo.Builder, RCRTCPBStreamInfoOrBuilder> getStreamsFieldBuilder() {
                if (streamsBuilder_ == null) {
                    streamsBuilder_ = new RepeatedFieldBuilder<RCRTCPBStreamInfo, RCRTCPBStreamInfo.Builder, RCRTCPBStreamInfoOrBuilder>(
                            streams_,
                            ((bitField0_ & 0x00001000) ==
                                    0x00001000),
                            getParentForChildren(),
                            isClean());
                    streams_ = null;
                }
                return streamsBuilder_;
            }
        }

        static {
            // Runs at class load. initFields fills the defaults, because the noInit constructor
            // left the fields unset.
            defaultInstance = new RCRTCPBStatusInfo(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Both are null until the outer static block's assigner stores them.
     */
    private static Descriptor internal_static_RCRTCPBStatusInfo_descriptor;
    private static
    FieldAccessorTable internal_static_RCRTCPBStatusInfo_fieldAccessorTable;

    public static FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static FileDescriptor descriptor;

    static {
        // Serialized file descriptor for the message schema, given as string pieces and parsed by
        // the library call below.
        String[] descriptorData = {
                "\n\033rc_rtc_pb_status_info.proto\032\033rc_rtc_pb" +
                        "_stream_info.proto\"\322\002\n\021RCRTCPBStatusInfo\022" +
                        "\020\n\010joinTime\030\001 \001(\003\022\023\n\013receiveTime\030\002 \001(\003\022\024" +
                        "\n\014totalBitRate\030\003 \001(\003\022\023\n\013appCPUUsage\030\004 \001(" +
                        "\002\022\026\n\016systemCPUUsage\030\005 \001(\002\022\032\n\022systemCPUFr" +
                        "equency\030\006 \001(\002\022\025\n\rnetworkStatus\030\007 \001(\t\022\030\n\020" +
                        "googleRTTNetwork\030\010 \001(\005\022\021\n\tipAddress\030\t \001(" +
                        "\t\022\033\n\023useReceiveBroadBand\030\n \001(\t\022\030\n\020useSend" +
                        "BroadBand\030\013 \001(\t\022\027\n\017packetLossCount\030\014 \001(\t" +
                        "\022#\n\007streams\030\r \003(\0132\022.RCRTCPBStreamInfo"
        };
        // Callback that runs once the library has built the file descriptor. It stores the root,
        // takes its first message type and builds the accessor table. Returning null means no
        // extension registry is needed.
        FileDescriptor.InternalDescriptorAssigner assigner =
                new FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            FileDescriptor root) {
                        descriptor = root;
                        internal_static_RCRTCPBStatusInfo_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names are field names in descriptor order. Each one is matched
                        // reflectively to the get, set, has and clear methods of the same name, so
                        // renaming a method breaks reflective access.
                        internal_static_RCRTCPBStatusInfo_fieldAccessorTable = new
                                FieldAccessorTable(
                                internal_static_RCRTCPBStatusInfo_descriptor,
                                new String[]{"JoinTime", "ReceiveTime", "TotalBitRate", "AppCPUUsage", "SystemCPUUsage", "SystemCPUFrequency", "NetworkStatus", "GoogleRTTNetwork", "IpAddress", "UseReceiveBroadBand", "UseSendBroadBand", "PacketLossCount", "Streams",});
                        return null;
                    }
                };
        // Passing the stream-info descriptor as a dependency lets field 13 resolve its message
        // type. Calling its getDescriptor also loads that class first.
        FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[]{
                cn.rongcloud.rtc.proto.RcRtcPbStreamInfo.getDescriptor(),
        }, assigner);
    }
}
