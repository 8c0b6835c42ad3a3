/*
 * Defines one protocol buffer message of sixteen stream fields, such as a track id, codec strings,
 * rates, timings and counters, along with its builder and the file descriptor that backs
 * reflection. Bytes enter through PARSER, which runs the stream-reading constructor to fill
 * fields, presence bits and unknown fields. Outgoing data goes through writeTo, which reuses the
 * size that getSerializedSize caches. Message instances never change once built; all mutation
 * happens in the Builder, and buildPartial copies values and presence bits into a new message. The
 * static block at the end must run before any descriptor or reflective accessor is used, and
 * trackId is the only field the initialization checks require.
 */
package cn.rongcloud.rtc.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.ObjectStreamException;

/**
 * Outer holder class: it only carries static descriptor state and nested types and is never
 * instantiated, since its only constructor is private and empty.
 */
public final class RcRtcPbStreamInfo {
    private RcRtcPbStreamInfo() {
    }

    /**
     * The file declares no extensions, so this adds nothing to the registry; callers may still
     * pass a registry to the parse methods, and it is simply handed through to parseUnknownField.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }

    /**
     * Read-only view shared by the immutable message and its Builder, so code that only inspects
     * values can take either one. Every field has a has method that reports presence separately
     * from the value; string fields also expose a ByteString getter that returns the raw UTF-8
     * form used on the wire.
     */
    public interface RCRTCPBStreamInfoOrBuilder
            extends MessageOrBuilder {

        /**
         * required string trackId = 1;
         */
        boolean hasTrackId();

        /**
         * required string trackId = 1;
         */
        String getTrackId();

        /**
         * required string trackId = 1;
         */
        ByteString
        getTrackIdBytes();

        /**
         * optional string codeName = 2;
         */
        boolean hasCodeName();

        /**
         * optional string codeName = 2;
         */
        String getCodeName();

        /**
         * optional string codeName = 2;
         */
        ByteString
        getCodeNameBytes();

        /**
         * optional string volume = 3;
         */
        boolean hasVolume();

        /**
         * optional string volume = 3;
         */
        String getVolume();

        /**
         * optional string volume = 3;
         */
        ByteString
        getVolumeBytes();

        /**
         * optional int32 samplingRate = 4;
         */
        boolean hasSamplingRate();

        /**
         * optional int32 samplingRate = 4;
         */
        int getSamplingRate();

        /**
         * optional float bitRate = 5;
         */
        boolean hasBitRate();

        /**
         * optional float bitRate = 5;
         */
        float getBitRate();

        /**
         * optional float packetLossRate = 6;
         */
        boolean hasPacketLossRate();

        /**
         * optional float packetLossRate = 6;
         */
        float getPacketLossRate();

        /**
         * optional int32 frameRate = 7;
         */
        boolean hasFrameRate();

        /**
         * optional int32 frameRate = 7;
         */
        int getFrameRate();

        /**
         * optional string resolution = 8;
         */
        boolean hasResolution();

        /**
         * optional string resolution = 8;
         */
        String getResolution();

        /**
         * optional string resolution = 8;
         */
        ByteString
        getResolutionBytes();

        /**
         * optional int64 blockTime = 9;
         */
        boolean hasBlockTime();

        /**
         * optional int64 blockTime = 9;
         */
        long getBlockTime();

        /**
         * optional int32 jitterData = 10;
         */
        boolean hasJitterData();

        /**
         * optional int32 jitterData = 10;
         */
        int getJitterData();

        /**
         * optional string nAckCount = 11;
         */
        boolean hasNAckCount();

        /**
         * optional string nAckCount = 11;
         */
        String getNAckCount();

        /**
         * optional string nAckCount = 11;
         */
        ByteString
        getNAckCountBytes();

        /**
         * optional string pliCount = 12;
         */
        boolean hasPliCount();

        /**
         * optional string pliCount = 12;
         */
        String getPliCount();

        /**
         * optional string pliCount = 12;
         */
        ByteString
        getPliCountBytes();

        /**
         * optional int64 googleRTTTotalTime = 13;
         */
        boolean hasGoogleRTTTotalTime();

        /**
         * optional int64 googleRTTTotalTime = 13;
         */
        long getGoogleRTTTotalTime();

        /**
         * optional int32 isReceiveFirstFrameRate = 14;
         */
        boolean hasIsReceiveFirstFrameRate();

        /**
         * optional int32 isReceiveFirstFrameRate = 14;
         */
        int getIsReceiveFirstFrameRate();

        /**
         * optional string codeType = 15;
         */
        boolean hasCodeType();

        /**
         * optional string codeType = 15;
         */
        String getCodeType();

        /**
         * optional string codeType = 15;
         */
        ByteString
        getCodeTypeBytes();

        /**
         * optional int32 isEnabled = 16;
         */
        boolean hasIsEnabled();

        /**
         * optional int32 isEnabled = 16;
         */
        int getIsEnabled();
    }

