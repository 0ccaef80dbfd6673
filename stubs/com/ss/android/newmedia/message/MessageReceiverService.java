// Stand-in for the push SDK's MessageReceiverService (outside SDK, not served; the push service is
// not rebuilt): the service that push messages are handed to; with no push service nothing is
// delivered, so onHandleMessage is only called by its subclass's own callers.
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class MessageReceiverService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onHandleMessage(Context context, int op, String arg1, int arg2, String text);
}
