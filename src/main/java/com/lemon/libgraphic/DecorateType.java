/*
 * Integer codes for image adjustments: NONE is -1 and the others run from 0 to 10.
 * JavaExampleRender uses them as keys for its decorators. Decorate is a source-only annotation on
 * the int parameters that take these codes.
 */
package com.lemon.libgraphic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DecorateType {
    public static final int NONE = -1;
    public static final int SPOTLESS = 0;
    public static final int BRIGHTNESS = 1;
    public static final int CONTRAST = 2;
    public static final int SATURATION = 3;
    public static final int TONE = 4;
    public static final int COLOR_TEMPERATURE = 5;
    public static final int HIGHLIGHT = 6;
    public static final int FADE = 7;
    public static final int SHADOW = 8;
    public static final int SHARPEN = 9;
    public static final int GRAIN = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Decorate {

    }
}
