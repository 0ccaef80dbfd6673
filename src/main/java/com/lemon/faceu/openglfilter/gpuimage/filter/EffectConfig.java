/*
 * Carries one effect's settings as public fields with no logic of its own, so whatever loads or
 * reads the effect fills and reads them directly. Option, Stage and Hint are plain records that
 * the maps hold by name.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterBase;

import java.util.List;
import java.util.Map;

/**
 * Plain data holder. stages is keyed first by string, then by integer. basePath defaults to empty
 * and enabled to true.
 */
final public class EffectConfig extends FilterBase {
    final public static class Option {
        public String key;
        public String label;
        public Object value;
        public boolean required;
    }

    final public static class Stage {
        public String id;
        public long duration;
    }

    final public static class Hint {
        public int level;
        public String title;
        public List<String> lines;
        public String tips;
    }

    public Map<String, Option> options;
    /**
     * The Integer level lets one name hold several numbered stages, and both map levels stay null
     * until they are assigned.
     */
    public Map<String, Map<Integer, Stage>> stages;
    public Map<String, Hint> hints;
    public String description;
    public String detectFlags;
    public String author;
    public String basePath = "";
    public boolean enabled = true;
}
