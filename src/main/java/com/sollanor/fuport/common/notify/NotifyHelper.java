/*
 * Queues notification items and shows them one at a time by passing each to the registered
 * callbacks on the main thread. tryStartShow takes the most recently pushed pending item, because
 * the queue is a stack. If any callback accepts it, tryStartShow starts a one-shot timer for the
 * item's length, and that timer calls tryStartShow again for the next item. Access to the callback
 * list is guarded by the instance lock.
 */
package com.sollanor.fuport.common.notify;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.TimedHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class NotifyHelper {
    private static String TAG = "InnerNotifyHelper";

    /**
     * 消息回调
     */
    public interface NotifyCallback {
        /**
         * Returning true counts the item as shown; one true among all callbacks is enough.
         */
        boolean show(String item, int color, int length, int id);
    }


    static final class NotifyItem {
        public int color;
        public int id;
        public int length;
        public String text;
    }

    private Handler handler;
    List<NotifyCallback> callbacks = new ArrayList<>();
    NotifyItem currentItem;
    TimedHandler dismissTimer;
    Stack<NotifyItem> pendingItems = new Stack<>();
    /**
     * Wall-clock time of the last successful show; it is set only when some callback accepted.
     */
    long lastShowTime;

    public NotifyHelper() {
        dismissTimer = new TimedHandler(Looper.getMainLooper(),
                new TimedHandler.TimerListener() {
                    @Override
                    public final void onTick() {
                        tryStartShow();
                    }
                });
        handler = new Handler(Looper.getMainLooper());
    }

    public final void addCallback(@NonNull NotifyCallback callBack) {
        synchronized (this) {
            Logger.d(TAG, "addInnerNotifyCallBack");
            callbacks.add(callBack);
        }
    }

    public final void removeCallback(@NonNull NotifyCallback callBack) {
        synchronized (this) {
            Logger.d(TAG, "removeInnerNotifyCallBack");
            callbacks.remove(callBack);
        }
    }

    public final void tryStartShow() {
        // Waits while the current item is still on screen. Example: length 3000 shown at 10000 and
        // called at 12000 gives 2000 < 3000, so it returns.
        if (currentItem != null
                && System.currentTimeMillis() - lastShowTime < currentItem.length) {
            Logger.d(TAG, "tryStartShow, return, stillshow,text:%s", currentItem.text);
            return;
        }

        if (pendingItems.size() <= 0) {
            Logger.d(TAG, "tryStartShow, return, no item in stack");
            return;
        }

        if (callbacks.size() == 0) {
            Logger.d(TAG, "tryStartShow, return, CallBack null");
            return;
        }

        // The item becomes current before the callbacks run, so a failed show still counts as
        // current until the time check passes.
        final NotifyItem item = pendingItems.pop();
        currentItem = item;

        handler.post(new Runnable() {

            @Override
            public final void run() {
                List<NotifyCallback> callbacksTmp = new ArrayList<>();
                boolean result = false;

                synchronized (NotifyHelper.this) {
                    // Copying under the lock lets callbacks add or remove listeners during show
                    // without disturbing this loop.
                    callbacksTmp.addAll(callbacks);
                }

                for (int i = 0; i < callbacksTmp.size(); i++) {
                    if (callbacksTmp.get(i).show(item.text,
                            item.color, item.length, item.id)) {
                        result = true;
                    }
                }

                if (result) {
                    lastShowTime = System.currentTimeMillis();
                    // The timer's tick calls tryStartShow, which chains the next pending item.
                    dismissTimer.startOnce(item.length);
                } else {
                    // Show failed, push back
                    pendingItems.push(item);
                }
            }
        });
    }
}
