/*
 * Manages a ring of five OpenGL framebuffer and texture pairs of one size, handed out in turn.
 * resize allocates the ring on the current GL context and must run before acquireNext. acquireNext
 * returns the pair at the current slot, first blocking on any Semaphore recorded for that slot's
 * texture. markInUse records a semaphore for a texture and advances the slot, so a slot is reused
 * only after its semaphore yields a permit. releaseAll waits on every pending semaphore before
 * deleting the GL objects.
 */
package com.lm.camerabase.common;

import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final class FrameBufferQueue {

    // 默认申请5个fbo和纹理
    int capacity = 5;
    int[] fboIds;
    int[] textureIds;
    int mCurrentIndex = 0;
    Map<Integer, Semaphore> pendingSemaphores;
    /**
     * Handle of the GL context the objects were created on; releaseAll logs an error if deletion
     * happens on a different context.
     */
    long glContextHandle = -1;
    private int mWidth;
    private int mHeight;
    private boolean mDestroyed = false;

    public FrameBufferQueue() {
        capacity = 5;
        pendingSemaphores = new HashMap<>();
    }

    public FrameBufferQueue(byte ignored) {
        this();
    }

    /**
     * Recreates the ring at the new size, first waiting on pending semaphores and deleting the old
     * objects; mCurrentIndex is not reset.
     */
    public final void resize(int width, int height) {
        if (fboIds != null) {
            this.releaseAll();
        }
        this.allocate(width, height);
        glContextHandle = GlUtils.getContextHandle();

        mWidth = width;
        mHeight = height;
    }

    public final Pair<Integer, Integer> acquireNext() {
        Semaphore pendingSemaphore = pendingSemaphores.get(textureIds[mCurrentIndex]);
        if (pendingSemaphore != null) {
            try {
                pendingSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pendingSemaphores.remove(textureIds[mCurrentIndex]);
        }
        return new Pair<Integer, Integer>(fboIds[mCurrentIndex], textureIds[mCurrentIndex]);
    }

    /**
     * Only a non-null semaphore advances the slot; with null, the next acquireNext hands out the
     * same pair again. The semaphore is stored under the given textureId, and with 5 slots, index
     * 4 wraps to 0.
     */
    public final void markInUse(int textureId, Semaphore semaphore) {
        if (semaphore != null) {
            mCurrentIndex = (mCurrentIndex + 1) % textureIds.length;
            pendingSemaphores.put(textureId, semaphore);
        }
    }

    public final void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            this.releaseAll();
        }
    }

    private void releaseAll() {
        if (fboIds == null) {
            return;
        }
        for (int i = 0; i < fboIds.length; i++) {
            Semaphore semaphore = pendingSemaphores.get(textureIds[i]);
            if (semaphore != null) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < fboIds.length; i++) {
            Logger.debug("FixedFrameBufferQueue", "delete textureId: %d, fbid: %d", textureIds[i], fboIds[i]);
        }

        if (GlUtils.getContextHandle() != glContextHandle) {
            Logger.error("FixedFrameBufferQueue", "destroy texture on diff context");
        }
        GLES20.glDeleteFramebuffers(fboIds.length, fboIds, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        fboIds = null;
        textureIds = null;
        pendingSemaphores.clear();
    }

    /**
     * Does nothing if a ring already exists, so callers must release first; each texture is
     * attached to its FBO at width by height.
     */
    private void allocate(int width, int height) {
        if (fboIds != null) {
            return;
        }
        fboIds = new int[capacity];
        textureIds = new int[capacity];
        for (int i = 0; i < capacity; i++) {
            GLES20.glGenFramebuffers(1, fboIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            GlUtils.attachTextureToFramebuffer(fboIds[i], textureIds[i], width, height);
            Logger.debug("FixedFrameBufferQueue", "new textureId: %d, fbId: %d", textureIds[i], fboIds[i]);
        }
    }
}
