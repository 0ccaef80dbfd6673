/*
 * Lazily created process-wide instance that keeps uploaders in a SparseArray keyed by int.
 */
package com.lm.components.networks.upload.cdn;

import android.util.SparseArray;

public class UploadManager {
    static volatile UploadManager instance = null;
    SparseArray<Uploader> uploaders = new SparseArray<>(1);

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the lock makes sure only one instance is created.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }

        return instance;
    }

    public final void checkUploaderAvailable() {
        Uploader uploader = this.uploaders.get(0);
        if (uploader == null) {
            return;
        }
    }
}
