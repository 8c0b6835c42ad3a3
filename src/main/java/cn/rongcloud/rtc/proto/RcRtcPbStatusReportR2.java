/*
 * Defines an immutable protocol buffer message holding a join time, a send time, an optional
 * receive time, an action type and status string, and a list of track ids, plus a mutable Builder.
 * Input comes through PARSER, which runs the stream constructor to read tagged fields, set
 * presence bits in bitField0_ and freeze the track id list. Output goes through getSerializedSize
 * and writeTo, which emit only fields whose presence bits are set, plus each track id. The Builder
 * keeps its own bit layout, and buildPartial remaps it into the message's. The outer static block
 * must run first, because it fills the descriptor and accessor table that both classes return.
 */
package cn.rongcloud.rtc.proto;

public final class RcRtcPbStatusReportR2 {
  private RcRtcPbStatusReportR2() {}
  /**
   * Empty because no extensions are declared for this message type, so there is nothing to add to
   * the registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Protobuf type {@code RCRTCPBR2Info}
   */
  public static final class RCRTCPBR2Info extends
      com.google.protobuf.GeneratedMessage
      implements RCRTCPBR2InfoOrBuilder {
    // Use RCRTCPBR2Info.newBuilder() to construct.
    private RCRTCPBR2Info(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial; field values are copied in by the builder afterwards, so
      // only the unknown fields are taken here.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to create the default instance, before initFields runs; noInit exists just to pick
     * this overload, and its value is ignored.
     */
    private RCRTCPBR2Info(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Assigned in the static block at the end of this class, so it is non-null once the class is
     * loaded; mergeFrom compares against it by identity.
     */
    private static final RCRTCPBR2Info defaultInstance;
    public static RCRTCPBR2Info getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCPBR2Info getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields read from the wire whose tag matched no known case; writeTo emits them again after
     * the known fields, so they survive a parse and re-serialize.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER: defaults are set first, then each tag overwrites its
     * field, so a repeated scalar tag ends with the last value read.
     */
    private RCRTCPBR2Info(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      // Tracks only whether trackId_ has been replaced by a fresh growable list during this parse;
      // it is separate from bitField0_, which records field presence.
      int mutable_bitField0_ = 0;
      // Collects unmatched fields locally; it is built into the final field in the finally block,
      // so even a failed parse leaves a consistent unknown field set.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag combines field number and wire type as number * 8 + type, so 8 and 16 are varint
          // fields 1 and 2, 26, 34 and 42 are length-delimited fields 3 to 5, and 48 is varint
          // field 6.
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input is exhausted, which ends the loop normally.
            case 0:
              done = true;
              break;
            // Placed before the numbered cases, but Java matches case labels by value, so this
            // still runs only for tags none of them accept.
            default: {
              // Stores the unmatched field in unknownFields; a false return, for example at an
              // end-group tag, stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // Setting the presence bit is what lets writeTo and hasJoinTime tell an explicit 0
              // apart from an absent field.
              bitField0_ |= 0x00000001;
              joinTime_ = input.readInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              sendTime_ = input.readInt64();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              // Kept as raw bytes; getRtcActionType decodes them to a String only when first
              // asked.
              rtcActionType_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              rtcActionStatus_ = input.readBytes();
              break;
            }
            case 42: {
              // The first track id read replaces the shared empty default list with a new growable
              // list, so later ids in this parse append without further checks.
              if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                trackId_ = new com.google.protobuf.LazyStringArrayList();
                mutable_bitField0_ |= 0x00000010;
              }
              trackId_.add(input.readBytes());
              break;
            }
            case 48: {
              // In the message, presence bit 0x10 belongs to receiveTime; the builder uses 0x20
              // for it, and buildPartial maps between the two.
              bitField0_ |= 0x00000010;
              receiveTime_ = input.readInt64();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching this partly filled message lets a caller such as Builder.mergeFrom still merge
        // whatever fields were read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are rewrapped as a protocol buffer exception so callers see one
        // exception type that carries the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike, so the published list is never the growable one used
        // during parsing.
        if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
          trackId_ = new com.google.protobuf.UnmodifiableLazyStringList(trackId_);
        }
        this.unknownFields = unknownFields.build();
        // There are no extension fields here, so this call leaves only the superclass bookkeeping
        // to finish.
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return RcRtcPbStatusReportR2.internal_static_RCRTCPBR2Info_descriptor;
    }

    /**
     * Reflection support: ensureFieldAccessorsInitialized prepares the accessors bound to this
     * class and its Builder before the table is used.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbStatusReportR2.internal_static_RCRTCPBR2Info_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCPBR2Info.class, Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload below delegates here;
     * parsePartialFrom does not check required fields, and the library's parseFrom checks them
     * afterwards.
     */
    public static com.google.protobuf.Parser<RCRTCPBR2Info> PARSER =
        new com.google.protobuf.AbstractParser<RCRTCPBR2Info>() {
      public RCRTCPBR2Info parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new RCRTCPBR2Info(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<RCRTCPBR2Info> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the message: 0x01 joinTime, 0x02 sendTime, 0x04 rtcActionType, 0x08
     * rtcActionStatus, 0x10 receiveTime. The repeated trackId field has no bit.
     */
    private int bitField0_;
    // required int64 joinTime = 1;
    public static final int JOINTIME_FIELD_NUMBER = 1;
    private long joinTime_;
    /**
     * <code>required int64 joinTime = 1;</code>
     */
    public boolean hasJoinTime() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required int64 joinTime = 1;</code>
     */
    public long getJoinTime() {
      return joinTime_;
    }

    // required int64 sendTime = 2;
    public static final int SENDTIME_FIELD_NUMBER = 2;
    private long sendTime_;
    /**
     * <code>required int64 sendTime = 2;</code>
     */
    public boolean hasSendTime() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required int64 sendTime = 2;</code>
     */
    public long getSendTime() {
      return sendTime_;
    }

    // required string rtcActionType = 3;
    public static final int RTCACTIONTYPE_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString; the getters below convert on demand and cache the
     * form they produced.
     */
    private Object rtcActionType_;
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    public boolean hasRtcActionType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    public String getRtcActionType() {
      // If the field was parsed, ref is a ByteString and is decoded here; after one successful
      // decode, later calls return the cached String directly.
      Object ref = rtcActionType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String is cached only for valid UTF-8, so invalid input keeps its original
        // bytes and writeTo re-emits them unchanged.
        if (bs.isValidUtf8()) {
          rtcActionType_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    public com.google.protobuf.ByteString
        getRtcActionTypeBytes() {
      Object ref = rtcActionType_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        // Caching the encoded bytes means repeated getSerializedSize and writeTo calls encode the
        // String only once.
        rtcActionType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // required string rtcActionStatus = 4;
    public static final int RTCACTIONSTATUS_FIELD_NUMBER = 4;
    private Object rtcActionStatus_;
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    public boolean hasRtcActionStatus() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    public String getRtcActionStatus() {
      Object ref = rtcActionStatus_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          rtcActionStatus_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    public com.google.protobuf.ByteString
        getRtcActionStatusBytes() {
      Object ref = rtcActionStatus_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        rtcActionStatus_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // repeated string trackId = 5;
    public static final int TRACKID_FIELD_NUMBER = 5;
    /**
     * Frozen after parsing or building; a Builder may share this same list object until it needs
     * to change it.
     */
    private com.google.protobuf.LazyStringList trackId_;
    /**
     * <code>repeated string trackId = 5;</code>
     */
    public java.util.List<String>
        getTrackIdList() {
      // Returned as stored rather than wrapped, so callers see the frozen list that parsing or
      // buildPartial put here.
      return trackId_;
    }
    /**
     * <code>repeated string trackId = 5;</code>
     */
    public int getTrackIdCount() {
      return trackId_.size();
    }
    /**
     * <code>repeated string trackId = 5;</code>
     */
    public String getTrackId(int index) {
      return trackId_.get(index);
    }
    /**
     * <code>repeated string trackId = 5;</code>
     */
    public com.google.protobuf.ByteString
        getTrackIdBytes(int index) {
      return trackId_.getByteString(index);
    }

    // optional int64 receiveTime = 6;
    public static final int RECEIVETIME_FIELD_NUMBER = 6;
    private long receiveTime_;
    /**
     * <code>optional int64 receiveTime = 6;</code>
     */
    public boolean hasReceiveTime() {
      // Uses bit 0x10 because the message needs no bit for the track id list; the Builder tests
      // 0x20 for the same field.
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional int64 receiveTime = 6;</code>
     */
    public long getReceiveTime() {
      return receiveTime_;
    }

    /**
     * Sets the values reported for absent fields: zero for numbers, an empty string for text and
     * the shared empty list for track ids.
     */
    private void initFields() {
      joinTime_ = 0L;
      sendTime_ = 0L;
      rtcActionType_ = "";
      rtcActionStatus_ = "";
      trackId_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      receiveTime_ = 0L;
    }
    /**
     * Cache of isInitialized: -1 not yet computed, 0 false, 1 true. Field values never change
     * after construction, so the first answer holds.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Only the four required fields are checked; an empty track id list or a missing receiveTime
      // never fails validation.
      if (!hasJoinTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSendTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRtcActionType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRtcActionStatus()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in field-number order, each only when its presence bit is set; every track id
     * is written, so an empty list writes nothing for field 5.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the total size before writing; the returned value itself is not used
      // in this method.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, joinTime_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, sendTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getRtcActionTypeBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getRtcActionStatusBytes());
      }
      for (int i = 0; i < trackId_.size(); i++) {
        output.writeBytes(5, trackId_.getByteString(i));
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(6, receiveTime_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Cache of the encoded length, -1 until the first call; this is valid because the message does
     * not change once built.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, joinTime_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, sendTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getRtcActionTypeBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getRtcActionStatusBytes());
      }
      {
        // Sums each id's length prefix plus its bytes. For ids "ab" and "c" that is 1+2 and 1+1,
        // so dataSize is 5.
        int dataSize = 0;
        for (int i = 0; i < trackId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(trackId_.getByteString(i));
        }
        size += dataSize;
        // Adds one tag byte per element, because field 5 with the length-delimited type encodes as
        // the single-byte tag 42; the example ids give 5 + 2 = 7 bytes.
        size += 1 * getTrackIdList().size();
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, receiveTime_);
      }
      // Unknown fields kept from parsing count toward the size, matching writeTo, which writes
      // them last.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization swaps this object for the superclass's replacement form instead of
     * writing its fields directly.
     */
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static RCRTCPBR2Info parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBR2Info parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBR2Info parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBR2Info parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBR2Info parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBR2Info parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a length prefix first and then exactly that many bytes, so several messages can share
     * one stream.
     */
    public static RCRTCPBR2Info parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCPBR2Info parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RCRTCPBR2Info parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBR2Info parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the given message's present fields, so the builder can change a copy while the
     * original stays as it is.
     */
    public static Builder newBuilder(RCRTCPBR2Info prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder that reports its changes to the given parent builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code RCRTCPBR2Info}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements RCRTCPBR2InfoOrBuilder {
      /**
       * Builder presence layout differs from the message's: 0x01 to 0x08 match, 0x10 means
       * trackId_ is a private growable copy, and 0x20 marks receiveTime.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return RcRtcPbStatusReportR2.internal_static_RCRTCPBR2Info_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbStatusReportR2.internal_static_RCRTCPBR2Info_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCPBR2Info.class, Builder.class);
      }

      // Construct using RCRTCPBR2Info.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body does nothing, since this message has no message-typed fields that would need
       * nested builders.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every value and every bit, including 0x10, so the next track id added first copies
       * the shared empty list.
       */
      public Builder clear() {
        super.clear();
        joinTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        sendTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        rtcActionType_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        rtcActionStatus_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        trackId_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        receiveTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }

      /**
       * Freezes the current state with buildPartial and merges it into a new builder; both
       * builders then copy the track id list before changing it.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return RcRtcPbStatusReportR2.internal_static_RCRTCPBR2Info_descriptor;
      }

      public RCRTCPBR2Info getDefaultInstanceForType() {
        return RCRTCPBR2Info.getDefaultInstance();
      }

      /**
       * Throws if any of joinTime, sendTime, rtcActionType or rtcActionStatus was never set; use
       * buildPartial to get a message without that check.
       */
      public RCRTCPBR2Info build() {
        RCRTCPBR2Info result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Hands current values to a new message and translates presence bits into the message's
       * layout.
       */
      public RCRTCPBR2Info buildPartial() {
        RCRTCPBR2Info result = new RCRTCPBR2Info(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not their bit is set; presence is carried only by
        // to_bitField0_.
        result.joinTime_ = joinTime_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sendTime_ = sendTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.rtcActionType_ = rtcActionType_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.rtcActionStatus_ = rtcActionStatus_;
        // Freezes the list and clears the mutable bit, so the built message and this builder share
        // it and the next builder edit copies it first instead of changing the built message.
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          trackId_ = new com.google.protobuf.UnmodifiableLazyStringList(
              trackId_);
          bitField0_ = (bitField0_ & ~0x00000010);
        }
        result.trackId_ = trackId_;
        // The builder's receiveTime bit 0x20 becomes bit 0x10 in the message, its position in the
        // message's layout.
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000010;
        }
        result.receiveTime_ = receiveTime_;
        result.bitField0_ = to_bitField0_;
        // Lets the superclass know the builder's current state has been captured in a built
        // message.
        onBuilt();
        return result;
      }

      /**
       * Messages of this exact type take the typed merge below; any other message goes through the
       * superclass's reflective field-by-field merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof RCRTCPBR2Info) {
          return mergeFrom((RCRTCPBR2Info)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RCRTCPBR2Info other) {
        // Merging the default instance would add nothing, so it returns at once.
        if (other == RCRTCPBR2Info.getDefaultInstance()) return this;
        if (other.hasJoinTime()) {
          setJoinTime(other.getJoinTime());
        }
        if (other.hasSendTime()) {
          setSendTime(other.getSendTime());
        }
        // The stored String or ByteString is copied as is, without a decode or encode step.
        if (other.hasRtcActionType()) {
          bitField0_ |= 0x00000004;
          rtcActionType_ = other.rtcActionType_;
          onChanged();
        }
        if (other.hasRtcActionStatus()) {
          bitField0_ |= 0x00000008;
          rtcActionStatus_ = other.rtcActionStatus_;
          onChanged();
        }
        // Track ids are appended, not replaced: merging ["a"] into a builder holding ["b"] gives
        // ["b", "a"].
        if (!other.trackId_.isEmpty()) {
          // When this builder has no ids it shares the other message's frozen list and clears the
          // mutable bit, so a later add copies the list first.
          if (trackId_.isEmpty()) {
            trackId_ = other.trackId_;
            bitField0_ = (bitField0_ & ~0x00000010);
          } else {
            ensureTrackIdIsMutable();
            trackId_.addAll(other.trackId_);
          }
          onChanged();
        }
        if (other.hasReceiveTime()) {
          setReceiveTime(other.getReceiveTime());
        }
        // Unknown fields from the other message are combined with this builder's own.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not cached, unlike the message's version, because builder fields can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasJoinTime()) {
          
          return false;
        }
        if (!hasSendTime()) {
          
          return false;
        }
        if (!hasRtcActionType()) {
          
          return false;
        }
        if (!hasRtcActionStatus()) {
          
          return false;
        }
        return true;
      }

      /**
       * Parses into a temporary message and merges it into this builder; on failure the fields
       * read before the error are still merged before the exception is rethrown.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        RCRTCPBR2Info parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (RCRTCPBR2Info) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Separate from the message's bitField0_ and using the layout described at the top of the
       * Builder.
       */
      private int bitField0_;

      // required int64 joinTime = 1;
      private long joinTime_ ;
      /**
       * <code>required int64 joinTime = 1;</code>
       */
      public boolean hasJoinTime() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required int64 joinTime = 1;</code>
       */
      public long getJoinTime() {
        return joinTime_;
      }
      /**
       * <code>required int64 joinTime = 1;</code>
       */
      public Builder setJoinTime(long value) {
        bitField0_ |= 0x00000001;
        joinTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 joinTime = 1;</code>
       */
      public Builder clearJoinTime() {
        bitField0_ = (bitField0_ & ~0x00000001);
        joinTime_ = 0L;
        onChanged();
        return this;
      }

      // required int64 sendTime = 2;
      private long sendTime_ ;
      /**
       * <code>required int64 sendTime = 2;</code>
       */
      public boolean hasSendTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required int64 sendTime = 2;</code>
       */
      public long getSendTime() {
        return sendTime_;
      }
      /**
       * <code>required int64 sendTime = 2;</code>
       */
      public Builder setSendTime(long value) {
        bitField0_ |= 0x00000002;
        sendTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 sendTime = 2;</code>
       */
      public Builder clearSendTime() {
        bitField0_ = (bitField0_ & ~0x00000002);
        sendTime_ = 0L;
        onChanged();
        return this;
      }

      // required string rtcActionType = 3;
      private Object rtcActionType_ = "";
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public boolean hasRtcActionType() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public String getRtcActionType() {
        // Unlike the message getter, this caches the decoded String even for invalid UTF-8, so
        // later byte requests re-encode that String and do not return the original bytes.
        Object ref = rtcActionType_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          rtcActionType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public com.google.protobuf.ByteString
          getRtcActionTypeBytes() {
        Object ref = rtcActionType_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          rtcActionType_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public Builder setRtcActionType(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        rtcActionType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public Builder clearRtcActionType() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // The default instance's value is the empty string set by initFields, so clearing gives ""
        // with the presence bit off.
        rtcActionType_ = getDefaultInstance().getRtcActionType();
        onChanged();
        return this;
      }
      /**
       * <code>required string rtcActionType = 3;</code>
       */
      public Builder setRtcActionTypeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        rtcActionType_ = value;
        onChanged();
        return this;
      }

      // required string rtcActionStatus = 4;
      private Object rtcActionStatus_ = "";
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public boolean hasRtcActionStatus() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public String getRtcActionStatus() {
        Object ref = rtcActionStatus_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          rtcActionStatus_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public com.google.protobuf.ByteString
          getRtcActionStatusBytes() {
        Object ref = rtcActionStatus_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          rtcActionStatus_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public Builder setRtcActionStatus(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        rtcActionStatus_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public Builder clearRtcActionStatus() {
        bitField0_ = (bitField0_ & ~0x00000008);
        rtcActionStatus_ = getDefaultInstance().getRtcActionStatus();
        onChanged();
        return this;
      }
      /**
       * <code>required string rtcActionStatus = 4;</code>
       */
      public Builder setRtcActionStatusBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        rtcActionStatus_ = value;
        onChanged();
        return this;
      }

      // repeated string trackId = 5;
      private com.google.protobuf.LazyStringList trackId_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      /**
       * Copy-on-write: while bit 0x10 is clear the list may be shared or frozen, so it is copied
       * into a new list before any change and the bit records that this builder now owns it.
       */
      private void ensureTrackIdIsMutable() {
        if (!((bitField0_ & 0x00000010) == 0x00000010)) {
          trackId_ = new com.google.protobuf.LazyStringArrayList(trackId_);
          bitField0_ |= 0x00000010;
         }
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public java.util.List<String>
          getTrackIdList() {
        // The view wraps the list object held at call time; if ensureTrackIdIsMutable later
        // replaces that object, the view keeps showing the old list.
        return java.util.Collections.unmodifiableList(trackId_);
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public int getTrackIdCount() {
        return trackId_.size();
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public String getTrackId(int index) {
        return trackId_.get(index);
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public com.google.protobuf.ByteString
          getTrackIdBytes(int index) {
        return trackId_.getByteString(index);
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public Builder setTrackId(
          int index, String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTrackIdIsMutable();
        // Replaces an existing position only; as with any List, an index outside the current size
        // throws.
        trackId_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public Builder addTrackId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTrackIdIsMutable();
        trackId_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public Builder addAllTrackId(
          Iterable<String> values) {
        // The list is made private first so the appended values never reach a list shared with a
        // built message.
        ensureTrackIdIsMutable();
        super.addAll(values, trackId_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public Builder clearTrackId() {
        // Goes back to the shared empty list and clears the mutable bit, so the next add copies it
        // first.
        trackId_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string trackId = 5;</code>
       */
      public Builder addTrackIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTrackIdIsMutable();
        trackId_.add(value);
        onChanged();
        return this;
      }

      // optional int64 receiveTime = 6;
      private long receiveTime_ ;
      /**
       * <code>optional int64 receiveTime = 6;</code>
       */
      public boolean hasReceiveTime() {
        // Bit 0x20, not 0x10, because in the builder 0x10 records ownership of the track id list.
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional int64 receiveTime = 6;</code>
       */
      public long getReceiveTime() {
        return receiveTime_;
      }
      /**
       * <code>optional int64 receiveTime = 6;</code>
       */
      public Builder setReceiveTime(long value) {
        bitField0_ |= 0x00000020;
        receiveTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 receiveTime = 6;</code>
       */
      public Builder clearReceiveTime() {
        bitField0_ = (bitField0_ & ~0x00000020);
        receiveTime_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      defaultInstance = new RCRTCPBR2Info(true);
      // The default instance reports all fields as absent with zero, empty-string and empty-list
      // values, and getDefaultInstance returns it.
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by the message and its Builder, so code can read either one through a
   * single type.
   */
  public interface RCRTCPBR2InfoOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // required int64 joinTime = 1;
    /**
     * <code>required int64 joinTime = 1;</code>
     */
    boolean hasJoinTime();
    /**
     * <code>required int64 joinTime = 1;</code>
     */
    long getJoinTime();

    // required int64 sendTime = 2;
    /**
     * <code>required int64 sendTime = 2;</code>
     */
    boolean hasSendTime();
    /**
     * <code>required int64 sendTime = 2;</code>
     */
    long getSendTime();

    // required string rtcActionType = 3;
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    boolean hasRtcActionType();
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    String getRtcActionType();
    /**
     * <code>required string rtcActionType = 3;</code>
     */
    com.google.protobuf.ByteString
        getRtcActionTypeBytes();

    // required string rtcActionStatus = 4;
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    boolean hasRtcActionStatus();
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    String getRtcActionStatus();
    /**
     * <code>required string rtcActionStatus = 4;</code>
     */
    com.google.protobuf.ByteString
        getRtcActionStatusBytes();

    // repeated string trackId = 5;
    /**
     * <code>repeated string trackId = 5;</code>
     */
    java.util.List<String>
        getTrackIdList();
    /**
     * <code>repeated string trackId = 5;</code>
     */
    int getTrackIdCount();
    /**
     * <code>repeated string trackId = 5;</code>
     */
    String getTrackId(int index);
    /**
     * <code>repeated string trackId = 5;</code>
     */
    com.google.protobuf.ByteString
        getTrackIdBytes(int index);

    // optional int64 receiveTime = 6;
    /**
     * <code>optional int64 receiveTime = 6;</code>
     */
    boolean hasReceiveTime();
    /**
     * <code>optional int64 receiveTime = 6;</code>
     */
    long getReceiveTime();
  }

  /**
   * Both are filled by the assigner in the static block below; they stay null until that block
   * finishes.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_RCRTCPBR2Info_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_RCRTCPBR2Info_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized description of the message and its six fields, parsed at class load to build the
    // file descriptor.
    String[] descriptorData = {
      "\n rc_rtc_pb_status_report_r2.proto\"\211\001\n\rRCR" +
      "TCPBR2Info\022\020\n\010joinTime\030\001 \002(\003\022\020\n\010sendTime" +
      "\030\002 \002(\003\022\025\n\rrtcActionType\030\003 \002(\t\022\027\n\017rtcActi" +
      "onStatus\030\004 \002(\t\022\017\n\007trackId\030\005 \003(\t\022\023\n\013recei" +
      "veTime\030\006 \001(\003"
    };
    // The library calls this once the descriptor is built, so the static fields are assigned
    // before any message class uses them.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            // Index 0 is taken because this descriptor declares a single message type.
            internal_static_RCRTCPBR2Info_descriptor =
              getDescriptor().getMessageTypes().get(0);
            // The names, in field order, are joined with get, has, set and clear to find the
            // accessor methods reflection uses, so renaming an accessor needs a matching change
            // here.
            internal_static_RCRTCPBR2Info_fieldAccessorTable = new
              com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_RCRTCPBR2Info_descriptor,
                new String[] { "JoinTime", "SendTime", "RtcActionType", "RtcActionStatus", "TrackId", "ReceiveTime", });
            return null;
          }
        };
    // The empty array means this descriptor depends on no other proto files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
