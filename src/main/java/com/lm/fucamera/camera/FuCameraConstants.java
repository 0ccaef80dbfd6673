/*
 * Holds only an empty annotation type, kept in source and dropped from compiled classes.
 */
package com.lm.fucamera.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FuCameraConstants {
    //库内错误码
    @Retention(RetentionPolicy.SOURCE)
    public @interface FuCameraError {
    }

}
