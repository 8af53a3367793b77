/*
 * Defines Icon, a protocol buffer lite message with nine optional fields (an image type, four
 * unsigned texture coordinates, two signed screen sizes and two float paddings), together with its
 * Builder and the IconOrBuilder read view both share. Values are set on a Builder, whose build or
 * buildPartial copies them into a new Icon. Each side tracks which fields were explicitly set in a
 * bitField0_ mask, and only set fields are written by writeTo, counted by getSerializedSize and
 * copied by mergeFrom. Parsing from a CodedInputStream goes through Builder.mergeFrom, which fills
 * the same mask as it reads each tag.
 */
package com.amazon.geo.server.maps.data;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Holder for the Icon message type, the image part of a label: where the image sits in its
 * texture (u and v quantized with TexPrecision), its size on screen and its padding.
 */
public final class Icons {
  private Icons() {
  }

  /**
   * Read-only accessors implemented by both Icon and its Builder, so code can inspect either
   * without knowing which it holds; each getter returns the field's default when its has method is
   * false.
   */
  public interface IconOrBuilder
      extends com.google.protobuf.MessageLiteOrBuilder {

    // optional .com.amazon.geo.server.maps.data.Icon.Type type = 1;
    boolean hasType();
    com.amazon.geo.server.maps.data.Icons.Icon.Type getType();

    // optional uint32 u0 = 2;
    boolean hasU0();
    /**
     * The uint32 fields are held in a Java int, so wire values of 2^31 and above read back as
     * negative numbers.
     */
    int getU0();

    // optional uint32 u1 = 3;
    boolean hasU1();
    int getU1();

    // optional uint32 v0 = 4;
    boolean hasV0();
    int getV0();

    // optional uint32 v1 = 5;
    boolean hasV1();
    int getV1();

    // optional int32 icon_width_screen = 6;
    boolean hasIconWidthScreen();
    int getIconWidthScreen();

    // optional int32 icon_height_screen = 7;
    boolean hasIconHeightScreen();
    int getIconHeightScreen();

    // optional float padding_x = 8;
    boolean hasPaddingX();
    float getPaddingX();

    // optional float padding_y = 9;
    boolean hasPaddingY();
    float getPaddingY();
  }

  /**
   * Instances are made only by Builder.buildPartial or as the default instance; no method changes
   * a built Icon's fields, which lets its size and initialization checks be cached.
   */
  public static final class Icon extends
      GeneratedMessageLite implements IconOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use Icon.newBuilder() to construct.
    private Icon(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static block to make the default instance, which then takes its values from
     * initFields.
     */
    private Icon(boolean noInit) {}

    /**
     * Shared empty Icon: every field at its default and no bit set, so every has method returns
     * false.
     */
    private static final Icon defaultInstance;
    public static Icon getDefaultInstance() {
      return defaultInstance;
    }

    @Override
    public Icon getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Where the icon's image comes from. Atlas: a region of a texture atlas, given by u and v.
     */
    public enum Type
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * The only type; its wire number is 0, which is also the field's default.
       */
      Atlas(0, 0),
      ;

      public final int getNumber() { return value; }

      /**
       * Maps a wire number back to a constant; any number but 0 gives null, which mergeFrom treats
       * as an unknown value.
       */
      public static Type valueOf(int value) {
        switch (value) {
          case 0: return Atlas;
          default: return null;
        }
      }

      private final int value;

      /**
       * index is the declaration position and is not stored; only the wire number is kept.
       */
      private Type(int index, int value) {
        this.value = value;
      }

    }

    /**
     * One bit per field in field-number order, from 0x1 for type (field 1) up to 0x100 for
     * padding_y (field 9); for example, u0 and v1 set gives 0x02 | 0x10 = 0x12.
     */
    private int bitField0_;
    // optional .com.amazon.geo.server.maps.data.Icon.Type type = 1;
    private com.amazon.geo.server.maps.data.Icons.Icon.Type type_;
    public boolean hasType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public com.amazon.geo.server.maps.data.Icons.Icon.Type getType() {
      // Returns Atlas even when hasType is false, since that is the value initFields and the
      // builder start from.
      return type_;
    }

    // optional uint32 u0 = 2;
    private int u0_;
    public boolean hasU0() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getU0() {
      return u0_;
    }

    // optional uint32 u1 = 3;
    private int u1_;
    public boolean hasU1() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getU1() {
      return u1_;
    }

    // optional uint32 v0 = 4;
    private int v0_;
    public boolean hasV0() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getV0() {
      return v0_;
    }

    // optional uint32 v1 = 5;
    private int v1_;
    public boolean hasV1() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getV1() {
      return v1_;
    }

    // optional int32 icon_width_screen = 6;
    private int iconWidthScreen_;
    public boolean hasIconWidthScreen() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getIconWidthScreen() {
      return iconWidthScreen_;
    }

    // optional int32 icon_height_screen = 7;
    private int iconHeightScreen_;
    public boolean hasIconHeightScreen() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getIconHeightScreen() {
      return iconHeightScreen_;
    }