    /**
     * Protobuf type {@code RCRTCPBStreamInfo}
     */
    public static final class RCRTCPBStreamInfo extends
            GeneratedMessage
            implements RCRTCPBStreamInfoOrBuilder {
        // Use RCRTCPBStreamInfo.newBuilder() to construct.
        private RCRTCPBStreamInfo(GeneratedMessage.Builder<?> builder) {
            // The base builder constructor receives the builder, and the message keeps the
            // builder's unknown-field set as its own, so tags this type does not know about
            // survive a build and are written back out by writeTo.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only by the static initializer to make the default instance; it skips the builder
         * path, leaves every field at its Java default and sets no presence bits, and initFields
         * must then be called to turn the string fields into empty strings instead of null.
         */
        private RCRTCPBStreamInfo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty message returned for getDefaultInstance; it has no presence bits, so
         * hasTrackId is false and isInitialized returns false on it.
         */
        private static final RCRTCPBStreamInfo defaultInstance;

        public static RCRTCPBStreamInfo getDefaultInstance() {
            return defaultInstance;
        }

        public RCRTCPBStreamInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds every tag read during parsing that matches none of the sixteen known fields;
         * getSerializedSize counts it and writeTo emits it after the known fields, so unknown data
         * makes a round trip without loss.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private RCRTCPBStreamInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Sets defaults before reading, so any field that is absent from the input still reads
            // as an empty string or zero rather than null.
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                // Each tag follows the standard protobuf encoding (field number << 3) | wire type;
                // for example 10 is field 1 with wire type 2 (length-delimited) and 45 is field 5
                // with wire type 5 (fixed 32-bit). A field that appears twice keeps the later
                // value, because each case simply overwrites.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        // A tag of 0 is what readTag returns at the end of the input, so it ends
                        // the loop normally.
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Tags that match no case are stored in the local unknown-field
                            // builder; parseUnknownField returns false for an end-group tag, which
                            // also stops the loop. The default case appears first in the switch,
                            // but Java matches on the case value, not on position.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            // Setting the presence bit before reading means hasTrackId turns true
                            // even when the stored string is empty. The bytes are kept raw here,
                            // and UTF-8 decoding waits until getTrackId is first called.
                            bitField0_ |= 0x00000001;
                            trackId_ = input.readBytes();
                            break;
                        }
                        case 18: {
                            bitField0_ |= 0x00000002;
                            codeName_ = input.readBytes();
                            break;
                        }
                        case 26: {
                            bitField0_ |= 0x00000004;
                            volume_ = input.readBytes();
                            break;
                        }
                        // Tag 32 is field 4 as a varint; readInt32 sign-extends, so a negative
                        // sender value comes back negative even though it took ten bytes on the
                        // wire.
                        case 32: {
                            bitField0_ |= 0x00000008;
                            samplingRate_ = input.readInt32();
                            break;
                        }
                        // Tag 45 is 5 << 3 | 5: bitRate arrives as exactly four little-endian
                        // bytes in IEEE float form, not as a varint, and the packetLossRate tag 53
                        // that follows uses the same layout.
                        case 45: {
                            bitField0_ |= 0x00000010;
                            bitRate_ = input.readFloat();
                            break;
                        }
                        case 53: {
                            bitField0_ |= 0x00000020;
                            packetLossRate_ = input.readFloat();
                            break;
                        }
                        case 56: {
                            bitField0_ |= 0x00000040;
                            frameRate_ = input.readInt32();
                            break;
                        }
                        case 66: {
                            bitField0_ |= 0x00000080;
                            resolution_ = input.readBytes();
                            break;
                        }
                        // Tag 72 is field 9 as a varint read into a long; googleRTTTotalTime at
                        // tag 104 uses the same 64-bit path.
                        case 72: {
                            bitField0_ |= 0x00000100;
                            blockTime_ = input.readInt64();
                            break;
                        }
                        case 80: {
                            bitField0_ |= 0x00000200;
                            jitterData_ = input.readInt32();
                            break;
                        }
                        case 90: {
                            bitField0_ |= 0x00000400;
                            nAckCount_ = input.readBytes();
                            break;
                        }
                        case 98: {
                            bitField0_ |= 0x00000800;
                            pliCount_ = input.readBytes();
                            break;
                        }
                        case 104: {
                            bitField0_ |= 0x00001000;
                            googleRTTTotalTime_ = input.readInt64();
                            break;
                        }
                        case 112: {
                            bitField0_ |= 0x00002000;
                            isReceiveFirstFrameRate_ = input.readInt32();
                            break;
                        }
                        case 122: {
                            bitField0_ |= 0x00004000;
                            codeType_ = input.readBytes();
                            break;
                        }
                        // Tag 128 is 16 << 3 | 0. It is the one tag here too large for a single
                        // varint byte, so it takes two bytes on the wire.
                        case 128: {
                            bitField0_ |= 0x00008000;
                            isEnabled_ = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message travels with the exception, so a caller such as
                // Builder.mergeFrom(CodedInputStream, ...) can still merge whatever fields were
                // read before the bad data.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Any other I/O failure is rethrown as InvalidProtocolBufferException with the
                // same message text, again carrying the partial message, so callers only need to
                // handle one exception type.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message handed out
                // through the exception has a built, immutable unknown-field set instead of a
                // null.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            // This value is only assigned in the outer static block's descriptor assigner; it
            // stays null until that block has run.
            return RcRtcPbStreamInfo.internal_static_RCRTCPBStreamInfo_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // The reflective accessor table is bound lazily on first use;
            // ensureFieldAccessorsInitialized matches the camel-case names listed in the outer
            // static block against this class's and the Builder's methods.
            return RcRtcPbStreamInfo.internal_static_RCRTCPBStreamInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RCRTCPBStreamInfo.class, Builder.class);
        }

