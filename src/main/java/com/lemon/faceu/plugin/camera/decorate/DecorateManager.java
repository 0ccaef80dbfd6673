/*
 * Produces the picture bitmap for a capture. setSource arms it with a FaceFrame, and startLoad
 * copies the frame's bitmap on a pool thread, masking it to a circle when the grid layout is
 * circular. getTakePictureBitmap blocks until that task signals through lock and finished.
 * clearCache disarms it, and getTakePictureBitmap then returns a screen-sized placeholder instead
 * of waiting. The single instance is shared, so its state belongs to whichever capture set the
 * source last.
 */
package com.lemon.faceu.plugin.camera.decorate;

import android.graphics.Bitmap;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridLayout;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.threadpool.thread.ThreadPoolManager;
import com.lm.components.utils.BitmapComposeUtils;
import com.lm.fucamera.display.FaceFrame;

public class DecorateManager {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    static volatile DecorateManager instance;

    public int decorateId = -1;

    public Bitmap mBitmap;
    public Bitmap composedBitmap;
    FaceFrame source;

    final Object lock = new Object();
    volatile boolean finished = false;
    /**
     * True between setSource and clearCache; decides whether getTakePictureBitmap waits for the
     * task or returns the placeholder.
     */
    boolean initialized = false;


    public static DecorateManager getInstance(){
        if (instance == null) {
            synchronized (DecorateManager.class) {
                if (instance == null) {
                    instance = new DecorateManager();
                }
            }
        }
        return instance;
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            composedBitmap = source.getBitmap();
            GridLayout gridLayout = GridCameraManager.getInstance().getGridStruct();
            if (gridLayout != null && gridLayout.isCircular()) {
                BitmapComposeUtils.Placement placement = new BitmapComposeUtils.Placement();
                // The circle's radius is half the bitmap width.
                composedBitmap = BitmapComposeUtils.composeWithCircleMask(composedBitmap, placement, composedBitmap.getWidth()/2);
            }

            // finished is set under lock, so a caller in waitForCapture either sees it true or is
            // woken by notifyAll.
            synchronized (lock) {
                finished = true;
                lock.notifyAll();
            }
        }
    };

    public final void setSource(FaceFrame source) {
        this.initialized = true;
        // Resetting finished makes the next getTakePictureBitmap wait for the load of this new
        // source.
        this.finished = false;
        this.source = source;
    }

    public final void startLoad() {
        if (initialized) {
            Runnable runnable = mRunnable;
            ThreadPoolManager.Holder.INSTANCE.remove(runnable);
            ThreadPools.post(mRunnable, "init bitmap holder");
        } else {
            Logger.i("DecorateManager", "start load content, but init failed");
        }
    }

    private void waitForCapture() {
        synchronized (lock) {
            // A single wait: when it returns for any reason the caller reads composedBitmap, and
            // an interrupt is only logged.
            if (!finished) {
                try {
                    Logger.i("DecorateManager", "get take picture, waiting");
                    lock.wait();
                } catch (InterruptedException ex) {
                    Logger.e("DecorateManager", "interrupt when wait finish");
                }
            }
        }
    }

    public final Bitmap getTakePictureBitmap() {
        if (!this.initialized) {
            // The placeholder is created once and reused until clearCache nulls it.
            if (this.composedBitmap == null) {
                this.composedBitmap = Bitmap.createBitmap(ScreenInfo.getDisplayMetrics().widthPixels, ScreenInfo.getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_4444);
            }

            Logger.i("DecorateManager", "get take picture bitmap before init");
            return this.composedBitmap;
        } else {
            this.waitForCapture();
            Logger.i("DecorateManager", "waitFinish finish");
            return this.composedBitmap;
        }
    }

    /** Drops the captured picture, so the next one waits for a new source. */
    public final void clearCache() {
        synchronized (lock) {
            this.initialized = false;
            this.finished = false;
            this.source = null;
            this.composedBitmap = null;
        }
    }

    public final int getDecorateId() {
        return decorateId;
    }

}
