/*
 * Encodes and decodes one protocol buffer message, RCRTCPBR1Info, which carries two 64-bit integer
 * fields and seven string fields; the six fields checked by isInitialized must be present before
 * build succeeds. The outer class's static block builds a FileDescriptor from an embedded
 * serialized descriptor, and the nested types use the message descriptor and field accessor table
 * it stores. Data enters through the Builder's setters or through PARSER, which walks wire tags
 * and sets one presence bit per field it reads. Data leaves through writeTo, which emits only
 * fields whose bit is set, followed by any unknown fields kept from parsing. A built message is
 * not changed afterwards except by lazy String/ByteString conversion and the caching of its size
 * and initialization result.
 */
package cn.rongcloud.rtc.proto;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Static holder for the descriptor state and the message type; the private constructor means it is
 * never instantiated.
 */
public final class RcRtcPbStatusReportR1 {
  private RcRtcPbStatusReportR1() {}
  /**
   * No extensions are declared, so registering with any registry adds nothing.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the immutable message and its Builder, so code can read either one
   * through the same has/get methods. Each has method reports whether a value was set, not whether
   * it differs from the default.
   */
  public interface RCRTCPBR1InfoOrBuilder extends
      
      MessageOrBuilder {

    
    boolean hasJoinTime();
    
    long getJoinTime();

    
    boolean hasRtcVersion();
    
    String getRtcVersion();
    
    ByteString
        getRtcVersionBytes();

    
    boolean hasImVersion();
    
    String getImVersion();
    
    ByteString
        getImVersionBytes();

    
    boolean hasPlatform();
    
    String getPlatform();
    
    ByteString
        getPlatformBytes();

    
    boolean hasDevice();
    
    String getDevice();
    
    ByteString
        getDeviceBytes();

    
    boolean hasOs();
    
    String getOs();
    
    ByteString
        getOsBytes();

    
    boolean hasBrowserName();
    
    String getBrowserName();
    
    ByteString
        getBrowserNameBytes();

    
    boolean hasBrowserVersion();
    
    String getBrowserVersion();
    
    ByteString
        getBrowserVersionBytes();

    
    boolean hasReceiveTime();
    
    long getReceiveTime();
  }
  
