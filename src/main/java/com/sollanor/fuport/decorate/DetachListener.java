package com.sollanor.fuport.decorate;

import com.sollanor.fuport.decorate.preview.EffectRenderer;

final class DetachListener implements FuFrameGLSurfaceView.OnDetachedListener {
    final DecoratePlayerController controller;
    DetachListener(DecoratePlayerController ctrler) {
        controller = ctrler;
    }
    @Override
    public void onDetached() {
        if(controller.fuEngine != null) {
            // The same boxed object is passed to destroyEngine and waited on, so the detaching
            // thread blocks until that object is notified. It is handed on under the lock, so that
            // the notify can't come before the wait. An interrupt ends the wait silently.
            Long lock = controller.frameLock;
            synchronized (lock) {
                ((EffectRenderer)controller.fuEngine).destroyEngine(lock);
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
