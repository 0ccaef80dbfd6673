/*
 * Called by RollingEventStore after every roll-over attempt, including ones that produced no file.
 */
package io.fabric.sdk.android.services.events;

public interface RollOverListener {
    void onRollOver();
}
