/*
 * Holds the protobuf message RCRTCPBPolaris and its file descriptor: nine required fields (six
 * strings, two int64, one int32) and four optional nested messages taken from the
 * RcRtcPbStatusReportR1 to R4 types. Data comes in through the static parseFrom methods, which run
 * PARSER and then the stream constructor. That constructor reads tags until the input ends and
 * sets one presence bit in bitField0_ for each field it finds. Outgoing data is built with
 * Builder, whose buildPartial copies values and presence bits into a new message, which writeTo
 * then encodes. The static block at the end builds the descriptor from embedded bytes and the four
 * dependency descriptors, and both classes need that descriptor for reflection through their field
 * accessor tables.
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
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.ObjectStreamException;

/**
 * Outer holder class: it only groups the message class, its OrBuilder interface and the descriptor
 * state, and it has no instance members of its own.
 */
public final class RcRtcPbPolaris {
  /**
   * Private so the holder is never instantiated; all of its members are static.
   */
  private RcRtcPbPolaris() {}
  /**
   * The body is empty, so a registry passed here comes back unchanged; no extensions are added to
   * it.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Protobuf type {@code RCRTCPBPolaris}
   */
  public static final class RCRTCPBPolaris extends
      GeneratedMessage implements
      // @@protoc_insertion_point(message_implements:RCRTCPBPolaris)
      RCRTCPBPolarisOrBuilder {
    // Use RCRTCPBPolaris.newBuilder() to construct.
    private RCRTCPBPolaris(GeneratedMessage.Builder<?> builder) {
      // The superclass constructor takes the builder's state, and the unknown fields collected by
      // the builder are kept so they are written back out on serialization.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to make the default instance; the noInit flag just
     * selects this overload, and fields stay unset until initFields is called right after
     * construction.
     */
    private RCRTCPBPolaris(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    /**
     * Shared immutable instance with every field at its default and no presence bits set;
     * mergeFrom compares against it by identity to skip work.
     */
    private static final RCRTCPBPolaris defaultInstance;
    public static RCRTCPBPolaris getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCPBPolaris getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Keeps tag/value pairs this message type does not declare, so a parse-then-write round trip
     * keeps them; writeTo appends them after the known fields.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Stream constructor behind PARSER: it reads one tag at a time and dispatches on the full tag
     * value, which is (field number << 3) | wire type.
     */
    private RCRTCPBPolaris(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults must be in place before reading, because any field missing from the stream keeps
      // the value set here.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input (or at the end of a length-delimited sub-message),
          // which is the loop's normal exit.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Tags with no case below are stored in unknownFields; parseUnknownField returns
              // false on an end-group tag, which also ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 = (1 << 3) | 2: field 1, length-delimited. The raw bytes are kept as a
            // ByteString and decoded to a String only when getType is first called.
            case 10: {
              bitField0_ |= 0x00000001;
              type_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              appKey_ = input.readBytes();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              sessionId_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              roomId_ = input.readBytes();
              break;
            }
            // Tag 40 = (5 << 3) | 0: field 5 as a varint. If the field appears twice, the later
            // value wins because it simply overwrites.
            case 40: {
              bitField0_ |= 0x00000010;
              roomCreateTime_ = input.readInt64();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              userId_ = input.readBytes();
              break;
            }
            // Tag 56 = (7 << 3) | 0, a varint read as int32; a negative value arrives as a
            // ten-byte sign-extended varint and readInt32 truncates it back.
            case 56: {
              bitField0_ |= 0x00000040;
              userRole_ = input.readInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              joinTime_ = input.readInt64();
              break;
            }
            case 74: {
              bitField0_ |= 0x00000100;
              signalDataCenter_ = input.readBytes();
              break;
            }
            // Tag 82 = (10 << 3) | 2. When r1Info has already been seen, the new occurrence is
            // merged into the earlier one rather than replacing it, so two partial copies in the
            // stream combine into one value.
            case 82: {
              RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder subBuilder = null;
              if (((bitField0_ & 0x00000200) == 0x00000200)) {
                subBuilder = r1Info_.toBuilder();
              }
              // readMessage reads the length prefix and parses exactly that many bytes with the
              // nested type's parser, passing the same extension registry down.
              r1Info_ = input.readMessage(RcRtcPbStatusReportR1.RCRTCPBR1Info.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(r1Info_);
                r1Info_ = subBuilder.buildPartial();
              }
              // The presence bit is set only after a successful read, so a failure inside the
              // nested message leaves r1Info marked absent.
              bitField0_ |= 0x00000200;
              break;
            }
            case 90: {
              // Same merge-on-repeat handling for field 11 (tag 90 = (11 << 3) | 2), guarded by
              // bit 0x00000400.
              RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder subBuilder = null;
              if (((bitField0_ & 0x00000400) == 0x00000400)) {
                subBuilder = r2Info_.toBuilder();
              }
              r2Info_ = input.readMessage(RcRtcPbStatusReportR2.RCRTCPBR2Info.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(r2Info_);
                r2Info_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000400;
              break;
            }
            case 98: {
              // Field 12 (tag 98), bit 0x00000800; parsed and merged the same way as r1Info.
              RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder subBuilder = null;
              if (((bitField0_ & 0x00000800) == 0x00000800)) {
                subBuilder = r3Info_.toBuilder();
              }
              r3Info_ = input.readMessage(RcRtcPbStatusReportR3.RCRTCPBR3Info.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(r3Info_);
                r3Info_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000800;
              break;
            }
            case 106: {
              // Field 13 (tag 106), bit 0x00001000; parsed and merged the same way as r1Info.
              RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder subBuilder = null;
              if (((bitField0_ & 0x00001000) == 0x00001000)) {
                subBuilder = r4Info_.toBuilder();
              }
              r4Info_ = input.readMessage(RcRtcPbStatusReportR4.RCRTCPBR4Info.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(r4Info_);
                r4Info_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00001000;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message is attached to the exception, so Builder.mergeFrom can still
        // recover whatever was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped in InvalidProtocolBufferException, so callers of this
        // constructor see only that exception type.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on both success and failure, so even a partly parsed message gets a built, non-null
        // unknown field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Static descriptor lookup; it returns null until the outer class's static initializer has
     * assigned the descriptor.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return RcRtcPbPolaris.internal_static_RCRTCPBPolaris_descriptor;
    }

    /**
     * Binds the reflective accessors to this class and Builder on first use; the names in the
     * table must match the has/get/set method names below.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbPolaris.internal_static_RCRTCPBPolaris_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCPBPolaris.class, Builder.class);
    }

    /**
     * Shared parser used by every static parse method; parsePartialFrom builds a message without
     * checking that required fields are present.
     */
    public static Parser<RCRTCPBPolaris> PARSER =
        new AbstractParser<RCRTCPBPolaris>() {
      public RCRTCPBPolaris parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RCRTCPBPolaris(input, extensionRegistry);
      }
    };

    /**
     * Returns the same static PARSER, so instance-based and static parsing go through one path.
     */
    @Override
    public Parser<RCRTCPBPolaris> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits, one per field: field n uses bit 1 << (n - 1), so field 10 is 0x00000200. A
     * message that has only type and roomCreateTime set holds 0x00000001 | 0x00000010 = 0x11.
     */
    private int bitField0_;
    // required string type = 1;
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString: parsing stores bytes, and the getters below switch
     * the cached form on demand.
     */
    private Object type_;
    /**
     * <code>required string type = 1;</code>
     */
    public boolean hasType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string type = 1;</code>
     */
    public String getType() {
      // Reads the field once into a local so the type check and the cast look at the same object,
      // even if another getter replaces type_ in between.
      Object ref = type_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        // toStringUtf8 replaces malformed byte sequences, so the String is cached only when the
        // bytes are valid UTF-8; otherwise the original bytes are kept for re-serialization and
        // decoding happens again on each call.
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          type_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string type = 1;</code>
     */
    public ByteString
        getTypeBytes() {
      // Reverse of getType: a cached String is encoded once and the ByteString replaces it, so
      // repeated serialization does not re-encode.
      Object ref = type_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        type_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required string appKey = 2;
    public static final int APPKEY_FIELD_NUMBER = 2;
    /**
     * appKey uses the same String/ByteString caching as type, with presence bit 0x00000002.
     */
    private Object appKey_;
    /**
     * <code>required string appKey = 2;</code>
     */
    public boolean hasAppKey() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string appKey = 2;</code>
     */
    public String getAppKey() {
      // Same lazy decode-and-cache as getType, for field 2.
      Object ref = appKey_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          appKey_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string appKey = 2;</code>
     */
    public ByteString
        getAppKeyBytes() {
      // Same encode-and-cache as getTypeBytes, for field 2.
      Object ref = appKey_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        appKey_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required string sessionId = 3;
    public static final int SESSIONID_FIELD_NUMBER = 3;
    /**
     * sessionId, field 3, bit 0x00000004, with the same dual representation.
     */
    private Object sessionId_;
    /**
     * <code>required string sessionId = 3;</code>
     */
    public boolean hasSessionId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required string sessionId = 3;</code>
     */
    public String getSessionId() {
      // Caches the decoded String only when the bytes are valid UTF-8, as in getType.
      Object ref = sessionId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          sessionId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string sessionId = 3;</code>
     */
    public ByteString
        getSessionIdBytes() {
      Object ref = sessionId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        sessionId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required string roomId = 4;
    public static final int ROOMID_FIELD_NUMBER = 4;
    /**
     * roomId, field 4, bit 0x00000008.
     */
    private Object roomId_;
    /**
     * <code>required string roomId = 4;</code>
     */
    public boolean hasRoomId() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required string roomId = 4;</code>
     */
    public String getRoomId() {
      Object ref = roomId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          roomId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string roomId = 4;</code>
     */
    public ByteString
        getRoomIdBytes() {
      Object ref = roomId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        roomId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required int64 roomCreateTime = 5;
    public static final int ROOMCREATETIME_FIELD_NUMBER = 5;
    /**
     * Plain long with 0 as its default; hasRoomCreateTime is the only way to tell an explicit 0
     * from an absent field.
     */
    private long roomCreateTime_;
    /**
     * <code>required int64 roomCreateTime = 5;</code>
     */
    public boolean hasRoomCreateTime() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>required int64 roomCreateTime = 5;</code>
     */
    public long getRoomCreateTime() {
      return roomCreateTime_;
    }

    // required string userId = 6;
    public static final int USERID_FIELD_NUMBER = 6;
    /**
     * userId, field 6, bit 0x00000020; stored as String or ByteString like the other text fields.
     */
    private Object userId_;
    /**
     * <code>required string userId = 6;</code>
     */
    public boolean hasUserId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>required string userId = 6;</code>
     */
    public String getUserId() {
      Object ref = userId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          userId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string userId = 6;</code>
     */
    public ByteString
        getUserIdBytes() {
      Object ref = userId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        userId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // required int32 userRole = 7;
    public static final int USERROLE_FIELD_NUMBER = 7;
    /**
     * int32 field 7, bit 0x00000040; its default 0 is indistinguishable from a sent 0 except
     * through hasUserRole.
     */
    private int userRole_;
    /**
     * <code>required int32 userRole = 7;</code>
     */
    public boolean hasUserRole() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>required int32 userRole = 7;</code>
     */
    public int getUserRole() {
      return userRole_;
    }

    // required int64 joinTime = 8;
    public static final int JOINTIME_FIELD_NUMBER = 8;
    /**
     * int64 field 8, bit 0x00000080.
     */
    private long joinTime_;
    /**
     * <code>required int64 joinTime = 8;</code>
     */
    public boolean hasJoinTime() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>required int64 joinTime = 8;</code>
     */
    public long getJoinTime() {
      return joinTime_;
    }

    // required string signalDataCenter = 9;
    public static final int SIGNALDATACENTER_FIELD_NUMBER = 9;
    /**
     * signalDataCenter, field 9, bit 0x00000100; the last required field.
     */
    private Object signalDataCenter_;
    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    public boolean hasSignalDataCenter() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    public String getSignalDataCenter() {
      Object ref = signalDataCenter_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          signalDataCenter_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    public ByteString
        getSignalDataCenterBytes() {
      Object ref = signalDataCenter_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        signalDataCenter_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional .RCRTCPBR1Info r1Info = 10;
    public static final int R1INFO_FIELD_NUMBER = 10;
    /**
     * Nested optional message; when absent it holds the nested type's default instance rather than
     * null, so getR1Info can be called without a presence check.
     */
    private RcRtcPbStatusReportR1.RCRTCPBR1Info r1Info_;
    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    public boolean hasR1Info() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    public RcRtcPbStatusReportR1.RCRTCPBR1Info getR1Info() {
      // Returns the default instance when the field is absent, so check hasR1Info to tell absence
      // from an empty message.
      return r1Info_;
    }
    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    public RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder getR1InfoOrBuilder() {
      // On the built message the value itself serves as the OrBuilder view, because it is
      // immutable.
      return r1Info_;
    }

    // optional .RCRTCPBR2Info r2Info = 11;
    public static final int R2INFO_FIELD_NUMBER = 11;
    /**
     * Field 11, bit 0x00000400, with the same non-null default as r1Info_.
     */
    private RcRtcPbStatusReportR2.RCRTCPBR2Info r2Info_;
    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    public boolean hasR2Info() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    public RcRtcPbStatusReportR2.RCRTCPBR2Info getR2Info() {
      return r2Info_;
    }
    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    public RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder getR2InfoOrBuilder() {
      return r2Info_;
    }

    // optional .RCRTCPBR3Info r3Info = 12;
    public static final int R3INFO_FIELD_NUMBER = 12;
    /**
     * Field 12, bit 0x00000800.
     */
    private RcRtcPbStatusReportR3.RCRTCPBR3Info r3Info_;
    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    public boolean hasR3Info() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    public RcRtcPbStatusReportR3.RCRTCPBR3Info getR3Info() {
      return r3Info_;
    }
    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    public RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder getR3InfoOrBuilder() {
      return r3Info_;
    }

    // optional .RCRTCPBR4Info r4Info = 13;
    public static final int R4INFO_FIELD_NUMBER = 13;
    /**
     * Field 13, bit 0x00001000.
     */
    private RcRtcPbStatusReportR4.RCRTCPBR4Info r4Info_;
    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    public boolean hasR4Info() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    public RcRtcPbStatusReportR4.RCRTCPBR4Info getR4Info() {
      return r4Info_;
    }
    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    public RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder getR4InfoOrBuilder() {
      return r4Info_;
    }

    /**
     * Sets every field to its default so no getter sees null; it does not touch bitField0_, so
     * presence stays unset.
     */
    private void initFields() {
      type_ = "";
      appKey_ = "";
      sessionId_ = "";
      roomId_ = "";
      roomCreateTime_ = 0L;
      userId_ = "";
      userRole_ = 0;
      joinTime_ = 0L;
      signalDataCenter_ = "";
      r1Info_ = RcRtcPbStatusReportR1.RCRTCPBR1Info.getDefaultInstance();
      r2Info_ = RcRtcPbStatusReportR2.RCRTCPBR2Info.getDefaultInstance();
      r3Info_ = RcRtcPbStatusReportR3.RCRTCPBR3Info.getDefaultInstance();
      r4Info_ = RcRtcPbStatusReportR4.RCRTCPBR4Info.getDefaultInstance();
    }
    /**
     * Three-state cache for isInitialized: -1 not yet computed, 0 false, 1 true. Caching is valid
     * because a built message does not change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // Once computed, the cached answer is returned without checking any fields again.
      if (isInitialized != -1) return isInitialized == 1;

      // Each of the nine required fields must have its presence bit set; the first missing one
      // caches 0 and returns false.
      if (!hasType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAppKey()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSessionId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRoomId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRoomCreateTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUserId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUserRole()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasJoinTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSignalDataCenter()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Optional nested messages are checked only when present, but a present one must itself pass
      // its own isInitialized.
      if (hasR1Info()) {
        if (!getR1Info().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasR2Info()) {
        if (!getR2Info().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasR3Info()) {
        if (!getR3Info().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasR4Info()) {
        if (!getR4Info().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the set fields in field-number order and then the unknown fields; fields whose
     * presence bit is clear are skipped even if they hold a value.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect: it fills the memoized sizes, including those of nested
      // messages that writeMessage needs for their length prefixes, before any bytes are written.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Goes through getTypeBytes so a String value is encoded once and cached as bytes for
        // later writes.
        output.writeBytes(1, getTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getAppKeyBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getSessionIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getRoomIdBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, roomCreateTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getUserIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, userRole_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt64(8, joinTime_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getSignalDataCenterBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        // writeMessage emits the tag, the nested message's size, and then its bytes.
        output.writeMessage(10, r1Info_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeMessage(11, r2Info_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeMessage(12, r3Info_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeMessage(13, r4Info_);
      }
      // Unknown fields go last, so known fields keep their order and round-tripped unknown data is
      // still emitted.
      getUnknownFields().writeTo(output);
    }

    /**
     * Memoized encoded size, -1 meaning not yet computed; it stays valid because a built message
     * does not change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // computeBytesSize counts tag, length varint and payload: for type "ab" that is 1 + 1 + 2
        // = 4 bytes.
        size += CodedOutputStream
          .computeBytesSize(1, getTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getAppKeyBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getSessionIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getRoomIdBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // An int64 varint takes 1 to 10 bytes: roomCreateTime 0 costs 1 tag byte + 1 = 2 bytes,
        // and any negative value costs 1 + 10 = 11.
        size += CodedOutputStream
          .computeInt64Size(5, roomCreateTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(6, getUserIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // A negative int32 is sign-extended to ten bytes on the wire, so userRole -1 adds 11 bytes
        // while userRole 1 adds 2.
        size += CodedOutputStream
          .computeInt32Size(7, userRole_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeInt64Size(8, joinTime_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeBytesSize(9, getSignalDataCenterBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        // Includes the nested message's own serialized size plus its tag and length prefix.
        size += CodedOutputStream
          .computeMessageSize(10, r1Info_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeMessageSize(11, r2Info_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream
          .computeMessageSize(12, r3Info_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream
          .computeMessageSize(13, r4Info_);
      }
      // Unknown fields count toward the total so that the size matches what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Fixed serialization id for Java serialization of the message.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Defers to GeneratedMessage for the object that Java serialization writes in place of this
     * one.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload hands its input to PARSER; unlike parsePartialFrom, these throw if
     * any required field is missing after parsing.
     */
    public static RCRTCPBPolaris parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * Same as the previous overload, but lets nested parsing resolve extensions from the given
     * registry.
     */
    public static RCRTCPBPolaris parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Byte-array input; the entire array must hold exactly one message.
     */
    public static RCRTCPBPolaris parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBPolaris parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as a single message; use parseDelimitedFrom when several
     * messages share one stream.
     */
    public static RCRTCPBPolaris parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPolaris parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * be read one after another from one stream.
     */
    public static RCRTCPBPolaris parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCPBPolaris parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Parses from an existing CodedInputStream, so the caller keeps control of its limits and
     * position.
     */
    public static RCRTCPBPolaris parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPolaris parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new Builder starts with every field at its default and no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields that are set in the prototype, through mergeFrom, into a fresh
     * builder.
     */
    public static Builder newBuilder(RCRTCPBPolaris prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Starts a builder from this message's current values; this message itself is left unchanged.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is edited as a nested field of another builder; the parent is passed
     * on so that changes here mark the parent as changed.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code RCRTCPBPolaris}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:RCRTCPBPolaris)
        RCRTCPBPolarisOrBuilder {
      /**
       * Builder-side descriptor access; it shares the outer class's descriptor with the message.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RcRtcPbPolaris.internal_static_RCRTCPBPolaris_descriptor;
      }

      /**
       * Same accessor table as the message, bound to both classes, so reflection works on builders
       * too.
       */
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbPolaris.internal_static_RCRTCPBPolaris_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCPBPolaris.class, Builder.class);
      }

      // Construct using RcRtcPbPolaris.RCRTCPBPolaris.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        // Registers the parent so that onChanged calls in this builder propagate up to it.
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the runtime flag alwaysUseFieldBuilders is set, the four nested field builders are
       * created at once instead of on first use.
       */
      private void maybeForceBuilderInitialization() {
        if (RCRTCPBPolaris.alwaysUseFieldBuilders) {
          getR1InfoFieldBuilder();
          getR2InfoFieldBuilder();
          getR3InfoFieldBuilder();
          getR4InfoFieldBuilder();
        }
      }
      /**
       * Private factory used by newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its default and clears its presence bit, leaving the builder as
       * newBuilder would return it.
       */
      public Builder clear() {
        super.clear();
        type_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        appKey_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        sessionId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        roomId_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        roomCreateTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        userId_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        userRole_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        joinTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000080);
        signalDataCenter_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        // An existing nested field builder is cleared instead of discarded, so references to it
        // stay attached to this builder.
        if (r1InfoBuilder_ == null) {
          r1Info_ = RcRtcPbStatusReportR1.RCRTCPBR1Info.getDefaultInstance();
        } else {
          r1InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        if (r2InfoBuilder_ == null) {
          r2Info_ = RcRtcPbStatusReportR2.RCRTCPBR2Info.getDefaultInstance();
        } else {
          r2InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        if (r3InfoBuilder_ == null) {
          r3Info_ = RcRtcPbStatusReportR3.RCRTCPBR3Info.getDefaultInstance();
        } else {
          r3InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        if (r4InfoBuilder_ == null) {
          r4Info_ = RcRtcPbStatusReportR4.RCRTCPBR4Info.getDefaultInstance();
        } else {
          r4InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }

      /**
       * Snapshots the current state with buildPartial (no required-field check) and merges it into
       * a fresh builder, so the clone does not share the nested field builders.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return RcRtcPbPolaris.internal_static_RCRTCPBPolaris_descriptor;
      }

      /**
       * Returns the message's shared default instance.
       */
      public RCRTCPBPolaris getDefaultInstanceForType() {
        return RCRTCPBPolaris.getDefaultInstance();
      }

      /**
       * Strict build: if any required field is missing, or any present nested message is
       * incomplete, it throws instead of returning the message.
       */
      public RCRTCPBPolaris build() {
        RCRTCPBPolaris result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value into a new message whether or not its bit is set, then copies the
       * presence bits separately, so absent fields carry their defaults.
       */
      public RCRTCPBPolaris buildPartial() {
        RCRTCPBPolaris result = new RCRTCPBPolaris(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Copies the stored object as is, String or ByteString, so no conversion happens while
        // building.
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.appKey_ = appKey_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.sessionId_ = sessionId_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.roomId_ = roomId_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.roomCreateTime_ = roomCreateTime_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.userId_ = userId_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.userRole_ = userRole_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.joinTime_ = joinTime_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.signalDataCenter_ = signalDataCenter_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        // Once a field builder exists r1Info_ is null, so the value must come from the builder's
        // build().
        if (r1InfoBuilder_ == null) {
          result.r1Info_ = r1Info_;
        } else {
          result.r1Info_ = r1InfoBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        // Same choice for field 11: the plain value when no field builder exists, otherwise the
        // field builder's build().
        if (r2InfoBuilder_ == null) {
          result.r2Info_ = r2Info_;
        } else {
          result.r2Info_ = r2InfoBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        if (r3InfoBuilder_ == null) {
          result.r3Info_ = r3Info_;
        } else {
          result.r3Info_ = r3InfoBuilder_.build();
        }
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        if (r4InfoBuilder_ == null) {
          result.r4Info_ = r4Info_;
        } else {
          result.r4Info_ = r4InfoBuilder_.build();
        }
        // The presence bits are assigned in one step after all values are copied.
        result.bitField0_ = to_bitField0_;
        // Tells the base builder that a message was built from its current state.
        onBuilt();
        return result;
      }

      /**
       * Uses the typed merge below for the same message type; any other message goes to the
       * generic reflective merge in the superclass.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof RCRTCPBPolaris) {
          return mergeFrom((RCRTCPBPolaris)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RCRTCPBPolaris other) {
        // Merging the default instance adds nothing, so the identity check returns at once.
        if (other == RCRTCPBPolaris.getDefaultInstance()) return this;
        if (other.hasType()) {
          bitField0_ |= 0x00000001;
          // Copies the other message's stored object directly, which may be a ByteString, so no
          // decoding happens during a merge.
          type_ = other.type_;
          onChanged();
        }
        if (other.hasAppKey()) {
          bitField0_ |= 0x00000002;
          appKey_ = other.appKey_;
          onChanged();
        }
        if (other.hasSessionId()) {
          bitField0_ |= 0x00000004;
          sessionId_ = other.sessionId_;
          onChanged();
        }
        if (other.hasRoomId()) {
          bitField0_ |= 0x00000008;
          roomId_ = other.roomId_;
          onChanged();
        }
        if (other.hasRoomCreateTime()) {
          // Scalar fields go through their setters, which set the bit and call onChanged.
          setRoomCreateTime(other.getRoomCreateTime());
        }
        if (other.hasUserId()) {
          bitField0_ |= 0x00000020;
          userId_ = other.userId_;
          onChanged();
        }
        if (other.hasUserRole()) {
          setUserRole(other.getUserRole());
        }
        if (other.hasJoinTime()) {
          setJoinTime(other.getJoinTime());
        }
        if (other.hasSignalDataCenter()) {
          bitField0_ |= 0x00000100;
          signalDataCenter_ = other.signalDataCenter_;
          onChanged();
        }
        if (other.hasR1Info()) {
          // Nested messages are merged field by field into any existing value rather than
          // replacing it.
          mergeR1Info(other.getR1Info());
        }
        if (other.hasR2Info()) {
          mergeR2Info(other.getR2Info());
        }
        if (other.hasR3Info()) {
          mergeR3Info(other.getR3Info());
        }
        if (other.hasR4Info()) {
          mergeR4Info(other.getR4Info());
        }
        // Unknown fields from the other message are added to this builder's own.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized but without a cache, because the builder can
       * still change after each call.
       */
      public final boolean isInitialized() {
        if (!hasType()) {
          
          return false;
        }
        if (!hasAppKey()) {
          
          return false;
        }
        if (!hasSessionId()) {
          
          return false;
        }
        if (!hasRoomId()) {
          
          return false;
        }
        if (!hasRoomCreateTime()) {
          
          return false;
        }
        if (!hasUserId()) {
          
          return false;
        }
        if (!hasUserRole()) {
          
          return false;
        }
        if (!hasJoinTime()) {
          
          return false;
        }
        if (!hasSignalDataCenter()) {
          
          return false;
        }
        if (hasR1Info()) {
          if (!getR1Info().isInitialized()) {
            
            return false;
          }
        }
        if (hasR2Info()) {
          if (!getR2Info().isInitialized()) {
            
            return false;
          }
        }
        if (hasR3Info()) {
          if (!getR3Info().isInitialized()) {
            
            return false;
          }
        }
        if (hasR4Info()) {
          if (!getR4Info().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole message from the stream and merges it into this builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        RCRTCPBPolaris parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On failure the partly parsed message is recovered from the exception before it is
          // rethrown.
          parsedMessage = (RCRTCPBPolaris) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Runs in finally, so data read before a parse error is still merged into this builder
          // and the exception then reaches the caller.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, with the same layout as the message's bitField0_; buildPartial
       * copies them into the built message.
       */
      private int bitField0_;

      // required string type = 1;
      private Object type_ = "";
      /**
       * <code>required string type = 1;</code>
       */
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required string type = 1;</code>
       */
      public String getType() {
        // Unlike the message getter, the builder caches the decoded String even when the bytes
        // were not valid UTF-8, which replaces the original bytes with the decoded text.
        Object ref = type_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          type_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string type = 1;</code>
       */
      public ByteString
          getTypeBytes() {
        // Encodes a String value once and caches the bytes, as in the message class.
        Object ref = type_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          type_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string type = 1;</code>
       */
      public Builder setType(
          String value) {
        // A null value is rejected before any state changes, so the presence bit stays as it was.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        type_ = value;
        // Marks this builder, and any parent builder, as changed.
        onChanged();
        return this;
      }
      /**
       * <code>required string type = 1;</code>
       */
      public Builder clearType() {
        // Clears the bit and restores the default value "" taken from the default instance.
        bitField0_ = (bitField0_ & ~0x00000001);
        type_ = getDefaultInstance().getType();
        onChanged();
        return this;
      }
      /**
       * <code>required string type = 1;</code>
       */
      public Builder setTypeBytes(
          ByteString value) {
        // Stores raw bytes; getType decodes them later, and writeTo writes them back unchanged.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        type_ = value;
        onChanged();
        return this;
      }

      // required string appKey = 2;
      private Object appKey_ = "";
      /**
       * <code>required string appKey = 2;</code>
       */
      public boolean hasAppKey() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required string appKey = 2;</code>
       */
      public String getAppKey() {
        // Builder getter for field 2, caching the decoded form without a UTF-8 check, as getType
        // does.
        Object ref = appKey_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          appKey_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string appKey = 2;</code>
       */
      public ByteString
          getAppKeyBytes() {
        Object ref = appKey_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          appKey_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string appKey = 2;</code>
       */
      public Builder setAppKey(
          String value) {
        // Throws NullPointerException before setting bit 0x00000002, so a failed call leaves the
        // field unchanged.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        appKey_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string appKey = 2;</code>
       */
      public Builder clearAppKey() {
        // Resets appKey to the default instance's value and clears its bit.
        bitField0_ = (bitField0_ & ~0x00000002);
        appKey_ = getDefaultInstance().getAppKey();
        onChanged();
        return this;
      }
      /**
       * <code>required string appKey = 2;</code>
       */
      public Builder setAppKeyBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        appKey_ = value;
        onChanged();
        return this;
      }

      // required string sessionId = 3;
      private Object sessionId_ = "";
      /**
       * <code>required string sessionId = 3;</code>
       */
      public boolean hasSessionId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>required string sessionId = 3;</code>
       */
      public String getSessionId() {
        // Field 3 getter on the builder, with the same unchecked caching as the other builder
        // string getters.
        Object ref = sessionId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          sessionId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string sessionId = 3;</code>
       */
      public ByteString
          getSessionIdBytes() {
        Object ref = sessionId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          sessionId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string sessionId = 3;</code>
       */
      public Builder setSessionId(
          String value) {
        // Sets sessionId and bit 0x00000004; a null value is rejected first.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        sessionId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string sessionId = 3;</code>
       */
      public Builder clearSessionId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        sessionId_ = getDefaultInstance().getSessionId();
        onChanged();
        return this;
      }
      /**
       * <code>required string sessionId = 3;</code>
       */
      public Builder setSessionIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        sessionId_ = value;
        onChanged();
        return this;
      }

      // required string roomId = 4;
      private Object roomId_ = "";
      /**
       * <code>required string roomId = 4;</code>
       */
      public boolean hasRoomId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>required string roomId = 4;</code>
       */
      public String getRoomId() {
        // Field 4 getter; a ByteString is decoded and the result is cached in place of the bytes.
        Object ref = roomId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          roomId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string roomId = 4;</code>
       */
      public ByteString
          getRoomIdBytes() {
        Object ref = roomId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          roomId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string roomId = 4;</code>
       */
      public Builder setRoomId(
          String value) {
        // Sets roomId and bit 0x00000008; a null value throws first.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        roomId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string roomId = 4;</code>
       */
      public Builder clearRoomId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        roomId_ = getDefaultInstance().getRoomId();
        onChanged();
        return this;
      }
      /**
       * <code>required string roomId = 4;</code>
       */
      public Builder setRoomIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        roomId_ = value;
        onChanged();
        return this;
      }

      // required int64 roomCreateTime = 5;
      private long roomCreateTime_ ;
      /**
       * <code>required int64 roomCreateTime = 5;</code>
       */
      public boolean hasRoomCreateTime() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>required int64 roomCreateTime = 5;</code>
       */
      public long getRoomCreateTime() {
        return roomCreateTime_;
      }
      /**
       * <code>required int64 roomCreateTime = 5;</code>
       */
      public Builder setRoomCreateTime(long value) {
        // Any long is accepted, including 0, and the bit is set, so an explicit 0 is written out
        // while a cleared field is not.
        bitField0_ |= 0x00000010;
        roomCreateTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 roomCreateTime = 5;</code>
       */
      public Builder clearRoomCreateTime() {
        // Clears bit 0x00000010 and resets the value to 0, so hasRoomCreateTime becomes false.
        bitField0_ = (bitField0_ & ~0x00000010);
        roomCreateTime_ = 0L;
        onChanged();
        return this;
      }

      // required string userId = 6;
      private Object userId_ = "";
      /**
       * <code>required string userId = 6;</code>
       */
      public boolean hasUserId() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>required string userId = 6;</code>
       */
      public String getUserId() {
        Object ref = userId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          userId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string userId = 6;</code>
       */
      public ByteString
          getUserIdBytes() {
        Object ref = userId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          userId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string userId = 6;</code>
       */
      public Builder setUserId(
          String value) {
        // Rejects null, then sets userId and bit 0x00000020.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        userId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string userId = 6;</code>
       */
      public Builder clearUserId() {
        bitField0_ = (bitField0_ & ~0x00000020);
        userId_ = getDefaultInstance().getUserId();
        onChanged();
        return this;
      }
      /**
       * <code>required string userId = 6;</code>
       */
      public Builder setUserIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        userId_ = value;
        onChanged();
        return this;
      }

      // required int32 userRole = 7;
      private int userRole_ ;
      /**
       * <code>required int32 userRole = 7;</code>
       */
      public boolean hasUserRole() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>required int32 userRole = 7;</code>
       */
      public int getUserRole() {
        return userRole_;
      }
      /**
       * <code>required int32 userRole = 7;</code>
       */
      public Builder setUserRole(int value) {
        // Accepts any int, including negatives, which take ten bytes on the wire.
        bitField0_ |= 0x00000040;
        userRole_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int32 userRole = 7;</code>
       */
      public Builder clearUserRole() {
        bitField0_ = (bitField0_ & ~0x00000040);
        userRole_ = 0;
        onChanged();
        return this;
      }

      // required int64 joinTime = 8;
      private long joinTime_ ;
      /**
       * <code>required int64 joinTime = 8;</code>
       */
      public boolean hasJoinTime() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>required int64 joinTime = 8;</code>
       */
      public long getJoinTime() {
        return joinTime_;
      }
      /**
       * <code>required int64 joinTime = 8;</code>
       */
      public Builder setJoinTime(long value) {
        // Sets joinTime and bit 0x00000080; any long is accepted.
        bitField0_ |= 0x00000080;
        joinTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 joinTime = 8;</code>
       */
      public Builder clearJoinTime() {
        bitField0_ = (bitField0_ & ~0x00000080);
        joinTime_ = 0L;
        onChanged();
        return this;
      }

      // required string signalDataCenter = 9;
      private Object signalDataCenter_ = "";
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public boolean hasSignalDataCenter() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public String getSignalDataCenter() {
        Object ref = signalDataCenter_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          signalDataCenter_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public ByteString
          getSignalDataCenterBytes() {
        Object ref = signalDataCenter_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          signalDataCenter_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public Builder setSignalDataCenter(
          String value) {
        // Rejects null, then sets signalDataCenter and bit 0x00000100.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        signalDataCenter_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public Builder clearSignalDataCenter() {
        // Restores the default value from the default instance and clears bit 0x00000100.
        bitField0_ = (bitField0_ & ~0x00000100);
        signalDataCenter_ = getDefaultInstance().getSignalDataCenter();
        onChanged();
        return this;
      }
      /**
       * <code>required string signalDataCenter = 9;</code>
       */
      public Builder setSignalDataCenterBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        signalDataCenter_ = value;
        onChanged();
        return this;
      }

      // optional .RCRTCPBR1Info r1Info = 10;
      private RcRtcPbStatusReportR1.RCRTCPBR1Info r1Info_ = RcRtcPbStatusReportR1.RCRTCPBR1Info.getDefaultInstance();
      /**
       * Created lazily by getR1InfoFieldBuilder. While it exists, r1Info_ is null and the field
       * builder holds the only current value.
       */
      private SingleFieldBuilder<
          RcRtcPbStatusReportR1.RCRTCPBR1Info, RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder, RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder> r1InfoBuilder_;
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public boolean hasR1Info() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public RcRtcPbStatusReportR1.RCRTCPBR1Info getR1Info() {
        // Reads from whichever holder is active, the plain field or the field builder.
        if (r1InfoBuilder_ == null) {
          return r1Info_;
        } else {
          return r1InfoBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public Builder setR1Info(RcRtcPbStatusReportR1.RCRTCPBR1Info value) {
        // In plain mode a null value throws before any change; in builder mode the value goes to
        // setMessage instead.
        if (r1InfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          r1Info_ = value;
          onChanged();
        } else {
          r1InfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public Builder setR1Info(
          RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder builderForValue) {
        // Builds the given builder at once, so later changes to builderForValue do not affect this
        // field.
        if (r1InfoBuilder_ == null) {
          r1Info_ = builderForValue.build();
          onChanged();
        } else {
          r1InfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public Builder mergeR1Info(RcRtcPbStatusReportR1.RCRTCPBR1Info value) {
        // Merges into the current value only when it is set and not the shared default instance;
        // otherwise the incoming value replaces it outright, which avoids copying an empty
        // default.
        if (r1InfoBuilder_ == null) {
          if (((bitField0_ & 0x00000200) == 0x00000200) &&
              r1Info_ != RcRtcPbStatusReportR1.RCRTCPBR1Info.getDefaultInstance()) {
            r1Info_ =
              RcRtcPbStatusReportR1.RCRTCPBR1Info.newBuilder(r1Info_).mergeFrom(value).buildPartial();
          } else {
            r1Info_ = value;
          }
          onChanged();
        } else {
          r1InfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public Builder clearR1Info() {
        // Restores the default instance, or clears the field builder, and then clears bit
        // 0x00000200.
        if (r1InfoBuilder_ == null) {
          r1Info_ = RcRtcPbStatusReportR1.RCRTCPBR1Info.getDefaultInstance();
          onChanged();
        } else {
          r1InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder getR1InfoBuilder() {
        // Marks the field present before any edits, so merely asking for the nested builder makes
        // hasR1Info true and causes the field to be written.
        bitField0_ |= 0x00000200;
        onChanged();
        return getR1InfoFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      public RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder getR1InfoOrBuilder() {
        // Prefers the field builder's live view when one exists, so callers see edits not yet
        // built.
        if (r1InfoBuilder_ != null) {
          return r1InfoBuilder_.getMessageOrBuilder();
        } else {
          return r1Info_;
        }
      }
      /**
       * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
       */
      private SingleFieldBuilder<
          RcRtcPbStatusReportR1.RCRTCPBR1Info, RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder, RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder>
          getR1InfoFieldBuilder() {
        // First call moves the current value into a new SingleFieldBuilder tied to this builder as
        // parent; every later call returns that same instance.
        if (r1InfoBuilder_ == null) {
          r1InfoBuilder_ = new SingleFieldBuilder<
              RcRtcPbStatusReportR1.RCRTCPBR1Info, RcRtcPbStatusReportR1.RCRTCPBR1Info.Builder, RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder>(
                  r1Info_,
                  getParentForChildren(),
                  isClean());
          // Nulling the plain field leaves the field builder as the only holder, which is why the
          // other r1Info methods test r1InfoBuilder_ first.
          r1Info_ = null;
        }
        return r1InfoBuilder_;
      }

      // optional .RCRTCPBR2Info r2Info = 11;
      private RcRtcPbStatusReportR2.RCRTCPBR2Info r2Info_ = RcRtcPbStatusReportR2.RCRTCPBR2Info.getDefaultInstance();
      private SingleFieldBuilder<
          RcRtcPbStatusReportR2.RCRTCPBR2Info, RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder, RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder> r2InfoBuilder_;
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public boolean hasR2Info() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public RcRtcPbStatusReportR2.RCRTCPBR2Info getR2Info() {
        // Field 11 getter; it reads from the field builder once one exists.
        if (r2InfoBuilder_ == null) {
          return r2Info_;
        } else {
          return r2InfoBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public Builder setR2Info(RcRtcPbStatusReportR2.RCRTCPBR2Info value) {
        // Plain mode rejects null before storing; builder mode passes the value to setMessage.
        if (r2InfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          r2Info_ = value;
          onChanged();
        } else {
          r2InfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public Builder setR2Info(
          RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder builderForValue) {
        if (r2InfoBuilder_ == null) {
          r2Info_ = builderForValue.build();
          onChanged();
        } else {
          r2InfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public Builder mergeR2Info(RcRtcPbStatusReportR2.RCRTCPBR2Info value) {
        // Merges into an existing non-default r2Info; otherwise the incoming value replaces it.
        if (r2InfoBuilder_ == null) {
          if (((bitField0_ & 0x00000400) == 0x00000400) &&
              r2Info_ != RcRtcPbStatusReportR2.RCRTCPBR2Info.getDefaultInstance()) {
            r2Info_ =
              RcRtcPbStatusReportR2.RCRTCPBR2Info.newBuilder(r2Info_).mergeFrom(value).buildPartial();
          } else {
            r2Info_ = value;
          }
          onChanged();
        } else {
          r2InfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000400;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public Builder clearR2Info() {
        // Resets r2Info and clears bit 0x00000400.
        if (r2InfoBuilder_ == null) {
          r2Info_ = RcRtcPbStatusReportR2.RCRTCPBR2Info.getDefaultInstance();
          onChanged();
        } else {
          r2InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000400);
        return this;
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder getR2InfoBuilder() {
        // Sets the presence bit before returning the nested builder, so later edits are included
        // in buildPartial.
        bitField0_ |= 0x00000400;
        onChanged();
        return getR2InfoFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      public RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder getR2InfoOrBuilder() {
        if (r2InfoBuilder_ != null) {
          return r2InfoBuilder_.getMessageOrBuilder();
        } else {
          return r2Info_;
        }
      }
      /**
       * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
       */
      private SingleFieldBuilder<
          RcRtcPbStatusReportR2.RCRTCPBR2Info, RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder, RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder>
          getR2InfoFieldBuilder() {
        // Lazily moves r2Info_ into a SingleFieldBuilder, as getR1InfoFieldBuilder does for field
        // 10.
        if (r2InfoBuilder_ == null) {
          r2InfoBuilder_ = new SingleFieldBuilder<
              RcRtcPbStatusReportR2.RCRTCPBR2Info, RcRtcPbStatusReportR2.RCRTCPBR2Info.Builder, RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder>(
                  r2Info_,
                  getParentForChildren(),
                  isClean());
          r2Info_ = null;
        }
        return r2InfoBuilder_;
      }

      // optional .RCRTCPBR3Info r3Info = 12;
      private RcRtcPbStatusReportR3.RCRTCPBR3Info r3Info_ = RcRtcPbStatusReportR3.RCRTCPBR3Info.getDefaultInstance();
      private SingleFieldBuilder<
          RcRtcPbStatusReportR3.RCRTCPBR3Info, RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder, RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder> r3InfoBuilder_;
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public boolean hasR3Info() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public RcRtcPbStatusReportR3.RCRTCPBR3Info getR3Info() {
        // Field 12 getter, reading from whichever holder is active.
        if (r3InfoBuilder_ == null) {
          return r3Info_;
        } else {
          return r3InfoBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public Builder setR3Info(RcRtcPbStatusReportR3.RCRTCPBR3Info value) {
        // Stores the value, or forwards it to the field builder, and then sets bit 0x00000800.
        if (r3InfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          r3Info_ = value;
          onChanged();
        } else {
          r3InfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public Builder setR3Info(
          RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder builderForValue) {
        if (r3InfoBuilder_ == null) {
          r3Info_ = builderForValue.build();
          onChanged();
        } else {
          r3InfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public Builder mergeR3Info(RcRtcPbStatusReportR3.RCRTCPBR3Info value) {
        // Merges into an existing non-default r3Info; otherwise the incoming value replaces it.
        if (r3InfoBuilder_ == null) {
          if (((bitField0_ & 0x00000800) == 0x00000800) &&
              r3Info_ != RcRtcPbStatusReportR3.RCRTCPBR3Info.getDefaultInstance()) {
            r3Info_ =
              RcRtcPbStatusReportR3.RCRTCPBR3Info.newBuilder(r3Info_).mergeFrom(value).buildPartial();
          } else {
            r3Info_ = value;
          }
          onChanged();
        } else {
          r3InfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000800;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public Builder clearR3Info() {
        // Restores the default for field 12 and clears its bit.
        if (r3InfoBuilder_ == null) {
          r3Info_ = RcRtcPbStatusReportR3.RCRTCPBR3Info.getDefaultInstance();
          onChanged();
        } else {
          r3InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000800);
        return this;
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder getR3InfoBuilder() {
        // Marks field 12 present and returns its editable nested builder.
        bitField0_ |= 0x00000800;
        onChanged();
        return getR3InfoFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      public RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder getR3InfoOrBuilder() {
        if (r3InfoBuilder_ != null) {
          return r3InfoBuilder_.getMessageOrBuilder();
        } else {
          return r3Info_;
        }
      }
      /**
       * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
       */
      private SingleFieldBuilder<
          RcRtcPbStatusReportR3.RCRTCPBR3Info, RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder, RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder>
          getR3InfoFieldBuilder() {
        // Creates the field builder for r3Info on first use and nulls the plain field.
        if (r3InfoBuilder_ == null) {
          r3InfoBuilder_ = new SingleFieldBuilder<
              RcRtcPbStatusReportR3.RCRTCPBR3Info, RcRtcPbStatusReportR3.RCRTCPBR3Info.Builder, RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder>(
                  r3Info_,
                  getParentForChildren(),
                  isClean());
          r3Info_ = null;
        }
        return r3InfoBuilder_;
      }

      // optional .RCRTCPBR4Info r4Info = 13;
      private RcRtcPbStatusReportR4.RCRTCPBR4Info r4Info_ = RcRtcPbStatusReportR4.RCRTCPBR4Info.getDefaultInstance();
      private SingleFieldBuilder<
          RcRtcPbStatusReportR4.RCRTCPBR4Info, RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder, RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder> r4InfoBuilder_;
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public boolean hasR4Info() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public RcRtcPbStatusReportR4.RCRTCPBR4Info getR4Info() {
        // Field 13 getter, reading from whichever holder is active.
        if (r4InfoBuilder_ == null) {
          return r4Info_;
        } else {
          return r4InfoBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public Builder setR4Info(RcRtcPbStatusReportR4.RCRTCPBR4Info value) {
        // Stores the value, or forwards it to the field builder, and then sets bit 0x00001000.
        if (r4InfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          r4Info_ = value;
          onChanged();
        } else {
          r4InfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public Builder setR4Info(
          RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder builderForValue) {
        if (r4InfoBuilder_ == null) {
          r4Info_ = builderForValue.build();
          onChanged();
        } else {
          r4InfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public Builder mergeR4Info(RcRtcPbStatusReportR4.RCRTCPBR4Info value) {
        // Merges into an existing non-default r4Info; otherwise the incoming value replaces it.
        if (r4InfoBuilder_ == null) {
          if (((bitField0_ & 0x00001000) == 0x00001000) &&
              r4Info_ != RcRtcPbStatusReportR4.RCRTCPBR4Info.getDefaultInstance()) {
            r4Info_ =
              RcRtcPbStatusReportR4.RCRTCPBR4Info.newBuilder(r4Info_).mergeFrom(value).buildPartial();
          } else {
            r4Info_ = value;
          }
          onChanged();
        } else {
          r4InfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00001000;
        return this;
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public Builder clearR4Info() {
        // Restores the default for field 13 and clears bit 0x00001000.
        if (r4InfoBuilder_ == null) {
          r4Info_ = RcRtcPbStatusReportR4.RCRTCPBR4Info.getDefaultInstance();
          onChanged();
        } else {
          r4InfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder getR4InfoBuilder() {
        // Marks field 13 present and returns its editable nested builder.
        bitField0_ |= 0x00001000;
        onChanged();
        return getR4InfoFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      public RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder getR4InfoOrBuilder() {
        if (r4InfoBuilder_ != null) {
          return r4InfoBuilder_.getMessageOrBuilder();
        } else {
          return r4Info_;
        }
      }
      /**
       * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
       */
      private SingleFieldBuilder<
          RcRtcPbStatusReportR4.RCRTCPBR4Info, RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder, RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder>
          getR4InfoFieldBuilder() {
        // Creates the field builder for r4Info on first use and nulls the plain field.
        if (r4InfoBuilder_ == null) {
          r4InfoBuilder_ = new SingleFieldBuilder<
              RcRtcPbStatusReportR4.RCRTCPBR4Info, RcRtcPbStatusReportR4.RCRTCPBR4Info.Builder, RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder>(
                  r4Info_,
                  getParentForChildren(),
                  isClean());
          r4Info_ = null;
        }
        return r4InfoBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:RCRTCPBPolaris)
    }

    static {
      // Runs when the message class is loaded; initFields fills every field with its default, and
      // the bits stay 0, so every has method on the default instance returns false.
      defaultInstance = new RCRTCPBPolaris(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:RCRTCPBPolaris)
  }

  /**
   * Read-only view shared by the message and its Builder, so code can read either one through a
   * single type, with a has method for each field and a Bytes variant for each string field.
   */
  public interface RCRTCPBPolarisOrBuilder extends
      // @@protoc_insertion_point(interface_extends:RCRTCPBPolaris)
      MessageOrBuilder {

    /**
     * <code>required string type = 1;</code>
     */
    boolean hasType();
    /**
     * <code>required string type = 1;</code>
     */
    String getType();
    /**
     * <code>required string type = 1;</code>
     */
    ByteString
        getTypeBytes();

    /**
     * <code>required string appKey = 2;</code>
     */
    boolean hasAppKey();
    /**
     * <code>required string appKey = 2;</code>
     */
    String getAppKey();
    /**
     * <code>required string appKey = 2;</code>
     */
    ByteString
        getAppKeyBytes();

    /**
     * <code>required string sessionId = 3;</code>
     */
    boolean hasSessionId();
    /**
     * <code>required string sessionId = 3;</code>
     */
    String getSessionId();
    /**
     * <code>required string sessionId = 3;</code>
     */
    ByteString
        getSessionIdBytes();

    /**
     * <code>required string roomId = 4;</code>
     */
    boolean hasRoomId();
    /**
     * <code>required string roomId = 4;</code>
     */
    String getRoomId();
    /**
     * <code>required string roomId = 4;</code>
     */
    ByteString
        getRoomIdBytes();

    /**
     * <code>required int64 roomCreateTime = 5;</code>
     */
    boolean hasRoomCreateTime();
    /**
     * <code>required int64 roomCreateTime = 5;</code>
     */
    long getRoomCreateTime();

    /**
     * <code>required string userId = 6;</code>
     */
    boolean hasUserId();
    /**
     * <code>required string userId = 6;</code>
     */
    String getUserId();
    /**
     * <code>required string userId = 6;</code>
     */
    ByteString
        getUserIdBytes();

    /**
     * <code>required int32 userRole = 7;</code>
     */
    boolean hasUserRole();
    /**
     * <code>required int32 userRole = 7;</code>
     */
    int getUserRole();

    /**
     * <code>required int64 joinTime = 8;</code>
     */
    boolean hasJoinTime();
    /**
     * <code>required int64 joinTime = 8;</code>
     */
    long getJoinTime();

    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    boolean hasSignalDataCenter();
    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    String getSignalDataCenter();
    /**
     * <code>required string signalDataCenter = 9;</code>
     */
    ByteString
        getSignalDataCenterBytes();

    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    boolean hasR1Info();
    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    RcRtcPbStatusReportR1.RCRTCPBR1Info getR1Info();
    /**
     * <code>optional .RCRTCPBR1Info r1Info = 10;</code>
     */
    RcRtcPbStatusReportR1.RCRTCPBR1InfoOrBuilder getR1InfoOrBuilder();

    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    boolean hasR2Info();
    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    RcRtcPbStatusReportR2.RCRTCPBR2Info getR2Info();
    /**
     * <code>optional .RCRTCPBR2Info r2Info = 11;</code>
     */
    RcRtcPbStatusReportR2.RCRTCPBR2InfoOrBuilder getR2InfoOrBuilder();

    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    boolean hasR3Info();
    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    RcRtcPbStatusReportR3.RCRTCPBR3Info getR3Info();
    /**
     * <code>optional .RCRTCPBR3Info r3Info = 12;</code>
     */
    RcRtcPbStatusReportR3.RCRTCPBR3InfoOrBuilder getR3InfoOrBuilder();

    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    boolean hasR4Info();
    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    RcRtcPbStatusReportR4.RCRTCPBR4Info getR4Info();
    /**
     * <code>optional .RCRTCPBR4Info r4Info = 13;</code>
     */
    RcRtcPbStatusReportR4.RCRTCPBR4InfoOrBuilder getR4InfoOrBuilder();
  }
  /**
   * Both are filled in by the assigner during the outer static initializer; until then they are
   * null.
   */
  private static Descriptors.Descriptor
    internal_static_RCRTCPBPolaris_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_RCRTCPBPolaris_fieldAccessorTable;

  /**
   * File-level descriptor that lists this file's message type and its dependencies.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor for this file, split into string pieces; it is joined and parsed by
    // internalBuildGeneratedFileFrom below.
    String[] descriptorData = {
      "\n\027rc_rtc_pb_polaris.proto\032 rc_rtc_pb_sta" +
      "tus_report_r1.proto\032 rc_rtc_pb_status_re" +
      "port_r2.proto\032 rc_rtc_pb_status_report_r" +
      "3.proto\032 rc_rtc_pb_status_report_r4.prot" +
      "o\"\267\002\n\016RCRTCPBPolaris\022\014\n\004type\030\001 \002(\t\022\016\n\006ap" +
      "pKey\030\002 \002(\t\022\021\n\tsessionId\030\003 \002(\t\022\016\n\006roomId" +
      "\030\004 \002(\t\022\026\n\016roomCreateTime\030\005 \002(\003\022\016\n\006userI" +
      "d\030\006 \002(\t\022\020\n\010userRole\030\007 \002(\005\022\020\n\010joinTime\030\010 " +
      "\002(\003\022\030\n\020signalDataCenter\030\t \002(\t\022\036\n\006r1Info" +
      "\030\n \001(\0132\016.RCRTCPBR1Info\022\036\n\006r2Info\030\013 \001(\0132" +
      "\016.RCRTCPBR2Info\022\036\n\006r3Info\030\014 \001(\0132\016.RCRTCP" +
      "BR3Info\022\036\n\006r4Info\030\r \001(\0132\016.RCRTCPBR4Info"
    };
    // Callback run once the file descriptor is built; it stores the results in the static fields.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            // This file's single message type sits at index 0.
            internal_static_RCRTCPBPolaris_descriptor =
              getDescriptor().getMessageTypes().get(0);
            // The names must follow field-number order and match the accessor names, such as Type
            // giving getType, hasType and setType, because the reflective accessors are looked up
            // by these names.
            internal_static_RCRTCPBPolaris_fieldAccessorTable = new
              GeneratedMessage.FieldAccessorTable(
                internal_static_RCRTCPBPolaris_descriptor,
                new String[] { "Type", "AppKey", "SessionId", "RoomId", "RoomCreateTime", "UserId", "UserRole", "JoinTime", "SignalDataCenter", "R1Info", "R2Info", "R3Info", "R4Info", });
            // Returns no extension registry, so no extensions are registered for this file.
            return null;
          }
        };
    // The four dependency descriptors are passed so the references to the nested message types
    // resolve; loading this class therefore also initializes the RcRtcPbStatusReportR1 to R4
    // classes.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          RcRtcPbStatusReportR1.getDescriptor(),
          RcRtcPbStatusReportR2.getDescriptor(),
          RcRtcPbStatusReportR3.getDescriptor(),
          RcRtcPbStatusReportR4.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
