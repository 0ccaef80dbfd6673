package com.lemon.faceu.openglfilter.movie;

import android.graphics.Point;

/**
 * An {@link IVideoRecorder video recorder} with a size.
 */
public interface ISizedVideoRecorder extends IVideoRecorder {
    /**
     * Get the video size recorded by implementer.
     */
    Point getSize();
}
