/*
 * Runs one send attempt as a Runnable, calling onSendFailed when trySendEvents reports false.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;

public final class EventSenderRunnable implements Runnable {
    private final Context context;
    private final EventSender eventSender;

    public EventSenderRunnable(Context context, EventSender eventSender) {
        this.context = context;
        this.eventSender = eventSender;
    }

    @Override
    public final void run() {
        try {
            CommonUtils.isLoggingEnabled(this.context);
            if (!this.eventSender.trySendEvents()) {
                this.eventSender.onSendFailed();
            }
        } catch (Exception e) {
            CommonUtils.isLoggingEnabled(this.context);
        }
    }
}
