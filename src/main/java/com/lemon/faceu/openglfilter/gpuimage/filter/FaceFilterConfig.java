/*
 * Plain public fields describing one face effect, read by FaceFilter: shaders, textures, landmark
 * regions, trigger and animation settings. Region pairs a face index with a landmark point index.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import java.util.List;

public final class FaceFilterConfig {
    final public static class Region {
        public int index;
        public int value;
    }

    public int mode;
    public String name;
    public String resourcePath;
    public int angleCount;
    public List<Region> locations;
    public List<String> textureNames;
    public int triggerType;
    public int stopOnTrigger;

    public float[] animCurve;
    public float[] parameterRange;

    public String fragmentShader;
    public String vertexShader;

}
