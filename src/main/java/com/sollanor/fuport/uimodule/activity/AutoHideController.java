/*
 * Drives showing and hiding of a UI component through the three values kept in state. Each request
 * drops any pending show (16) or hide (17) message and posts one new message to the main looper.
 * Only the latest request reaches AutoHideListener, later, on the main thread. delayMillis is
 * never waited on; the value 10000 marks a hide that leaves state as it is.
 */
package com.sollanor.fuport.uimodule.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class AutoHideController {

    public long delayMillis = 0L;
    public int mLastPosition = -1;
    public int state = 0; // 0: hide 1: show 2: hold
    private Handler mHandler;
    AutoHideListener listener;

    public interface AutoHideListener {
        void onShown();

        void onHidden();
    }

    /**
     * A call with the same position as the last one toggles: if active it posts a hide, if hidden
     * it posts a show. A new position posts a show only when already active. For example, starting
     * from the initial -1, update(3000, 2) while hidden posts nothing, and a second update(3000,
     * 2) shows. Both fields are assigned before the posted message runs, so the handler reads the
     * new delayMillis.
     */
    public final void update(long delay, int position) {
        // delay 为 10000L 时直接发送隐藏消息，不改变 state
        if (delay == 10000L) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
            mHandler.sendEmptyMessage(17);
        } else if (mLastPosition == position) {
            if (isActive()) {
                dispatchHide();
            } else {
                dispatchShow();
            }
        } else if (isActive()) {
            dispatchShow();
        }

        this.delayMillis = delay;
        this.mLastPosition = position;
    }


    private void dispatchShow() {
        state = 1;
        mHandler.removeMessages(16);
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessage(16);
    }

    /**
     * Once held, further calls post nothing. The handler keeps state 2 on a show, so only calls
     * that assign state themselves, such as dispatchHide or setDelay, end the hold.
     */
    public final void hold() {
        if (state == 2) {
            return;
        }

        state = 2;
        mHandler.removeMessages(17);
        mHandler.removeMessages(16);
        mHandler.sendEmptyMessage(16);
    }

    public final void dispatchHide() {
        state = 0;
        mHandler.removeMessages(16);
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessage(17);
    }

    private boolean isActive() {
        return state != 0;
    }

    /**
     * state becomes 1 even for 10000, but then no show is posted.
     */
    public final void setDelay(long delay) {
        this.delayMillis = delay;
        state = 1;
        if (delay != 10000L) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
            mHandler.sendEmptyMessage(16);
        }
    }


    public AutoHideController(AutoHideListener listener) {
        super();
        this.listener = listener;
        mHandler = new AutoHideHandler(Looper.getMainLooper(), this);
    }

    /**
     * Posts a hide with the 10000 marker, so onHidden fires while state keeps its value. A later
     * update at the same position therefore still counts as active and hides.
     */
    public final void reset() {
        this.update(10000L, mLastPosition);
    }

    /**
     * 通过 Handler 消息分发组件的显示（16）与隐藏（17）
     **/
    static final class AutoHideHandler extends Handler {

        /**
         * A pending message does not keep the controller reachable; once it is collected, the
         * message is dropped.
         */
        private WeakReference<AutoHideController> controllerRef = null;

        AutoHideHandler(Looper looper, AutoHideController controller) {
            super(looper);
            controllerRef = (new WeakReference<>(controller));
        }

        @Override
        public final void handleMessage(Message msg) {
            if (controllerRef == null) {
                return;
            }
            AutoHideController controller = controllerRef.get();
            if (controller == null || controller.listener == null) {
                return;
            }
            switch (msg.what) {
                case 17:
                    if (controller.delayMillis != 10000L) {
                        controller.state = 0;
                    }
                    controller.listener.onHidden();
                    break;
                case 16:
                    if (controller.state != 2) {
                        controller.state = 1;
                        controller.listener.onShown();
                    } else {
                        controller.listener.onShown();
                    }
                default:
            }
        }
    }
}
