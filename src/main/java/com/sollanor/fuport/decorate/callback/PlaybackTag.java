/*
 * Marker type with no methods, passed with playback progress to PlayerHost.
 */
package com.sollanor.fuport.decorate.callback;

public interface PlaybackTag {
}