  /**
   * Immutable message whose presence flags live in bitField0_, one bit per field in field-number
   * order: bit 0x1 for field 1 up to bit 0x100 for field 9.
   */
  public  static final class RCRTCPBR1Info extends
      GeneratedMessage implements
      RCRTCPBR1InfoOrBuilder {
    
    /**
     * Used by Builder.buildPartial; field values and presence bits are copied in afterwards by
     * buildPartial itself, so only the unknown fields are taken here.
     */
    private RCRTCPBR1Info(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance, which gets its field defaults from initFields in the
     * static block and has no unknown fields.
     */
    private RCRTCPBR1Info(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message with every presence bit clear; mergeFrom compares against it by
     * reference to skip merging an empty message.
     */
    private static final RCRTCPBR1Info defaultInstance;
    public static RCRTCPBR1Info getDefaultInstance() {
      return defaultInstance;
    }

    public RCRTCPBR1Info getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER: defaults are set first, then each tag read from the
     * stream overwrites one field and marks its bit, so a field repeated on the wire keeps its
     * last value.
     */
    private RCRTCPBR1Info(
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
          // A protobuf tag packs the field number and wire type as (field << 3) | type, so the
          // case labels below match one field each, read with its expected wire type.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input is exhausted (or a zero tag was read), which ends the message.
            case 0:
              done = true;
              break;
            // Tags that match no known field, including a known field number read with an
            // unexpected wire type, are kept in unknownFields so they are written back out
            // unchanged; a false return means an end-group tag, which also stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 1 as a varint: (1 << 3) | 0 = 8.
            case 8: {
              bitField0_ |= 0x00000001;
              joinTime_ = input.readInt64();
              break;
            }
            // Field 2 length-delimited: (2 << 3) | 2 = 18. Strings are stored as raw ByteString
            // here and decoded only when a getter asks for them.
            case 18: {
              bitField0_ |= 0x00000002;
              rtcVersion_ = input.readBytes();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              imVersion_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              platform_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              device_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              os_ = input.readBytes();
              break;
            }
            case 58: {
              bitField0_ |= 0x00000040;
              browserName_ = input.readBytes();
              break;
            }
            case 66: {
              bitField0_ |= 0x00000080;
              browserVersion_ = input.readBytes();
              break;
            }
            // Field 9 as a varint: (9 << 3) | 0 = 72, the only case besides 8 that reads an int64.
            case 72: {
              bitField0_ |= 0x00000100;
              receiveTime_ = input.readInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message is attached to the exception so callers such as
        // Builder.mergeFrom can still recover the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O failures are wrapped so that every parse error reaches callers as
        // InvalidProtocolBufferException with the partial message attached.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partly parsed message keeps the unknown
        // fields collected so far.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptor
        getDescriptor() {
      return RcRtcPbStatusReportR1.internal_static_RCRTCPBR1Info_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RcRtcPbStatusReportR1.internal_static_RCRTCPBR1Info_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RCRTCPBR1Info.class, Builder.class);
    }

    /**
     * Every static parseFrom overload and Builder.mergeFrom go through this parser, which builds
     * the message with the stream constructor above.
     */
    public static Parser<RCRTCPBR1Info> PARSER =
        new AbstractParser<RCRTCPBR1Info>() {
      public RCRTCPBR1Info parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RCRTCPBR1Info(input, extensionRegistry);
      }
    };

    @Override
    public Parser<RCRTCPBR1Info> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bitmask shared by all has methods, writeTo, getSerializedSize and isInitialized;
     * parsing and buildPartial are the only places that set it.
     */
    private int bitField0_;
    
    /**
     * Wire field number written by writeTo and counted by getSerializedSize; it matches the case
     * label 8 in the parsing constructor.
     */
    public static final int JOINTIME_FIELD_NUMBER = 1;
    private long joinTime_;
    
    public boolean hasJoinTime() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    
    public long getJoinTime() {
      return joinTime_;
    }

    
    public static final int RTCVERSION_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString; the two getters below convert between them on demand
     * and keep the result in this field.
     */
    private Object rtcVersion_;
    
    public boolean hasRtcVersion() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    
    /**
     * Decodes the stored bytes on first use. The String is cached only when the bytes are valid
     * UTF-8; otherwise the original bytes stay in place, so serializing the message again writes
     * them back unchanged instead of the decoded text.
     */
    public String getRtcVersion() {
      Object ref = rtcVersion_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          rtcVersion_ = s;
        }
        return s;
      }
    }
    
    /**
     * Encodes a cached String back to UTF-8 and keeps the bytes, so repeated serialization does
     * not re-encode the value.
     */
    public ByteString
        getRtcVersionBytes() {
      Object ref = rtcVersion_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        rtcVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int IMVERSION_FIELD_NUMBER = 3;
    private Object imVersion_;
    
    public boolean hasImVersion() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    
    public String getImVersion() {
      Object ref = imVersion_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          imVersion_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getImVersionBytes() {
      Object ref = imVersion_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        imVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int PLATFORM_FIELD_NUMBER = 4;
    private Object platform_;
    
    public boolean hasPlatform() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    
    public String getPlatform() {
      Object ref = platform_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          platform_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getPlatformBytes() {
      Object ref = platform_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        platform_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int DEVICE_FIELD_NUMBER = 5;
    private Object device_;
    
    public boolean hasDevice() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    
    public String getDevice() {
      Object ref = device_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          device_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getDeviceBytes() {
      Object ref = device_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        device_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int OS_FIELD_NUMBER = 6;
    private Object os_;
    
    public boolean hasOs() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    
    public String getOs() {
      Object ref = os_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          os_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getOsBytes() {
      Object ref = os_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        os_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int BROWSERNAME_FIELD_NUMBER = 7;
    private Object browserName_;
    
    public boolean hasBrowserName() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    
    public String getBrowserName() {
      Object ref = browserName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          browserName_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getBrowserNameBytes() {
      Object ref = browserName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        browserName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    public static final int BROWSERVERSION_FIELD_NUMBER = 8;
    private Object browserVersion_;
    
    public boolean hasBrowserVersion() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    
    public String getBrowserVersion() {
      Object ref = browserVersion_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          browserVersion_ = s;
        }
        return s;
      }
    }
    
    public ByteString
        getBrowserVersionBytes() {
      Object ref = browserVersion_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        browserVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    
    /**
     * Second integer field, read from tag 72; isInitialized does not check it, so it may be absent
     * even in a built message.
     */
    public static final int RECEIVETIME_FIELD_NUMBER = 9;
    private long receiveTime_;
    
    public boolean hasReceiveTime() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    
    public long getReceiveTime() {
      return receiveTime_;
    }

    /**
     * Sets the same defaults the Builder fields start with, so an unset getter returns 0 or the
     * empty string rather than null.
     */
    private void initFields() {
      joinTime_ = 0L;
      rtcVersion_ = "";
      imVersion_ = "";
      platform_ = "";
      device_ = "";
      os_ = "";
      browserName_ = "";
      browserVersion_ = "";
      receiveTime_ = 0L;
    }
    /**
     * Caches the initialization result: -1 means not yet computed, 0 means false and 1 means true;
     * caching is possible because a built message's presence bits do not change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Fields 1 through 6 must be present; browserName, browserVersion and receiveTime are not
      // checked. An empty string that was set explicitly still counts as present.
      if (!hasJoinTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRtcVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasImVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPlatform()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDevice()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasOs()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in ascending field number, each only if its presence bit is set, so a field
     * that was never set is left out even when it holds the default value.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // The size is computed and cached before writing; the returned value is not used here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, joinTime_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getRtcVersionBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getImVersionBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getPlatformBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getDeviceBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getOsBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getBrowserNameBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getBrowserVersionBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt64(9, receiveTime_);
      }
      // Unknown fields kept from parsing are appended last, so a parse followed by writeTo keeps
      // data for fields this message does not define.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed; once computed it is reused, because the message
     * content no longer changes.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // The total is the sum of the tag and value size of each present field. For example,
      // rtcVersion holding three ASCII characters adds 1 tag byte + 1 length byte + 3 data bytes =
      // 5.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt64Size(1, joinTime_);
      }
      // Calling the Bytes getter here converts a cached String to a ByteString, so the writeTo
      // that follows reuses those bytes.
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getRtcVersionBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getImVersionBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getPlatformBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(5, getDeviceBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(6, getOsBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeBytesSize(7, getBrowserNameBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeBytesSize(8, getBrowserVersionBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeInt64Size(9, receiveTime_);
      }
      // Unknown fields count toward the size just as writeTo emits them.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization goes through the replacement object returned by the superclass's
     * writeReplace, which this override calls.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload delegates to PARSER, which also throws if any required field is
     * missing after the parse.
     */
    public static RCRTCPBR1Info parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBR1Info parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBR1Info parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RCRTCPBR1Info parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RCRTCPBR1Info parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBR1Info parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * The delimited forms first read a varint length prefix and then parse exactly that many
     * bytes, so several messages can be read one after another from one stream.
     */
    public static RCRTCPBR1Info parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RCRTCPBR1Info parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RCRTCPBR1Info parseFrom(CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RCRTCPBR1Info parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new Builder starts with every presence bit clear and the same defaults as initFields.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every present field and the unknown fields of the given message into a new builder,
     * which is how toBuilder produces an editable copy.
     */
    public static Builder newBuilder(RCRTCPBR1Info prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder, which receives onChanged notifications when this builder
     * is modified.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    
    /**
     * Mutable counterpart of the message: each setter marks its presence bit and calls onChanged,
     * and build or buildPartial copies the values and bits into a new immutable message.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements RCRTCPBR1InfoOrBuilder {
      public static final Descriptor
          getDescriptor() {
        return RcRtcPbStatusReportR1.internal_static_RCRTCPBR1Info_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return RcRtcPbStatusReportR1.internal_static_RCRTCPBR1Info_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RCRTCPBR1Info.class, Builder.class);
      }

      
      /**
       * maybeForceBuilderInitialization is empty in effect, since the message has no nested
       * message fields that need field builders.
       */
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its default and clears its bit, returning the builder to the same
       * state as newBuilder.
       */
      public Builder clear() {
        super.clear();
        joinTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        rtcVersion_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        imVersion_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        platform_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        device_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        os_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        browserName_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        browserVersion_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        receiveTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }

      /**
       * Copies through a partially built message, so the copy keeps missing required fields
       * instead of failing like build would.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptor
          getDescriptorForType() {
        return RcRtcPbStatusReportR1.internal_static_RCRTCPBR1Info_descriptor;
      }

      public RCRTCPBR1Info getDefaultInstanceForType() {
        return RCRTCPBR1Info.getDefaultInstance();
      }

      /**
       * Rejects a message missing any of the six fields that isInitialized checks, by throwing the
       * exception from newUninitializedMessageException; use buildPartial to skip that check.
       */
      public RCRTCPBR1Info build() {
        RCRTCPBR1Info result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value whether or not it is set, but copies presence bits only for fields that
       * are set, so an unset field reads as its default and is left out of serialization.
       */
      public RCRTCPBR1Info buildPartial() {
        RCRTCPBR1Info result = new RCRTCPBR1Info(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // String fields are copied as the same String or ByteString reference, with no conversion
        // at build time.
        result.joinTime_ = joinTime_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.rtcVersion_ = rtcVersion_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.imVersion_ = imVersion_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.platform_ = platform_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.device_ = device_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.os_ = os_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.browserName_ = browserName_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.browserVersion_ = browserVersion_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.receiveTime_ = receiveTime_;
        // The message gets a new bitmask built from the set bits rather than this builder's own
        // field.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Messages of this exact type use the field-by-field merge below; any other Message goes
       * through the superclass's generic merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof RCRTCPBR1Info) {
          return mergeFrom((RCRTCPBR1Info)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Fields present in other overwrite this builder's values; fields absent in other leave this
       * builder unchanged.
       */
      public Builder mergeFrom(RCRTCPBR1Info other) {
        // Reference comparison: merging the shared empty instance changes nothing, so the work is
        // skipped.
        if (other == RCRTCPBR1Info.getDefaultInstance()) return this;
        if (other.hasJoinTime()) {
          setJoinTime(other.getJoinTime());
        }
        if (other.hasRtcVersion()) {
          // The raw reference is taken directly, so a ByteString that is not yet decoded stays
          // undecoded in this builder.
          bitField0_ |= 0x00000002;
          rtcVersion_ = other.rtcVersion_;
          onChanged();
        }
        if (other.hasImVersion()) {
          bitField0_ |= 0x00000004;
          imVersion_ = other.imVersion_;
          onChanged();
        }
        if (other.hasPlatform()) {
          bitField0_ |= 0x00000008;
          platform_ = other.platform_;
          onChanged();
        }
        if (other.hasDevice()) {
          bitField0_ |= 0x00000010;
          device_ = other.device_;
          onChanged();
        }
        if (other.hasOs()) {
          bitField0_ |= 0x00000020;
          os_ = other.os_;
          onChanged();
        }
        if (other.hasBrowserName()) {
          bitField0_ |= 0x00000040;
          browserName_ = other.browserName_;
          onChanged();
        }
        if (other.hasBrowserVersion()) {
          bitField0_ |= 0x00000080;
          browserVersion_ = other.browserVersion_;
          onChanged();
        }
        if (other.hasReceiveTime()) {
          setReceiveTime(other.getReceiveTime());
        }
        // Unknown fields are merged, not replaced, so unknown data in this builder and in other is
        // kept.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same required-field rule as the message's isInitialized, but computed on every call
       * because the builder can still change.
       */
      public final boolean isInitialized() {
        if (!hasJoinTime()) {
          
          return false;
        }
        if (!hasRtcVersion()) {
          
          return false;
        }
        if (!hasImVersion()) {
          
          return false;
        }
        if (!hasPlatform()) {
          
          return false;
        }
        if (!hasDevice()) {
          
          return false;
        }
        if (!hasOs()) {
          
          return false;
        }
        return true;
      }

      /**
       * Even when parsing fails, the fields read before the error are merged into this builder in
       * the finally block, and then the exception is rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RCRTCPBR1Info parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Takes the partial message attached by the parsing constructor so that the finally
          // block can merge it.
          parsedMessage = (RCRTCPBR1Info) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Presence bits for the builder, with the same bit layout as the message, read by
       * buildPartial when it builds the result.
       */
      private int bitField0_;

      
      private long joinTime_ ;
      
      public boolean hasJoinTime() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      
      public long getJoinTime() {
        return joinTime_;
      }
      
      /**
       * Any long is accepted, including 0; calling the setter marks the field present even when
       * the value equals the default.
       */
      public Builder setJoinTime(long value) {
        bitField0_ |= 0x00000001;
        joinTime_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearJoinTime() {
        bitField0_ = (bitField0_ & ~0x00000001);
        joinTime_ = 0L;
        onChanged();
        return this;
      }

      
      /**
       * Starts as the empty String and holds either a String or a ByteString, depending on which
       * setter or merge wrote it last.
       */
      private Object rtcVersion_ = "";
      
      public boolean hasRtcVersion() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      
      /**
       * Unlike the message getter, this caches the decoded String even when the bytes are not
       * valid UTF-8, so a later getRtcVersionBytes re-encodes that decoded text instead of
       * returning the original bytes.
       */
      public String getRtcVersion() {
        Object ref = rtcVersion_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          rtcVersion_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getRtcVersionBytes() {
        Object ref = rtcVersion_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          rtcVersion_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      /**
       * A null value throws NullPointerException before any state changes; to unset the field,
       * call clearRtcVersion.
       */
      public Builder setRtcVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        rtcVersion_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Clears the bit and restores the default instance's value, the empty string from
       * initFields.
       */
      public Builder clearRtcVersion() {
        bitField0_ = (bitField0_ & ~0x00000002);
        rtcVersion_ = getDefaultInstance().getRtcVersion();
        onChanged();
        return this;
      }
      
      /**
       * Stores the bytes without checking UTF-8; they are decoded only when getRtcVersion is
       * called.
       */
      public Builder setRtcVersionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        rtcVersion_ = value;
        onChanged();
        return this;
      }

      
      private Object imVersion_ = "";
      
      public boolean hasImVersion() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      
      public String getImVersion() {
        Object ref = imVersion_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          imVersion_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getImVersionBytes() {
        Object ref = imVersion_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          imVersion_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setImVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        imVersion_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearImVersion() {
        bitField0_ = (bitField0_ & ~0x00000004);
        imVersion_ = getDefaultInstance().getImVersion();
        onChanged();
        return this;
      }
      
      public Builder setImVersionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        imVersion_ = value;
        onChanged();
        return this;
      }

      
      private Object platform_ = "";
      
      public boolean hasPlatform() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      
      public String getPlatform() {
        Object ref = platform_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          platform_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getPlatformBytes() {
        Object ref = platform_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          platform_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setPlatform(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        platform_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearPlatform() {
        bitField0_ = (bitField0_ & ~0x00000008);
        platform_ = getDefaultInstance().getPlatform();
        onChanged();
        return this;
      }
      
      public Builder setPlatformBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        platform_ = value;
        onChanged();
        return this;
      }

      
      private Object device_ = "";
      
      public boolean hasDevice() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      
      public String getDevice() {
        Object ref = device_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          device_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getDeviceBytes() {
        Object ref = device_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          device_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setDevice(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        device_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearDevice() {
        bitField0_ = (bitField0_ & ~0x00000010);
        device_ = getDefaultInstance().getDevice();
        onChanged();
        return this;
      }
      
      public Builder setDeviceBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        device_ = value;
        onChanged();
        return this;
      }

      
      private Object os_ = "";
      
      public boolean hasOs() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      
      public String getOs() {
        Object ref = os_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          os_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getOsBytes() {
        Object ref = os_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          os_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setOs(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        os_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearOs() {
        bitField0_ = (bitField0_ & ~0x00000020);
        os_ = getDefaultInstance().getOs();
        onChanged();
        return this;
      }
      
      public Builder setOsBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        os_ = value;
        onChanged();
        return this;
      }

      
      private Object browserName_ = "";
      
      public boolean hasBrowserName() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      
      public String getBrowserName() {
        Object ref = browserName_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          browserName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getBrowserNameBytes() {
        Object ref = browserName_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          browserName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setBrowserName(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        browserName_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearBrowserName() {
        bitField0_ = (bitField0_ & ~0x00000040);
        browserName_ = getDefaultInstance().getBrowserName();
        onChanged();
        return this;
      }
      
      public Builder setBrowserNameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        browserName_ = value;
        onChanged();
        return this;
      }

      
      private Object browserVersion_ = "";
      
      public boolean hasBrowserVersion() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      
      public String getBrowserVersion() {
        Object ref = browserVersion_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          browserVersion_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      
      public ByteString
          getBrowserVersionBytes() {
        Object ref = browserVersion_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          browserVersion_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public Builder setBrowserVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        browserVersion_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearBrowserVersion() {
        bitField0_ = (bitField0_ & ~0x00000080);
        browserVersion_ = getDefaultInstance().getBrowserVersion();
        onChanged();
        return this;
      }
      
      public Builder setBrowserVersionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        browserVersion_ = value;
        onChanged();
        return this;
      }

      
      /**
       * The only optional integer field in the builder; build succeeds whether or not it is set.
       */
      private long receiveTime_ ;
      
      public boolean hasReceiveTime() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      
      public long getReceiveTime() {
        return receiveTime_;
      }
      
      /**
       * Sets bit 0x100, which buildPartial copies over and writeTo uses to decide whether to emit
       * field 9.
       */
      public Builder setReceiveTime(long value) {
        bitField0_ |= 0x00000100;
        receiveTime_ = value;
        onChanged();
        return this;
      }
      
      public Builder clearReceiveTime() {
        bitField0_ = (bitField0_ & ~0x00000100);
        receiveTime_ = 0L;
        onChanged();
        return this;
      }

      
    }

    static {
      // The noInit constructor skips parsing, and initFields then supplies the defaults that every
      // unset getter returns.
      defaultInstance = new RCRTCPBR1Info(true);
      defaultInstance.initFields();
    }

    
  }

  /**
   * Assigned once, by the descriptor assigner in the static block below, and read by getDescriptor
   * and the FieldAccessorTable lookups.
   */
  private static Descriptor
    internal_static_RCRTCPBR1Info_descriptor;
  private static 
    FieldAccessorTable internal_static_RCRTCPBR1Info_fieldAccessorTable;

  public static FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static FileDescriptor
      descriptor;
  static {
    // Serialized form of the schema, split across string pieces that are joined and parsed at
    // class load time.
    String[] descriptorData = {
      "\n rc_rtc_pb_status_report_r1.proto\"\270\001\n\r" +
      "RCRTCPBR1Info\022\020\n\010joinTime\030\001 \002(\003\022\022\n\nrtcVe" +
      "rsion\030\002 \002(\t\022\021\n\timVersion\030\003 \002(\t\022\020\n\010platfo" +
      "rm\030\004 \002(\t\022\016\n\006device\030\005 \002(\t\022\n\n\002os\030\006 \002(\t\022\023\n\013" +
      "browserName\030\007 \001(\t\022\026\n\016browserVersion\030\010 \001(" +
      "\t\022\023\n\013receiveTime\030\t \001(\003"
    };
    // Called when the FileDescriptor has been built; it stores the root and derives the
    // per-message descriptor and the reflective accessor table.
    FileDescriptor.InternalDescriptorAssigner assigner =
        new FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              FileDescriptor root) {
            descriptor = root;
            internal_static_RCRTCPBR1Info_descriptor =
              getDescriptor().getMessageTypes().get(0);
            // The names must follow the descriptor's field order and match the get/set/has method
            // stems, because the accessor table finds those methods by name through reflection.
            internal_static_RCRTCPBR1Info_fieldAccessorTable = new
              FieldAccessorTable(
                internal_static_RCRTCPBR1Info_descriptor,
                new String[] { "JoinTime", "RtcVersion", "ImVersion", "Platform", "Device", "Os", "BrowserName", "BrowserVersion", "ReceiveTime", });
            // Returning null means no extension registry is needed to finish building the
            // descriptors.
            return null;
          }
        };
    // The empty dependency array means the schema imports no other proto files.
    FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new FileDescriptor[] {
        }, assigner);
  }

  
}
