/*
 * Two-method contract; implementers decide how screenshots are detected between start and stop.
 */
package com.sollanor.fuport.effect.sharetoken;

/** Listens for screenshots while the effect panel offers sharing an effect. */
public interface ShareTokenHelper {
    void startScreenshotListening();

    void stopScreenshotListening();
}
