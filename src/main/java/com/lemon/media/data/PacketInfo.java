/*
 * Mutable record with public fields, filled in for each packet.
 */
package com.lemon.media.data;

/** One demuxed packet: the native handle that holds it (0 marks the end of its track) and its track. */
public class PacketInfo {
    public long packetHandle;
    public int trackIndex;
}
