/*
 * Describes one media item by type, path, timestamp, byte size, dimensions and a mutable duration;
 * its identity depends on path alone.
 */
package com.sollanor.fuport.gallery

class MediaData(
  @JvmField val type: Int,
  @JvmField var path: String?,
  @JvmField val time: Long,
  private val size: Long,
  @JvmField val width: Int,
  @JvmField val height: Int
) {
  @JvmField
  var duration: Long = 0
  /**
   * Items with equal paths are equal even if every other field differs, and two null-path items
   * are equal; since path is mutable, changing it after the item is put in a hash set or map
   * breaks lookup.
   */
  override fun equals(other: Any?): Boolean {
    return other is MediaData && path == other.path
  }

  override fun hashCode(): Int {
    // Matches equals by hashing only the path, giving 0 for a null path.
    return (path?.hashCode() ?: 0)
  }

  override fun toString(): String {
    return "MediaData{" +
        "type=" + type +
        ", path='" + path + '\'' +
        ", time=" + time +
        ", size=" + size +
        ", during=" + duration +
        '}'
  }

  companion object
}
