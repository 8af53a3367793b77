/*
 * Defines the IncidentStatus protobuf-lite message for one traffic incident, its Builder, and the
 * numeric type and criticality enums it uses. Data reaches a Builder in one of two ways: from a
 * wire stream through mergeFrom(CodedInputStream, ...), or from another message through
 * mergeFrom(IncidentStatus). buildPartial then copies the builder's fields and its presence
 * bitmask into a new message, which writes only the fields whose presence bit is set and caches
 * its encoded size after the first computation. Message and builder share one bit layout, in which
 * bit 1<<(n-1) marks field number n as present, from 0x1 for item_id to 0x200 for
 * end_minutes_epoch.
 */
package com.amazon.geo.server.maps.layers.traffic;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Holder for the traffic update message types. The renderer hands incidents to Java as
 * IncidentStatus messages.
 */
public final class TrafficUpdates {
  /**
   * Private, so the class only groups the nested message types and is never instantiated.
   */
  private TrafficUpdates() {
  }

  /**
   * Scope of the messages nested in a traffic update.
   */
  public static final class TrafficUpdate {
    /**
     * Private for the same reason: this class only scopes IncidentStatus.
     */
    private TrafficUpdate() {
    }

    /**
     * The read-side contract shared by IncidentStatus and its Builder, so code that only reads
     * fields can accept either one. Only long_desc, start_minutes_epoch and end_minutes_epoch
     * expose a has-method; through this interface, an unset value of any other field looks the
     * same as its default.
     */
    public interface IncidentStatusOrBuilder
        extends com.google.protobuf.MessageLiteOrBuilder {

      // optional uint64 item_id = 1;
      long getItemId();

      // optional double lat = 2;
      double getLat();

      // optional double lng = 3;
      double getLng();

      // optional .IncidentStatus.IncidentType type = 4;
      com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus.IncidentType getType();

      // optional .IncidentStatus.IncidentCriticality criticality = 5;
      com.amazon.geo.server.maps.layers.traffic.TrafficUpdates.TrafficUpdate.IncidentStatus.IncidentCriticality getCriticality();

      // optional string short_desc = 6;
      String getShortDesc();

      // optional string long_desc = 7;
      boolean hasLongDesc();
      String getLongDesc();

      // optional int32 min_depth_level = 8;
      int getMinDepthLevel();

      // optional uint64 start_minutes_epoch = 9;
      boolean hasStartMinutesEpoch();
      long getStartMinutesEpoch();

      // optional uint64 end_minutes_epoch = 10;
      boolean hasEndMinutesEpoch();
      long getEndMinutesEpoch();
    }

