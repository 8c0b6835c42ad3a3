/*
 * Defines the messages for pulling room status. The request carries a required dataVersion. The
 * response carries a full-status flag, a dataVersion, a list of user records and a list of
 * per-user status entries. Each status entry holds a user id, an event, a dataVersion, key-value
 * user data and two optional fields. Each message is immutable once built: it is built through its
 * nested Builder, read through PARSER or the static parseFrom overloads, and written by writeTo
 * after its size has been computed and cached. Presence of scalar fields is tracked in a
 * bitField0_ integer, and build refuses messages whose required fields are unset. The outer
 * class's static block builds the file descriptor, with the join-room file as a dependency, and
 * fills the per-message descriptor and accessor tables that reflection and getDescriptor read.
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class that is never instantiated; it groups the three message types with the static
 * descriptor state they all read.
 */
public final class RcRtcPbPullRoomStatus {
  /**
   * Private so the holder cannot be constructed; every member is static or a nested type.
   */
  private RcRtcPbPullRoomStatus() {}
  /**
   * The body is empty, so calling it leaves the passed registry unchanged; code that registers
   * extensions file by file can still call it for this file without effect.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the request message and its Builder, so code that only reads
   * dataVersion can take either one.
   */
  public interface RCRTCPBPullRoomStatusRequestOrBuilder
      extends MessageOrBuilder {

    // required int64 dataVersion = 1;
    /**
     * <code>required int64 dataVersion = 1;</code>
     */
    boolean hasDataVersion();
    /**
     * <code>required int64 dataVersion = 1;</code>
     */
    long getDataVersion();
  }
  /**
   * Protobuf type {@code RCRTCPBPullRoomStatusRequest}
   */
  public static final class RCRTCPBPullRoomStatusRequest extends
      GeneratedMessage implements RCRTCPBPullRoomStatusRequestOrBuilder {
    // Use RCRTCPBPullRoomStatusRequest.newBuilder() to construct.
    private RCRTCPBPullRoomStatusRequest(GeneratedMessage.Builder<?> builder) {
      // The superclass takes the builder state, and the unknown fields collected while building
      // are carried into the message so they are written back out when it is serialized.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used by the static initializer below to create the default instance; it skips parsing,
     * starts with an empty unknown-field set, and relies on initFields being called right after.
     */
    private RCRTCPBPullRoomStatusRequest(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with dataVersion unset and zero; getDefaultInstance returns it, and
     * Builder.mergeFrom compares against it by identity to skip a merge that would change nothing.
     */
    private static final RCRTCPBPullRoomStatusRequest defaultInstance;
    public static RCRTCPBPullRoomStatusRequest getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCPBPullRoomStatusRequest getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields whose tags this message does not recognize are kept here, so a parse followed by
     * writeTo reproduces them.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses by reading tags until the end of input. A protobuf tag is the field number shifted
     * left three bits, OR'ed with the wire type, so dataVersion (field 1, varint type 0) arrives
     * as tag 8. Any other tag goes to parseUnknownField, which keeps it in the unknown set.
     */
    private RCRTCPBPullRoomStatusRequest(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults are set before reading so a field missing from the input keeps 0 and its presence
      // bit stays clear.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 once the input is exhausted, which is how a message normally ends.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // The default branch is written before case 8, but a Java switch matches by value, not
            // by position, so tag 8 still reaches its own case. parseUnknownField returns false on
            // an end-group tag, which also stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // Bit 0x1 records that dataVersion was present; hasDataVersion reads it and writeTo
              // skips the field while it is clear.
              bitField0_ |= 0x00000001;
              dataVersion_ = input.readInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached to the exception so Builder.mergeFrom can still
        // merge what was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are wrapped into the parser's exception type, again carrying the
        // partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so a partial message attached to an exception also
        // has its unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Reads descriptor state owned by the outer class; touching it makes the outer class's static
     * block run first if it has not yet.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusRequest_descriptor;
    }

    /**
     * Fills the accessor table on first use, binding it by reflection to this class and its
     * Builder; it backs reflective get and set by field name.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCPBPullRoomStatusRequest.class, RCRTCPBPullRoomStatusRequest.Builder.class);
    }

    /**
     * Every static parse method goes through this parser. parsePartialFrom does not check required
     * fields; the AbstractParser parseFrom methods do check isInitialized afterwards and throw
     * when dataVersion is missing.
     */
    public static Parser<RCRTCPBPullRoomStatusRequest> PARSER =
        new AbstractParser<RCRTCPBPullRoomStatusRequest>() {
      public RCRTCPBPullRoomStatusRequest parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RCRTCPBPullRoomStatusRequest(input, extensionRegistry);
      }
    };

    @Override
    public Parser<RCRTCPBPullRoomStatusRequest> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for this message, with 0x1 for dataVersion; only the parse constructor and
     * Builder.buildPartial write it.
     */
    private int bitField0_;
    // required int64 dataVersion = 1;
    public static final int DATAVERSION_FIELD_NUMBER = 1;
    private long dataVersion_;
    /**
     * <code>required int64 dataVersion = 1;</code>
     */
    public boolean hasDataVersion() {
      // Tests presence, not value, so a dataVersion explicitly set to 0 still counts as present.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required int64 dataVersion = 1;</code>
     */
    public long getDataVersion() {
      return dataVersion_;
    }

    private void initFields() {
      dataVersion_ = 0L;
    }
    /**
     * Cache of the required-field check: -1 means not computed yet, 0 false, 1 true. Caching holds
     * because the message's fields do not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // dataVersion is the only required field here, so its absence alone makes the message
      // uninitialized.
      if (!hasDataVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and memoizes the size before writing; the return value is dropped here and later
      // size queries return the cached number.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, dataVersion_);
      }
      // Unknown fields follow the known ones, so extra fields from a parsed message are written
      // back out.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not computed; a real size is never negative, so the sentinel cannot
     * clash.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Counts one tag byte plus the varint: dataVersion 300 needs two varint bytes, so 3 in
        // total, while a negative value takes ten varint bytes, so 11.
        size += CodedOutputStream
          .computeInt64Size(1, dataVersion_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected Object writeReplace()
        throws ObjectStreamException {
      // Java serialization writes whatever object this returns, which the superclass supplies for
      // this message.
      return super.writeReplace();
    }

    /**
     * Each static overload here forwards to PARSER; the ones without a registry parse with no
     * extensions, and the parseFrom forms throw when dataVersion is absent.
     */
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes as one message, so several messages
     * can share a stream; it returns null when the stream is already at its end.
     */
    public static RCRTCPBPullRoomStatusRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCPBPullRoomStatusRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPullRoomStatusRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A fresh builder has dataVersion unset, so build throws until setDataVersion is called.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a new builder and merges the prototype's set field and unknown fields into it; the
     * prototype itself stays unchanged.
     */
    public static Builder newBuilder(RCRTCPBPullRoomStatusRequest prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder, so changes in it are reported upward through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code RCRTCPBPullRoomStatusRequest}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements RCRTCPBPullRoomStatusRequestOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusRequest_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusRequest_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCPBPullRoomStatusRequest.class, RCRTCPBPullRoomStatusRequest.Builder.class);
      }

      // Construct using cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCPBPullRoomStatusRequest.newBuilder()
      private Builder() {
        // This message has no message-typed fields, so the forced initialization below has nothing
        // to create.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // The branch is empty because there are no nested field builders to set up.
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets dataVersion to 0 and clears its bit, so hasDataVersion becomes false and build
       * would throw until it is set again.
       */
      public Builder clear() {
        super.clear();
        dataVersion_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      public Builder clone() {
        // Builds a partial message from the current state and merges it into a new builder, which
        // works even while dataVersion is unset.
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusRequest_descriptor;
      }

      public RCRTCPBPullRoomStatusRequest getDefaultInstanceForType() {
        return RCRTCPBPullRoomStatusRequest.getDefaultInstance();
      }

      public RCRTCPBPullRoomStatusRequest build() {
        RCRTCPBPullRoomStatusRequest result = buildPartial();
        // With dataVersion unset this throws an UninitializedMessageException instead of returning
        // the message.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies state into a new message without checking required fields; the builder's bit 0x1
       * maps to the message's bit 0x1.
       */
      public RCRTCPBPullRoomStatusRequest buildPartial() {
        RCRTCPBPullRoomStatusRequest result = new RCRTCPBPullRoomStatusRequest(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The value is copied even when unset, in which case it is the default 0 and the message's
        // presence bit stays clear.
        result.dataVersion_ = dataVersion_;
        result.bitField0_ = to_bitField0_;
        // onBuilt lets the base class mark the builder clean, which governs when later edits are
        // reported to a parent builder.
        onBuilt();
        return result;
      }

      /**
       * A message of this exact type takes the typed merge below; any other Message goes through
       * the superclass's reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof RCRTCPBPullRoomStatusRequest) {
          return mergeFrom((RCRTCPBPullRoomStatusRequest)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RCRTCPBPullRoomStatusRequest other) {
        // Merging the shared default instance would change nothing, so it returns early by
        // identity comparison.
        if (other == RCRTCPBPullRoomStatusRequest.getDefaultInstance()) return this;
        // Only a present dataVersion overwrites; an absent one leaves this builder's value and bit
        // untouched.
        if (other.hasDataVersion()) {
          setDataVersion(other.getDataVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not memoized, because the builder can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasDataVersion()) {
          
          return false;
        }
        return true;
      }

      /**
       * Parses from the stream and merges the result. If parsing fails, the finally block still
       * merges the part read before the failure and then the exception propagates, so the builder
       * may hold a partial update.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RCRTCPBPullRoomStatusRequest parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (RCRTCPBPullRoomStatusRequest) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits; 0x1 is dataVersion, the same position the message uses.
       */
      private int bitField0_;

      // required int64 dataVersion = 1;
      private long dataVersion_ ;
      /**
       * <code>required int64 dataVersion = 1;</code>
       */
      public boolean hasDataVersion() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required int64 dataVersion = 1;</code>
       */
      public long getDataVersion() {
        return dataVersion_;
      }
      /**
       * <code>required int64 dataVersion = 1;</code>
       */
      public Builder setDataVersion(long value) {
        // Marks presence even for 0, so setting 0 differs from leaving the field unset.
        bitField0_ |= 0x00000001;
        dataVersion_ = value;
        // Reports the change to a parent builder, if there is one.
        onChanged();
        return this;
      }
      /**
       * <code>required int64 dataVersion = 1;</code>
       */
      public Builder clearDataVersion() {
        // Clears both the bit and the value, so a later buildPartial yields a message where
        // hasDataVersion is false.
        bitField0_ = (bitField0_ & ~0x00000001);
        dataVersion_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:RCRTCPBPullRoomStatusRequest)
    }

    static {
      // Runs once when the class loads: the no-parse constructor creates the instance and
      // initFields gives it default values.
      defaultInstance = new RCRTCPBPullRoomStatusRequest(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:RCRTCPBPullRoomStatusRequest)
  }

  /**
   * Read-only view shared by the response and its Builder; each repeated field offers a list, a
   * count, indexed access and OrBuilder views.
   */
  public interface RCRTCPBPullRoomStatusResponseOrBuilder
      extends MessageOrBuilder {

    // required bool isFullStatus = 1;
    /**
     * <code>required bool isFullStatus = 1;</code>
     */
    boolean hasIsFullStatus();
    /**
     * <code>required bool isFullStatus = 1;</code>
     */
    boolean getIsFullStatus();

    // required int64 dataVersion = 2;
    /**
     * <code>required int64 dataVersion = 2;</code>
     */
    boolean hasDataVersion();
    /**
     * <code>required int64 dataVersion = 2;</code>
     */
    long getDataVersion();

    // repeated .RCRTCPBUserInfo usersData = 3;
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> 
        getUsersDataList();
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo getUsersData(int index);
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    int getUsersDataCount();
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder> 
        getUsersDataOrBuilderList();
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder getUsersDataOrBuilder(
        int index);

    // repeated .RCRTCRoomStatus roomStatus = 4;
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> 
        getRoomStatusList();
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus getRoomStatus(int index);
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    int getRoomStatusCount();
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    List<? extends cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder> 
        getRoomStatusOrBuilderList();
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder getRoomStatusOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code RCRTCPBPullRoomStatusResponse}
   */
  public static final class RCRTCPBPullRoomStatusResponse extends
      GeneratedMessage implements RCRTCPBPullRoomStatusResponseOrBuilder {
    // Use RCRTCPBPullRoomStatusResponse.newBuilder() to construct.
    private RCRTCPBPullRoomStatusResponse(GeneratedMessage.Builder<?> builder) {
      // The superclass takes the builder state and the builder's unknown fields move into the
      // message for later writing.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer below to create the default instance before initFields
     * fills defaults.
     */
    private RCRTCPBPullRoomStatusResponse(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with both scalars unset and both lists empty; Builder.mergeFrom skips it by
     * identity.
     */
    private static final RCRTCPBPullRoomStatusResponse defaultInstance;
    public static RCRTCPBPullRoomStatusResponse getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCPBPullRoomStatusResponse getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses tags until the end of input: 8 is isFullStatus (field 1, varint), 16 is dataVersion
     * (2<<3 | 0), 26 and 34 are the usersData and roomStatus entries (3<<3 | 2 and 4<<3 | 2,
     * length-delimited). Each repeated entry appends one element.
     */
    private RCRTCPBPullRoomStatusResponse(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Local flags marking which lists were replaced by fresh mutable lists during this parse:
      // 0x4 usersData, 0x8 roomStatus. bitField0_ separately tracks only the two scalars.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              isFullStatus_ = input.readBool();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              dataVersion_ = input.readInt64();
              break;
            }
            case 26: {
              // The first usersData entry replaces the empty list from initFields with a new
              // ArrayList; later entries append to it, keeping wire order.
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                usersData_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo>();
                mutable_bitField0_ |= 0x00000004;
              }
              // readMessage reads a length prefix and hands exactly that many bytes to the
              // user-record parser; required fields of the entry are checked later by
              // isInitialized.
              usersData_.add(input.readMessage(cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.PARSER, extensionRegistry));
              break;
            }
            case 34: {
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                roomStatus_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus>();
                mutable_bitField0_ |= 0x00000008;
              }
              // Status entries are parsed by the parser of the status type defined in this file,
              // in the same append-in-order way.
              roomStatus_.add(input.readMessage(cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partially filled response goes with the exception so a builder merge can keep what
        // was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Lists created during the parse are wrapped as unmodifiable before the message escapes,
        // even after a failure; lists never touched remain the empty list from initFields.
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          usersData_ = Collections.unmodifiableList(usersData_);
        }
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          roomStatus_ = Collections.unmodifiableList(roomStatus_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusResponse_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCPBPullRoomStatusResponse.class, RCRTCPBPullRoomStatusResponse.Builder.class);
    }

    public static Parser<RCRTCPBPullRoomStatusResponse> PARSER =
        new AbstractParser<RCRTCPBPullRoomStatusResponse>() {
      public RCRTCPBPullRoomStatusResponse parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RCRTCPBPullRoomStatusResponse(input, extensionRegistry);
      }
    };

    @Override
    public Parser<RCRTCPBPullRoomStatusResponse> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the two scalars: 0x1 isFullStatus, 0x2 dataVersion. The repeated fields
     * take no presence bits; an empty list means absent.
     */
    private int bitField0_;
    // required bool isFullStatus = 1;
    public static final int ISFULLSTATUS_FIELD_NUMBER = 1;
    private boolean isFullStatus_;
    /**
     * <code>required bool isFullStatus = 1;</code>
     */
    public boolean hasIsFullStatus() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required bool isFullStatus = 1;</code>
     */
    public boolean getIsFullStatus() {
      // Returns false both when unset and when set to false; hasIsFullStatus tells the two apart.
      return isFullStatus_;
    }

    // required int64 dataVersion = 2;
    public static final int DATAVERSION_FIELD_NUMBER = 2;
    private long dataVersion_;
    /**
     * <code>required int64 dataVersion = 2;</code>
     */
    public boolean hasDataVersion() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required int64 dataVersion = 2;</code>
     */
    public long getDataVersion() {
      return dataVersion_;
    }

    // repeated .RCRTCPBUserInfo usersData = 3;
    public static final int USERSDATA_FIELD_NUMBER = 3;
    /**
     * Not modified after construction; the getters below return it directly without copying.
     */
    private List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> usersData_;
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> getUsersDataList() {
      return usersData_;
    }
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    public List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder> 
        getUsersDataOrBuilderList() {
      // The same list also serves as the OrBuilder view, because each user record implements its
      // own OrBuilder interface.
      return usersData_;
    }
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    public int getUsersDataCount() {
      return usersData_.size();
    }
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo getUsersData(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
      return usersData_.get(index);
    }
    /**
     * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder getUsersDataOrBuilder(
        int index) {
      return usersData_.get(index);
    }

    // repeated .RCRTCRoomStatus roomStatus = 4;
    public static final int ROOMSTATUS_FIELD_NUMBER = 4;
    private List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> roomStatus_;
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    public List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> getRoomStatusList() {
      return roomStatus_;
    }
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    public List<? extends cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder> 
        getRoomStatusOrBuilderList() {
      // As with usersData, the stored list doubles as the OrBuilder view.
      return roomStatus_;
    }
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    public int getRoomStatusCount() {
      return roomStatus_.size();
    }
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus getRoomStatus(int index) {
      return roomStatus_.get(index);
    }
    /**
     * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder getRoomStatusOrBuilder(
        int index) {
      return roomStatus_.get(index);
    }

    /**
     * Both lists start as the shared immutable empty list, so count is 0 and iteration is empty
     * for a message with no entries.
     */
    private void initFields() {
      isFullStatus_ = false;
      dataVersion_ = 0L;
      usersData_ = Collections.emptyList();
      roomStatus_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Beyond the two required scalars, every entry in both lists must report initialized too. For
     * example, a response with both scalars set but one roomStatus entry lacking userId is
     * uninitialized, and 0 is cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasIsFullStatus()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDataVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Entries are checked in order and the first failing one ends the check.
      for (int i = 0; i < getUsersDataCount(); i++) {
        if (!getUsersData(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getRoomStatusCount(); i++) {
        if (!getRoomStatus(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Memoizes sizes before writing, so later size queries return the cached number.
      getSerializedSize();
      // Fields go out in field-number order: present scalars first, then each user record under
      // tag 3 and each status entry under tag 4, then unknown fields.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBool(1, isFullStatus_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, dataVersion_);
      }
      // Each entry is written as a length-delimited nested message, in list order.
      for (int i = 0; i < usersData_.size(); i++) {
        output.writeMessage(3, usersData_.get(i));
      }
      for (int i = 0; i < roomStatus_.size(); i++) {
        output.writeMessage(4, roomStatus_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBoolSize(1, isFullStatus_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, dataVersion_);
      }
      // Each entry adds one tag byte, a varint length and its own size; a 20-byte user record
      // costs 1 + 1 + 20 = 22 bytes.
      for (int i = 0; i < usersData_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, usersData_.get(i));
      }
      for (int i = 0; i < roomStatus_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(4, roomStatus_.get(i));
      }
      // Unknown fields add their own encoded size so the total matches what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * These static overloads forward to PARSER; the parseFrom forms reject a response with a
     * missing required scalar or an uninitialized entry.
     */
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed response from a stream that may hold several; returns null when
     * the stream is already at its end.
     */
    public static RCRTCPBPullRoomStatusResponse parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCPBPullRoomStatusResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBPullRoomStatusResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A fresh builder has both scalars unset and both lists empty.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's scalars, entries and unknown fields into a new builder; because the
     * new builder's lists are empty, it takes the prototype's lists by reference until its first
     * edit.
     */
    public static Builder newBuilder(RCRTCPBPullRoomStatusResponse prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder so nested edits are reported upward.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code RCRTCPBPullRoomStatusResponse}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements RCRTCPBPullRoomStatusResponseOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusResponse_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusResponse_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCPBPullRoomStatusResponse.class, RCRTCPBPullRoomStatusResponse.Builder.class);
      }

      // Construct using cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCPBPullRoomStatusResponse.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, both repeated fields start in
       * nested-builder mode instead of plain-list mode.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getUsersDataFieldBuilder();
          getRoomStatusFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Each repeated field is reset in whatever mode it is in: a plain list returns to the shared
       * empty list with its ownership bit cleared, while an existing field builder is cleared in
       * place and kept.
       */
      public Builder clear() {
        super.clear();
        isFullStatus_ = false;
        bitField0_ = (bitField0_ & ~0x00000001);
        dataVersion_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        if (usersDataBuilder_ == null) {
          usersData_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          usersDataBuilder_.clear();
        }
        if (roomStatusBuilder_ == null) {
          roomStatus_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          roomStatusBuilder_.clear();
        }
        return this;
      }

      public Builder clone() {
        // Builds a partial response and merges it into a new builder; required fields need not be
        // set.
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCPBPullRoomStatusResponse_descriptor;
      }

      public RCRTCPBPullRoomStatusResponse getDefaultInstanceForType() {
        return RCRTCPBPullRoomStatusResponse.getDefaultInstance();
      }

      public RCRTCPBPullRoomStatusResponse build() {
        RCRTCPBPullRoomStatusResponse result = buildPartial();
        // Throws when a required scalar is unset or any entry in either list is uninitialized.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Builds without checking required fields. Scalars keep their positions, 0x1 isFullStatus
       * and 0x2 dataVersion; the list ownership bits 0x4 and 0x8 are builder-only and do not reach
       * the message.
       */
      public RCRTCPBPullRoomStatusResponse buildPartial() {
        RCRTCPBPullRoomStatusResponse result = new RCRTCPBPullRoomStatusResponse(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.isFullStatus_ = isFullStatus_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.dataVersion_ = dataVersion_;
        // In list mode, a list this builder owns is wrapped unmodifiable and its ownership bit
        // cleared, so message and builder share it and the builder copies before its next edit.
        if (usersDataBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            usersData_ = Collections.unmodifiableList(usersData_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          result.usersData_ = usersData_;
        } else {
          // In field-builder mode, the field builder produces the list of built entries for the
          // message.
          result.usersData_ = usersDataBuilder_.build();
        }
        if (roomStatusBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008)) {
            roomStatus_ = Collections.unmodifiableList(roomStatus_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.roomStatus_ = roomStatus_;
        } else {
          result.roomStatus_ = roomStatusBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        // A response of this exact type takes the typed merge; any other Message goes through the
        // superclass's reflective merge.
        if (other instanceof RCRTCPBPullRoomStatusResponse) {
          return mergeFrom((RCRTCPBPullRoomStatusResponse)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Present scalars in other overwrite this builder's values; both lists are appended to, not
       * replaced.
       */
      public Builder mergeFrom(RCRTCPBPullRoomStatusResponse other) {
        if (other == RCRTCPBPullRoomStatusResponse.getDefaultInstance()) return this;
        if (other.hasIsFullStatus()) {
          setIsFullStatus(other.getIsFullStatus());
        }
        if (other.hasDataVersion()) {
          setDataVersion(other.getDataVersion());
        }
        if (usersDataBuilder_ == null) {
          // In list mode with this list empty, other's unmodifiable list is taken by reference and
          // the ownership bit cleared to avoid a copy. Otherwise the list is made owned and
          // other's entries appended: merging 3 entries into 2 yields 5, this builder's first.
          if (!other.usersData_.isEmpty()) {
            if (usersData_.isEmpty()) {
              usersData_ = other.usersData_;
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              ensureUsersDataIsMutable();
              usersData_.addAll(other.usersData_);
            }
            onChanged();
          }
        } else {
          // In field-builder mode with no entries yet, the empty field builder is discarded and
          // other's list taken by reference as in list mode; a new field builder is made again
          // only when alwaysUseFieldBuilders is set.
          if (!other.usersData_.isEmpty()) {
            if (usersDataBuilder_.isEmpty()) {
              usersDataBuilder_.dispose();
              usersDataBuilder_ = null;
              usersData_ = other.usersData_;
              bitField0_ = (bitField0_ & ~0x00000004);
              usersDataBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getUsersDataFieldBuilder() : null;
            } else {
              // A non-empty field builder receives other's entries appended after its own.
              usersDataBuilder_.addAllMessages(other.usersData_);
            }
          }
        }
        // roomStatus follows the same rules as usersData, using ownership bit 0x8 and its own
        // field builder.
        if (roomStatusBuilder_ == null) {
          if (!other.roomStatus_.isEmpty()) {
            if (roomStatus_.isEmpty()) {
              roomStatus_ = other.roomStatus_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              ensureRoomStatusIsMutable();
              roomStatus_.addAll(other.roomStatus_);
            }
            onChanged();
          }
        } else {
          if (!other.roomStatus_.isEmpty()) {
            if (roomStatusBuilder_.isEmpty()) {
              roomStatusBuilder_.dispose();
              roomStatusBuilder_ = null;
              roomStatus_ = other.roomStatus_;
              bitField0_ = (bitField0_ & ~0x00000008);
              roomStatusBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getRoomStatusFieldBuilder() : null;
            } else {
              roomStatusBuilder_.addAllMessages(other.roomStatus_);
            }
          }
        }
        // Unknown fields from other are merged into this builder's set.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized, but not cached, since the builder changes.
       */
      public final boolean isInitialized() {
        if (!hasIsFullStatus()) {
          
          return false;
        }
        if (!hasDataVersion()) {
          
          return false;
        }
        for (int i = 0; i < getUsersDataCount(); i++) {
          if (!getUsersData(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getRoomStatusCount(); i++) {
          if (!getRoomStatus(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses and merges; on failure the partial response is still merged before the exception
       * propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RCRTCPBPullRoomStatusResponse parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (RCRTCPBPullRoomStatusResponse) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder bits: 0x1 isFullStatus, 0x2 dataVersion, 0x4 means usersData_ is a list this
       * builder may modify, 0x8 the same for roomStatus_.
       */
      private int bitField0_;

      // required bool isFullStatus = 1;
      private boolean isFullStatus_ ;
      /**
       * <code>required bool isFullStatus = 1;</code>
       */
      public boolean hasIsFullStatus() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required bool isFullStatus = 1;</code>
       */
      public boolean getIsFullStatus() {
        return isFullStatus_;
      }
      /**
       * <code>required bool isFullStatus = 1;</code>
       */
      public Builder setIsFullStatus(boolean value) {
        // Marks presence even for false, so an explicit false differs from unset.
        bitField0_ |= 0x00000001;
        isFullStatus_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required bool isFullStatus = 1;</code>
       */
      public Builder clearIsFullStatus() {
        bitField0_ = (bitField0_ & ~0x00000001);
        isFullStatus_ = false;
        onChanged();
        return this;
      }

      // required int64 dataVersion = 2;
      private long dataVersion_ ;
      /**
       * <code>required int64 dataVersion = 2;</code>
       */
      public boolean hasDataVersion() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required int64 dataVersion = 2;</code>
       */
      public long getDataVersion() {
        return dataVersion_;
      }
      /**
       * <code>required int64 dataVersion = 2;</code>
       */
      public Builder setDataVersion(long value) {
        // Marks presence even for 0 and reports the change to any parent builder.
        bitField0_ |= 0x00000002;
        dataVersion_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 dataVersion = 2;</code>
       */
      public Builder clearDataVersion() {
        bitField0_ = (bitField0_ & ~0x00000002);
        dataVersion_ = 0L;
        onChanged();
        return this;
      }

      // repeated .RCRTCPBUserInfo usersData = 3;
      private List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> usersData_ =
        Collections.emptyList();
      /**
       * Copy-on-write: while bit 0x4 is clear the list may be the shared empty list or one shared
       * with a message, so it is copied into a new ArrayList before the first edit and the bit
       * set.
       */
      private void ensureUsersDataIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          usersData_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo>(usersData_);
          bitField0_ |= 0x00000004;
         }
      }

      /**
       * Null while the field is in plain-list mode; once created it holds the entries, usersData_
       * is nulled, and every accessor takes the builder branch.
       */
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder> usersDataBuilder_;

      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> getUsersDataList() {
        // The plain list is wrapped so callers cannot change the builder's state through the
        // returned list.
        if (usersDataBuilder_ == null) {
          return Collections.unmodifiableList(usersData_);
        } else {
          return usersDataBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public int getUsersDataCount() {
        if (usersDataBuilder_ == null) {
          return usersData_.size();
        } else {
          return usersDataBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo getUsersData(int index) {
        if (usersDataBuilder_ == null) {
          return usersData_.get(index);
        } else {
          return usersDataBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder setUsersData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo value) {
        // In list mode a null value is refused before the list is copied, so the failed call
        // leaves the builder unchanged.
        if (usersDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUsersDataIsMutable();
          usersData_.set(index, value);
          onChanged();
        } else {
          usersDataBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder setUsersData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder builderForValue) {
        // builderForValue is built immediately, so later changes to it do not affect the stored
        // entry; its build throws if the entry lacks required fields.
        if (usersDataBuilder_ == null) {
          ensureUsersDataIsMutable();
          usersData_.set(index, builderForValue.build());
          onChanged();
        } else {
          usersDataBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder addUsersData(cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo value) {
        // Appends at the end in list mode after making the list owned; null is refused first.
        if (usersDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUsersDataIsMutable();
          usersData_.add(value);
          onChanged();
        } else {
          usersDataBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder addUsersData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo value) {
        // index may range from 0 to the current count inclusive; ArrayList.add throws otherwise,
        // after the list has already been made owned.
        if (usersDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUsersDataIsMutable();
          usersData_.add(index, value);
          onChanged();
        } else {
          usersDataBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder addUsersData(
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder builderForValue) {
        // The entry is built from builderForValue at call time and appended.
        if (usersDataBuilder_ == null) {
          ensureUsersDataIsMutable();
          usersData_.add(builderForValue.build());
          onChanged();
        } else {
          usersDataBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder addUsersData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder builderForValue) {
        if (usersDataBuilder_ == null) {
          ensureUsersDataIsMutable();
          usersData_.add(index, builderForValue.build());
          onChanged();
        } else {
          usersDataBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder addAllUsersData(
          Iterable<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo> values) {
        // Makes the list owned, then appends every element of values in iteration order.
        if (usersDataBuilder_ == null) {
          ensureUsersDataIsMutable();
          GeneratedMessage.Builder.addAll(
              values, usersData_);
          onChanged();
        } else {
          usersDataBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder clearUsersData() {
        // In list mode the field returns to the shared empty list with its ownership bit cleared,
        // so the next edit copies again.
        if (usersDataBuilder_ == null) {
          usersData_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          onChanged();
        } else {
          usersDataBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public Builder removeUsersData(int index) {
        // Throws IndexOutOfBoundsException for a bad index, after the list has been made owned.
        if (usersDataBuilder_ == null) {
          ensureUsersDataIsMutable();
          usersData_.remove(index);
          onChanged();
        } else {
          usersDataBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder getUsersDataBuilder(
          int index) {
        // Getting an element builder moves the field into field-builder mode for good, so edits
        // through the returned builder change the entry in place.
        return getUsersDataFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder getUsersDataOrBuilder(
          int index) {
        // Returns the stored entry in list mode or the current entry or builder in field-builder
        // mode.
        if (usersDataBuilder_ == null) {
          return usersData_.get(index);  } else {
          return usersDataBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder> 
           getUsersDataOrBuilderList() {
        // The list-mode view is wrapped unmodifiable; the field-builder view comes from the
        // RepeatedFieldBuilder.
        if (usersDataBuilder_ != null) {
          return usersDataBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(usersData_);
        }
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder addUsersDataBuilder() {
        // Appends an entry started from the default user record and returns its builder; that
        // entry must have its required fields set before the outer build succeeds.
        return getUsersDataFieldBuilder().addBuilder(
            cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder addUsersDataBuilder(
          int index) {
        return getUsersDataFieldBuilder().addBuilder(
            index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCPBUserInfo usersData = 3;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder> 
           getUsersDataBuilderList() {
        // Returns the builders of all entries, switching to field-builder mode if needed.
        return getUsersDataFieldBuilder().getBuilderList();
      }
      /**
       * Switches lazily to field-builder mode. The current list, whether this builder owns it (bit
       * 0x4), the parent for change notices and the clean flag are handed to the
       * RepeatedFieldBuilder. usersData_ is then nulled so list mode cannot be used by accident.
       */
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder> 
          getUsersDataFieldBuilder() {
        if (usersDataBuilder_ == null) {
          usersDataBuilder_ = new RepeatedFieldBuilder<
              cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfoOrBuilder>(
                  usersData_,
                  ((bitField0_ & 0x00000004) == 0x00000004),
                  getParentForChildren(),
                  isClean());
          usersData_ = null;
        }
        return usersDataBuilder_;
      }

      // repeated .RCRTCRoomStatus roomStatus = 4;
      private List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> roomStatus_ =
        Collections.emptyList();
      /**
       * Copy-on-write for roomStatus: while bit 0x8 is clear the list may be shared, so it is
       * copied before the first edit and the bit set.
       */
      private void ensureRoomStatusIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          roomStatus_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus>(roomStatus_);
          bitField0_ |= 0x00000008;
         }
      }

      /**
       * Null in plain-list mode; after creation it owns the status entries and roomStatus_ is
       * nulled.
       */
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder> roomStatusBuilder_;

      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> getRoomStatusList() {
        // The list-mode return is wrapped unmodifiable so the builder's list cannot be changed
        // through it.
        if (roomStatusBuilder_ == null) {
          return Collections.unmodifiableList(roomStatus_);
        } else {
          return roomStatusBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public int getRoomStatusCount() {
        // Count comes from whichever mode is active.
        if (roomStatusBuilder_ == null) {
          return roomStatus_.size();
        } else {
          return roomStatusBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus getRoomStatus(int index) {
        if (roomStatusBuilder_ == null) {
          return roomStatus_.get(index);
        } else {
          return roomStatusBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder setRoomStatus(
          int index, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus value) {
        // Null is refused in list mode before copying, so a failed call changes nothing.
        if (roomStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRoomStatusIsMutable();
          roomStatus_.set(index, value);
          onChanged();
        } else {
          roomStatusBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder setRoomStatus(
          int index, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder builderForValue) {
        // The passed builder is built now; later edits to it do not reach this entry.
        if (roomStatusBuilder_ == null) {
          ensureRoomStatusIsMutable();
          roomStatus_.set(index, builderForValue.build());
          onChanged();
        } else {
          roomStatusBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder addRoomStatus(cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus value) {
        // Appends one status entry at the end after making the list owned.
        if (roomStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRoomStatusIsMutable();
          roomStatus_.add(value);
          onChanged();
        } else {
          roomStatusBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder addRoomStatus(
          int index, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus value) {
        // index may range from 0 to the current count inclusive.
        if (roomStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRoomStatusIsMutable();
          roomStatus_.add(index, value);
          onChanged();
        } else {
          roomStatusBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder addRoomStatus(
          cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder builderForValue) {
        if (roomStatusBuilder_ == null) {
          ensureRoomStatusIsMutable();
          roomStatus_.add(builderForValue.build());
          onChanged();
        } else {
          roomStatusBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder addRoomStatus(
          int index, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder builderForValue) {
        if (roomStatusBuilder_ == null) {
          ensureRoomStatusIsMutable();
          roomStatus_.add(index, builderForValue.build());
          onChanged();
        } else {
          roomStatusBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder addAllRoomStatus(
          Iterable<? extends cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus> values) {
        // Appends all status entries from values in iteration order.
        if (roomStatusBuilder_ == null) {
          ensureRoomStatusIsMutable();
          GeneratedMessage.Builder.addAll(
              values, roomStatus_);
          onChanged();
        } else {
          roomStatusBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder clearRoomStatus() {
        // Resets to the shared empty list and clears bit 0x8 in list mode, or clears the field
        // builder in place.
        if (roomStatusBuilder_ == null) {
          roomStatus_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          roomStatusBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public Builder removeRoomStatus(int index) {
        // Removes the entry at index, shifting later entries down by one.
        if (roomStatusBuilder_ == null) {
          ensureRoomStatusIsMutable();
          roomStatus_.remove(index);
          onChanged();
        } else {
          roomStatusBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder getRoomStatusBuilder(
          int index) {
        // Moves roomStatus into field-builder mode for good and returns the entry's builder for
        // in-place edits.
        return getRoomStatusFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder getRoomStatusOrBuilder(
          int index) {
        if (roomStatusBuilder_ == null) {
          return roomStatus_.get(index);  } else {
          return roomStatusBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public List<? extends cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder> 
           getRoomStatusOrBuilderList() {
        if (roomStatusBuilder_ != null) {
          return roomStatusBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(roomStatus_);
        }
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder addRoomStatusBuilder() {
        // Appends a status entry started from the default instance, whose required userId, event
        // and dataVersion are unset until filled in.
        return getRoomStatusFieldBuilder().addBuilder(
            cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder addRoomStatusBuilder(
          int index) {
        return getRoomStatusFieldBuilder().addBuilder(
            index, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCRoomStatus roomStatus = 4;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder> 
           getRoomStatusBuilderList() {
        return getRoomStatusFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder> 
          getRoomStatusFieldBuilder() {
        // Switches lazily to field-builder mode, passing the list and its ownership bit 0x8, then
        // nulls roomStatus_ so only the field builder holds the entries.
        if (roomStatusBuilder_ == null) {
          roomStatusBuilder_ = new RepeatedFieldBuilder<
              cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.Builder, cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatusOrBuilder>(
                  roomStatus_,
                  ((bitField0_ & 0x00000008) == 0x00000008),
                  getParentForChildren(),
                  isClean());
          roomStatus_ = null;
        }
        return roomStatusBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:RCRTCPBPullRoomStatusResponse)
    }

    static {
      // Runs once at class load to create the default response with empty lists and unset scalars.
      defaultInstance = new RCRTCPBPullRoomStatusResponse(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:RCRTCPBPullRoomStatusResponse)
  }

  /**
   * Read-only view shared by the status entry and its Builder; the string fields offer both a
   * String and a ByteString getter, because the stored form can be either.
   */
  public interface RCRTCRoomStatusOrBuilder
      extends MessageOrBuilder {

    // required string userId = 1;
    /**
     * <code>required string userId = 1;</code>
     */
    boolean hasUserId();
    /**
     * <code>required string userId = 1;</code>
     */
    String getUserId();
    /**
     * <code>required string userId = 1;</code>
     */
    ByteString
        getUserIdBytes();

    // required int32 event = 2;
    /**
     * <code>required int32 event = 2;</code>
     */
    boolean hasEvent();
    /**
     * <code>required int32 event = 2;</code>
     */
    int getEvent();

    // required int64 dataVersion = 3;
    /**
     * <code>required int64 dataVersion = 3;</code>
     */
    boolean hasDataVersion();
    /**
     * <code>required int64 dataVersion = 3;</code>
     */
    long getDataVersion();

    // repeated .RCRTCPBKV userData = 4;
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> 
        getUserDataList();
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV getUserData(int index);
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    int getUserDataCount();
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder> 
        getUserDataOrBuilderList();
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder getUserDataOrBuilder(
        int index);

    // optional int32 switchRoleType = 5;
    /**
     * <code>optional int32 switchRoleType = 5;</code>
     */
    boolean hasSwitchRoleType();
    /**
     * <code>optional int32 switchRoleType = 5;</code>
     */
    int getSwitchRoleType();

    // optional string extra = 6;
    /**
     * <code>optional string extra = 6;</code>
     */
    boolean hasExtra();
    /**
     * <code>optional string extra = 6;</code>
     */
    String getExtra();
    /**
     * <code>optional string extra = 6;</code>
     */
    ByteString
        getExtraBytes();
  }
  /**
   * Protobuf type {@code RCRTCRoomStatus}
   */
  public static final class RCRTCRoomStatus extends
      GeneratedMessage implements RCRTCRoomStatusOrBuilder {
    // Use RCRTCRoomStatus.newBuilder() to construct.
    private RCRTCRoomStatus(GeneratedMessage.Builder<?> builder) {
      // The superclass takes builder state and the builder's unknown fields move into the entry.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static initializer to create the default entry before initFields.
     */
    private RCRTCRoomStatus(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared entry with every field unset; Builder.mergeFrom skips it by identity.
     */
    private static final RCRTCRoomStatus defaultInstance;
    public static RCRTCRoomStatus getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCRoomStatus getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tags here: 10 is userId (field 1, length-delimited), 16 event and 24 dataVersion as varints,
     * 34 one userData entry, 40 switchRoleType as a varint, and 50 extra as length-delimited.
     */
    private RCRTCRoomStatus(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              // Strings are kept as raw bytes at parse time; UTF-8 decoding waits until getUserId,
              // so parsing does not check the text.
              userId_ = input.readBytes();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              event_ = input.readInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              dataVersion_ = input.readInt64();
              break;
            }
            case 34: {
              // The list flag 0x8 lives in the local mutable_bitField0_, so it does not clash with
              // switchRoleType's 0x8 in bitField0_.
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                userData_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV>();
                mutable_bitField0_ |= 0x00000008;
              }
              userData_.add(input.readMessage(cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.PARSER, extensionRegistry));
              break;
            }
            case 40: {
              // In the message, switchRoleType uses bit 0x8 and extra 0x10, one position lower
              // than in the Builder, because the repeated userData field takes no presence bit
              // here.
              bitField0_ |= 0x00000008;
              switchRoleType_ = input.readInt32();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000010;
              extra_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // A userData list made during parsing is wrapped unmodifiable, even when parsing failed.
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          userData_ = Collections.unmodifiableList(userData_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCRoomStatus_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbPullRoomStatus.internal_static_RCRTCRoomStatus_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCRoomStatus.class, RCRTCRoomStatus.Builder.class);
    }

    public static Parser<RCRTCRoomStatus> PARSER =
        new AbstractParser<RCRTCRoomStatus>() {
      public RCRTCRoomStatus parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RCRTCRoomStatus(input, extensionRegistry);
      }
    };

    @Override
    public Parser<RCRTCRoomStatus> getParserForType() {
      return PARSER;
    }

    /**
     * Message presence bits: 0x1 userId, 0x2 event, 0x4 dataVersion, 0x8 switchRoleType, 0x10
     * extra.
     */
    private int bitField0_;
    // required string userId = 1;
    public static final int USERID_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString; the getters convert between them and cache the converted
     * form, so the stored form may change while the value does not.
     */
    private Object userId_;
    /**
     * <code>required string userId = 1;</code>
     */
    public boolean hasUserId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string userId = 1;</code>
     */
    public String getUserId() {
      // Decodes the bytes as UTF-8 on first use. The String is cached only when the bytes are
      // valid UTF-8, so invalid input is decoded again, with replacement characters, on every
      // call.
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
     * <code>required string userId = 1;</code>
     */
    public ByteString
        getUserIdBytes() {
      // Encodes a cached String to UTF-8 and stores the ByteString in its place, so writeTo and
      // getSerializedSize, which both call this, encode only once.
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

    // required int32 event = 2;
    public static final int EVENT_FIELD_NUMBER = 2;
    private int event_;
    /**
     * <code>required int32 event = 2;</code>
     */
    public boolean hasEvent() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required int32 event = 2;</code>
     */
    public int getEvent() {
      return event_;
    }

    // required int64 dataVersion = 3;
    public static final int DATAVERSION_FIELD_NUMBER = 3;
    private long dataVersion_;
    /**
     * <code>required int64 dataVersion = 3;</code>
     */
    public boolean hasDataVersion() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required int64 dataVersion = 3;</code>
     */
    public long getDataVersion() {
      return dataVersion_;
    }

    // repeated .RCRTCPBKV userData = 4;
    public static final int USERDATA_FIELD_NUMBER = 4;
    /**
     * Not modified after construction; the getters return it directly.
     */
    private List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> userData_;
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> getUserDataList() {
      return userData_;
    }
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    public List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder> 
        getUserDataOrBuilderList() {
      return userData_;
    }
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    public int getUserDataCount() {
      return userData_.size();
    }
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV getUserData(int index) {
      return userData_.get(index);
    }
    /**
     * <code>repeated .RCRTCPBKV userData = 4;</code>
     */
    public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder getUserDataOrBuilder(
        int index) {
      return userData_.get(index);
    }

    // optional int32 switchRoleType = 5;
    public static final int SWITCHROLETYPE_FIELD_NUMBER = 5;
    private int switchRoleType_;
    /**
     * <code>optional int32 switchRoleType = 5;</code>
     */
    public boolean hasSwitchRoleType() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional int32 switchRoleType = 5;</code>
     */
    public int getSwitchRoleType() {
      return switchRoleType_;
    }

    // optional string extra = 6;
    public static final int EXTRA_FIELD_NUMBER = 6;
    /**
     * Stored like userId: a String or a ByteString, converted and cached by the getters below.
     */
    private Object extra_;
    /**
     * <code>optional string extra = 6;</code>
     */
    public boolean hasExtra() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string extra = 6;</code>
     */
    public String getExtra() {
      // Same lazy decoding as getUserId, caching the String only for valid UTF-8.
      Object ref = extra_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          extra_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string extra = 6;</code>
     */
    public ByteString
        getExtraBytes() {
      // Encodes once and keeps the bytes for later size and write calls.
      Object ref = extra_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        extra_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * userId_ and extra_ start as empty Strings, so their getters return an empty String rather
     * than null when unset.
     */
    private void initFields() {
      userId_ = "";
      event_ = 0;
      dataVersion_ = 0L;
      userData_ = Collections.emptyList();
      switchRoleType_ = 0;
      extra_ = "";
    }
    private byte memoizedIsInitialized = -1;
    /**
     * userId, event and dataVersion are required; switchRoleType and extra are optional and not
     * checked; every userData entry must itself be initialized.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasUserId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEvent()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDataVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getUserDataCount(); i++) {
        if (!getUserData(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Memoizes the size first; this also converts userId_ and extra_ to their byte form.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // userId is written through its byte form, reusing the bytes cached in userId_.
        output.writeBytes(1, getUserIdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, event_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, dataVersion_);
      }
      // userData entries are written between dataVersion and switchRoleType, keeping field-number
      // order.
      for (int i = 0; i < userData_.size(); i++) {
        output.writeMessage(4, userData_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(5, switchRoleType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(6, getExtraBytes());
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Adds the tag byte, a varint length and the bytes; a 5-byte userId gives 1 + 1 + 5 = 7.
        size += CodedOutputStream
          .computeBytesSize(1, getUserIdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt32Size(2, event_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt64Size(3, dataVersion_);
      }
      for (int i = 0; i < userData_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(4, userData_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // A negative int32 is sign-extended to ten varint bytes, so a negative switchRoleType adds
        // 11 bytes with its tag.
        size += CodedOutputStream
          .computeInt32Size(5, switchRoleType_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(6, getExtraBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * These static overloads forward to PARSER; the parseFrom forms throw when userId, event or
     * dataVersion is missing or a userData entry is uninitialized.
     */
    public static RCRTCRoomStatus parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCRoomStatus parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCRoomStatus parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCRoomStatus parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCRoomStatus parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCRoomStatus parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static RCRTCRoomStatus parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCRoomStatus parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RCRTCRoomStatus parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCRoomStatus parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A fresh builder has every field unset, so build throws until the three required fields are
     * given.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(RCRTCRoomStatus prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code RCRTCRoomStatus}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements RCRTCRoomStatusOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCRoomStatus_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCRoomStatus_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCRoomStatus.class, RCRTCRoomStatus.Builder.class);
      }

      // Construct using cn.rongcloud.rtc.proto.RcRtcPbPullRoomStatus.RCRTCRoomStatus.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With alwaysUseFieldBuilders set, userData starts in field-builder mode.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getUserDataFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Builder bits are 0x1 userId, 0x2 event, 0x4 dataVersion, 0x8 userData ownership, 0x10
       * switchRoleType and 0x20 extra; each reset pairs a default value with clearing its bit.
       */
      public Builder clear() {
        super.clear();
        userId_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        event_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        dataVersion_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        if (userDataBuilder_ == null) {
          userData_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          userDataBuilder_.clear();
        }
        switchRoleType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        extra_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return RcRtcPbPullRoomStatus.internal_static_RCRTCRoomStatus_descriptor;
      }

      public RCRTCRoomStatus getDefaultInstanceForType() {
        return RCRTCRoomStatus.getDefaultInstance();
      }

      /**
       * Throws when a required field is unset or a userData entry is uninitialized.
       */
      public RCRTCRoomStatus build() {
        RCRTCRoomStatus result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Maps builder bits to message bits: the first three carry over unchanged, builder 0x10
       * becomes message 0x8 and builder 0x20 becomes 0x10. A builder with all scalars set and an
       * unowned list (0x37) yields 0x1F.
       */
      public RCRTCRoomStatus buildPartial() {
        RCRTCRoomStatus result = new RCRTCRoomStatus(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // userId_ and extra_ are handed over in whatever form they hold, String or ByteString,
        // without conversion.
        result.userId_ = userId_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.event_ = event_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.dataVersion_ = dataVersion_;
        // In list mode an owned list is wrapped and its ownership bit cleared, so later edits copy
        // first; in field-builder mode the field builder produces the list.
        if (userDataBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008)) {
            userData_ = Collections.unmodifiableList(userData_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.userData_ = userData_;
        } else {
          result.userData_ = userDataBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000008;
        }
        result.switchRoleType_ = switchRoleType_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000010;
        }
        result.extra_ = extra_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof RCRTCRoomStatus) {
          return mergeFrom((RCRTCRoomStatus)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * userId and extra are copied as the raw stored object rather than through the String
       * getter, so a merge does no UTF-8 decoding or encoding.
       */
      public Builder mergeFrom(RCRTCRoomStatus other) {
        if (other == RCRTCRoomStatus.getDefaultInstance()) return this;
        if (other.hasUserId()) {
          bitField0_ |= 0x00000001;
          userId_ = other.userId_;
          onChanged();
        }
        if (other.hasEvent()) {
          setEvent(other.getEvent());
        }
        if (other.hasDataVersion()) {
          setDataVersion(other.getDataVersion());
        }
        // userData is appended with the same rules as the response lists: take other's list by
        // reference when this one is empty, otherwise make the list owned and append.
        if (userDataBuilder_ == null) {
          if (!other.userData_.isEmpty()) {
            if (userData_.isEmpty()) {
              userData_ = other.userData_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              ensureUserDataIsMutable();
              userData_.addAll(other.userData_);
            }
            onChanged();
          }
        } else {
          if (!other.userData_.isEmpty()) {
            if (userDataBuilder_.isEmpty()) {
              userDataBuilder_.dispose();
              userDataBuilder_ = null;
              userData_ = other.userData_;
              bitField0_ = (bitField0_ & ~0x00000008);
              userDataBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getUserDataFieldBuilder() : null;
            } else {
              userDataBuilder_.addAllMessages(other.userData_);
            }
          }
        }
        // Optional fields overwrite only when present in other.
        if (other.hasSwitchRoleType()) {
          setSwitchRoleType(other.getSwitchRoleType());
        }
        if (other.hasExtra()) {
          bitField0_ |= 0x00000020;
          extra_ = other.extra_;
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized, not cached because the builder changes.
       */
      public final boolean isInitialized() {
        if (!hasUserId()) {
          
          return false;
        }
        if (!hasEvent()) {
          
          return false;
        }
        if (!hasDataVersion()) {
          
          return false;
        }
        for (int i = 0; i < getUserDataCount(); i++) {
          if (!getUserData(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses and merges; on failure the partial entry is still merged before the exception
       * propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RCRTCRoomStatus parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (RCRTCRoomStatus) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // required string userId = 1;
      private Object userId_ = "";
      /**
       * <code>required string userId = 1;</code>
       */
      public boolean hasUserId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required string userId = 1;</code>
       */
      public String getUserId() {
        // Unlike the message getter, this caches the decoded String in every case, even when the
        // bytes were not valid UTF-8.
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
       * <code>required string userId = 1;</code>
       */
      public ByteString
          getUserIdBytes() {
        // Encodes a cached String once and stores the bytes in its place.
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
       * <code>required string userId = 1;</code>
       */
      public Builder setUserId(
          String value) {
        // A null value is refused before the presence bit is set, so a failed call leaves the
        // field as it was.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        userId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string userId = 1;</code>
       */
      public Builder clearUserId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets to the default entry's value, which initFields set to the empty String.
        userId_ = getDefaultInstance().getUserId();
        onChanged();
        return this;
      }
      /**
       * <code>required string userId = 1;</code>
       */
      public Builder setUserIdBytes(
          ByteString value) {
        // Stores the bytes as given; they are decoded as UTF-8 only when getUserId is called.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        userId_ = value;
        onChanged();
        return this;
      }

      // required int32 event = 2;
      private int event_ ;
      /**
       * <code>required int32 event = 2;</code>
       */
      public boolean hasEvent() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required int32 event = 2;</code>
       */
      public int getEvent() {
        return event_;
      }
      /**
       * <code>required int32 event = 2;</code>
       */
      public Builder setEvent(int value) {
        // Marks presence even for 0, so event 0 differs from unset.
        bitField0_ |= 0x00000002;
        event_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int32 event = 2;</code>
       */
      public Builder clearEvent() {
        bitField0_ = (bitField0_ & ~0x00000002);
        event_ = 0;
        onChanged();
        return this;
      }

      // required int64 dataVersion = 3;
      private long dataVersion_ ;
      /**
       * <code>required int64 dataVersion = 3;</code>
       */
      public boolean hasDataVersion() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>required int64 dataVersion = 3;</code>
       */
      public long getDataVersion() {
        return dataVersion_;
      }
      /**
       * <code>required int64 dataVersion = 3;</code>
       */
      public Builder setDataVersion(long value) {
        // Marks presence with bit 0x4, which buildPartial carries over unchanged.
        bitField0_ |= 0x00000004;
        dataVersion_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int64 dataVersion = 3;</code>
       */
      public Builder clearDataVersion() {
        bitField0_ = (bitField0_ & ~0x00000004);
        dataVersion_ = 0L;
        onChanged();
        return this;
      }

      // repeated .RCRTCPBKV userData = 4;
      private List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> userData_ =
        Collections.emptyList();
      /**
       * Copy-on-write for userData: while bit 0x8 is clear the list may be shared with a message,
       * so it is copied before the first edit.
       */
      private void ensureUserDataIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          userData_ = new ArrayList<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV>(userData_);
          bitField0_ |= 0x00000008;
         }
      }

      /**
       * Null in plain-list mode; once created it owns the entries and userData_ is nulled.
       */
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder> userDataBuilder_;

      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> getUserDataList() {
        // The plain list is wrapped unmodifiable so callers cannot change builder state through
        // it.
        if (userDataBuilder_ == null) {
          return Collections.unmodifiableList(userData_);
        } else {
          return userDataBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public int getUserDataCount() {
        if (userDataBuilder_ == null) {
          return userData_.size();
        } else {
          return userDataBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV getUserData(int index) {
        if (userDataBuilder_ == null) {
          return userData_.get(index);
        } else {
          return userDataBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder setUserData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV value) {
        // Null is refused in list mode before the list is copied.
        if (userDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUserDataIsMutable();
          userData_.set(index, value);
          onChanged();
        } else {
          userDataBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder setUserData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder builderForValue) {
        // The entry is built from builderForValue now; later edits to it have no effect here.
        if (userDataBuilder_ == null) {
          ensureUserDataIsMutable();
          userData_.set(index, builderForValue.build());
          onChanged();
        } else {
          userDataBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder addUserData(cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV value) {
        if (userDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUserDataIsMutable();
          userData_.add(value);
          onChanged();
        } else {
          userDataBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder addUserData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV value) {
        if (userDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureUserDataIsMutable();
          userData_.add(index, value);
          onChanged();
        } else {
          userDataBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder addUserData(
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder builderForValue) {
        if (userDataBuilder_ == null) {
          ensureUserDataIsMutable();
          userData_.add(builderForValue.build());
          onChanged();
        } else {
          userDataBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder addUserData(
          int index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder builderForValue) {
        if (userDataBuilder_ == null) {
          ensureUserDataIsMutable();
          userData_.add(index, builderForValue.build());
          onChanged();
        } else {
          userDataBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder addAllUserData(
          Iterable<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV> values) {
        // Makes the list owned and appends every element of values in iteration order.
        if (userDataBuilder_ == null) {
          ensureUserDataIsMutable();
          GeneratedMessage.Builder.addAll(
              values, userData_);
          onChanged();
        } else {
          userDataBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder clearUserData() {
        // Resets to the shared empty list and clears bit 0x8 in list mode, or clears the field
        // builder in place.
        if (userDataBuilder_ == null) {
          userData_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          userDataBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public Builder removeUserData(int index) {
        if (userDataBuilder_ == null) {
          ensureUserDataIsMutable();
          userData_.remove(index);
          onChanged();
        } else {
          userDataBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder getUserDataBuilder(
          int index) {
        // Moves userData into field-builder mode for good and returns the entry's builder.
        return getUserDataFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder getUserDataOrBuilder(
          int index) {
        if (userDataBuilder_ == null) {
          return userData_.get(index);  } else {
          return userDataBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public List<? extends cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder> 
           getUserDataOrBuilderList() {
        if (userDataBuilder_ != null) {
          return userDataBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(userData_);
        }
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder addUserDataBuilder() {
        // Appends an entry started from the default key-value record and returns its builder.
        return getUserDataFieldBuilder().addBuilder(
            cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder addUserDataBuilder(
          int index) {
        return getUserDataFieldBuilder().addBuilder(
            index, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.getDefaultInstance());
      }
      /**
       * <code>repeated .RCRTCPBKV userData = 4;</code>
       */
      public List<cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder> 
           getUserDataBuilderList() {
        return getUserDataFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder> 
          getUserDataFieldBuilder() {
        // Switches lazily to field-builder mode, passing the list and its ownership bit 0x8, then
        // nulls userData_.
        if (userDataBuilder_ == null) {
          userDataBuilder_ = new RepeatedFieldBuilder<
              cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV.Builder, cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKVOrBuilder>(
                  userData_,
                  ((bitField0_ & 0x00000008) == 0x00000008),
                  getParentForChildren(),
                  isClean());
          userData_ = null;
        }
        return userDataBuilder_;
      }

      // optional int32 switchRoleType = 5;
      private int switchRoleType_ ;
      /**
       * <code>optional int32 switchRoleType = 5;</code>
       */
      public boolean hasSwitchRoleType() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional int32 switchRoleType = 5;</code>
       */
      public int getSwitchRoleType() {
        return switchRoleType_;
      }
      /**
       * <code>optional int32 switchRoleType = 5;</code>
       */
      public Builder setSwitchRoleType(int value) {
        // The builder tracks switchRoleType with bit 0x10; buildPartial moves it to 0x8 in the
        // message.
        bitField0_ |= 0x00000010;
        switchRoleType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 switchRoleType = 5;</code>
       */
      public Builder clearSwitchRoleType() {
        bitField0_ = (bitField0_ & ~0x00000010);
        switchRoleType_ = 0;
        onChanged();
        return this;
      }

      // optional string extra = 6;
      private Object extra_ = "";
      /**
       * <code>optional string extra = 6;</code>
       */
      public boolean hasExtra() {
        // extra uses bit 0x20 in the builder, which becomes 0x10 in the built entry.
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional string extra = 6;</code>
       */
      public String getExtra() {
        // Decodes bytes on first read and caches the String in every case.
        Object ref = extra_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          extra_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string extra = 6;</code>
       */
      public ByteString
          getExtraBytes() {
        Object ref = extra_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          extra_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string extra = 6;</code>
       */
      public Builder setExtra(
          String value) {
        // A null value is refused before the presence bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        extra_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string extra = 6;</code>
       */
      public Builder clearExtra() {
        bitField0_ = (bitField0_ & ~0x00000020);
        // Resets to the default entry's empty String.
        extra_ = getDefaultInstance().getExtra();
        onChanged();
        return this;
      }
      /**
       * <code>optional string extra = 6;</code>
       */
      public Builder setExtraBytes(
          ByteString value) {
        // Stores the bytes unchecked; decoding happens in getExtra.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        extra_ = value;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:RCRTCRoomStatus)
    }

    static {
      // Runs once at class load to create the default status entry with every field unset.
      defaultInstance = new RCRTCRoomStatus(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:RCRTCRoomStatus)
  }

  /**
   * Descriptor and accessor-table fields for the three messages; each stays null until the static
   * block below runs the assigner, after which the nested classes read them.
   */
  private static Descriptors.Descriptor
    internal_static_RCRTCPBPullRoomStatusRequest_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_RCRTCPBPullRoomStatusRequest_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_RCRTCPBPullRoomStatusResponse_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_RCRTCPBPullRoomStatusResponse_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_RCRTCRoomStatus_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable
      internal_static_RCRTCRoomStatus_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static block below.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, split across string literals that the library joins before
    // parsing.
    String[] descriptorData = {
      "\n rc_rtc_pb_pull_room_status.proto\032\031rc_r" +
      "tc_pb_join_room.proto\"3\n\034RCRTCPBPullRoom" +
      "StatusRequest\022\023\n\013dataVersion\030\001 \002(\003\"\225\001\n\035RC" +
      "RTCPBPullRoomStatusResponse\022\024\n\014isFullSta" +
      "tus\030\001 \002(\010\022\023\n\013dataVersion\030\002 \002(\003\022#\n\tusersD" +
      "ata\030\003 \003(\0132\020.RCRTCPBUserInfo\022$\n\nroomStatu" +
      "s\030\004 \003(\0132\020.RCRTCRoomStatus\"\212\001\n\017RCRTCRoomS" +
      "tatus\022\016\n\006userId\030\001 \002(\t\022\r\n\005event\030\002 \002(\005\022\023\n\013d" +
      "ataVersion\030\003 \002(\003\022\034\n\010userData\030\004 \003(\0132\n.RCR" +
      "TCPBKV\022\026\n\016switchRoleType\030\005 \001(\005\022\r\n\005extra\030",
      "\006 \001(\t"
    };
    // Called once the file descriptor is built: it stores the root and takes the message
    // descriptors by index, 0 for the request, 1 for the response and 2 for the status entry,
    // matching the order of messages in the descriptor.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_RCRTCPBPullRoomStatusRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are camel-case field names that the accessor table uses to find the has, get
          // and set methods by reflection; their order follows the fields' order in the
          // descriptor.
          internal_static_RCRTCPBPullRoomStatusRequest_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_RCRTCPBPullRoomStatusRequest_descriptor,
              new String[] { "DataVersion", });
          internal_static_RCRTCPBPullRoomStatusResponse_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_RCRTCPBPullRoomStatusResponse_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_RCRTCPBPullRoomStatusResponse_descriptor,
              new String[] { "IsFullStatus", "DataVersion", "UsersData", "RoomStatus", });
          internal_static_RCRTCRoomStatus_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_RCRTCRoomStatus_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_RCRTCRoomStatus_descriptor,
              new String[] { "UserId", "Event", "DataVersion", "UserData", "SwitchRoleType", "Extra", });
          // Returning null tells the library there are no extensions to register for this file.
          return null;
        }
      };
    // The join-room file's descriptor is passed as a dependency because usersData and userData use
    // its message types; getting it also makes that class initialize first.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