        /**
         * Shared parser instance. Its parseFrom variants, inherited from AbstractParser, check
         * isInitialized and throw if trackId is missing, while parsePartialFrom returns whatever
         * was read without that check.
         */
        public static Parser<RCRTCPBStreamInfo> PARSER =
                new AbstractParser<RCRTCPBStreamInfo>() {
                    @Override
                    public RCRTCPBStreamInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        // Each call builds a fresh message straight from the stream and makes no
                        // required-field check here; that check is left to the caller or to the
                        // inherited parse methods.
                        return new RCRTCPBStreamInfo(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<RCRTCPBStreamInfo> getParserForType() {
            // Returns the same static PARSER for every instance, so generic code holding only a
            // Message can parse more of the same type.
            return PARSER;
        }

        /**
         * Presence flags: bit n-1 stands for field n, from 0x00000001 for trackId up to 0x00008000
         * for isEnabled. For example, a message holding only trackId, samplingRate and isEnabled
         * has 0x00008009.
         */
        private int bitField0_;
        public static final int TRACKID_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a ByteString; the two getters swap the cached form lazily, so
         * the conversion cost is paid at most once per direction in the common case.
         */
        private Object trackId_;

        /**
         * required string trackId = 1;
         */
        @Override
        public boolean hasTrackId() {
            // Presence is read from the bit alone, so a trackId deliberately set to an empty
            // string still reports true, while the default empty value reports false.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * required string trackId = 1;
         */
        @Override
        public String getTrackId() {
            // Returns the String directly if it has already been decoded; otherwise it decodes the
            // stored bytes as UTF-8.
            Object ref = trackId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                // The decoded String is cached only when the bytes are valid UTF-8. With invalid
                // bytes the field keeps its original ByteString, so reserializing writes the exact
                // bytes that came in, and every call decodes again, with replacement characters.
                if (bs.isValidUtf8()) {
                    trackId_ = s;
                }
                return s;
            }
        }

        /**
         * required string trackId = 1;
         */
        @Override
        public ByteString
        getTrackIdBytes() {
            // The reverse conversion: a String value is encoded to UTF-8 once and the ByteString
            // replaces it in the field, so the later size computation and writeTo reuse the same
            // bytes.
            Object ref = trackId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                // Caching overwrites the String form, so a later getTrackId will decode again; the
                // two getters can keep swapping the stored form, but the value they return does
                // not change.
                trackId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int CODENAME_FIELD_NUMBER = 2;
        private Object codeName_;

        /**
         * optional string codeName = 2;
         */
        @Override
        public boolean hasCodeName() {
            // Uses the same presence-bit test and the same lazy String/ByteString caching as
            // trackId, with bit 0x00000002; codeName is optional, so isInitialized never looks at
            // it.
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * optional string codeName = 2;
         */
        @Override
        public String getCodeName() {
            Object ref = codeName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    codeName_ = s;
                }
                return s;
            }
        }

        /**
         * optional string codeName = 2;
         */
        @Override
        public ByteString
        getCodeNameBytes() {
            Object ref = codeName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                codeName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int VOLUME_FIELD_NUMBER = 3;
        private Object volume_;

        /**
         * optional string volume = 3;
         */
        @Override
        public boolean hasVolume() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * optional string volume = 3;
         */
        @Override
        public String getVolume() {
            Object ref = volume_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    volume_ = s;
                }
                return s;
            }
        }

        /**
         * optional string volume = 3;
         */
        @Override
        public ByteString
        getVolumeBytes() {
            Object ref = volume_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                volume_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SAMPLINGRATE_FIELD_NUMBER = 4;
        /**
         * Int fields default to 0, so hasSamplingRate is the only way to tell an explicit 0 from a
         * value the sender never set.
         */
        private int samplingRate_;

        /**
         * optional int32 samplingRate = 4;
         */
        @Override
        public boolean hasSamplingRate() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * optional int32 samplingRate = 4;
         */
        @Override
        public int getSamplingRate() {
            return samplingRate_;
        }

        public static final int BITRATE_FIELD_NUMBER = 5;
        /**
         * Float fields have no lazy conversion; the value read at tag 45 is returned as it is,
         * including NaN or infinities if the sender wrote them.
         */
        private float bitRate_;

        /**
         * optional float bitRate = 5;
         */
        @Override
        public boolean hasBitRate() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * optional float bitRate = 5;
         */
        @Override
        public float getBitRate() {
            return bitRate_;
        }

        public static final int PACKETLOSSRATE_FIELD_NUMBER = 6;
        private float packetLossRate_;

        /**
         * optional float packetLossRate = 6;
         */
        @Override
        public boolean hasPacketLossRate() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        /**
         * optional float packetLossRate = 6;
         */
        @Override
        public float getPacketLossRate() {
            return packetLossRate_;
        }

        public static final int FRAMERATE_FIELD_NUMBER = 7;
        private int frameRate_;

        /**
         * optional int32 frameRate = 7;
         */
        @Override
        public boolean hasFrameRate() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * optional int32 frameRate = 7;
         */
        @Override
        public int getFrameRate() {
            return frameRate_;
        }

        public static final int RESOLUTION_FIELD_NUMBER = 8;
        private Object resolution_;

        /**
         * optional string resolution = 8;
         */
        @Override
        public boolean hasResolution() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        /**
         * optional string resolution = 8;
         */
        @Override
        public String getResolution() {
            Object ref = resolution_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    resolution_ = s;
                }
                return s;
            }
        }

