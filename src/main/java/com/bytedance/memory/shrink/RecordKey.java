/*
 * Immutable key of tag, id and optional payload. Equality checks all three and treats two null
 * payloads as equal, while the hash uses only id and tag.
 */
package com.bytedance.memory.shrink;

public final class RecordKey {

  public final int tag;

  public final HprofId id;

  public final Object payload;

  public RecordKey(int tag, HprofId id, Object payload) {
    this.tag = tag;
    this.id = id;
    this.payload = payload;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;

    if (!(obj instanceof RecordKey)) return false;

    RecordKey otherKey = (RecordKey) obj;
    if (this.tag != otherKey.tag) return false;

    if (!this.id.equals(otherKey.id)) return false;

    if (this.payload != null && !this.payload.equals(otherKey.payload)) return false;
    if (otherKey.payload != null && !otherKey.payload.equals(this.payload)) return false;

    return true;
  }

  @Override
  public final int hashCode() {
    // Shifting by 31 keeps only the lowest bit of the id hash. An id hash of 3 with tag 5 gives
    // 0x80000005, and keys that differ only in payload share a bucket.
    return (this.id.hashCode() << 31) + this.tag;
  }
}
