/*
 * Holds the protocol buffer lite message for one map label, its nested LineLayout message, and the
 * Type and TextPositions enums. Values enter through a Builder by setters, by mergeFrom of another
 * message, or by reading tags from a CodedInputStream. buildPartial then copies them into a
 * read-only message, and writeTo with getSerializedSize encodes that message back in ascending
 * field-number order. Each optional field has a presence bit in bitField0_ or bitField1_. has*
 * methods read these bits, and writeTo emits a field only when its bit is set. The builder's bit
 * layout differs from the message's because two list-ownership bits sit among the builder's
 * presence bits, so buildPartial remaps every later bit.
 */
package com.amazon.geo.server.maps.layers.labels;

import com.amazon.geo.server.maps.data.Icons;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

/**
 * Groups the label message types under one outer class; the private constructor keeps the class
 * itself from being instantiated.
 */
public final class Labels {
  private Labels() {
  }

  /**
   * The body is empty, so calling this leaves the given registry exactly as it was; none of the
   * types below declares an extension.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {}

  /**
   * Read-only view of one label once built: every value is copied in by Builder.buildPartial, and
   * the only later writes are caches (decoded or encoded strings, the serialized size, the
   * initialization flag).
   */
  public static final class Label extends
      GeneratedMessageLite implements LabelOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use Label.newBuilder() to construct.
    private Label(Builder builder) {
      // The builder's fields are not read here; Builder.buildPartial assigns each field directly
      // on the new instance right after this constructor returns.
      super(builder);
    }
    /**
     * Used only for the shared default instance: it bypasses the builder, leaving every field at
     * its Java zero value until the static block runs initFields.
     */
    private Label(boolean noInit) {}

    /**
     * Shared default: both bit words stay 0 on it, so every has* returns false, and
     * Builder.mergeFrom treats a reference-equal default as a no-op.
     */
    private static final Label defaultInstance;
    public static Label getDefaultInstance() {
      return defaultInstance;
    }

    /**
     * Returns the same object as getDefaultInstance, so identity comparison against it, as
     * mergeFrom does, gives the same answer from either call.
     */
    @Override
    public Label getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Label kind carried in field 1. Each constant passes (index, wire number), and the two are
     * equal here; only the second is kept and written.
     */
    public enum Type
        implements com.google.protobuf.Internal.EnumLite {
      Point(0, 0),
      LineText(1, 1),
      LineIcon(2, 2),
      Area(3, 3),
      Banner(4, 4),
      Windsock(5, 5),
      ;

      public static final int Point_VALUE = 0;
      public static final int LineText_VALUE = 1;
      public static final int LineIcon_VALUE = 2;
      public static final int Area_VALUE = 3;
      public static final int Banner_VALUE = 4;
      public static final int Windsock_VALUE = 5;


      /**
       * Wire number that writeTo passes to writeEnum and that the parser matches through valueOf;
       * for example Banner yields 4.
       */
      public final int getNumber() { return value; }

      /**
       * Maps a wire number back to a constant. Numbers outside 0..5 give null, which the parser
       * uses to drop the field rather than fail. For example, a stream carrying 9 for field 1
       * leaves hasType() false and getType() at its earlier value.
       */
      public static Type valueOf(int value) {
        switch (value) {
          case 0: return Point;
          case 1: return LineText;
          case 2: return LineIcon;
          case 3: return Area;
          case 4: return Banner;
          case 5: return Windsock;
          default: return null;
        }
      }

      /**
       * Exposes the number-to-constant lookup as an EnumLiteMap, for library code that resolves
       * enum numbers without knowing this enum's type.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<Type>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Delegates to valueOf, so it shares the null-for-unknown behaviour described there.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<Type>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Type>() {
              public Type findValueByNumber(int number) {
                return Type.valueOf(number);
              }
            };

      private final int value;

      /**
       * The index argument is discarded; only the wire number is stored, so reordering the
       * constants would not change what is encoded.
       */
      private Type(int index, int value) {
        this.value = value;
      }

    }

    /**
     * Text position definitions.
     */
    public enum TextPositions
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * Although ALL holds wire number 0, the field default in initFields and in the builder is
       * CROSS (1), so an unset textPositions reads back as CROSS.
       */
      ALL(0, 0),
      CROSS(1, 1),
      SIDE(2, 2),
      RIGHT(3, 3),
      BOTTOM(4, 4),
      LEFT(5, 5),
      TOP(6, 6),
      SALTIRE(7, 7),
      TOPRIGHT(8, 8),
      BOTRIGHT(9, 9),
      BOTLEFT(10, 10),
      TOPLEFT(11, 11),
      ;

      public static final int ALL_VALUE = 0;
      public static final int CROSS_VALUE = 1;
      public static final int SIDE_VALUE = 2;
      public static final int RIGHT_VALUE = 3;
      public static final int BOTTOM_VALUE = 4;
      public static final int LEFT_VALUE = 5;
      public static final int TOP_VALUE = 6;
      public static final int SALTIRE_VALUE = 7;
      public static final int TOPRIGHT_VALUE = 8;
      public static final int BOTRIGHT_VALUE = 9;
      public static final int BOTLEFT_VALUE = 10;
      public static final int TOPLEFT_VALUE = 11;


      /**
       * Wire number written for field 101 by writeTo; for example TOPLEFT yields 11.
       */
      public final int getNumber() { return value; }

      /**
       * Same contract as Type.valueOf: numbers outside 0..11 give null, and the parser then leaves
       * textPositions unset instead of failing.
       */
      public static TextPositions valueOf(int value) {
        switch (value) {
          case 0: return ALL;
          case 1: return CROSS;
          case 2: return SIDE;
          case 3: return RIGHT;
          case 4: return BOTTOM;
          case 5: return LEFT;
          case 6: return TOP;
          case 7: return SALTIRE;
          case 8: return TOPRIGHT;
          case 9: return BOTRIGHT;
          case 10: return BOTLEFT;
          case 11: return TOPLEFT;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<TextPositions>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Delegates to valueOf, so unknown numbers resolve to null here as well.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<TextPositions>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<TextPositions>() {
              public TextPositions findValueByNumber(int number) {
                return TextPositions.valueOf(number);
              }
            };

      private final int value;

      private TextPositions(int index, int value) {
        // Stores only the wire number; the index parameter is ignored, as in Type.
        this.value = value;
      }

    }

    /**
     * Read-side contract shared by LineLayout and its Builder, so code can inspect either one.
     * Each list is indexed from 0, and no method here ties the three counts to one another.
     */
    public interface LineLayoutOrBuilder
        extends com.google.protobuf.MessageLiteOrBuilder {

      // repeated float vectors = 1;
      java.util.List<java.lang.Float> getVectorsList();
      int getVectorsCount();
      /**
       * Implementations delegate to List.get, so an index outside 0..getVectorsCount()-1 throws
       * IndexOutOfBoundsException.
       */
      float getVectors(int index);

      // repeated float magnitudes = 2;
      java.util.List<java.lang.Float> getMagnitudesList();
      int getMagnitudesCount();
      float getMagnitudes(int index);

      // repeated float points = 3;
      java.util.List<java.lang.Float> getPointsList();
      int getPointsCount();
      float getPoints(int index);
    }

    /**
     * Message holding three packed float lists. Nothing in this class checks that their lengths
     * match, so a caller must not assume equal counts.
     */
    public static final class LineLayout extends
        GeneratedMessageLite implements LineLayoutOrBuilder {
      private static final long serialVersionUID = 0L;

      // Use LineLayout.newBuilder() to construct.
      private LineLayout(Builder builder) {
        super(builder);
      }
      private LineLayout(boolean noInit) {}

      /**
       * Shared empty instance; the static block sets its three lists to empty lists, so the
       * getters below return empty lists on it rather than null.
       */
      private static final LineLayout defaultInstance;
      public static LineLayout getDefaultInstance() {
        return defaultInstance;
      }

      @Override
      public LineLayout getDefaultInstanceForType() {
        return defaultInstance;
      }

      // repeated float vectors = 1;
      public static final int VECTORS_FIELD_NUMBER = 1;
      /**
       * On a built instance this is whatever buildPartial handed over: an unmodifiable wrapper,
       * the shared empty list, or a list adopted from another message during a merge.
       */
      private java.util.List<java.lang.Float> vectors_;
      @java.lang.Override
      public java.util.List<java.lang.Float>
          getVectorsList() {
        // Returns the stored list itself, with no copying and no extra wrapping.
        return vectors_;
      }
      @java.lang.Override
      public int getVectorsCount() {
        return vectors_.size();
      }
      @java.lang.Override
      public float getVectors(int index) {
        return vectors_.get(index);
      }
      /**
       * Byte count of the packed vectors payload, without the tag and length prefix.
       * getSerializedSize fills it in and writeTo reads it; it is -1 until the size has been
       * computed.
       */
      private int vectorsMemoizedSerializedSize = -1;

      // repeated float magnitudes = 2;
      public static final int MAGNITUDES_FIELD_NUMBER = 2;
      private java.util.List<java.lang.Float> magnitudes_;
      @java.lang.Override
      public java.util.List<java.lang.Float>
          getMagnitudesList() {
        return magnitudes_;
      }
      @java.lang.Override
      public int getMagnitudesCount() {
        return magnitudes_.size();
      }
      @java.lang.Override
      public float getMagnitudes(int index) {
        return magnitudes_.get(index);
      }
      /**
       * Same role as vectorsMemoizedSerializedSize, for the magnitudes payload written under tag
       * 18.
       */
      private int magnitudesMemoizedSerializedSize = -1;

      // repeated float points = 3;
      public static final int POINTS_FIELD_NUMBER = 3;
      private java.util.List<java.lang.Float> points_;
      @java.lang.Override
      public java.util.List<java.lang.Float>
          getPointsList() {
        return points_;
      }
      @java.lang.Override
      public int getPointsCount() {
        return points_.size();
      }
      @java.lang.Override
      public float getPoints(int index) {
        return points_.get(index);
      }
      /**
       * Same role again, for the points payload written under tag 26.
       */
      private int pointsMemoizedSerializedSize = -1;

      /**
       * Only the static block calls this, on the default instance; built instances receive their
       * lists from buildPartial instead.
       */
      private void initFields() {
        vectors_ = java.util.Collections.emptyList();
        magnitudes_ = java.util.Collections.emptyList();
        points_ = java.util.Collections.emptyList();
      }
      /**
       * Tri-state cache: -1 means not yet checked and 1 means initialized. Only -1 and 1 are ever
       * stored here.
       */
      private byte memoizedIsInitialized = -1;
      @java.lang.Override
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        // There are no required fields, so the first call stores 1 and every call returns true.
        if (isInitialized != -1) return isInitialized == 1;

        memoizedIsInitialized = 1;
        return true;
      }

      @java.lang.Override
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Called for its side effect: it fills the three *MemoizedSerializedSize fields that the
        // length prefixes below depend on. Without it, the first write after build would emit -1
        // as a length.
        getSerializedSize();
        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the packed form. An empty list writes
        // nothing, not even the tag.
        if (getVectorsList().size() > 0) {
          output.writeRawVarint32(10);
          output.writeRawVarint32(vectorsMemoizedSerializedSize);
        }
        // Each float is written as 4 fixed bytes with no per-element tag. For example, three
        // vectors produce 1 tag byte, 1 length byte holding 12, and 12 data bytes.
        for (int i = 0; i < vectors_.size(); i++) {
          output.writeFloatNoTag(vectors_.get(i));
        }
        if (getMagnitudesList().size() > 0) {
          // Tags 18 and 26 are fields 2 and 3 in packed form: 2 << 3 | 2 and 3 << 3 | 2.
          output.writeRawVarint32(18);
          output.writeRawVarint32(magnitudesMemoizedSerializedSize);
        }
        for (int i = 0; i < magnitudes_.size(); i++) {
          output.writeFloatNoTag(magnitudes_.get(i));
        }
        if (getPointsList().size() > 0) {
          output.writeRawVarint32(26);
          output.writeRawVarint32(pointsMemoizedSerializedSize);
        }
        for (int i = 0; i < points_.size(); i++) {
          output.writeFloatNoTag(points_.get(i));
        }
      }

