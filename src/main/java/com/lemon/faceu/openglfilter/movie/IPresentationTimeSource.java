/*
 * Declares one method that returns a presentation time.
 */
package com.lemon.faceu.openglfilter.movie;

public interface IPresentationTimeSource {
    long getPresentationTime();
}
