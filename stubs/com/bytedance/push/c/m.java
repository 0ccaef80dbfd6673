// Stand-in for the push SDK's notification handler (com.bytedance.push.c.m, outside SDK, not served):
// makes the notification of a received message (null when the app shows it itself).
package com.bytedance.push.c;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.push.PushBody;

public interface m {
    Notification a(Context context, int id, PushBody body, Bitmap image);
}
