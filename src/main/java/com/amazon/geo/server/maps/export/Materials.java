/*
 * Defines protocol buffer lite messages that describe a render material and its parts. A Material
 * holds blend, render-order and depth-mask settings, a required ShaderRef, lists of UniformValue
 * and TextureRef entries and an optional StencilTest. A ShaderRef or TextureRef may embed a full
 * Shader (with Uniform entries, attribute numbers and sampler names) or a Texture (size, format
 * and image bytes). Each message is immutable once built and pairs with a Builder: callers set
 * fields, then build() checks required fields and copies the values into a new message, while
 * every parseFrom runs bytes through Builder.mergeFrom(CodedInputStream) and then buildParsed().
 * Presence of each scalar or embedded field is tracked in a bitField0_ mask, and messages memoize
 * both their required-field check and their encoded size, which writeTo relies on.
 */
package com.amazon.geo.server.maps.export;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer holder for the message types and their read-only interfaces; the private constructor keeps
 * it from being instantiated, so it is used only through its static members.
 */
public final class Materials {

   private Materials() {}

   /**
    * Adds nothing to the registry, because none of the messages here declares extension fields;
    * callers may still pass its result to the parseFrom overloads that take a registry.
    */
   public static void registerAllExtensions(ExtensionRegistryLite registry) {}

   /**
    * Top-level material message whose fields are, in field-number order, blendingEnabled (1),
    * renderOrder (2), depthMasking (3), shader (4), uniformValuesOrdered (5), repeated
    * uniformValue (6), repeated texture (7) and stencil (10). The first five are required;
    * isInitialized() also demands that the ShaderRef, each TextureRef and any StencilTest be
    * complete.
    */
   public static final class Material extends
         GeneratedMessageLite implements MaterialOrBuilder {
      // Use Material.newBuilder() to construct.
      private Material(Builder builder) {
         super(builder);
      }

      /**
       * Used by the static block to create the shared default instance; it skips builder copying,
       * so initFields() must run afterwards to put defaults into the fields.
       */
      private Material(boolean noInit) {}

      /**
       * Shared empty Material created once when the class loads; it has every field at its default
       * and no presence bit set. Builders compare against it by reference to skip a merge that
       * could add nothing.
       */
      private static final Material defaultInstance;

      public static Material getDefaultInstance() {
         return defaultInstance;
      }

      /**
       * Satisfies the MessageLite contract by delegating to the covariant version, so both return
       * the same shared default instance.
       */
      public Material getDefaultInstanceForType() {
         return getDefaultInstanceForType_2();
      }

      public Material getDefaultInstanceForType_2() {
         return defaultInstance;
      }

      /**
       * Read-only view shared by StencilTest and its Builder, so code can read the six stencil
       * settings from either; each hasX reports whether that field was set, and getX returns 0
       * when it was not.
       */
      public interface StencilTestOrBuilder extends MessageLiteOrBuilder {

         boolean hasFunc();

         int getFunc();

         boolean hasRef();

         int getRef();

         boolean hasMask();

         int getMask();

         boolean hasSfail();

         int getSfail();

         boolean hasDpfail();

         int getDpfail();

         boolean hasDppass();

         int getDppass();
      }

      /**
       * Holds six int32 stencil settings with field numbers 1 to 6, all required: isInitialized(),
       * build() and buildParsed() reject a value missing any one of them. Material carries it as
       * its optional field 10.
       */
      public static final class StencilTest extends
            GeneratedMessageLite implements StencilTestOrBuilder {
         // Use StencilTest.newBuilder() to construct.
         private StencilTest(Builder builder) {
            super(builder);
         }

         /**
          * Only the static block calls this, building the default instance whose fields
          * initFields() then zeroes.
          */
         private StencilTest(boolean noInit) {}

         /**
          * Returned by getDefaultInstance() and used by builders as the value meaning unset; it is
          * never changed after the static block runs.
          */
         private static final StencilTest defaultInstance;

         public static StencilTest getDefaultInstance() {
            return defaultInstance;
         }

         public StencilTest getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public StencilTest getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Presence bits in field-number order: 0x01 func, 0x02 ref, 0x04 mask, 0x08 sfail, 0x10
          * dpfail, 0x20 dppass. A message with only func and mask set holds 0x05, and one with all
          * six set holds 0x3F.
          */
         private int bitField0_;
         /**
          * Field numbers on the wire; the tag for field n is (n << 3) | 0 for these varint fields,
          * so func uses tag 8.
          */
         public static final int FUNC_FIELD_NUMBER = 1;
         private int func_;

         /**
          * Presence is read from the bit, not from the value, so a field explicitly set to 0 still
          * reports true here.
          */
         public boolean hasFunc() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         /**
          * Returns the stored value, which is 0 when the field was never set, since both the
          * builder and initFields() start from 0.
          */
         public int getFunc() {
            return func_;
         }

         public static final int REF_FIELD_NUMBER = 2;
         private int ref_;

         public boolean hasRef() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         public int getRef() {
            return ref_;
         }

         public static final int MASK_FIELD_NUMBER = 3;
         private int mask_;

         public boolean hasMask() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public int getMask() {
            return mask_;
         }

         public static final int SFAIL_FIELD_NUMBER = 4;
         private int sfail_;

         public boolean hasSfail() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         public int getSfail() {
            return sfail_;
         }

         public static final int DPFAIL_FIELD_NUMBER = 5;
         private int dpfail_;

         public boolean hasDpfail() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
         }

         public int getDpfail() {
            return dpfail_;
         }

         public static final int DPPASS_FIELD_NUMBER = 6;
         private int dppass_;

         public boolean hasDppass() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
         }

         public int getDppass() {
            return dppass_;
         }

