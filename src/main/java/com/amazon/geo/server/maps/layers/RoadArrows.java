/*
 * Defines the protocol buffer lite message RoadArrow with four optional fields: an unsigned
 * angle_14b, ZigZag-encoded center_x and center_y, and a nested Icon. Messages are immutable and
 * made through Builder, whose setters record presence in bitField0_. Builder.buildPartial copies
 * the values and presence bits into a new RoadArrow. Every parseFrom variant feeds bytes through
 * Builder.mergeFrom(CodedInputStream) and then buildParsed, while writeTo emits only fields whose
 * presence bit is set. RoadArrowOrBuilder is the read interface that message and builder share.
 */
package com.amazon.geo.server.maps.layers;

/**
 * Holder class only: the private constructor prevents instances, and registerAllExtensions adds
 * nothing because no extensions are declared.
 */
public final class RoadArrows {
  private RoadArrows() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code com.amazon.geo.server.maps.layers.RoadArrow}
   */
  public static final class RoadArrow extends
      com.google.protobuf.GeneratedMessageLite
      implements RoadArrowOrBuilder {
    // Use RoadArrow.newBuilder() to construct.
    private RoadArrow(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static initializer to make defaultInstance without a builder; its fields
     * get their values from initFields afterwards.
     */
    private RoadArrow(boolean noInit) {}
    
    /**
     * Shared empty message; its bitField0_ is zero, so every has method returns false, and
     * Builder.mergeFrom compares against it by identity.
     */
    private static final RoadArrow defaultInstance;
    public static RoadArrow getDefaultInstance() {
      return defaultInstance;
    }
    
    public RoadArrow getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Presence bits: 0x1 angle14B_, 0x2 centerX_, 0x4 centerY_, 0x8 icon_. Getters return the
     * stored value whether or not the bit is set, so a zero value and an absent field differ only
     * in the has methods.
     */
    private int bitField0_;
    // optional uint32 angle_14b = 1;
    public static final int ANGLE14B_FIELD_NUMBER = 1;
    private int angle14B_;
    public boolean hasAngle14B() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getAngle14B() {
      return angle14B_;
    }
    
    // optional sint32 center_x = 2;
    public static final int CENTER_X_FIELD_NUMBER = 2;
    private int centerX_;
    public boolean hasCenterX() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getCenterX() {
      return centerX_;
    }
    
    // optional sint32 center_y = 3;
    public static final int CENTER_Y_FIELD_NUMBER = 3;
    private int centerY_;
    public boolean hasCenterY() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getCenterY() {
      return centerY_;
    }
    
    // optional .com.amazon.geo.server.maps.data.Icon icon = 4;
    public static final int ICON_FIELD_NUMBER = 4;
    /**
     * Starts at Icon's default instance, both in the default message and in a new builder.
     */
    private com.amazon.geo.server.maps.data.Icons.Icon icon_;
    public boolean hasIcon() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
      }
    public com.amazon.geo.server.maps.data.Icons.Icon getIcon() {
      return icon_;
    }
    
    private void initFields() {
      angle14B_ = 0;
      centerX_ = 0;
      centerY_ = 0;
      icon_ = com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance();
    }
    /**
     * -1 means not yet computed and 1 means true; no field is required, so the first call always
     * stores 1.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
      }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect: it fills memoizedSerializedSize before any field is written.
      getSerializedSize();
      // Fields are written in field-number order, and only when their presence bit is set.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, angle14B_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // sint32 uses ZigZag encoding, so -1 is written as varint 1 and takes one byte, rather
        // than the ten bytes a negative int32 would take.
        output.writeSInt32(2, centerX_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeSInt32(3, centerY_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, icon_);
      }
    }
    
    /**
     * Caching works because a built RoadArrow's fields are never changed after buildPartial fills
     * them.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Example: angle14B_ = 300 adds 1 tag byte plus 2 varint bytes, so 3; centerX_ = -1 adds 1
        // + 1 = 2; with only those two set the total is 5.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, angle14B_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(2, centerX_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(3, centerY_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, icon_);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom overload starts a fresh builder, merges the whole input and calls
     * buildParsed, so malformed input surfaces as an exception instead of a returned message.
     */
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message and returns null when mergeDelimitedFrom reports the
     * stream already at its end, so callers can read messages in a loop until null.
     */
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call returns a new empty builder; newBuilder(prototype) copies only the fields present
     * in prototype.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow prototype) {
      return newBuilder().mergeFrom(prototype);
}
/**
 * Gives an editable copy and leaves this message unchanged.
 */
public Builder toBuilder() { return newBuilder(this); }

