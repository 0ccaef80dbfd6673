/*
 * Holds a shared AudioPlayer in a public static field starting null.
 */
package com.lemon.faceu.openglfilter.audio;

public final class AudioEngineHolder {

    public static AudioPlayer engine = null;
}
