/*
 * Declares an empty abstract class with no members.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

public abstract class FilterBase {
}