    // optional float padding_x = 8;
    private float paddingX_;
    public boolean hasPaddingX() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public float getPaddingX() {
      return paddingX_;
    }

    // optional float padding_y = 9;
    private float paddingY_;
    public boolean hasPaddingY() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public float getPaddingY() {
      return paddingY_;
    }

    /**
     * Gives the default instance its field values; called only from the static block, and it
     * leaves bitField0_ at 0.
     */
    private void initFields() {
      type_ = com.amazon.geo.server.maps.data.Icons.Icon.Type.Atlas;
      u0_ = 0;
      u1_ = 0;
      v0_ = 0;
      v1_ = 0;
      iconWidthScreen_ = 0;
      iconHeightScreen_ = 0;
      paddingX_ = 0F;
      paddingY_ = 0F;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // Cached after the first call (-1 unknown, 1 true); with no required fields the answer is
      // always true, so build's check never throws for this type.
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing; output goes in field-number order, and a field is
      // written only when its bit is set, whatever its value, so an explicitly set 0 still goes on
      // the wire.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, type_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, u0_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, u1_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, v0_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(5, v1_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(6, iconWidthScreen_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, iconHeightScreen_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeFloat(8, paddingX_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeFloat(9, paddingY_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // The cached size stays valid because a built Icon's fields never change.
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Each term counts the tag plus the value: enum Atlas takes 1 + 1 = 2 bytes, u0 = 300
        // takes 1 + 2 = 3 as a varint, and each float takes 1 + 4 = 5, so a message with only both
        // paddings set is 10 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, type_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, u0_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, u1_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, v0_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(5, v1_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // A negative width takes 1 + 10 = 11 bytes, as int32 negatives are sign-extended to 64-bit
        // varints.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, iconWidthScreen_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, iconHeightScreen_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(8, paddingX_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(9, paddingY_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    /**
     * A fresh builder with nothing set, whatever this message holds.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder with every field that prototype has set; unset fields stay at their
     * defaults.
     */
    public static Builder newBuilder(com.amazon.geo.server.maps.data.Icons.Icon prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          com.amazon.geo.server.maps.data.Icons.Icon, Builder>
        implements com.amazon.geo.server.maps.data.Icons.IconOrBuilder {
      // Construct using com.amazon.geo.server.maps.data.Icons.Icon.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each value to its default and clears its bit, so has methods return false again;
       * the two must change together or a later build would carry a stale bit or value.
       */
      public Builder clear() {
        super.clear();
        type_ = com.amazon.geo.server.maps.data.Icons.Icon.Type.Atlas;
        bitField0_ = (bitField0_ & ~0x00000001);
        u0_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        u1_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        v0_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        v1_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        iconWidthScreen_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        iconHeightScreen_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        paddingX_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000080);
        paddingY_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }

      public Builder clone() {
        // Copies through buildPartial then mergeFrom, so only fields with their bit set are
        // carried over; the clone's other fields keep their defaults.
        return create().mergeFrom(buildPartial());
      }

      public com.amazon.geo.server.maps.data.Icons.Icon getDefaultInstanceForType() {
        return com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance();
      }

      public com.amazon.geo.server.maps.data.Icons.Icon build() {
        com.amazon.geo.server.maps.data.Icons.Icon result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public com.amazon.geo.server.maps.data.Icons.Icon buildPartial() {
        // Every value is copied whether set or not, but only set bits go into the result's mask,
        // so its has methods match the builder; the builder can go on being used without affecting
        // the result.
        com.amazon.geo.server.maps.data.Icons.Icon result = new com.amazon.geo.server.maps.data.Icons.Icon(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.u0_ = u0_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.u1_ = u1_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.v0_ = v0_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.v1_ = v1_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.iconWidthScreen_ = iconWidthScreen_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.iconHeightScreen_ = iconHeightScreen_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.paddingX_ = paddingX_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.paddingY_ = paddingY_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      public Builder mergeFrom(com.amazon.geo.server.maps.data.Icons.Icon other) {
        // The default instance has nothing set, so merging it is skipped by an identity check.
        if (other == com.amazon.geo.server.maps.data.Icons.Icon.getDefaultInstance()) return this;
        // Only fields set in other overwrite this builder's values; fields unset there keep what
        // this builder already held.
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasU0()) {
          setU0(other.getU0());
        }
        if (other.hasU1()) {
          setU1(other.getU1());
        }
        if (other.hasV0()) {
          setV0(other.getV0());
        }
        if (other.hasV1()) {
          setV1(other.getV1());
        }
        if (other.hasIconWidthScreen()) {
          setIconWidthScreen(other.getIconWidthScreen());
        }
        if (other.hasIconHeightScreen()) {
          setIconHeightScreen(other.getIconHeightScreen());
        }
        if (other.hasPaddingX()) {
          setPaddingX(other.getPaddingX());
        }
        if (other.hasPaddingY()) {
          setPaddingY(other.getPaddingY());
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
        // Reads tags until the end of input; each tag is field number << 3 | wire type, so 8 is
        // field 1 as a varint, 48 is field 6, and 69 = 8 << 3 | 5 is field 8 as a 32-bit fixed
        // float.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // 0 is never a valid tag, so readTag returns it to mark the end of the stream or of a
            // length-limited section.
            case 0:

              return this;
            default: {
              // Unknown tags are skipped by parseUnknownField; a false result, as for an end-group
              // tag, stops the merge.
              if (!parseUnknownField(input, extensionRegistry, tag)) {

                return this;
              }
              break;
            }
            case 8: {
              int rawValue = input.readEnum();
              com.amazon.geo.server.maps.data.Icons.Icon.Type value = com.amazon.geo.server.maps.data.Icons.Icon.Type.valueOf(rawValue);
              // An enum number other than 0 is read but dropped, leaving type_ and its bit as they
              // were.
              if (value != null) {
                bitField0_ |= 0x00000001;
                type_ = value;
              }
              break;
            }
            case 16: {
              // Setting the bit marks the field present even when the value read is 0, so it will
              // be written again on output.
              bitField0_ |= 0x00000002;
              u0_ = input.readUInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              u1_ = input.readUInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              v0_ = input.readUInt32();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              v1_ = input.readUInt32();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              iconWidthScreen_ = input.readInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              iconHeightScreen_ = input.readInt32();
              break;
            }
            case 69: {
              bitField0_ |= 0x00000080;
              paddingX_ = input.readFloat();
              break;
            }
            // 77 = 9 << 3 | 5: padding_y, read as a 4-byte little-endian float.
            case 77: {
              bitField0_ |= 0x00000100;
              paddingY_ = input.readFloat();
              break;
            }
          }
        }
      }

      /**
       * Same bit layout as Icon.bitField0_; buildPartial copies it across.
       */
      private int bitField0_;

      // optional .com.amazon.geo.server.maps.data.Icon.Type type = 1;
      private com.amazon.geo.server.maps.data.Icons.Icon.Type type_ = com.amazon.geo.server.maps.data.Icons.Icon.Type.Atlas;
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public com.amazon.geo.server.maps.data.Icons.Icon.Type getType() {
        return type_;
      }
      public Builder setType(com.amazon.geo.server.maps.data.Icons.Icon.Type value) {
        // Null is rejected with NullPointerException; clear is the only way to unset the type.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        type_ = value;

        return this;
      }

      // optional uint32 u0 = 2;
      private int u0_ ;
      public boolean hasU0() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getU0() {
        return u0_;
      }
      /**
       * Setters set the bit and store the value with no range check, so any int is accepted for
       * the uint32 fields.
       */
      public Builder setU0(int value) {
        bitField0_ |= 0x00000002;
        u0_ = value;

        return this;
      }

      // optional uint32 u1 = 3;
      private int u1_ ;
      public boolean hasU1() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getU1() {
        return u1_;
      }
      public Builder setU1(int value) {
        bitField0_ |= 0x00000004;
        u1_ = value;

        return this;
      }

      // optional uint32 v0 = 4;
      private int v0_ ;
      public boolean hasV0() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getV0() {
        return v0_;
      }
      public Builder setV0(int value) {
        bitField0_ |= 0x00000008;
        v0_ = value;

        return this;
      }

      // optional uint32 v1 = 5;
      private int v1_ ;
      public boolean hasV1() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getV1() {
        return v1_;
      }
      public Builder setV1(int value) {
        bitField0_ |= 0x00000010;
        v1_ = value;

        return this;
      }

      // optional int32 icon_width_screen = 6;
      private int iconWidthScreen_ ;
      public boolean hasIconWidthScreen() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getIconWidthScreen() {
        return iconWidthScreen_;
      }
      public Builder setIconWidthScreen(int value) {
        bitField0_ |= 0x00000020;
        iconWidthScreen_ = value;

        return this;
      }

      // optional int32 icon_height_screen = 7;
      private int iconHeightScreen_ ;
      public boolean hasIconHeightScreen() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getIconHeightScreen() {
        return iconHeightScreen_;
      }
      public Builder setIconHeightScreen(int value) {
        bitField0_ |= 0x00000040;
        iconHeightScreen_ = value;

        return this;
      }

      // optional float padding_x = 8;
      private float paddingX_ ;
      public boolean hasPaddingX() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public float getPaddingX() {
        return paddingX_;
      }
      public Builder setPaddingX(float value) {
        bitField0_ |= 0x00000080;
        paddingX_ = value;

        return this;
      }

      // optional float padding_y = 9;
      private float paddingY_ ;
      public boolean hasPaddingY() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public float getPaddingY() {
        return paddingY_;
      }
      public Builder setPaddingY(float value) {
        bitField0_ |= 0x00000100;
        paddingY_ = value;

        return this;
      }

      // @@protoc_insertion_point(builder_scope:com.amazon.geo.server.maps.data.Icon)
    }

    static {
      // Identity comparisons in mergeFrom(Icon) rely on this being the single default instance.
      defaultInstance = new Icon(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.amazon.geo.server.maps.data.Icon)
  }


  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