         /**
          * Gives the default instance zero for each field while leaving bitField0_ at 0, so its
          * has-methods all report false.
          */
         private void initFields() {
            func_ = 0;
            ref_ = 0;
            mask_ = 0;
            sfail_ = 0;
            dpfail_ = 0;
            dppass_ = 0;
         }
         /**
          * Cache for isInitialized(): -1 means not yet computed, 0 means a required field is
          * missing and 1 means complete; the message does not change after it is built, so the
          * first answer stays valid.
          */
         private byte memoizedIsInitialized = -1;
         /**
          * Reports whether all six required fields are present, checking them in field order and
          * caching the result on the first call.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            // Stops at the first missing field; for a message with only func and ref set, the mask
            // check fails and 0 is cached.
            if (!hasFunc()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasRef()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasMask()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasSfail()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasDpfail()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasDppass()) {
               memoizedIsInitialized = 0;
               return false;
            }
            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes each present field as a one-byte tag followed by its varint value, in
          * field-number order; unset fields are left out even though their getters return 0.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills the size cache before any bytes are written, so the size used by an enclosing
            // writeMessage and the bytes written here come from the same computation.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               // For func set to 5 this emits the tag byte 8 (field 1, varint) and then the single
               // byte 5.
               output.writeInt32(1, func_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeInt32(2, ref_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               output.writeInt32(3, mask_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               output.writeInt32(4, sfail_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
               output.writeInt32(5, dpfail_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
               output.writeInt32(6, dppass_);
            }
         }

         /**
          * Cache for getSerializedSize(); -1 means not yet computed.
          */
         private int memoizedSerializedSize = -1;
         /**
          * Sums the encoded length of each present field; func = 1 and ref = 300 give 2 + 3 = 5
          * bytes, since 300 needs two varint bytes. A negative int32 is sign-extended to ten
          * varint bytes, so func = -1 alone costs 11.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeInt32Size(1, func_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeInt32Size(2, ref_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeInt32Size(3, mask_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               size += CodedOutputStream
                     .computeInt32Size(4, sfail_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
               size += CodedOutputStream
                     .computeInt32Size(5, dpfail_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
               size += CodedOutputStream
                     .computeInt32Size(6, dppass_);
            }
            memoizedSerializedSize = size;
            return size;
         }

         /**
          * Java serialization defers to the base message class's writeReplace, so an instance is
          * not serialized through its Java fields.
          */
         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Merges the bytes into a fresh builder and finishes with buildParsed(), so input missing
          * a required field fails as InvalidProtocolBufferException instead of an unchecked
          * exception.
          */
         public static StencilTest parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         /**
          * Same as the overload above; the registry is passed through to the merge, though this
          * message declares no extensions.
          */
         public static StencilTest parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Parses a whole array as one message; trailing bytes belonging to unknown fields are
          * skipped by the builder's merge.
          */
         public static StencilTest parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static StencilTest parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Reads the stream to its end as a single message, so the stream must hold nothing after
          * it; use parseDelimitedFrom for several messages in a row.
          */
         public static StencilTest parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static StencilTest parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Reads a varint length prefix and then exactly that many bytes; mergeDelimitedFrom
          * returns false when the stream is already at its end, and this method then returns null
          * rather than throwing.
          */
         public static StencilTest parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         /**
          * Registry-taking version of the delimited read; a null return likewise means no message
          * was left in the stream.
          */
         public static StencilTest parseDelimitedFrom(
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
         /**
          * Reads from an already positioned CodedInputStream up to its end or current limit.
          */
         public static StencilTest parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static StencilTest parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            // No cast is needed here because this Builder's own mergeFrom(CodedInputStream,
            // ExtensionRegistryLite) already returns Builder.
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder with no presence bits set.
          */
         public static Builder newBuilder() { return Builder.create(); }
         /**
          * Satisfies the MessageLite interface type while newBuilderForType_2 gives callers the
          * concrete Builder.
          */
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         /**
          * Starts a builder holding copies of the fields that are set in prototype; passing the
          * default instance yields an empty builder.
          */
         public static Builder newBuilder(StencilTest prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         /**
          * Gives a builder seeded from this message; changing it does not touch this message.
          */
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of StencilTest with the same fields and its own presence mask.
          * Setters set a value and its bit, clearers reset both, and buildPartial_2 copies
          * everything into a new StencilTest, so the builder can keep changing after a build
          * without affecting earlier results.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  StencilTest, Builder>
               implements StencilTestOrBuilder {
            /**
             * Same bit layout as the message's mask: bit 0x01 for func up to 0x20 for dppass.
             */
            private int bitField0_;

            /**
             * The builder keeps no nested builders, so the initialization hook it calls does
             * nothing.
             */
            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            /**
             * The only path to a new Builder, used by newBuilder() and clone_2().
             */
            private static Builder create() {
               return new Builder();
            }

            private int func_;

            public boolean hasFunc() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getFunc() {
               return func_;
            }

            /**
             * Accepts any int, including 0 and negatives, and marks the field present so it is
             * written even when the value is 0.
             */
            public Builder setFunc(int value) {
               bitField0_ |= 0x00000001;
               func_ = value;

               return this;
            }

            /**
             * Drops the presence bit and restores 0, so hasFunc() returns false and the field is
             * left out when written.
             */
            public Builder clearFunc() {
               bitField0_ = (bitField0_ & ~0x00000001);
               func_ = 0;

               return this;
            }

            private int ref_;

            public boolean hasRef() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public int getRef() {
               return ref_;
            }

            /**
             * Same pattern as setFunc, using bit 0x02.
             */
            public Builder setRef(int value) {
               bitField0_ |= 0x00000002;
               ref_ = value;

               return this;
            }

            public Builder clearRef() {
               bitField0_ = (bitField0_ & ~0x00000002);
               ref_ = 0;

               return this;
            }

            private int mask_;

            public boolean hasMask() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public int getMask() {
               return mask_;
            }

            /**
             * Same pattern as setFunc, using bit 0x04.
             */
            public Builder setMask(int value) {
               bitField0_ |= 0x00000004;
               mask_ = value;

               return this;
            }

            public Builder clearMask() {
               bitField0_ = (bitField0_ & ~0x00000004);
               mask_ = 0;

               return this;
            }

            private int sfail_;

            public boolean hasSfail() {
               return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getSfail() {
               return sfail_;
            }

            /**
             * Same pattern as setFunc, using bit 0x08.
             */
            public Builder setSfail(int value) {
               bitField0_ |= 0x00000008;
               sfail_ = value;

               return this;
            }

            public Builder clearSfail() {
               bitField0_ = (bitField0_ & ~0x00000008);
               sfail_ = 0;

               return this;
            }

            private int dpfail_;

            public boolean hasDpfail() {
               return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public int getDpfail() {
               return dpfail_;
            }

            /**
             * Same pattern as setFunc, using bit 0x10.
             */
            public Builder setDpfail(int value) {
               bitField0_ |= 0x00000010;
               dpfail_ = value;

               return this;
            }

            public Builder clearDpfail() {
               bitField0_ = (bitField0_ & ~0x00000010);
               dpfail_ = 0;

               return this;
            }

            private int dppass_;

            public boolean hasDppass() {
               return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public int getDppass() {
               return dppass_;
            }

            /**
             * Same pattern as setFunc, using bit 0x20.
             */
            public Builder setDppass(int value) {
               bitField0_ |= 0x00000020;
               dppass_ = value;

               return this;
            }

            public Builder clearDppass() {
               bitField0_ = (bitField0_ & ~0x00000020);
               dppass_ = 0;

               return this;
            }

            /**
             * Lets the base builder clear its state, then zeroes all six values and their bits,
             * leaving the builder in the same state as a new one.
             */
            public Builder clear_2() {
               super.clear();
               func_ = 0;
               bitField0_ = (bitField0_ & ~0x00000001);
               ref_ = 0;
               bitField0_ = (bitField0_ & ~0x00000002);
               mask_ = 0;
               bitField0_ = (bitField0_ & ~0x00000004);
               sfail_ = 0;
               bitField0_ = (bitField0_ & ~0x00000008);
               dpfail_ = 0;
               bitField0_ = (bitField0_ & ~0x00000010);
               dppass_ = 0;
               bitField0_ = (bitField0_ & ~0x00000020);

               return this;
            }

            /**
             * Public clear() delegates so both entry points share one reset path.
             */
            @Override
            public Builder clear() {
               return clear_2();
            }

            /**
             * The Object-level clone returns this Builder type by delegating to clone_2.
             */
            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots the current state with buildPartial_2, which skips the required-field
             * check, and merges it into a new builder; an incomplete builder can therefore still
             * be cloned.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            /**
             * Builder-side default lookup; returns the same shared StencilTest default instance as
             * the message class.
             */
            @Override
            public StencilTest getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public StencilTest getDefaultInstanceForType_2() {
               return StencilTest.getDefaultInstance();
            }

            /**
             * Throws the unchecked UninitializedMessageException when any of the six fields is
             * missing; a builder with only func and ref set fails here.
             */
            public StencilTest build() {
               StencilTest result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            /**
             * Used by the parse methods: the same completeness check, but the failure is rethrown
             * as the checked InvalidProtocolBufferException that parseFrom declares.
             */
            private StencilTest buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               StencilTest result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            /**
             * Interface-typed entry that returns the same object as buildPartial_2.
             */
            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * Copies all six values whether or not they are set, and carries each presence bit
             * over one by one; here the message and builder masks share a layout, so to_bitField0_
             * ends up equal to bitField0_.
             */
            public StencilTest buildPartial_2() {
               StencilTest result = new StencilTest(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.func_ = func_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.ref_ = ref_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.mask_ = mask_;
               if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                  to_bitField0_ |= 0x00000008;
               }
               result.sfail_ = sfail_;
               if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                  to_bitField0_ |= 0x00000010;
               }
               result.dpfail_ = dpfail_;
               if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                  to_bitField0_ |= 0x00000020;
               }
               result.dppass_ = dppass_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Copies only the fields set in other, overwriting ours; fields other lacks keep their
             * values. With ours func = 1, ref = 2 and other holding only func = 7, the result is
             * func = 7, ref = 2. The default instance has nothing set, so it returns at once.
             */
            public Builder mergeFrom(StencilTest other) {
               if (other == StencilTest.getDefaultInstance()) return this;
               if (other.hasFunc()) {
                  setFunc(other.getFunc());
               }
               if (other.hasRef()) {
                  setRef(other.getRef());
               }
               if (other.hasMask()) {
                  setMask(other.getMask());
               }
               if (other.hasSfail()) {
                  setSfail(other.getSfail());
               }
               if (other.hasDpfail()) {
                  setDpfail(other.getDpfail());
               }
               if (other.hasDppass()) {
                  setDppass(other.getDppass());
               }
               return this;
            }

            /**
             * Unlike the message version, the answer is not cached, since the builder can change
             * between calls.
             */
            public final boolean isInitialized() {
               if (!hasFunc()) {

                  return false;
               }
               if (!hasRef()) {

                  return false;
               }
               if (!hasMask()) {

                  return false;
               }
               if (!hasSfail()) {

                  return false;
               }
               if (!hasDpfail()) {

                  return false;
               }
               if (!hasDppass()) {

                  return false;
               }
               return true;
            }

            /**
             * Reads tags until the input ends. Each tag is (field number << 3) | wire type, so 8,
             * 16, 24, 32, 40 and 48 are fields 1 to 6 as varints; a field seen twice keeps the
             * last value read.
             */
            public Builder mergeFrom(
                  com.google.protobuf.CodedInputStream input,
                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                  throws java.io.IOException {
               while (true) {
                  int tag = input.readTag();
                  switch (tag) {
                     // readTag() gives 0 at the end of the input or at the current limit, which
                     // ends this message.
                     case 0:

                        return this;
                     // Unrecognized tags, including a known field number with an unexpected wire
                     // type, are skipped by parseUnknownField; it returns false on an end-group
                     // tag, which also ends the message.
                     default: {
                        if (!parseUnknownField(input, extensionRegistry, tag)) {

                           return this;
                        }
                        break;
                     }
                     case 8: {
                        bitField0_ |= 0x00000001;
                        func_ = input.readInt32();
                        break;
                     }
                     case 16: {
                        bitField0_ |= 0x00000002;
                        ref_ = input.readInt32();
                        break;
                     }
                     case 24: {
                        bitField0_ |= 0x00000004;
                        mask_ = input.readInt32();
                        break;
                     }
                     case 32: {
                        bitField0_ |= 0x00000008;
                        sfail_ = input.readInt32();
                        break;
                     }
                     case 40: {
                        bitField0_ |= 0x00000010;
                        dpfail_ = input.readInt32();
                        break;
                     }
                     case 48: {
                        bitField0_ |= 0x00000020;
                        dppass_ = input.readInt32();
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Builds the shared default instance once, when the class loads, before any
            // getDefaultInstance() call can return it.
            defaultInstance = new StencilTest(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Read-only view shared by TextureRef and its Builder; getMd5 returns "" and getTexture
       * returns the Texture default instance when unset.
       */
      public interface TextureRefOrBuilder extends MessageLiteOrBuilder {

         boolean hasEncoding();

         int getEncoding();

         boolean hasMd5();

         String getMd5();

         boolean hasTexture();

         Texture getTexture();

         boolean hasPrecision();

         int getPrecision();
      }

      /**
       * References a texture by an int32 encoding (1), an md5 string (2), an embedded Texture (3)
       * and an int32 precision (4). Encoding and precision are required; an embedded Texture is
       * checked for completeness only when one is present.
       */
      public static final class TextureRef extends
            GeneratedMessageLite implements TextureRefOrBuilder {
         // Use TextureRef.newBuilder() to construct.
         private TextureRef(Builder builder) {
            super(builder);
         }

         private TextureRef(boolean noInit) {}

         private static final TextureRef defaultInstance;

         public static TextureRef getDefaultInstance() {
            return defaultInstance;
         }

         public TextureRef getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public TextureRef getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Presence bits: 0x01 encoding, 0x02 md5, 0x04 texture, 0x08 precision.
          */
         private int bitField0_;
         public static final int ENCODING_FIELD_NUMBER = 1;
         private int encoding_;

         public boolean hasEncoding() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         public int getEncoding() {
            return encoding_;
         }

         public static final int MD5_FIELD_NUMBER = 2;
         /**
          * Holds either a String or a ByteString: parsing stores the raw bytes, and getMd5 and
          * getMd5Bytes switch the stored form as needed, so the same field can be read as text and
          * written as bytes without converting each time.
          */
         private Object md5_;

         public boolean hasMd5() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         /**
          * Returns the text form; stored bytes are decoded as UTF-8, and the decoded String
          * replaces them only when the bytes are valid UTF-8, so invalid input keeps its original
          * bytes for writing back.
          */
         public String getMd5() {
            Object ref = md5_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  md5_ = s;
               }
               return s;
            }
         }

         /**
          * Encodes a stored String to UTF-8 once and keeps the bytes, so getSerializedSize() and
          * writeTo() use the same ByteString without encoding twice.
          */
         private com.google.protobuf.ByteString getMd5Bytes() {
            Object ref = md5_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               md5_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         public static final int TEXTURE_FIELD_NUMBER = 3;
         /**
          * Points at the Texture default instance when unset, never at null, so getTexture() can
          * be called without a presence check.
          */
         private Texture texture_;

         public boolean hasTexture() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public Texture getTexture() {
            return texture_;
         }

         public static final int PRECISION_FIELD_NUMBER = 4;
         /**
          * Required int32; a TextureRef without it fails isInitialized() even when everything else
          * is set.
          */
         private int precision_;

         public boolean hasPrecision() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         public int getPrecision() {
            return precision_;
         }

         /**
          * Default instance values: 0 for both ints, "" for md5 and the Texture default instance
          * for texture.
          */
         private void initFields() {
            encoding_ = 0;
            md5_ = "";
            texture_ = Texture.getDefaultInstance();
            precision_ = 0;
         }
         private byte memoizedIsInitialized = -1;
         /**
          * Requires encoding and precision, then checks the embedded Texture only when its bit is
          * set. With encoding and precision set and no texture the result is true; adding a
          * Texture missing its width makes it false.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasEncoding()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasPrecision()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (hasTexture()) {
               if (!getTexture().isInitialized()) {
                  memoizedIsInitialized = 0;
                  return false;
               }
            }
            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes present fields in field-number order: encoding and precision as varints, md5 as
          * length-prefixed bytes and texture as a nested message prefixed by its size.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills this message's size cache before writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               output.writeInt32(1, encoding_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeBytes(2, getMd5Bytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               // writeMessage writes the Texture's size as a length prefix and then its fields, so
               // its size must describe the same bytes.
               output.writeMessage(3, texture_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               output.writeInt32(4, precision_);
            }
         }

         private int memoizedSerializedSize = -1;
         /**
          * Sums the present fields' encoded lengths; a 32-character md5 adds 1 tag byte + 1 length
          * byte + 32 = 34 bytes, and encoding = 1 adds 2 more.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeInt32Size(1, encoding_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeBytesSize(2, getMd5Bytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeMessageSize(3, texture_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               size += CodedOutputStream
                     .computeInt32Size(4, precision_);
            }
            memoizedSerializedSize = size;
            return size;
         }

         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Parses a whole ByteString; a TextureRef missing encoding or precision, or whose
          * embedded Texture is incomplete, fails with InvalidProtocolBufferException.
          */
         public static TextureRef parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static TextureRef parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static TextureRef parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static TextureRef parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static TextureRef parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static TextureRef parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Returns null when the stream holds no further message, and otherwise reads exactly one
          * length-prefixed TextureRef.
          */
         public static TextureRef parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         public static TextureRef parseDelimitedFrom(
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
         public static TextureRef parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static TextureRef parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder.
          */
         public static Builder newBuilder() { return Builder.create(); }
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         /**
          * Seeds a builder from prototype; its embedded Texture, when present, is merged in
          * through mergeTexture rather than copied field by field here.
          */
         public static Builder newBuilder(TextureRef prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of TextureRef; it holds md5 as a String or ByteString and the
          * embedded Texture as an already built, immutable message rather than a nested builder.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  TextureRef, Builder>
               implements TextureRefOrBuilder {
            /**
             * Same layout as the message mask: 0x01 encoding, 0x02 md5, 0x04 texture, 0x08
             * precision.
             */
            private int bitField0_;

            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
               return new Builder();
            }

            private int encoding_;

            public boolean hasEncoding() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getEncoding() {
               return encoding_;
            }

            /**
             * Accepts any int and marks encoding present; 0 counts as set.
             */
            public Builder setEncoding(int value) {
               bitField0_ |= 0x00000001;
               encoding_ = value;

               return this;
            }

            public Builder clearEncoding() {
               bitField0_ = (bitField0_ & ~0x00000001);
               encoding_ = 0;

               return this;
            }

            /**
             * Starts as "" so getMd5() never returns null even before a value is set.
             */
            private Object md5_ = "";

            public boolean hasMd5() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String form without a validity check, so
             * later calls return the String directly.
             */
            public String getMd5() {
               Object ref = md5_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  md5_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null with NullPointerException; an empty string is accepted and still marks
             * md5 as present.
             */
            public Builder setMd5(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000002;
               md5_ = value;

               return this;
            }

            /**
             * Restores the default instance's md5, which initFields made "", and drops the
             * presence bit.
             */
            public Builder clearMd5() {
               bitField0_ = (bitField0_ & ~0x00000002);
               md5_ = getDefaultInstance().getMd5();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes without decoding; unlike the public
             * setter it does not return the builder.
             */
            void setMd5(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000002;
               md5_ = value;

            }

            /**
             * Starts at the Texture default instance so getTexture() returns a usable value before
             * anything is set.
             */
            private Texture texture_ = Texture.getDefaultInstance();

            public boolean hasTexture() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public Texture getTexture() {
               return texture_;
            }

            /**
             * Replaces any earlier Texture outright; to combine fields from two textures use
             * mergeTexture instead.
             */
            public Builder setTexture(Texture value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               texture_ = value;

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * Builds the given builder with build(), so a Texture.Builder missing a required field
             * throws here, and a null argument fails at that call.
             */
            public Builder setTexture(
                  Texture.Builder builderForValue) {
               texture_ = builderForValue.build();

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * When a non-default Texture is already set, merges value into it field by field;
             * otherwise value simply becomes the texture. With a set texture of width 256 and
             * value holding only height 128, the result has width 256 and height 128.
             */
            public Builder mergeTexture(Texture value) {
               if (((bitField0_ & 0x00000004) == 0x00000004) &&
                     texture_ != Texture.getDefaultInstance()) {
                  texture_ =
                        Texture.newBuilder(texture_)
                           .mergeFrom(value)
                           .buildPartial_2();
               } else {
                  texture_ = value;
               }

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * Resets to the Texture default instance and drops the bit, so the texture is left out
             * when written.
             */
            public Builder clearTexture() {
               texture_ = Texture.getDefaultInstance();

               bitField0_ = (bitField0_ & ~0x00000004);
               return this;
            }

            private int precision_;

            public boolean hasPrecision() {
               return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getPrecision() {
               return precision_;
            }

            public Builder setPrecision(int value) {
               bitField0_ |= 0x00000008;
               precision_ = value;

               return this;
            }

            public Builder clearPrecision() {
               bitField0_ = (bitField0_ & ~0x00000008);
               precision_ = 0;

               return this;
            }

            /**
             * Resets all four fields to their defaults and clears each bit, after the base builder
             * clears its own state.
             */
            public Builder clear_2() {
               super.clear();
               encoding_ = 0;
               bitField0_ = (bitField0_ & ~0x00000001);
               md5_ = "";
               bitField0_ = (bitField0_ & ~0x00000002);
               texture_ = Texture.getDefaultInstance();
               bitField0_ = (bitField0_ & ~0x00000004);
               precision_ = 0;
               bitField0_ = (bitField0_ & ~0x00000008);

               return this;
            }

            @Override
            public Builder clear() {
               return clear_2();
            }

            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots with buildPartial_2, so a builder still missing required fields can be
             * cloned without an exception.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            @Override
            public TextureRef getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public TextureRef getDefaultInstanceForType_2() {
               return TextureRef.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException if encoding or precision is missing or the
             * embedded Texture is incomplete.
             */
            public TextureRef build() {
               TextureRef result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            /**
             * Parse-path build; the same check surfaces as InvalidProtocolBufferException.
             */
            private TextureRef buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               TextureRef result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * The new message shares the md5 object and the Texture reference with the builder;
             * String, ByteString and built Texture values are not changed in place by this class,
             * so sharing them is how values are handed over.
             */
            public TextureRef buildPartial_2() {
               TextureRef result = new TextureRef(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.encoding_ = encoding_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.md5_ = md5_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.texture_ = texture_;
               if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                  to_bitField0_ |= 0x00000008;
               }
               result.precision_ = precision_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Copies set fields from other; scalars and md5 overwrite ours, while the embedded
             * Texture goes through mergeTexture so fields set only on our side survive.
             */
            public Builder mergeFrom(TextureRef other) {
               if (other == TextureRef.getDefaultInstance()) return this;
               if (other.hasEncoding()) {
                  setEncoding(other.getEncoding());
               }
               if (other.hasMd5()) {
                  setMd5(other.getMd5());
               }
               if (other.hasTexture()) {
                  mergeTexture(other.getTexture());
               }
               if (other.hasPrecision()) {
                  setPrecision(other.getPrecision());
               }
               return this;
            }

            /**
             * Same rules as the message check, recomputed on each call because the builder can
             * change.
             */
            public final boolean isInitialized() {
               if (!hasEncoding()) {

                  return false;
               }
               if (!hasPrecision()) {

                  return false;
               }
               if (hasTexture()) {
                  if (!getTexture().isInitialized()) {

                     return false;
                  }
               }
               return true;
            }

            /**
             * Tag 8 is encoding, 18 is md5 ((2 << 3) | 2, length-delimited), 26 is the embedded
             * Texture and 32 is precision; a zero tag ends the message.
             */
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
                     case 8: {
                        bitField0_ |= 0x00000001;
                        encoding_ = input.readInt32();
                        break;
                     }
                     // Stores the raw bytes; they are decoded only when getMd5() is called.
                     case 18: {
                        bitField0_ |= 0x00000002;
                        md5_ = input.readBytes();
                        break;
                     }
                     // Seeds the sub-builder with any Texture already read, so a texture field
                     // that appears twice in the input merges instead of replacing. buildPartial_2
                     // skips the completeness check here; buildParsed() checks the whole
                     // TextureRef later.
                     case 26: {
                        Texture.Builder subBuilder = Texture.newBuilder();
                        if (hasTexture()) {
                           subBuilder.mergeFrom(getTexture());
                        }
                        input.readMessage(subBuilder, extensionRegistry);
                        setTexture(subBuilder.buildPartial_2());
                        break;
                     }
                     case 32: {
                        bitField0_ |= 0x00000008;
                        precision_ = input.readInt32();
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Creates the shared default instance when the class loads.
            defaultInstance = new TextureRef(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Read-only view shared by Texture and its Builder; getImageData returns an empty ByteString
       * when unset.
       */
      public interface TextureOrBuilder extends MessageLiteOrBuilder {

         boolean hasType();

         int getType();

         boolean hasWrap();

         int getWrap();

         boolean hasWidth();

         int getWidth();

         boolean hasHeight();

         int getHeight();

         boolean hasMipmap();

         boolean getMipmap();

         boolean hasLoadPriority();

         int getLoadPriority();

         boolean hasImageFormat();

         int getImageFormat();

         boolean hasImageData();

         com.google.protobuf.ByteString getImageData();
      }

      /**
       * Describes a texture image with eight required fields: int32 type (1), wrap (2), width (3),
       * height (4), bool mipmap (5), int32 loadPriority (6), int32 imageFormat (7) and bytes
       * imageData (8). A Texture missing any one of them fails isInitialized().
       */
      public static final class Texture extends
            GeneratedMessageLite implements TextureOrBuilder {
         // Use Texture.newBuilder() to construct.
         private Texture(Builder builder) {
            super(builder);
         }

         private Texture(boolean noInit) {}

         private static final Texture defaultInstance;

         public static Texture getDefaultInstance() {
            return defaultInstance;
         }

         public Texture getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public Texture getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Presence bits from 0x01 for type to 0x80 for imageData, in field-number order; a fully
          * set Texture holds 0xFF.
          */
         private int bitField0_;
         public static final int TYPE_FIELD_NUMBER = 1;
         private int type_;

         public boolean hasType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         public int getType() {
            return type_;
         }

         public static final int WRAP_FIELD_NUMBER = 2;
         private int wrap_;

         public boolean hasWrap() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         public int getWrap() {
            return wrap_;
         }

         public static final int WIDTH_FIELD_NUMBER = 3;
         private int width_;

         public boolean hasWidth() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public int getWidth() {
            return width_;
         }

         public static final int HEIGHT_FIELD_NUMBER = 4;
         private int height_;

         public boolean hasHeight() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         public int getHeight() {
            return height_;
         }

         public static final int MIPMAP_FIELD_NUMBER = 5;
         /**
          * Stored as a bool and written as a one-byte varint, so only 0 and 1 appear on the wire.
          */
         private boolean mipmap_;

         public boolean hasMipmap() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
         }

         public boolean getMipmap() {
            return mipmap_;
         }

         public static final int LOAD_PRIORITY_FIELD_NUMBER = 6;
         private int loadPriority_;

         public boolean hasLoadPriority() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
         }

         public int getLoadPriority() {
            return loadPriority_;
         }

         public static final int IMAGE_FORMAT_FIELD_NUMBER = 7;
         private int imageFormat_;

         public boolean hasImageFormat() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
         }

         public int getImageFormat() {
            return imageFormat_;
         }

         public static final int IMAGE_DATA_FIELD_NUMBER = 8;
         /**
          * Immutable byte string; it is the EMPTY constant when unset and is shared, not copied,
          * between builder and message.
          */
         private com.google.protobuf.ByteString imageData_;

         public boolean hasImageData() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
         }

         public com.google.protobuf.ByteString getImageData() {
            return imageData_;
         }

         /**
          * Default values: zeros, false for mipmap and an empty byte string for imageData.
          */
         private void initFields() {
            type_ = 0;
            wrap_ = 0;
            width_ = 0;
            height_ = 0;
            mipmap_ = false;
            loadPriority_ = 0;
            imageFormat_ = 0;
            imageData_ = com.google.protobuf.ByteString.EMPTY;
         }
         private byte memoizedIsInitialized = -1;
         /**
          * All eight fields must be present; an imageData explicitly set to empty bytes counts as
          * present, while one never set does not.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasType()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasWrap()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasWidth()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasHeight()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasMipmap()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasLoadPriority()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasImageFormat()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (!hasImageData()) {
               memoizedIsInitialized = 0;
               return false;
            }
            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes present fields in field-number order: seven varints, then the image bytes with a
          * length prefix.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills this message's size cache before writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               output.writeInt32(1, type_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeInt32(2, wrap_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               output.writeInt32(3, width_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               output.writeInt32(4, height_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
               output.writeBool(5, mipmap_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
               output.writeInt32(6, loadPriority_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
               output.writeInt32(7, imageFormat_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
               // Writes the tag 66, the byte count as a varint and then the raw image bytes.
               output.writeBytes(8, imageData_);
            }
         }

         private int memoizedSerializedSize = -1;
         /**
          * Sums the present fields' encoded lengths; width = 512 takes 1 tag byte + 2 varint bytes
          * = 3, and 1000 bytes of image data take 1 + 2 + 1000 = 1003.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeInt32Size(1, type_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeInt32Size(2, wrap_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeInt32Size(3, width_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               size += CodedOutputStream
                     .computeInt32Size(4, height_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
               size += CodedOutputStream
                     .computeBoolSize(5, mipmap_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
               size += CodedOutputStream
                     .computeInt32Size(6, loadPriority_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
               size += CodedOutputStream
                     .computeInt32Size(7, imageFormat_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
               size += CodedOutputStream
                     .computeBytesSize(8, imageData_);
            }
            memoizedSerializedSize = size;
            return size;
         }

         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Parses a whole ByteString and fails with InvalidProtocolBufferException if any of the
          * eight fields is absent.
          */
         public static Texture parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static Texture parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static Texture parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static Texture parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static Texture parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static Texture parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Returns null when the stream holds no further message; otherwise reads one
          * length-prefixed Texture.
          */
         public static Texture parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         public static Texture parseDelimitedFrom(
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
         public static Texture parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static Texture parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder.
          */
         public static Builder newBuilder() { return Builder.create(); }
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         public static Builder newBuilder(Texture prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of Texture with the same eight fields and presence bits.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  Texture, Builder>
               implements TextureOrBuilder {
            /**
             * Same layout as the message mask, 0x01 for type through 0x80 for imageData.
             */
            private int bitField0_;

            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
               return new Builder();
            }

            private int type_;

            public boolean hasType() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getType() {
               return type_;
            }

            public Builder setType(int value) {
               bitField0_ |= 0x00000001;
               type_ = value;

               return this;
            }

            public Builder clearType() {
               bitField0_ = (bitField0_ & ~0x00000001);
               type_ = 0;

               return this;
            }

            private int wrap_;

            public boolean hasWrap() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public int getWrap() {
               return wrap_;
            }

            public Builder setWrap(int value) {
               bitField0_ |= 0x00000002;
               wrap_ = value;

               return this;
            }

            public Builder clearWrap() {
               bitField0_ = (bitField0_ & ~0x00000002);
               wrap_ = 0;

               return this;
            }

            private int width_;

            public boolean hasWidth() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public int getWidth() {
               return width_;
            }

            public Builder setWidth(int value) {
               bitField0_ |= 0x00000004;
               width_ = value;

               return this;
            }

            public Builder clearWidth() {
               bitField0_ = (bitField0_ & ~0x00000004);
               width_ = 0;

               return this;
            }

            private int height_;

            public boolean hasHeight() {
               return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getHeight() {
               return height_;
            }

            public Builder setHeight(int value) {
               bitField0_ |= 0x00000008;
               height_ = value;

               return this;
            }

            public Builder clearHeight() {
               bitField0_ = (bitField0_ & ~0x00000008);
               height_ = 0;

               return this;
            }

            private boolean mipmap_;

            public boolean hasMipmap() {
               return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public boolean getMipmap() {
               return mipmap_;
            }

            /**
             * Marks mipmap present even when the value is false, so false is written explicitly.
             */
            public Builder setMipmap(boolean value) {
               bitField0_ |= 0x00000010;
               mipmap_ = value;

               return this;
            }

            public Builder clearMipmap() {
               bitField0_ = (bitField0_ & ~0x00000010);
               mipmap_ = false;

               return this;
            }

            private int loadPriority_;

            public boolean hasLoadPriority() {
               return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public int getLoadPriority() {
               return loadPriority_;
            }

            public Builder setLoadPriority(int value) {
               bitField0_ |= 0x00000020;
               loadPriority_ = value;

               return this;
            }

            public Builder clearLoadPriority() {
               bitField0_ = (bitField0_ & ~0x00000020);
               loadPriority_ = 0;

               return this;
            }

            private int imageFormat_;

            public boolean hasImageFormat() {
               return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public int getImageFormat() {
               return imageFormat_;
            }

            public Builder setImageFormat(int value) {
               bitField0_ |= 0x00000040;
               imageFormat_ = value;

               return this;
            }

            public Builder clearImageFormat() {
               bitField0_ = (bitField0_ & ~0x00000040);
               imageFormat_ = 0;

               return this;
            }

            /**
             * Starts as the EMPTY constant, so getImageData() never returns null.
             */
            private com.google.protobuf.ByteString imageData_
                  = com.google.protobuf.ByteString.EMPTY;

            public boolean hasImageData() {
               return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public com.google.protobuf.ByteString getImageData() {
               return imageData_;
            }

            /**
             * Rejects null; the ByteString is stored by reference, which is enough because a
             * ByteString is not changed in place.
             */
            public Builder setImageData(com.google.protobuf.ByteString value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000080;
               imageData_ = value;

               return this;
            }

            /**
             * Restores the default instance's empty bytes and drops the bit.
             */
            public Builder clearImageData() {
               bitField0_ = (bitField0_ & ~0x00000080);
               imageData_ = getDefaultInstance().getImageData();

               return this;
            }

            /**
             * Resets all eight fields to defaults and clears each bit, after the base builder
             * clears its state.
             */
            public Builder clear_2() {
               super.clear();
               type_ = 0;
               bitField0_ = (bitField0_ & ~0x00000001);
               wrap_ = 0;
               bitField0_ = (bitField0_ & ~0x00000002);
               width_ = 0;
               bitField0_ = (bitField0_ & ~0x00000004);
               height_ = 0;
               bitField0_ = (bitField0_ & ~0x00000008);
               mipmap_ = false;
               bitField0_ = (bitField0_ & ~0x00000010);
               loadPriority_ = 0;
               bitField0_ = (bitField0_ & ~0x00000020);
               imageFormat_ = 0;
               bitField0_ = (bitField0_ & ~0x00000040);
               imageData_ = com.google.protobuf.ByteString.EMPTY;
               bitField0_ = (bitField0_ & ~0x00000080);

               return this;
            }

            @Override
            public Builder clear() {
               return clear_2();
            }

            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots with buildPartial_2 and merges the copy into a new builder, so an
             * incomplete builder can still be cloned.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            @Override
            public Texture getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public Texture getDefaultInstanceForType_2() {
               return Texture.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException unless all eight fields are set; a builder
             * missing only imageData fails.
             */
            public Texture build() {
               Texture result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            /**
             * Parse-path build; a missing field becomes InvalidProtocolBufferException.
             */
            private Texture buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               Texture result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * Copies all values and carries each presence bit across; the masks share a layout, so
             * to_bitField0_ equals bitField0_ here.
             */
            public Texture buildPartial_2() {
               Texture result = new Texture(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.type_ = type_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.wrap_ = wrap_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.width_ = width_;
               if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                  to_bitField0_ |= 0x00000008;
               }
               result.height_ = height_;
               if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                  to_bitField0_ |= 0x00000010;
               }
               result.mipmap_ = mipmap_;
               if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                  to_bitField0_ |= 0x00000020;
               }
               result.loadPriority_ = loadPriority_;
               if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                  to_bitField0_ |= 0x00000040;
               }
               result.imageFormat_ = imageFormat_;
               if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                  to_bitField0_ |= 0x00000080;
               }
               result.imageData_ = imageData_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Overwrites our fields with each one set in other and leaves the rest; with ours
             * width 64 and other holding width 128 and height 32, the result is width 128 and
             * height 32.
             */
            public Builder mergeFrom(Texture other) {
               if (other == Texture.getDefaultInstance()) return this;
               if (other.hasType()) {
                  setType(other.getType());
               }
               if (other.hasWrap()) {
                  setWrap(other.getWrap());
               }
               if (other.hasWidth()) {
                  setWidth(other.getWidth());
               }
               if (other.hasHeight()) {
                  setHeight(other.getHeight());
               }
               if (other.hasMipmap()) {
                  setMipmap(other.getMipmap());
               }
               if (other.hasLoadPriority()) {
                  setLoadPriority(other.getLoadPriority());
               }
               if (other.hasImageFormat()) {
                  setImageFormat(other.getImageFormat());
               }
               if (other.hasImageData()) {
                  setImageData(other.getImageData());
               }
               return this;
            }

            /**
             * Recomputed on each call; all eight presence bits must be set.
             */
            public final boolean isInitialized() {
               if (!hasType()) {

                  return false;
               }
               if (!hasWrap()) {

                  return false;
               }
               if (!hasWidth()) {

                  return false;
               }
               if (!hasHeight()) {

                  return false;
               }
               if (!hasMipmap()) {

                  return false;
               }
               if (!hasLoadPriority()) {

                  return false;
               }
               if (!hasImageFormat()) {

                  return false;
               }
               if (!hasImageData()) {

                  return false;
               }
               return true;
            }

            /**
             * Tags 8 to 56 in steps of 8 are fields 1 to 7 as varints and 66 is ((8 << 3) | 2) the
             * length-delimited image bytes; a repeated field keeps the last value read.
             */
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
                     case 8: {
                        bitField0_ |= 0x00000001;
                        type_ = input.readInt32();
                        break;
                     }
                     case 16: {
                        bitField0_ |= 0x00000002;
                        wrap_ = input.readInt32();
                        break;
                     }
                     case 24: {
                        bitField0_ |= 0x00000004;
                        width_ = input.readInt32();
                        break;
                     }
                     case 32: {
                        bitField0_ |= 0x00000008;
                        height_ = input.readInt32();
                        break;
                     }
                     case 40: {
                        bitField0_ |= 0x00000010;
                        // Reads a varint and treats any nonzero value as true.
                        mipmap_ = input.readBool();
                        break;
                     }
                     case 48: {
                        bitField0_ |= 0x00000020;
                        loadPriority_ = input.readInt32();
                        break;
                     }
                     case 56: {
                        bitField0_ |= 0x00000040;
                        imageFormat_ = input.readInt32();
                        break;
                     }
                     case 66: {
                        bitField0_ |= 0x00000080;
                        // Stores the bytes exactly as read; there is no size check on them.
                        imageData_ = input.readBytes();
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Creates the shared default instance when the class loads.
            defaultInstance = new Texture(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Read-only view shared by UniformValue and its Builder.
       */
      public interface UniformValueOrBuilder extends MessageLiteOrBuilder {

         boolean hasType();

         int getType();

         boolean hasComputer();

         com.google.protobuf.ByteString getComputer();

         boolean hasEnvironmental();

         boolean getEnvironmental();

         boolean hasName();

         String getName();
      }

      /**
       * Holds one uniform setting: int32 type (1), bytes computer (2), bool environmental (3) and
       * string name (4). None is required, so every UniformValue counts as initialized, and
       * Material does not check these entries.
       */
      public static final class UniformValue extends
            GeneratedMessageLite implements UniformValueOrBuilder {
         // Use UniformValue.newBuilder() to construct.
         private UniformValue(Builder builder) {
            super(builder);
         }

         private UniformValue(boolean noInit) {}

         private static final UniformValue defaultInstance;

         public static UniformValue getDefaultInstance() {
            return defaultInstance;
         }

         public UniformValue getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public UniformValue getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Presence bits: 0x01 type, 0x02 computer, 0x04 environmental, 0x08 name.
          */
         private int bitField0_;
         public static final int TYPE_FIELD_NUMBER = 1;
         private int type_;

         public boolean hasType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         public int getType() {
            return type_;
         }

         public static final int COMPUTER_FIELD_NUMBER = 2;
         /**
          * Raw bytes with EMPTY as default; unlike name it is never decoded as text.
          */
         private com.google.protobuf.ByteString computer_;

         public boolean hasComputer() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         public com.google.protobuf.ByteString getComputer() {
            return computer_;
         }

         public static final int ENVIRONMENTAL_FIELD_NUMBER = 3;
         private boolean environmental_;

         public boolean hasEnvironmental() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public boolean getEnvironmental() {
            return environmental_;
         }

         public static final int NAME_FIELD_NUMBER = 4;
         /**
          * Holds a String or, after parsing, a ByteString; getName and getNameBytes switch the
          * stored form on demand.
          */
         private Object name_;

         public boolean hasName() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         /**
          * Decodes stored bytes as UTF-8 and keeps the String only when the bytes are valid UTF-8,
          * so invalid input keeps its original bytes for writing.
          */
         public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  name_ = s;
               }
               return s;
            }
         }

         /**
          * Encodes a stored String once and keeps the bytes for sizing and writing.
          */
         private com.google.protobuf.ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               name_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         /**
          * Default values: 0, empty bytes, false and "".
          */
         private void initFields() {
            type_ = 0;
            computer_ = com.google.protobuf.ByteString.EMPTY;
            environmental_ = false;
            name_ = "";
         }
         private byte memoizedIsInitialized = -1;
         /**
          * No field is required, so after the cache check the answer is true and 1 is cached.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes present fields in field-number order; computer and name go out as
          * length-prefixed bytes.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills this message's size cache before writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               output.writeInt32(1, type_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeBytes(2, computer_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               output.writeBool(3, environmental_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               output.writeBytes(4, getNameBytes());
            }
         }

         private int memoizedSerializedSize = -1;
         /**
          * Sums the present fields' encoded lengths; name "color" adds 1 + 1 + 5 = 7 bytes and
          * environmental = true adds 2.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeInt32Size(1, type_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeBytesSize(2, computer_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeBoolSize(3, environmental_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               size += CodedOutputStream
                     .computeBytesSize(4, getNameBytes());
            }
            memoizedSerializedSize = size;
            return size;
         }

         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Parses a whole ByteString; no required-field check can fail for this type, only
          * malformed bytes.
          */
         public static UniformValue parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static UniformValue parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static UniformValue parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static UniformValue parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static UniformValue parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static UniformValue parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Returns null when the stream holds no further message.
          */
         public static UniformValue parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         public static UniformValue parseDelimitedFrom(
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
         public static UniformValue parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static UniformValue parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder.
          */
         public static Builder newBuilder() { return Builder.create(); }
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         public static Builder newBuilder(UniformValue prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of UniformValue with the same four fields and presence bits.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  UniformValue, Builder>
               implements UniformValueOrBuilder {
            private int bitField0_;

            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
               return new Builder();
            }

            private int type_;

            public boolean hasType() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getType() {
               return type_;
            }

            public Builder setType(int value) {
               bitField0_ |= 0x00000001;
               type_ = value;

               return this;
            }

            public Builder clearType() {
               bitField0_ = (bitField0_ & ~0x00000001);
               type_ = 0;

               return this;
            }

            /**
             * Starts as EMPTY, so getComputer() never returns null.
             */
            private com.google.protobuf.ByteString computer_
                  = com.google.protobuf.ByteString.EMPTY;

            public boolean hasComputer() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public com.google.protobuf.ByteString getComputer() {
               return computer_;
            }

            /**
             * Rejects null; any ByteString, including an empty one, marks computer present.
             */
            public Builder setComputer(com.google.protobuf.ByteString value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000002;
               computer_ = value;

               return this;
            }

            /**
             * Restores the default empty bytes and drops the bit.
             */
            public Builder clearComputer() {
               bitField0_ = (bitField0_ & ~0x00000002);
               computer_ = getDefaultInstance().getComputer();

               return this;
            }

            private boolean environmental_;

            public boolean hasEnvironmental() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public boolean getEnvironmental() {
               return environmental_;
            }

            /**
             * Marks environmental present even when the value is false.
             */
            public Builder setEnvironmental(boolean value) {
               bitField0_ |= 0x00000004;
               environmental_ = value;

               return this;
            }

            public Builder clearEnvironmental() {
               bitField0_ = (bitField0_ & ~0x00000004);
               environmental_ = false;

               return this;
            }

            /**
             * Starts as "" so getName() never returns null.
             */
            private Object name_ = "";

            public boolean hasName() {
               return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String form without a validity check.
             */
            public String getName() {
               Object ref = name_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  name_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; an empty string still marks name present.
             */
            public Builder setName(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000008;
               name_ = value;

               return this;
            }

            /**
             * Restores the default instance's name, "", and drops the bit.
             */
            public Builder clearName() {
               bitField0_ = (bitField0_ & ~0x00000008);
               name_ = getDefaultInstance().getName();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes without decoding and does not return the
             * builder.
             */
            void setName(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000008;
               name_ = value;

            }

            /**
             * Resets all four fields to defaults and clears each bit, after the base builder
             * clears its state.
             */
            public Builder clear_2() {
               super.clear();
               type_ = 0;
               bitField0_ = (bitField0_ & ~0x00000001);
               computer_ = com.google.protobuf.ByteString.EMPTY;
               bitField0_ = (bitField0_ & ~0x00000002);
               environmental_ = false;
               bitField0_ = (bitField0_ & ~0x00000004);
               name_ = "";
               bitField0_ = (bitField0_ & ~0x00000008);

               return this;
            }

            @Override
            public Builder clear() {
               return clear_2();
            }

            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots with buildPartial_2 and merges the copy into a new builder.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            @Override
            public UniformValue getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public UniformValue getDefaultInstanceForType_2() {
               return UniformValue.getDefaultInstance();
            }

            /**
             * The completeness check cannot fail for this type, so this only throws if
             * isInitialized changes.
             */
            public UniformValue build() {
               UniformValue result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            private UniformValue buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               UniformValue result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * Copies all four values and carries each presence bit across; the masks share a
             * layout.
             */
            public UniformValue buildPartial_2() {
               UniformValue result = new UniformValue(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.type_ = type_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.computer_ = computer_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.environmental_ = environmental_;
               if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                  to_bitField0_ |= 0x00000008;
               }
               result.name_ = name_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Overwrites our fields with each one set in other and keeps the rest; the default
             * instance is skipped by the reference check.
             */
            public Builder mergeFrom(UniformValue other) {
               if (other == UniformValue.getDefaultInstance()) return this;
               if (other.hasType()) {
                  setType(other.getType());
               }
               if (other.hasComputer()) {
                  setComputer(other.getComputer());
               }
               if (other.hasEnvironmental()) {
                  setEnvironmental(other.getEnvironmental());
               }
               if (other.hasName()) {
                  setName(other.getName());
               }
               return this;
            }

            /**
             * Nothing is required, so every builder state counts as complete.
             */
            public final boolean isInitialized() {
               return true;
            }

            /**
             * Tag 8 is type, 18 computer, 24 environmental and 34 name; a repeated field keeps the
             * last value read.
             */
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
                     case 8: {
                        bitField0_ |= 0x00000001;
                        type_ = input.readInt32();
                        break;
                     }
                     case 18: {
                        bitField0_ |= 0x00000002;
                        computer_ = input.readBytes();
                        break;
                     }
                     case 24: {
                        bitField0_ |= 0x00000004;
                        environmental_ = input.readBool();
                        break;
                     }
                     case 34: {
                        bitField0_ |= 0x00000008;
                        // Stores the raw bytes; they are decoded only when getName() is called.
                        name_ = input.readBytes();
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Creates the shared default instance when the class loads.
            defaultInstance = new UniformValue(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Read-only view shared by ShaderRef and its Builder; string getters return "" and getShader
       * returns the Shader default instance when unset.
       */
      public interface ShaderRefOrBuilder extends MessageLiteOrBuilder {

         boolean hasEncoding();

         int getEncoding();

         boolean hasMd5();

         String getMd5();

         boolean hasShader();

         Shader getShader();

         boolean hasName();

         String getName();
      }

      /**
       * References a shader by a required int32 encoding (1), an optional md5 string (2), an
       * optional embedded Shader (3) and an optional name (4). An embedded Shader is checked for
       * completeness only when present.
       */
      public static final class ShaderRef extends
            GeneratedMessageLite implements ShaderRefOrBuilder {
         // Use ShaderRef.newBuilder() to construct.
         private ShaderRef(Builder builder) {
            super(builder);
         }

         private ShaderRef(boolean noInit) {}

         private static final ShaderRef defaultInstance;

         public static ShaderRef getDefaultInstance() {
            return defaultInstance;
         }

         public ShaderRef getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public ShaderRef getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Presence bits: 0x01 encoding, 0x02 md5, 0x04 shader, 0x08 name.
          */
         private int bitField0_;
         public static final int ENCODING_FIELD_NUMBER = 1;
         private int encoding_;

         public boolean hasEncoding() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         public int getEncoding() {
            return encoding_;
         }

         public static final int MD5_FIELD_NUMBER = 2;
         /**
          * Holds a String or, after parsing, a ByteString; the two accessors below switch the
          * stored form on demand.
          */
         private Object md5_;

         public boolean hasMd5() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         /**
          * Decodes stored bytes as UTF-8 and keeps the String only when the bytes are valid UTF-8.
          */
         public String getMd5() {
            Object ref = md5_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  md5_ = s;
               }
               return s;
            }
         }

         /**
          * Encodes a stored String once and keeps the bytes for sizing and writing.
          */
         private com.google.protobuf.ByteString getMd5Bytes() {
            Object ref = md5_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               md5_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         public static final int SHADER_FIELD_NUMBER = 3;
         /**
          * Points at the Shader default instance when unset, never at null.
          */
         private Shader shader_;

         public boolean hasShader() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public Shader getShader() {
            return shader_;
         }

         public static final int NAME_FIELD_NUMBER = 4;
         private Object name_;

         public boolean hasName() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         /**
          * Same decoding and caching rule as getMd5, applied to name.
          */
         public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  name_ = s;
               }
               return s;
            }
         }

         /**
          * Same encoding and caching rule as getMd5Bytes, applied to name.
          */
         private com.google.protobuf.ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               name_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         /**
          * Default values: 0, "", the Shader default instance and "".
          */
         private void initFields() {
            encoding_ = 0;
            md5_ = "";
            shader_ = Shader.getDefaultInstance();
            name_ = "";
         }
         private byte memoizedIsInitialized = -1;
         /**
          * Requires encoding; a present Shader must also be complete, which in turn needs each of
          * its Uniforms to have type and name. With only encoding set the result is true.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasEncoding()) {
               memoizedIsInitialized = 0;
               return false;
            }
            if (hasShader()) {
               if (!getShader().isInitialized()) {
                  memoizedIsInitialized = 0;
                  return false;
               }
            }
            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes present fields in field-number order; the embedded Shader goes out as a nested
          * message whose size prefix comes from its own cached size.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills this message's size cache before writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               output.writeInt32(1, encoding_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeBytes(2, getMd5Bytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               output.writeMessage(3, shader_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               output.writeBytes(4, getNameBytes());
            }
         }

         private int memoizedSerializedSize = -1;
         /**
          * Sums the present fields' encoded lengths; encoding = 2 adds 2 bytes and name "base"
          * adds 1 + 1 + 4 = 6.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeInt32Size(1, encoding_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeBytesSize(2, getMd5Bytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeMessageSize(3, shader_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
               size += CodedOutputStream
                     .computeBytesSize(4, getNameBytes());
            }
            memoizedSerializedSize = size;
            return size;
         }

         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Parses a whole ByteString and fails if encoding is absent or an embedded Shader is
          * incomplete.
          */
         public static ShaderRef parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static ShaderRef parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static ShaderRef parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static ShaderRef parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static ShaderRef parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static ShaderRef parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Returns null when the stream holds no further message.
          */
         public static ShaderRef parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         public static ShaderRef parseDelimitedFrom(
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
         public static ShaderRef parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static ShaderRef parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder.
          */
         public static Builder newBuilder() { return Builder.create(); }
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         public static Builder newBuilder(ShaderRef prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of ShaderRef; it holds the embedded Shader as a built message and
          * the strings as String or ByteString.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  ShaderRef, Builder>
               implements ShaderRefOrBuilder {
            private int bitField0_;

            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
               return new Builder();
            }

            private int encoding_;

            public boolean hasEncoding() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getEncoding() {
               return encoding_;
            }

            /**
             * Accepts any int and marks encoding present.
             */
            public Builder setEncoding(int value) {
               bitField0_ |= 0x00000001;
               encoding_ = value;

               return this;
            }

            public Builder clearEncoding() {
               bitField0_ = (bitField0_ & ~0x00000001);
               encoding_ = 0;

               return this;
            }

            private Object md5_ = "";

            public boolean hasMd5() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String form without a validity check.
             */
            public String getMd5() {
               Object ref = md5_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  md5_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; an empty string still marks md5 present.
             */
            public Builder setMd5(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000002;
               md5_ = value;

               return this;
            }

            /**
             * Restores the default instance's md5, "", and drops the bit.
             */
            public Builder clearMd5() {
               bitField0_ = (bitField0_ & ~0x00000002);
               md5_ = getDefaultInstance().getMd5();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes without decoding and does not return the
             * builder.
             */
            void setMd5(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000002;
               md5_ = value;

            }

            /**
             * Starts at the Shader default instance so getShader() never returns null.
             */
            private Shader shader_ = Shader.getDefaultInstance();

            public boolean hasShader() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public Shader getShader() {
               return shader_;
            }

            /**
             * Replaces any earlier Shader outright; mergeShader combines fields instead.
             */
            public Builder setShader(Shader value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               shader_ = value;

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * Builds the given builder with build(), so a Shader.Builder holding an incomplete
             * Uniform throws here.
             */
            public Builder setShader(
                  Shader.Builder builderForValue) {
               shader_ = builderForValue.build();

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * When a non-default Shader is set, merges value into it: its strings overwrite ours
             * and its lists are appended to ours. A set shader with two uniforms merged with one
             * carrying a third uniform ends up with three.
             */
            public Builder mergeShader(Shader value) {
               if (((bitField0_ & 0x00000004) == 0x00000004) &&
                     shader_ != Shader.getDefaultInstance()) {
                  shader_ =
                        Shader.newBuilder(shader_)
                           .mergeFrom(value)
                           .buildPartial_2();
               } else {
                  shader_ = value;
               }

               bitField0_ |= 0x00000004;
               return this;
            }

            /**
             * Resets to the Shader default instance and drops the bit.
             */
            public Builder clearShader() {
               shader_ = Shader.getDefaultInstance();

               bitField0_ = (bitField0_ & ~0x00000004);
               return this;
            }

            private Object name_ = "";

            public boolean hasName() {
               return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String form without a validity check.
             */
            public String getName() {
               Object ref = name_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  name_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; an empty string still marks name present.
             */
            public Builder setName(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000008;
               name_ = value;

               return this;
            }

            /**
             * Restores the default instance's name and drops the bit.
             */
            public Builder clearName() {
               bitField0_ = (bitField0_ & ~0x00000008);
               name_ = getDefaultInstance().getName();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes and does not return the builder.
             */
            void setName(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000008;
               name_ = value;

            }

            /**
             * Resets all four fields to defaults and clears each bit, after the base builder
             * clears its state.
             */
            public Builder clear_2() {
               super.clear();
               encoding_ = 0;
               bitField0_ = (bitField0_ & ~0x00000001);
               md5_ = "";
               bitField0_ = (bitField0_ & ~0x00000002);
               shader_ = Shader.getDefaultInstance();
               bitField0_ = (bitField0_ & ~0x00000004);
               name_ = "";
               bitField0_ = (bitField0_ & ~0x00000008);

               return this;
            }

            @Override
            public Builder clear() {
               return clear_2();
            }

            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots with buildPartial_2, which skips the completeness check, and merges into a
             * new builder.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            @Override
            public ShaderRef getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public ShaderRef getDefaultInstanceForType_2() {
               return ShaderRef.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException if encoding is missing or the embedded Shader
             * is incomplete.
             */
            public ShaderRef build() {
               ShaderRef result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            /**
             * Parse-path build; failures surface as InvalidProtocolBufferException.
             */
            private ShaderRef buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               ShaderRef result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * The new message shares the string objects and the Shader reference; the masks share
             * a layout, so to_bitField0_ equals bitField0_.
             */
            public ShaderRef buildPartial_2() {
               ShaderRef result = new ShaderRef(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.encoding_ = encoding_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.md5_ = md5_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.shader_ = shader_;
               if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                  to_bitField0_ |= 0x00000008;
               }
               result.name_ = name_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Copies set fields from other; encoding, md5 and name overwrite ours and the Shader
             * goes through mergeShader.
             */
            public Builder mergeFrom(ShaderRef other) {
               if (other == ShaderRef.getDefaultInstance()) return this;
               if (other.hasEncoding()) {
                  setEncoding(other.getEncoding());
               }
               if (other.hasMd5()) {
                  setMd5(other.getMd5());
               }
               if (other.hasShader()) {
                  mergeShader(other.getShader());
               }
               if (other.hasName()) {
                  setName(other.getName());
               }
               return this;
            }

            /**
             * Recomputed on each call: encoding must be set and any present Shader must be
             * complete.
             */
            public final boolean isInitialized() {
               if (!hasEncoding()) {

                  return false;
               }
               if (hasShader()) {
                  if (!getShader().isInitialized()) {

                     return false;
                  }
               }
               return true;
            }

            /**
             * Tag 8 is encoding, 18 md5, 26 the embedded Shader and 34 name; a zero tag ends the
             * message.
             */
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
                     case 8: {
                        bitField0_ |= 0x00000001;
                        encoding_ = input.readInt32();
                        break;
                     }
                     case 18: {
                        bitField0_ |= 0x00000002;
                        md5_ = input.readBytes();
                        break;
                     }
                     // Seeds the sub-builder with the Shader read so far, so a repeated shader
                     // field merges into one, with its uniform, attribute and sampler lists
                     // appended.
                     case 26: {
                        Shader.Builder subBuilder = Shader.newBuilder();
                        if (hasShader()) {
                           subBuilder.mergeFrom(getShader());
                        }
                        input.readMessage(subBuilder, extensionRegistry);
                        setShader(subBuilder.buildPartial_2());
                        break;
                     }
                     case 34: {
                        bitField0_ |= 0x00000008;
                        name_ = input.readBytes();
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Creates the shared default instance when the class loads.
            defaultInstance = new ShaderRef(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Read-only view shared by Shader and its Builder, exposing the three strings and the three
       * repeated fields by list, count and index.
       */
      public interface ShaderOrBuilder extends MessageLiteOrBuilder {

         boolean hasName();

         String getName();

         boolean hasVertexCode();

         String getVertexCode();

         boolean hasFragmentCode();

         String getFragmentCode();

         List<Shader.Uniform>
         getUniformList();

         Shader.Uniform getUniform(int index);

         int getUniformCount();

         List<Integer> getAttributeList();

         int getAttributeCount();

         int getAttribute(int index);

         List<String>
         getSamplerList();

         int getSamplerCount();

         String getSampler(int index);
      }

      /**
       * Shader source with name (1), vertexCode (2) and fragmentCode (3) strings, repeated Uniform
       * (4), repeated int32 attribute (5) and repeated string sampler (6). None of its own fields
       * is required; it is complete when each Uniform has both type and name.
       */
      public static final class Shader extends
            GeneratedMessageLite implements ShaderOrBuilder {
         // Use Shader.newBuilder() to construct.
         private Shader(Builder builder) {
            super(builder);
         }

         private Shader(boolean noInit) {}

         /**
          * Shared empty Shader, used by ShaderRef as its unset value.
          */
         private static final Shader defaultInstance;

         public static Shader getDefaultInstance() {
            return defaultInstance;
         }

         public Shader getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public Shader getDefaultInstanceForType_2() {
            return defaultInstance;
         }

         /**
          * Read-only view shared by Uniform and its Builder.
          */
         public interface UniformOrBuilder extends MessageLiteOrBuilder {

            boolean hasType();

            int getType();

            boolean hasName();

            String getName();
         }

         /**
          * A shader uniform with a required int32 type (1) and a required name string (2); a
          * Shader holding a Uniform missing either fails its completeness check.
          */
         public static final class Uniform extends
               GeneratedMessageLite implements UniformOrBuilder {
            // Use Uniform.newBuilder() to construct.
            private Uniform(Builder builder) {
               super(builder);
            }

            private Uniform(boolean noInit) {}

            private static final Uniform defaultInstance;

            public static Uniform getDefaultInstance() {
               return defaultInstance;
            }

            public Uniform getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public Uniform getDefaultInstanceForType_2() {
               return defaultInstance;
            }

            /**
             * Presence bits: 0x01 type, 0x02 name.
             */
            private int bitField0_;
            public static final int TYPE_FIELD_NUMBER = 1;
            private int type_;

            public boolean hasType() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getType() {
               return type_;
            }

            public static final int NAME_FIELD_NUMBER = 2;
            private Object name_;

            public boolean hasName() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String only when the bytes are valid
             * UTF-8.
             */
            public String getName() {
               Object ref = name_;
               if (ref instanceof String) {
                  return (String) ref;
               } else {
                  com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                  String s = bs.toStringUtf8();
                  if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                     name_ = s;
                  }
                  return s;
               }
            }

            /**
             * Encodes a stored String once and keeps the bytes for sizing and writing.
             */
            private com.google.protobuf.ByteString getNameBytes() {
               Object ref = name_;
               if (ref instanceof String) {
                  com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8(
                              (String) ref);
                  name_ = b;
                  return b;
               } else {
                  return (com.google.protobuf.ByteString) ref;
               }
            }

            /**
             * Default values: 0 and "".
             */
            private void initFields() {
               type_ = 0;
               name_ = "";
            }
            private byte memoizedIsInitialized = -1;
            /**
             * Both fields must be present; the answer is cached after the first call.
             */
            public final boolean isInitialized() {
               byte isInitialized = memoizedIsInitialized;
               if (isInitialized != -1) return isInitialized == 1;

               if (!hasType()) {
                  memoizedIsInitialized = 0;
                  return false;
               }
               if (!hasName()) {
                  memoizedIsInitialized = 0;
                  return false;
               }
               memoizedIsInitialized = 1;
               return true;
            }

            /**
             * Writes type as a varint and name as length-prefixed bytes when present.
             */
            public void writeTo(CodedOutputStream output)
                  throws java.io.IOException {
               // Fills this message's size cache before writing.
               getSerializedSize();
               if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  output.writeInt32(1, type_);
               }
               if (((bitField0_ & 0x00000002) == 0x00000002)) {
                  output.writeBytes(2, getNameBytes());
               }
            }

            private int memoizedSerializedSize = -1;
            /**
             * type = 3 with name "mvp" encodes as 2 + (1 + 1 + 3) = 7 bytes.
             */
            public int getSerializedSize() {
               int size = memoizedSerializedSize;
               if (size != -1) return size;

               size = 0;
               if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  size += CodedOutputStream
                        .computeInt32Size(1, type_);
               }
               if (((bitField0_ & 0x00000002) == 0x00000002)) {
                  size += CodedOutputStream
                        .computeBytesSize(2, getNameBytes());
               }
               memoizedSerializedSize = size;
               return size;
            }

            private static final long serialVersionUID = 0L;
            @Override
            protected Object writeReplace()
                  throws java.io.ObjectStreamException {
               return super.writeReplace();
            }

            /**
             * Parses a whole ByteString and fails if type or name is absent.
             */
            public static Uniform parseFrom(
                  com.google.protobuf.ByteString data)
                  throws com.google.protobuf.InvalidProtocolBufferException {
               return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
            }
            public static Uniform parseFrom(
                  com.google.protobuf.ByteString data,
                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                  throws com.google.protobuf.InvalidProtocolBufferException {
               return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
            }
            public static Uniform parseFrom(byte[] data)
                  throws com.google.protobuf.InvalidProtocolBufferException {
               return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
            }
            public static Uniform parseFrom(byte[] data,
                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                  throws com.google.protobuf.InvalidProtocolBufferException {
               return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
            }
            public static Uniform parseFrom(java.io.InputStream input)
                  throws java.io.IOException {
               return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
            }
            public static Uniform parseFrom(
                  java.io.InputStream input,
                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                  throws java.io.IOException {
               return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                     .buildParsed();
            }
            /**
             * Returns null when the stream holds no further message.
             */
            public static Uniform parseDelimitedFrom(java.io.InputStream input)
                  throws java.io.IOException {
               Builder builder = newBuilder();
               if (builder.mergeDelimitedFrom(input)) {
                  return builder.buildParsed();
               } else {
                  return null;
               }
            }
            public static Uniform parseDelimitedFrom(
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
            public static Uniform parseFrom(
                  com.google.protobuf.CodedInputStream input)
                  throws java.io.IOException {
               return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
            }
            public static Uniform parseFrom(
                  com.google.protobuf.CodedInputStream input,
                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                  throws java.io.IOException {
               return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
            }

            /**
             * Each call yields a fresh empty builder.
             */
            public static Builder newBuilder() { return Builder.create(); }
            public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
            public Builder newBuilderForType_2() { return newBuilder(); }
            public static Builder newBuilder(Uniform prototype) {
               return newBuilder().mergeFrom(prototype);
            }
            public Builder toBuilder() { return newBuilder(this); }

            /**
             * Mutable counterpart of Uniform with type and name and their presence bits.
             */
            public static final class Builder extends
                  GeneratedMessageLite.Builder<
                     Uniform, Builder>
                  implements UniformOrBuilder {
               private int bitField0_;

               private Builder() {
                  maybeForceBuilderInitialization();
               }

               private void maybeForceBuilderInitialization() {}

               private static Builder create() {
                  return new Builder();
               }

               private int type_;

               public boolean hasType() {
                  return ((bitField0_ & 0x00000001) == 0x00000001);
               }

               public int getType() {
                  return type_;
               }

               /**
                * Accepts any int and marks type present.
                */
               public Builder setType(int value) {
                  bitField0_ |= 0x00000001;
                  type_ = value;

                  return this;
               }

               public Builder clearType() {
                  bitField0_ = (bitField0_ & ~0x00000001);
                  type_ = 0;

                  return this;
               }

               private Object name_ = "";

               public boolean hasName() {
                  return ((bitField0_ & 0x00000002) == 0x00000002);
               }

               /**
                * Decodes stored bytes as UTF-8 and keeps the String form without a validity check.
                */
               public String getName() {
                  Object ref = name_;
                  if (!(ref instanceof String)) {
                     String s = ((com.google.protobuf.ByteString) ref)
                           .toStringUtf8();
                     name_ = s;
                     return s;
                  } else {
                     return (String) ref;
                  }
               }

               /**
                * Rejects null; an empty string still marks name present.
                */
               public Builder setName(String value) {
                  if (value == null) {
                     throw new NullPointerException();
                  }
                  bitField0_ |= 0x00000002;
                  name_ = value;

                  return this;
               }

               /**
                * Restores the default instance's name and drops the bit.
                */
               public Builder clearName() {
                  bitField0_ = (bitField0_ & ~0x00000002);
                  name_ = getDefaultInstance().getName();

                  return this;
               }

               /**
                * Package-level setter that stores raw bytes and does not return the builder.
                */
               void setName(com.google.protobuf.ByteString value) {
                  bitField0_ |= 0x00000002;
                  name_ = value;

               }

               /**
                * Resets both fields to defaults and clears both bits, after the base builder
                * clears its state.
                */
               public Builder clear_2() {
                  super.clear();
                  type_ = 0;
                  bitField0_ = (bitField0_ & ~0x00000001);
                  name_ = "";
                  bitField0_ = (bitField0_ & ~0x00000002);

                  return this;
               }

               @Override
               public Builder clear() {
                  return clear_2();
               }

               @Override
               public Builder clone() {
                  return clone_2();
               }

               /**
                * Snapshots with buildPartial_2 and merges into a new builder.
                */
               public Builder clone_2() {
                  return create().mergeFrom(buildPartial_2());
               }

               @Override
               public Uniform getDefaultInstanceForType() {
                  return getDefaultInstanceForType_2();
               }

               public Uniform getDefaultInstanceForType_2() {
                  return Uniform.getDefaultInstance();
               }

               /**
                * Throws UninitializedMessageException unless both type and name are set.
                */
               public Uniform build() {
                  Uniform result = buildPartial_2();
                  if (!result.isInitialized()) {
                     throw newUninitializedMessageException(result);
                  }
                  return result;
               }

               /**
                * Parse-path build; a missing field becomes InvalidProtocolBufferException.
                */
               private Uniform buildParsed()
                     throws com.google.protobuf.InvalidProtocolBufferException {
                  Uniform result = buildPartial_2();
                  if (!result.isInitialized()) {
                     throw newUninitializedMessageException(
                           result).asInvalidProtocolBufferException();
                  }
                  return result;
               }

               public MessageLite buildPartial() {
                  return buildPartial_2();
               }

               /**
                * Copies both values and carries both presence bits across.
                */
               public Uniform buildPartial_2() {
                  Uniform result = new Uniform(this);
                  int from_bitField0_ = bitField0_;
                  int to_bitField0_ = 0;
                  if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                     to_bitField0_ |= 0x00000001;
                  }
                  result.type_ = type_;
                  if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                     to_bitField0_ |= 0x00000002;
                  }
                  result.name_ = name_;
                  result.bitField0_ = to_bitField0_;
                  return result;
               }

               /**
                * Overwrites type and name with whichever of them other has set.
                */
               public Builder mergeFrom(Uniform other) {
                  if (other == Uniform.getDefaultInstance()) return this;
                  if (other.hasType()) {
                     setType(other.getType());
                  }
                  if (other.hasName()) {
                     setName(other.getName());
                  }
                  return this;
               }

               /**
                * Recomputed on each call; both bits must be set.
                */
               public final boolean isInitialized() {
                  if (!hasType()) {

                     return false;
                  }
                  if (!hasName()) {

                     return false;
                  }
                  return true;
               }

               /**
                * Tag 8 is type and 18 is name; a zero tag ends the message.
                */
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
                        case 8: {
                           bitField0_ |= 0x00000001;
                           type_ = input.readInt32();
                           break;
                        }
                        case 18: {
                           bitField0_ |= 0x00000002;
                           name_ = input.readBytes();
                           break;
                        }
                     }
                  }
               }
            }

            static {
               // Creates the shared default instance when the Uniform class loads.
               defaultInstance = new Uniform(true);
               defaultInstance.initFields();
            }
         }

         /**
          * Presence bits for the three strings only: 0x01 name, 0x02 vertexCode, 0x04
          * fragmentCode. The repeated fields have no presence bits; an empty list means none.
          */
         private int bitField0_;
         public static final int NAME_FIELD_NUMBER = 1;
         /**
          * Holds a String or, after parsing, a ByteString, switched on demand by getName and
          * getNameBytes.
          */
         private Object name_;

         public boolean hasName() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         /**
          * Decodes stored bytes as UTF-8 and keeps the String only when the bytes are valid UTF-8.
          */
         public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  name_ = s;
               }
               return s;
            }
         }

         /**
          * Encodes a stored String once and keeps the bytes for sizing and writing.
          */
         private com.google.protobuf.ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               name_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         public static final int VERTEX_CODE_FIELD_NUMBER = 2;
         /**
          * Vertex source text, stored as String or ByteString like name; shader text can be long,
          * so keeping the encoded form avoids encoding it again on each write.
          */
         private Object vertexCode_;

         public boolean hasVertexCode() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         /**
          * Same decoding and caching rule as getName, applied to the vertex code.
          */
         public String getVertexCode() {
            Object ref = vertexCode_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  vertexCode_ = s;
               }
               return s;
            }
         }

         /**
          * Same encoding and caching rule as getNameBytes, applied to the vertex code.
          */
         private com.google.protobuf.ByteString getVertexCodeBytes() {
            Object ref = vertexCode_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               vertexCode_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         public static final int FRAGMENT_CODE_FIELD_NUMBER = 3;
         private Object fragmentCode_;

         public boolean hasFragmentCode() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         /**
          * Same decoding and caching rule as getName, applied to the fragment code.
          */
         public String getFragmentCode() {
            Object ref = fragmentCode_;
            if (ref instanceof String) {
               return (String) ref;
            } else {
               com.google.protobuf.ByteString bs =
                     (com.google.protobuf.ByteString) ref;
               String s = bs.toStringUtf8();
               if (com.google.protobuf.Internal.isValidUtf8(bs)) {
                  fragmentCode_ = s;
               }
               return s;
            }
         }

         /**
          * Same encoding and caching rule as getNameBytes, applied to the fragment code.
          */
         private com.google.protobuf.ByteString getFragmentCodeBytes() {
            Object ref = fragmentCode_;
            if (ref instanceof String) {
               com.google.protobuf.ByteString b =
                     com.google.protobuf.ByteString.copyFromUtf8(
                           (String) ref);
               fragmentCode_ = b;
               return b;
            } else {
               return (com.google.protobuf.ByteString) ref;
            }
         }

         public static final int UNIFORM_FIELD_NUMBER = 4;
         /**
          * In a built message this is either the shared empty list or a list the builder wrapped
          * as unmodifiable, so it can be returned without copying.
          */
         private List<Shader.Uniform> uniform_;

         public List<Shader.Uniform> getUniformList() {
            return uniform_;
         }

         /**
          * Returns the same list object as getUniformList, typed as read-only views.
          */
         public List<? extends Shader.UniformOrBuilder>
         getUniformOrBuilderList() {
            return uniform_;
         }

         public int getUniformCount() {
            return uniform_.size();
         }

         /**
          * Indexes the list directly, so an out-of-range index throws IndexOutOfBoundsException.
          */
         public Shader.Uniform getUniform(int index) {
            return uniform_.get(index);
         }

         public Shader.UniformOrBuilder getUniformOrBuilder(
               int index) {
            return uniform_.get(index);
         }

         public static final int ATTRIBUTE_FIELD_NUMBER = 5;
         /**
          * Boxed Integers; an empty list means no attributes.
          */
         private List<Integer> attribute_;

         public List<Integer>
         getAttributeList() {
            return attribute_;
         }

         public int getAttributeCount() {
            return attribute_.size();
         }

         /**
          * Unboxes the Integer at index; an out-of-range index throws IndexOutOfBoundsException.
          */
         public int getAttribute(int index) {
            return attribute_.get(index);
         }

         public static final int SAMPLER_FIELD_NUMBER = 6;
         /**
          * Keeps each sampler name as a String or raw bytes; getByteString gives the bytes for
          * writing without decoding them first.
          */
         private com.google.protobuf.LazyStringList sampler_;

         public List<String>
         getSamplerList() {
            return sampler_;
         }

         public int getSamplerCount() {
            return sampler_.size();
         }

         public String getSampler(int index) {
            return sampler_.get(index);
         }

         /**
          * Default values: empty strings and empty lists.
          */
         private void initFields() {
            name_ = "";
            vertexCode_ = "";
            fragmentCode_ = "";
            uniform_ = java.util.Collections.emptyList();
            attribute_ =
                  java.util.Collections.emptyList();
            sampler_ =
                  com.google.protobuf.LazyStringArrayList.EMPTY;
         }
         private byte memoizedIsInitialized = -1;
         /**
          * Checks only the Uniform entries, in list order; a Shader with no uniforms is complete
          * even with every string unset.
          */
         public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            for (int i = 0; i < getUniformCount(); i++) {
               if (!getUniform(i).isInitialized()) {
                  memoizedIsInitialized = 0;
                  return false;
               }
            }
            memoizedIsInitialized = 1;
            return true;
         }

         /**
          * Writes the three strings if present, then each uniform, attribute and sampler as its
          * own tagged element, one tag per element.
          */
         public void writeTo(CodedOutputStream output)
               throws java.io.IOException {
            // Fills the size caches of this Shader and its Uniforms before writing, since each
            // uniform's length prefix comes from its cached size.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               output.writeBytes(1, getNameBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               output.writeBytes(2, getVertexCodeBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               output.writeBytes(3, getFragmentCodeBytes());
            }
            for (int i = 0; i < uniform_.size(); i++) {
               output.writeMessage(4, uniform_.get(i));
            }
            for (int i = 0; i < attribute_.size(); i++) {
               // Each attribute is written with tag 40 as a separate varint; the parser also
               // accepts the packed form with tag 42.
               output.writeInt32(5, attribute_.get(i));
            }
            for (int i = 0; i < sampler_.size(); i++) {
               output.writeBytes(6, sampler_.getByteString(i));
            }
         }

         private int memoizedSerializedSize = -1;
         /**
          * Sums the three strings, each uniform as a length-prefixed message, then the attribute
          * and sampler elements in the blocks below.
          */
         public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               size += CodedOutputStream
                     .computeBytesSize(1, getNameBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
               size += CodedOutputStream
                     .computeBytesSize(2, getVertexCodeBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
               size += CodedOutputStream
                     .computeBytesSize(3, getFragmentCodeBytes());
            }
            for (int i = 0; i < uniform_.size(); i++) {
               size += CodedOutputStream
                     .computeMessageSize(4, uniform_.get(i));
            }
            {
               // Sums the varint lengths of the attribute values alone; for attributes 1 and 300
               // that is 1 + 2 = 3, and the two tag bytes added next make 5.
               int dataSize = 0;
               for (int i = 0; i < attribute_.size(); i++) {
                  dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(attribute_.get(i));
               }
               size += dataSize;
               // one tag byte per element
               size += 1 * getAttributeList().size();
            }
            {
               // computeBytesSizeNoTag counts the length prefix plus the bytes; sampler "tex"
               // costs 1 + 3 = 4, and its one-byte tag 50 makes 5.
               int dataSize = 0;
               for (int i = 0; i < sampler_.size(); i++) {
                  dataSize += CodedOutputStream
                        .computeBytesSizeNoTag(sampler_.getByteString(i));
               }
               size += dataSize;
               // Tag 50 fits in one varint byte, so each sampler adds exactly one tag byte.
               size += 1 * getSamplerList().size();
            }
            memoizedSerializedSize = size;
            return size;
         }

         private static final long serialVersionUID = 0L;
         @Override
         protected Object writeReplace()
               throws java.io.ObjectStreamException {
            return super.writeReplace();
         }

         /**
          * Parses a whole ByteString; the completeness check fails if any Uniform lacks type or
          * name.
          */
         public static Shader parseFrom(
               com.google.protobuf.ByteString data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static Shader parseFrom(
               com.google.protobuf.ByteString data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static Shader parseFrom(byte[] data)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
         }
         public static Shader parseFrom(byte[] data,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                  .buildParsed();
         }
         public static Shader parseFrom(java.io.InputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static Shader parseFrom(
               java.io.InputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                  .buildParsed();
         }
         /**
          * Returns null when the stream holds no further message.
          */
         public static Shader parseDelimitedFrom(java.io.InputStream input)
               throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
               return builder.buildParsed();
            } else {
               return null;
            }
         }
         public static Shader parseDelimitedFrom(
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
         public static Shader parseFrom(
               com.google.protobuf.CodedInputStream input)
               throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
         }
         public static Shader parseFrom(
               com.google.protobuf.CodedInputStream input,
               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
               throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                  .buildParsed();
         }

         /**
          * Each call yields a fresh empty builder.
          */
         public static Builder newBuilder() { return Builder.create(); }
         public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
         public Builder newBuilderForType_2() { return newBuilder(); }
         /**
          * Seeds a builder from prototype; the builder adopts the prototype's lists by reference
          * and copies them on its first change.
          */
         public static Builder newBuilder(Shader prototype) {
            return newBuilder().mergeFrom(prototype);
         }
         public Builder toBuilder() { return newBuilder(this); }

         /**
          * Mutable counterpart of Shader. Its repeated fields are copy-on-write: a list may be
          * shared with a built message until the builder first changes it, at which point the
          * ensure methods copy it into a private ArrayList.
          */
         public static final class Builder extends
               GeneratedMessageLite.Builder<
                  Shader, Builder>
               implements ShaderOrBuilder {
            /**
             * Bits 0x01 to 0x04 mark the three strings as present; 0x08, 0x10 and 0x20 instead
             * mark the uniform, attribute and sampler lists as private mutable copies.
             */
            private int bitField0_;

            private Builder() {
               maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
               return new Builder();
            }

            /**
             * Starts as "" so getName() never returns null.
             */
            private Object name_ = "";

            public boolean hasName() {
               return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Decodes stored bytes as UTF-8 and keeps the String form without a validity check.
             */
            public String getName() {
               Object ref = name_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  name_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; an empty string still marks name present.
             */
            public Builder setName(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000001;
               name_ = value;

               return this;
            }

            /**
             * Restores the default instance's name and drops the bit.
             */
            public Builder clearName() {
               bitField0_ = (bitField0_ & ~0x00000001);
               name_ = getDefaultInstance().getName();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes and does not return the builder.
             */
            void setName(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000001;
               name_ = value;

            }

            private Object vertexCode_ = "";

            public boolean hasVertexCode() {
               return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Decodes stored vertex bytes as UTF-8 and keeps the String form without a validity
             * check.
             */
            public String getVertexCode() {
               Object ref = vertexCode_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  vertexCode_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; any string, including "", marks the vertex code present.
             */
            public Builder setVertexCode(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000002;
               vertexCode_ = value;

               return this;
            }

            /**
             * Restores the default instance's vertex code and drops the bit.
             */
            public Builder clearVertexCode() {
               bitField0_ = (bitField0_ & ~0x00000002);
               vertexCode_ = getDefaultInstance().getVertexCode();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes and does not return the builder.
             */
            void setVertexCode(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000002;
               vertexCode_ = value;

            }

            private Object fragmentCode_ = "";

            public boolean hasFragmentCode() {
               return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * Decodes stored fragment bytes as UTF-8 and keeps the String form without a validity
             * check.
             */
            public String getFragmentCode() {
               Object ref = fragmentCode_;
               if (!(ref instanceof String)) {
                  String s = ((com.google.protobuf.ByteString) ref)
                        .toStringUtf8();
                  fragmentCode_ = s;
                  return s;
               } else {
                  return (String) ref;
               }
            }

            /**
             * Rejects null; any string, including "", marks the fragment code present.
             */
            public Builder setFragmentCode(String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               bitField0_ |= 0x00000004;
               fragmentCode_ = value;

               return this;
            }

            /**
             * Restores the default instance's fragment code and drops the bit.
             */
            public Builder clearFragmentCode() {
               bitField0_ = (bitField0_ & ~0x00000004);
               fragmentCode_ = getDefaultInstance().getFragmentCode();

               return this;
            }

            /**
             * Package-level setter that stores raw bytes and does not return the builder.
             */
            void setFragmentCode(com.google.protobuf.ByteString value) {
               bitField0_ |= 0x00000004;
               fragmentCode_ = value;

            }

            /**
             * Starts as the shared immutable empty list; the first change replaces it with an
             * ArrayList.
             */
            private List<Shader.Uniform> uniform_ =
                  java.util.Collections.emptyList();
            /**
             * Copies the current list into a new ArrayList only when bit 0x08 is clear, then sets
             * the bit. After a build clears the bit, the next add copies the list once and later
             * adds go straight to the copy.
             */
            private void ensureUniformIsMutable() {
               if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                  uniform_ = new ArrayList<Shader.Uniform>(uniform_);
                  bitField0_ |= 0x00000008;
               }
            }

            /**
             * Returns a read-only view of the list object held at the time of the call.
             */
            public List<Shader.Uniform> getUniformList() {
               return java.util.Collections.unmodifiableList(uniform_);
            }

            public int getUniformCount() {
               return uniform_.size();
            }

            public Shader.Uniform getUniform(int index) {
               return uniform_.get(index);
            }

            /**
             * Rejects null, makes the list private, then replaces the element; an out-of-range
             * index throws from List.set.
             */
            public Builder setUniform(
                  int index, Shader.Uniform value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               ensureUniformIsMutable();
               uniform_.set(index, value);

               return this;
            }

            /**
             * Builds the given Uniform.Builder first, so an incomplete uniform throws
             * UninitializedMessageException before the list changes.
             */
            public Builder setUniform(
                  int index, Shader.Uniform.Builder builderForValue) {
               ensureUniformIsMutable();
               uniform_.set(index, builderForValue.build());

               return this;
            }

            /**
             * Rejects null, makes the list private and appends; the same Uniform object may be
             * added more than once.
             */
            public Builder addUniform(Shader.Uniform value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               ensureUniformIsMutable();
               uniform_.add(value);

               return this;
            }

            /**
             * Inserts at index, shifting later elements right; an index above the size throws from
             * List.add.
             */
            public Builder addUniform(
                  int index, Shader.Uniform value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               ensureUniformIsMutable();
               uniform_.add(index, value);

               return this;
            }

            /**
             * Builds first, then appends; build() throws if the uniform lacks type or name.
             */
            public Builder addUniform(
                  Shader.Uniform.Builder builderForValue) {
               ensureUniformIsMutable();
               uniform_.add(builderForValue.build());

               return this;
            }

            /**
             * Builds first, then inserts at index.
             */
            public Builder addUniform(
                  int index, Shader.Uniform.Builder builderForValue) {
               ensureUniformIsMutable();
               uniform_.add(index, builderForValue.build());

               return this;
            }

            /**
             * Makes the list private, then appends every element of values in iteration order.
             */
            public Builder addAllUniform(
                  Iterable<? extends Shader.Uniform> values) {
               ensureUniformIsMutable();
               GeneratedMessageLite.Builder.addAll(values, uniform_);

               return this;
            }

            /**
             * Drops the private copy and returns to the shared empty list.
             */
            public Builder clearUniform() {
               uniform_ = java.util.Collections.emptyList();
               bitField0_ = (bitField0_ & ~0x00000008);

               return this;
            }

            /**
             * Makes the list private before removing, so a list shared with a built message is not
             * changed.
             */
            public Builder removeUniform(int index) {
               ensureUniformIsMutable();
               uniform_.remove(index);

               return this;
            }

            /**
             * Starts as the shared immutable empty list; the first change replaces it with an
             * ArrayList.
             */
            private List<Integer> attribute_ = java.util.Collections.emptyList();
            /**
             * Copies into a new ArrayList when bit 0x10 is clear, then sets the bit so later
             * changes use the copy.
             */
            private void ensureAttributeIsMutable() {
               if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                  attribute_ = new ArrayList<Integer>(attribute_);
                  bitField0_ |= 0x00000010;
               }
            }

            /**
             * Returns a read-only view of the list object held at the time of the call.
             */
            public List<Integer>
            getAttributeList() {
               return java.util.Collections.unmodifiableList(attribute_);
            }

            public int getAttributeCount() {
               return attribute_.size();
            }

            public int getAttribute(int index) {
               return attribute_.get(index);
            }

            /**
             * Boxes value and replaces the element at index; an out-of-range index throws.
             */
            public Builder setAttribute(
                  int index, int value) {
               ensureAttributeIsMutable();
               attribute_.set(index, value);

               return this;
            }

            /**
             * Boxes and appends; duplicates are kept in order.
             */
            public Builder addAttribute(int value) {
               ensureAttributeIsMutable();
               attribute_.add(value);

               return this;
            }

            /**
             * Makes the list private, then appends every element of values in iteration order.
             */
            public Builder addAllAttribute(
                  Iterable<? extends Integer> values) {
               ensureAttributeIsMutable();
               GeneratedMessageLite.Builder.addAll(values, attribute_);

               return this;
            }

            /**
             * Drops the private copy and returns to the shared empty list.
             */
            public Builder clearAttribute() {
               attribute_ = java.util.Collections.emptyList();
               bitField0_ = (bitField0_ & ~0x00000010);

               return this;
            }

            /**
             * Starts as the shared empty lazy list; the first change replaces it with a private
             * copy.
             */
            private com.google.protobuf.LazyStringList sampler_ = com.google.protobuf.LazyStringArrayList.EMPTY;
            /**
             * Copies into a new LazyStringArrayList when bit 0x20 is clear, then sets the bit.
             */
            private void ensureSamplerIsMutable() {
               if (!((bitField0_ & 0x00000020) == 0x00000020)) {
                  sampler_ = new com.google.protobuf.LazyStringArrayList(sampler_);
                  bitField0_ |= 0x00000020;
               }
            }

            /**
             * Returns a read-only view of the list object held at the time of the call.
             */
            public List<String>
            getSamplerList() {
               return java.util.Collections.unmodifiableList(sampler_);
            }

            public int getSamplerCount() {
               return sampler_.size();
            }

            public String getSampler(int index) {
               return sampler_.get(index);
            }

            /**
             * Rejects null, makes the list private, then replaces the entry at index.
             */
            public Builder setSampler(
                  int index, String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               ensureSamplerIsMutable();
               sampler_.set(index, value);

               return this;
            }

            /**
             * Rejects null, makes the list private and appends; duplicates are kept.
             */
            public Builder addSampler(
                  String value) {
               if (value == null) {
                  throw new NullPointerException();
               }
               ensureSamplerIsMutable();
               sampler_.add(value);

               return this;
            }

            /**
             * Makes the list private, then appends every element of values in iteration order.
             */
            public Builder addAllSampler(
                  Iterable<String> values) {
               ensureSamplerIsMutable();
               GeneratedMessageLite.Builder.addAll(values, sampler_);

               return this;
            }

            /**
             * Drops the private copy and returns to the shared empty lazy list.
             */
            public Builder clearSampler() {
               sampler_ = com.google.protobuf.LazyStringArrayList.EMPTY;
               bitField0_ = (bitField0_ & ~0x00000020);

               return this;
            }

            /**
             * Package-level add that stores raw bytes in the lazy list without decoding them.
             */
            void addSampler(com.google.protobuf.ByteString value) {
               ensureSamplerIsMutable();
               sampler_.add(value);

            }

            /**
             * Resets the strings to "" and the lists to shared empty lists, clearing both the
             * presence bits and the list-copy bits.
             */
            public Builder clear_2() {
               super.clear();
               name_ = "";
               bitField0_ = (bitField0_ & ~0x00000001);
               vertexCode_ = "";
               bitField0_ = (bitField0_ & ~0x00000002);
               fragmentCode_ = "";
               bitField0_ = (bitField0_ & ~0x00000004);
               uniform_ = java.util.Collections.emptyList();
               bitField0_ = (bitField0_ & ~0x00000008);
               attribute_ = java.util.Collections.emptyList();
               bitField0_ = (bitField0_ & ~0x00000010);
               sampler_ = com.google.protobuf.LazyStringArrayList.EMPTY;
               bitField0_ = (bitField0_ & ~0x00000020);

               return this;
            }

            @Override
            public Builder clear() {
               return clear_2();
            }

            @Override
            public Builder clone() {
               return clone_2();
            }

            /**
             * Snapshots with buildPartial_2, which also wraps this builder's lists as
             * unmodifiable, so this builder's next list change copies the list first.
             */
            public Builder clone_2() {
               return create().mergeFrom(buildPartial_2());
            }

            @Override
            public Shader getDefaultInstanceForType() {
               return getDefaultInstanceForType_2();
            }

            public Shader getDefaultInstanceForType_2() {
               return Shader.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException if any Uniform lacks type or name.
             */
            public Shader build() {
               Shader result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
               }
               return result;
            }

            /**
             * Parse-path build; an incomplete Uniform becomes InvalidProtocolBufferException.
             */
            private Shader buildParsed()
                  throws com.google.protobuf.InvalidProtocolBufferException {
               Shader result = buildPartial_2();
               if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
               }
               return result;
            }

            public MessageLite buildPartial() {
               return buildPartial_2();
            }

            /**
             * Only the three string bits go into the message's mask; each list is wrapped as
             * unmodifiable, its copy bit is cleared and the same object is handed to the message.
             * From then on the builder and message share the list until the builder's next change
             * copies it.
             */
            public Shader buildPartial_2() {
               Shader result = new Shader(this);
               int from_bitField0_ = bitField0_;
               int to_bitField0_ = 0;
               if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                  to_bitField0_ |= 0x00000001;
               }
               result.name_ = name_;
               if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                  to_bitField0_ |= 0x00000002;
               }
               result.vertexCode_ = vertexCode_;
               if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                  to_bitField0_ |= 0x00000004;
               }
               result.fragmentCode_ = fragmentCode_;
               // A private list is wrapped before the message receives it, so later builder
               // changes cannot reach the message through this object.
               if (((bitField0_ & 0x00000008) == 0x00000008)) {
                  uniform_ = java.util.Collections.unmodifiableList(uniform_);
                  bitField0_ = (bitField0_ & ~0x00000008);
               }
               result.uniform_ = uniform_;
               if (((bitField0_ & 0x00000010) == 0x00000010)) {
                  attribute_ = java.util.Collections.unmodifiableList(attribute_);
                  bitField0_ = (bitField0_ & ~0x00000010);
               }
               result.attribute_ = attribute_;
               // Sampler lists are wrapped in UnmodifiableLazyStringList, which keeps the lazy
               // String or bytes access while blocking changes.
               if (((bitField0_ & 0x00000020) == 0x00000020)) {
                  sampler_ = new com.google.protobuf.UnmodifiableLazyStringList(
                        sampler_);
                  bitField0_ = (bitField0_ & ~0x00000020);
               }
               result.sampler_ = sampler_;
               result.bitField0_ = to_bitField0_;
               return result;
            }

            /**
             * Strings set in other overwrite ours, while lists are appended: ours [a] merged with
             * other [b, c] gives [a, b, c]. When our list is empty we adopt other's list object
             * and clear the copy bit, so a later change copies it first.
             */
            public Builder mergeFrom(Shader other) {
               if (other == Shader.getDefaultInstance()) return this;
               if (other.hasName()) {
                  setName(other.getName());
               }
               if (other.hasVertexCode()) {
                  setVertexCode(other.getVertexCode());
               }
               if (other.hasFragmentCode()) {
                  setFragmentCode(other.getFragmentCode());
               }
               if (!other.uniform_.isEmpty()) {
                  if (uniform_.isEmpty()) {
                     uniform_ = other.uniform_;
                     bitField0_ = (bitField0_ & ~0x00000008);
                  } else {
                     ensureUniformIsMutable();
                     uniform_.addAll(other.uniform_);
                  }

               }
               if (!other.attribute_.isEmpty()) {
                  if (attribute_.isEmpty()) {
                     attribute_ = other.attribute_;
                     bitField0_ = (bitField0_ & ~0x00000010);
                  } else {
                     ensureAttributeIsMutable();
                     attribute_.addAll(other.attribute_);
                  }

               }
               if (!other.sampler_.isEmpty()) {
                  if (sampler_.isEmpty()) {
                     sampler_ = other.sampler_;
                     bitField0_ = (bitField0_ & ~0x00000020);
                  } else {
                     ensureSamplerIsMutable();
                     sampler_.addAll(other.sampler_);
                  }

               }
               return this;
            }

            /**
             * Recomputed on each call; each Uniform in list order must be complete.
             */
            public final boolean isInitialized() {
               for (int i = 0; i < getUniformCount(); i++) {
                  if (!getUniform(i).isInitialized()) {

                     return false;
                  }
               }
               return true;
            }

            /**
             * Tags 10, 18 and 26 are the three strings, 34 a Uniform, 40 an unpacked attribute, 42
             * a packed attribute run and 50 a sampler; a zero tag ends the message.
             */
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
                     case 10: {
                        bitField0_ |= 0x00000001;
                        name_ = input.readBytes();
                        break;
                     }
                     case 18: {
                        bitField0_ |= 0x00000002;
                        vertexCode_ = input.readBytes();
                        break;
                     }
                     case 26: {
                        bitField0_ |= 0x00000004;
                        fragmentCode_ = input.readBytes();
                        break;
                     }
                     // Each occurrence becomes a new list entry rather than merging with earlier
                     // ones; buildPartial_2 skips the completeness check, which buildParsed()
                     // performs on the whole Shader.
                     case 34: {
                        Shader.Uniform.Builder subBuilder = Shader.Uniform.newBuilder();
                        input.readMessage(subBuilder, extensionRegistry);
                        addUniform(subBuilder.buildPartial_2());
                        break;
                     }
                     // One varint attribute per tag; it is appended after any attributes already
                     // read.
                     case 40: {
                        ensureAttributeIsMutable();
                        attribute_.add(input.readInt32());
                        break;
                     }
                     // A run whose length prefix is 3 covering the bytes 01 AC 02 yields
                     // attributes 1 and 300, appended in order.
                     case 42: {
                        // packed encoding of the attribute list
                        int length = input.readRawVarint32();
                        // pushLimit caps reading at length bytes and returns the outer limit,
                        // which popLimit restores once the run is used up.
                        int limit = input.pushLimit(length);
                        while (input.getBytesUntilLimit() > 0) {
                           addAttribute(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                     }
                     // Appends the raw bytes; they are decoded only when the entry is read as a
                     // String.
                     case 50: {
                        ensureSamplerIsMutable();
                        sampler_.add(input.readBytes());
                        break;
                     }
                  }
               }
            }
         }

         static {
            // Creates the shared default instance when the class loads.
            defaultInstance = new Shader(true);
            defaultInstance.initFields();
         }
      }

      /**
       * Presence bits: 0x01 blendingEnabled, 0x02 renderOrder, 0x04 depthMasking, 0x08 shader,
       * 0x10 uniformValuesOrdered, 0x20 stencil. The two repeated fields have no presence bits.
       */
      private int bitField0_;
      public static final int BLENDING_ENABLED_FIELD_NUMBER = 1;
      private boolean blendingEnabled_;

      public boolean hasBlendingEnabled() {
         return ((bitField0_ & 0x00000001) == 0x00000001);
      }

      public boolean getBlendingEnabled() {
         return blendingEnabled_;
      }

      public static final int RENDER_ORDER_FIELD_NUMBER = 2;
      private int renderOrder_;

      public boolean hasRenderOrder() {
         return ((bitField0_ & 0x00000002) == 0x00000002);
      }

      public int getRenderOrder() {
         return renderOrder_;
      }

      public static final int DEPTH_MASKING_FIELD_NUMBER = 3;
      private int depthMasking_;

      public boolean hasDepthMasking() {
         return ((bitField0_ & 0x00000004) == 0x00000004);
      }

      public int getDepthMasking() {
         return depthMasking_;
      }

      public static final int SHADER_FIELD_NUMBER = 4;
      /**
       * Required embedded ShaderRef; when unset it points at the ShaderRef default instance rather
       * than null.
       */
      private ShaderRef shader_;

      public boolean hasShader() {
         return ((bitField0_ & 0x00000008) == 0x00000008);
      }

      public ShaderRef getShader() {
         return shader_;
      }

      public static final int UNIFORM_VALUES_ORDERED_FIELD_NUMBER = 5;
      private boolean uniformValuesOrdered_;

      public boolean hasUniformValuesOrdered() {
         return ((bitField0_ & 0x00000010) == 0x00000010);
      }

      public boolean getUniformValuesOrdered() {
         return uniformValuesOrdered_;
      }

      public static final int UNIFORM_VALUE_FIELD_NUMBER = 6;
      /**
       * In a built message this is the shared empty list or one the builder wrapped as
       * unmodifiable.
       */
      private List<UniformValue> uniformValue_;

      /**
       * Returns the stored list as is; no UniformValue in it is checked for completeness, since
       * that type has no required fields.
       */
      public List<UniformValue> getUniformValueList() {
         return uniformValue_;
      }

      public List<? extends UniformValueOrBuilder>
      getUniformValueOrBuilderList() {
         return uniformValue_;
      }

      public int getUniformValueCount() {
         return uniformValue_.size();
      }

      /**
       * Indexes the list directly; an out-of-range index throws IndexOutOfBoundsException.
       */
      public UniformValue getUniformValue(int index) {
         return uniformValue_.get(index);
      }

      public UniformValueOrBuilder getUniformValueOrBuilder(
            int index) {
         return uniformValue_.get(index);
      }

      public static final int TEXTURE_FIELD_NUMBER = 7;
      /**
       * In a built message this is the shared empty list or one the builder wrapped as
       * unmodifiable; each entry must be complete for the Material to be complete.
       */
      private List<TextureRef> texture_;

      public List<TextureRef> getTextureList() {
         return texture_;
      }

      public List<? extends TextureRefOrBuilder>
      getTextureOrBuilderList() {
         return texture_;
      }

      public int getTextureCount() {
         return texture_.size();
      }

      /**
       * Indexes the list directly; an out-of-range index throws IndexOutOfBoundsException.
       */
      public TextureRef getTexture(int index) {
         return texture_.get(index);
      }

      public TextureRefOrBuilder getTextureOrBuilder(
            int index) {
         return texture_.get(index);
      }

      /**
       * Field number 10 makes the wire tag (10 << 3) | 2 = 82, which still fits in one byte.
       */
      public static final int STENCIL_FIELD_NUMBER = 10;
      /**
       * Optional stencil state; when unset it is the StencilTest default instance, and the stencil
       * check in isInitialized() runs only when bit 0x20 is set.
       */
      private StencilTest stencil_;

      public boolean hasStencil() {
         return ((bitField0_ & 0x00000020) == 0x00000020);
      }

      public StencilTest getStencil() {
         return stencil_;
      }

      /**
       * Default values: false, 0, 0, the ShaderRef default, false, two empty lists and the
       * StencilTest default.
       */
      private void initFields() {
         blendingEnabled_ = false;
         renderOrder_ = 0;
         depthMasking_ = 0;
         shader_ = ShaderRef.getDefaultInstance();
         uniformValuesOrdered_ = false;
         uniformValue_ = java.util.Collections.emptyList();
         texture_ = java.util.Collections.emptyList();
         stencil_ = StencilTest.getDefaultInstance();
      }
      private byte memoizedIsInitialized = -1;
      /**
       * Checks, in order, the five required scalars and shader, then that the ShaderRef is
       * complete, then each TextureRef, then the StencilTest only if present; the first failure
       * caches 0.
       */
      public final boolean isInitialized() {
         byte isInitialized = memoizedIsInitialized;
         if (isInitialized != -1) return isInitialized == 1;

         if (!hasBlendingEnabled()) {
            memoizedIsInitialized = 0;
            return false;
         }
         if (!hasRenderOrder()) {
            memoizedIsInitialized = 0;
            return false;
         }
         if (!hasDepthMasking()) {
            memoizedIsInitialized = 0;
            return false;
         }
         if (!hasShader()) {
            memoizedIsInitialized = 0;
            return false;
         }
         if (!hasUniformValuesOrdered()) {
            memoizedIsInitialized = 0;
            return false;
         }
         // Needs the ShaderRef's encoding and, when it embeds a Shader, each of that Shader's
         // Uniforms to be complete.
         if (!getShader().isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
         }
         for (int i = 0; i < getTextureCount(); i++) {
            if (!getTexture(i).isInitialized()) {
               memoizedIsInitialized = 0;
               return false;
            }
         }
         // An absent stencil passes; a present one must have all six of its fields.
         if (hasStencil()) {
            if (!getStencil().isInitialized()) {
               memoizedIsInitialized = 0;
               return false;
            }
         }
         memoizedIsInitialized = 1;
         return true;
      }

      /**
       * Writes present fields in field-number order, then every uniform value and texture entry as
       * a nested message, and last the stencil as field 10.
       */
      public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
         // Fills the size caches of this message and all nested ones before writing, since every
         // nested message's length prefix comes from its cached size.
         getSerializedSize();
         if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeBool(1, blendingEnabled_);
         }
         if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeInt32(2, renderOrder_);
         }
         if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeInt32(3, depthMasking_);
         }
         if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeMessage(4, shader_);
         }
         if (((bitField0_ & 0x00000010) == 0x00000010)) {
            output.writeBool(5, uniformValuesOrdered_);
         }
         for (int i = 0; i < uniformValue_.size(); i++) {
            output.writeMessage(6, uniformValue_.get(i));
         }
         for (int i = 0; i < texture_.size(); i++) {
            output.writeMessage(7, texture_.get(i));
         }
         if (((bitField0_ & 0x00000020) == 0x00000020)) {
            output.writeMessage(10, stencil_);
         }
      }

      private int memoizedSerializedSize = -1;
      /**
       * Sums the present scalars, each nested message as tag + length + body, and the stencil;
       * blendingEnabled and uniformValuesOrdered each cost 2 bytes when present.
       */
      public int getSerializedSize() {
         int size = memoizedSerializedSize;
         if (size != -1) return size;

         size = 0;
         if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                  .computeBoolSize(1, blendingEnabled_);
         }
         if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                  .computeInt32Size(2, renderOrder_);
         }
         if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                  .computeInt32Size(3, depthMasking_);
         }
         if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream
                  .computeMessageSize(4, shader_);
         }
         if (((bitField0_ & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream
                  .computeBoolSize(5, uniformValuesOrdered_);
         }
         for (int i = 0; i < uniformValue_.size(); i++) {
            size += CodedOutputStream
                  .computeMessageSize(6, uniformValue_.get(i));
         }
         for (int i = 0; i < texture_.size(); i++) {
            size += CodedOutputStream
                  .computeMessageSize(7, texture_.get(i));
         }
         // Adds 1 tag byte for field 10, a length varint and the StencilTest body; six small
         // stencil values give 12 + 1 + 1 = 14 bytes.
         if (((bitField0_ & 0x00000020) == 0x00000020)) {
            size += CodedOutputStream
                  .computeMessageSize(10, stencil_);
         }
         memoizedSerializedSize = size;
         return size;
      }

      private static final long serialVersionUID = 0L;
      @Override
      protected Object writeReplace()
            throws java.io.ObjectStreamException {
         return super.writeReplace();
      }

      /**
       * Parses a whole ByteString and fails with InvalidProtocolBufferException if any required
       * field, at any depth, is missing.
       */
      public static Material parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
         return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static Material parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
         return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
      }
      public static Material parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
         return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
      }
      public static Material parseFrom(byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
         return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
      }
      public static Material parseFrom(java.io.InputStream input)
            throws java.io.IOException {
         return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static Material parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
         return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
      }
      /**
       * Returns null when the stream holds no further message; otherwise reads one length-prefixed
       * Material.
       */
      public static Material parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
         Builder builder = newBuilder();
         if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
         } else {
            return null;
         }
      }
      public static Material parseDelimitedFrom(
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
      public static Material parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
         return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
      }
      public static Material parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
         return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
      }

      /**
       * Each call yields a fresh empty builder.
       */
      public static Builder newBuilder() { return Builder.create(); }
      public MessageLite.Builder newBuilderForType() { return newBuilderForType_2(); }
      public Builder newBuilderForType_2() { return newBuilder(); }
      /**
       * Seeds a builder from prototype, merging its shader and stencil and adopting its lists by
       * reference until the first change.
       */
      public static Builder newBuilder(Material prototype) {
         return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }

      /**
       * Mutable counterpart of Material. Scalars and embedded messages follow the set and clear
       * pattern, and the two repeated lists are copy-on-write, shared with a built message until
       * the builder changes them.
       */
      public static final class Builder extends
            GeneratedMessageLite.Builder<
               Material, Builder>
            implements MaterialOrBuilder {
         /**
          * Bits 0x01 to 0x10 match the message; 0x20 and 0x40 mark the uniformValue and texture
          * lists as private mutable copies, and stencil presence sits at 0x80 in the builder
          * instead of 0x20.
          */
         private int bitField0_;

         private Builder() {
            maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {}

         private static Builder create() {
            return new Builder();
         }

         private boolean blendingEnabled_;

         public boolean hasBlendingEnabled() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
         }

         public boolean getBlendingEnabled() {
            return blendingEnabled_;
         }

         /**
          * Marks blendingEnabled present even when the value is false, so false is written.
          */
         public Builder setBlendingEnabled(boolean value) {
            bitField0_ |= 0x00000001;
            blendingEnabled_ = value;

            return this;
         }

         public Builder clearBlendingEnabled() {
            bitField0_ = (bitField0_ & ~0x00000001);
            blendingEnabled_ = false;

            return this;
         }

         private int renderOrder_;

         public boolean hasRenderOrder() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
         }

         public int getRenderOrder() {
            return renderOrder_;
         }

         /**
          * Accepts any int, including negatives, which take ten varint bytes on the wire.
          */
         public Builder setRenderOrder(int value) {
            bitField0_ |= 0x00000002;
            renderOrder_ = value;

            return this;
         }

         public Builder clearRenderOrder() {
            bitField0_ = (bitField0_ & ~0x00000002);
            renderOrder_ = 0;

            return this;
         }

         private int depthMasking_;

         public boolean hasDepthMasking() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
         }

         public int getDepthMasking() {
            return depthMasking_;
         }

         /**
          * Accepts any int and marks depthMasking present.
          */
         public Builder setDepthMasking(int value) {
            bitField0_ |= 0x00000004;
            depthMasking_ = value;

            return this;
         }

         public Builder clearDepthMasking() {
            bitField0_ = (bitField0_ & ~0x00000004);
            depthMasking_ = 0;

            return this;
         }

         /**
          * Starts at the ShaderRef default instance so getShader() never returns null.
          */
         private ShaderRef shader_ = ShaderRef.getDefaultInstance();

         public boolean hasShader() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
         }

         public ShaderRef getShader() {
            return shader_;
         }

         /**
          * Replaces any earlier ShaderRef outright; mergeShader combines fields instead.
          */
         public Builder setShader(ShaderRef value) {
            if (value == null) {
               throw new NullPointerException();
            }
            shader_ = value;

            bitField0_ |= 0x00000008;
            return this;
         }

         /**
          * Builds the given builder with build(), which throws if that ShaderRef lacks encoding or
          * holds an incomplete Shader.
          */
         public Builder setShader(
               ShaderRef.Builder builderForValue) {
            shader_ = builderForValue.build();

            bitField0_ |= 0x00000008;
            return this;
         }

         /**
          * When a non-default ShaderRef is set, merges value into it field by field; otherwise
          * value simply becomes the shader. With encoding 1 and name "a" set, merging a value
          * holding only name "b" gives encoding 1 and name "b".
          */
         public Builder mergeShader(ShaderRef value) {
            if (((bitField0_ & 0x00000008) == 0x00000008) &&
                  shader_ != ShaderRef.getDefaultInstance()) {
               shader_ =
                     ShaderRef.newBuilder(shader_)
                        .mergeFrom(value)
                        .buildPartial_2();
            } else {
               shader_ = value;
            }

            bitField0_ |= 0x00000008;
            return this;
         }

         /**
          * Resets to the ShaderRef default and drops the bit, which makes the builder incomplete
          * because shader is required.
          */
         public Builder clearShader() {
            shader_ = ShaderRef.getDefaultInstance();

            bitField0_ = (bitField0_ & ~0x00000008);
            return this;
         }

         private boolean uniformValuesOrdered_;

         public boolean hasUniformValuesOrdered() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
         }

         public boolean getUniformValuesOrdered() {
            return uniformValuesOrdered_;
         }

         /**
          * Marks uniformValuesOrdered present even when false; the field is required, so it must
          * be set either way.
          */
         public Builder setUniformValuesOrdered(boolean value) {
            bitField0_ |= 0x00000010;
            uniformValuesOrdered_ = value;

            return this;
         }

         public Builder clearUniformValuesOrdered() {
            bitField0_ = (bitField0_ & ~0x00000010);
            uniformValuesOrdered_ = false;

            return this;
         }

         /**
          * Starts as the shared immutable empty list; the first change replaces it with an
          * ArrayList.
          */
         private List<UniformValue> uniformValue_ =
               java.util.Collections.emptyList();
         /**
          * Copies into a new ArrayList only when bit 0x20 is clear, then sets it; after a build
          * clears the bit, the next change copies once.
          */
         private void ensureUniformValueIsMutable() {
            if (!((bitField0_ & 0x00000020) == 0x00000020)) {
               uniformValue_ = new ArrayList<UniformValue>(uniformValue_);
               bitField0_ |= 0x00000020;
            }
         }

         /**
          * Returns a read-only view of the list object held at the time of the call.
          */
         public List<UniformValue> getUniformValueList() {
            return java.util.Collections.unmodifiableList(uniformValue_);
         }

         public int getUniformValueCount() {
            return uniformValue_.size();
         }

         public UniformValue getUniformValue(int index) {
            return uniformValue_.get(index);
         }

         /**
          * Rejects null, makes the list private, then replaces the entry at index; an out-of-range
          * index throws.
          */
         public Builder setUniformValue(
               int index, UniformValue value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureUniformValueIsMutable();
            uniformValue_.set(index, value);

            return this;
         }

         /**
          * Builds the given builder first; UniformValue has no required fields, so build()
          * succeeds for any state.
          */
         public Builder setUniformValue(
               int index, UniformValue.Builder builderForValue) {
            ensureUniformValueIsMutable();
            uniformValue_.set(index, builderForValue.build());

            return this;
         }

         /**
          * Rejects null, makes the list private and appends; duplicates are kept in order.
          */
         public Builder addUniformValue(UniformValue value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureUniformValueIsMutable();
            uniformValue_.add(value);

            return this;
         }

         /**
          * Inserts at index, shifting later entries right; an index above the size throws.
          */
         public Builder addUniformValue(
               int index, UniformValue value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureUniformValueIsMutable();
            uniformValue_.add(index, value);

            return this;
         }

         /**
          * Builds and appends.
          */
         public Builder addUniformValue(
               UniformValue.Builder builderForValue) {
            ensureUniformValueIsMutable();
            uniformValue_.add(builderForValue.build());

            return this;
         }

         /**
          * Builds and inserts at index.
          */
         public Builder addUniformValue(
               int index, UniformValue.Builder builderForValue) {
            ensureUniformValueIsMutable();
            uniformValue_.add(index, builderForValue.build());

            return this;
         }

         /**
          * Makes the list private, then appends every element of values in iteration order.
          */
         public Builder addAllUniformValue(
               Iterable<? extends UniformValue> values) {
            ensureUniformValueIsMutable();
            GeneratedMessageLite.Builder.addAll(values, uniformValue_);

            return this;
         }

         /**
          * Drops the private copy and returns to the shared empty list.
          */
         public Builder clearUniformValue() {
            uniformValue_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000020);

            return this;
         }

         /**
          * Makes the list private before removing, so a list shared with a built message is not
          * changed.
          */
         public Builder removeUniformValue(int index) {
            ensureUniformValueIsMutable();
            uniformValue_.remove(index);

            return this;
         }

         /**
          * Starts as the shared immutable empty list; the first change replaces it with an
          * ArrayList.
          */
         private List<TextureRef> texture_ =
               java.util.Collections.emptyList();
         /**
          * Copies into a new ArrayList only when bit 0x40 is clear, then sets it.
          */
         private void ensureTextureIsMutable() {
            if (!((bitField0_ & 0x00000040) == 0x00000040)) {
               texture_ = new ArrayList<TextureRef>(texture_);
               bitField0_ |= 0x00000040;
            }
         }

         /**
          * Returns a read-only view of the list object held at the time of the call.
          */
         public List<TextureRef> getTextureList() {
            return java.util.Collections.unmodifiableList(texture_);
         }

         public int getTextureCount() {
            return texture_.size();
         }

         public TextureRef getTexture(int index) {
            return texture_.get(index);
         }

         /**
          * Rejects null, makes the list private, then replaces the entry at index.
          */
         public Builder setTexture(
               int index, TextureRef value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureTextureIsMutable();
            texture_.set(index, value);

            return this;
         }

         /**
          * Builds first, so a TextureRef missing encoding or precision throws before the list
          * changes.
          */
         public Builder setTexture(
               int index, TextureRef.Builder builderForValue) {
            ensureTextureIsMutable();
            texture_.set(index, builderForValue.build());

            return this;
         }

         /**
          * Rejects null, makes the list private and appends; the same TextureRef may appear more
          * than once.
          */
         public Builder addTexture(TextureRef value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureTextureIsMutable();
            texture_.add(value);

            return this;
         }

         /**
          * Inserts at index, shifting later entries right; an index above the size throws.
          */
         public Builder addTexture(
               int index, TextureRef value) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureTextureIsMutable();
            texture_.add(index, value);

            return this;
         }

         /**
          * Builds first, then appends; build() throws for an incomplete TextureRef.
          */
         public Builder addTexture(
               TextureRef.Builder builderForValue) {
            ensureTextureIsMutable();
            texture_.add(builderForValue.build());

            return this;
         }

         /**
          * Builds first, then inserts at index.
          */
         public Builder addTexture(
               int index, TextureRef.Builder builderForValue) {
            ensureTextureIsMutable();
            texture_.add(index, builderForValue.build());

            return this;
         }

         /**
          * Makes the list private, then appends every element of values in iteration order.
          */
         public Builder addAllTexture(
               Iterable<? extends TextureRef> values) {
            ensureTextureIsMutable();
            GeneratedMessageLite.Builder.addAll(values, texture_);

            return this;
         }

         /**
          * Drops the private copy and returns to the shared empty list.
          */
         public Builder clearTexture() {
            texture_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000040);

            return this;
         }

         /**
          * Makes the list private before removing, so a list shared with a built message is not
          * changed.
          */
         public Builder removeTexture(int index) {
            ensureTextureIsMutable();
            texture_.remove(index);

            return this;
         }

         /**
          * Starts at the StencilTest default instance; presence is tracked by bit 0x80 in this
          * builder.
          */
         private StencilTest stencil_ = StencilTest.getDefaultInstance();

         public boolean hasStencil() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
         }

         public StencilTest getStencil() {
            return stencil_;
         }

         /**
          * Replaces any earlier stencil outright and sets bit 0x80.
          */
         public Builder setStencil(StencilTest value) {
            if (value == null) {
               throw new NullPointerException();
            }
            stencil_ = value;

            bitField0_ |= 0x00000080;
            return this;
         }

         /**
          * Builds the given builder with build(), which throws unless all six stencil fields are
          * set.
          */
         public Builder setStencil(
               StencilTest.Builder builderForValue) {
            stencil_ = builderForValue.build();

            bitField0_ |= 0x00000080;
            return this;
         }

         /**
          * When a non-default stencil is set, merges value into it: fields value has set overwrite
          * ours and the rest stay. With func 1 and ref 2 set, merging a value holding only ref 5
          * gives func 1 and ref 5.
          */
         public Builder mergeStencil(StencilTest value) {
            if (((bitField0_ & 0x00000080) == 0x00000080) &&
                  stencil_ != StencilTest.getDefaultInstance()) {
               stencil_ =
                     StencilTest.newBuilder(stencil_)
                        .mergeFrom(value)
                        .buildPartial_2();
            } else {
               stencil_ = value;
            }

            bitField0_ |= 0x00000080;
            return this;
         }

         /**
          * Resets to the StencilTest default and drops bit 0x80, so the stencil is left out when
          * written.
          */
         public Builder clearStencil() {
            stencil_ = StencilTest.getDefaultInstance();

            bitField0_ = (bitField0_ & ~0x00000080);
            return this;
         }

         /**
          * Resets every field to its default and clears all eight builder bits, after the base
          * builder clears its state.
          */
         public Builder clear_2() {
            super.clear();
            blendingEnabled_ = false;
            bitField0_ = (bitField0_ & ~0x00000001);
            renderOrder_ = 0;
            bitField0_ = (bitField0_ & ~0x00000002);
            depthMasking_ = 0;
            bitField0_ = (bitField0_ & ~0x00000004);
            shader_ = ShaderRef.getDefaultInstance();
            bitField0_ = (bitField0_ & ~0x00000008);
            uniformValuesOrdered_ = false;
            bitField0_ = (bitField0_ & ~0x00000010);
            uniformValue_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000020);
            texture_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000040);
            stencil_ = StencilTest.getDefaultInstance();
            bitField0_ = (bitField0_ & ~0x00000080);

            return this;
         }

         @Override
         public Builder clear() {
            return clear_2();
         }

         @Override
         public Builder clone() {
            return clone_2();
         }

         /**
          * Snapshots with buildPartial_2, which wraps this builder's lists as unmodifiable, so its
          * next list change copies first.
          */
         public Builder clone_2() {
            return create().mergeFrom(buildPartial_2());
         }

         @Override
         public Material getDefaultInstanceForType() {
            return getDefaultInstanceForType_2();
         }

         public Material getDefaultInstanceForType_2() {
            return Material.getDefaultInstance();
         }

         /**
          * Throws UninitializedMessageException when anything isInitialized() checks is missing; a
          * builder with every scalar set but no shader fails here.
          */
         public Material build() {
            Material result = buildPartial_2();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            }
            return result;
         }

         /**
          * Parse-path build; a missing field at any depth becomes InvalidProtocolBufferException.
          */
         private Material buildParsed()
               throws com.google.protobuf.InvalidProtocolBufferException {
            Material result = buildPartial_2();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(
                     result).asInvalidProtocolBufferException();
            }
            return result;
         }

         public MessageLite buildPartial() {
            return buildPartial_2();
         }

         /**
          * Carries the five leading presence bits across directly, hands the lists over after
          * wrapping any private ones as unmodifiable, and moves the stencil bit to its place in
          * the message mask.
          */
         public Material buildPartial_2() {
            Material result = new Material(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
               to_bitField0_ |= 0x00000001;
            }
            result.blendingEnabled_ = blendingEnabled_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
               to_bitField0_ |= 0x00000002;
            }
            result.renderOrder_ = renderOrder_;
            if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
               to_bitField0_ |= 0x00000004;
            }
            result.depthMasking_ = depthMasking_;
            if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
               to_bitField0_ |= 0x00000008;
            }
            result.shader_ = shader_;
            if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
               to_bitField0_ |= 0x00000010;
            }
            result.uniformValuesOrdered_ = uniformValuesOrdered_;
            // Wrapping and clearing the copy bit means the message and builder share this list
            // until the builder's next change makes a new copy.
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
               uniformValue_ = java.util.Collections.unmodifiableList(uniformValue_);
               bitField0_ = (bitField0_ & ~0x00000020);
            }
            result.uniformValue_ = uniformValue_;
            // Same hand-over as for uniform values, using copy bit 0x40.
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
               texture_ = java.util.Collections.unmodifiableList(texture_);
               bitField0_ = (bitField0_ & ~0x00000040);
            }
            result.texture_ = texture_;
            // the builder's stencil bit 0x80 is bit 0x20 in the message
            if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
               to_bitField0_ |= 0x00000020;
            }
            result.stencil_ = stencil_;
            result.bitField0_ = to_bitField0_;
            return result;
         }

         /**
          * Scalars set in other overwrite ours, the ShaderRef and StencilTest are merged field by
          * field, and both lists are appended to ours. An empty list of ours adopts other's list
          * object and clears its copy bit, so a later change copies it first.
          */
         public Builder mergeFrom(Material other) {
            if (other == Material.getDefaultInstance()) return this;
            if (other.hasBlendingEnabled()) {
               setBlendingEnabled(other.getBlendingEnabled());
            }
            if (other.hasRenderOrder()) {
               setRenderOrder(other.getRenderOrder());
            }
            if (other.hasDepthMasking()) {
               setDepthMasking(other.getDepthMasking());
            }
            if (other.hasShader()) {
               mergeShader(other.getShader());
            }
            if (other.hasUniformValuesOrdered()) {
               setUniformValuesOrdered(other.getUniformValuesOrdered());
            }
            if (!other.uniformValue_.isEmpty()) {
               if (uniformValue_.isEmpty()) {
                  uniformValue_ = other.uniformValue_;
                  bitField0_ = (bitField0_ & ~0x00000020);
               } else {
                  ensureUniformValueIsMutable();
                  uniformValue_.addAll(other.uniformValue_);
               }

            }
            if (!other.texture_.isEmpty()) {
               if (texture_.isEmpty()) {
                  texture_ = other.texture_;
                  bitField0_ = (bitField0_ & ~0x00000040);
               } else {
                  ensureTextureIsMutable();
                  texture_.addAll(other.texture_);
               }

            }
            if (other.hasStencil()) {
               mergeStencil(other.getStencil());
            }
            return this;
         }

         /**
          * Same checks and order as the message version, recomputed on each call since the builder
          * can change.
          */
         public final boolean isInitialized() {
            if (!hasBlendingEnabled()) {

               return false;
            }
            if (!hasRenderOrder()) {

               return false;
            }
            if (!hasDepthMasking()) {

               return false;
            }
            if (!hasShader()) {

               return false;
            }
            if (!hasUniformValuesOrdered()) {

               return false;
            }
            if (!getShader().isInitialized()) {

               return false;
            }
            for (int i = 0; i < getTextureCount(); i++) {
               if (!getTexture(i).isInitialized()) {

                  return false;
               }
            }
            if (hasStencil()) {
               if (!getStencil().isInitialized()) {

                  return false;
               }
            }
            return true;
         }

         /**
          * Tag 8 is blendingEnabled, 16 renderOrder, 24 depthMasking, 34 shader, 40
          * uniformValuesOrdered, 50 a uniform value, 58 a texture entry and 82 the stencil; a zero
          * tag ends the message.
          */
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
                  case 8: {
                     bitField0_ |= 0x00000001;
                     blendingEnabled_ = input.readBool();
                     break;
                  }
                  case 16: {
                     bitField0_ |= 0x00000002;
                     renderOrder_ = input.readInt32();
                     break;
                  }
                  case 24: {
                     bitField0_ |= 0x00000004;
                     depthMasking_ = input.readInt32();
                     break;
                  }
                  // Seeds the sub-builder with the ShaderRef read so far, so a repeated shader
                  // field merges into one instead of replacing it.
                  case 34: {
                     ShaderRef.Builder subBuilder = ShaderRef.newBuilder();
                     if (hasShader()) {
                        subBuilder.mergeFrom(getShader());
                     }
                     input.readMessage(subBuilder, extensionRegistry);
                     setShader(subBuilder.buildPartial_2());
                     break;
                  }
                  case 40: {
                     bitField0_ |= 0x00000010;
                     uniformValuesOrdered_ = input.readBool();
                     break;
                  }
                  // Each occurrence is appended as a new entry; nothing is merged with earlier
                  // entries.
                  case 50: {
                     UniformValue.Builder subBuilder = UniformValue.newBuilder();
                     input.readMessage(subBuilder, extensionRegistry);
                     addUniformValue(subBuilder.buildPartial_2());
                     break;
                  }
                  // Each occurrence is appended as a new entry; buildPartial_2 skips the check,
                  // leaving incomplete entries for buildParsed() to reject.
                  case 58: {
                     TextureRef.Builder subBuilder = TextureRef.newBuilder();
                     input.readMessage(subBuilder, extensionRegistry);
                     addTexture(subBuilder.buildPartial_2());
                     break;
                  }
                  // Seeds the sub-builder with any stencil read so far, so a repeated stencil
                  // field merges into one; setStencil then sets bit 0x80.
                  case 82: {
                     StencilTest.Builder subBuilder = StencilTest.newBuilder();
                     if (hasStencil()) {
                        subBuilder.mergeFrom(getStencil());
                     }
                     input.readMessage(subBuilder, extensionRegistry);
                     setStencil(subBuilder.buildPartial_2());
                     break;
                  }
               }
            }
         }
      }

      static {
         // Creates the shared default instance when the class loads; initFields() refers to the
         // nested types' default instances, so those classes are loaded first.
         defaultInstance = new Material(true);
         defaultInstance.initFields();
      }
   }

   /**
    * Read-only view of a Material implemented by both Material and Material.Builder, so code can
    * read any material state without knowing which one it holds; on a builder the list getters
    * return read-only views.
    */
   public interface MaterialOrBuilder extends MessageLiteOrBuilder {

      boolean hasBlendingEnabled();

      boolean getBlendingEnabled();

      boolean hasRenderOrder();

      int getRenderOrder();

      boolean hasDepthMasking();

      int getDepthMasking();

      boolean hasShader();

      Material.ShaderRef getShader();

      boolean hasUniformValuesOrdered();

      boolean getUniformValuesOrdered();

      List<Material.UniformValue> getUniformValueList();

      int getUniformValueCount();

      Material.UniformValue getUniformValue(int index);

      List<Material.TextureRef> getTextureList();

      int getTextureCount();

      Material.TextureRef getTexture(int index);

      boolean hasStencil();

      Material.StencilTest getStencil();
   }
}
