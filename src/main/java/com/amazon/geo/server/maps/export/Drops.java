/*
 * Defines a protocol-buffer lite message, Drop, with nested messages Portal, SharedMaterial, LOD
 * and Dependency, each paired with a Builder and a read-only OrBuilder view. Every message records
 * which fields are present as bits in a private bitField0_ int and caches two results: its
 * validity check and its encoded size. writeTo sends fields in ascending field-number order, but
 * only after getSerializedSize has filled the cached lengths of the packed lists. Parsing passes a
 * CodedInputStream to a builder's mergeFrom; buildParsed then rejects any result that lacks a
 * required field. A builder shares list objects with the messages it builds and copies a list
 * before its first change after sharing, so later builder edits never reach an already built
 * message.
 */
package com.amazon.geo.server.maps.export;

/**
 * Holds only nested types and one static method. The private constructor below stops any instance
 * from being created.
 */
public final class Drops {
  private Drops() {
  }

  /**
   * The body is empty, so passing a registry leaves it unchanged; none of the messages here
   * declare extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Immutable message whose fields are written only by Builder.buildPartial or, for the default
   * instance, by initFields. Its required fields are node_id, priority, encoding, release, build,
   * finer_available and encoder_headers. It reports complete only when each Portal and Dependency
   * entry is complete too.
   */
  public static final class Drop extends
      com.google.protobuf.GeneratedMessageLite
      implements com.amazon.geo.server.maps.export.Drops.DropOrBuilder {
    // Use Drop.newBuilder() to construct.
    private Drop(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static initializer to make the default instance; initFields then fills its
     * fields, since no builder is involved.
     */
    private Drop(boolean noInit) {}
    
    private static final long serialVersionUID = 0L;
    /**
     * Shared instance with every field at its default and no presence bit set. mergeFrom compares
     * against it by identity and skips the merge, and a builder's clearEncoderHeaders reads its
     * value back from it.
     */
    private static final Drop defaultInstance;
    public static Drop getDefaultInstance() {
      return defaultInstance;
    }
    
    public Drop getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required uint64 node_id = 1;
    public static final int NODE_ID_FIELD_NUMBER = 1;
    private long nodeId_;
    /**
     * Message presence bits follow field order for singular fields only: 0x01 node_id through 0x20
     * finer_available, then 0x40 encoder_headers and 0x80 has_content. Repeated fields take no bit
     * in the message, so these numbers differ from the builder's layout.
     */
    public boolean hasNodeId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns 0 when the field is absent; use hasNodeId to tell an explicit 0 from a missing
     * value. The uint64 sits in a signed Java long, so values above Long.MAX_VALUE read back
     * negative.
     */
    public long getNodeId() {
      return nodeId_;
    }
    
    // required int32 priority = 2;
    public static final int PRIORITY_FIELD_NUMBER = 2;
    private int priority_;
    public boolean hasPriority() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getPriority() {
      return priority_;
    }
    
    // required int32 encoding = 3;
    public static final int ENCODING_FIELD_NUMBER = 3;
    private int encoding_;
    public boolean hasEncoding() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getEncoding() {
      return encoding_;
    }
    
    // required int32 release = 4;
    public static final int RELEASE_FIELD_NUMBER = 4;
    private int release_;
    public boolean hasRelease() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getRelease() {
      return release_;
    }
    
    // required int32 build = 5;
    public static final int BUILD_FIELD_NUMBER = 5;
    private int build_;
    public boolean hasBuild() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getBuild() {
      return build_;
    }
    
    // required bool finer_available = 6;
    public static final int FINER_AVAILABLE_FIELD_NUMBER = 6;
    private boolean finerAvailable_;
    public boolean hasFinerAvailable() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public boolean getFinerAvailable() {
      return finerAvailable_;
    }
    
    // repeated uint64 intersecting_node = 7 [packed = true];
    public static final int INTERSECTING_NODE_FIELD_NUMBER = 7;
    /**
     * Holds whatever list the builder supplied at build time: an unmodifiable wrapper, the shared
     * empty list, or a list taken from another message during a merge. The getter returns this
     * reference directly, with no defensive copy.
     */
    private java.util.List<java.lang.Long> intersectingNode_;
    public java.util.List<java.lang.Long>
        getIntersectingNodeList() {
      return intersectingNode_;
    }
    public int getIntersectingNodeCount() {
      return intersectingNode_.size();
    }
    public long getIntersectingNode(int index) {
      return intersectingNode_.get(index);
    }
    /**
     * Byte length of the packed intersecting_node payload, excluding its key and length prefix. It
     * stays -1 until getSerializedSize runs, and writeTo writes it as the length prefix, so
     * writeTo must call getSerializedSize first.
     */
    private int intersectingNodeMemoizedSerializedSize = -1;
    
    // repeated uint64 dependency = 8 [packed = true];
    public static final int DEPENDENCY_FIELD_NUMBER = 8;
    private java.util.List<java.lang.Long> dependency_;
    public java.util.List<java.lang.Long>
        getDependencyList() {
      return dependency_;
    }
    public int getDependencyCount() {
      return dependency_.size();
    }
    public long getDependency(int index) {
      return dependency_.get(index);
    }
    /**
     * Same role as the intersecting_node length cache, for the packed dependency payload written
     * after key byte 66.
     */
    private int dependencyMemoizedSerializedSize = -1;
    
    // required bytes encoder_headers = 9;
    public static final int ENCODER_HEADERS_FIELD_NUMBER = 9;
    /**
     * Stored as given. Its presence is bit 0x40 in the message, while the builder uses 0x100 for
     * the same field.
     */
    private com.google.protobuf.ByteString encoderHeaders_;
    public boolean hasEncoderHeaders() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public com.google.protobuf.ByteString getEncoderHeaders() {
      return encoderHeaders_;
    }
    
    // repeated Portal portal = 10;
    public static final int PORTAL_FIELD_NUMBER = 10;
    /**
     * Sub-messages in the order they were parsed or added. Each one must report isInitialized for
     * this Drop to report it as well.
     */
    private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal> portal_;
    public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal> getPortalList() {
      return portal_;
    }
    /**
     * Returns the same list object as getPortalList, typed through the read-only view interface.
     */
    public java.util.List<? extends com.amazon.geo.server.maps.export.Drops.Drop.PortalOrBuilder>
        getPortalOrBuilderList() {
      return portal_;
    }
    public int getPortalCount() {
      return portal_.size();
    }
    public com.amazon.geo.server.maps.export.Drops.Drop.Portal getPortal(int index) {
      return portal_.get(index);
    }
    public com.amazon.geo.server.maps.export.Drops.Drop.PortalOrBuilder getPortalOrBuilder(
        int index) {
      return portal_.get(index);
    }
    
    // optional bool has_content = 11;
    public static final int HAS_CONTENT_FIELD_NUMBER = 11;
    /**
     * The only optional singular field of Drop; isInitialized never checks its presence bit.
     */
    private boolean hasContent_;
    public boolean hasHasContent() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public boolean getHasContent() {
      return hasContent_;
    }
    
    // repeated Dependency dependencies = 12;
    public static final int DEPENDENCIES_FIELD_NUMBER = 12;
    private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Dependency> dependencies_;
    public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Dependency> getDependenciesList() {
      return dependencies_;
    }
    public java.util.List<? extends com.amazon.geo.server.maps.export.Drops.Drop.DependencyOrBuilder>
        getDependenciesOrBuilderList() {
      return dependencies_;
    }
    public int getDependenciesCount() {
      return dependencies_.size();
    }
    public com.amazon.geo.server.maps.export.Drops.Drop.Dependency getDependencies(int index) {
      return dependencies_.get(index);
    }
    public com.amazon.geo.server.maps.export.Drops.Drop.DependencyOrBuilder getDependenciesOrBuilder(
        int index) {
      return dependencies_.get(index);
    }
    
    // repeated string triggered_providers = 13;
    public static final int TRIGGERED_PROVIDERS_FIELD_NUMBER = 13;
    /**
     * Each entry may be held as raw bytes or as a decoded String. get(index) returns a String,
     * while getByteString(index), which writeTo and getSerializedSize use, returns the UTF-8
     * bytes.
     */
    private com.google.protobuf.LazyStringList triggeredProviders_;
    public java.util.List<java.lang.String>
        getTriggeredProvidersList() {
      return triggeredProviders_;
    }
    public int getTriggeredProvidersCount() {
      return triggeredProviders_.size();
    }
    public java.lang.String getTriggeredProviders(int index) {
      return triggeredProviders_.get(index);
    }
    
    /**
     * Sets the default-instance values: zeros, false, empty lists, ByteString.EMPTY and the shared
     * empty lazy string list. It leaves bitField0_ at 0, so every has method on the default
     * instance returns false.
     */
    private void initFields() {
      nodeId_ = 0L;
      priority_ = 0;
      encoding_ = 0;
      release_ = 0;
      build_ = 0;
      finerAvailable_ = false;
      intersectingNode_ = java.util.Collections.emptyList();;
      dependency_ = java.util.Collections.emptyList();;
      encoderHeaders_ = com.google.protobuf.ByteString.EMPTY;
      portal_ = java.util.Collections.emptyList();
      hasContent_ = false;
      dependencies_ =
        java.util.Collections.emptyList();
      triggeredProviders_ = com.google.protobuf.LazyStringArrayList.EMPTY;
    }
    /**
     * Three-state cache for isInitialized: -1 not yet computed, 0 incomplete, 1 complete. Both
     * outcomes are cached, which is sound because a built message's fields never change
     * afterwards.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the six required scalars in field order and stops at the first missing one. It then
     * requires encoder_headers and walks every Portal and Dependency, whose own cached checks go
     * down into SharedMaterial and LOD. For example, a Drop with every required field set but one
     * Portal missing layer_id yields false and caches 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasNodeId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPriority()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEncoding()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRelease()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasBuild()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasFinerAvailable()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // encoder_headers is required as well. Its check wraps the two sub-message loops, and the
      // else branch records failure when it is absent, even if every sub-message is complete.
      if (hasEncoderHeaders()) {
        for (int i = 0; i < getPortalCount(); i++) {
          if (!getPortal(i).isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
          }
        }
        for (int i = 0; i < getDependenciesCount(); i++) {
          if (!getDependencies(i).isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
          }
        }
        memoizedIsInitialized = 1;
        return true;
      } else {
        memoizedIsInitialized = 0;
        return false;
      }
    }
    
    /**
     * Writes present singular fields and non-empty repeated fields in ascending field-number
     * order. Absent optional or required fields are simply skipped, so writing an incomplete
     * message does not throw here.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect: it fills the two packed-length caches read below. Without it,
      // a message not yet sized would write the initial -1 as a length prefix.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, nodeId_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, priority_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, encoding_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, release_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(5, build_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBool(6, finerAvailable_);
      }
      if (getIntersectingNodeList().size() > 0) {
        // 58 is the key for field 7 with wire type 2 (7 << 3 | 2 = 58). A packed list is written
        // once as key, then byte length, then each value as a bare varint. An empty list writes
        // nothing, because the loop below then has no elements either.
        output.writeRawVarint32(58);
        output.writeRawVarint32(intersectingNodeMemoizedSerializedSize);
      }
      for (int i = 0; i < intersectingNode_.size(); i++) {
        output.writeUInt64NoTag(intersectingNode_.get(i));
      }
      if (getDependencyList().size() > 0) {
        // 66 = 8 << 3 | 2, the length-delimited key for the packed dependency run.
        output.writeRawVarint32(66);
        output.writeRawVarint32(dependencyMemoizedSerializedSize);
      }
      for (int i = 0; i < dependency_.size(); i++) {
        output.writeUInt64NoTag(dependency_.get(i));
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(9, encoderHeaders_);
      }
      // Each Portal is written as field 10 with its own length prefix, which writeMessage takes
      // from that Portal's cached serialized size.
      for (int i = 0; i < portal_.size(); i++) {
        output.writeMessage(10, portal_.get(i));
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBool(11, hasContent_);
      }
      for (int i = 0; i < dependencies_.size(); i++) {
        output.writeMessage(12, dependencies_.get(i));
      }
      for (int i = 0; i < triggeredProviders_.size(); i++) {
        // Strings go out as their UTF-8 bytes through getByteString, with one key per element,
        // because repeated strings cannot be packed.
        output.writeBytes(13, triggeredProviders_.getByteString(i));
      }
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Adds up each field's encoded size, key bytes included, and caches the total in
     * memoizedSerializedSize. Later calls return the cache, which stays valid because the message
     * is immutable.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(1, nodeId_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, priority_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, encoding_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, release_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(5, build_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, finerAvailable_);
      }
      {
        // Packed size: dataSize adds up each value's varint length, then one key byte and the
        // varint length of dataSize itself are added. For values 1 and 300, dataSize is 1 + 2 = 3,
        // so the field costs 3 + 1 + 1 = 5 bytes. An empty list adds nothing and caches 0.
        int dataSize = 0;
        for (int i = 0; i < intersectingNode_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(intersectingNode_.get(i));
        }
        size += dataSize;
        if (!getIntersectingNodeList().isEmpty()) {
          // Key 58 is below 128, so it takes a single varint byte.
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        intersectingNodeMemoizedSerializedSize = dataSize;
      }
      {
        int dataSize = 0;
        for (int i = 0; i < dependency_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeUInt64SizeNoTag(dependency_.get(i));
        }
        size += dataSize;
        if (!getDependencyList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
        }
        dependencyMemoizedSerializedSize = dataSize;
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, encoderHeaders_);
      }
      // computeMessageSize counts key, length prefix and the Portal's own getSerializedSize, which
      // is cached inside that Portal.
      for (int i = 0; i < portal_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, portal_.get(i));
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(11, hasContent_);
      }
      for (int i = 0; i < dependencies_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(12, dependencies_.get(i));
      }
      {
        // Unlike the packed fields, each string carries its own key. dataSize covers the length
        // prefixes and bytes, and one key byte per element is added because key 106 (13 << 3 | 2)
        // fits in one varint byte. Two strings "ab" and "c" give dataSize 3 + 2 = 5 and a field
        // total of 7.
        int dataSize = 0;
        for (int i = 0; i < triggeredProviders_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(triggeredProviders_.getByteString(i));
        }
        size += dataSize;
        size += 1 * getTriggeredProvidersList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Java serialization hook, passed on to the base message class.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom overload creates a fresh Builder, merges the input and calls buildParsed. A
     * missing required field, here or in any nested message, therefore surfaces as
     * InvalidProtocolBufferException instead of UninitializedMessageException.
     */
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes as one message. Returns null when
     * mergeDelimitedFrom reports that the stream ended before any message began.
     */
    public static com.amazon.geo.server.maps.export.Drops.Drop parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseDelimitedFrom(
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
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.amazon.geo.server.maps.export.Drops.Drop parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call yields an independent empty builder; Builder.create is the only way to construct
     * one.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges the prototype. The builder therefore first shares
     * the prototype's non-empty lists and copies each one only when it is first changed.
     */
    public static Builder newBuilder(com.amazon.geo.server.maps.export.Drops.Drop prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable counterpart of Drop. Its bitField0_ mixes presence bits for singular fields with
     * ownership bits for repeated fields, so its layout differs from the message's. Bits 0x40
     * intersecting_node, 0x80 dependency, 0x200 portal, 0x800 dependencies and 0x1000
     * triggered_providers mark lists this builder may change in place. Bits 0x100 and 0x400 hold
     * presence for encoder_headers and has_content.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.amazon.geo.server.maps.export.Drops.Drop, Builder>
        implements com.amazon.geo.server.maps.export.Drops.DropOrBuilder {
      // Construct using com.amazon.geo.server.maps.export.Drops.Drop.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      /**
       * Has an empty body, so the constructor's call to it has no effect.
       */
      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and clears every bit, presence and ownership alike. The
       * lists are replaced with shared empty instances instead of being emptied, so any list
       * already handed to a built message is left intact.
       */
      public Builder clear() {
        super.clear();
        nodeId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        priority_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        encoding_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        release_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        build_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        finerAvailable_ = false;
        bitField0_ = (bitField0_ & ~0x00000020);
        intersectingNode_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000040);
        dependency_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000080);
        encoderHeaders_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000100);
        portal_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
        hasContent_ = false;
        bitField0_ = (bitField0_ & ~0x00000400);
        dependencies_ =
          java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000800);
        triggeredProviders_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }
      
      /**
       * Copies by building a partial message and merging it into a new builder. buildPartial
       * clears this builder's ownership bits, so afterwards both builders share the same lists and
       * each copies before its next list change.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.amazon.geo.server.maps.export.Drops.Drop getDefaultInstanceForType() {
        return com.amazon.geo.server.maps.export.Drops.Drop.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException if a required field here, or inside any Portal or
       * Dependency, is missing. buildPartial has already run at that point, so this builder's
       * lists are shared with the discarded result either way.
       */
      public com.amazon.geo.server.maps.export.Drops.Drop build() {
        com.amazon.geo.server.maps.export.Drops.Drop result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Parse-time variant of build: the same check, but the exception is turned into
       * InvalidProtocolBufferException so parse callers handle a single exception type.
       */
      private com.amazon.geo.server.maps.export.Drops.Drop buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.amazon.geo.server.maps.export.Drops.Drop result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Builds without checking required fields. Singular values are copied and their presence
       * bits translated into the message layout. Each list this builder owns is wrapped as
       * unmodifiable and its ownership bit cleared, so message and builder share storage until the
       * builder's next list change forces a copy.
       */
      public com.amazon.geo.server.maps.export.Drops.Drop buildPartial() {
        com.amazon.geo.server.maps.export.Drops.Drop result = new com.amazon.geo.server.maps.export.Drops.Drop(this);
        // Snapshot of the builder bits, taken before the list steps below clear ownership bits;
        // only presence bits are read from it.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.nodeId_ = nodeId_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.priority_ = priority_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.encoding_ = encoding_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.release_ = release_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.build_ = build_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.finerAvailable_ = finerAvailable_;
        // An owned list is wrapped so the built message cannot be changed through it, and its bit
        // is dropped so the builder's next edit copies it. A list that is not owned is already
        // shared or empty and is passed along as is.
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          intersectingNode_ = java.util.Collections.unmodifiableList(intersectingNode_);
          bitField0_ = (bitField0_ & ~0x00000040);
        }
        result.intersectingNode_ = intersectingNode_;
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          dependency_ = java.util.Collections.unmodifiableList(dependency_);
          bitField0_ = (bitField0_ & ~0x00000080);
        }
        result.dependency_ = dependency_;
        // Builder bit 0x100 for encoder_headers becomes message bit 0x40, because the message has
        // no bits for the two packed lists that come before it.
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000040;
        }
        result.encoderHeaders_ = encoderHeaders_;
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          portal_ = java.util.Collections.unmodifiableList(portal_);
          bitField0_ = (bitField0_ & ~0x00000200);
        }
        result.portal_ = portal_;
        // Builder bit 0x400 for has_content becomes message bit 0x80.
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000080;
        }
        result.hasContent_ = hasContent_;
        if (((bitField0_ & 0x00000800) == 0x00000800)) {
          dependencies_ = java.util.Collections.unmodifiableList(dependencies_);
          bitField0_ = (bitField0_ & ~0x00000800);
        }
        result.dependencies_ = dependencies_;
        if (((bitField0_ & 0x00001000) == 0x00001000)) {
          triggeredProviders_ = new com.google.protobuf.UnmodifiableLazyStringList(
              triggeredProviders_);
          bitField0_ = (bitField0_ & ~0x00001000);
        }
        result.triggeredProviders_ = triggeredProviders_;
        // Message presence bits are stored only now, after all fields; to_bitField0_ never carries
        // ownership bits.
        result.bitField0_ = to_bitField0_;
        return result;
      }
      
      /**
       * Present singular fields in other overwrite this builder's values, and repeated fields are
       * appended after the existing elements. Merging the default instance does nothing, a case
       * recognized by identity.
       */
      public Builder mergeFrom(com.amazon.geo.server.maps.export.Drops.Drop other) {
        if (other == com.amazon.geo.server.maps.export.Drops.Drop.getDefaultInstance()) return this;
        if (other.hasNodeId()) {
          setNodeId(other.getNodeId());
        }
        if (other.hasPriority()) {
          setPriority(other.getPriority());
        }
        if (other.hasEncoding()) {
          setEncoding(other.getEncoding());
        }
        if (other.hasRelease()) {
          setRelease(other.getRelease());
        }
        if (other.hasBuild()) {
          setBuild(other.getBuild());
        }
        if (other.hasFinerAvailable()) {
          setFinerAvailable(other.getFinerAvailable());
        }
        if (!other.intersectingNode_.isEmpty()) {
          // If this builder's list is empty, it takes other's list by reference and clears its
          // ownership bit, so nothing is copied unless a later edit needs it. Otherwise it makes
          // its own list mutable and appends other's elements. For example, merging [5] into []
          // shares the list, while merging [5] into [3] gives [3, 5].
          if (intersectingNode_.isEmpty()) {
            intersectingNode_ = other.intersectingNode_;
            bitField0_ = (bitField0_ & ~0x00000040);
          } else {
            ensureIntersectingNodeIsMutable();
            intersectingNode_.addAll(other.intersectingNode_);
          }
          
        }
        if (!other.dependency_.isEmpty()) {
          if (dependency_.isEmpty()) {
            dependency_ = other.dependency_;
            bitField0_ = (bitField0_ & ~0x00000080);
          } else {
            ensureDependencyIsMutable();
            dependency_.addAll(other.dependency_);
          }
          
        }
        if (other.hasEncoderHeaders()) {
          setEncoderHeaders(other.getEncoderHeaders());
        }
        if (!other.portal_.isEmpty()) {
          if (portal_.isEmpty()) {
            portal_ = other.portal_;
            bitField0_ = (bitField0_ & ~0x00000200);
          } else {
            ensurePortalIsMutable();
            portal_.addAll(other.portal_);
          }
          
        }
        if (other.hasHasContent()) {
          setHasContent(other.getHasContent());
        }
        if (!other.dependencies_.isEmpty()) {
          if (dependencies_.isEmpty()) {
            dependencies_ = other.dependencies_;
            bitField0_ = (bitField0_ & ~0x00000800);
          } else {
            ensureDependenciesIsMutable();
            dependencies_.addAll(other.dependencies_);
          }
          
        }
        if (!other.triggeredProviders_.isEmpty()) {
          if (triggeredProviders_.isEmpty()) {
            triggeredProviders_ = other.triggeredProviders_;
            bitField0_ = (bitField0_ & ~0x00001000);
          } else {
            ensureTriggeredProvidersIsMutable();
            triggeredProviders_.addAll(other.triggeredProviders_);
          }
          
        }
        return this;
      }
      
      /**
       * Recomputed on every call with no caching, since a builder can still change. It applies the
       * same rules as the message: the seven required scalars, then every Portal and Dependency.
       */
      public final boolean isInitialized() {
        if (!hasNodeId()) {
          
          return false;
        }
        if (!hasPriority()) {
          
          return false;
        }
        if (!hasEncoding()) {
          
          return false;
        }
        if (!hasRelease()) {
          
          return false;
        }
        if (!hasBuild()) {
          
          return false;
        }
        if (!hasFinerAvailable()) {
          
          return false;
        }
        if (!hasEncoderHeaders()) {
          
          return false;
        }
        for (int i = 0; i < getPortalCount(); i++) {
          if (!getPortal(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getDependenciesCount(); i++) {
          if (!getDependencies(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Reads keys until the end of input, where readTag returns 0, and switches on the whole key,
       * which packs field number and wire type as field << 3 | type. A key matching no case goes
       * to parseUnknownField, and a false return, given for an end-group key, ends this message. A
       * repeated key for a singular field overwrites the earlier value, so the last one wins.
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
            // 8 = 1 << 3 | 0: node_id as a varint.
            case 8: {
              bitField0_ |= 0x00000001;
              nodeId_ = input.readUInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              priority_ = input.readInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              encoding_ = input.readInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              release_ = input.readInt32();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              build_ = input.readInt32();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              finerAvailable_ = input.readBool();
              break;
            }
            // 56 = 7 << 3 | 0: a single unpacked intersecting_node value. Both this form and the
            // packed form below are accepted and append to the same list.
            case 56: {
              ensureIntersectingNodeIsMutable();
              intersectingNode_.add(input.readUInt64());
              break;
            }
            // 58 is the packed form. pushLimit confines reads to the declared length, so the loop
            // stops exactly at the end of the run, and popLimit restores the outer limit. A length
            // of 0 adds nothing.
            case 58: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              while (input.getBytesUntilLimit() > 0) {
                addIntersectingNode(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            case 64: {
              ensureDependencyIsMutable();
              dependency_.add(input.readUInt64());
              break;
            }
            case 66: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              while (input.getBytesUntilLimit() > 0) {
                addDependency(input.readUInt64());
              }
              input.popLimit(limit);
              break;
            }
            // 74 = 9 << 3 | 2: encoder_headers, stored under the builder's presence bit 0x100.
            case 74: {
              bitField0_ |= 0x00000100;
              encoderHeaders_ = input.readBytes();
              break;
            }
            // 82 = 10 << 3 | 2: a Portal is read into a fresh sub-builder and added through
            // buildPartial. An incomplete Portal is therefore accepted here and rejected only
            // later, by this Drop's isInitialized check inside buildParsed.
            case 82: {
              com.amazon.geo.server.maps.export.Drops.Drop.Portal.Builder subBuilder = com.amazon.geo.server.maps.export.Drops.Drop.Portal.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addPortal(subBuilder.buildPartial());
              break;
            }
            // 88 = 11 << 3 | 0: has_content, under builder presence bit 0x400.
            case 88: {
              bitField0_ |= 0x00000400;
              hasContent_ = input.readBool();
              break;
            }
            case 98: {
              com.amazon.geo.server.maps.export.Drops.Drop.Dependency.Builder subBuilder = com.amazon.geo.server.maps.export.Drops.Drop.Dependency.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addDependencies(subBuilder.buildPartial());
              break;
            }
            // 106 = 13 << 3 | 2: the raw bytes go into the lazy list undecoded; conversion to a
            // String waits until an element is read as one.
            case 106: {
              ensureTriggeredProvidersIsMutable();
              triggeredProviders_.add(input.readBytes());
              break;
            }
          }
        }
      }
      
      /**
       * Mixed presence and ownership layout described on the Builder class; it is never copied to
       * a message unchanged.
       */
      private int bitField0_;
      
      // required uint64 node_id = 1;
      private long nodeId_ ;
      public boolean hasNodeId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getNodeId() {
        return nodeId_;
      }
      public Builder setNodeId(long value) {
        bitField0_ |= 0x00000001;
        nodeId_ = value;
        
        return this;
      }
      /**
       * Clearing resets both the bit and the value, so hasNodeId turns false and getNodeId returns
       * 0 again. The other scalar clear methods follow the same pattern with their own bits.
       */
      public Builder clearNodeId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        nodeId_ = 0L;
        
        return this;
      }
      
      // required int32 priority = 2;
      private int priority_ ;
      public boolean hasPriority() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getPriority() {
        return priority_;
      }
      public Builder setPriority(int value) {
        bitField0_ |= 0x00000002;
        priority_ = value;
        
        return this;
      }
      public Builder clearPriority() {
        bitField0_ = (bitField0_ & ~0x00000002);
        priority_ = 0;
        
        return this;
      }
      
      // required int32 encoding = 3;
      private int encoding_ ;
      public boolean hasEncoding() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getEncoding() {
        return encoding_;
      }
      public Builder setEncoding(int value) {
        bitField0_ |= 0x00000004;
        encoding_ = value;
        
        return this;
      }
      public Builder clearEncoding() {
        bitField0_ = (bitField0_ & ~0x00000004);
        encoding_ = 0;
        
        return this;
      }
      
      // required int32 release = 4;
      private int release_ ;
      public boolean hasRelease() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getRelease() {
        return release_;
      }
      public Builder setRelease(int value) {
        bitField0_ |= 0x00000008;
        release_ = value;
        
        return this;
      }
      public Builder clearRelease() {
        bitField0_ = (bitField0_ & ~0x00000008);
        release_ = 0;
        
        return this;
      }
      
      // required int32 build = 5;
      private int build_ ;
      public boolean hasBuild() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getBuild() {
        return build_;
      }
      public Builder setBuild(int value) {
        bitField0_ |= 0x00000010;
        build_ = value;
        
        return this;
      }
      public Builder clearBuild() {
        bitField0_ = (bitField0_ & ~0x00000010);
        build_ = 0;
        
        return this;
      }
      
      // required bool finer_available = 6;
      private boolean finerAvailable_ ;
      public boolean hasFinerAvailable() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public boolean getFinerAvailable() {
        return finerAvailable_;
      }
      public Builder setFinerAvailable(boolean value) {
        bitField0_ |= 0x00000020;
        finerAvailable_ = value;
        
        return this;
      }
      public Builder clearFinerAvailable() {
        bitField0_ = (bitField0_ & ~0x00000020);
        finerAvailable_ = false;
        
        return this;
      }
      
      // repeated uint64 intersecting_node = 7 [packed = true];
      private java.util.List<java.lang.Long> intersectingNode_ = java.util.Collections.emptyList();;
      /**
       * Copy-on-write guard. Without ownership bit 0x40, the current list may be shared with a
       * built message or be the immutable empty list, so it is copied into a new ArrayList before
       * the first change; later changes reuse that copy.
       */
      private void ensureIntersectingNodeIsMutable() {
        if (!((bitField0_ & 0x00000040) == 0x00000040)) {
          intersectingNode_ = new java.util.ArrayList<java.lang.Long>(intersectingNode_);
          bitField0_ |= 0x00000040;
        }
      }
      /**
       * Read-only view over the current list object. In-place changes show through it, but after a
       * copy-on-write the view still points at the old list.
       */
      public java.util.List<java.lang.Long>
          getIntersectingNodeList() {
        return java.util.Collections.unmodifiableList(intersectingNode_);
      }
      public int getIntersectingNodeCount() {
        return intersectingNode_.size();
      }
      public long getIntersectingNode(int index) {
        return intersectingNode_.get(index);
      }
      /**
       * Throws IndexOutOfBoundsException unless index is below the current size; replacing never
       * grows the list.
       */
      public Builder setIntersectingNode(
          int index, long value) {
        ensureIntersectingNodeIsMutable();
        intersectingNode_.set(index, value);
        
        return this;
      }
      public Builder addIntersectingNode(long value) {
        ensureIntersectingNodeIsMutable();
        intersectingNode_.add(value);
        
        return this;
      }
      /**
       * Makes the list owned first, then lets the base-class helper append every value from the
       * iterable.
       */
      public Builder addAllIntersectingNode(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureIntersectingNodeIsMutable();
        super.addAll(values, intersectingNode_);
        
        return this;
      }
      /**
       * Replaces the list instead of emptying it, so a list shared with a built message is
       * untouched. It also drops ownership, so the next add starts a fresh copy.
       */
      public Builder clearIntersectingNode() {
        intersectingNode_ = java.util.Collections.emptyList();;
        bitField0_ = (bitField0_ & ~0x00000040);
        
        return this;
      }
      
      // repeated uint64 dependency = 8 [packed = true];
      private java.util.List<java.lang.Long> dependency_ = java.util.Collections.emptyList();;
      /**
       * Same copy-on-write guard as intersecting_node, keyed on ownership bit 0x80.
       */
      private void ensureDependencyIsMutable() {
        if (!((bitField0_ & 0x00000080) == 0x00000080)) {
          dependency_ = new java.util.ArrayList<java.lang.Long>(dependency_);
          bitField0_ |= 0x00000080;
        }
      }
      public java.util.List<java.lang.Long>
          getDependencyList() {
        // Read-only view; like the intersecting_node view, it stops tracking changes once a
        // copy-on-write replaces the list.
        return java.util.Collections.unmodifiableList(dependency_);
      }
      public int getDependencyCount() {
        return dependency_.size();
      }
      public long getDependency(int index) {
        return dependency_.get(index);
      }
      public Builder setDependency(
          int index, long value) {
        ensureDependencyIsMutable();
        dependency_.set(index, value);
        
        return this;
      }
      public Builder addDependency(long value) {
        ensureDependencyIsMutable();
        dependency_.add(value);
        
        return this;
      }
      public Builder addAllDependency(
          java.lang.Iterable<? extends java.lang.Long> values) {
        ensureDependencyIsMutable();
        super.addAll(values, dependency_);
        
        return this;
      }
      public Builder clearDependency() {
        dependency_ = java.util.Collections.emptyList();;
        bitField0_ = (bitField0_ & ~0x00000080);
        
        return this;
      }
      
      // required bytes encoder_headers = 9;
      private com.google.protobuf.ByteString encoderHeaders_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * The builder's presence bit for encoder_headers is 0x100, not the message's 0x40, because
       * builder bits 0x40 and 0x80 track ownership of the two packed lists.
       */
      public boolean hasEncoderHeaders() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public com.google.protobuf.ByteString getEncoderHeaders() {
        return encoderHeaders_;
      }
      /**
       * Rejects null with NullPointerException before touching the presence bit, so a failed call
       * leaves the builder unchanged. An empty ByteString is accepted and counts as present, which
       * satisfies the required check.
       */
      public Builder setEncoderHeaders(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        encoderHeaders_ = value;
        
        return this;
      }
      /**
       * Restores the default instance's value, ByteString.EMPTY, and clears presence bit 0x100, so
       * build will fail again until the field is set.
       */
      public Builder clearEncoderHeaders() {
        bitField0_ = (bitField0_ & ~0x00000100);
        encoderHeaders_ = getDefaultInstance().getEncoderHeaders();
        
        return this;
      }
      
      // repeated Portal portal = 10;
      private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal> portal_ =
        java.util.Collections.emptyList();
      /**
       * Ownership bit 0x200 for the Portal list, with the same copy-before-first-change rule.
       */
      private void ensurePortalIsMutable() {
        if (!((bitField0_ & 0x00000200) == 0x00000200)) {
          portal_ = new java.util.ArrayList<com.amazon.geo.server.maps.export.Drops.Drop.Portal>(portal_);
          bitField0_ |= 0x00000200;
        }
      }
      
      public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal> getPortalList() {
        return java.util.Collections.unmodifiableList(portal_);
      }
      public int getPortalCount() {
        return portal_.size();
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Portal getPortal(int index) {
        return portal_.get(index);
      }
      /**
       * Null is refused before the list is made mutable, so a failed call makes no copy.
       */
      public Builder setPortal(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePortalIsMutable();
        portal_.set(index, value);
        
        return this;
      }
      /**
       * This overload calls build(), which throws if the Portal lacks a required field. It has no
       * explicit null check, so a null builder fails at the build() call instead.
       */
      public Builder setPortal(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.Builder builderForValue) {
        ensurePortalIsMutable();
        portal_.set(index, builderForValue.build());
        
        return this;
      }
      public Builder addPortal(com.amazon.geo.server.maps.export.Drops.Drop.Portal value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePortalIsMutable();
        portal_.add(value);
        
        return this;
      }
      /**
       * Inserts at index and shifts later entries up; index may equal the current size to append.
       */
      public Builder addPortal(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePortalIsMutable();
        portal_.add(index, value);
        
        return this;
      }
      public Builder addPortal(
          com.amazon.geo.server.maps.export.Drops.Drop.Portal.Builder builderForValue) {
        ensurePortalIsMutable();
        portal_.add(builderForValue.build());
        
        return this;
      }
      public Builder addPortal(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.Builder builderForValue) {
        ensurePortalIsMutable();
        portal_.add(index, builderForValue.build());
        
        return this;
      }
      /**
       * Makes the list owned, then has the base-class helper append the given Portals in iteration
       * order.
       */
      public Builder addAllPortal(
          java.lang.Iterable<? extends com.amazon.geo.server.maps.export.Drops.Drop.Portal> values) {
        ensurePortalIsMutable();
        super.addAll(values, portal_);
        
        return this;
      }
      public Builder clearPortal() {
        portal_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
        
        return this;
      }
      /**
       * Shifts later entries down; an index outside the list throws.
       */
      public Builder removePortal(int index) {
        ensurePortalIsMutable();
        portal_.remove(index);
        
        return this;
      }
      
      // optional bool has_content = 11;
      private boolean hasContent_ ;
      /**
       * Builder bit 0x400; buildPartial maps it to message bit 0x80.
       */
      public boolean hasHasContent() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public boolean getHasContent() {
        return hasContent_;
      }
      public Builder setHasContent(boolean value) {
        bitField0_ |= 0x00000400;
        hasContent_ = value;
        
        return this;
      }
      public Builder clearHasContent() {
        bitField0_ = (bitField0_ & ~0x00000400);
        hasContent_ = false;
        
        return this;
      }
      
      // repeated Dependency dependencies = 12;
      private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Dependency> dependencies_ =
        java.util.Collections.emptyList();
      /**
       * Ownership bit 0x800 for the Dependency list, with the same copy-on-write rule as the other
       * lists.
       */
      private void ensureDependenciesIsMutable() {
        if (!((bitField0_ & 0x00000800) == 0x00000800)) {
          dependencies_ = new java.util.ArrayList<com.amazon.geo.server.maps.export.Drops.Drop.Dependency>(dependencies_);
          bitField0_ |= 0x00000800;
        }
      }
      
      public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Dependency> getDependenciesList() {
        return java.util.Collections.unmodifiableList(dependencies_);
      }
      public int getDependenciesCount() {
        return dependencies_.size();
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Dependency getDependencies(int index) {
        return dependencies_.get(index);
      }
      public Builder setDependencies(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Dependency value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDependenciesIsMutable();
        dependencies_.set(index, value);
        
        return this;
      }
      /**
       * As with Portal, the builder overloads call build(), so a Dependency builder without node
       * makes them throw.
       */
      public Builder setDependencies(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Dependency.Builder builderForValue) {
        ensureDependenciesIsMutable();
        dependencies_.set(index, builderForValue.build());
        
        return this;
      }
      public Builder addDependencies(com.amazon.geo.server.maps.export.Drops.Drop.Dependency value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDependenciesIsMutable();
        dependencies_.add(value);
        
        return this;
      }
      public Builder addDependencies(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Dependency value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDependenciesIsMutable();
        dependencies_.add(index, value);
        
        return this;
      }
      public Builder addDependencies(
          com.amazon.geo.server.maps.export.Drops.Drop.Dependency.Builder builderForValue) {
        ensureDependenciesIsMutable();
        dependencies_.add(builderForValue.build());
        
        return this;
      }
      public Builder addDependencies(
          int index, com.amazon.geo.server.maps.export.Drops.Drop.Dependency.Builder builderForValue) {
        ensureDependenciesIsMutable();
        dependencies_.add(index, builderForValue.build());
        
        return this;
      }
      public Builder addAllDependencies(
          java.lang.Iterable<? extends com.amazon.geo.server.maps.export.Drops.Drop.Dependency> values) {
        ensureDependenciesIsMutable();
        super.addAll(values, dependencies_);
        
        return this;
      }
      public Builder clearDependencies() {
        dependencies_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000800);
        
        return this;
      }
      public Builder removeDependencies(int index) {
        ensureDependenciesIsMutable();
        dependencies_.remove(index);
        
        return this;
      }
      
      // repeated string triggered_providers = 13;
      private com.google.protobuf.LazyStringList triggeredProviders_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      /**
       * Ownership bit 0x1000. The copy is a new LazyStringArrayList built from the old one, so
       * entries keep whichever String or byte form they had.
       */
      private void ensureTriggeredProvidersIsMutable() {
        if (!((bitField0_ & 0x00001000) == 0x00001000)) {
          triggeredProviders_ = new com.google.protobuf.LazyStringArrayList(triggeredProviders_);
          bitField0_ |= 0x00001000;
        }
      }
      public java.util.List<java.lang.String>
          getTriggeredProvidersList() {
        // Read-only view; reading an element decodes a byte entry to a String.
        return java.util.Collections.unmodifiableList(triggeredProviders_);
      }
      public int getTriggeredProvidersCount() {
        return triggeredProviders_.size();
      }
      public java.lang.String getTriggeredProviders(int index) {
        return triggeredProviders_.get(index);
      }
      /**
       * A null string is refused; an empty string is stored and counts as an element.
       */
      public Builder setTriggeredProviders(
          int index, java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTriggeredProvidersIsMutable();
        triggeredProviders_.set(index, value);
        
        return this;
      }
      public Builder addTriggeredProviders(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureTriggeredProvidersIsMutable();
        triggeredProviders_.add(value);
        
        return this;
      }
      public Builder addAllTriggeredProviders(
          java.lang.Iterable<java.lang.String> values) {
        ensureTriggeredProvidersIsMutable();
        super.addAll(values, triggeredProviders_);
        
        return this;
      }
      /**
       * Same replace-instead-of-empty rule as the other repeated fields, resetting to the shared
       * empty lazy list.
       */
      public Builder clearTriggeredProviders() {
        triggeredProviders_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00001000);
        
        return this;
      }
      /**
       * Package-private overload that stores raw bytes with no null check or UTF-8 check and,
       * unlike the public adders, returns nothing.
       */
      void addTriggeredProviders(com.google.protobuf.ByteString value) {
        ensureTriggeredProvidersIsMutable();
        triggeredProviders_.add(value);
      }
    }
    
    static {
      // Creates the default instance without a builder, then fills in defaults. Class
      // initialization runs this before getDefaultInstance can be called, so that method never
      // returns null.
      defaultInstance = new Drop(true);
      defaultInstance.initFields();
    }
    
    /**
     * Nested message with ten required scalars, required renderable_data, optional tag and
     * ordering, supplementing, visibility and maxLOD fields, and three repeated fields: packed
     * intersecting_node, shared_material and lod. It follows the same presence-bit, caching and
     * copy-on-write rules as Drop, with its own bit layouts.
     */
    public static final class Portal extends
        com.google.protobuf.GeneratedMessageLite
        implements com.amazon.geo.server.maps.export.Drops.Drop.PortalOrBuilder {
      // Use Portal.newBuilder() to construct.
      private Portal(Builder builder) {
        super(builder);
      }
      /**
       * Used only by Portal's static initializer to make the default instance.
       */
      private Portal(boolean noInit) {}
      
      private static final long serialVersionUID = 0L;
      private static final Portal defaultInstance;
      public static Portal getDefaultInstance() {
        return defaultInstance;
      }
      
      public Portal getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      // required int32 layer_id = 1;
      public static final int LAYER_ID_FIELD_NUMBER = 1;
      private int layerId_;
      /**
       * Message presence bits: 0x01 layer_id through 0x400 renderable_data in field order, then
       * 0x800 tag, 0x1000 render_order, 0x2000 hydrate_order, 0x4000 enable_supplementing, 0x8000
       * visibility_mask and 0x10000 maxLOD.
       */
      public boolean hasLayerId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getLayerId() {
        return layerId_;
      }
      
      // required int32 detail = 2;
      public static final int DETAIL_FIELD_NUMBER = 2;
      private int detail_;
      public boolean hasDetail() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getDetail() {
        return detail_;
      }
      
      // required int32 precision_sector = 3;
      public static final int PRECISION_SECTOR_FIELD_NUMBER = 3;
      private int precisionSector_;
      public boolean hasPrecisionSector() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getPrecisionSector() {
        return precisionSector_;
      }
      
      // required int32 vbo_format = 4;
      public static final int VBO_FORMAT_FIELD_NUMBER = 4;
      private int vboFormat_;
      public boolean hasVboFormat() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getVboFormat() {
        return vboFormat_;
      }
      
      // required float bounds_left = 5;
      public static final int BOUNDS_LEFT_FIELD_NUMBER = 5;
      /**
       * Floats are written as four fixed bytes (wire type 5), so each present bound costs five
       * bytes including its one-byte key.
       */
      private float boundsLeft_;
      public boolean hasBoundsLeft() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public float getBoundsLeft() {
        return boundsLeft_;
      }
      
      // required float bounds_right = 6;
      public static final int BOUNDS_RIGHT_FIELD_NUMBER = 6;
      private float boundsRight_;
      public boolean hasBoundsRight() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public float getBoundsRight() {
        return boundsRight_;
      }
      
      // required float bounds_bottom = 7;
      public static final int BOUNDS_BOTTOM_FIELD_NUMBER = 7;
      private float boundsBottom_;
      public boolean hasBoundsBottom() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public float getBoundsBottom() {
        return boundsBottom_;
      }
      
      // required float bounds_top = 8;
      public static final int BOUNDS_TOP_FIELD_NUMBER = 8;
      private float boundsTop_;
      public boolean hasBoundsTop() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public float getBoundsTop() {
        return boundsTop_;
      }
      
      // required bool custom_encoded = 9;
      public static final int CUSTOM_ENCODED_FIELD_NUMBER = 9;
      private boolean customEncoded_;
      public boolean hasCustomEncoded() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public boolean getCustomEncoded() {
        return customEncoded_;
      }
      
      // required int32 raw_length = 10;
      public static final int RAW_LENGTH_FIELD_NUMBER = 10;
      private int rawLength_;
      public boolean hasRawLength() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public int getRawLength() {
        return rawLength_;
      }
      
      // required bytes renderable_data = 11;
      public static final int RENDERABLE_DATA_FIELD_NUMBER = 11;
      private com.google.protobuf.ByteString renderableData_;
      public boolean hasRenderableData() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public com.google.protobuf.ByteString getRenderableData() {
        return renderableData_;
      }
      
      // repeated uint64 intersecting_node = 18 [packed = true];
      public static final int INTERSECTING_NODE_FIELD_NUMBER = 18;
      /**
       * Field 18 here, not 7 as in Drop, so its packed key 146 needs two varint bytes.
       */
      private java.util.List<java.lang.Long> intersectingNode_;
      public java.util.List<java.lang.Long>
          getIntersectingNodeList() {
        return intersectingNode_;
      }
      public int getIntersectingNodeCount() {
        return intersectingNode_.size();
      }
      public long getIntersectingNode(int index) {
        return intersectingNode_.get(index);
      }
      /**
       * Packed payload length cached by getSerializedSize and used by writeTo as the length
       * prefix; -1 until sizing has run.
       */
      private int intersectingNodeMemoizedSerializedSize = -1;
      
      // repeated SharedMaterial shared_material = 19;
      public static final int SHARED_MATERIAL_FIELD_NUMBER = 19;
      private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> sharedMaterial_;
      public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> getSharedMaterialList() {
        return sharedMaterial_;
      }
      public java.util.List<? extends com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterialOrBuilder>
          getSharedMaterialOrBuilderList() {
        return sharedMaterial_;
      }
      public int getSharedMaterialCount() {
        return sharedMaterial_.size();
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial getSharedMaterial(int index) {
        return sharedMaterial_.get(index);
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterialOrBuilder getSharedMaterialOrBuilder(
          int index) {
        return sharedMaterial_.get(index);
      }
      
      // optional string tag = 20;
      public static final int TAG_FIELD_NUMBER = 20;
      /**
       * Holds either a String or a ByteString. getTag and getTagBytes convert between the two on
       * demand and store the converted form back into this field.
       */
      private java.lang.Object tag_;
      public boolean hasTag() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * Decodes bytes as UTF-8 but stores the String only when the bytes are valid UTF-8. Invalid
       * bytes stay stored, so getTagBytes, and thus writeTo, still emit exactly the bytes that
       * were parsed, while getTag decodes them again on every call.
       */
      public String getTag() {
        java.lang.Object ref = tag_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          com.google.protobuf.ByteString bs = 
              (com.google.protobuf.ByteString) ref;
          String s = bs.toStringUtf8();
          if (com.google.protobuf.Internal.isValidUtf8(bs)) {
            tag_ = s;
          }
          return s;
        }
      }
      /**
       * Encodes a String to UTF-8 once and stores the bytes, so repeated size and write calls do
       * not encode again. It is private and called only from writeTo and getSerializedSize.
       */
      private com.google.protobuf.ByteString getTagBytes() {
        java.lang.Object ref = tag_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          tag_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      
      // optional int32 render_order = 21;
      public static final int RENDER_ORDER_FIELD_NUMBER = 21;
      private int renderOrder_;
      public boolean hasRenderOrder() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public int getRenderOrder() {
        return renderOrder_;
      }
      
      // optional int32 hydrate_order = 22;
      public static final int HYDRATE_ORDER_FIELD_NUMBER = 22;
      private int hydrateOrder_;
      public boolean hasHydrateOrder() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public int getHydrateOrder() {
        return hydrateOrder_;
      }
      
      // optional bool enable_supplementing = 23;
      public static final int ENABLE_SUPPLEMENTING_FIELD_NUMBER = 23;
      private boolean enableSupplementing_;
      public boolean hasEnableSupplementing() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      public boolean getEnableSupplementing() {
        return enableSupplementing_;
      }
      
      // optional int32 visibility_mask = 24;
      public static final int VISIBILITY_MASK_FIELD_NUMBER = 24;
      private int visibilityMask_;
      public boolean hasVisibilityMask() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      public int getVisibilityMask() {
        return visibilityMask_;
      }
      
      // optional int32 maxLOD = 25;
      public static final int MAX_LOD_FIELD_NUMBER = 25;
      private int maxLOD_;
      public boolean hasMaxLOD() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      public int getMaxLOD() {
        return maxLOD_;
      }
      
      // repeated LOD lod = 26;
      public static final int LOD_FIELD_NUMBER = 26;
      /**
       * Each LOD needs priority and composite_detail for this Portal to be complete.
       */
      private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> lod_;
      public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> getLodList() {
        return lod_;
      }
      public java.util.List<? extends com.amazon.geo.server.maps.export.Drops.Drop.Portal.LODOrBuilder>
          getLodOrBuilderList() {
        return lod_;
      }
      public int getLodCount() {
        return lod_.size();
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD getLod(int index) {
        return lod_.get(index);
      }
      public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LODOrBuilder getLodOrBuilder(
          int index) {
        return lod_.get(index);
      }
      
      /**
       * tag_ defaults to the empty String instead of bytes, so getTag on the default instance
       * returns "" without decoding anything.
       */
      private void initFields() {
        layerId_ = 0;
        detail_ = 0;
        precisionSector_ = 0;
        vboFormat_ = 0;
        boundsLeft_ = 0F;
        boundsRight_ = 0F;
        boundsBottom_ = 0F;
        boundsTop_ = 0F;
        customEncoded_ = false;
        rawLength_ = 0;
        renderableData_ = com.google.protobuf.ByteString.EMPTY;
        intersectingNode_ = java.util.Collections.emptyList();;
        sharedMaterial_ =
          java.util.Collections.emptyList();
        tag_ = "";
        renderOrder_ = 0;
        hydrateOrder_ = 0;
        enableSupplementing_ = false;
        visibilityMask_ = 0;
        maxLOD_ = 0;
        lod_ = java.util.Collections.emptyList();
      }
      private byte memoizedIsInitialized = -1;
      /**
       * Checks the ten required scalars from layer_id to raw_length. Then, only when
       * renderable_data is present, it checks every SharedMaterial and LOD; a missing
       * renderable_data falls to the else branch and caches failure.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasLayerId()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasDetail()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasPrecisionSector()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasVboFormat()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasBoundsLeft()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasBoundsRight()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasBoundsBottom()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasBoundsTop()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasCustomEncoded()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasRawLength()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (hasRenderableData()) {
          for (int i = 0; i < getSharedMaterialCount(); i++) {
            if (!getSharedMaterial(i).isInitialized()) {
              memoizedIsInitialized = 0;
              return false;
            }
          }
          for (int i = 0; i < getLodCount(); i++) {
            if (!getLod(i).isInitialized()) {
              memoizedIsInitialized = 0;
              return false;
            }
          }
          memoizedIsInitialized = 1;
          return true;
        } else {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Fills the packed-length cache before it is written. Fields then go out in ascending
        // number order, with tag at 20 falling between shared_material and render_order.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeInt32(1, layerId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeInt32(2, detail_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeInt32(3, precisionSector_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          output.writeInt32(4, vboFormat_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          output.writeFloat(5, boundsLeft_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          output.writeFloat(6, boundsRight_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          output.writeFloat(7, boundsBottom_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          output.writeFloat(8, boundsTop_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          output.writeBool(9, customEncoded_);
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          output.writeInt32(10, rawLength_);
        }
        if (((bitField0_ & 0x00000400) == 0x00000400)) {
          output.writeBytes(11, renderableData_);
        }
        if (getIntersectingNodeList().size() > 0) {
          // 146 = 18 << 3 | 2, the packed key for field 18. It exceeds 127, so writeRawVarint32
          // emits it as two bytes.
          output.writeRawVarint32(146);
          output.writeRawVarint32(intersectingNodeMemoizedSerializedSize);
        }
        for (int i = 0; i < intersectingNode_.size(); i++) {
          output.writeUInt64NoTag(intersectingNode_.get(i));
        }
        for (int i = 0; i < sharedMaterial_.size(); i++) {
          output.writeMessage(19, sharedMaterial_.get(i));
        }
        if (((bitField0_ & 0x00000800) == 0x00000800)) {
          // Writes the stored UTF-8 bytes; for a tag that was parsed and never replaced, these are
          // the bytes that were read.
          output.writeBytes(20, getTagBytes());
        }
        if (((bitField0_ & 0x00001000) == 0x00001000)) {
          output.writeInt32(21, renderOrder_);
        }
        if (((bitField0_ & 0x00002000) == 0x00002000)) {
          output.writeInt32(22, hydrateOrder_);
        }
        if (((bitField0_ & 0x00004000) == 0x00004000)) {
          output.writeBool(23, enableSupplementing_);
        }
        if (((bitField0_ & 0x00008000) == 0x00008000)) {
          output.writeInt32(24, visibilityMask_);
        }
        if (((bitField0_ & 0x00010000) == 0x00010000)) {
          output.writeInt32(25, maxLOD_);
        }
        for (int i = 0; i < lod_.size(); i++) {
          output.writeMessage(26, lod_.get(i));
        }
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Same caching scheme as Drop's. The cached total is what computeMessageSize in the
       * enclosing Drop uses for this Portal's length prefix.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(1, layerId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(2, detail_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(3, precisionSector_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(4, vboFormat_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          size += com.google.protobuf.CodedOutputStream
            .computeFloatSize(5, boundsLeft_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          size += com.google.protobuf.CodedOutputStream
            .computeFloatSize(6, boundsRight_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          size += com.google.protobuf.CodedOutputStream
            .computeFloatSize(7, boundsBottom_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          size += com.google.protobuf.CodedOutputStream
            .computeFloatSize(8, boundsTop_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBoolSize(9, customEncoded_);
        }
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(10, rawLength_);
        }
        if (((bitField0_ & 0x00000400) == 0x00000400)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(11, renderableData_);
        }
        {
          int dataSize = 0;
          for (int i = 0; i < intersectingNode_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream
              .computeUInt64SizeNoTag(intersectingNode_.get(i));
          }
          size += dataSize;
          if (!getIntersectingNodeList().isEmpty()) {
            // Two key bytes instead of one, because key 146 exceeds 127. With intersecting nodes 1
            // and 2, dataSize is 2 and the field adds 2 + 2 + 1 = 5 bytes.
            size += 2;
            size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
          }
          intersectingNodeMemoizedSerializedSize = dataSize;
        }
        for (int i = 0; i < sharedMaterial_.size(); i++) {
          size += com.google.protobuf.CodedOutputStream
            .computeMessageSize(19, sharedMaterial_.get(i));
        }
        if (((bitField0_ & 0x00000800) == 0x00000800)) {
          // getTagBytes here may also convert a String tag to bytes and store them, which writeTo
          // then reuses.
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(20, getTagBytes());
        }
        if (((bitField0_ & 0x00001000) == 0x00001000)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(21, renderOrder_);
        }
        if (((bitField0_ & 0x00002000) == 0x00002000)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(22, hydrateOrder_);
        }
        if (((bitField0_ & 0x00004000) == 0x00004000)) {
          size += com.google.protobuf.CodedOutputStream
            .computeBoolSize(23, enableSupplementing_);
        }
        if (((bitField0_ & 0x00008000) == 0x00008000)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(24, visibilityMask_);
        }
        if (((bitField0_ & 0x00010000) == 0x00010000)) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(25, maxLOD_);
        }
        for (int i = 0; i < lod_.size(); i++) {
          size += com.google.protobuf.CodedOutputStream
            .computeMessageSize(26, lod_.get(i));
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * Same parse pattern as Drop: merge into a new builder, then buildParsed, so missing
       * required fields raise InvalidProtocolBufferException.
       */
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      /**
       * Returns null when the stream holds no further length-prefixed message.
       */
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseDelimitedFrom(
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
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Portal parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(com.amazon.geo.server.maps.export.Drops.Drop.Portal prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      /**
       * The builder's bit layout differs from the message's. 0x01 to 0x400 match the eleven
       * leading fields, and 0x800 and 0x1000 mark owned intersecting_node and shared_material
       * lists. 0x2000 to 0x40000 hold presence for tag, render_order, hydrate_order,
       * enable_supplementing, visibility_mask and maxLOD, and 0x80000 marks an owned lod list.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            com.amazon.geo.server.maps.export.Drops.Drop.Portal, Builder>
          implements com.amazon.geo.server.maps.export.Drops.Drop.PortalOrBuilder {
        // Construct using com.amazon.geo.server.maps.export.Drops.Drop.Portal.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        private void maybeForceBuilderInitialization() {
        }
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * Resets every field and every presence and ownership bit; tag goes back to the empty
         * String and the lists to shared empty lists.
         */
        public Builder clear() {
          super.clear();
          layerId_ = 0;
          bitField0_ = (bitField0_ & ~0x00000001);
          detail_ = 0;
          bitField0_ = (bitField0_ & ~0x00000002);
          precisionSector_ = 0;
          bitField0_ = (bitField0_ & ~0x00000004);
          vboFormat_ = 0;
          bitField0_ = (bitField0_ & ~0x00000008);
          boundsLeft_ = 0F;
          bitField0_ = (bitField0_ & ~0x00000010);
          boundsRight_ = 0F;
          bitField0_ = (bitField0_ & ~0x00000020);
          boundsBottom_ = 0F;
          bitField0_ = (bitField0_ & ~0x00000040);
          boundsTop_ = 0F;
          bitField0_ = (bitField0_ & ~0x00000080);
          customEncoded_ = false;
          bitField0_ = (bitField0_ & ~0x00000100);
          rawLength_ = 0;
          bitField0_ = (bitField0_ & ~0x00000200);
          renderableData_ = com.google.protobuf.ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000400);
          intersectingNode_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
          sharedMaterial_ =
            java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00001000);
          tag_ = "";
          bitField0_ = (bitField0_ & ~0x00002000);
          renderOrder_ = 0;
          bitField0_ = (bitField0_ & ~0x00004000);
          hydrateOrder_ = 0;
          bitField0_ = (bitField0_ & ~0x00008000);
          enableSupplementing_ = false;
          bitField0_ = (bitField0_ & ~0x00010000);
          visibilityMask_ = 0;
          bitField0_ = (bitField0_ & ~0x00020000);
          maxLOD_ = 0;
          bitField0_ = (bitField0_ & ~0x00040000);
          lod_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00080000);
          return this;
        }
        
        /**
         * Shares lists with the new builder through buildPartial, which clears this builder's
         * ownership bits, so both copy on their next list edit.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.amazon.geo.server.maps.export.Drops.Drop.Portal getDefaultInstanceForType() {
          return com.amazon.geo.server.maps.export.Drops.Drop.Portal.getDefaultInstance();
        }
        
        /**
         * Throws UninitializedMessageException when any required field, or any field required
         * inside a SharedMaterial or LOD, is missing.
         */
        public com.amazon.geo.server.maps.export.Drops.Drop.Portal build() {
          com.amazon.geo.server.maps.export.Drops.Drop.Portal result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        private com.amazon.geo.server.maps.export.Drops.Drop.Portal buildParsed()
            throws com.google.protobuf.InvalidProtocolBufferException {
          com.amazon.geo.server.maps.export.Drops.Drop.Portal result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }
        
        /**
         * Copies singular fields and shifts the six later presence bits down to the message
         * layout: builder 0x2000 becomes message 0x800, and so on up to builder 0x40000 becoming
         * message 0x10000. Each owned list is frozen before it is shared.
         */
        public com.amazon.geo.server.maps.export.Drops.Drop.Portal buildPartial() {
          com.amazon.geo.server.maps.export.Drops.Drop.Portal result = new com.amazon.geo.server.maps.export.Drops.Drop.Portal(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.layerId_ = layerId_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
          }
          result.detail_ = detail_;
          if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
          }
          result.precisionSector_ = precisionSector_;
          if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
          }
          result.vboFormat_ = vboFormat_;
          if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000010;
          }
          result.boundsLeft_ = boundsLeft_;
          if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
            to_bitField0_ |= 0x00000020;
          }
          result.boundsRight_ = boundsRight_;
          if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
            to_bitField0_ |= 0x00000040;
          }
          result.boundsBottom_ = boundsBottom_;
          if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
            to_bitField0_ |= 0x00000080;
          }
          result.boundsTop_ = boundsTop_;
          if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
            to_bitField0_ |= 0x00000100;
          }
          result.customEncoded_ = customEncoded_;
          if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
            to_bitField0_ |= 0x00000200;
          }
          result.rawLength_ = rawLength_;
          if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
            to_bitField0_ |= 0x00000400;
          }
          result.renderableData_ = renderableData_;
          if (((bitField0_ & 0x00000800) == 0x00000800)) {
            intersectingNode_ = java.util.Collections.unmodifiableList(intersectingNode_);
            bitField0_ = (bitField0_ & ~0x00000800);
          }
          result.intersectingNode_ = intersectingNode_;
          if (((bitField0_ & 0x00001000) == 0x00001000)) {
            sharedMaterial_ = java.util.Collections.unmodifiableList(sharedMaterial_);
            bitField0_ = (bitField0_ & ~0x00001000);
          }
          result.sharedMaterial_ = sharedMaterial_;
          // tag_ is shared as is, String or ByteString; the message's getters convert it later as
          // needed.
          if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
            to_bitField0_ |= 0x00000800;
          }
          result.tag_ = tag_;
          if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
            to_bitField0_ |= 0x00001000;
          }
          result.renderOrder_ = renderOrder_;
          if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
            to_bitField0_ |= 0x00002000;
          }
          result.hydrateOrder_ = hydrateOrder_;
          if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
            to_bitField0_ |= 0x00004000;
          }
          result.enableSupplementing_ = enableSupplementing_;
          if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
            to_bitField0_ |= 0x00008000;
          }
          result.visibilityMask_ = visibilityMask_;
          if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
            to_bitField0_ |= 0x00010000;
          }
          result.maxLOD_ = maxLOD_;
          if (((bitField0_ & 0x00080000) == 0x00080000)) {
            lod_ = java.util.Collections.unmodifiableList(lod_);
            bitField0_ = (bitField0_ & ~0x00080000);
          }
          result.lod_ = lod_;
          result.bitField0_ = to_bitField0_;
          return result;
        }
        
        /**
         * Present singular fields in other overwrite this builder's values. tag is copied through
         * getTag, so a tag held as bytes in other arrives here as a String. The lists follow the
         * take-if-empty, otherwise-append rule.
         */
        public Builder mergeFrom(com.amazon.geo.server.maps.export.Drops.Drop.Portal other) {
          if (other == com.amazon.geo.server.maps.export.Drops.Drop.Portal.getDefaultInstance()) return this;
          if (other.hasLayerId()) {
            setLayerId(other.getLayerId());
          }
          if (other.hasDetail()) {
            setDetail(other.getDetail());
          }
          if (other.hasPrecisionSector()) {
            setPrecisionSector(other.getPrecisionSector());
          }
          if (other.hasVboFormat()) {
            setVboFormat(other.getVboFormat());
          }
          if (other.hasBoundsLeft()) {
            setBoundsLeft(other.getBoundsLeft());
          }
          if (other.hasBoundsRight()) {
            setBoundsRight(other.getBoundsRight());
          }
          if (other.hasBoundsBottom()) {
            setBoundsBottom(other.getBoundsBottom());
          }
          if (other.hasBoundsTop()) {
            setBoundsTop(other.getBoundsTop());
          }
          if (other.hasCustomEncoded()) {
            setCustomEncoded(other.getCustomEncoded());
          }
          if (other.hasRawLength()) {
            setRawLength(other.getRawLength());
          }
          if (other.hasRenderableData()) {
            setRenderableData(other.getRenderableData());
          }
          if (!other.intersectingNode_.isEmpty()) {
            if (intersectingNode_.isEmpty()) {
              intersectingNode_ = other.intersectingNode_;
              bitField0_ = (bitField0_ & ~0x00000800);
            } else {
              ensureIntersectingNodeIsMutable();
              intersectingNode_.addAll(other.intersectingNode_);
            }
            
          }
          if (!other.sharedMaterial_.isEmpty()) {
            if (sharedMaterial_.isEmpty()) {
              sharedMaterial_ = other.sharedMaterial_;
              bitField0_ = (bitField0_ & ~0x00001000);
            } else {
              ensureSharedMaterialIsMutable();
              sharedMaterial_.addAll(other.sharedMaterial_);
            }
            
          }
          // Reading other's tag may store the decoded String inside other when the bytes are valid
          // UTF-8.
          if (other.hasTag()) {
            setTag(other.getTag());
          }
          if (other.hasRenderOrder()) {
            setRenderOrder(other.getRenderOrder());
          }
          if (other.hasHydrateOrder()) {
            setHydrateOrder(other.getHydrateOrder());
          }
          if (other.hasEnableSupplementing()) {
            setEnableSupplementing(other.getEnableSupplementing());
          }
          if (other.hasVisibilityMask()) {
            setVisibilityMask(other.getVisibilityMask());
          }
          if (other.hasMaxLOD()) {
            setMaxLOD(other.getMaxLOD());
          }
          if (!other.lod_.isEmpty()) {
            if (lod_.isEmpty()) {
              lod_ = other.lod_;
              bitField0_ = (bitField0_ & ~0x00080000);
            } else {
              ensureLodIsMutable();
              lod_.addAll(other.lod_);
            }
            
          }
          return this;
        }
        
        /**
         * Uncached check of the eleven required fields, then of every SharedMaterial and LOD.
         */
        public final boolean isInitialized() {
          if (!hasLayerId()) {
            
            return false;
          }
          if (!hasDetail()) {
            
            return false;
          }
          if (!hasPrecisionSector()) {
            
            return false;
          }
          if (!hasVboFormat()) {
            
            return false;
          }
          if (!hasBoundsLeft()) {
            
            return false;
          }
          if (!hasBoundsRight()) {
            
            return false;
          }
          if (!hasBoundsBottom()) {
            
            return false;
          }
          if (!hasBoundsTop()) {
            
            return false;
          }
          if (!hasCustomEncoded()) {
            
            return false;
          }
          if (!hasRawLength()) {
            
            return false;
          }
          if (!hasRenderableData()) {
            
            return false;
          }
          for (int i = 0; i < getSharedMaterialCount(); i++) {
            if (!getSharedMaterial(i).isInitialized()) {
              
              return false;
            }
          }
          for (int i = 0; i < getLodCount(); i++) {
            if (!getLod(i).isInitialized()) {
              
              return false;
            }
          }
          return true;
        }
        
        /**
         * Each key packs field number and wire type. Floats use wire type 5, so bounds_left
         * through bounds_top arrive as 45, 53, 61 and 69. Fields from 16 upward need two-byte
         * keys, such as 144 for an unpacked intersecting_node and 146 for the packed form.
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
                layerId_ = input.readInt32();
                break;
              }
              case 16: {
                bitField0_ |= 0x00000002;
                detail_ = input.readInt32();
                break;
              }
              case 24: {
                bitField0_ |= 0x00000004;
                precisionSector_ = input.readInt32();
                break;
              }
              case 32: {
                bitField0_ |= 0x00000008;
                vboFormat_ = input.readInt32();
                break;
              }
              // 45 = 5 << 3 | 5: a four-byte little-endian float.
              case 45: {
                bitField0_ |= 0x00000010;
                boundsLeft_ = input.readFloat();
                break;
              }
              case 53: {
                bitField0_ |= 0x00000020;
                boundsRight_ = input.readFloat();
                break;
              }
              case 61: {
                bitField0_ |= 0x00000040;
                boundsBottom_ = input.readFloat();
                break;
              }
              case 69: {
                bitField0_ |= 0x00000080;
                boundsTop_ = input.readFloat();
                break;
              }
              case 72: {
                bitField0_ |= 0x00000100;
                customEncoded_ = input.readBool();
                break;
              }
              case 80: {
                bitField0_ |= 0x00000200;
                rawLength_ = input.readInt32();
                break;
              }
              case 90: {
                bitField0_ |= 0x00000400;
                renderableData_ = input.readBytes();
                break;
              }
              // 144 = 18 << 3 | 0 reads a single unpacked value, and 146 below reads a packed run;
              // both append to the same list.
              case 144: {
                ensureIntersectingNodeIsMutable();
                intersectingNode_.add(input.readUInt64());
                break;
              }
              case 146: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                while (input.getBytesUntilLimit() > 0) {
                  addIntersectingNode(input.readUInt64());
                }
                input.popLimit(limit);
                break;
              }
              // 154 = 19 << 3 | 2: a SharedMaterial is accepted even if incomplete. Its
              // completeness is checked later, by an isInitialized call on this Portal or on its
              // enclosing Drop.
              case 154: {
                com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.Builder subBuilder = com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                addSharedMaterial(subBuilder.buildPartial());
                break;
              }
              // 162 = 20 << 3 | 2: tag is kept as raw bytes, and decoding waits until getTag.
              case 162: {
                bitField0_ |= 0x00002000;
                tag_ = input.readBytes();
                break;
              }
              case 168: {
                bitField0_ |= 0x00004000;
                renderOrder_ = input.readInt32();
                break;
              }
              case 176: {
                bitField0_ |= 0x00008000;
                hydrateOrder_ = input.readInt32();
                break;
              }
              case 184: {
                bitField0_ |= 0x00010000;
                enableSupplementing_ = input.readBool();
                break;
              }
              case 192: {
                bitField0_ |= 0x00020000;
                visibilityMask_ = input.readInt32();
                break;
              }
              case 200: {
                bitField0_ |= 0x00040000;
                maxLOD_ = input.readInt32();
                break;
              }
              // 210 = 26 << 3 | 2: an LOD sub-message, built partially like shared_material.
              case 210: {
                com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.Builder subBuilder = com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                addLod(subBuilder.buildPartial());
                break;
              }
            }
          }
        }
        
        private int bitField0_;
        
        // required int32 layer_id = 1;
        private int layerId_ ;
        public boolean hasLayerId() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getLayerId() {
          return layerId_;
        }
        public Builder setLayerId(int value) {
          bitField0_ |= 0x00000001;
          layerId_ = value;
          
          return this;
        }
        public Builder clearLayerId() {
          bitField0_ = (bitField0_ & ~0x00000001);
          layerId_ = 0;
          
          return this;
        }
        
        // required int32 detail = 2;
        private int detail_ ;
        public boolean hasDetail() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public int getDetail() {
          return detail_;
        }
        public Builder setDetail(int value) {
          bitField0_ |= 0x00000002;
          detail_ = value;
          
          return this;
        }
        public Builder clearDetail() {
          bitField0_ = (bitField0_ & ~0x00000002);
          detail_ = 0;
          
          return this;
        }
        
        // required int32 precision_sector = 3;
        private int precisionSector_ ;
        public boolean hasPrecisionSector() {
          return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public int getPrecisionSector() {
          return precisionSector_;
        }
        public Builder setPrecisionSector(int value) {
          bitField0_ |= 0x00000004;
          precisionSector_ = value;
          
          return this;
        }
        public Builder clearPrecisionSector() {
          bitField0_ = (bitField0_ & ~0x00000004);
          precisionSector_ = 0;
          
          return this;
        }
        
        // required int32 vbo_format = 4;
        private int vboFormat_ ;
        public boolean hasVboFormat() {
          return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        public int getVboFormat() {
          return vboFormat_;
        }
        public Builder setVboFormat(int value) {
          bitField0_ |= 0x00000008;
          vboFormat_ = value;
          
          return this;
        }
        public Builder clearVboFormat() {
          bitField0_ = (bitField0_ & ~0x00000008);
          vboFormat_ = 0;
          
          return this;
        }
        
        // required float bounds_left = 5;
        private float boundsLeft_ ;
        public boolean hasBoundsLeft() {
          return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        public float getBoundsLeft() {
          return boundsLeft_;
        }
        public Builder setBoundsLeft(float value) {
          bitField0_ |= 0x00000010;
          boundsLeft_ = value;
          
          return this;
        }
        public Builder clearBoundsLeft() {
          bitField0_ = (bitField0_ & ~0x00000010);
          boundsLeft_ = 0F;
          
          return this;
        }
        
        // required float bounds_right = 6;
        private float boundsRight_ ;
        public boolean hasBoundsRight() {
          return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        public float getBoundsRight() {
          return boundsRight_;
        }
        public Builder setBoundsRight(float value) {
          bitField0_ |= 0x00000020;
          boundsRight_ = value;
          
          return this;
        }
        public Builder clearBoundsRight() {
          bitField0_ = (bitField0_ & ~0x00000020);
          boundsRight_ = 0F;
          
          return this;
        }
        
        // required float bounds_bottom = 7;
        private float boundsBottom_ ;
        public boolean hasBoundsBottom() {
          return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        public float getBoundsBottom() {
          return boundsBottom_;
        }
        public Builder setBoundsBottom(float value) {
          bitField0_ |= 0x00000040;
          boundsBottom_ = value;
          
          return this;
        }
        public Builder clearBoundsBottom() {
          bitField0_ = (bitField0_ & ~0x00000040);
          boundsBottom_ = 0F;
          
          return this;
        }
        
        // required float bounds_top = 8;
        private float boundsTop_ ;
        public boolean hasBoundsTop() {
          return ((bitField0_ & 0x00000080) == 0x00000080);
        }
        public float getBoundsTop() {
          return boundsTop_;
        }
        public Builder setBoundsTop(float value) {
          bitField0_ |= 0x00000080;
          boundsTop_ = value;
          
          return this;
        }
        public Builder clearBoundsTop() {
          bitField0_ = (bitField0_ & ~0x00000080);
          boundsTop_ = 0F;
          
          return this;
        }
        
        // required bool custom_encoded = 9;
        private boolean customEncoded_ ;
        public boolean hasCustomEncoded() {
          return ((bitField0_ & 0x00000100) == 0x00000100);
        }
        public boolean getCustomEncoded() {
          return customEncoded_;
        }
        public Builder setCustomEncoded(boolean value) {
          bitField0_ |= 0x00000100;
          customEncoded_ = value;
          
          return this;
        }
        public Builder clearCustomEncoded() {
          bitField0_ = (bitField0_ & ~0x00000100);
          customEncoded_ = false;
          
          return this;
        }
        
        // required int32 raw_length = 10;
        private int rawLength_ ;
        public boolean hasRawLength() {
          return ((bitField0_ & 0x00000200) == 0x00000200);
        }
        public int getRawLength() {
          return rawLength_;
        }
        public Builder setRawLength(int value) {
          bitField0_ |= 0x00000200;
          rawLength_ = value;
          
          return this;
        }
        public Builder clearRawLength() {
          bitField0_ = (bitField0_ & ~0x00000200);
          rawLength_ = 0;
          
          return this;
        }
        
        // required bytes renderable_data = 11;
        private com.google.protobuf.ByteString renderableData_ = com.google.protobuf.ByteString.EMPTY;
        public boolean hasRenderableData() {
          return ((bitField0_ & 0x00000400) == 0x00000400);
        }
        public com.google.protobuf.ByteString getRenderableData() {
          return renderableData_;
        }
        /**
         * Null is refused, and presence bit 0x400 is set only after that check passes.
         */
        public Builder setRenderableData(com.google.protobuf.ByteString value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
          renderableData_ = value;
          
          return this;
        }
        /**
         * Restores ByteString.EMPTY from the default instance and clears bit 0x400, so the Portal
         * is incomplete again.
         */
        public Builder clearRenderableData() {
          bitField0_ = (bitField0_ & ~0x00000400);
          renderableData_ = getDefaultInstance().getRenderableData();
          
          return this;
        }
        
        // repeated uint64 intersecting_node = 18 [packed = true];
        private java.util.List<java.lang.Long> intersectingNode_ = java.util.Collections.emptyList();;
        /**
         * Ownership bit 0x800 here is tag's presence bit in the message layout; buildPartial keeps
         * the two layouts apart by translating bits, never copying them wholesale.
         */
        private void ensureIntersectingNodeIsMutable() {
          if (!((bitField0_ & 0x00000800) == 0x00000800)) {
            intersectingNode_ = new java.util.ArrayList<java.lang.Long>(intersectingNode_);
            bitField0_ |= 0x00000800;
          }
        }
        public java.util.List<java.lang.Long>
            getIntersectingNodeList() {
          return java.util.Collections.unmodifiableList(intersectingNode_);
        }
        public int getIntersectingNodeCount() {
          return intersectingNode_.size();
        }
        public long getIntersectingNode(int index) {
          return intersectingNode_.get(index);
        }
        public Builder setIntersectingNode(
            int index, long value) {
          ensureIntersectingNodeIsMutable();
          intersectingNode_.set(index, value);
          
          return this;
        }
        public Builder addIntersectingNode(long value) {
          ensureIntersectingNodeIsMutable();
          intersectingNode_.add(value);
          
          return this;
        }
        public Builder addAllIntersectingNode(
            java.lang.Iterable<? extends java.lang.Long> values) {
          ensureIntersectingNodeIsMutable();
          // Makes the list owned, then lets the base-class helper append each value.
          super.addAll(values, intersectingNode_);
          
          return this;
        }
        public Builder clearIntersectingNode() {
          intersectingNode_ = java.util.Collections.emptyList();;
          bitField0_ = (bitField0_ & ~0x00000800);
          
          return this;
        }
        
        // repeated SharedMaterial shared_material = 19;
        private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> sharedMaterial_ =
          java.util.Collections.emptyList();
        /**
         * Ownership bit 0x1000 for the SharedMaterial list.
         */
        private void ensureSharedMaterialIsMutable() {
          if (!((bitField0_ & 0x00001000) == 0x00001000)) {
            sharedMaterial_ = new java.util.ArrayList<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial>(sharedMaterial_);
            bitField0_ |= 0x00001000;
          }
        }
        
        public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> getSharedMaterialList() {
          return java.util.Collections.unmodifiableList(sharedMaterial_);
        }
        public int getSharedMaterialCount() {
          return sharedMaterial_.size();
        }
        public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial getSharedMaterial(int index) {
          return sharedMaterial_.get(index);
        }
        public Builder setSharedMaterial(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSharedMaterialIsMutable();
          sharedMaterial_.set(index, value);
          
          return this;
        }
        public Builder setSharedMaterial(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.Builder builderForValue) {
          ensureSharedMaterialIsMutable();
          sharedMaterial_.set(index, builderForValue.build());
          
          return this;
        }
        public Builder addSharedMaterial(com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSharedMaterialIsMutable();
          sharedMaterial_.add(value);
          
          return this;
        }
        public Builder addSharedMaterial(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSharedMaterialIsMutable();
          sharedMaterial_.add(index, value);
          
          return this;
        }
        public Builder addSharedMaterial(
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.Builder builderForValue) {
          ensureSharedMaterialIsMutable();
          sharedMaterial_.add(builderForValue.build());
          
          return this;
        }
        public Builder addSharedMaterial(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.Builder builderForValue) {
          ensureSharedMaterialIsMutable();
          sharedMaterial_.add(index, builderForValue.build());
          
          return this;
        }
        public Builder addAllSharedMaterial(
            java.lang.Iterable<? extends com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> values) {
          ensureSharedMaterialIsMutable();
          super.addAll(values, sharedMaterial_);
          
          return this;
        }
        public Builder clearSharedMaterial() {
          sharedMaterial_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00001000);
          
          return this;
        }
        public Builder removeSharedMaterial(int index) {
          ensureSharedMaterialIsMutable();
          sharedMaterial_.remove(index);
          
          return this;
        }
        
        // optional string tag = 20;
        private java.lang.Object tag_ = "";
        /**
         * Builder bit 0x2000; the message uses 0x800 for tag.
         */
        public boolean hasTag() {
          return ((bitField0_ & 0x00002000) == 0x00002000);
        }
        /**
         * Converts bytes to a String and stores the String unconditionally, without the UTF-8
         * validity check the message's getTag makes.
         */
        public java.lang.String getTag() {
          java.lang.Object ref = tag_;
          if (!(ref instanceof java.lang.String)) {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            tag_ = s;
            return s;
          } else {
            return (java.lang.String) ref;
          }
        }
        public Builder setTag(String value) {
          if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
          tag_ = value;
          
          return this;
        }
        /**
         * Restores the default instance's tag, the empty String, and clears presence bit 0x2000.
         */
        public Builder clearTag() {
          bitField0_ = (bitField0_ & ~0x00002000);
          tag_ = getDefaultInstance().getTag();
          
          return this;
        }
        /**
         * Package-private overload that stores raw bytes with no null check; it sets presence just
         * as setTag(String) does.
         */
        void setTag(com.google.protobuf.ByteString value) {
          bitField0_ |= 0x00002000;
          tag_ = value;
          
        }
        
        // optional int32 render_order = 21;
        private int renderOrder_ ;
        public boolean hasRenderOrder() {
          return ((bitField0_ & 0x00004000) == 0x00004000);
        }
        public int getRenderOrder() {
          return renderOrder_;
        }
        public Builder setRenderOrder(int value) {
          bitField0_ |= 0x00004000;
          renderOrder_ = value;
          
          return this;
        }
        public Builder clearRenderOrder() {
          bitField0_ = (bitField0_ & ~0x00004000);
          renderOrder_ = 0;
          
          return this;
        }
        
        // optional int32 hydrate_order = 22;
        private int hydrateOrder_ ;
        public boolean hasHydrateOrder() {
          return ((bitField0_ & 0x00008000) == 0x00008000);
        }
        public int getHydrateOrder() {
          return hydrateOrder_;
        }
        public Builder setHydrateOrder(int value) {
          bitField0_ |= 0x00008000;
          hydrateOrder_ = value;
          
          return this;
        }
        public Builder clearHydrateOrder() {
          bitField0_ = (bitField0_ & ~0x00008000);
          hydrateOrder_ = 0;
          
          return this;
        }
        
        // optional bool enable_supplementing = 23;
        private boolean enableSupplementing_ ;
        public boolean hasEnableSupplementing() {
          return ((bitField0_ & 0x00010000) == 0x00010000);
        }
        public boolean getEnableSupplementing() {
          return enableSupplementing_;
        }
        public Builder setEnableSupplementing(boolean value) {
          bitField0_ |= 0x00010000;
          enableSupplementing_ = value;
          
          return this;
        }
        public Builder clearEnableSupplementing() {
          bitField0_ = (bitField0_ & ~0x00010000);
          enableSupplementing_ = false;
          
          return this;
        }
        
        // optional int32 visibility_mask = 24;
        private int visibilityMask_ ;
        public boolean hasVisibilityMask() {
          return ((bitField0_ & 0x00020000) == 0x00020000);
        }
        public int getVisibilityMask() {
          return visibilityMask_;
        }
        public Builder setVisibilityMask(int value) {
          bitField0_ |= 0x00020000;
          visibilityMask_ = value;
          
          return this;
        }
        public Builder clearVisibilityMask() {
          bitField0_ = (bitField0_ & ~0x00020000);
          visibilityMask_ = 0;
          
          return this;
        }
        
        // optional int32 maxLOD = 25;
        private int maxLOD_ ;
        public boolean hasMaxLOD() {
          return ((bitField0_ & 0x00040000) == 0x00040000);
        }
        public int getMaxLOD() {
          return maxLOD_;
        }
        public Builder setMaxLOD(int value) {
          bitField0_ |= 0x00040000;
          maxLOD_ = value;
          
          return this;
        }
        public Builder clearMaxLOD() {
          bitField0_ = (bitField0_ & ~0x00040000);
          maxLOD_ = 0;
          
          return this;
        }
        
        // repeated LOD lod = 26;
        private java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> lod_ =
          java.util.Collections.emptyList();
        /**
         * Ownership bit 0x80000, the highest bit the Portal builder uses.
         */
        private void ensureLodIsMutable() {
          if (!((bitField0_ & 0x00080000) == 0x00080000)) {
            lod_ = new java.util.ArrayList<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD>(lod_);
            bitField0_ |= 0x00080000;
          }
        }
        
        public java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> getLodList() {
          return java.util.Collections.unmodifiableList(lod_);
        }
        public int getLodCount() {
          return lod_.size();
        }
        public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD getLod(int index) {
          return lod_.get(index);
        }
        public Builder setLod(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureLodIsMutable();
          lod_.set(index, value);
          
          return this;
        }
        public Builder setLod(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.Builder builderForValue) {
          ensureLodIsMutable();
          lod_.set(index, builderForValue.build());
          
          return this;
        }
        /**
         * Null is refused before the list is copied, so a failed add leaves the builder unchanged.
         */
        public Builder addLod(com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureLodIsMutable();
          lod_.add(value);
          
          return this;
        }
        public Builder addLod(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureLodIsMutable();
          lod_.add(index, value);
          
          return this;
        }
        public Builder addLod(
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.Builder builderForValue) {
          ensureLodIsMutable();
          lod_.add(builderForValue.build());
          
          return this;
        }
        public Builder addLod(
            int index, com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.Builder builderForValue) {
          ensureLodIsMutable();
          lod_.add(index, builderForValue.build());
          
          return this;
        }
        public Builder addAllLod(
            java.lang.Iterable<? extends com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> values) {
          ensureLodIsMutable();
          super.addAll(values, lod_);
          
          return this;
        }
        public Builder clearLod() {
          lod_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00080000);
          
          return this;
        }
        public Builder removeLod(int index) {
          ensureLodIsMutable();
          lod_.remove(index);
          
          return this;
        }
      }
      
      /**
       * Leaf message with two required fields, client_id and static_md5; both presence bits must
       * be set for isInitialized to succeed. static_md5 uses the same String-or-bytes storage as
       * Portal's tag.
       */
      public static final class SharedMaterial extends
          com.google.protobuf.GeneratedMessageLite
          implements com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterialOrBuilder {
        // Use SharedMaterial.newBuilder() to construct.
        private SharedMaterial(Builder builder) {
          super(builder);
        }
        private SharedMaterial(boolean noInit) {}
        
        private static final long serialVersionUID = 0L;
        private static final SharedMaterial defaultInstance;
        public static SharedMaterial getDefaultInstance() {
          return defaultInstance;
        }
        
        public SharedMaterial getDefaultInstanceForType() {
          return defaultInstance;
        }
        
        // required int32 client_id = 1;
        public static final int CLIENT_ID_FIELD_NUMBER = 1;
        private int clientId_;
        public boolean hasClientId() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getClientId() {
          return clientId_;
        }
        
        // required string static_md5 = 2;
        public static final int STATIC_MD5_FIELD_NUMBER = 2;
        private java.lang.Object staticMd5_;
        public boolean hasStaticMd5() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * Same rule as Portal.getTag: the decoded String is stored back only when the bytes are
         * valid UTF-8.
         */
        public String getStaticMd5() {
          java.lang.Object ref = staticMd5_;
          if (ref instanceof String) {
            return (String) ref;
          } else {
            com.google.protobuf.ByteString bs = 
                (com.google.protobuf.ByteString) ref;
            String s = bs.toStringUtf8();
            if (com.google.protobuf.Internal.isValidUtf8(bs)) {
              staticMd5_ = s;
            }
            return s;
          }
        }
        /**
         * Encodes a String value once and stores the bytes for later size and write calls.
         */
        private com.google.protobuf.ByteString getStaticMd5Bytes() {
          java.lang.Object ref = staticMd5_;
          if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            staticMd5_ = b;
            return b;
          } else {
            return (com.google.protobuf.ByteString) ref;
          }
        }
        
        private void initFields() {
          clientId_ = 0;
          staticMd5_ = "";
        }
        private byte memoizedIsInitialized = -1;
        /**
         * With no sub-messages, the two presence bits alone decide; the result is cached like the
         * other messages' results.
         */
        public final boolean isInitialized() {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized != -1) return isInitialized == 1;
          
          if (!hasClientId()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!hasStaticMd5()) {
            memoizedIsInitialized = 0;
            return false;
          }
          memoizedIsInitialized = 1;
          return true;
        }
        
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                            throws java.io.IOException {
          // This message has no packed field, so writing does not depend on a length cache. The
          // call still fills memoizedSerializedSize and may convert static_md5 to bytes.
          getSerializedSize();
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, clientId_);
          }
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, getStaticMd5Bytes());
          }
        }
        
        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
          int size = memoizedSerializedSize;
          if (size != -1) return size;
          
          size = 0;
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += com.google.protobuf.CodedOutputStream
              .computeInt32Size(1, clientId_);
          }
          // A static_md5 of 32 ASCII characters costs 1 key byte + 1 length byte + 32 = 34 bytes.
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += com.google.protobuf.CodedOutputStream
              .computeBytesSize(2, getStaticMd5Bytes());
          }
          memoizedSerializedSize = size;
          return size;
        }
        
        @java.lang.Override
        protected java.lang.Object writeReplace()
            throws java.io.ObjectStreamException {
          return super.writeReplace();
        }
        
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(java.io.InputStream input)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        /**
         * Returns null when the stream ends before another length-prefixed message.
         */
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseDelimitedFrom(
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
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial prototype) {
          return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Bits 0x01 and 0x02 mean the same in builder and message, so buildPartial passes them
         * through unchanged.
         */
        public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
              com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial, Builder>
            implements com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterialOrBuilder {
          // Construct using com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.newBuilder()
          private Builder() {
            maybeForceBuilderInitialization();
          }
          
          private void maybeForceBuilderInitialization() {
          }
          private static Builder create() {
            return new Builder();
          }
          
          /**
           * Resets client_id to 0 and static_md5 to the empty String and clears both presence
           * bits.
           */
          public Builder clear() {
            super.clear();
            clientId_ = 0;
            bitField0_ = (bitField0_ & ~0x00000001);
            staticMd5_ = "";
            bitField0_ = (bitField0_ & ~0x00000002);
            return this;
          }
          
          public Builder clone() {
            return create().mergeFrom(buildPartial());
          }
          
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial getDefaultInstanceForType() {
            return com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.getDefaultInstance();
          }
          
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial build() {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(result);
            }
            return result;
          }
          
          private com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial buildParsed()
              throws com.google.protobuf.InvalidProtocolBufferException {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(
                result).asInvalidProtocolBufferException();
            }
            return result;
          }
          
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial buildPartial() {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial result = new com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
              to_bitField0_ |= 0x00000001;
            }
            result.clientId_ = clientId_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
              to_bitField0_ |= 0x00000002;
            }
            result.staticMd5_ = staticMd5_;
            result.bitField0_ = to_bitField0_;
            return result;
          }
          
          /**
           * static_md5 is copied through getStaticMd5, so bytes held in other arrive here decoded
           * as a String.
           */
          public Builder mergeFrom(com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial other) {
            if (other == com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial.getDefaultInstance()) return this;
            if (other.hasClientId()) {
              setClientId(other.getClientId());
            }
            if (other.hasStaticMd5()) {
              setStaticMd5(other.getStaticMd5());
            }
            return this;
          }
          
          public final boolean isInitialized() {
            if (!hasClientId()) {
              
              return false;
            }
            if (!hasStaticMd5()) {
              
              return false;
            }
            return true;
          }
          
          /**
           * Key 8 is client_id as a varint (1 << 3 | 0), and key 18 is static_md5 as
           * length-delimited bytes (2 << 3 | 2); any other key goes to parseUnknownField.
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
                  clientId_ = input.readInt32();
                  break;
                }
                case 18: {
                  bitField0_ |= 0x00000002;
                  staticMd5_ = input.readBytes();
                  break;
                }
              }
            }
          }
          
          private int bitField0_;
          
          // required int32 client_id = 1;
          private int clientId_ ;
          public boolean hasClientId() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
          }
          public int getClientId() {
            return clientId_;
          }
          public Builder setClientId(int value) {
            bitField0_ |= 0x00000001;
            clientId_ = value;
            
            return this;
          }
          public Builder clearClientId() {
            bitField0_ = (bitField0_ & ~0x00000001);
            clientId_ = 0;
            
            return this;
          }
          
          // required string static_md5 = 2;
          private java.lang.Object staticMd5_ = "";
          public boolean hasStaticMd5() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
          }
          /**
           * Stores the decoded String without the validity check the message getter makes.
           */
          public java.lang.String getStaticMd5() {
            java.lang.Object ref = staticMd5_;
            if (!(ref instanceof java.lang.String)) {
              String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
              staticMd5_ = s;
              return s;
            } else {
              return (java.lang.String) ref;
            }
          }
          /**
           * Null is refused before the presence bit is set.
           */
          public Builder setStaticMd5(String value) {
            if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000002;
            staticMd5_ = value;
            
            return this;
          }
          /**
           * Restores the empty String from the default instance and clears bit 0x02.
           */
          public Builder clearStaticMd5() {
            bitField0_ = (bitField0_ & ~0x00000002);
            staticMd5_ = getDefaultInstance().getStaticMd5();
            
            return this;
          }
          /**
           * Package-private bytes overload with no null check; it sets presence like the String
           * setter.
           */
          void setStaticMd5(com.google.protobuf.ByteString value) {
            bitField0_ |= 0x00000002;
            staticMd5_ = value;
            
          }
        }
        
        static {
          // Creates SharedMaterial's default instance, with client_id 0 and static_md5 as the
          // empty String.
          defaultInstance = new SharedMaterial(true);
          defaultInstance.initFields();
        }
        
        private int bitField0_;
      }
      
      /**
       * Read-only view shared by SharedMaterial and its Builder, so callers can read either
       * without building.
       */
      public interface SharedMaterialOrBuilder extends
          com.google.protobuf.MessageLiteOrBuilder {
        int getClientId();
        
        java.lang.String getStaticMd5();
        
        boolean hasClientId();
        
        boolean hasStaticMd5();
      }
      
      /**
       * Leaf message with two required int32 fields, priority and composite_detail. Message and
       * builder use bits 0x01 and 0x02 in the same way.
       */
      public static final class LOD extends
          com.google.protobuf.GeneratedMessageLite
          implements com.amazon.geo.server.maps.export.Drops.Drop.Portal.LODOrBuilder {
        // Use LOD.newBuilder() to construct.
        private LOD(Builder builder) {
          super(builder);
        }
        private LOD(boolean noInit) {}
        
        private static final long serialVersionUID = 0L;
        private static final LOD defaultInstance;
        public static LOD getDefaultInstance() {
          return defaultInstance;
        }
        
        public LOD getDefaultInstanceForType() {
          return defaultInstance;
        }
        
        // required int32 priority = 1;
        public static final int PRIORITY_FIELD_NUMBER = 1;
        private int priority_;
        public boolean hasPriority() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public int getPriority() {
          return priority_;
        }
        
        // required int32 composite_detail = 2;
        public static final int COMPOSITE_DETAIL_FIELD_NUMBER = 2;
        private int compositeDetail_;
        public boolean hasCompositeDetail() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public int getCompositeDetail() {
          return compositeDetail_;
        }
        
        private void initFields() {
          priority_ = 0;
          compositeDetail_ = 0;
        }
        private byte memoizedIsInitialized = -1;
        /**
         * Both presence bits must be set; the outcome is cached in memoizedIsInitialized.
         */
        public final boolean isInitialized() {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized != -1) return isInitialized == 1;
          
          if (!hasPriority()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!hasCompositeDetail()) {
            memoizedIsInitialized = 0;
            return false;
          }
          memoizedIsInitialized = 1;
          return true;
        }
        
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                            throws java.io.IOException {
          getSerializedSize();
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, priority_);
          }
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeInt32(2, compositeDetail_);
          }
        }
        
        private int memoizedSerializedSize = -1;
        /**
         * Each present int32 costs one key byte plus its varint, so priority 3 and
         * composite_detail 200 give (1 + 1) + (1 + 2) = 5. A negative int32 takes ten varint
         * bytes, because it is sign-extended to 64 bits.
         */
        public int getSerializedSize() {
          int size = memoizedSerializedSize;
          if (size != -1) return size;
          
          size = 0;
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += com.google.protobuf.CodedOutputStream
              .computeInt32Size(1, priority_);
          }
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += com.google.protobuf.CodedOutputStream
              .computeInt32Size(2, compositeDetail_);
          }
          memoizedSerializedSize = size;
          return size;
        }
        
        @java.lang.Override
        protected java.lang.Object writeReplace()
            throws java.io.ObjectStreamException {
          return super.writeReplace();
        }
        
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(java.io.InputStream input)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseDelimitedFrom(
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
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD prototype) {
          return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
              com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD, Builder>
            implements com.amazon.geo.server.maps.export.Drops.Drop.Portal.LODOrBuilder {
          // Construct using com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.newBuilder()
          private Builder() {
            maybeForceBuilderInitialization();
          }
          
          private void maybeForceBuilderInitialization() {
          }
          private static Builder create() {
            return new Builder();
          }
          
          public Builder clear() {
            super.clear();
            priority_ = 0;
            bitField0_ = (bitField0_ & ~0x00000001);
            compositeDetail_ = 0;
            bitField0_ = (bitField0_ & ~0x00000002);
            return this;
          }
          
          public Builder clone() {
            return create().mergeFrom(buildPartial());
          }
          
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD getDefaultInstanceForType() {
            return com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.getDefaultInstance();
          }
          
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD build() {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(result);
            }
            return result;
          }
          
          private com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD buildParsed()
              throws com.google.protobuf.InvalidProtocolBufferException {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(
                result).asInvalidProtocolBufferException();
            }
            return result;
          }
          
          /**
           * No lists here, so buildPartial only copies the two values and their presence bits.
           */
          public com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD buildPartial() {
            com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD result = new com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
              to_bitField0_ |= 0x00000001;
            }
            result.priority_ = priority_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
              to_bitField0_ |= 0x00000002;
            }
            result.compositeDetail_ = compositeDetail_;
            result.bitField0_ = to_bitField0_;
            return result;
          }
          
          public Builder mergeFrom(com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD other) {
            if (other == com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD.getDefaultInstance()) return this;
            if (other.hasPriority()) {
              setPriority(other.getPriority());
            }
            if (other.hasCompositeDetail()) {
              setCompositeDetail(other.getCompositeDetail());
            }
            return this;
          }
          
          public final boolean isInitialized() {
            if (!hasPriority()) {
              
              return false;
            }
            if (!hasCompositeDetail()) {
              
              return false;
            }
            return true;
          }
          
          /**
           * Key 8 is priority and 16 is composite_detail (2 << 3 | 0), both varints; a repeated
           * key overwrites the earlier value.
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
                  priority_ = input.readInt32();
                  break;
                }
                case 16: {
                  bitField0_ |= 0x00000002;
                  compositeDetail_ = input.readInt32();
                  break;
                }
              }
            }
          }
          
          private int bitField0_;
          
          // required int32 priority = 1;
          private int priority_ ;
          public boolean hasPriority() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
          }
          public int getPriority() {
            return priority_;
          }
          public Builder setPriority(int value) {
            bitField0_ |= 0x00000001;
            priority_ = value;
            
            return this;
          }
          public Builder clearPriority() {
            bitField0_ = (bitField0_ & ~0x00000001);
            priority_ = 0;
            
            return this;
          }
          
          // required int32 composite_detail = 2;
          private int compositeDetail_ ;
          public boolean hasCompositeDetail() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
          }
          public int getCompositeDetail() {
            return compositeDetail_;
          }
          public Builder setCompositeDetail(int value) {
            bitField0_ |= 0x00000002;
            compositeDetail_ = value;
            
            return this;
          }
          public Builder clearCompositeDetail() {
            bitField0_ = (bitField0_ & ~0x00000002);
            compositeDetail_ = 0;
            
            return this;
          }
        }
        
        static {
          defaultInstance = new LOD(true);
          defaultInstance.initFields();
        }
        
        private int bitField0_;
      }
      
      /**
       * Read-only view shared by LOD and its Builder.
       */
      public interface LODOrBuilder extends
          com.google.protobuf.MessageLiteOrBuilder {
        int getCompositeDetail();
        
        int getPriority();
        
        boolean hasCompositeDetail();
        
        boolean hasPriority();
      }
      
      static {
        // Creates Portal's default instance; initFields sets tag_ to the empty String and every
        // list to the shared empty list.
        defaultInstance = new Portal(true);
        defaultInstance.initFields();
      }
      
      /**
       * Message-layout presence bits for Portal, up to 0x10000 for maxLOD, set once by
       * buildPartial.
       */
      private int bitField0_;
    }
    
    /**
     * Read accessors common to Portal and its Builder. It declares no OrBuilder list accessors,
     * which only the message class offers.
     */
    public interface PortalOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {
      float getBoundsBottom();
      
      float getBoundsLeft();
      
      float getBoundsRight();
      
      float getBoundsTop();
      
      boolean getCustomEncoded();
      
      int getDetail();
      
      boolean getEnableSupplementing();
      
      int getHydrateOrder();
      
      long getIntersectingNode(int index);
      
      int getIntersectingNodeCount();
      
      java.util.List<java.lang.Long> getIntersectingNodeList();
      
      int getLayerId();
      
      com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD getLod(int index);
      
      int getLodCount();
      
      java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.LOD> getLodList();
      
      int getMaxLOD();
      
      int getPrecisionSector();
      
      int getRawLength();
      
      int getRenderOrder();
      
      com.google.protobuf.ByteString getRenderableData();
      
      com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial getSharedMaterial(int index);
      
      int getSharedMaterialCount();
      
      java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal.SharedMaterial> getSharedMaterialList();
      
      java.lang.String getTag();
      
      int getVboFormat();
      
      int getVisibilityMask();
      
      boolean hasBoundsBottom();
      
      boolean hasBoundsLeft();
      
      boolean hasBoundsRight();
      
      boolean hasBoundsTop();
      
      boolean hasCustomEncoded();
      
      boolean hasDetail();
      
      boolean hasEnableSupplementing();
      
      boolean hasHydrateOrder();
      
      boolean hasLayerId();
      
      boolean hasMaxLOD();
      
      boolean hasPrecisionSector();
      
      boolean hasRawLength();
      
      boolean hasRenderOrder();
      
      boolean hasRenderableData();
      
      boolean hasTag();
      
      boolean hasVboFormat();
      
      boolean hasVisibilityMask();
    }
    
    /**
     * Nested message with a required uint64 node and a packed repeated uint32 priorities list;
     * only node is required.
     */
    public static final class Dependency extends
        com.google.protobuf.GeneratedMessageLite
        implements com.amazon.geo.server.maps.export.Drops.Drop.DependencyOrBuilder {
      // Use Dependency.newBuilder() to construct.
      private Dependency(Builder builder) {
        super(builder);
      }
      private Dependency(boolean noInit) {}
      
      private static final long serialVersionUID = 0L;
      private static final Dependency defaultInstance;
      public static Dependency getDefaultInstance() {
        return defaultInstance;
      }
      
      public Dependency getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      // required uint64 node = 1;
      public static final int NODE_FIELD_NUMBER = 1;
      private long node_;
      public boolean hasNode() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getNode() {
        return node_;
      }
      
      // repeated uint32 priorities = 2 [packed = true];
      public static final int PRIORITIES_FIELD_NUMBER = 2;
      /**
       * uint32 values are held in Java Integers, so values above Integer.MAX_VALUE read back
       * negative.
       */
      private java.util.List<java.lang.Integer> priorities_;
      public java.util.List<java.lang.Integer>
          getPrioritiesList() {
        return priorities_;
      }
      public int getPrioritiesCount() {
        return priorities_.size();
      }
      public int getPriorities(int index) {
        return priorities_.get(index);
      }
      private int prioritiesMemoizedSerializedSize = -1;
      
      private void initFields() {
        node_ = 0L;
        priorities_ = java.util.Collections.emptyList();;
      }
      private byte memoizedIsInitialized = -1;
      /**
       * Only node's presence matters; an empty priorities list still counts as complete.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasNode()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Needed to fill prioritiesMemoizedSerializedSize before it is written as the length
        // prefix below.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt64(1, node_);
        }
        if (getPrioritiesList().size() > 0) {
          // 18 = 2 << 3 | 2: the packed priorities key.
          output.writeRawVarint32(18);
          output.writeRawVarint32(prioritiesMemoizedSerializedSize);
        }
        for (int i = 0; i < priorities_.size(); i++) {
          output.writeUInt32NoTag(priorities_.get(i));
        }
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Worked example: node 1 and priorities [1, 128]. node costs 1 + 1 = 2 bytes, and the packed
       * payload is 1 + 2 = 3 bytes, plus one key byte and one length byte, so the total is 2 + 5 =
       * 7.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        
        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += com.google.protobuf.CodedOutputStream
            .computeUInt64Size(1, node_);
        }
        {
          int dataSize = 0;
          for (int i = 0; i < priorities_.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream
              .computeUInt32SizeNoTag(priorities_.get(i));
          }
          size += dataSize;
          if (!getPrioritiesList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
          }
          prioritiesMemoizedSerializedSize = dataSize;
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      @java.lang.Override
      protected java.lang.Object writeReplace()
          throws java.io.ObjectStreamException {
        return super.writeReplace();
      }
      
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseDelimitedFrom(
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
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static com.amazon.geo.server.maps.export.Drops.Drop.Dependency parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(com.amazon.geo.server.maps.export.Drops.Drop.Dependency prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      /**
       * Builder bit 0x01 is node presence, as in the message. Bit 0x02 marks an owned priorities
       * list and has no message counterpart, so buildPartial passes only 0x01 through.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            com.amazon.geo.server.maps.export.Drops.Drop.Dependency, Builder>
          implements com.amazon.geo.server.maps.export.Drops.Drop.DependencyOrBuilder {
        // Construct using com.amazon.geo.server.maps.export.Drops.Drop.Dependency.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        private void maybeForceBuilderInitialization() {
        }
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * Resets node and replaces priorities with the shared empty list, clearing both presence
         * and ownership bits.
         */
        public Builder clear() {
          super.clear();
          node_ = 0L;
          bitField0_ = (bitField0_ & ~0x00000001);
          priorities_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }
        
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public com.amazon.geo.server.maps.export.Drops.Drop.Dependency getDefaultInstanceForType() {
          return com.amazon.geo.server.maps.export.Drops.Drop.Dependency.getDefaultInstance();
        }
        
        public com.amazon.geo.server.maps.export.Drops.Drop.Dependency build() {
          com.amazon.geo.server.maps.export.Drops.Drop.Dependency result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        private com.amazon.geo.server.maps.export.Drops.Drop.Dependency buildParsed()
            throws com.google.protobuf.InvalidProtocolBufferException {
          com.amazon.geo.server.maps.export.Drops.Drop.Dependency result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }
        
        public com.amazon.geo.server.maps.export.Drops.Drop.Dependency buildPartial() {
          com.amazon.geo.server.maps.export.Drops.Drop.Dependency result = new com.amazon.geo.server.maps.export.Drops.Drop.Dependency(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
          }
          result.node_ = node_;
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            priorities_ = java.util.Collections.unmodifiableList(priorities_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.priorities_ = priorities_;
          result.bitField0_ = to_bitField0_;
          return result;
        }
        
        /**
         * node from other overwrites this builder's value; priorities are appended, or taken by
         * reference when this builder's list is empty.
         */
        public Builder mergeFrom(com.amazon.geo.server.maps.export.Drops.Drop.Dependency other) {
          if (other == com.amazon.geo.server.maps.export.Drops.Drop.Dependency.getDefaultInstance()) return this;
          if (other.hasNode()) {
            setNode(other.getNode());
          }
          if (!other.priorities_.isEmpty()) {
            if (priorities_.isEmpty()) {
              priorities_ = other.priorities_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensurePrioritiesIsMutable();
              priorities_.addAll(other.priorities_);
            }
            
          }
          return this;
        }
        
        public final boolean isInitialized() {
          if (!hasNode()) {
            
            return false;
          }
          return true;
        }
        
        /**
         * 16 = 2 << 3 | 0 reads one unpacked priority; 18 reads a packed run bounded by pushLimit
         * and popLimit.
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
                node_ = input.readUInt64();
                break;
              }
              case 16: {
                ensurePrioritiesIsMutable();
                priorities_.add(input.readUInt32());
                break;
              }
              case 18: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                while (input.getBytesUntilLimit() > 0) {
                  addPriorities(input.readUInt32());
                }
                input.popLimit(limit);
                break;
              }
            }
          }
        }
        
        private int bitField0_;
        
        // required uint64 node = 1;
        private long node_ ;
        public boolean hasNode() {
          return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public long getNode() {
          return node_;
        }
        public Builder setNode(long value) {
          bitField0_ |= 0x00000001;
          node_ = value;
          
          return this;
        }
        public Builder clearNode() {
          bitField0_ = (bitField0_ & ~0x00000001);
          node_ = 0L;
          
          return this;
        }
        
        // repeated uint32 priorities = 2 [packed = true];
        private java.util.List<java.lang.Integer> priorities_ = java.util.Collections.emptyList();;
        /**
         * Ownership bit 0x02, with the same copy-before-first-change rule as the other repeated
         * fields.
         */
        private void ensurePrioritiesIsMutable() {
          if (!((bitField0_ & 0x00000002) == 0x00000002)) {
            priorities_ = new java.util.ArrayList<java.lang.Integer>(priorities_);
            bitField0_ |= 0x00000002;
          }
        }
        public java.util.List<java.lang.Integer>
            getPrioritiesList() {
          return java.util.Collections.unmodifiableList(priorities_);
        }
        public int getPrioritiesCount() {
          return priorities_.size();
        }
        public int getPriorities(int index) {
          return priorities_.get(index);
        }
        /**
         * Throws IndexOutOfBoundsException unless index is below the current size.
         */
        public Builder setPriorities(
            int index, int value) {
          ensurePrioritiesIsMutable();
          priorities_.set(index, value);
          
          return this;
        }
        public Builder addPriorities(int value) {
          ensurePrioritiesIsMutable();
          priorities_.add(value);
          
          return this;
        }
        public Builder addAllPriorities(
            java.lang.Iterable<? extends java.lang.Integer> values) {
          ensurePrioritiesIsMutable();
          super.addAll(values, priorities_);
          
          return this;
        }
        /**
         * Replaces the list instead of emptying it and drops ownership, so a list shared with a
         * built Dependency stays intact.
         */
        public Builder clearPriorities() {
          priorities_ = java.util.Collections.emptyList();;
          bitField0_ = (bitField0_ & ~0x00000002);
          
          return this;
        }
      }
      
      static {
        // Creates Dependency's default instance with node 0 and an empty priorities list.
        defaultInstance = new Dependency(true);
        defaultInstance.initFields();
      }
      
      private int bitField0_;
    }
    
    /**
     * Read-only view shared by Dependency and its Builder.
     */
    public interface DependencyOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {
      long getNode();
      
      int getPriorities(int index);
      
      int getPrioritiesCount();
      
      java.util.List<java.lang.Integer> getPrioritiesList();
      
      boolean hasNode();
    }
    
    /**
     * Message-layout presence bits for Drop, set once by buildPartial and never changed
     * afterwards.
     */
    private int bitField0_;
  }
  
  /**
   * Read accessors shared by Drop and Drop.Builder, so code can inspect either without building.
   * The list getters return the internal list on a Drop but a read-only view on a Builder.
   */
  public interface DropOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {
    int getBuild();
    
    com.amazon.geo.server.maps.export.Drops.Drop.Dependency getDependencies(int index);
    
    int getDependenciesCount();
    
    java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Dependency> getDependenciesList();
    
    long getDependency(int index);
    
    int getDependencyCount();
    
    java.util.List<java.lang.Long> getDependencyList();
    
    com.google.protobuf.ByteString getEncoderHeaders();
    
    int getEncoding();
    
    boolean getFinerAvailable();
    
    boolean getHasContent();
    
    long getIntersectingNode(int index);
    
    int getIntersectingNodeCount();
    
    java.util.List<java.lang.Long> getIntersectingNodeList();
    
    long getNodeId();
    
    com.amazon.geo.server.maps.export.Drops.Drop.Portal getPortal(int index);
    
    int getPortalCount();
    
    java.util.List<com.amazon.geo.server.maps.export.Drops.Drop.Portal> getPortalList();
    
    int getPriority();
    
    int getRelease();
    
    java.lang.String getTriggeredProviders(int index);
    
    int getTriggeredProvidersCount();
    
    java.util.List<java.lang.String> getTriggeredProvidersList();
    
    boolean hasBuild();
    
    boolean hasEncoderHeaders();
    
    boolean hasEncoding();
    
    boolean hasFinerAvailable();
    
    boolean hasHasContent();
    
    boolean hasNodeId();
    
    boolean hasPriority();
    
    boolean hasRelease();
  }
}