        /**
         * optional string resolution = 8;
         */
        @Override
        public ByteString
        getResolutionBytes() {
            Object ref = resolution_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                resolution_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int BLOCKTIME_FIELD_NUMBER = 9;
        /**
         * Kept as a 64-bit long because it is read with readInt64; narrowing it to int would
         * silently drop high bits for values beyond the int range.
         */
        private long blockTime_;

        /**
         * optional int64 blockTime = 9;
         */
        @Override
        public boolean hasBlockTime() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * optional int64 blockTime = 9;
         */
        @Override
        public long getBlockTime() {
            return blockTime_;
        }

        public static final int JITTERDATA_FIELD_NUMBER = 10;
        private int jitterData_;

        /**
         * optional int32 jitterData = 10;
         */
        @Override
        public boolean hasJitterData() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        /**
         * optional int32 jitterData = 10;
         */
        @Override
        public int getJitterData() {
            return jitterData_;
        }

        public static final int NACKCOUNT_FIELD_NUMBER = 11;
        /**
         * Despite the name, this field is declared as a string on the wire and uses the same
         * String/ByteString caching as trackId; a caller that needs a number has to parse the text
         * itself.
         */
        private Object nAckCount_;

        /**
         * optional string nAckCount = 11;
         */
        @Override
        public boolean hasNAckCount() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        /**
         * optional string nAckCount = 11;
         */
        @Override
        public String getNAckCount() {
            Object ref = nAckCount_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    nAckCount_ = s;
                }
                return s;
            }
        }

        /**
         * optional string nAckCount = 11;
         */
        @Override
        public ByteString
        getNAckCountBytes() {
            Object ref = nAckCount_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                nAckCount_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PLICOUNT_FIELD_NUMBER = 12;
        private Object pliCount_;

        /**
         * optional string pliCount = 12;
         */
        @Override
        public boolean hasPliCount() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        /**
         * optional string pliCount = 12;
         */
        @Override
        public String getPliCount() {
            Object ref = pliCount_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    pliCount_ = s;
                }
                return s;
            }
        }

        /**
         * optional string pliCount = 12;
         */
        @Override
        public ByteString
        getPliCountBytes() {
            Object ref = pliCount_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                pliCount_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int GOOGLERTTTOTALTIME_FIELD_NUMBER = 13;
        private long googleRTTTotalTime_;

        /**
         * optional int64 googleRTTTotalTime = 13;
         */
        @Override
        public boolean hasGoogleRTTTotalTime() {
            return ((bitField0_ & 0x00001000) == 0x00001000);
        }

        /**
         * optional int64 googleRTTTotalTime = 13;
         */
        @Override
        public long getGoogleRTTTotalTime() {
            return googleRTTTotalTime_;
        }

        public static final int ISRECEIVEFIRSTFRAMERATE_FIELD_NUMBER = 14;
        private int isReceiveFirstFrameRate_;

        /**
         * optional int32 isReceiveFirstFrameRate = 14;
         */
        @Override
        public boolean hasIsReceiveFirstFrameRate() {
            return ((bitField0_ & 0x00002000) == 0x00002000);
        }

        /**
         * optional int32 isReceiveFirstFrameRate = 14;
         */
        @Override
        public int getIsReceiveFirstFrameRate() {
            return isReceiveFirstFrameRate_;
        }

        public static final int CODETYPE_FIELD_NUMBER = 15;
        private Object codeType_;

        /**
         * optional string codeType = 15;
         */
        @Override
        public boolean hasCodeType() {
            return ((bitField0_ & 0x00004000) == 0x00004000);
        }

        /**
         * optional string codeType = 15;
         */
        @Override
        public String getCodeType() {
            Object ref = codeType_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    codeType_ = s;
                }
                return s;
            }
        }

        /**
         * optional string codeType = 15;
         */
        @Override
        public ByteString
        getCodeTypeBytes() {
            Object ref = codeType_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                codeType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int ISENABLED_FIELD_NUMBER = 16;
        private int isEnabled_;

        /**
         * optional int32 isEnabled = 16;
         */
        @Override
        public boolean hasIsEnabled() {
            return ((bitField0_ & 0x00008000) == 0x00008000);
        }

        /**
         * optional int32 isEnabled = 16;
         */
        @Override
        public int getIsEnabled() {
            return isEnabled_;
        }

        /**
         * Default values for every field: string fields become empty strings, numeric ones become
         * zero. Presence bits are not touched, so after this every has method still returns false.
         */
        private void initFields() {
            trackId_ = "";
            codeName_ = "";
            volume_ = "";
            samplingRate_ = 0;
            bitRate_ = 0F;
            packetLossRate_ = 0F;
            frameRate_ = 0;
            resolution_ = "";
            blockTime_ = 0L;
            jitterData_ = 0;
            nAckCount_ = "";
            pliCount_ = "";
            googleRTTTotalTime_ = 0L;
            isReceiveFirstFrameRate_ = 0;
            codeType_ = "";
            isEnabled_ = 0;
        }

        /**
         * Three-state cache for isInitialized: -1 means not yet computed, 0 means a required field
         * is missing, and 1 means the check passed. Repeated calls therefore cost one byte
         * comparison.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }

            // trackId is the only required field, so it is the only one checked; a message with
            // every optional field set but no trackId still fails, and the result is cached as 0.
            if (!hasTrackId()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            // Computing the size first fills memoizedSerializedSize and, through the getXBytes
            // calls, turns every string field into its cached ByteString, so the writes below
            // reuse those bytes instead of encoding again.
            getSerializedSize();
            // Fields are written in ascending field-number order and only when their presence bit
            // is set, so unset fields take no bytes at all, not even a zero.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getTrackIdBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getCodeNameBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBytes(3, getVolumeBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeInt32(4, samplingRate_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(5, bitRate_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeFloat(6, packetLossRate_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeInt32(7, frameRate_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeBytes(8, getResolutionBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeInt64(9, blockTime_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeInt32(10, jitterData_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeBytes(11, getNAckCountBytes());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeBytes(12, getPliCountBytes());
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                output.writeInt64(13, googleRTTTotalTime_);
            }
            if (((bitField0_ & 0x00002000) == 0x00002000)) {
                output.writeInt32(14, isReceiveFirstFrameRate_);
            }
            if (((bitField0_ & 0x00004000) == 0x00004000)) {
                output.writeBytes(15, getCodeTypeBytes());
            }
            if (((bitField0_ & 0x00008000) == 0x00008000)) {
                output.writeInt32(16, isEnabled_);
            }
            // Unknown fields go last, after all known fields, which matches the order
            // getSerializedSize counts them.
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached byte count; -1 means not computed yet. Caching is sound because a built message
         * never changes its fields or its presence bits.
         */
        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            // Once computed, the size is returned without walking the fields again, so calling it
            // twice, as writeTo does, costs little.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // A length-delimited field costs one tag byte, a varint length and the payload.
                // For example, trackId "a1" costs 1 + 1 + 2 = 4 bytes.
                size += CodedOutputStream
                        .computeBytesSize(1, getTrackIdBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getCodeNameBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getVolumeBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                // Varint size depends on the value: samplingRate 48000 lies between 2^14 and 2^21,
                // so it needs 3 bytes plus 1 tag byte, 4 in all. A negative int32 is sign-extended
                // to 10 bytes, so -1 costs 11.
                size += CodedOutputStream
                        .computeInt32Size(4, samplingRate_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                // A float always costs its tag plus 4 fixed bytes, here 1 + 4 = 5, whatever its
                // value.
                size += CodedOutputStream
                        .computeFloatSize(5, bitRate_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeFloatSize(6, packetLossRate_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeInt32Size(7, frameRate_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeBytesSize(8, getResolutionBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeInt64Size(9, blockTime_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeInt32Size(10, jitterData_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeBytesSize(11, getNAckCountBytes());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += CodedOutputStream
                        .computeBytesSize(12, getPliCountBytes());
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                size += CodedOutputStream
                        .computeInt64Size(13, googleRTTTotalTime_);
            }
            if (((bitField0_ & 0x00002000) == 0x00002000)) {
                size += CodedOutputStream
                        .computeInt32Size(14, isReceiveFirstFrameRate_);
            }
            if (((bitField0_ & 0x00004000) == 0x00004000)) {
                size += CodedOutputStream
                        .computeBytesSize(15, getCodeTypeBytes());
            }
            if (((bitField0_ & 0x00008000) == 0x00008000)) {
                // Field 16's tag needs two varint bytes, so isEnabled set to 1 costs 2 + 1 = 3
                // bytes, one more than a field numbered 15 or lower would cost.
                size += CodedOutputStream
                        .computeInt32Size(16, isEnabled_);
            }
            // Adds the bytes of unknown fields kept from parsing, so the total matches exactly
            // what writeTo emits.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            // Delegates to the base class, which for Java serialization replaces this object with
            // a form that holds its protobuf bytes, so the stream format follows the wire encoding
            // instead of the private fields.
            return super.writeReplace();
        }

        public static RCRTCPBStreamInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            // All the parseFrom overloads route through PARSER; through AbstractParser they reject
            // input that lacks trackId with an InvalidProtocolBufferException, unlike
            // Builder.mergeFrom, which accepts it.
            return PARSER.parseFrom(data);
        }

        public static RCRTCPBStreamInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RCRTCPBStreamInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RCRTCPBStreamInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RCRTCPBStreamInfo parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }

        public static RCRTCPBStreamInfo parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static RCRTCPBStreamInfo parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            // Reads a varint length prefix before the message body, so several messages can share
            // one stream; at a clean end of stream AbstractParser returns null instead of
            // throwing.
            return PARSER.parseDelimitedFrom(input);
        }

        public static RCRTCPBStreamInfo parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static RCRTCPBStreamInfo parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }

        public static RCRTCPBStreamInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            // Each call returns a new, independent builder with every field at its default and no
            // presence bits.
            return Builder.create();
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(RCRTCPBStreamInfo prototype) {
            // Starts from a copy of the prototype's set fields and unknown fields; because
            // mergeFrom skips the shared default instance, newBuilder(getDefaultInstance()) gives
            // a plain empty builder.
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            // A builder tied to a parent builder; onChanged calls in the setters let the base
            // class notify that parent when this builder changes.
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code RCRTCPBStreamInfo}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements RCRTCPBStreamInfoOrBuilder {
            /**
             * Same descriptor as the message's getDescriptor; it depends on the outer static block
             * having assigned it.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return RcRtcPbStreamInfo.internal_static_RCRTCPBStreamInfo_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return RcRtcPbStreamInfo.internal_static_RCRTCPBStreamInfo_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                RCRTCPBStreamInfo.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                // The base class keeps the parent so edits made through this builder can be
                // reported upward.
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (RCRTCPBStreamInfo.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Builder clear() {
                // Each field goes back to its default and its presence bit is cleared one at a
                // time; after this the builder fails isInitialized until trackId is set again.
                super.clear();
                trackId_ = "";
                bitField0_ = (bitField0_ & ~0x00000001);
                codeName_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                volume_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                samplingRate_ = 0;
                bitField0_ = (bitField0_ & ~0x00000008);
                bitRate_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000010);
                packetLossRate_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000020);
                frameRate_ = 0;
                bitField0_ = (bitField0_ & ~0x00000040);
                resolution_ = "";
                bitField0_ = (bitField0_ & ~0x00000080);
                blockTime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000100);
                jitterData_ = 0;
                bitField0_ = (bitField0_ & ~0x00000200);
                nAckCount_ = "";
                bitField0_ = (bitField0_ & ~0x00000400);
                pliCount_ = "";
                bitField0_ = (bitField0_ & ~0x00000800);
                googleRTTTotalTime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00001000);
                isReceiveFirstFrameRate_ = 0;
                bitField0_ = (bitField0_ & ~0x00002000);
                codeType_ = "";
                bitField0_ = (bitField0_ & ~0x00004000);
                isEnabled_ = 0;
                bitField0_ = (bitField0_ & ~0x00008000);
                return this;
            }

            @Override
            public Builder clone() {
                // Clones by building a partial message and merging it into a fresh builder, so the
                // copy gets the same values and presence bits but does not share the later edits
                // of the original.
                return create().mergeFrom(buildPartial());
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return RcRtcPbStreamInfo.internal_static_RCRTCPBStreamInfo_descriptor;
            }

            @Override
            public RCRTCPBStreamInfo getDefaultInstanceForType() {
                return RCRTCPBStreamInfo.getDefaultInstance();
            }

            @Override
            public RCRTCPBStreamInfo build() {
                // Unlike buildPartial, this refuses a message without trackId, throwing the
                // exception the base class creates from the result.
                RCRTCPBStreamInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public RCRTCPBStreamInfo buildPartial() {
                // The new message takes this builder's unknown fields through the constructor; the
                // known fields are copied one by one below.
                RCRTCPBStreamInfo result =
                        new RCRTCPBStreamInfo(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // Values are copied whether or not their bit is set; an unset field is still at
                // its default, and to_bitField0_ carries over only the bits that were actually
                // set, so has methods on the result agree with the builder.
                result.trackId_ = trackId_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.codeName_ = codeName_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.volume_ = volume_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.samplingRate_ = samplingRate_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.bitRate_ = bitRate_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.packetLossRate_ = packetLossRate_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.frameRate_ = frameRate_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.resolution_ = resolution_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.blockTime_ = blockTime_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.jitterData_ = jitterData_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.nAckCount_ = nAckCount_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.pliCount_ = pliCount_;
                if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
                    to_bitField0_ |= 0x00001000;
                }
                result.googleRTTTotalTime_ = googleRTTTotalTime_;
                if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
                    to_bitField0_ |= 0x00002000;
                }
                result.isReceiveFirstFrameRate_ = isReceiveFirstFrameRate_;
                if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
                    to_bitField0_ |= 0x00004000;
                }
                result.codeType_ = codeType_;
                if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
                    to_bitField0_ |= 0x00008000;
                }
                result.isEnabled_ = isEnabled_;
                // The presence bits are assigned once, after all values have been copied; until
                // then the result reports no fields as present.
                result.bitField0_ = to_bitField0_;
                // Lets the base class know a message was built from this builder's current state.
                onBuilt();
                return result;
            }

            @Override
            public Builder mergeFrom(Message other) {
                // Same type merges field by field; any other Message type falls back to the base
                // class's descriptor-driven merge.
                if (other instanceof RCRTCPBStreamInfo) {
                    return mergeFrom((RCRTCPBStreamInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(RCRTCPBStreamInfo other) {
                // Merging the shared empty instance changes nothing, so this identity check skips
                // the field walk; an equal but separate empty message goes through the loop and
                // still changes nothing.
                if (other == RCRTCPBStreamInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasTrackId()) {
                    bitField0_ |= 0x00000001;
                    // String fields copy the other message's stored object as it is, String or
                    // ByteString, so merging does no UTF-8 conversion, and only fields present in
                    // the other message overwrite this builder's values.
                    trackId_ = other.trackId_;
                    onChanged();
                }
                if (other.hasCodeName()) {
                    bitField0_ |= 0x00000002;
                    codeName_ = other.codeName_;
                    onChanged();
                }
                if (other.hasVolume()) {
                    bitField0_ |= 0x00000004;
                    volume_ = other.volume_;
                    onChanged();
                }
                if (other.hasSamplingRate()) {
                    // Numeric fields go through their setters, which set the presence bit and call
                    // onChanged, the same effect the string branches reach by hand.
                    setSamplingRate(other.getSamplingRate());
                }
                if (other.hasBitRate()) {
                    setBitRate(other.getBitRate());
                }
                if (other.hasPacketLossRate()) {
                    setPacketLossRate(other.getPacketLossRate());
                }
                if (other.hasFrameRate()) {
                    setFrameRate(other.getFrameRate());
                }
                if (other.hasResolution()) {
                    bitField0_ |= 0x00000080;
                    resolution_ = other.resolution_;
                    onChanged();
                }
                if (other.hasBlockTime()) {
                    setBlockTime(other.getBlockTime());
                }
                if (other.hasJitterData()) {
                    setJitterData(other.getJitterData());
                }
                if (other.hasNAckCount()) {
                    bitField0_ |= 0x00000400;
                    nAckCount_ = other.nAckCount_;
                    onChanged();
                }
                if (other.hasPliCount()) {
                    bitField0_ |= 0x00000800;
                    pliCount_ = other.pliCount_;
                    onChanged();
                }
                if (other.hasGoogleRTTTotalTime()) {
                    setGoogleRTTTotalTime(other.getGoogleRTTTotalTime());
                }
                if (other.hasIsReceiveFirstFrameRate()) {
                    setIsReceiveFirstFrameRate(other.getIsReceiveFirstFrameRate());
                }
                if (other.hasCodeType()) {
                    bitField0_ |= 0x00004000;
                    codeType_ = other.codeType_;
                    onChanged();
                }
                if (other.hasIsEnabled()) {
                    setIsEnabled(other.getIsEnabled());
                }
                // Unknown fields are merged instead of replaced, so tags kept from earlier parses
                // or merges stay next to the new ones.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            @Override
            public final boolean isInitialized() {
                // Same rule as the message's check but not cached, because the builder's fields
                // can change between calls.
                if (!hasTrackId()) {

                    return false;
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                RCRTCPBStreamInfo parsedMessage = null;
                try {
                    // Parses without the required-field check and merges the result; in this path
                    // a message missing trackId does not fail until build is called.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // On a parse error the partial message from the exception is kept so the
                    // finally block can still merge the fields read so far before the exception
                    // propagates.
                    parsedMessage = (RCRTCPBStreamInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        // Runs on success and on failure, so after an error this builder holds
                        // every field decoded before the bad byte.
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * The builder's own presence bits, laid out as in the message, so buildPartial can
             * copy them bit for bit.
             */
            private int bitField0_;

            private Object trackId_ = "";

            /**
             * required string trackId = 1;
             */
            @Override
            public boolean hasTrackId() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * required string trackId = 1;
             */
            @Override
            public String getTrackId() {
                Object ref = trackId_;
                // Unlike the message, the builder caches the decoded String every time, even for
                // invalid UTF-8, so after this call the original bytes are replaced by the decoded
                // text with its replacement characters.
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    trackId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * required string trackId = 1;
             */
            @Override
            public ByteString
            getTrackIdBytes() {
                Object ref = trackId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    trackId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * required string trackId = 1;
             */
            public Builder setTrackId(
                    String value) {
                // Null is rejected at once, so the field can never hold null and later getters or
                // size computations never see it.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                trackId_ = value;
                onChanged();
                return this;
            }

            /**
             * required string trackId = 1;
             */
            public Builder clearTrackId() {
                bitField0_ = (bitField0_ & ~0x00000001);
                // Clearing restores the default instance's value, an empty string, and drops the
                // presence bit, so the builder no longer passes isInitialized.
                trackId_ = getDefaultInstance().getTrackId();
                onChanged();
                return this;
            }

            /**
             * required string trackId = 1;
             */
            public Builder setTrackIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                // The bytes are stored without a UTF-8 check; they are written out exactly as
                // given, and the check only matters when getTrackId decodes them.
                trackId_ = value;
                onChanged();
                return this;
            }

            private Object codeName_ = "";

            /**
             * optional string codeName = 2;
             */
            @Override
            public boolean hasCodeName() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * optional string codeName = 2;
             */
            @Override
            public String getCodeName() {
                Object ref = codeName_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    codeName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string codeName = 2;
             */
            @Override
            public ByteString
            getCodeNameBytes() {
                Object ref = codeName_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    codeName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string codeName = 2;
             */
            public Builder setCodeName(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                codeName_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string codeName = 2;
             */
            public Builder clearCodeName() {
                bitField0_ = (bitField0_ & ~0x00000002);
                codeName_ = getDefaultInstance().getCodeName();
                onChanged();
                return this;
            }

            /**
             * optional string codeName = 2;
             */
            public Builder setCodeNameBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                codeName_ = value;
                onChanged();
                return this;
            }

            private Object volume_ = "";

            /**
             * optional string volume = 3;
             */
            @Override
            public boolean hasVolume() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * optional string volume = 3;
             */
            @Override
            public String getVolume() {
                Object ref = volume_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    volume_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string volume = 3;
             */
            @Override
            public ByteString
            getVolumeBytes() {
                Object ref = volume_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    volume_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string volume = 3;
             */
            public Builder setVolume(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                volume_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string volume = 3;
             */
            public Builder clearVolume() {
                bitField0_ = (bitField0_ & ~0x00000004);
                volume_ = getDefaultInstance().getVolume();
                onChanged();
                return this;
            }

            /**
             * optional string volume = 3;
             */
            public Builder setVolumeBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                volume_ = value;
                onChanged();
                return this;
            }

            private int samplingRate_;

            /**
             * optional int32 samplingRate = 4;
             */
            @Override
            public boolean hasSamplingRate() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * optional int32 samplingRate = 4;
             */
            @Override
            public int getSamplingRate() {
                return samplingRate_;
            }

            /**
             * optional int32 samplingRate = 4;
             */
            public Builder setSamplingRate(int value) {
                // Any int is accepted, including 0 and negatives; the bit set here is what makes
                // the value count as present, so set to 0 differs from cleared.
                bitField0_ |= 0x00000008;
                samplingRate_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 samplingRate = 4;
             */
            public Builder clearSamplingRate() {
                bitField0_ = (bitField0_ & ~0x00000008);
                // Resets to 0 and drops the bit; writeTo then leaves field 4 out entirely.
                samplingRate_ = 0;
                onChanged();
                return this;
            }

            private float bitRate_;

            /**
             * optional float bitRate = 5;
             */
            @Override
            public boolean hasBitRate() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            /**
             * optional float bitRate = 5;
             */
            @Override
            public float getBitRate() {
                return bitRate_;
            }

            /**
             * optional float bitRate = 5;
             */
            public Builder setBitRate(float value) {
                bitField0_ |= 0x00000010;
                bitRate_ = value;
                onChanged();
                return this;
            }

            /**
             * optional float bitRate = 5;
             */
            public Builder clearBitRate() {
                bitField0_ = (bitField0_ & ~0x00000010);
                bitRate_ = 0F;
                onChanged();
                return this;
            }

            private float packetLossRate_;

            /**
             * optional float packetLossRate = 6;
             */
            @Override
            public boolean hasPacketLossRate() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            /**
             * optional float packetLossRate = 6;
             */
            @Override
            public float getPacketLossRate() {
                return packetLossRate_;
            }

            /**
             * optional float packetLossRate = 6;
             */
            public Builder setPacketLossRate(float value) {
                bitField0_ |= 0x00000020;
                packetLossRate_ = value;
                onChanged();
                return this;
            }

            /**
             * optional float packetLossRate = 6;
             */
            public Builder clearPacketLossRate() {
                bitField0_ = (bitField0_ & ~0x00000020);
                packetLossRate_ = 0F;
                onChanged();
                return this;
            }

            private int frameRate_;

            /**
             * optional int32 frameRate = 7;
             */
            @Override
            public boolean hasFrameRate() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            /**
             * optional int32 frameRate = 7;
             */
            @Override
            public int getFrameRate() {
                return frameRate_;
            }

            /**
             * optional int32 frameRate = 7;
             */
            public Builder setFrameRate(int value) {
                bitField0_ |= 0x00000040;
                frameRate_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 frameRate = 7;
             */
            public Builder clearFrameRate() {
                bitField0_ = (bitField0_ & ~0x00000040);
                frameRate_ = 0;
                onChanged();
                return this;
            }

            private Object resolution_ = "";

            /**
             * optional string resolution = 8;
             */
            @Override
            public boolean hasResolution() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            /**
             * optional string resolution = 8;
             */
            @Override
            public String getResolution() {
                Object ref = resolution_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    resolution_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string resolution = 8;
             */
            @Override
            public ByteString
            getResolutionBytes() {
                Object ref = resolution_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    resolution_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string resolution = 8;
             */
            public Builder setResolution(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                resolution_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string resolution = 8;
             */
            public Builder clearResolution() {
                bitField0_ = (bitField0_ & ~0x00000080);
                resolution_ = getDefaultInstance().getResolution();
                onChanged();
                return this;
            }

            /**
             * optional string resolution = 8;
             */
            public Builder setResolutionBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                resolution_ = value;
                onChanged();
                return this;
            }

            private long blockTime_;

            /**
             * optional int64 blockTime = 9;
             */
            @Override
            public boolean hasBlockTime() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            /**
             * optional int64 blockTime = 9;
             */
            @Override
            public long getBlockTime() {
                return blockTime_;
            }

            /**
             * optional int64 blockTime = 9;
             */
            public Builder setBlockTime(long value) {
                bitField0_ |= 0x00000100;
                blockTime_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 blockTime = 9;
             */
            public Builder clearBlockTime() {
                bitField0_ = (bitField0_ & ~0x00000100);
                blockTime_ = 0L;
                onChanged();
                return this;
            }

            private int jitterData_;

            /**
             * optional int32 jitterData = 10;
             */
            @Override
            public boolean hasJitterData() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            /**
             * optional int32 jitterData = 10;
             */
            @Override
            public int getJitterData() {
                return jitterData_;
            }

            /**
             * optional int32 jitterData = 10;
             */
            public Builder setJitterData(int value) {
                bitField0_ |= 0x00000200;
                jitterData_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 jitterData = 10;
             */
            public Builder clearJitterData() {
                bitField0_ = (bitField0_ & ~0x00000200);
                jitterData_ = 0;
                onChanged();
                return this;
            }

            private Object nAckCount_ = "";

            /**
             * optional string nAckCount = 11;
             */
            @Override
            public boolean hasNAckCount() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            /**
             * optional string nAckCount = 11;
             */
            @Override
            public String getNAckCount() {
                Object ref = nAckCount_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    nAckCount_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string nAckCount = 11;
             */
            @Override
            public ByteString
            getNAckCountBytes() {
                Object ref = nAckCount_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    nAckCount_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string nAckCount = 11;
             */
            public Builder setNAckCount(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                nAckCount_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string nAckCount = 11;
             */
            public Builder clearNAckCount() {
                bitField0_ = (bitField0_ & ~0x00000400);
                nAckCount_ = getDefaultInstance().getNAckCount();
                onChanged();
                return this;
            }

            /**
             * optional string nAckCount = 11;
             */
            public Builder setNAckCountBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                nAckCount_ = value;
                onChanged();
                return this;
            }

            private Object pliCount_ = "";

            /**
             * optional string pliCount = 12;
             */
            @Override
            public boolean hasPliCount() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }

            /**
             * optional string pliCount = 12;
             */
            @Override
            public String getPliCount() {
                Object ref = pliCount_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    pliCount_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string pliCount = 12;
             */
            @Override
            public ByteString
            getPliCountBytes() {
                Object ref = pliCount_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    pliCount_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string pliCount = 12;
             */
            public Builder setPliCount(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000800;
                pliCount_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string pliCount = 12;
             */
            public Builder clearPliCount() {
                bitField0_ = (bitField0_ & ~0x00000800);
                pliCount_ = getDefaultInstance().getPliCount();
                onChanged();
                return this;
            }

            /**
             * optional string pliCount = 12;
             */
            public Builder setPliCountBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000800;
                pliCount_ = value;
                onChanged();
                return this;
            }

            private long googleRTTTotalTime_;

            /**
             * optional int64 googleRTTTotalTime = 13;
             */
            @Override
            public boolean hasGoogleRTTTotalTime() {
                return ((bitField0_ & 0x00001000) == 0x00001000);
            }

            /**
             * optional int64 googleRTTTotalTime = 13;
             */
            @Override
            public long getGoogleRTTTotalTime() {
                return googleRTTTotalTime_;
            }

            /**
             * optional int64 googleRTTTotalTime = 13;
             */
            public Builder setGoogleRTTTotalTime(long value) {
                bitField0_ |= 0x00001000;
                googleRTTTotalTime_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 googleRTTTotalTime = 13;
             */
            public Builder clearGoogleRTTTotalTime() {
                bitField0_ = (bitField0_ & ~0x00001000);
                googleRTTTotalTime_ = 0L;
                onChanged();
                return this;
            }

            private int isReceiveFirstFrameRate_;

            /**
             * optional int32 isReceiveFirstFrameRate = 14;
             */
            @Override
            public boolean hasIsReceiveFirstFrameRate() {
                return ((bitField0_ & 0x00002000) == 0x00002000);
            }

            /**
             * optional int32 isReceiveFirstFrameRate = 14;
             */
            @Override
            public int getIsReceiveFirstFrameRate() {
                return isReceiveFirstFrameRate_;
            }

            /**
             * optional int32 isReceiveFirstFrameRate = 14;
             */
            public Builder setIsReceiveFirstFrameRate(int value) {
                bitField0_ |= 0x00002000;
                isReceiveFirstFrameRate_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 isReceiveFirstFrameRate = 14;
             */
            public Builder clearIsReceiveFirstFrameRate() {
                bitField0_ = (bitField0_ & ~0x00002000);
                isReceiveFirstFrameRate_ = 0;
                onChanged();
                return this;
            }

            private Object codeType_ = "";

            /**
             * optional string codeType = 15;
             */
            @Override
            public boolean hasCodeType() {
                return ((bitField0_ & 0x00004000) == 0x00004000);
            }

            /**
             * optional string codeType = 15;
             */
            @Override
            public String getCodeType() {
                Object ref = codeType_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    codeType_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string codeType = 15;
             */
            @Override
            public ByteString
            getCodeTypeBytes() {
                Object ref = codeType_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    codeType_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string codeType = 15;
             */
            public Builder setCodeType(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00004000;
                codeType_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string codeType = 15;
             */
            public Builder clearCodeType() {
                bitField0_ = (bitField0_ & ~0x00004000);
                codeType_ = getDefaultInstance().getCodeType();
                onChanged();
                return this;
            }

            /**
             * optional string codeType = 15;
             */
            public Builder setCodeTypeBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00004000;
                codeType_ = value;
                onChanged();
                return this;
            }

            private int isEnabled_;

            /**
             * optional int32 isEnabled = 16;
             */
            @Override
            public boolean hasIsEnabled() {
                return ((bitField0_ & 0x00008000) == 0x00008000);
            }

            /**
             * optional int32 isEnabled = 16;
             */
            @Override
            public int getIsEnabled() {
                return isEnabled_;
            }

            /**
             * optional int32 isEnabled = 16;
             */
            public Builder setIsEnabled(int value) {
                bitField0_ |= 0x00008000;
                isEnabled_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 isEnabled = 16;
             */
            public Builder clearIsEnabled() {
                // Last field: clearing drops bit 0x00008000 so field 16 and its two-byte tag are
                // left out of the output.
                bitField0_ = (bitField0_ & ~0x00008000);
                isEnabled_ = 0;
                onChanged();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:RCRTCPBStreamInfo)
        }

        static {
            // The default instance is made through the no-init constructor so it needs no builder,
            // and the descriptor is not touched during class setup.
            defaultInstance = new RCRTCPBStreamInfo(true);
            // Without this call the string fields of the default instance would be null, and its
            // getters would fail on the ByteString cast.
            defaultInstance.initFields();
        }

        // @@protoc_insertion_point(class_scope:RCRTCPBStreamInfo)
    }

    /**
     * Both fields stay null until the assigner below runs inside the static block, and every
     * descriptor or reflection call in the nested classes reads them.
     */
    private static Descriptors.Descriptor
            internal_static_RCRTCPBStreamInfo_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable internal_static_RCRTCPBStreamInfo_fieldAccessorTable;

    /**
     * The file-level descriptor, from which the message descriptor is looked up by index.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized form of the file descriptor, split across string literals only to keep each
        // constant manageable; it is passed as it is to the descriptor builder and must not be
        // edited by hand.
        String[] descriptorData = {
                "\n\033rc_rtc_pb_stream_info.proto\"\332\002\n\021RCRTCPB"
                        + "StreamInfo\022\017\n\007trackId\030\001 \002(\t\022\020\n\010codeName\030"
                        + "\002 \001(\t\022\016\n\006volume\030\003 \001(\t\022\024\n\014samplingRate\030\004 "
                        + "\001(\005\022\017\n\007bitRate\030\005 \001(\002\022\026\n\016packetLossRate\030\006"
                        + " \001(\002\022\021\n\tframeRate\030\007 \001(\005\022\022\n\nresolution\030\010 "
                        + "\001(\t\022\021\n\tblockTime\030\t \001(\003\022\022\n\njitterData\030\n "
                        + "\001(\005\022\021\n\tnAckCount\030\013 \001(\t\022\020\n\010pliCount\030\014 \001(\t"
                        + "\022\032\n\022googleRTTTotalTime\030\r \001(\003\022\037\n\027isReceive"
                        + "FirstFrameRate\030\016 \001(\005\022\020\n\010codeType\030\017 \001(\t\022\021"
                        + "\n\tisEnabled\030\020 \001(\005"
        };
        // Callback run once the descriptor has been built from the data above; it fills the static
        // fields that the message and Builder read.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        // The file defines one message type, so index 0 is this message; adding a
                        // message before it would shift this index.
                        internal_static_RCRTCPBStreamInfo_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names must follow field-number order and match the accessor suffixes
                        // exactly, since the table finds methods such as getTrackId and hasTrackId
                        // by reflection from these names.
                        internal_static_RCRTCPBStreamInfo_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_RCRTCPBStreamInfo_descriptor,
                                new String[]{"TrackId", "CodeName", "Volume", "SamplingRate", "BitRate", "PacketLossRate", "FrameRate", "Resolution", "BlockTime", "JitterData", "NAckCount", "PliCount", "GoogleRTTTotalTime", "IsReceiveFirstFrameRate", "CodeType", "IsEnabled",});
                        // Returning null tells the descriptor builder no extension registry is
                        // needed to reparse options.
                        return null;
                    }
                };
        // Builds the file descriptor from the serialized data with an empty dependency list, then
        // calls the assigner; this must happen before any reflective access to the message.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
    }

    // @@protoc_insertion_point(outer_class_scope)
}