    /**
     * One traffic incident: its id, position, kind, severity, texts, the least detailed depth
     * level it shows at, and its start and end in minutes since the epoch.
     */
    public static final class IncidentStatus extends
        GeneratedMessageLite implements IncidentStatusOrBuilder {
      private static final long serialVersionUID = 0L;

      // Use IncidentStatus.newBuilder() to construct.
      private IncidentStatus(Builder builder) {
        // The fields are left unset here; buildPartial assigns them right after this constructor
        // returns.
        super(builder);
      }
      /**
       * Called only to make the default instance; its fields stay null until initFields runs in
       * the static block.
       */
      private IncidentStatus(boolean noInit) {}

      /**
       * The shared empty message has every field at its default and no presence bits set, so it
       * encodes to zero bytes.
       */
      private static final IncidentStatus defaultInstance;
      public static IncidentStatus getDefaultInstance() {
        return defaultInstance;
      }

      public IncidentStatus getDefaultInstanceForType() {
        return defaultInstance;
      }

      /**
       * Incident kinds; each constant's wire number equals its declaration position, from 0 to 11.
       */
      public enum IncidentType
          implements com.google.protobuf.Internal.EnumLite {
        ACCIDENT(0, 0),
        DISABLED_VEHICLE(1, 1),
        ROAD_HAZARD(2, 2),
        SCHED_CONSTR(3, 3),
        UNSCHED_CONSTR(4, 4),
        PLANNED_EVENT(5, 5),
        ALERT_NEWS(6, 6),
        OTHER_NEWS(7, 7),
        MASS_TRANSIT(8, 8),
        WEATHER(9, 9),
        MISCELLANEOUS(10, 10),
        CONGESTION(11, 11),
        ;

        public final int getNumber() { return value; }

        /**
         * Maps a wire number back to a constant and returns null for any number outside 0..11; the
         * stream parser treats null as an unrecognised value and drops it.
         */
        public static IncidentType valueOf(int value) {
          switch (value) {
            case 0: return ACCIDENT;
            case 1: return DISABLED_VEHICLE;
            case 2: return ROAD_HAZARD;
            case 3: return SCHED_CONSTR;
            case 4: return UNSCHED_CONSTR;
            case 5: return PLANNED_EVENT;
            case 6: return ALERT_NEWS;
            case 7: return OTHER_NEWS;
            case 8: return MASS_TRANSIT;
            case 9: return WEATHER;
            case 10: return MISCELLANEOUS;
            case 11: return CONGESTION;
            default: return null;
          }
        }

        private final int value;

        /**
         * The index argument is ignored; only the wire number is kept.
         */
        private IncidentType(int index, int value) {
          this.value = value;
        }

      }

      /**
       * Severity levels, with wire numbers from 0 for CRITICAL to 3 for LOW_IMPACT.
       */
      public enum IncidentCriticality
          implements com.google.protobuf.Internal.EnumLite {
        CRITICAL(0, 0),
        MAJOR(1, 1),
        MINOR(2, 2),
        LOW_IMPACT(3, 3),
        ;

        public final int getNumber() { return value; }

        /**
         * Returns null for numbers outside 0..3; for example, 4 gives null, so field 5 stays unset
         * when parsed.
         */
        public static IncidentCriticality valueOf(int value) {
          switch (value) {
            case 0: return CRITICAL;
            case 1: return MAJOR;
            case 2: return MINOR;
            case 3: return LOW_IMPACT;
            default: return null;
          }
        }

        private final int value;

        private IncidentCriticality(int index, int value) {
          this.value = value;
        }

      }

      /**
       * Presence bits for the ten fields. For example, a message parsed with only item_id and
       * long_desc holds 0x1 | 0x40 = 0x41.
       */
      private int bitField0_;
      // optional uint64 item_id = 1;
      private long itemId_;
      public long getItemId() {
        return itemId_;
      }

      // optional double lat = 2;
      private double lat_;
      public double getLat() {
        return lat_;
      }

      // optional double lng = 3;
      private double lng_;
      public double getLng() {
        return lng_;
      }

      // optional .IncidentStatus.IncidentType type = 4;
      private IncidentType type_;
      public IncidentType getType() {
        return type_;
      }

      // optional .IncidentStatus.IncidentCriticality criticality = 5;
      private IncidentCriticality criticality_;
      public IncidentCriticality getCriticality() {
        return criticality_;
      }

      // optional string short_desc = 6;
      private com.google.protobuf.ByteString shortDesc_;
      public String getShortDesc() {
        // Decodes the stored UTF-8 bytes again on every call rather than keeping a String.
        return shortDesc_.toStringUtf8();
      }

      // optional string long_desc = 7;
      private com.google.protobuf.ByteString longDesc_;
      /**
       * True only when field 7 was read from a stream or merged in; when it is unset, getLongDesc
       * still returns an empty string.
       */
      public boolean hasLongDesc() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public String getLongDesc() {
        return longDesc_.toStringUtf8();
      }

      // optional int32 min_depth_level = 8;
      private int minDepthLevel_;
      public int getMinDepthLevel() {
        return minDepthLevel_;
      }

      // optional uint64 start_minutes_epoch = 9;
      private long startMinutesEpoch_;
      /**
       * Needed because the getter returns 0 for an unset start time, the same as a real value of
       * 0.
       */
      public boolean hasStartMinutesEpoch() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public long getStartMinutesEpoch() {
        return startMinutesEpoch_;
      }

      // optional uint64 end_minutes_epoch = 10;
      private long endMinutesEpoch_;
      public boolean hasEndMinutesEpoch() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public long getEndMinutesEpoch() {
        return endMinutesEpoch_;
      }

      /**
       * Called only for the default instance. It sets every field to its zero value, so the enums
       * get their number-0 constants, ACCIDENT and CRITICAL.
       */
      private void initFields() {
        itemId_ = 0L;
        lat_ = 0D;
        lng_ = 0D;
        type_ = IncidentType.ACCIDENT;
        criticality_ = IncidentCriticality.CRITICAL;
        shortDesc_ = com.google.protobuf.ByteString.EMPTY;
        longDesc_ = com.google.protobuf.ByteString.EMPTY;
        minDepthLevel_ = 0;
        startMinutesEpoch_ = 0L;
        endMinutesEpoch_ = 0L;
      }
      /**
       * No field is required, so this is always true and Builder.build never throws.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Writes fields in ascending field-number order and skips any field without its presence
       * bit, so an unset field adds no bytes.
       */
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Fills memoizedSerializedSize before writing; the returned value is not used here.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt64(1, itemId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeDouble(2, lat_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeDouble(3, lng_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          output.writeEnum(4, type_.getNumber());
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          output.writeEnum(5, criticality_.getNumber());
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          output.writeBytes(6, shortDesc_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          output.writeBytes(7, longDesc_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          output.writeInt32(8, minDepthLevel_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          output.writeUInt64(9, startMinutesEpoch_);
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          output.writeUInt64(10, endMinutesEpoch_);
        }
      }

      /**
       * -1 means the size has not been computed yet. A built message's fields are assigned only in
       * buildPartial and initFields, both before any size is computed, so the first result stays
       * valid.
       */
      private int memoizedSerializedSize = -1;
      /**
       * Adds up the tag and value sizes using the same presence checks as writeTo, so the two
       * agree. For example, with only item_id = 5 and lat set: field 1 takes 1 tag byte plus 1
       * varint byte, and field 2 takes 1 plus 8, giving 11 bytes.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(1, itemId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeDoubleSize(2, lat_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += com.google.protobuf.CodedOutputStream
            .computeDoubleSize(3, lng_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          size += com.google.protobuf.CodedOutputStream
            .computeEnumSize(4, type_.getNumber());
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          size += com.google.protobuf.CodedOutputStream
            .computeEnumSize(5, criticality_.getNumber());
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(6, shortDesc_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(7, longDesc_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(8, minDepthLevel_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(9, startMinutesEpoch_);
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(10, endMinutesEpoch_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      /**
       * A Java serialization hook that returns the superclass's replacement object.
       */
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }

      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from an empty builder and copies only the fields that are present in the prototype.
       */
      public static Builder newBuilder(IncidentStatus prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<
            IncidentStatus, Builder>
          implements IncidentStatusOrBuilder {
        // Construct using IncidentStatus.newBuilder()
        private Builder() {
        }

        private static Builder create() {
          return new Builder();
        }

        /**
         * Resets every builder field to its default and clears all presence bits, so a reused
         * builder behaves like a fresh one.
         */
        public Builder clear() {
          super.clear();
          itemId_ = 0L;
          lat_ = 0D;
          lng_ = 0D;
          type_ = IncidentType.ACCIDENT;
          criticality_ = IncidentCriticality.CRITICAL;
          shortDesc_ = com.google.protobuf.ByteString.EMPTY;
          longDesc_ = com.google.protobuf.ByteString.EMPTY;
          minDepthLevel_ = 0;
          startMinutesEpoch_ = 0L;
          endMinutesEpoch_ = 0L;
          bitField0_ = 0;
          return this;
        }

        /**
         * Copies through a built message, so the clone gets the present fields and the same
         * bitmask; the original builder is left unchanged.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }

        public IncidentStatus getDefaultInstanceForType() {
          return IncidentStatus.getDefaultInstance();
        }

        public IncidentStatus build() {
          IncidentStatus result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Copies values and the bitmask into a new message. ByteString and enum references are
         * shared, and both types are immutable, so later changes to the builder reassign its own
         * fields and never reach the message.
         */
        public IncidentStatus buildPartial() {
          IncidentStatus result = new IncidentStatus(this);
          result.itemId_ = itemId_;
          result.lat_ = lat_;
          result.lng_ = lng_;
          result.type_ = type_;
          result.criticality_ = criticality_;
          result.shortDesc_ = shortDesc_;
          result.longDesc_ = longDesc_;
          result.minDepthLevel_ = minDepthLevel_;
          result.startMinutesEpoch_ = startMinutesEpoch_;
          result.endMinutesEpoch_ = endMinutesEpoch_;
          result.bitField0_ = bitField0_;
          return result;
        }

        /**
         * Overlays only the fields present in other and ORs its bits in; fields absent there keep
         * the builder's values. For example, a builder with item_id = 5 (0x1) merged with a
         * message that has only lat set (0x2) keeps item_id = 5, takes lat, and ends with bits
         * 0x3.
         */
        public Builder mergeFrom(IncidentStatus other) {
          // Returns early when other is the default instance itself; that instance has no bits
          // set, so a full merge would change nothing either.
          if (other == IncidentStatus.getDefaultInstance()) return this;
          int set = other.bitField0_;
          if ((set & 0x00000001) != 0) itemId_ = other.itemId_;
          if ((set & 0x00000002) != 0) lat_ = other.lat_;
          if ((set & 0x00000004) != 0) lng_ = other.lng_;
          if ((set & 0x00000008) != 0) type_ = other.type_;
          if ((set & 0x00000010) != 0) criticality_ = other.criticality_;
          if ((set & 0x00000020) != 0) shortDesc_ = other.shortDesc_;
          if ((set & 0x00000040) != 0) longDesc_ = other.longDesc_;
          if ((set & 0x00000080) != 0) minDepthLevel_ = other.minDepthLevel_;
          if ((set & 0x00000100) != 0) startMinutesEpoch_ = other.startMinutesEpoch_;
          if ((set & 0x00000200) != 0) endMinutesEpoch_ = other.endMinutesEpoch_;
          bitField0_ |= set;
          return this;
        }

        public final boolean isInitialized() {
          return true;
        }

        /**
         * Reads tag after tag until the input ends, and a repeated field overwrites its earlier
         * value, so the last occurrence wins. Each tag is the field number shifted left 3 bits,
         * ORed with the wire type. For example, 8 is field 1 as a varint, 17 is field 2 as fixed
         * 64-bit, and 50 is field 6 as length-delimited.
         */
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          while (true) {
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at the end of input, which ends the merge.
              case 0:

                return this;
              default: {
                // Skips unknown fields; parseUnknownField returns false on an end-group tag, which
                // ends this message.
                if (!parseUnknownField(input, extensionRegistry, tag)) {

                  return this;
                }
                break;
              }
              case 8: {
                bitField0_ |= 0x00000001;
                itemId_ = input.readUInt64();
                break;
              }
              case 17: {
                bitField0_ |= 0x00000002;
                lat_ = input.readDouble();
                break;
              }
              case 25: {
                bitField0_ |= 0x00000004;
                lng_ = input.readDouble();
                break;
              }
              case 32: {
                // Sets the bit only when the number maps to a constant. An unknown number such as
                // 12 is consumed and dropped, leaving type_ and its bit as they were.
                IncidentType value = IncidentType.valueOf(input.readEnum());
                if (value != null) {
                  bitField0_ |= 0x00000008;
                  type_ = value;
                }
                break;
              }
              case 40: {
                // Same rule as for type: an unknown criticality number is read and discarded.
                IncidentCriticality value = IncidentCriticality.valueOf(input.readEnum());
                if (value != null) {
                  bitField0_ |= 0x00000010;
                  criticality_ = value;
                }
                break;
              }
              case 50: {
                bitField0_ |= 0x00000020;
                shortDesc_ = input.readBytes();
                break;
              }
              case 58: {
                bitField0_ |= 0x00000040;
                longDesc_ = input.readBytes();
                break;
              }
              case 64: {
                bitField0_ |= 0x00000080;
                minDepthLevel_ = input.readInt32();
                break;
              }
              case 72: {
                bitField0_ |= 0x00000100;
                startMinutesEpoch_ = input.readUInt64();
                break;
              }
              case 80: {
                bitField0_ |= 0x00000200;
                endMinutesEpoch_ = input.readUInt64();
                break;
              }
            }
          }
        }

        /**
         * The builder's own field copies and presence bits. Their initial values match initFields,
         * so an untouched builder builds a message with the default instance's content.
         */
        private int bitField0_;
        private long itemId_;
        private double lat_;
        private double lng_;
        private IncidentType type_ = IncidentType.ACCIDENT;
        private IncidentCriticality criticality_ = IncidentCriticality.CRITICAL;
        private com.google.protobuf.ByteString shortDesc_ = com.google.protobuf.ByteString.EMPTY;
        private com.google.protobuf.ByteString longDesc_ = com.google.protobuf.ByteString.EMPTY;
        private int minDepthLevel_;
        private long startMinutesEpoch_;
        private long endMinutesEpoch_;

        public long getItemId() {
          return itemId_;
        }
        public double getLat() {
          return lat_;
        }
        public double getLng() {
          return lng_;
        }
        public IncidentType getType() {
          return type_;
        }
        public IncidentCriticality getCriticality() {
          return criticality_;
        }
        public String getShortDesc() {
          return shortDesc_.toStringUtf8();
        }
        public boolean hasLongDesc() {
          return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        public String getLongDesc() {
          return longDesc_.toStringUtf8();
        }
        public int getMinDepthLevel() {
          return minDepthLevel_;
        }
        public boolean hasStartMinutesEpoch() {
          return ((bitField0_ & 0x00000100) == 0x00000100);
        }
        public long getStartMinutesEpoch() {
          return startMinutesEpoch_;
        }
        public boolean hasEndMinutesEpoch() {
          return ((bitField0_ & 0x00000200) == 0x00000200);
        }
        public long getEndMinutesEpoch() {
          return endMinutesEpoch_;
        }

        // @@protoc_insertion_point(builder_scope:IncidentStatus)
      }

      static {
        // Makes the shared default instance without a Builder and then gives its fields their
        // defaults; until initFields runs, its reference fields are null.
        defaultInstance = new IncidentStatus(true);
        defaultInstance.initFields();
      }

      // @@protoc_insertion_point(class_scope:IncidentStatus)
    }
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
