/*
 * Defines two immutable messages on the protobuf lite runtime: a landmark and the scale
 * amplification regions nested inside it. Callers fill a Builder through setters, by merging
 * another message, or by parsing bytes, and then call build() or buildParsed(), which copy the
 * values and presence bits into a new message. Each message tracks which scalar fields are present
 * in a private bit mask, and that mask drives hasX(), isInitialized(), getSerializedSize() and
 * writeTo(). A landmark is valid only when priority and alpha_fade_start are set and every nested
 * region has all four of its floats set.
 */
package com.amazon.geo.server.maps.layers.buildings;

import java.util.List;

/**
 * Serves only as a namespace for the message types; the private constructor keeps it from being
 * instantiated.
 */
public final class Landmarks {
    private Landmarks() {}

    /**
     * No extensions are declared here, so this method adds nothing to the given registry and
     * returns at once.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view shared by a built Landmark and its Builder, so code that only reads values
     * can accept either one. Scalar getters return 0, 0F or false when the field is absent, so
     * callers must check the matching has-method to tell an unset field from one set to its
     * default.
     */
    public interface LandmarkOrBuilder
            extends com.google.protobuf.MessageLiteOrBuilder {

        // required uint32 priority = 1;
        /**
         * <code>required uint32 priority = 1;</code>
         */
        boolean hasPriority();
        /**
         * <code>required uint32 priority = 1;</code>
         */
        int getPriority();

        // required float alpha_fade_start = 2;
        /**
         * <code>required float alpha_fade_start = 2;</code>
         */
        boolean hasAlphaFadeStart();
        /**
         * <code>required float alpha_fade_start = 2;</code>
         */
        float getAlphaFadeStart();

        // repeated ScaleAmplificationRegion scale_amplification_region = 3;
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        java.util.List<Landmark.ScaleAmplificationRegion>
        getScaleAmplificationRegionList();
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        Landmark.ScaleAmplificationRegion getScaleAmplificationRegion(int index);
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        int getScaleAmplificationRegionCount();

        // optional float transition_min_z = 4;
        /**
         * <code>optional float transition_min_z = 4;</code>
         */
        boolean hasTransitionMinZ();
        /**
         * <code>optional float transition_min_z = 4;</code>
         */
        float getTransitionMinZ();

        // optional float transition_max_z = 5;
        /**
         * <code>optional float transition_max_z = 5;</code>
         */
        boolean hasTransitionMaxZ();
        /**
         * <code>optional float transition_max_z = 5;</code>
         */
        float getTransitionMaxZ();

        // optional float transition_z = 6;
        /**
         * <code>optional float transition_z = 6;</code>
         */
        boolean hasTransitionZ();
        /**
         * <code>optional float transition_z = 6;</code>
         */
        float getTransitionZ();

        // optional bool transparent = 7;
        /**
         * <code>optional bool transparent = 7;</code>
         */
        boolean hasTransparent();
        /**
         * <code>optional bool transparent = 7;</code>
         */
        boolean getTransparent();
    }
    /**
     * Immutable landmark message. Its presence bits are packed densely: 0x01 priority, 0x02
     * alpha_fade_start, 0x04 transition_min_z, 0x08 transition_max_z, 0x10 transition_z and 0x20
     * transparent. The repeated region list has no bit, because an empty list stands for absence.
     */
    public static final class Landmark extends
            com.google.protobuf.GeneratedMessageLite
            implements LandmarkOrBuilder {
        // Use Landmark.newBuilder() to construct.
        private Landmark(Builder builder) {
            // Field values are not set by this constructor; Builder.buildPartial assigns them
            // directly after it returns.
            super(builder);
        }
        /**
         * Used only for the shared default instance; its fields keep their Java defaults until the
         * static block calls initFields().
         */
        private Landmark(boolean noInit) {}

        /**
         * Shared instance with no field present and an empty region list; Builder.mergeFrom
         * compares against it by identity to skip work.
         */
        private static final Landmark defaultInstance;
        public static Landmark getDefaultInstance() {
            return defaultInstance;
        }

        public Landmark getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Presence mask for the scalar fields, using the message layout rather than the Builder
         * layout. Only buildPartial assigns it, and nothing changes it afterwards, which is why
         * the isInitialized and size results can be cached.
         */
        private int bitField0_;
        // required uint32 priority = 1;
        public static final int PRIORITY_FIELD_NUMBER = 1;
        /**
         * Holds a uint32 in a Java int, so wire values above 2147483647 read back as negative; for
         * example 4294967295 comes back as -1.
         */
        private int priority_;
        /**
         * <code>required uint32 priority = 1;</code>
         */
        public boolean hasPriority() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <code>required uint32 priority = 1;</code>
         */
        public int getPriority() {
            return priority_;
        }

        // required float alpha_fade_start = 2;
        public static final int ALPHA_FADE_START_FIELD_NUMBER = 2;
        private float alphaFadeStart_;
        /**
         * <code>required float alpha_fade_start = 2;</code>
         */
        public boolean hasAlphaFadeStart() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * <code>required float alpha_fade_start = 2;</code>
         */
        public float getAlphaFadeStart() {
            return alphaFadeStart_;
        }

        // repeated ScaleAmplificationRegion scale_amplification_region = 3;
        public static final int SCALE_AMPLIFICATION_REGION_FIELD_NUMBER = 3;
        /**
         * Holds either Collections.emptyList() or an unmodifiable list handed over by the Builder,
         * so callers cannot add regions through the getters below.
         */
        private List<ScaleAmplificationRegion> scaleAmplificationRegion_;
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        public List<ScaleAmplificationRegion> getScaleAmplificationRegionList() {
            // Returns the stored list itself, not a copy; it is read-only as described on the
            // field.
            return scaleAmplificationRegion_;
        }
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        public List<? extends ScaleAmplificationRegionOrBuilder>
        getScaleAmplificationRegionOrBuilderList() {
            // Returns the same list typed as the read interface; no copy is needed because each
            // element implements that interface.
            return scaleAmplificationRegion_;
        }
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        public int getScaleAmplificationRegionCount() {
            return scaleAmplificationRegion_.size();
        }
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        public ScaleAmplificationRegion getScaleAmplificationRegion(int index) {
            // An index outside 0..count-1 throws IndexOutOfBoundsException from List.get.
            return scaleAmplificationRegion_.get(index);
        }
        /**
         * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
         */
        public ScaleAmplificationRegionOrBuilder getScaleAmplificationRegionOrBuilder(
                int index) {
            return scaleAmplificationRegion_.get(index);
        }

        // optional float transition_min_z = 4;
        public static final int TRANSITION_MIN_Z_FIELD_NUMBER = 4;
        private float transitionMinZ_;
        /**
         * <code>optional float transition_min_z = 4;</code>
         */
        public boolean hasTransitionMinZ() {
            // The message uses bit 0x04 for transition_min_z, while the Builder uses 0x08;
            // buildPartial moves the bit from one position to the other.
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * <code>optional float transition_min_z = 4;</code>
         */
        public float getTransitionMinZ() {
            return transitionMinZ_;
        }

        // optional float transition_max_z = 5;
        public static final int TRANSITION_MAX_Z_FIELD_NUMBER = 5;
        private float transitionMaxZ_;
        /**
         * <code>optional float transition_max_z = 5;</code>
         */
        public boolean hasTransitionMaxZ() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        /**
         * <code>optional float transition_max_z = 5;</code>
         */
        public float getTransitionMaxZ() {
            return transitionMaxZ_;
        }

        // optional float transition_z = 6;
        public static final int TRANSITION_Z_FIELD_NUMBER = 6;
        private float transitionZ_;
        /**
         * <code>optional float transition_z = 6;</code>
         */
        public boolean hasTransitionZ() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * <code>optional float transition_z = 6;</code>
         */
        public float getTransitionZ() {
            return transitionZ_;
        }

        // optional bool transparent = 7;
        public static final int TRANSPARENT_FIELD_NUMBER = 7;
        /**
         * A transparent flag that is present but false differs from an absent one only through
         * hasTransparent(); the getter returns false in both cases.
         */
        private boolean transparent_;
        /**
         * <code>optional bool transparent = 7;</code>
         */
        public boolean hasTransparent() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        /**
         * <code>optional bool transparent = 7;</code>
         */
        public boolean getTransparent() {
            return transparent_;
        }

        /**
         * Sets the field defaults on the default instance only; built messages take every value
         * from the Builder instead.
         */
        private void initFields() {
            priority_ = 0;
            alphaFadeStart_ = 0F;
            scaleAmplificationRegion_ = java.util.Collections.emptyList();
            transitionMinZ_ = 0F;
            transitionMaxZ_ = 0F;
            transitionZ_ = 0F;
            transparent_ = false;
        }
        /**
         * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Checks both required scalars first and then each region in list order, stopping at the
         * first failure and caching the answer. For example, a landmark with priority and
         * alpha_fade_start set but one region missing offset_y caches 0 and returns false.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasPriority()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasAlphaFadeStart()) {
                memoizedIsInitialized = 0;
                return false;
            }
            // The check must recurse into each region, because regions read from the wire are
            // finished with buildPartial and may lack required floats.
            for (int i = 0; i < getScaleAmplificationRegionCount(); i++) {
                if (!getScaleAmplificationRegion(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the present fields in field-number order. Regions go out as one length-delimited
         * entry under field 3 per list element, so an empty list writes nothing for that field.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            // Fills the size cache here and, through computeMessageSize, in every region before
            // writing, so the length prefix for each region is already known when writeMessage
            // needs it.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeUInt32(1, priority_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeFloat(2, alphaFadeStart_);
            }
            for (int i = 0; i < scaleAmplificationRegion_.size(); i++) {
                output.writeMessage(3, scaleAmplificationRegion_.get(i));
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeFloat(4, transitionMinZ_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeFloat(5, transitionMaxZ_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(6, transitionZ_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBool(7, transparent_);
            }
        }

        /**
         * The value -1 means not computed yet. A cached total stays correct because a built
         * message cannot change.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Sums the tag plus the payload of each present field. Worked example: priority 300 costs
         * one tag byte and a two-byte varint (3), alpha_fade_start costs 1 + 4 = 5, and one fully
         * set region adds 1 tag byte + 1 length byte + 20 = 22, for a total of 30 bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt32Size(1, priority_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeFloatSize(2, alphaFadeStart_);
            }
            // Each region adds its own serialized size plus a tag byte and a varint length prefix,
            // so the region's cached size is filled as a side effect.
            for (int i = 0; i < scaleAmplificationRegion_.size(); i++) {
                size += com.google.protobuf.CodedOutputStream
                        .computeMessageSize(3, scaleAmplificationRegion_.get(i));
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeFloatSize(4, transitionMinZ_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeFloatSize(5, transitionMaxZ_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeFloatSize(6, transitionZ_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                // A bool costs two bytes, one for the tag and one for the value, whether it is
                // true or false.
                size += com.google.protobuf.CodedOutputStream
                        .computeBoolSize(7, transparent_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;
        /**
         * Lets the base class choose the object that Java serialization writes in place of this
         * message.
         */
        @Override
        protected Object
        writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Every parseFrom overload merges the input into a fresh Builder and finishes with
         * buildParsed. A missing required field therefore surfaces as a checked
         * InvalidProtocolBufferException rather than an unchecked exception.
         */
        public static Landmark parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static Landmark parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }
        public static Landmark parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static Landmark parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }
        /**
         * Reads the stream until it ends, so the message must be the only thing in the stream; use
         * parseDelimitedFrom to read several messages from one stream.
         */
        public static Landmark parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static Landmark parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                    .buildParsed();
        }
        /**
         * Reads a varint length prefix and then that many bytes. Returns null when the stream is
         * already at its end before any prefix, which lets callers loop until they get null to
         * read a sequence of messages.
         */
        public static Landmark parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static Landmark parseDelimitedFrom(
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
        public static Landmark parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static Landmark parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // No cast is needed here, because this mergeFrom overload is declared in Builder and
            // returns Builder directly.
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Each call returns a new, independent, empty Builder.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Copies the prototype's present fields into a new Builder; the region list stays shared
         * until the Builder first changes it.
         */
        public static Builder newBuilder(Landmark prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }

        /**
         * Mutable counterpart of Landmark. Its mask has one more bit than the message's: 0x01
         * priority, 0x02 alpha_fade_start, 0x04 meaning the region list is a private mutable copy,
         * 0x08 transition_min_z, 0x10 transition_max_z, 0x20 transition_z and 0x40 transparent.
         * Nothing here is synchronized, so only one thread at a time should use a given Builder.
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Landmark, Builder>
                implements LandmarkOrBuilder {
            // Construct using com.amazon.geo.server.maps.layers.buildings.Landmarks.Landmark.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }
            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets every field to its default and clears every bit, including the list-ownership
             * bit. The next change to the list then makes a new ArrayList instead of touching a
             * list a built message may share.
             */
            public Builder clear() {
                super.clear();
                priority_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                alphaFadeStart_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000002);
                scaleAmplificationRegion_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                transitionMinZ_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000008);
                transitionMaxZ_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000010);
                transitionZ_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000020);
                transparent_ = false;
                bitField0_ = (bitField0_ & ~0x00000040);
                return this;
            }

            /**
             * Goes through buildPartial so the copy gets its own Builder. The region list is then
             * shared by both Builders until either one changes it, at which point
             * ensureScaleAmplificationRegionIsMutable gives that Builder its own copy.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Landmark getDefaultInstanceForType() {
                return Landmark.getDefaultInstance();
            }

            /**
             * Throws the unchecked UninitializedMessageException when a required field is unset
             * anywhere in the tree, for example a landmark whose priority was never set or one
             * region without extent.
             */
            public Landmark build() {
                Landmark result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Used only by the parse methods; it reports the same failure as build(), converted to
             * a checked InvalidProtocolBufferException to match their throws clauses.
             */
            private Landmark buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                Landmark result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return result;
            }

            /**
             * Copies the values into a new message without checking required fields, and moves the
             * presence bits because the Builder reserves 0x04 for list ownership. For example, a
             * Builder mask of 0x0F (priority, alpha, owned list, transition_min_z) becomes 0x07 in
             * the message: 0x01, 0x02 and 0x04.
             */
            public Landmark buildPartial() {
                Landmark result = new Landmark(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // Values are copied whether or not their bit is set; an unset field still holds
                // its default in the Builder, so the message returns that same default.
                result.priority_ = priority_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.alphaFadeStart_ = alphaFadeStart_;
                // Freezes the list and hands it over, then clears the ownership bit. A later edit
                // on this Builder copies the list first, so the built message never sees the
                // change. This reads the live mask, not from_bitField0_, because only the list bit
                // is changed here.
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    scaleAmplificationRegion_ = java.util.Collections
                            .unmodifiableList(scaleAmplificationRegion_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.scaleAmplificationRegion_ = scaleAmplificationRegion_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.transitionMinZ_ = transitionMinZ_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.transitionMaxZ_ = transitionMaxZ_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.transitionZ_ = transitionZ_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.transparent_ = transparent_;
                // The remapped mask is assigned last, so the message's has-methods reflect the
                // Builder's state at the moment of building.
                result.bitField0_ = to_bitField0_;
                return result;
            }

            /**
             * Scalars present in other overwrite this Builder's values, and absent ones leave them
             * untouched. Regions are appended, not replaced: merging a message with 2 regions into
             * a Builder holding 3 leaves 5.
             */
            public Builder mergeFrom(Landmark other) {
                // This is an identity check only; an equal but distinct empty message still walks
                // every field, with the same end result.
                if (other == Landmark.getDefaultInstance()) return this;
                if (other.hasPriority()) {
                    setPriority(other.getPriority());
                }
                if (other.hasAlphaFadeStart()) {
                    setAlphaFadeStart(other.getAlphaFadeStart());
                }
                if (!other.scaleAmplificationRegion_.isEmpty()) {
                    // When this Builder has no regions yet, it reuses the other message's list
                    // instead of copying it. Clearing the ownership bit makes the next edit copy
                    // the list first, so the other message is never changed.
                    if (scaleAmplificationRegion_.isEmpty()) {
                        scaleAmplificationRegion_ = other.scaleAmplificationRegion_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        ensureScaleAmplificationRegionIsMutable();
                        scaleAmplificationRegion_.addAll(other.scaleAmplificationRegion_);
                    }

                }
                if (other.hasTransitionMinZ()) {
                    setTransitionMinZ(other.getTransitionMinZ());
                }
                if (other.hasTransitionMaxZ()) {
                    setTransitionMaxZ(other.getTransitionMaxZ());
                }
                if (other.hasTransitionZ()) {
                    setTransitionZ(other.getTransitionZ());
                }
                if (other.hasTransparent()) {
                    setTransparent(other.getTransparent());
                }
                return this;
            }

            /**
             * Applies the same rule as the message's check but computes it on every call, because
             * a Builder's fields can still change.
             */
            public final boolean isInitialized() {
                if (!hasPriority()) {

                    return false;
                }
                if (!hasAlphaFadeStart()) {

                    return false;
                }
                for (int i = 0; i < getScaleAmplificationRegionCount(); i++) {
                    if (!getScaleAmplificationRegion(i).isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            /**
             * Reads tags until the input ends and dispatches on the full tag, which is the field
             * number shifted left three bits ORed with the wire type. A repeated scalar tag
             * overwrites the earlier value, so the last one in the stream wins, while each region
             * tag appends one more region.
             */
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at the end of the input, including the end of a
                        // length-limited nested message, and that stops the loop.
                        case 0:
                            return this;
                        default: {
                            // Passes fields this code does not know to the base class, and a false
                            // result, such as for an end-group tag, ends this message. A known
                            // field sent with an unexpected wire type, such as priority encoded as
                            // tag 9, matches no case and also lands here.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        // 8 = field 1 << 3 | wire type 0 (varint).
                        case 8: {
                            bitField0_ |= 0x00000001;
                            priority_ = input.readUInt32();
                            break;
                        }
                        // 21 = field 2 << 3 | wire type 5 (fixed 32-bit); every float field in
                        // this switch uses wire type 5.
                        case 21: {
                            bitField0_ |= 0x00000002;
                            alphaFadeStart_ = input.readFloat();
                            break;
                        }
                        // 26 = field 3 << 3 | wire type 2 (length-delimited). The region is
                        // finished with buildPartial so a region missing floats does not throw
                        // here; the recursive isInitialized check in buildParsed rejects it
                        // afterwards.
                        case 26: {
                            ScaleAmplificationRegion.Builder subBuilder = ScaleAmplificationRegion.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addScaleAmplificationRegion(subBuilder.buildPartial());
                            break;
                        }
                        // 37 = field 4 << 3 | 5. The Builder marks this field with bit 0x08, not
                        // the message's 0x04.
                        case 37: {
                            bitField0_ |= 0x00000008;
                            transitionMinZ_ = input.readFloat();
                            break;
                        }
                        // 45 = field 5 << 3 | 5, recorded in Builder bit 0x10.
                        case 45: {
                            bitField0_ |= 0x00000010;
                            transitionMaxZ_ = input.readFloat();
                            break;
                        }
                        // 53 = field 6 << 3 | 5, recorded in Builder bit 0x20.
                        case 53: {
                            bitField0_ |= 0x00000020;
                            transitionZ_ = input.readFloat();
                            break;
                        }
                        // 56 = field 7 << 3 | wire type 0; bit 0x40 exists only in the Builder
                        // layout.
                        case 56: {
                            bitField0_ |= 0x00000040;
                            transparent_ = input.readBool();
                            break;
                        }
                    }
                }
            }

            /**
             * Bit 0x04 here means the region list is owned; it is cleared whenever the list may be
             * shared with a message or another Builder.
             */
            private int bitField0_;

            // required uint32 priority = 1;
            private int priority_ ;
            /**
             * <code>required uint32 priority = 1;</code>
             */
            public boolean hasPriority() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>required uint32 priority = 1;</code>
             */
            public int getPriority() {
                return priority_;
            }
            /**
             * <code>required uint32 priority = 1;</code>
             */
            public Builder setPriority(int value) {
                // Any int is accepted; on the wire, a negative value is written as the matching
                // unsigned 32-bit number, for example -1 as 4294967295.
                bitField0_ |= 0x00000001;
                priority_ = value;

                return this;
            }
            /**
             * <code>required uint32 priority = 1;</code>
             */
            public Builder clearPriority() {
                // Clears the bit and restores 0, so build() fails until priority is set again,
                // because the field is required.
                bitField0_ = (bitField0_ & ~0x00000001);
                priority_ = 0;

                return this;
            }

            // required float alpha_fade_start = 2;
            private float alphaFadeStart_ ;
            /**
             * <code>required float alpha_fade_start = 2;</code>
             */
            public boolean hasAlphaFadeStart() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * <code>required float alpha_fade_start = 2;</code>
             */
            public float getAlphaFadeStart() {
                return alphaFadeStart_;
            }
            /**
             * <code>required float alpha_fade_start = 2;</code>
             */
            public Builder setAlphaFadeStart(float value) {
                bitField0_ |= 0x00000002;
                alphaFadeStart_ = value;

                return this;
            }
            /**
             * <code>required float alpha_fade_start = 2;</code>
             */
            public Builder clearAlphaFadeStart() {
                // Clears the bit and restores 0F, so build() fails until alpha_fade_start is set
                // again.
                bitField0_ = (bitField0_ & ~0x00000002);
                alphaFadeStart_ = 0F;

                return this;
            }

            // repeated ScaleAmplificationRegion scale_amplification_region = 3;
            private List<ScaleAmplificationRegion> scaleAmplificationRegion_ = java.util.Collections.emptyList();
            /**
             * Copy-on-write guard. The first change after the list was shared or frozen copies it
             * into a new ArrayList owned by this Builder, and later changes reuse that copy until
             * buildPartial, clear or a merge gives ownership away again.
             */
            private void ensureScaleAmplificationRegionIsMutable() {
                if (!((bitField0_ & 0x00000004) == 0x00000004)) {
                    scaleAmplificationRegion_ = new java.util.ArrayList<ScaleAmplificationRegion>(scaleAmplificationRegion_);
                    bitField0_ |= 0x00000004;
                }
            }

            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public List<ScaleAmplificationRegion> getScaleAmplificationRegionList() {
                // Returns a read-only view rather than the list itself, so callers cannot get
                // around the copy-on-write guard by editing the list directly.
                return java.util.Collections.unmodifiableList(scaleAmplificationRegion_);
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public int getScaleAmplificationRegionCount() {
                return scaleAmplificationRegion_.size();
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public ScaleAmplificationRegion getScaleAmplificationRegion(int index) {
                return scaleAmplificationRegion_.get(index);
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder setScaleAmplificationRegion(
                    int index, ScaleAmplificationRegion value) {
                // Null is rejected before the list is copied, so a failed call leaves the Builder
                // unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.set(index, value);

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder setScaleAmplificationRegion(
                    int index, ScaleAmplificationRegion.Builder builderForValue) {
                // The nested builder's build() throws when one of its required floats is unset;
                // set is then never reached, and the list keeps its old contents.
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.set(index, builderForValue.build());

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder addScaleAmplificationRegion(ScaleAmplificationRegion value) {
                // Appends at the end. The value overloads accept a region as it is, even one built
                // with buildPartial and missing floats; only the landmark's isInitialized rejects
                // it later.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.add(value);

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder addScaleAmplificationRegion(
                    int index, ScaleAmplificationRegion value) {
                // Inserts at index and shifts later regions right. An index equal to the count
                // appends, and any index outside 0..count throws IndexOutOfBoundsException.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.add(index, value);

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder addScaleAmplificationRegion(
                    ScaleAmplificationRegion.Builder builderForValue) {
                ensureScaleAmplificationRegionIsMutable();
                // The builder overloads call build(), so unlike the value overloads they refuse an
                // incomplete region immediately.
                scaleAmplificationRegion_.add(builderForValue.build());

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder addScaleAmplificationRegion(
                    int index, ScaleAmplificationRegion.Builder builderForValue) {
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.add(index, builderForValue.build());

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder addAllScaleAmplificationRegion(
                    Iterable<? extends ScaleAmplificationRegion> values) {
                // Takes ownership of the list first, then lets the base class append each value to
                // it.
                ensureScaleAmplificationRegionIsMutable();
                super.addAll(values, scaleAmplificationRegion_);

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder clearScaleAmplificationRegion() {
                // Swaps in the shared empty list rather than clearing in place, because the
                // current list may be shared with a built message or another Builder.
                scaleAmplificationRegion_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);

                return this;
            }
            /**
             * <code>repeated ScaleAmplificationRegion scale_amplification_region = 3;</code>
             */
            public Builder removeScaleAmplificationRegion(int index) {
                // Removes one region and shifts later ones left; an index outside 0..count-1
                // throws IndexOutOfBoundsException.
                ensureScaleAmplificationRegionIsMutable();
                scaleAmplificationRegion_.remove(index);

                return this;
            }

            // optional float transition_min_z = 4;
            private float transitionMinZ_ ;
            /**
             * <code>optional float transition_min_z = 4;</code>
             */
            public boolean hasTransitionMinZ() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }
            /**
             * <code>optional float transition_min_z = 4;</code>
             */
            public float getTransitionMinZ() {
                return transitionMinZ_;
            }
            /**
             * <code>optional float transition_min_z = 4;</code>
             */
            public Builder setTransitionMinZ(float value) {
                // Sets Builder bit 0x08, which buildPartial turns into 0x04 in the message.
                bitField0_ |= 0x00000008;
                transitionMinZ_ = value;

                return this;
            }
            /**
             * <code>optional float transition_min_z = 4;</code>
             */
            public Builder clearTransitionMinZ() {
                bitField0_ = (bitField0_ & ~0x00000008);
                transitionMinZ_ = 0F;

                return this;
            }

            // optional float transition_max_z = 5;
            private float transitionMaxZ_ ;
            /**
             * <code>optional float transition_max_z = 5;</code>
             */
            public boolean hasTransitionMaxZ() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }
            /**
             * <code>optional float transition_max_z = 5;</code>
             */
            public float getTransitionMaxZ() {
                return transitionMaxZ_;
            }
            /**
             * <code>optional float transition_max_z = 5;</code>
             */
            public Builder setTransitionMaxZ(float value) {
                // Sets Builder bit 0x10, which buildPartial turns into 0x08 in the message.
                bitField0_ |= 0x00000010;
                transitionMaxZ_ = value;

                return this;
            }
            /**
             * <code>optional float transition_max_z = 5;</code>
             */
            public Builder clearTransitionMaxZ() {
                bitField0_ = (bitField0_ & ~0x00000010);
                transitionMaxZ_ = 0F;

                return this;
            }

            // optional float transition_z = 6;
            private float transitionZ_ ;
            /**
             * <code>optional float transition_z = 6;</code>
             */
            public boolean hasTransitionZ() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }
            /**
             * <code>optional float transition_z = 6;</code>
             */
            public float getTransitionZ() {
                return transitionZ_;
            }
            /**
             * <code>optional float transition_z = 6;</code>
             */
            public Builder setTransitionZ(float value) {
                // Sets Builder bit 0x20, which buildPartial turns into 0x10 in the message.
                bitField0_ |= 0x00000020;
                transitionZ_ = value;

                return this;
            }
            /**
             * <code>optional float transition_z = 6;</code>
             */
            public Builder clearTransitionZ() {
                bitField0_ = (bitField0_ & ~0x00000020);
                transitionZ_ = 0F;

                return this;
            }

            // optional bool transparent = 7;
            private boolean transparent_ ;
            /**
             * <code>optional bool transparent = 7;</code>
             */
            public boolean hasTransparent() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }
            /**
             * <code>optional bool transparent = 7;</code>
             */
            public boolean getTransparent() {
                return transparent_;
            }
            /**
             * <code>optional bool transparent = 7;</code>
             */
            public Builder setTransparent(boolean value) {
                // Sets Builder bit 0x40, which buildPartial turns into 0x20 in the message.
                bitField0_ |= 0x00000040;
                transparent_ = value;

                return this;
            }
            /**
             * <code>optional bool transparent = 7;</code>
             */
            public Builder clearTransparent() {
                bitField0_ = (bitField0_ & ~0x00000040);
                transparent_ = false;

                return this;
            }
        }

        static {
            // Builds the shared default instance when the class loads. The noInit constructor
            // bypasses the Builder, and initFields then supplies the defaults.
            defaultInstance = new Landmark(true);
            defaultInstance.initFields();
        }

        /**
         * Read-only view shared by a region and its Builder. All four floats are required, so a
         * region is valid only when every has-method returns true.
         */
        public interface ScaleAmplificationRegionOrBuilder
                extends com.google.protobuf.MessageLiteOrBuilder {

            // required float z = 1;
            /**
             * <code>required float z = 1;</code>
             */
            boolean hasZ();
            /**
             * <code>required float z = 1;</code>
             */
            float getZ();

            // required float extent = 2;
            /**
             * <code>required float extent = 2;</code>
             */
            boolean hasExtent();
            /**
             * <code>required float extent = 2;</code>
             */
            float getExtent();

            // required float offset_x = 3;
            /**
             * <code>required float offset_x = 3;</code>
             */
            boolean hasOffsetX();
            /**
             * <code>required float offset_x = 3;</code>
             */
            float getOffsetX();

            // required float offset_y = 4;
            /**
             * <code>required float offset_y = 4;</code>
             */
            boolean hasOffsetY();
            /**
             * <code>required float offset_y = 4;</code>
             */
            float getOffsetY();
        }
        /**
         * Immutable region holding four required floats. Unlike Landmark, its message and Builder
         * use the same bit layout (0x01 z, 0x02 extent, 0x04 offset_x, 0x08 offset_y), because
         * there is no list whose ownership needs tracking.
         */
        public static final class ScaleAmplificationRegion extends
                com.google.protobuf.GeneratedMessageLite
                implements ScaleAmplificationRegionOrBuilder {
            // Use ScaleAmplificationRegion.newBuilder() to construct.
            private ScaleAmplificationRegion(Builder builder) {
                super(builder);
            }
            /**
             * Used only for the default instance, which the static block then fills through
             * initFields().
             */
            private ScaleAmplificationRegion(boolean noInit) {}

            /**
             * Has all four bits clear, so the default instance itself fails isInitialized.
             */
            private static final ScaleAmplificationRegion defaultInstance;
            public static ScaleAmplificationRegion getDefaultInstance() {
                return defaultInstance;
            }

            public ScaleAmplificationRegion getDefaultInstanceForType() {
                return defaultInstance;
            }

            /**
             * Presence mask, written only by buildPartial and fixed afterwards, which lets both
             * caches below stay valid.
             */
            private int bitField0_;
            // required float z = 1;
            public static final int Z_FIELD_NUMBER = 1;
            private float z_;
            /**
             * <code>required float z = 1;</code>
             */
            public boolean hasZ() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>required float z = 1;</code>
             */
            public float getZ() {
                return z_;
            }

            // required float extent = 2;
            public static final int EXTENT_FIELD_NUMBER = 2;
            private float extent_;
            /**
             * <code>required float extent = 2;</code>
             */
            public boolean hasExtent() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * <code>required float extent = 2;</code>
             */
            public float getExtent() {
                return extent_;
            }

            // required float offset_x = 3;
            public static final int OFFSET_X_FIELD_NUMBER = 3;
            private float offsetX_;
            /**
             * <code>required float offset_x = 3;</code>
             */
            public boolean hasOffsetX() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            /**
             * <code>required float offset_x = 3;</code>
             */
            public float getOffsetX() {
                return offsetX_;
            }

            // required float offset_y = 4;
            public static final int OFFSET_Y_FIELD_NUMBER = 4;
            private float offsetY_;
            /**
             * <code>required float offset_y = 4;</code>
             */
            public boolean hasOffsetY() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }
            /**
             * <code>required float offset_y = 4;</code>
             */
            public float getOffsetY() {
                return offsetY_;
            }

            private void initFields() {
                z_ = 0F;
                extent_ = 0F;
                offsetX_ = 0F;
                offsetY_ = 0F;
            }
            /**
             * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
             */
            private byte memoizedIsInitialized = -1;
            /**
             * Checks the floats in field order, stops at the first missing one and caches the
             * answer. For example, a region with z and extent set but no offset_x caches 0 without
             * looking at offset_y.
             */
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized != -1) return isInitialized == 1;

                if (!hasZ()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                if (!hasExtent()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                if (!hasOffsetX()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                if (!hasOffsetY()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
                memoizedIsInitialized = 1;
                return true;
            }

            /**
             * Writes each present float as a 5-byte field, so a fully set region writes 20 bytes.
             */
            public void writeTo(com.google.protobuf.CodedOutputStream output)
                    throws java.io.IOException {
                // Fills the size cache before writing, as in Landmark.writeTo, so a later length
                // prefix for this region needs no recomputation.
                getSerializedSize();
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeFloat(1, z_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    output.writeFloat(2, extent_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    output.writeFloat(3, offsetX_);
                }
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    output.writeFloat(4, offsetY_);
                }
            }

            /**
             * The value -1 means not computed yet; once set, the total never changes because the
             * region is immutable.
             */
            private int memoizedSerializedSize = -1;
            /**
             * Each present float adds one tag byte plus four payload bytes. With all four set the
             * total is 20, and with only z set it is 5.
             */
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeFloatSize(1, z_);
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeFloatSize(2, extent_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeFloatSize(3, offsetX_);
                }
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    size += com.google.protobuf.CodedOutputStream
                            .computeFloatSize(4, offsetY_);
                }
                memoizedSerializedSize = size;
                return size;
            }

            private static final long serialVersionUID = 0L;
            /**
             * Lets the base class choose the object that Java serialization writes in place of
             * this region.
             */
            @Override
            protected Object
            writeReplace()
                    throws java.io.ObjectStreamException {
                return super.writeReplace();
            }

            /**
             * Each parseFrom overload merges the input into a fresh Builder and ends with
             * buildParsed, so a missing float is reported as a checked
             * InvalidProtocolBufferException.
             */
            public static ScaleAmplificationRegion parseFrom(
                    com.google.protobuf.ByteString data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
            }
            public static ScaleAmplificationRegion parseFrom(
                    com.google.protobuf.ByteString data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                        .buildParsed();
            }
            public static ScaleAmplificationRegion parseFrom(byte[] data)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
            }
            public static ScaleAmplificationRegion parseFrom(
                    byte[] data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                        .buildParsed();
            }
            /**
             * Reads the stream until it ends, so the region must be the only thing in the stream.
             */
            public static ScaleAmplificationRegion parseFrom(java.io.InputStream input)
                    throws java.io.IOException {
                return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
            }
            public static ScaleAmplificationRegion parseFrom(
                    java.io.InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                        .buildParsed();
            }
            /**
             * Returns null when the stream ends before a length prefix; otherwise it reads exactly
             * the prefixed number of bytes.
             */
            public static ScaleAmplificationRegion parseDelimitedFrom(java.io.InputStream input)
                    throws java.io.IOException {
                Builder builder = newBuilder();
                if (builder.mergeDelimitedFrom(input)) {
                    return builder.buildParsed();
                } else {
                    return null;
                }
            }
            public static ScaleAmplificationRegion parseDelimitedFrom(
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
            public static ScaleAmplificationRegion parseFrom(
                    com.google.protobuf.CodedInputStream input)
                    throws java.io.IOException {
                return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
            }
            public static ScaleAmplificationRegion parseFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                // No cast is needed here, because this mergeFrom overload is declared in Builder
                // and returns Builder.
                return newBuilder().mergeFrom(input, extensionRegistry)
                        .buildParsed();
            }

            public static Builder newBuilder() { return Builder.create(); }
            public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies the prototype's present floats into a new Builder.
             */
            public static Builder newBuilder(ScaleAmplificationRegion prototype) {
                return newBuilder().mergeFrom(prototype);
            }
            public Builder toBuilder() { return newBuilder(this); }

            /**
             * Mutable counterpart of the region. Its mask uses the same layout as the message's,
             * so buildPartial copies the bits one to one.
             */
            public static final class Builder extends
                    com.google.protobuf.GeneratedMessageLite.Builder<
                            ScaleAmplificationRegion, Builder>
                    implements ScaleAmplificationRegionOrBuilder {
                // Construct using com.amazon.geo.server.maps.layers.buildings.Landmarks.Landmark.ScaleAmplificationRegion.newBuilder()
                private Builder() {
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                }
                private static Builder create() {
                    return new Builder();
                }

                /**
                 * Zeroes all four floats and clears all four bits, so build() fails until every
                 * float is set again.
                 */
                public Builder clear() {
                    super.clear();
                    z_ = 0F;
                    bitField0_ = (bitField0_ & ~0x00000001);
                    extent_ = 0F;
                    bitField0_ = (bitField0_ & ~0x00000002);
                    offsetX_ = 0F;
                    bitField0_ = (bitField0_ & ~0x00000004);
                    offsetY_ = 0F;
                    bitField0_ = (bitField0_ & ~0x00000008);
                    return this;
                }

                /**
                 * Goes through buildPartial; because a region holds only scalars, the copy shares
                 * nothing mutable with this Builder.
                 */
                public Builder clone() {
                    return create().mergeFrom(buildPartial());
                }

                public ScaleAmplificationRegion getDefaultInstanceForType() {
                    return ScaleAmplificationRegion.getDefaultInstance();
                }

                /**
                 * Throws the unchecked UninitializedMessageException when any of the four floats
                 * is unset.
                 */
                public ScaleAmplificationRegion build() {
                    ScaleAmplificationRegion result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                /**
                 * Used only by the parse methods; it converts the same failure into a checked
                 * InvalidProtocolBufferException.
                 */
                private ScaleAmplificationRegion buildParsed()
                        throws com.google.protobuf.InvalidProtocolBufferException {
                    ScaleAmplificationRegion result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(
                                result).asInvalidProtocolBufferException();
                    }
                    return result;
                }

                /**
                 * Copies all four floats and their bits without checking them; for example, a mask
                 * of 0x05 (z and offset_x) stays 0x05 in the message.
                 */
                public ScaleAmplificationRegion buildPartial() {
                    ScaleAmplificationRegion result = new ScaleAmplificationRegion(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.z_ = z_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000002;
                    }
                    result.extent_ = extent_;
                    if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                        to_bitField0_ |= 0x00000004;
                    }
                    result.offsetX_ = offsetX_;
                    if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                        to_bitField0_ |= 0x00000008;
                    }
                    result.offsetY_ = offsetY_;
                    result.bitField0_ = to_bitField0_;
                    return result;
                }

                /**
                 * Only the present floats in other overwrite this Builder's values. Merging a
                 * region with just extent set to 2 into a Builder with all four set changes extent
                 * and keeps the other three.
                 */
                public Builder mergeFrom(ScaleAmplificationRegion other) {
                    if (other == ScaleAmplificationRegion.getDefaultInstance()) return this;
                    if (other.hasZ()) {
                        setZ(other.getZ());
                    }
                    if (other.hasExtent()) {
                        setExtent(other.getExtent());
                    }
                    if (other.hasOffsetX()) {
                        setOffsetX(other.getOffsetX());
                    }
                    if (other.hasOffsetY()) {
                        setOffsetY(other.getOffsetY());
                    }
                    return this;
                }

                /**
                 * Applies the same rule as the message's check but recomputes it on every call,
                 * because the Builder can still change.
                 */
                public final boolean isInitialized() {
                    if (!hasZ()) {

                        return false;
                    }
                    if (!hasExtent()) {

                        return false;
                    }
                    if (!hasOffsetX()) {

                        return false;
                    }
                    if (!hasOffsetY()) {

                        return false;
                    }
                    return true;
                }

                /**
                 * Every field here uses wire type 5: 13 = 1 << 3 | 5, 21 = 2 << 3 | 5, 29 = 3 << 3
                 * | 5 and 37 = 4 << 3 | 5. A repeated tag overwrites the earlier value, so the
                 * last one wins.
                 */
                public Builder mergeFrom(
                        com.google.protobuf.CodedInputStream input,
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException {
                    while (true) {
                        int tag = input.readTag();
                        switch (tag) {
                            // readTag returns 0 at the end of the input, including the length
                            // limit set when this region is read as a nested field of a landmark.
                            case 0:
                                return this;
                            default: {
                                // Unknown tags, and known field numbers with another wire type, go
                                // to the base class; a false result ends this region.
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    return this;
                                }
                                break;
                            }
                            case 13: {
                                bitField0_ |= 0x00000001;
                                z_ = input.readFloat();
                                break;
                            }
                            case 21: {
                                bitField0_ |= 0x00000002;
                                extent_ = input.readFloat();
                                break;
                            }
                            case 29: {
                                bitField0_ |= 0x00000004;
                                offsetX_ = input.readFloat();
                                break;
                            }
                            case 37: {
                                bitField0_ |= 0x00000008;
                                offsetY_ = input.readFloat();
                                break;
                            }
                        }
                    }
                }

                /**
                 * Presence mask in the same layout as the message's; each setter sets one bit and
                 * each clear method removes it.
                 */
                private int bitField0_;

                // required float z = 1;
                private float z_ ;
                /**
                 * <code>required float z = 1;</code>
                 */
                public boolean hasZ() {
                    return ((bitField0_ & 0x00000001) == 0x00000001);
                }
                /**
                 * <code>required float z = 1;</code>
                 */
                public float getZ() {
                    return z_;
                }
                /**
                 * <code>required float z = 1;</code>
                 */
                public Builder setZ(float value) {
                    // Sets bit 0x01, one of the four required before build() succeeds.
                    bitField0_ |= 0x00000001;
                    z_ = value;

                    return this;
                }
                /**
                 * <code>required float z = 1;</code>
                 */
                public Builder clearZ() {
                    // Clears bit 0x01 and restores 0F, so build() throws until z is set again.
                    bitField0_ = (bitField0_ & ~0x00000001);
                    z_ = 0F;

                    return this;
                }

                // required float extent = 2;
                private float extent_ ;
                /**
                 * <code>required float extent = 2;</code>
                 */
                public boolean hasExtent() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }
                /**
                 * <code>required float extent = 2;</code>
                 */
                public float getExtent() {
                    return extent_;
                }
                /**
                 * <code>required float extent = 2;</code>
                 */
                public Builder setExtent(float value) {
                    bitField0_ |= 0x00000002;
                    extent_ = value;

                    return this;
                }
                /**
                 * <code>required float extent = 2;</code>
                 */
                public Builder clearExtent() {
                    // Clears bit 0x02 and restores 0F, so build() throws until extent is set
                    // again.
                    bitField0_ = (bitField0_ & ~0x00000002);
                    extent_ = 0F;

                    return this;
                }

                // required float offset_x = 3;
                private float offsetX_ ;
                /**
                 * <code>required float offset_x = 3;</code>
                 */
                public boolean hasOffsetX() {
                    return ((bitField0_ & 0x00000004) == 0x00000004);
                }
                /**
                 * <code>required float offset_x = 3;</code>
                 */
                public float getOffsetX() {
                    return offsetX_;
                }
                /**
                 * <code>required float offset_x = 3;</code>
                 */
                public Builder setOffsetX(float value) {
                    bitField0_ |= 0x00000004;
                    offsetX_ = value;

                    return this;
                }
                /**
                 * <code>required float offset_x = 3;</code>
                 */
                public Builder clearOffsetX() {
                    // Clears bit 0x04 and restores 0F, so build() throws until offset_x is set
                    // again.
                    bitField0_ = (bitField0_ & ~0x00000004);
                    offsetX_ = 0F;

                    return this;
                }

                // required float offset_y = 4;
                private float offsetY_ ;
                /**
                 * <code>required float offset_y = 4;</code>
                 */
                public boolean hasOffsetY() {
                    return ((bitField0_ & 0x00000008) == 0x00000008);
                }
                /**
                 * <code>required float offset_y = 4;</code>
                 */
                public float getOffsetY() {
                    return offsetY_;
                }
                /**
                 * <code>required float offset_y = 4;</code>
                 */
                public Builder setOffsetY(float value) {
                    bitField0_ |= 0x00000008;
                    offsetY_ = value;

                    return this;
                }
                /**
                 * <code>required float offset_y = 4;</code>
                 */
                public Builder clearOffsetY() {
                    // Clears bit 0x08 and restores 0F, so build() throws until offset_y is set
                    // again.
                    bitField0_ = (bitField0_ & ~0x00000008);
                    offsetY_ = 0F;

                    return this;
                }
            }

            static {
                // Builds the region's default instance when the class loads, bypassing the
                // Builder; initFields then sets all four floats to 0F with no bits present.
                defaultInstance = new ScaleAmplificationRegion(true);
                defaultInstance.initFields();
            }
        }
    }
}