/**
 * Protobuf type {@code com.amazon.geo.server.maps.layers.RoadArrow}
 */
public static final class Builder extends
    com.google.protobuf.GeneratedMessageLite.Builder<
      com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow, Builder>
    implements com.amazon.geo.server.maps.layers.RoadArrows.RoadArrowOrBuilder {
  // Construct using com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow.newBuilder()
  private Builder() {
    maybeForceBuilderInitialization();
  }
  
  private void maybeForceBuilderInitialization() {
  }
  private static Builder create() {
    return new Builder();
  }
  
  /**
   * Resets each value and clears its presence bit, so after clear the builder reports no fields,
   * just like a new one.
   */
  public Builder clear() {
    super.clear();
    angle14B_ = 0;
    bitField0_ = (bitField0_ & ~0x00000001);
    centerX_ = 0;
    bitField0_ = (bitField0_ & ~0x00000002);
    centerY_ = 0;
    bitField0_ = (bitField0_ & ~0x00000004);
    icon_ = com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance();
    bitField0_ = (bitField0_ & ~0x00000008);
    return this;
  }
  
  public Builder clone() {
    // Copies through buildPartial and mergeFrom, so the clone holds the same Icon instance but has
    // its own presence bits.
    return create().mergeFrom(buildPartial());
  }
  
  public com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow getDefaultInstanceForType() {
    return com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow.getDefaultInstance();
  }
  
  /**
   * isInitialized always returns true for this type, so this check never throws here; buildParsed
   * makes the same check but reports failure as InvalidProtocolBufferException for the parse
   * paths.
   */
  public com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow build() {
    com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }
  
  private com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow buildParsed()
      throws com.google.protobuf.InvalidProtocolBufferException {
    com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(
        result).asInvalidProtocolBufferException();
    }
    return result;
  }
  
  public com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow buildPartial() {
    // Values are copied even when their bit is clear; only the presence bits decide what the has
    // methods and writeTo see.
    com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow result = new com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow(this);
    int from_bitField0_ = bitField0_;
    int to_bitField0_ = 0;
    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
      to_bitField0_ |= 0x00000001;
    }
    result.angle14B_ = angle14B_;
    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
      to_bitField0_ |= 0x00000002;
    }
    result.centerX_ = centerX_;
    if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
      to_bitField0_ |= 0x00000004;
    }
    result.centerY_ = centerY_;
    if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
      to_bitField0_ |= 0x00000008;
    }
    result.icon_ = icon_;
    result.bitField0_ = to_bitField0_;
    return result;
  }
  
  public Builder mergeFrom(com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow other) {
    // Identity check: merging the default instance adds nothing, so the method returns at once.
    if (other == com.amazon.geo.server.maps.layers.RoadArrows.RoadArrow.getDefaultInstance()) return this;
    if (other.hasAngle14B()) {
      setAngle14B(other.getAngle14B());
    }
    if (other.hasCenterX()) {
      setCenterX(other.getCenterX());
    }
    if (other.hasCenterY()) {
      setCenterY(other.getCenterY());
    }
    // The scalar fields are overwritten by the other message's values, but icon is merged field by
    // field through mergeIcon.
    if (other.hasIcon()) {
      mergeIcon(other.getIcon());
    }
    return this;
  }
  
  public final boolean isInitialized() {
    return true;
  }
  
  public Builder mergeFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    while (true) {
      // Each tag is the field number shifted left by 3 plus the wire type: 8 is field 1 varint, 16
      // is field 2, 24 is field 3, and 34 is field 4 length-delimited (4 << 3 | 2). A tag of 0
      // means end of input.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown tags are skipped; a false return, as for an end-group tag, stops parsing and
          // keeps the fields read so far.
          if (!parseUnknownField(input, extensionRegistry, tag)) {
            
            return this;
          }
          break;
        }
        case 8: {
          // A scalar field that appears twice is overwritten, so the last value in the input wins.
          bitField0_ |= 0x00000001;
          angle14B_ = input.readUInt32();
          break;
        }
        case 16: {
          bitField0_ |= 0x00000002;
          centerX_ = input.readSInt32();
          break;
        }
        case 24: {
          bitField0_ |= 0x00000004;
          centerY_ = input.readSInt32();
          break;
        }
        case 34: {
          com.amazon.geo.server.maps.data.Icons.Icon.Builder subBuilder = com.amazon.geo.server.maps.data.Icons.Icon.newBuilder();
          // Merging into the existing icon makes several occurrences of field 4 combine rather
          // than replace each other.
          if (hasIcon()) {
            subBuilder.mergeFrom(getIcon());
          }
          input.readMessage(subBuilder, extensionRegistry);
          setIcon(subBuilder.buildPartial());
          break;
        }
      }
    }
  }
  
  /**
   * Same bit layout as the message's bitField0_, which buildPartial copies across.
   */
  private int bitField0_;
  
  // optional uint32 angle_14b = 1;
  private int angle14B_ ;
  public boolean hasAngle14B() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  public int getAngle14B() {
    return angle14B_;
  }
  public Builder setAngle14B(int value) {
    // Any value marks the field present, zero included, so it is written even when it equals the
    // default.
    bitField0_ |= 0x00000001;
    angle14B_ = value;
    return this;
  }
  public Builder clearAngle14B() {
    bitField0_ = (bitField0_ & ~0x00000001);
    angle14B_ = 0;
    return this;
  }
  
  // optional sint32 center_x = 2;
  private int centerX_ ;
  public boolean hasCenterX() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  public int getCenterX() {
    return centerX_;
  }
  public Builder setCenterX(int value) {
    bitField0_ |= 0x00000002;
    centerX_ = value;
    return this;
  }
  public Builder clearCenterX() {
    bitField0_ = (bitField0_ & ~0x00000002);
    centerX_ = 0;
    return this;
  }
  
  // optional sint32 center_y = 3;
  private int centerY_ ;
  public boolean hasCenterY() {
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  public int getCenterY() {
    return centerY_;
  }
  public Builder setCenterY(int value) {
    bitField0_ |= 0x00000004;
    centerY_ = value;
    return this;
  }
  public Builder clearCenterY() {
    bitField0_ = (bitField0_ & ~0x00000004);
    centerY_ = 0;
    return this;
  }
  
  // optional .com.amazon.geo.server.maps.data.Icon icon = 4;
  private com.amazon.geo.server.maps.data.Icons.Icon icon_ = com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance();
  public boolean hasIcon() {
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  public com.amazon.geo.server.maps.data.Icons.Icon getIcon() {
    return icon_;
  }
  public Builder setIcon(com.amazon.geo.server.maps.data.Icons.Icon value) {
    // Null is rejected so this setter can't leave a null icon for buildPartial to copy.
    if (value == null) {
      throw new NullPointerException();
    }
    icon_ = value;
    
    bitField0_ |= 0x00000008;
    return this;
  }
  public Builder setIcon(
      com.amazon.geo.server.maps.data.Icons.Icon.Builder builderForValue) {
    // The nested builder's build() runs Icon's own initialization check, unlike the buildPartial
    // used while parsing.
    icon_ = builderForValue.build();
    
    bitField0_ |= 0x00000008;
    return this;
  }
  public Builder mergeIcon(com.amazon.geo.server.maps.data.Icons.Icon value) {
    // If an icon other than the default is already present, the set fields of value are merged
    // over it; otherwise value simply replaces it.
    if (((bitField0_ & 0x00000008) == 0x00000008) &&
        icon_ != com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance()) {
      icon_ =
        com.amazon.geo.server.maps.data.Icons.Icon.newBuilder(icon_).mergeFrom(value).buildPartial();
    } else {
      icon_ = value;
    }
    
    bitField0_ |= 0x00000008;
    return this;
  }
  public Builder clearIcon() {
    icon_ = com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance();
    
    // Restores the default instance and drops the bit, so hasIcon turns false and writeTo skips
    // field 4.
    bitField0_ = (bitField0_ & ~0x00000008);
    return this;
  }
  
  // @@protoc_insertion_point(builder_scope:com.amazon.geo.server.maps.layers.RoadArrow)
  }
  
  static {
    // Built with the no-init constructor and then initFields, so the default has zero scalars,
    // Icon's default instance and no presence bits.
    defaultInstance = new RoadArrow(true);
    defaultInstance.initFields();
  }
  
  // @@protoc_insertion_point(class_scope:com.amazon.geo.server.maps.layers.RoadArrow)
  }
  
  
  /**
   * Shared read view: RoadArrow and Builder both implement it, so code can read either one through
   * the same has and get methods.
   */
  public interface RoadArrowOrBuilder
      extends com.google.protobuf.MessageLiteOrBuilder {
    
    // optional uint32 angle_14b = 1;
    boolean hasAngle14B();
    int getAngle14B();
    
    // optional sint32 center_x = 2;
    boolean hasCenterX();
    int getCenterX();
    
    // optional sint32 center_y = 3;
    boolean hasCenterY();
    int getCenterY();
    
    // optional .com.amazon.geo.server.maps.data.Icon icon = 4;
    boolean hasIcon();
    com.amazon.geo.server.maps.data.Icons.Icon getIcon();
  }
}
