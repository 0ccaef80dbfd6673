/*
 * Delivers a notification to a listener on the main thread, merging repeated requests made before
 * it is handled into one call. The Handler on the main looper holds the notifier only through a
 * weak reference, so a queued message does not keep the notifier reachable. If the notifier has
 * been collected or its listener is null, the message is dropped.
 */
package com.sollanor.fuport.filter.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MainThreadNotifier {

    private WeakHandler2 handler;
    Listener listener;

    public MainThreadNotifier(Listener listener) {
        this.listener = listener;
        this.handler = new WeakHandler2(Looper.getMainLooper(), this, (byte) 0);
    }

    public final void dispatchNotify() {
        // Removing pending messages first means several dispatchNotify calls before the looper
        // runs result in one onNotify.
        this.handler.removeMessages(272);
        this.handler.sendEmptyMessage(272);
    }

    public interface Listener {
        void onNotify();
    }

    static final class WeakHandler2 extends Handler {
        private WeakReference<MainThreadNotifier> ownerRef;

        private WeakHandler2(Looper looper, MainThreadNotifier owner) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        /**
         * The byte argument is ignored; this constructor only forwards to the private one.
         */
        WeakHandler2(Looper looper, MainThreadNotifier owner, byte unused) {
            this(looper, owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (this.ownerRef == null) {
                return;
            }
            MainThreadNotifier owner = this.ownerRef.get();
            if (owner == null || owner.listener == null) {
                return;
            }
            if (msg.what == 272) {
                owner.listener.onNotify();
            }
        }
    }
}
