/*
 * Send attempt contract; EventSenderRunnable calls onSendFailed when trySendEvents returns false.
 */
package io.fabric.sdk.android.services.events;

import java.io.IOException;

public interface EventSender {
    boolean trySendEvents() throws IOException;

    void onSendFailed();
}
