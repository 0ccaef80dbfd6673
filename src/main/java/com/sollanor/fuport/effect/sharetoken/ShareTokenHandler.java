/*
 * Implementers receive an int source with each share click; callers choose its values.
 */
package com.sollanor.fuport.effect.sharetoken;

/** Told when the face-model panel's share button is clicked. */
public interface ShareTokenHandler {
    void onShareClicked(int source);
}
