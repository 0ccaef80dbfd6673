/*
 * Decides whether a given list of batch files should be sent.
 */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface BatchSelector {
    boolean shouldSend(List<File> list);
}
