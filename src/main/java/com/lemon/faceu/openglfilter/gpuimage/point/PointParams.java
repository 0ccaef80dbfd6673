package com.lemon.faceu.openglfilter.gpuimage.point;

import java.util.List;

/**
 * A face-point effect's parameters ("params" file of effect type 3): which landmark of which
 * face each shader location follows, resource images, tip text and sound.
 */
public final class PointParams {
    public static final class PointIndex {
        /** Face (group) index. */
        public int groupIndex;
        /** Landmark index on that face. */
        public int pointIndex;
    }

    public String tips;
    public int soundPlayMode;
    public String audio;
    /** Number of faces (point groups) the effect uses. */
    public int count;
    public List<PointIndex> pointIndexes;
    public String[] resNames;
    /** Fragment shader source, read from the effect's "glsl" file. */
    public String shader;
}
