/*
 * Service entry point for incoming push messages. onHandleMessage passes the message JSON and its
 * source code to dispatchMessage. dispatchMessage parses them into PushReceiveData, hands the data
 * to MessageNotifier, and then calls PushController.enablePush.
 */
package com.lm.components.push.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.lm.components.push.manager.PushController;
import com.lm.components.push.message.PushReceiveData;
import com.ss.android.newmedia.message.MessageReceiverService;

public class MessageHandler extends MessageReceiverService {
    @Override
    public void onCreate() {
        // Any Throwable from the parent's onCreate is swallowed instead of propagating.
        try {
            super.onCreate();
        } catch (Throwable t) {
        }

    }

    @Override
    public void onHandleMessage(Context context, int op, String arg1, int arg2, String text) {
        // Only arg1, as the JSON, and arg2, as the message source, are used. The bitmap is null,
        // so MessageNotifier may download the image itself.
        dispatchMessage(context, arg1, arg2, null);
    }

    public static void dispatchMessage(Context context, String json, int messageFrom, Bitmap dyBitmap) {
        if (null == context) {
            return;
        }

        // A parse or display failure is swallowed; in that case enablePush is skipped.
        try {
            PushReceiveData data = new PushReceiveData();
            data.parseFromJson(json, 0, messageFrom);
            MessageNotifier.showNotification(context, data, dyBitmap);
            PushController.InstanceHolder.instance.enablePush();
        } catch (Throwable t) {
        }
    }
}