      /**
       * Cached total size. It stays valid for the life of the message because no encoded field
       * changes after buildPartial.
       */
      private int memoizedSerializedSize = -1;
      @java.lang.Override
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // Each packed field adds its data bytes and, when non-empty, one tag byte plus a varint
        // holding the data length.
        size = 0;
        {
          int dataSize = 0;
          // Floats have a fixed width, so the payload is just 4 bytes per element; for example, 3
          // vectors give 12.
          dataSize = 4 * getVectorsList().size();
          size += dataSize;
          if (!getVectorsList().isEmpty()) {
            // One byte is enough for tags 10, 18 and 26 because each is below 128.
            size += 1;
            // Adds the width of the length varint. For dataSize 12 that is 1, so three vectors
            // total 12 + 1 + 1 = 14 bytes.
            size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
          }
          // Stored even when 0, so writeTo finds a computed value; writeTo then skips the prefix
          // because the list is empty.
          vectorsMemoizedSerializedSize = dataSize;
        }
        {
          int dataSize = 0;
          dataSize = 4 * getMagnitudesList().size();
          size += dataSize;
          if (!getMagnitudesList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
          }
          magnitudesMemoizedSerializedSize = dataSize;
        }
        {
          int dataSize = 0;
          dataSize = 4 * getPointsList().size();
          size += dataSize;
          if (!getPointsList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
          }
          pointsMemoizedSerializedSize = dataSize;
        }
        memoizedSerializedSize = size;
        return size;
      }

      /**
       * Defers to the base class, which supplies the object that Java serialization writes in
       * place of this message.
       */
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }

      /**
       * Each parseFrom overload runs the same pipeline: a fresh Builder merges the whole input,
       * then buildParsed produces the message and reports failures as
       * InvalidProtocolBufferException.
       */
      public static LineLayout parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      /**
       * Same pipeline, with the registry passed on to the builder's mergeFrom.
       */
      public static LineLayout parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static LineLayout parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static LineLayout parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static LineLayout parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static LineLayout parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      /**
       * Reads a varint length prefix and then exactly that many bytes. It returns null instead of
       * throwing when mergeDelimitedFrom reports false because the stream held no further message,
       * so callers can read message after message until null.
       */
      public static LineLayout parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static LineLayout parseDelimitedFrom(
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
      public static LineLayout parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static LineLayout parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }

      /**
       * Each call yields a new empty Builder. newBuilder(prototype) and toBuilder instead start
       * from an existing message's values through mergeFrom.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(LineLayout prototype) {
        // mergeFrom returns at once for the default instance, so newBuilder(getDefaultInstance())
        // behaves like newBuilder().
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }

      /**
       * Mutable counterpart of LineLayout. Here bitField0_ records only which lists are private
       * ArrayLists (0x1 vectors, 0x2 magnitudes, 0x4 points), not field presence.
       */
      public static final class Builder extends
          GeneratedMessageLite.Builder<
            LineLayout, Builder>
          implements LineLayoutOrBuilder {
        // Construct using Label.LineLayout.newBuilder()
        private Builder() {
          // The called method has an empty body, so construction only runs the field initializers,
          // and all three lists start as the shared empty list.
          maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }
        private static Builder create() {
          return new Builder();
        }

        /**
         * Resets the lists to the shared empty list and clears their ownership bits. The next add
         * then allocates a fresh ArrayList instead of writing into a list that a built message may
         * hold.
         */
        @java.lang.Override
        public Builder clear() {
          super.clear();
          vectors_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          magnitudes_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          points_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          return this;
        }

        /**
         * buildPartial freezes this builder's lists, and the copy starts from those frozen lists.
         * Both builders copy on their next write, so edits to one never show in the other.
         */
        @java.lang.Override
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }

        @java.lang.Override
        public LineLayout getDefaultInstanceForType() {
          return LineLayout.getDefaultInstance();
        }

        /**
         * buildPartial plus the initialization check; with no required fields the check passes.
         */
        @java.lang.Override
        public LineLayout build() {
          LineLayout result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Like build, but a failed check becomes InvalidProtocolBufferException, the exception
         * type the parseFrom methods declare.
         */
        private LineLayout buildParsed()
            throws com.google.protobuf.InvalidProtocolBufferException {
          LineLayout result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }

        @java.lang.Override
        public LineLayout buildPartial() {
          // Uses the private constructor; each field is assigned directly on the result below.
          LineLayout result = new LineLayout(this);
          int from_bitField0_ = bitField0_;
          // A list this builder owns is wrapped unmodifiable and its bit cleared before it is
          // handed over, so builder and message share it read-only. A later add on the builder
          // goes through ensureVectorsIsMutable, which copies the list instead of changing the
          // message.
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            vectors_ = java.util.Collections.unmodifiableList(vectors_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          // Assigned whether or not the bit was set. When it was clear, the list is either the
          // shared empty list or one already adopted read-only from another message.
          result.vectors_ = vectors_;
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            magnitudes_ = java.util.Collections.unmodifiableList(magnitudes_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.magnitudes_ = magnitudes_;
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            points_ = java.util.Collections.unmodifiableList(points_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          result.points_ = points_;
          return result;
        }
        
        /**
         * Appends the other message's lists to this builder's lists, keeping order; for example,
         * this [1, 2] plus other [3] gives [1, 2, 3].
         */
        @Override
        public Builder mergeFrom(LineLayout other) {
          // This is a reference check only: a separate empty message still walks the three lists
          // below, which then add nothing.
          if (other == LineLayout.getDefaultInstance()) return this;
          if (!other.vectors_.isEmpty()) {
            // When this list is empty, the other message's list is adopted as is and the ownership
            // bit cleared, so no copy is made until something is added.
            if (vectors_.isEmpty()) {
              vectors_ = other.vectors_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureVectorsIsMutable();
              vectors_.addAll(other.vectors_);
            }
          }
          if (!other.magnitudes_.isEmpty()) {
            if (magnitudes_.isEmpty()) {
              magnitudes_ = other.magnitudes_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureMagnitudesIsMutable();
              magnitudes_.addAll(other.magnitudes_);
            }
          }
          if (!other.points_.isEmpty()) {
            if (points_.isEmpty()) {
              points_ = other.points_;
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              ensurePointsIsMutable();
              points_.addAll(other.points_);
            }
          }
          return this;
        }
        
        /**
         * There are no required fields, so a builder in any state can be built.
         */
        @java.lang.Override
        public final boolean isInitialized() {
          return true;
        }
        
        /**
         * Reads tags until the end of input (tag 0) or until parseUnknownField returns false. Each
         * tag is the field number << 3 | wire type.
         */
        @java.lang.Override
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          while (true) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                
                return this;
              default: {
                // Any tag not listed below lands here, including a known field with an unexpected
                // wire type. A false result ends this message and returns what has been read so
                // far.
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  
                  return this;
                }
                break;
              }
              // Packed form of field 1: a varint byte length, then floats until that length is
              // used up. pushLimit confines reads to the block so the loop ends exactly at its
              // end, and popLimit restores the enclosing limit.
              case 10: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                while(input.getBytesUntilLimit() > 0) {
                  // For example, a block length of 8 yields two floats appended in stream order.
                  addVectors(input.readFloat());
                }
                input.popLimit(limit);
                break;
              }
              // Tag 13 is field 1 as a single unpacked float (1 << 3 | 5). Accepting both forms
              // means either encoding decodes to the same list, although writeTo only emits the
              // packed form.
              case 13: {
                ensureVectorsIsMutable();
                vectors_.add(input.readFloat());
                break;
              }
              // Packed magnitudes (field 2), read the same way as the vectors block above.
              case 18: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                while(input.getBytesUntilLimit() > 0) {
                  addMagnitudes(input.readFloat());
                }
                input.popLimit(limit);
                break;
              }
              // Unpacked magnitude, tag 21 = 2 << 3 | 5.
              case 21: {
                ensureMagnitudesIsMutable();
                magnitudes_.add(input.readFloat());
                break;
              }
              // Packed points (field 3), same limit-bounded loop.
              case 26: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                while(input.getBytesUntilLimit() > 0) {
                  addPoints(input.readFloat());
                }
                input.popLimit(limit);
                break;
              }
              // Unpacked point, tag 29 = 3 << 3 | 5.
              case 29: {
                ensurePointsIsMutable();
                points_.add(input.readFloat());
                break;
              }
            }
          }
        }
        
        /**
         * Per-list ownership bits as described for this class; buildPartial never copies them into
         * the built message.
         */
        private int bitField0_;

        // repeated float vectors = 1;
        private java.util.List<java.lang.Float> vectors_ = java.util.Collections.emptyList();
        /**
         * Copy-on-write: the first change after construction, clear, merge adoption or
         * buildPartial copies the current list into a new ArrayList and sets the bit. Later
         * changes reuse that copy.
         */
        private void ensureVectorsIsMutable() {
          if (!((bitField0_ & 0x00000001) == 0x00000001)) {
            vectors_ = new java.util.ArrayList<java.lang.Float>(vectors_);
            bitField0_ |= 0x00000001;
          }
        }
        public java.util.List<java.lang.Float>
            getVectorsList() {
          // Wrapped on each call, so callers see the current contents but cannot change them
          // through the returned view.
          return java.util.Collections.unmodifiableList(vectors_);
        }
        public int getVectorsCount() {
          return vectors_.size();
        }
        public float getVectors(int index) {
          return vectors_.get(index);
        }
        /**
         * Follows List.set: the index must already exist, so this replaces an element and cannot
         * extend the list. An index at or beyond the count throws IndexOutOfBoundsException.
         */
        public Builder setVectors(
            int index, float value) {
          ensureVectorsIsMutable();
          vectors_.set(index, value);
          return this;
        }
        public Builder addVectors(float value) {
          ensureVectorsIsMutable();
          vectors_.add(value);
          return this;
        }
        /**
         * Secures a private list first, then appends each element of values through the base-class
         * helper.
         */
        public Builder addAllVectors(
            java.lang.Iterable<? extends java.lang.Float> values) {
          ensureVectorsIsMutable();
          super.addAll(values, vectors_);
          return this;
        }
        /**
         * Dropping back to the shared empty list leaves untouched any list a built message still
         * holds, which emptying it in place would not.
         */
        public Builder clearVectors() {
          vectors_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          return this;
        }

        // repeated float magnitudes = 2;
        private java.util.List<java.lang.Float> magnitudes_ = java.util.Collections.emptyList();
        /**
         * Same copy-on-write scheme as ensureVectorsIsMutable, using bit 0x2.
         */
        private void ensureMagnitudesIsMutable() {
          if (!((bitField0_ & 0x00000002) == 0x00000002)) {
            magnitudes_ = new java.util.ArrayList<java.lang.Float>(magnitudes_);
            bitField0_ |= 0x00000002;
          }
        }
        public java.util.List<java.lang.Float>
            getMagnitudesList() {
          return java.util.Collections.unmodifiableList(magnitudes_);
        }
        public int getMagnitudesCount() {
          return magnitudes_.size();
        }
        public float getMagnitudes(int index) {
          return magnitudes_.get(index);
        }
        public Builder setMagnitudes(
            int index, float value) {
          ensureMagnitudesIsMutable();
          magnitudes_.set(index, value);
          return this;
        }
        public Builder addMagnitudes(float value) {
          ensureMagnitudesIsMutable();
          magnitudes_.add(value);
          return this;
        }
        public Builder addAllMagnitudes(
            java.lang.Iterable<? extends java.lang.Float> values) {
          ensureMagnitudesIsMutable();
          super.addAll(values, magnitudes_);
          return this;
        }
        public Builder clearMagnitudes() {
          magnitudes_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }

        // repeated float points = 3;
        private java.util.List<java.lang.Float> points_ = java.util.Collections.emptyList();
        /**
         * Same copy-on-write scheme, using bit 0x4.
         */
        private void ensurePointsIsMutable() {
          if (!((bitField0_ & 0x00000004) == 0x00000004)) {
            points_ = new java.util.ArrayList<java.lang.Float>(points_);
            bitField0_ |= 0x00000004;
          }
        }
        public java.util.List<java.lang.Float>
            getPointsList() {
          return java.util.Collections.unmodifiableList(points_);
        }
        public int getPointsCount() {
          return points_.size();
        }
        public float getPoints(int index) {
          return points_.get(index);
        }
        public Builder setPoints(
            int index, float value) {
          ensurePointsIsMutable();
          points_.set(index, value);
          return this;
        }
        public Builder addPoints(float value) {
          ensurePointsIsMutable();
          points_.add(value);
          return this;
        }
        public Builder addAllPoints(
            java.lang.Iterable<? extends java.lang.Float> values) {
          ensurePointsIsMutable();
          super.addAll(values, points_);
          return this;
        }
        public Builder clearPoints() {
          points_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          return this;
        }
      }

      static {
        // Builds the shared empty instance without a builder, then gives its lists empty values so
        // the getters do not return null on it.
        defaultInstance = new LineLayout(true);
        defaultInstance.initFields();
      }
    }

    /**
     * Presence bits of the built message in declaration order. bitField0_ covers the first 32
     * optional fields (type 0x1 through endcap_vertical_flip_enabled 0x80000000), and bitField1_
     * covers the last six (allow_diagonal 0x1 through scaled_length 0x20). Repeated fields have no
     * bit.
     */
    private int bitField0_;
    private int bitField1_;
    // optional Type type = 1;
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Holds Type.Point until set; hasType tells an explicit Point apart from an unset field.
     */
    private Type type_;
    @Override
    public boolean hasType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    @Override
    public Type getType() {
      return type_;
    }

    // optional uint32 rank = 2;
    public static final int RANK_FIELD_NUMBER = 2;
    /**
     * uint32 on the wire but held in a signed int, so values above 2^31-1 read back negative; for
     * example, 4000000000 comes back as -294967296.
     */
    private int rank_;
    @java.lang.Override
    public boolean hasRank() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    @java.lang.Override
    public int getRank() {
      return rank_;
    }

    // optional uint32 buffer = 15;
    public static final int BUFFER_FIELD_NUMBER = 15;
    private int buffer_;
    @java.lang.Override
    public boolean hasBuffer() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    @java.lang.Override
    public int getBuffer() {
      return buffer_;
    }

    // optional string text = 4;
    public static final int TEXT_FIELD_NUMBER = 4;
    /**
     * Holds either a String or a ByteString. Parsing stores raw bytes, getText converts them to a
     * String lazily, and getTextBytes converts back for writing.
     */
    private java.lang.Object text_;
    @java.lang.Override
    public boolean hasText() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    @java.lang.Override
    public java.lang.String getText() {
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        // Decoding produces a String either way, but the cache is replaced only for valid UTF-8.
        // Invalid input keeps its original bytes, so a later write reproduces them instead of the
        // replacement characters in s.
        java.lang.String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          text_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String once and stores the ByteString, so getSerializedSize and writeTo
     * share one encoding. text_ switches type as a result, and a later getText decodes again.
     */
    private com.google.protobuf.ByteString getTextBytes() {
      java.lang.Object ref = text_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        text_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional bytes font_oid = 5;
    public static final int FONT_OID_FIELD_NUMBER = 5;
    /**
     * Raw bytes with no text decoding; defaults to the empty ByteString.
     */
    private com.google.protobuf.ByteString fontOid_;
    @java.lang.Override
    public boolean hasFontOid() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    @java.lang.Override
    public com.google.protobuf.ByteString getFontOid() {
      return fontOid_;
    }

    // optional uint32 dedup_id = 6;
    public static final int DEDUP_ID_FIELD_NUMBER = 6;
    /**
     * Another uint32 held in an int; the sign rule described for rank applies.
     */
    private int dedupId_;
    @java.lang.Override
    public boolean hasDedupId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    @java.lang.Override
    public int getDedupId() {
      return dedupId_;
    }

    // optional uint32 raw_text_hash = 7;
    public static final int RAW_TEXT_HASH_FIELD_NUMBER = 7;
    private int rawTextHash_;
    @java.lang.Override
    public boolean hasRawTextHash() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    @java.lang.Override
    public int getRawTextHash() {
      return rawTextHash_;
    }

    // optional bool never_alone = 16;
    public static final int NEVER_ALONE_FIELD_NUMBER = 16;
    /**
     * Defaults to false; presence is tracked separately by bit 0x80.
     */
    private boolean neverAlone_;
    @java.lang.Override
    public boolean hasNeverAlone() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    @java.lang.Override
    public boolean getNeverAlone() {
      return neverAlone_;
    }

    // optional bool enabled_when_routing = 8;
    public static final int ENABLED_WHEN_ROUTING_FIELD_NUMBER = 8;
    /**
     * Defaults to true in initFields and in the builder, so an unset field reads true; only
     * hasEnabledWhenRouting tells unset from an explicit true.
     */
    private boolean enabledWhenRouting_;
    @java.lang.Override
    public boolean hasEnabledWhenRouting() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    @java.lang.Override
    public boolean getEnabledWhenRouting() {
      return enabledWhenRouting_;
    }

    // optional bool enabled_for_satellite = 17;
    public static final int ENABLED_FOR_SATELLITE_FIELD_NUMBER = 17;
    /**
     * Also defaults to true, with the same need to check presence through its has* method.
     */
    private boolean enabledForSatellite_;
    @java.lang.Override
    public boolean hasEnabledForSatellite() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    @java.lang.Override
    public boolean getEnabledForSatellite() {
      return enabledForSatellite_;
    }

    // optional string profile = 1000;
    public static final int PROFILE_FIELD_NUMBER = 1000;
    /**
     * Same String-or-ByteString caching as text, under field 1000.
     */
    private java.lang.Object profile_;
    @java.lang.Override
    public boolean hasProfile() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    @java.lang.Override
    public java.lang.String getProfile() {
      java.lang.Object ref = profile_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          profile_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getProfileBytes() {
      java.lang.Object ref = profile_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        profile_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional sint32 normlX = 13;
    public static final int NORML_X_FIELD_NUMBER = 13;
    /**
     * sint32 travels as a zigzag varint, so small negatives stay short: -1 encodes as 1 and 1 as
     * 2, each one byte.
     */
    private int normlX_;
    @java.lang.Override
    public boolean hasNormlX() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    @java.lang.Override
    public int getNormlX() {
      return normlX_;
    }

    // optional sint32 normlY = 14;
    public static final int NORML_Y_FIELD_NUMBER = 14;
    private int normlY_;
    @java.lang.Override
    public boolean hasNormlY() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    @java.lang.Override
    public int getNormlY() {
      return normlY_;
    }

    // optional sint32 normlZ = 25;
    public static final int NORML_Z_FIELD_NUMBER = 25;
    private int normlZ_;
    @java.lang.Override
    public boolean hasNormlZ() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    @java.lang.Override
    public int getNormlZ() {
      return normlZ_;
    }

    // optional double x = 10;
    public static final int X_FIELD_NUMBER = 10;
    /**
     * Written as 8 fixed bytes (wire type 1). The presence bit, not the value, decides whether 0.0
     * is written.
     */
    private double x_;
    @java.lang.Override
    public boolean hasX() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    @java.lang.Override
    public double getX() {
      return x_;
    }

    // optional double y = 11;
    public static final int Y_FIELD_NUMBER = 11;
    private double y_;
    @java.lang.Override
    public boolean hasY() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    @java.lang.Override
    public double getY() {
      return y_;
    }

    // optional double z = 24;
    public static final int Z_FIELD_NUMBER = 24;
    private double z_;
    @java.lang.Override
    public boolean hasZ() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    @java.lang.Override
    public double getZ() {
      return z_;
    }

    // optional uint32 angle14B = 12;
    public static final int ANGLE14B_FIELD_NUMBER = 12;
    /**
     * uint32 held in an int; values above 2^31-1 read back negative, as with rank.
     */
    private int angle14B_;
    @java.lang.Override
    public boolean hasAngle14B() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    @java.lang.Override
    public int getAngle14B() {
      return angle14B_;
    }

    // repeated Icons.Icon icon = 20;
    public static final int ICON_FIELD_NUMBER = 20;
    /**
     * Has no presence bit: it is written one tagged, length-delimited entry per element under
     * field 20, in list order.
     */
    private java.util.List<com.amazon.geo.server.maps.data.Icons.Icon> icon_;
    @java.lang.Override
    public java.util.List<com.amazon.geo.server.maps.data.Icons.Icon> getIconList() {
      return icon_;
    }
    /**
     * Returns the same list typed by the read interface, with no copying.
     */
    public java.util.List<? extends com.amazon.geo.server.maps.data.Icons.IconOrBuilder>
        getIconOrBuilderList() {
      return icon_;
    }
    @java.lang.Override
    public int getIconCount() {
      return icon_.size();
    }
    @java.lang.Override
    public com.amazon.geo.server.maps.data.Icons.Icon getIcon(int index) {
      return icon_.get(index);
    }
    public com.amazon.geo.server.maps.data.Icons.IconOrBuilder getIconOrBuilder(
        int index) {
      return icon_.get(index);
    }

    // optional string nokia_place_id = 9;
    public static final int NOKIA_PLACE_ID_FIELD_NUMBER = 9;
    /**
     * Same String-or-ByteString caching as text; its message presence bit is 0x40000.
     */
    private java.lang.Object nokiaPlaceId_;
    @java.lang.Override
    public boolean hasNokiaPlaceId() {
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    @java.lang.Override
    public java.lang.String getNokiaPlaceId() {
      java.lang.Object ref = nokiaPlaceId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nokiaPlaceId_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNokiaPlaceIdBytes() {
      java.lang.Object ref = nokiaPlaceId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        nokiaPlaceId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional TextPositions textPositions = 101;
    public static final int TEXT_POSITIONS_FIELD_NUMBER = 101;
    /**
     * An unset field reads CROSS, not the enum's first constant.
     */
    private TextPositions textPositions_;
    @java.lang.Override
    public boolean hasTextPositions() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    @java.lang.Override
    public TextPositions getTextPositions() {
      return textPositions_;
    }

    // optional sint32 text_offset_vert = 26;
    public static final int TEXT_OFFSET_VERT_FIELD_NUMBER = 26;
    /**
     * sint32 like the norml fields, zigzag-encoded under field 26.
     */
    private int textOffsetVert_;
    @java.lang.Override
    public boolean hasTextOffsetVert() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    @java.lang.Override
    public int getTextOffsetVert() {
      return textOffsetVert_;
    }

    // optional sint32 text_offset_horz = 27;
    public static final int TEXT_OFFSET_HORZ_FIELD_NUMBER = 27;
    private int textOffsetHorz_;
    @java.lang.Override
    public boolean hasTextOffsetHorz() {
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    @java.lang.Override
    public int getTextOffsetHorz() {
      return textOffsetHorz_;
    }

    // optional sint32 text_offset_diag = 28;
    public static final int TEXT_OFFSET_DIAG_FIELD_NUMBER = 28;
    private int textOffsetDiag_;
    @java.lang.Override
    public boolean hasTextOffsetDiag() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    @java.lang.Override
    public int getTextOffsetDiag() {
      return textOffsetDiag_;
    }

    // optional uint32 scaled_length_left = 215;
    public static final int SCALED_LENGTH_LEFT_FIELD_NUMBER = 215;
    /**
     * uint32 in an int, written under field 215 with a two-byte tag.
     */
    private int scaledLengthLeft_;
    @java.lang.Override
    public boolean hasScaledLengthLeft() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    @java.lang.Override
    public int getScaledLengthLeft() {
      return scaledLengthLeft_;
    }

    // optional uint32 scaled_length_right = 216;
    public static final int SCALED_LENGTH_RIGHT_FIELD_NUMBER = 216;
    private int scaledLengthRight_;
    @java.lang.Override
    public boolean hasScaledLengthRight() {
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    @java.lang.Override
    public int getScaledLengthRight() {
      return scaledLengthRight_;
    }

    // optional uint32 scaled_dist_to_center = 217;
    public static final int SCALED_DIST_TO_CENTER_FIELD_NUMBER = 217;
    private int scaledDistToCenter_;
    @java.lang.Override
    public boolean hasScaledDistToCenter() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    @java.lang.Override
    public int getScaledDistToCenter() {
      return scaledDistToCenter_;
    }

    // optional uint32 static_error = 210;
    public static final int STATIC_ERROR_FIELD_NUMBER = 210;
    private int staticError_;
    @java.lang.Override
    public boolean hasStaticError() {
      return ((bitField0_ & 0x04000000) == 0x04000000);
    }
    @java.lang.Override
    public int getStaticError() {
      return staticError_;
    }

    // optional uint32 tbt_text_color_rgba = 213;
    public static final int TBT_TEXT_COLOR_RGBA_FIELD_NUMBER = 213;
    private int tbtTextColorRgba_;
    @java.lang.Override
    public boolean hasTbtTextColorRgba() {
      return ((bitField0_ & 0x08000000) == 0x08000000);
    }
    @java.lang.Override
    public int getTbtTextColorRgba() {
      return tbtTextColorRgba_;
    }

    // optional uint32 tbt_outline_color_rgba = 214;
    public static final int TBT_OUTLINE_COLOR_RGBA_FIELD_NUMBER = 214;
    private int tbtOutlineColorRgba_;
    @java.lang.Override
    public boolean hasTbtOutlineColorRgba() {
      return ((bitField0_ & 0x10000000) == 0x10000000);
    }
    @java.lang.Override
    public int getTbtOutlineColorRgba() {
      return tbtOutlineColorRgba_;
    }

    // repeated sint32 layout_norml_points = 22;
    public static final int LAYOUT_NORML_POINTS_FIELD_NUMBER = 22;
    /**
     * Packed on the wire. Like the other repeated fields it has no presence bit and is written
     * only when non-empty.
     */
    private java.util.List<java.lang.Integer> layoutNormlPoints_;
    @java.lang.Override
    public java.util.List<java.lang.Integer>
        getLayoutNormlPointsList() {
      return layoutNormlPoints_;
    }
    @java.lang.Override
    public int getLayoutNormlPointsCount() {
      return layoutNormlPoints_.size();
    }
    @java.lang.Override
    public int getLayoutNormlPoints(int index) {
      return layoutNormlPoints_.get(index);
    }
    /**
     * Zigzag varint byte count of the packed payload; getSerializedSize fills it in for writeTo's
     * length prefix.
     */
    private int layoutNormlPointsMemoizedSerializedSize = -1;

    // optional sint32 shield_text_offset_y = 300;
    public static final int SHIELD_TEXT_OFFSET_Y_FIELD_NUMBER = 300;
    private int shieldTextOffsetY_;
    @java.lang.Override
    public boolean hasShieldTextOffsetY() {
      return ((bitField0_ & 0x20000000) == 0x20000000);
    }
    @java.lang.Override
    public int getShieldTextOffsetY() {
      return shieldTextOffsetY_;
    }

    // optional uint64 follow_portal = 23;
    public static final int FOLLOW_PORTAL_FIELD_NUMBER = 23;
    /**
     * uint64 held in a signed long, so values above 2^63-1 read back negative.
     */
    private long followPortal_;
    @java.lang.Override
    public boolean hasFollowPortal() {
      return ((bitField0_ & 0x40000000) == 0x40000000);
    }
    @java.lang.Override
    public long getFollowPortal() {
      return followPortal_;
    }

    // optional bool endcap_vertical_flip_enabled = 1100;
    public static final int ENDCAP_VERTICAL_FLIP_ENABLED_FIELD_NUMBER = 1100;
    /**
     * Last field whose bit fits in bitField0_ (0x80000000); the fields after it spill into
     * bitField1_.
     */
    private boolean endcapVerticalFlipEnabled_;
    @java.lang.Override
    public boolean hasEndcapVerticalFlipEnabled() {
      return ((bitField0_ & 0x80000000) == 0x80000000);
    }
    @java.lang.Override
    public boolean getEndcapVerticalFlipEnabled() {
      return endcapVerticalFlipEnabled_;
    }

    // optional bool allow_diagonal = 100;
    public static final int ALLOW_DIAGONAL_FIELD_NUMBER = 100;
    /**
     * First field tracked in bitField1_, because bitField0_ is full.
     */
    private boolean allowDiagonal_;
    @java.lang.Override
    public boolean hasAllowDiagonal() {
      return ((bitField1_ & 0x00000001) == 0x00000001);
    }
    @java.lang.Override
    public boolean getAllowDiagonal() {
      return allowDiagonal_;
    }

    // optional float buffer_deprecated = 3;
    public static final int BUFFER_DEPRECATED_FIELD_NUMBER = 3;
    /**
     * Field 3 is written third by writeTo even though its bit sits in bitField1_; bit position and
     * write order are independent.
     */
    private float bufferDeprecated_;
    @java.lang.Override
    public boolean hasBufferDeprecated() {
      return ((bitField1_ & 0x00000002) == 0x00000002);
    }
    @java.lang.Override
    public float getBufferDeprecated() {
      return bufferDeprecated_;
    }

    // optional double length = 209;
    public static final int LENGTH_FIELD_NUMBER = 209;
    private double length_;
    @java.lang.Override
    public boolean hasLength() {
      return ((bitField1_ & 0x00000004) == 0x00000004);
    }
    @java.lang.Override
    public double getLength() {
      return length_;
    }

    // optional LineLayout line_layout = 21;
    public static final int LINE_LAYOUT_FIELD_NUMBER = 21;
    /**
     * Starts as the shared empty LineLayout, so an unset field returns that empty layout instead
     * of null.
     */
    private LineLayout lineLayout_;
    @java.lang.Override
    public boolean hasLineLayout() {
      return ((bitField1_ & 0x00000008) == 0x00000008);
    }
    @java.lang.Override
    public LineLayout getLineLayout() {
      return lineLayout_;
    }

    // optional sint32 normlx_length = 211;
    public static final int NORMLX_LENGTH_FIELD_NUMBER = 211;
    /**
     * sint32 under field 211, zigzag-encoded like the other signed offsets.
     */
    private int normlxLength_;
    @java.lang.Override
    public boolean hasNormlxLength() {
      return ((bitField1_ & 0x00000010) == 0x00000010);
    }
    @java.lang.Override
    public int getNormlxLength() {
      return normlxLength_;
    }

    // optional uint32 scaled_length = 212;
    public static final int SCALED_LENGTH_FIELD_NUMBER = 212;
    private int scaledLength_;
    @java.lang.Override
    public boolean hasScaledLength() {
      return ((bitField1_ & 0x00000020) == 0x00000020);
    }
    @java.lang.Override
    public int getScaledLength() {
      return scaledLength_;
    }

    /**
     * Sets the non-zero defaults on the shared default instance: Point, empty strings and lists,
     * true for the two enabled_* flags, CROSS, and the empty LineLayout. Only the static block
     * calls it.
     */
    private void initFields() {
      type_ = Type.Point;
      rank_ = 0;
      buffer_ = 0;
      text_ = "";
      fontOid_ = com.google.protobuf.ByteString.EMPTY;
      dedupId_ = 0;
      rawTextHash_ = 0;
      neverAlone_ = false;
      enabledWhenRouting_ = true;
      enabledForSatellite_ = true;
      profile_ = "";
      normlX_ = 0;
      normlY_ = 0;
      normlZ_ = 0;
      x_ = 0D;
      y_ = 0D;
      z_ = 0D;
      angle14B_ = 0;
      icon_ = java.util.Collections.emptyList();
      nokiaPlaceId_ = "";
      textPositions_ = TextPositions.CROSS;
      textOffsetVert_ = 0;
      textOffsetHorz_ = 0;
      textOffsetDiag_ = 0;
      scaledLengthLeft_ = 0;
      scaledLengthRight_ = 0;
      scaledDistToCenter_ = 0;
      staticError_ = 0;
      tbtTextColorRgba_ = 0;
      tbtOutlineColorRgba_ = 0;
      layoutNormlPoints_ = java.util.Collections.emptyList();
      shieldTextOffsetY_ = 0;
      followPortal_ = 0L;
      endcapVerticalFlipEnabled_ = false;
      allowDiagonal_ = false;
      bufferDeprecated_ = 0F;
      length_ = 0D;
      lineLayout_ = LineLayout.getDefaultInstance();
      normlxLength_ = 0;
      scaledLength_ = 0;
    }
    /**
     * Same tri-state cache as LineLayout's: -1 unchecked, 1 initialized.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      // No required fields, so the first call stores 1 and each call returns true.
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills layoutNormlPointsMemoizedSerializedSize for the packed prefix below. For fields that
      // are set, it also caches the encoded bytes of text, place id and profile through their byte
      // getters.
      getSerializedSize();
      // Fields are written in ascending field number, not in bit order, and only when their bit is
      // set, so an explicitly set default value is still emitted.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, type_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, rank_);
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        output.writeFloat(3, bufferDeprecated_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getTextBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, fontOid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(6, dedupId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, rawTextHash_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBool(8, enabledWhenRouting_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeBytes(9, getNokiaPlaceIdBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeDouble(10, x_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeDouble(11, y_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeUInt32(12, angle14B_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeSInt32(13, normlX_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeSInt32(14, normlY_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(15, buffer_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBool(16, neverAlone_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBool(17, enabledForSatellite_);
      }
      // Repeated message field: one tagged, length-prefixed entry per icon, in list order.
      for (int i = 0; i < icon_.size(); i++) {
        output.writeMessage(20, icon_.get(i));
      }
      // The embedded layout is written only when set; writeMessage prefixes it with its own
      // serialized size.
      if (((bitField1_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(21, lineLayout_);
      }
      if (getLayoutNormlPointsList().size() > 0) {
        // 178 is field 22 with wire type 2 (22 << 3 | 2). Being above 127, it needs two varint
        // bytes, which getSerializedSize counts with its size += 2.
        output.writeRawVarint32(178);
        output.writeRawVarint32(layoutNormlPointsMemoizedSerializedSize);
      }
      for (int i = 0; i < layoutNormlPoints_.size(); i++) {
        // Each value is zigzag-encoded with no tag: -1 becomes 1 (one byte), and 100 becomes 200
        // (two bytes).
        output.writeSInt32NoTag(layoutNormlPoints_.get(i));
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        output.writeUInt64(23, followPortal_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeDouble(24, z_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeSInt32(25, normlZ_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeSInt32(26, textOffsetVert_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        output.writeSInt32(27, textOffsetHorz_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeSInt32(28, textOffsetDiag_);
      }
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        output.writeBool(100, allowDiagonal_);
      }
      // Written by wire number, so the decoded constant round-trips as long as valueOf knows it.
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        output.writeEnum(101, textPositions_.getNumber());
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        output.writeDouble(209, length_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        output.writeUInt32(210, staticError_);
      }
      if (((bitField1_ & 0x00000010) == 0x00000010)) {
        output.writeSInt32(211, normlxLength_);
      }
      if (((bitField1_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(212, scaledLength_);
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        output.writeUInt32(213, tbtTextColorRgba_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        output.writeUInt32(214, tbtOutlineColorRgba_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeUInt32(215, scaledLengthLeft_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        output.writeUInt32(216, scaledLengthRight_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeUInt32(217, scaledDistToCenter_);
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        output.writeSInt32(300, shieldTextOffsetY_);
      }
      // Field 1000 carries the profile bytes; getProfileBytes caches the encoding as text's getter
      // does.
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(1000, getProfileBytes());
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        output.writeBool(1100, endcapVerticalFlipEnabled_);
      }
    }

    /**
     * Cached total, valid for the message's lifetime since no encoded field changes after build;
     * an enclosing message uses it to prefix this one.
     */
    private int memoizedSerializedSize = -1;
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Must add exactly the fields writeTo writes, under the same conditions, or an enclosing
      // message's length prefix would disagree with the bytes actually written.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, type_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, rank_);
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(3, bufferDeprecated_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getTextBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, fontOid_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(6, dedupId_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, rawTextHash_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(8, enabledWhenRouting_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, getNokiaPlaceIdBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(10, x_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(11, y_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(12, angle14B_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(13, normlX_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(14, normlY_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(15, buffer_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(16, neverAlone_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(17, enabledForSatellite_);
      }
      // computeMessageSize adds the tag, the length varint and the icon's own size for each
      // element.
      for (int i = 0; i < icon_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(20, icon_.get(i));
      }
      if (((bitField1_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(21, lineLayout_);
      }
      {
        // The packed payload size depends on each value's zigzag width; for example, [-1, 100]
        // gives 1 + 2 = 3 data bytes.
        int dataSize = 0;
        for (int i = 0; i < layoutNormlPoints_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeSInt32SizeNoTag(layoutNormlPoints_.get(i));
        }
        size += dataSize;
        if (!getLayoutNormlPointsList().isEmpty()) {
          // Two bytes for tag 178, then the length varint; for the example above the field totals
          // 3 + 2 + 1 = 6 bytes.
          size += 2;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        // Stored unconditionally, so writeTo reads a computed value even when the list is empty.
        layoutNormlPointsMemoizedSerializedSize = dataSize;
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(23, followPortal_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(24, z_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(25, normlZ_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(26, textOffsetVert_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(27, textOffsetHorz_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(28, textOffsetDiag_);
      }
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(100, allowDiagonal_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(101, textPositions_.getNumber());
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(209, length_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(210, staticError_);
      }
      if (((bitField1_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(211, normlxLength_);
      }
      if (((bitField1_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(212, scaledLength_);
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(213, tbtTextColorRgba_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(214, tbtOutlineColorRgba_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(215, scaledLengthLeft_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(216, scaledLengthRight_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(217, scaledDistToCenter_);
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeSInt32Size(300, shieldTextOffsetY_);
      }
      // Field 1000's tag needs two varint bytes, which computeBytesSize includes along with the
      // length prefix.
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1000, getProfileBytes());
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(1100, endcapVerticalFlipEnabled_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Defers to the base class, which supplies the object Java serialization writes in place of
     * this message.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload builds a fresh Builder, merges the input, and finishes with
     * buildParsed, so a bad stream surfaces as InvalidProtocolBufferException or IOException.
     */
    public static Label parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Label parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Label parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Label parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Label parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Label parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a length prefix and then one message. It returns null when mergeDelimitedFrom reports
     * false because no further message was available.
     */
    public static Label parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Label parseDelimitedFrom(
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
    public static Label parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Label parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    /**
     * Each call yields a new empty Builder; newBuilder(prototype) and toBuilder copy an existing
     * message's set fields in through mergeFrom.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Label prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Mutable counterpart of Label. Bit 0x40000 marks icon_ and 0x40000000 marks
     * layoutNormlPoints_ as private mutable lists, which pushes later presence bits up; bitField1_
     * here starts with follow_portal. buildPartial translates to the message's layout.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          Label, Builder>
        implements LabelOrBuilder {
      // Construct using Label.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Restores every field to its default and clears every bit, including the two list-ownership
       * bits, so each list returns to the shared empty list.
       */
      @Override
      public Builder clear() {
        super.clear();
        type_ = Type.Point;
        bitField0_ = (bitField0_ & ~0x00000001);
        rank_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        buffer_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        text_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        fontOid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        dedupId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        rawTextHash_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        neverAlone_ = false;
        bitField0_ = (bitField0_ & ~0x00000080);
        enabledWhenRouting_ = true;
        bitField0_ = (bitField0_ & ~0x00000100);
        enabledForSatellite_ = true;
        bitField0_ = (bitField0_ & ~0x00000200);
        profile_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        normlX_ = 0;
        bitField0_ = (bitField0_ & ~0x00000800);
        normlY_ = 0;
        bitField0_ = (bitField0_ & ~0x00001000);
        normlZ_ = 0;
        bitField0_ = (bitField0_ & ~0x00002000);
        x_ = 0D;
        bitField0_ = (bitField0_ & ~0x00004000);
        y_ = 0D;
        bitField0_ = (bitField0_ & ~0x00008000);
        z_ = 0D;
        bitField0_ = (bitField0_ & ~0x00010000);
        angle14B_ = 0;
        bitField0_ = (bitField0_ & ~0x00020000);
        icon_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00040000);
        nokiaPlaceId_ = "";
        bitField0_ = (bitField0_ & ~0x00080000);
        textPositions_ = TextPositions.CROSS;
        bitField0_ = (bitField0_ & ~0x00100000);
        textOffsetVert_ = 0;
        bitField0_ = (bitField0_ & ~0x00200000);
        textOffsetHorz_ = 0;
        bitField0_ = (bitField0_ & ~0x00400000);
        textOffsetDiag_ = 0;
        bitField0_ = (bitField0_ & ~0x00800000);
        scaledLengthLeft_ = 0;
        bitField0_ = (bitField0_ & ~0x01000000);
        scaledLengthRight_ = 0;
        bitField0_ = (bitField0_ & ~0x02000000);
        scaledDistToCenter_ = 0;
        bitField0_ = (bitField0_ & ~0x04000000);
        staticError_ = 0;
        bitField0_ = (bitField0_ & ~0x08000000);
        tbtTextColorRgba_ = 0;
        bitField0_ = (bitField0_ & ~0x10000000);
        tbtOutlineColorRgba_ = 0;
        bitField0_ = (bitField0_ & ~0x20000000);
        layoutNormlPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x40000000);
        shieldTextOffsetY_ = 0;
        bitField0_ = (bitField0_ & ~0x80000000);
        followPortal_ = 0L;
        bitField1_ = (bitField1_ & ~0x00000001);
        endcapVerticalFlipEnabled_ = false;
        bitField1_ = (bitField1_ & ~0x00000002);
        allowDiagonal_ = false;
        bitField1_ = (bitField1_ & ~0x00000004);
        bufferDeprecated_ = 0F;
        bitField1_ = (bitField1_ & ~0x00000008);
        length_ = 0D;
        bitField1_ = (bitField1_ & ~0x00000010);
        lineLayout_ = LineLayout.getDefaultInstance();
        bitField1_ = (bitField1_ & ~0x00000020);
        normlxLength_ = 0;
        bitField1_ = (bitField1_ & ~0x00000040);
        scaledLength_ = 0;
        bitField1_ = (bitField1_ & ~0x00000080);
        return this;
      }

      /**
       * buildPartial freezes this builder's lists, and the new builder starts from the same frozen
       * lists; each side copies on its next write, so the two stay independent.
       */
      @Override
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      @Override
      public Label getDefaultInstanceForType() {
        return Label.getDefaultInstance();
      }

      /**
       * buildPartial plus the initialization check, which passes because Label has no required
       * fields.
       */
      @Override
      public Label build() {
        Label result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Like build, but reports a failed check as InvalidProtocolBufferException to match the
       * parseFrom signatures.
       */
      private Label buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        Label result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }

      @Override
      public Label buildPartial() {
        Label result = new Label(this);
        // Bits are read from snapshots taken before the list bits are cleared below. The result's
        // words start at 0 and get a bit only for fields set on the builder.
        int from_bitField0_ = bitField0_;
        int from_bitField1_ = bitField1_;
        int to_bitField0_ = 0;
        int to_bitField1_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not the bit is set, so unset fields carry their defaults
        // into the message.
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.rank_ = rank_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.buffer_ = buffer_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.text_ = text_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.fontOid_ = fontOid_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.dedupId_ = dedupId_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.rawTextHash_ = rawTextHash_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.neverAlone_ = neverAlone_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.enabledWhenRouting_ = enabledWhenRouting_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.enabledForSatellite_ = enabledForSatellite_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.profile_ = profile_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.normlX_ = normlX_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.normlY_ = normlY_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.normlZ_ = normlZ_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.x_ = x_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.y_ = y_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.z_ = z_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.angle14B_ = angle14B_;
        // The icon list is frozen like LineLayout's lists: wrapped unmodifiable and its ownership
        // bit cleared, so a later builder edit copies it first.
        if (((bitField0_ & 0x00040000) == 0x00040000)) {
          icon_ = java.util.Collections.unmodifiableList(icon_);
          bitField0_ = (bitField0_ & ~0x00040000);
        }
        result.icon_ = icon_;
        // From here the builder bits sit one position above the message's because of the icon bit;
        // builder 0x80000 becomes message 0x40000.
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.nokiaPlaceId_ = nokiaPlaceId_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.textPositions_ = textPositions_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.textOffsetVert_ = textOffsetVert_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.textOffsetHorz_ = textOffsetHorz_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.textOffsetDiag_ = textOffsetDiag_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.scaledLengthLeft_ = scaledLengthLeft_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.scaledLengthRight_ = scaledLengthRight_;
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.scaledDistToCenter_ = scaledDistToCenter_;
        if (((from_bitField0_ & 0x08000000) == 0x08000000)) {
          to_bitField0_ |= 0x04000000;
        }
        result.staticError_ = staticError_;
        if (((from_bitField0_ & 0x10000000) == 0x10000000)) {
          to_bitField0_ |= 0x08000000;
        }
        result.tbtTextColorRgba_ = tbtTextColorRgba_;
        if (((from_bitField0_ & 0x20000000) == 0x20000000)) {
          to_bitField0_ |= 0x10000000;
        }
        result.tbtOutlineColorRgba_ = tbtOutlineColorRgba_;
        // The second list is frozen the same way, with its ownership bit 0x40000000 cleared.
        if (((bitField0_ & 0x40000000) == 0x40000000)) {
          layoutNormlPoints_ = java.util.Collections.unmodifiableList(layoutNormlPoints_);
          bitField0_ = (bitField0_ & ~0x40000000);
        }
        result.layoutNormlPoints_ = layoutNormlPoints_;
        // After two list bits, the shift is two positions: builder 0x80000000
        // (shield_text_offset_y) becomes message 0x20000000.
        if (((from_bitField0_ & 0x80000000) == 0x80000000)) {
          to_bitField0_ |= 0x20000000;
        }
        result.shieldTextOffsetY_ = shieldTextOffsetY_;
        // The builder's first two bitField1_ bits move into the message's top two bitField0_ bits:
        // 0x1 becomes 0x40000000 and 0x2 becomes 0x80000000.
        if (((from_bitField1_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x40000000;
        }
        result.followPortal_ = followPortal_;
        if (((from_bitField1_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x80000000;
        }
        result.endcapVerticalFlipEnabled_ = endcapVerticalFlipEnabled_;
        // The remaining bitField1_ bits shift down by two: builder 0x4 (allow_diagonal) becomes
        // message 0x1, and so on up to 0x80 becoming 0x20.
        if (((from_bitField1_ & 0x00000004) == 0x00000004)) {
          to_bitField1_ |= 0x00000001;
        }
        result.allowDiagonal_ = allowDiagonal_;
        if (((from_bitField1_ & 0x00000008) == 0x00000008)) {
          to_bitField1_ |= 0x00000002;
        }
        result.bufferDeprecated_ = bufferDeprecated_;
        if (((from_bitField1_ & 0x00000010) == 0x00000010)) {
          to_bitField1_ |= 0x00000004;
        }
        result.length_ = length_;
        if (((from_bitField1_ & 0x00000020) == 0x00000020)) {
          to_bitField1_ |= 0x00000008;
        }
        result.lineLayout_ = lineLayout_;
        if (((from_bitField1_ & 0x00000040) == 0x00000040)) {
          to_bitField1_ |= 0x00000010;
        }
        result.normlxLength_ = normlxLength_;
        if (((from_bitField1_ & 0x00000080) == 0x00000080)) {
          to_bitField1_ |= 0x00000020;
        }
        result.scaledLength_ = scaledLength_;
        // The message gets only the translated words; the builder keeps its own bits, less the two
        // list bits cleared above.
        result.bitField0_ = to_bitField0_;
        result.bitField1_ = to_bitField1_;
        return result;
      }

      /**
       * Copies each field set on other through its setter, so presence carries over and values
       * overwrite; fields unset in other leave this builder as it was. Lists are appended, and the
       * line layout is merged.
       */
      @Override
      public Builder mergeFrom(Label other) {
        if (other == Label.getDefaultInstance()) return this;
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasRank()) {
          setRank(other.getRank());
        }
        if (other.hasBuffer()) {
          setBuffer(other.getBuffer());
        }
        if (other.hasText()) {
          // other.getText() may decode and cache the other message's bytes; this builder then
          // holds a String.
          setText(other.getText());
        }
        if (other.hasFontOid()) {
          setFontOid(other.getFontOid());
        }
        if (other.hasDedupId()) {
          setDedupId(other.getDedupId());
        }
        if (other.hasRawTextHash()) {
          setRawTextHash(other.getRawTextHash());
        }
        if (other.hasNeverAlone()) {
          setNeverAlone(other.getNeverAlone());
        }
        if (other.hasEnabledWhenRouting()) {
          setEnabledWhenRouting(other.getEnabledWhenRouting());
        }
        if (other.hasEnabledForSatellite()) {
          setEnabledForSatellite(other.getEnabledForSatellite());
        }
        if (other.hasProfile()) {
          setProfile(other.getProfile());
        }
        if (other.hasNormlX()) {
          setNormlX(other.getNormlX());
        }
        if (other.hasNormlY()) {
          setNormlY(other.getNormlY());
        }
        if (other.hasNormlZ()) {
          setNormlZ(other.getNormlZ());
        }
        if (other.hasX()) {
          setX(other.getX());
        }
        if (other.hasY()) {
          setY(other.getY());
        }
        if (other.hasZ()) {
          setZ(other.getZ());
        }
        if (other.hasAngle14B()) {
          setAngle14B(other.getAngle14B());
        }
        // Same adopt-or-append handling as LineLayout's lists, using builder bit 0x40000.
        if (!other.icon_.isEmpty()) {
          if (icon_.isEmpty()) {
            icon_ = other.icon_;
            bitField0_ = (bitField0_ & ~0x00040000);
          } else {
            ensureIconIsMutable();
            icon_.addAll(other.icon_);
          }
        }
        if (other.hasNokiaPlaceId()) {
          setNokiaPlaceId(other.getNokiaPlaceId());
        }
        if (other.hasTextPositions()) {
          setTextPositions(other.getTextPositions());
        }
        if (other.hasTextOffsetVert()) {
          setTextOffsetVert(other.getTextOffsetVert());
        }
        if (other.hasTextOffsetHorz()) {
          setTextOffsetHorz(other.getTextOffsetHorz());
        }
        if (other.hasTextOffsetDiag()) {
          setTextOffsetDiag(other.getTextOffsetDiag());
        }
        if (other.hasScaledLengthLeft()) {
          setScaledLengthLeft(other.getScaledLengthLeft());
        }
        if (other.hasScaledLengthRight()) {
          setScaledLengthRight(other.getScaledLengthRight());
        }
        if (other.hasScaledDistToCenter()) {
          setScaledDistToCenter(other.getScaledDistToCenter());
        }
        if (other.hasStaticError()) {
          setStaticError(other.getStaticError());
        }
        if (other.hasTbtTextColorRgba()) {
          setTbtTextColorRgba(other.getTbtTextColorRgba());
        }
        if (other.hasTbtOutlineColorRgba()) {
          setTbtOutlineColorRgba(other.getTbtOutlineColorRgba());
        }
        // Adopts or appends the other message's points the same way, with ownership bit
        // 0x40000000.
        if (!other.layoutNormlPoints_.isEmpty()) {
          if (layoutNormlPoints_.isEmpty()) {
            layoutNormlPoints_ = other.layoutNormlPoints_;
            bitField0_ = (bitField0_ & ~0x40000000);
          } else {
            ensureLayoutNormlPointsIsMutable();
            layoutNormlPoints_.addAll(other.layoutNormlPoints_);
          }
        }
        if (other.hasShieldTextOffsetY()) {
          setShieldTextOffsetY(other.getShieldTextOffsetY());
        }
        if (other.hasFollowPortal()) {
          setFollowPortal(other.getFollowPortal());
        }
        if (other.hasEndcapVerticalFlipEnabled()) {
          setEndcapVerticalFlipEnabled(other.getEndcapVerticalFlipEnabled());
        }
        if (other.hasAllowDiagonal()) {
          setAllowDiagonal(other.getAllowDiagonal());
        }
        if (other.hasBufferDeprecated()) {
          setBufferDeprecated(other.getBufferDeprecated());
        }
        if (other.hasLength()) {
          setLength(other.getLength());
        }
        if (other.hasLineLayout()) {
          // Merges instead of replacing, so the float lists of both layouts are concatenated.
          mergeLineLayout(other.getLineLayout());
        }
        if (other.hasNormlxLength()) {
          setNormlxLength(other.getNormlxLength());
        }
        if (other.hasScaledLength()) {
          setScaledLength(other.getScaledLength());
        }
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Tag dispatch; each case is field << 3 | wire type. For example, 8 is field 1 as a varint,
       * 81 is field 10 as 8 fixed bytes, and 1673 is 209 << 3 | 1.
       */
      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // An unknown Type number is read and thrown away: type keeps its previous value and
            // presence instead of the parse failing.
            case 8: {
              int rawValue = input.readEnum();
              Type value = Type.valueOf(rawValue);
              if (value != null) {
                bitField0_ |= 0x00000001;
                type_ = value;
              }
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              rank_ = input.readUInt32();
              break;
            }
            // Field 3 as a 4-byte float (3 << 3 | 5); in this builder its bit is bitField1_ 0x8.
            case 29: {
              bitField1_ |= 0x00000008;
              bufferDeprecated_ = input.readFloat();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              // Stored as raw bytes without UTF-8 checking; getText decodes them later.
              text_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              fontOid_ = input.readBytes();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              dedupId_ = input.readUInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              rawTextHash_ = input.readUInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000100;
              enabledWhenRouting_ = input.readBool();
              break;
            }
            case 74: {
              bitField0_ |= 0x00080000;
              nokiaPlaceId_ = input.readBytes();
              break;
            }
            case 81: {
              bitField0_ |= 0x00004000;
              x_ = input.readDouble();
              break;
            }
            case 89: {
              bitField0_ |= 0x00008000;
              y_ = input.readDouble();
              break;
            }
            case 96: {
              bitField0_ |= 0x00020000;
              angle14B_ = input.readUInt32();
              break;
            }
            case 104: {
              bitField0_ |= 0x00000800;
              normlX_ = input.readSInt32();
              break;
            }
            case 112: {
              bitField0_ |= 0x00001000;
              normlY_ = input.readSInt32();
              break;
            }
            case 120: {
              bitField0_ |= 0x00000004;
              buffer_ = input.readUInt32();
              break;
            }
            case 128: {
              bitField0_ |= 0x00000080;
              neverAlone_ = input.readBool();
              break;
            }
            case 136: {
              bitField0_ |= 0x00000200;
              enabledForSatellite_ = input.readBool();
              break;
            }
            // Each occurrence of field 20 reads one icon into a fresh sub-builder and appends the
            // result of buildPartial.
            case 162: {
              Icons.Icon.Builder subBuilder = Icons.Icon.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addIcon(subBuilder.buildPartial());
              break;
            }
            // If a line layout was already read or set, the new bytes are merged into it, so a
            // layout split across several occurrences combines instead of the last one winning.
            case 170: {
              LineLayout.Builder subBuilder = LineLayout.newBuilder();
              if (hasLineLayout()) {
                subBuilder.mergeFrom(getLineLayout());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setLineLayout(subBuilder.buildPartial());
              break;
            }
            // Unpacked form of field 22 (22 << 3 | 0), one zigzag varint per tag; case 178 is the
            // packed form, and both fill the same list.
            case 176: {
              ensureLayoutNormlPointsIsMutable();
              layoutNormlPoints_.add(input.readSInt32());
              break;
            }
            // Packed block: the limit confines the loop to the announced byte length, and popLimit
            // restores the enclosing limit afterwards.
            case 178: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                addLayoutNormlPoints(input.readSInt32());
              }
              input.popLimit(limit);
              break;
            }
            // follow_portal's builder bit is bitField1_ 0x1, not the message's bitField0_
            // 0x40000000.
            case 184: {
              bitField1_ |= 0x00000001;
              followPortal_ = input.readUInt64();
              break;
            }
            case 193: {
              bitField0_ |= 0x00010000;
              z_ = input.readDouble();
              break;
            }
            case 200: {
              bitField0_ |= 0x00002000;
              normlZ_ = input.readSInt32();
              break;
            }
            case 208: {
              bitField0_ |= 0x00200000;
              textOffsetVert_ = input.readSInt32();
              break;
            }
            case 216: {
              bitField0_ |= 0x00400000;
              textOffsetHorz_ = input.readSInt32();
              break;
            }
            case 224: {
              bitField0_ |= 0x00800000;
              textOffsetDiag_ = input.readSInt32();
              break;
            }
            case 800: {
              bitField1_ |= 0x00000004;
              allowDiagonal_ = input.readBool();
              break;
            }
            // As with Type, an unknown TextPositions number leaves the field and its presence
            // untouched.
            case 808: {
              int rawValue = input.readEnum();
              TextPositions value = TextPositions.valueOf(rawValue);
              if (value != null) {
                bitField0_ |= 0x00100000;
                textPositions_ = value;
              }
              break;
            }
            // 1673 = 209 << 3 | 1, so length arrives as 8 fixed bytes.
            case 1673: {
              bitField1_ |= 0x00000010;
              length_ = input.readDouble();
              break;
            }
            case 1680: {
              bitField0_ |= 0x08000000;
              staticError_ = input.readUInt32();
              break;
            }
            case 1688: {
              bitField1_ |= 0x00000040;
              normlxLength_ = input.readSInt32();
              break;
            }
            case 1696: {
              bitField1_ |= 0x00000080;
              scaledLength_ = input.readUInt32();
              break;
            }
            case 1704: {
              bitField0_ |= 0x10000000;
              tbtTextColorRgba_ = input.readUInt32();
              break;
            }
            case 1712: {
              bitField0_ |= 0x20000000;
              tbtOutlineColorRgba_ = input.readUInt32();
              break;
            }
            case 1720: {
              bitField0_ |= 0x01000000;
              scaledLengthLeft_ = input.readUInt32();
              break;
            }
            case 1728: {
              bitField0_ |= 0x02000000;
              scaledLengthRight_ = input.readUInt32();
              break;
            }
            case 1736: {
              bitField0_ |= 0x04000000;
              scaledDistToCenter_ = input.readUInt32();
              break;
            }
            case 2400: {
              bitField0_ |= 0x80000000;
              shieldTextOffsetY_ = input.readSInt32();
              break;
            }
            // 8002 = 1000 << 3 | 2, a length-delimited profile kept as raw bytes.
            case 8002: {
              bitField0_ |= 0x00000400;
              profile_ = input.readBytes();
              break;
            }
            case 8800: {
              bitField1_ |= 0x00000002;
              endcapVerticalFlipEnabled_ = input.readBool();
              break;
            }
          }
        }
      }

      /**
       * Builder presence and ownership bits in the layout described on the class; they differ from
       * the message's words.
       */
      private int bitField0_;
      private int bitField1_;

      // optional Type type = 1;
      private Type type_ = Type.Point;
      public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public Type getType() {
        return type_;
      }
      /**
       * Null is rejected with NullPointerException before the bit is set, so a failed call leaves
       * the builder unchanged.
       */
      public Builder setType(Type value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        type_ = value;
        
        return this;
      }
      /**
       * Restores Point and drops presence. setType(Point) differs because it keeps presence, so
       * writeTo still emits field 1.
       */
      public Builder clearType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        type_ = Type.Point;
        return this;
      }

      // optional uint32 rank = 2;
      private int rank_ ;
      @java.lang.Override
      public boolean hasRank() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      @java.lang.Override
      public int getRank() {
        return rank_;
      }
      public Builder setRank(int value) {
        bitField0_ |= 0x00000002;
        rank_ = value;
        
        return this;
      }
      public Builder clearRank() {
        bitField0_ = (bitField0_ & ~0x00000002);
        rank_ = 0;
        return this;
      }

      // optional uint32 buffer = 15;
      private int buffer_ ;
      @java.lang.Override
      public boolean hasBuffer() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      @java.lang.Override
      public int getBuffer() {
        return buffer_;
      }
      public Builder setBuffer(int value) {
        bitField0_ |= 0x00000004;
        buffer_ = value;
        
        return this;
      }
      public Builder clearBuffer() {
        bitField0_ = (bitField0_ & ~0x00000004);
        buffer_ = 0;
        return this;
      }

      // optional string text = 4;
      private java.lang.Object text_ = "";
      @java.lang.Override
      public boolean hasText() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      @java.lang.Override
      public java.lang.String getText() {
        java.lang.Object ref = text_;
        // Unlike the message's getText, this converts and caches whether or not the bytes are
        // valid UTF-8, so from then on the decoded String replaces the original bytes.
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          text_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * Rejects null, then stores the String; encoding happens only when the built message is
       * written.
       */
      public Builder setText(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        text_ = value;
        
        return this;
      }
      /**
       * The default instance's text is "", so this leaves an empty String and no presence.
       */
      public Builder clearText() {
        bitField0_ = (bitField0_ & ~0x00000008);
        text_ = getDefaultInstance().getText();
        return this;
      }
      /**
       * Package-private: stores the bytes as given, with no UTF-8 check; getText decodes them on
       * demand.
       */
      void setText(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000008;
        text_ = value;
        
      }

      // optional bytes font_oid = 5;
      private com.google.protobuf.ByteString fontOid_ = com.google.protobuf.ByteString.EMPTY;
      @java.lang.Override
      public boolean hasFontOid() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      @java.lang.Override
      public com.google.protobuf.ByteString getFontOid() {
        return fontOid_;
      }
      public Builder setFontOid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        fontOid_ = value;
        
        return this;
      }
      public Builder clearFontOid() {
        bitField0_ = (bitField0_ & ~0x00000010);
        fontOid_ = getDefaultInstance().getFontOid();
        return this;
      }

      // optional uint32 dedup_id = 6;
      private int dedupId_ ;
      @java.lang.Override
      public boolean hasDedupId() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      @java.lang.Override
      public int getDedupId() {
        return dedupId_;
      }
      public Builder setDedupId(int value) {
        bitField0_ |= 0x00000020;
        dedupId_ = value;
        
        return this;
      }
      public Builder clearDedupId() {
        bitField0_ = (bitField0_ & ~0x00000020);
        dedupId_ = 0;
        return this;
      }

      // optional uint32 raw_text_hash = 7;
      private int rawTextHash_ ;
      @java.lang.Override
      public boolean hasRawTextHash() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      @java.lang.Override
      public int getRawTextHash() {
        return rawTextHash_;
      }
      public Builder setRawTextHash(int value) {
        bitField0_ |= 0x00000040;
        rawTextHash_ = value;
        
        return this;
      }
      public Builder clearRawTextHash() {
        bitField0_ = (bitField0_ & ~0x00000040);
        rawTextHash_ = 0;
        return this;
      }

      // optional bool never_alone = 16;
      private boolean neverAlone_ ;
      @java.lang.Override
      public boolean hasNeverAlone() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      @java.lang.Override
      public boolean getNeverAlone() {
        return neverAlone_;
      }
      public Builder setNeverAlone(boolean value) {
        bitField0_ |= 0x00000080;
        neverAlone_ = value;
        
        return this;
      }
      public Builder clearNeverAlone() {
        bitField0_ = (bitField0_ & ~0x00000080);
        neverAlone_ = false;
        return this;
      }

      // optional bool enabled_when_routing = 8;
      private boolean enabledWhenRouting_ = true;
      @java.lang.Override
      public boolean hasEnabledWhenRouting() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      @java.lang.Override
      public boolean getEnabledWhenRouting() {
        return enabledWhenRouting_;
      }
      public Builder setEnabledWhenRouting(boolean value) {
        bitField0_ |= 0x00000100;
        enabledWhenRouting_ = value;
        
        return this;
      }
      /**
       * Restores true, not false, matching the field's default.
       */
      public Builder clearEnabledWhenRouting() {
        bitField0_ = (bitField0_ & ~0x00000100);
        enabledWhenRouting_ = true;
        return this;
      }

      // optional bool enabled_for_satellite = 17;
      private boolean enabledForSatellite_ = true;
      @java.lang.Override
      public boolean hasEnabledForSatellite() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      @java.lang.Override
      public boolean getEnabledForSatellite() {
        return enabledForSatellite_;
      }
      public Builder setEnabledForSatellite(boolean value) {
        bitField0_ |= 0x00000200;
        enabledForSatellite_ = value;
        
        return this;
      }
      /**
       * Likewise restores true for this flag.
       */
      public Builder clearEnabledForSatellite() {
        bitField0_ = (bitField0_ & ~0x00000200);
        enabledForSatellite_ = true;
        return this;
      }

      // optional string profile = 1000;
      private java.lang.Object profile_ = "";
      @java.lang.Override
      public boolean hasProfile() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      @java.lang.Override
      public java.lang.String getProfile() {
        java.lang.Object ref = profile_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          profile_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public Builder setProfile(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        profile_ = value;
        
        return this;
      }
      public Builder clearProfile() {
        bitField0_ = (bitField0_ & ~0x00000400);
        profile_ = getDefaultInstance().getProfile();
        return this;
      }
      void setProfile(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000400;
        profile_ = value;
        
      }

      // optional sint32 normlX = 13;
      private int normlX_ ;
      @java.lang.Override
      public boolean hasNormlX() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      @java.lang.Override
      public int getNormlX() {
        return normlX_;
      }
      public Builder setNormlX(int value) {
        bitField0_ |= 0x00000800;
        normlX_ = value;
        
        return this;
      }
      public Builder clearNormlX() {
        bitField0_ = (bitField0_ & ~0x00000800);
        normlX_ = 0;
        return this;
      }

      // optional sint32 normlY = 14;
      private int normlY_ ;
      @java.lang.Override
      public boolean hasNormlY() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      @java.lang.Override
      public int getNormlY() {
        return normlY_;
      }
      public Builder setNormlY(int value) {
        bitField0_ |= 0x00001000;
        normlY_ = value;
        
        return this;
      }
      public Builder clearNormlY() {
        bitField0_ = (bitField0_ & ~0x00001000);
        normlY_ = 0;
        return this;
      }

      // optional sint32 normlZ = 25;
      private int normlZ_ ;
      @java.lang.Override
      public boolean hasNormlZ() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      @java.lang.Override
      public int getNormlZ() {
        return normlZ_;
      }
      public Builder setNormlZ(int value) {
        bitField0_ |= 0x00002000;
        normlZ_ = value;
        
        return this;
      }
      public Builder clearNormlZ() {
        bitField0_ = (bitField0_ & ~0x00002000);
        normlZ_ = 0;
        return this;
      }

      // optional double x = 10;
      private double x_ ;
      @java.lang.Override
      public boolean hasX() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      @java.lang.Override
      public double getX() {
        return x_;
      }
      public Builder setX(double value) {
        bitField0_ |= 0x00004000;
        x_ = value;
        
        return this;
      }
      public Builder clearX() {
        bitField0_ = (bitField0_ & ~0x00004000);
        x_ = 0D;
        return this;
      }

      // optional double y = 11;
      private double y_ ;
      @java.lang.Override
      public boolean hasY() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      @java.lang.Override
      public double getY() {
        return y_;
      }
      public Builder setY(double value) {
        bitField0_ |= 0x00008000;
        y_ = value;
        
        return this;
      }
      public Builder clearY() {
        bitField0_ = (bitField0_ & ~0x00008000);
        y_ = 0D;
        return this;
      }

      // optional double z = 24;
      private double z_ ;
      @java.lang.Override
      public boolean hasZ() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      @java.lang.Override
      public double getZ() {
        return z_;
      }
      public Builder setZ(double value) {
        bitField0_ |= 0x00010000;
        z_ = value;
        
        return this;
      }
      public Builder clearZ() {
        bitField0_ = (bitField0_ & ~0x00010000);
        z_ = 0D;
        return this;
      }

      // optional uint32 angle14B = 12;
      private int angle14B_ ;
      @java.lang.Override
      public boolean hasAngle14B() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      @java.lang.Override
      public int getAngle14B() {
        return angle14B_;
      }
      public Builder setAngle14B(int value) {
        bitField0_ |= 0x00020000;
        angle14B_ = value;
        
        return this;
      }
      public Builder clearAngle14B() {
        bitField0_ = (bitField0_ & ~0x00020000);
        angle14B_ = 0;
        return this;
      }

      // repeated Icons.Icon icon = 20;
      private java.util.List<com.amazon.geo.server.maps.data.Icons.Icon> icon_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write for icons under bit 0x40000: the first change after construction, clear,
       * adoption or buildPartial copies the list into a new ArrayList.
       */
      private void ensureIconIsMutable() {
        if (!((bitField0_ & 0x00040000) == 0x00040000)) {
          icon_ = new java.util.ArrayList<com.amazon.geo.server.maps.data.Icons.Icon>(icon_);
          bitField0_ |= 0x00040000;
         }
      }

      @java.lang.Override
      public java.util.List<com.amazon.geo.server.maps.data.Icons.Icon> getIconList() {
        return java.util.Collections.unmodifiableList(icon_);
      }
      @java.lang.Override
      public int getIconCount() {
        return icon_.size();
      }
      @java.lang.Override
      public com.amazon.geo.server.maps.data.Icons.Icon getIcon(int index) {
        return icon_.get(index);
      }
      /**
       * Replaces an existing index only; the list is made private first, so a list shared with a
       * built message is copied rather than changed.
       */
      public Builder setIcon(
          int index, com.amazon.geo.server.maps.data.Icons.Icon value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureIconIsMutable();
        icon_.set(index, value);
        
        return this;
      }
      /**
       * Calls build() on the given builder straight away and stores the resulting message at
       * index.
       */
      public Builder setIcon(
          int index, com.amazon.geo.server.maps.data.Icons.Icon.Builder builderForValue) {
        ensureIconIsMutable();
        icon_.set(index, builderForValue.build());
        
        return this;
      }
      /**
       * Rejects null before touching the list, then appends at the end.
       */
      public Builder addIcon(com.amazon.geo.server.maps.data.Icons.Icon value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureIconIsMutable();
        icon_.add(value);
        
        return this;
      }
      public Builder addIcon(
          int index, com.amazon.geo.server.maps.data.Icons.Icon value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureIconIsMutable();
        icon_.add(index, value);
        
        return this;
      }
      public Builder addIcon(
          com.amazon.geo.server.maps.data.Icons.Icon.Builder builderForValue) {
        ensureIconIsMutable();
        icon_.add(builderForValue.build());
        
        return this;
      }
      public Builder addIcon(
          int index, com.amazon.geo.server.maps.data.Icons.Icon.Builder builderForValue) {
        ensureIconIsMutable();
        icon_.add(index, builderForValue.build());
        
        return this;
      }
      /**
       * Makes the list private, then appends each element of values through the base-class helper.
       */
      public Builder addAllIcon(
          java.lang.Iterable<? extends com.amazon.geo.server.maps.data.Icons.Icon> values) {
        ensureIconIsMutable();
        super.addAll(values, icon_);
        
        return this;
      }
      /**
       * Drops back to the shared empty list, leaving any list a built message holds untouched.
       */
      public Builder clearIcon() {
        icon_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00040000);
        
        return this;
      }
      /**
       * Shifts later icons down by one. An index outside the list throws IndexOutOfBoundsException
       * from ArrayList.remove.
       */
      public Builder removeIcon(int index) {
        ensureIconIsMutable();
        icon_.remove(index);

        return this;
      }

      // optional string nokia_place_id = 9;
      private java.lang.Object nokiaPlaceId_ = "";
      @java.lang.Override
      public boolean hasNokiaPlaceId() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      @java.lang.Override
      public java.lang.String getNokiaPlaceId() {
        java.lang.Object ref = nokiaPlaceId_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          nokiaPlaceId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public Builder setNokiaPlaceId(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00080000;
        nokiaPlaceId_ = value;
        
        return this;
      }
      public Builder clearNokiaPlaceId() {
        bitField0_ = (bitField0_ & ~0x00080000);
        nokiaPlaceId_ = getDefaultInstance().getNokiaPlaceId();
        return this;
      }
      void setNokiaPlaceId(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00080000;
        nokiaPlaceId_ = value;
        
      }

      // optional TextPositions textPositions = 101;
      private TextPositions textPositions_ = TextPositions.CROSS;
      @java.lang.Override
      public boolean hasTextPositions() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      @java.lang.Override
      public TextPositions getTextPositions() {
        return textPositions_;
      }
      /**
       * Rejects null; storing a constant marks the field present even when it equals the CROSS
       * default.
       */
      public Builder setTextPositions(TextPositions value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00100000;
        textPositions_ = value;
        
        return this;
      }
      public Builder clearTextPositions() {
        bitField0_ = (bitField0_ & ~0x00100000);
        textPositions_ = TextPositions.CROSS;
        return this;
      }

      // optional sint32 text_offset_vert = 26;
      private int textOffsetVert_ ;
      @java.lang.Override
      public boolean hasTextOffsetVert() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      @java.lang.Override
      public int getTextOffsetVert() {
        return textOffsetVert_;
      }
      public Builder setTextOffsetVert(int value) {
        bitField0_ |= 0x00200000;
        textOffsetVert_ = value;
        
        return this;
      }
      public Builder clearTextOffsetVert() {
        bitField0_ = (bitField0_ & ~0x00200000);
        textOffsetVert_ = 0;
        return this;
      }

      // optional sint32 text_offset_horz = 27;
      private int textOffsetHorz_ ;
      @java.lang.Override
      public boolean hasTextOffsetHorz() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      @java.lang.Override
      public int getTextOffsetHorz() {
        return textOffsetHorz_;
      }
      public Builder setTextOffsetHorz(int value) {
        bitField0_ |= 0x00400000;
        textOffsetHorz_ = value;
        
        return this;
      }
      public Builder clearTextOffsetHorz() {
        bitField0_ = (bitField0_ & ~0x00400000);
        textOffsetHorz_ = 0;
        return this;
      }

      // optional sint32 text_offset_diag = 28;
      private int textOffsetDiag_ ;
      @java.lang.Override
      public boolean hasTextOffsetDiag() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      @java.lang.Override
      public int getTextOffsetDiag() {
        return textOffsetDiag_;
      }
      public Builder setTextOffsetDiag(int value) {
        bitField0_ |= 0x00800000;
        textOffsetDiag_ = value;
        
        return this;
      }
      public Builder clearTextOffsetDiag() {
        bitField0_ = (bitField0_ & ~0x00800000);
        textOffsetDiag_ = 0;
        return this;
      }

      // optional uint32 scaled_length_left = 215;
      private int scaledLengthLeft_ ;
      @java.lang.Override
      public boolean hasScaledLengthLeft() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      @java.lang.Override
      public int getScaledLengthLeft() {
        return scaledLengthLeft_;
      }
      public Builder setScaledLengthLeft(int value) {
        bitField0_ |= 0x01000000;
        scaledLengthLeft_ = value;
        
        return this;
      }
      public Builder clearScaledLengthLeft() {
        bitField0_ = (bitField0_ & ~0x01000000);
        scaledLengthLeft_ = 0;
        return this;
      }

      // optional uint32 scaled_length_right = 216;
      private int scaledLengthRight_ ;
      @java.lang.Override
      public boolean hasScaledLengthRight() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      @java.lang.Override
      public int getScaledLengthRight() {
        return scaledLengthRight_;
      }
      public Builder setScaledLengthRight(int value) {
        bitField0_ |= 0x02000000;
        scaledLengthRight_ = value;
        
        return this;
      }
      public Builder clearScaledLengthRight() {
        bitField0_ = (bitField0_ & ~0x02000000);
        scaledLengthRight_ = 0;
        return this;
      }

      // optional uint32 scaled_dist_to_center = 217;
      private int scaledDistToCenter_ ;
      @java.lang.Override
      public boolean hasScaledDistToCenter() {
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      @java.lang.Override
      public int getScaledDistToCenter() {
        return scaledDistToCenter_;
      }
      public Builder setScaledDistToCenter(int value) {
        bitField0_ |= 0x04000000;
        scaledDistToCenter_ = value;
        
        return this;
      }
      public Builder clearScaledDistToCenter() {
        bitField0_ = (bitField0_ & ~0x04000000);
        scaledDistToCenter_ = 0;
        return this;
      }

      // optional uint32 static_error = 210;
      private int staticError_ ;
      @java.lang.Override
      public boolean hasStaticError() {
        return ((bitField0_ & 0x08000000) == 0x08000000);
      }
      @java.lang.Override
      public int getStaticError() {
        return staticError_;
      }
      public Builder setStaticError(int value) {
        bitField0_ |= 0x08000000;
        staticError_ = value;
        
        return this;
      }
      public Builder clearStaticError() {
        bitField0_ = (bitField0_ & ~0x08000000);
        staticError_ = 0;
        return this;
      }

      // optional uint32 tbt_text_color_rgba = 213;
      private int tbtTextColorRgba_ ;
      @java.lang.Override
      public boolean hasTbtTextColorRgba() {
        return ((bitField0_ & 0x10000000) == 0x10000000);
      }
      @java.lang.Override
      public int getTbtTextColorRgba() {
        return tbtTextColorRgba_;
      }
      public Builder setTbtTextColorRgba(int value) {
        bitField0_ |= 0x10000000;
        tbtTextColorRgba_ = value;
        
        return this;
      }
      public Builder clearTbtTextColorRgba() {
        bitField0_ = (bitField0_ & ~0x10000000);
        tbtTextColorRgba_ = 0;
        return this;
      }

      // optional uint32 tbt_outline_color_rgba = 214;
      private int tbtOutlineColorRgba_ ;
      @java.lang.Override
      public boolean hasTbtOutlineColorRgba() {
        return ((bitField0_ & 0x20000000) == 0x20000000);
      }
      @java.lang.Override
      public int getTbtOutlineColorRgba() {
        return tbtOutlineColorRgba_;
      }
      public Builder setTbtOutlineColorRgba(int value) {
        bitField0_ |= 0x20000000;
        tbtOutlineColorRgba_ = value;
        
        return this;
      }
      public Builder clearTbtOutlineColorRgba() {
        bitField0_ = (bitField0_ & ~0x20000000);
        tbtOutlineColorRgba_ = 0;
        return this;
      }

      // repeated sint32 layout_norml_points = 22;
      private java.util.List<java.lang.Integer> layoutNormlPoints_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write for layout_norml_points under bit 0x40000000, the same scheme as icons.
       */
      private void ensureLayoutNormlPointsIsMutable() {
        if (!((bitField0_ & 0x40000000) == 0x40000000)) {
          layoutNormlPoints_ = new java.util.ArrayList<java.lang.Integer>(layoutNormlPoints_);
          bitField0_ |= 0x40000000;
         }
      }
      @java.lang.Override
      public java.util.List<java.lang.Integer>
          getLayoutNormlPointsList() {
        return java.util.Collections.unmodifiableList(layoutNormlPoints_);
      }
      @java.lang.Override
      public int getLayoutNormlPointsCount() {
        return layoutNormlPoints_.size();
      }
      @java.lang.Override
      public int getLayoutNormlPoints(int index) {
        return layoutNormlPoints_.get(index);
      }
      /**
       * List.set semantics: the index must already exist, and the value is stored as a plain int
       * that writeTo zigzag-encodes.
       */
      public Builder setLayoutNormlPoints(
          int index, int value) {
        ensureLayoutNormlPointsIsMutable();
        layoutNormlPoints_.set(index, value);
        
        return this;
      }
      public Builder addLayoutNormlPoints(int value) {
        ensureLayoutNormlPointsIsMutable();
        layoutNormlPoints_.add(value);
        
        return this;
      }
      public Builder addAllLayoutNormlPoints(
          java.lang.Iterable<? extends java.lang.Integer> values) {
        ensureLayoutNormlPointsIsMutable();
        super.addAll(values, layoutNormlPoints_);
        
        return this;
      }
      /**
       * Restores the shared empty list and clears the ownership bit so the next add copies.
       */
      public Builder clearLayoutNormlPoints() {
        layoutNormlPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x40000000);
        
        return this;
      }

      // optional sint32 shield_text_offset_y = 300;
      private int shieldTextOffsetY_ ;
      @java.lang.Override
      public boolean hasShieldTextOffsetY() {
        return ((bitField0_ & 0x80000000) == 0x80000000);
      }
      @java.lang.Override
      public int getShieldTextOffsetY() {
        return shieldTextOffsetY_;
      }
      public Builder setShieldTextOffsetY(int value) {
        bitField0_ |= 0x80000000;
        shieldTextOffsetY_ = value;
        
        return this;
      }
      public Builder clearShieldTextOffsetY() {
        bitField0_ = (bitField0_ & ~0x80000000);
        shieldTextOffsetY_ = 0;
        return this;
      }

      // optional uint64 follow_portal = 23;
      private long followPortal_ ;
      @java.lang.Override
      public boolean hasFollowPortal() {
        return ((bitField1_ & 0x00000001) == 0x00000001);
      }
      @java.lang.Override
      public long getFollowPortal() {
        return followPortal_;
      }
      public Builder setFollowPortal(long value) {
        bitField1_ |= 0x00000001;
        followPortal_ = value;
        
        return this;
      }
      public Builder clearFollowPortal() {
        bitField1_ = (bitField1_ & ~0x00000001);
        followPortal_ = 0L;
        return this;
      }

      // optional bool endcap_vertical_flip_enabled = 1100;
      private boolean endcapVerticalFlipEnabled_ ;
      @java.lang.Override
      public boolean hasEndcapVerticalFlipEnabled() {
        return ((bitField1_ & 0x00000002) == 0x00000002);
      }
      @java.lang.Override
      public boolean getEndcapVerticalFlipEnabled() {
        return endcapVerticalFlipEnabled_;
      }
      public Builder setEndcapVerticalFlipEnabled(boolean value) {
        bitField1_ |= 0x00000002;
        endcapVerticalFlipEnabled_ = value;
        
        return this;
      }
      public Builder clearEndcapVerticalFlipEnabled() {
        bitField1_ = (bitField1_ & ~0x00000002);
        endcapVerticalFlipEnabled_ = false;
        return this;
      }

      // optional bool allow_diagonal = 100;
      private boolean allowDiagonal_ ;
      @java.lang.Override
      public boolean hasAllowDiagonal() {
        return ((bitField1_ & 0x00000004) == 0x00000004);
      }
      @java.lang.Override
      public boolean getAllowDiagonal() {
        return allowDiagonal_;
      }
      public Builder setAllowDiagonal(boolean value) {
        bitField1_ |= 0x00000004;
        allowDiagonal_ = value;
        
        return this;
      }
      public Builder clearAllowDiagonal() {
        bitField1_ = (bitField1_ & ~0x00000004);
        allowDiagonal_ = false;
        return this;
      }

      // optional float buffer_deprecated = 3;
      private float bufferDeprecated_ ;
      @java.lang.Override
      public boolean hasBufferDeprecated() {
        return ((bitField1_ & 0x00000008) == 0x00000008);
      }
      @java.lang.Override
      public float getBufferDeprecated() {
        return bufferDeprecated_;
      }
      public Builder setBufferDeprecated(float value) {
        bitField1_ |= 0x00000008;
        bufferDeprecated_ = value;
        
        return this;
      }
      public Builder clearBufferDeprecated() {
        bitField1_ = (bitField1_ & ~0x00000008);
        bufferDeprecated_ = 0F;
        return this;
      }

      // optional double length = 209;
      private double length_ ;
      @java.lang.Override
      public boolean hasLength() {
        return ((bitField1_ & 0x00000010) == 0x00000010);
      }
      @java.lang.Override
      public double getLength() {
        return length_;
      }
      public Builder setLength(double value) {
        bitField1_ |= 0x00000010;
        length_ = value;
        
        return this;
      }
      public Builder clearLength() {
        bitField1_ = (bitField1_ & ~0x00000010);
        length_ = 0D;
        return this;
      }

      // optional LineLayout line_layout = 21;
      private LineLayout lineLayout_ = LineLayout.getDefaultInstance();
      @java.lang.Override
      public boolean hasLineLayout() {
        return ((bitField1_ & 0x00000020) == 0x00000020);
      }
      @java.lang.Override
      public LineLayout getLineLayout() {
        return lineLayout_;
      }
      /**
       * Replaces any earlier layout wholesale, unlike mergeLineLayout.
       */
      public Builder setLineLayout(LineLayout value) {
        if (value == null) {
          throw new NullPointerException();
        }
        lineLayout_ = value;
        bitField1_ |= 0x00000020;
        
        return this;
      }
      /**
       * Builds the given builder at once with build() and stores the result as present.
       */
      public Builder setLineLayout(
          LineLayout.Builder builderForValue) {
        lineLayout_ = builderForValue.build();
        bitField1_ |= 0x00000020;
        
        return this;
      }
      /**
       * Merges into an existing non-default layout, otherwise adopts value as is; for example,
       * existing points [1, 2] merged with points [3] give [1, 2, 3]. The default-instance check
       * avoids merging into the empty layout.
       */
      public Builder mergeLineLayout(LineLayout value) {
        if (((bitField1_ & 0x00000020) == 0x00000020) &&
            lineLayout_ != LineLayout.getDefaultInstance()) {
          lineLayout_ =
            LineLayout.newBuilder(lineLayout_).mergeFrom(value).buildPartial();
        } else {
          lineLayout_ = value;
        }
        bitField1_ |= 0x00000020;
        
        return this;
      }
      /**
       * Restores the empty layout and clears presence, so writeTo skips field 21.
       */
      public Builder clearLineLayout() {
        lineLayout_ = LineLayout.getDefaultInstance();
        bitField1_ = (bitField1_ & ~0x00000020);
        
        return this;
      }

      // optional sint32 normlx_length = 211;
      private int normlxLength_ ;
      @java.lang.Override
      public boolean hasNormlxLength() {
        return ((bitField1_ & 0x00000040) == 0x00000040);
      }
      @java.lang.Override
      public int getNormlxLength() {
        return normlxLength_;
      }
      public Builder setNormlxLength(int value) {
        bitField1_ |= 0x00000040;
        normlxLength_ = value;
        
        return this;
      }
      public Builder clearNormlxLength() {
        bitField1_ = (bitField1_ & ~0x00000040);
        normlxLength_ = 0;
        return this;
      }

      // optional uint32 scaled_length = 212;
      private int scaledLength_ ;
      @java.lang.Override
      public boolean hasScaledLength() {
        return ((bitField1_ & 0x00000080) == 0x00000080);
      }
      @java.lang.Override
      public int getScaledLength() {
        return scaledLength_;
      }
      public Builder setScaledLength(int value) {
        bitField1_ |= 0x00000080;
        scaledLength_ = value;
        
        return this;
      }
      public Builder clearScaledLength() {
        bitField1_ = (bitField1_ & ~0x00000080);
        scaledLength_ = 0;
        return this;
      }
    }

    static {
      // Creates the shared default without a builder and applies initFields, so its bits are 0 and
      // its fields hold the declared defaults.
      defaultInstance = new Label(true);
      defaultInstance.initFields();
    }
  }


  /**
   * Read interface implemented by both Label and Label.Builder. The repeated fields have no has*
   * method; an empty list is how absence shows.
   */
  public interface LabelOrBuilder
      extends com.google.protobuf.MessageLiteOrBuilder {

    // optional Label.Type type = 1;
    boolean hasType();
    /**
     * Returns Point when unset; check hasType to tell unset from an explicit Point.
     */
    Label.Type getType();

    // optional uint32 rank = 2;
    boolean hasRank();
    int getRank();

    // optional uint32 buffer = 15;
    boolean hasBuffer();
    int getBuffer();

    // optional string text = 4;
    boolean hasText();
    java.lang.String getText();

    // optional bytes font_oid = 5;
    boolean hasFontOid();
    com.google.protobuf.ByteString getFontOid();

    // optional uint32 dedup_id = 6;
    boolean hasDedupId();
    int getDedupId();

    // optional uint32 raw_text_hash = 7;
    boolean hasRawTextHash();
    int getRawTextHash();

    // optional bool never_alone = 16;
    boolean hasNeverAlone();
    boolean getNeverAlone();

    // optional bool enabled_when_routing = 8;
    boolean hasEnabledWhenRouting();
    boolean getEnabledWhenRouting();

    // optional bool enabled_for_satellite = 17;
    boolean hasEnabledForSatellite();
    boolean getEnabledForSatellite();

    // optional string profile = 1000;
    boolean hasProfile();
    java.lang.String getProfile();

    // optional sint32 normlX = 13;
    boolean hasNormlX();
    int getNormlX();

    // optional sint32 normlY = 14;
    boolean hasNormlY();
    int getNormlY();

    // optional sint32 normlZ = 25;
    boolean hasNormlZ();
    int getNormlZ();

    // optional double x = 10;
    boolean hasX();
    double getX();

    // optional double y = 11;
    boolean hasY();
    double getY();

    // optional double z = 24;
    boolean hasZ();
    double getZ();

    // optional uint32 angle14B = 12;
    boolean hasAngle14B();
    int getAngle14B();

    // repeated Icons.Icon icon = 20;
    java.util.List<Icons.Icon> 
        getIconList();
    /**
     * The index must lie in 0..getIconCount()-1.
     */
    Icons.Icon getIcon(int index);
    int getIconCount();

    // optional string nokia_place_id = 9;
    boolean hasNokiaPlaceId();
    java.lang.String getNokiaPlaceId();

    // optional Label.TextPositions textPositions = 101;
    boolean hasTextPositions();
    /**
     * Returns CROSS when unset, so check hasTextPositions to tell that apart from an explicit
     * CROSS.
     */
    Label.TextPositions getTextPositions();

    // optional sint32 text_offset_vert = 26;
    boolean hasTextOffsetVert();
    int getTextOffsetVert();

    // optional sint32 text_offset_horz = 27;
    boolean hasTextOffsetHorz();
    int getTextOffsetHorz();

    // optional sint32 text_offset_diag = 28;
    boolean hasTextOffsetDiag();
    int getTextOffsetDiag();

    // optional uint32 scaled_length_left = 215;
    boolean hasScaledLengthLeft();
    int getScaledLengthLeft();

    // optional uint32 scaled_length_right = 216;
    boolean hasScaledLengthRight();
    int getScaledLengthRight();

    // optional uint32 scaled_dist_to_center = 217;
    boolean hasScaledDistToCenter();
    int getScaledDistToCenter();

    // optional uint32 static_error = 210;
    boolean hasStaticError();
    int getStaticError();

    // optional uint32 tbt_text_color_rgba = 213;
    boolean hasTbtTextColorRgba();
    int getTbtTextColorRgba();

    // optional uint32 tbt_outline_color_rgba = 214;
    boolean hasTbtOutlineColorRgba();
    int getTbtOutlineColorRgba();

    // repeated sint32 layout_norml_points = 22;
    java.util.List<java.lang.Integer> getLayoutNormlPointsList();
    int getLayoutNormlPointsCount();
    /**
     * Returns the decoded signed value, not its zigzag form.
     */
    int getLayoutNormlPoints(int index);

    // optional sint32 shield_text_offset_y = 300;
    boolean hasShieldTextOffsetY();
    int getShieldTextOffsetY();

    // optional uint64 follow_portal = 23;
    boolean hasFollowPortal();
    long getFollowPortal();

    // optional bool endcap_vertical_flip_enabled = 1100;
    boolean hasEndcapVerticalFlipEnabled();
    boolean getEndcapVerticalFlipEnabled();

    // optional bool allow_diagonal = 100;
    boolean hasAllowDiagonal();
    boolean getAllowDiagonal();

    // optional float buffer_deprecated = 3;
    boolean hasBufferDeprecated();
    float getBufferDeprecated();

    // optional double length = 209;
    boolean hasLength();
    double getLength();

    // optional Label.LineLayout line_layout = 21;
    boolean hasLineLayout();
    /**
     * Returns the empty LineLayout when the field was never set, so check hasLineLayout before
     * treating its lists as meaningful.
     */
    Label.LineLayout getLineLayout();

    // optional sint32 normlx_length = 211;
    boolean hasNormlxLength();
    int getNormlxLength();

    // optional uint32 scaled_length = 212;
    boolean hasScaledLength();
    int getScaledLength();
  }
}
