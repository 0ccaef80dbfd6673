/*
 * Maps a source texture id to a resulting texture id.
 */
package com.sollanor.fuport.decorate.mapper;

public interface FrameTask {
    int map(int srcTextureId);
}
