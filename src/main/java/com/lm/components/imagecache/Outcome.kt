/*
 * Sealed root for result values; covariant T lets EmptyOutcome fit any Outcome.
 */
package com.lm.components.imagecache

sealed class Outcome<out T>
