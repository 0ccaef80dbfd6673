/*
 * Wraps an id's bytes as a value with content-based equals and hashCode, so ids read from a dump
 * can key hash maps.
 */
package com.bytedance.memory.shrink;

import java.util.Arrays;

public final class HprofId {

  final byte[] bytes;

  /**
   * Copies the array, so later changes to the caller's bytes cannot shift this id's hash.
   */
  public HprofId(byte[] bytes) {
    int len = bytes.length;
    this.bytes = new byte[len];
    System.arraycopy(bytes, 0, this.bytes, 0, len);
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof HprofId)) {
      return false;
    }

    HprofId otherId = (HprofId) obj;
    return Arrays.equals(bytes, otherId.bytes);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("0x");
    // Bytes are not zero-padded: {0x0A, 0xFF} prints as 0xaff.
    for (byte b : bytes) {
      sb.append(Integer.toHexString(0xFF & b));
    }
    return sb.toString();
  }
}
