/*
 * Wraps DiskLruCache as a size-bounded FileStorage where each key holds a single value, read and
 * written at index 0. openOutput starts a DiskLruCache edit and remembers which editor owns the
 * returned stream; finish looks that editor up, closes the stream and commits or aborts it, so
 * every openOutput must be matched by a finish with the same stream object. When the total size
 * passes the bound, DiskLruCache evicts least recently used entries.
 */
package com.sollanor.fuport.common.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lemon.faceu.sdk.storage.FileStorage;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamUtils;
import com.lm.components.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class LimitedDiskCache implements FileStorage {

    int mMaxSize;
    String directory, cacheName;

    DiskLruCache diskLruCache = null;

    /**
     * Keyed by stream identity; entries are added in openOutput and removed in finish.
     */
    Map<OutputStream, DiskLruCache.Editor> pendingEditors;

    public LimitedDiskCache(String dir, int maxSize, String cacheName) throws IOException {
        // App version 1 and one value per entry; the stored directory and bound let tryClearCache
        // reopen with the same settings.
        diskLruCache = DiskLruCache.open(new File(dir), 1, 1, maxSize);
        this.directory = dir;
        this.mMaxSize = maxSize;
        this.cacheName = cacheName;

        pendingEditors = new HashMap<>();
    }

    @Override
    public InputStream openInput(String key, StreamUtils.InputOptions unused) {
        DiskLruCache.Snapshot snapshot = null;

        try {
            // Null when the key has no readable entry; a thrown exception is logged and also ends
            // in null.
            snapshot = diskLruCache.get(key);
        } catch (Exception e) {
            Logger.e("FuDiskLruCache", "exception on get key: " + key, e);
        }
        if (snapshot == null) {
            return null;
        }

        return snapshot.getInputStream(0);
    }

    @Override
    public OutputStream openOutput(String key) throws IOException {
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache returns null here while another edit of the same key is still open, so
            // callers must handle a null stream.
            editor = diskLruCache.edit(key);
        } catch (Exception e) {
            Logger.e("FuDiskLruCache", "exception on edit key: " + key, e);
        }
        if (editor == null) {
            return null;
        }
        OutputStream os = editor.newOutputStream(0);
        pendingEditors.put(os, editor);
        return os;
    }

    @Override
    public void finish(OutputStream os, boolean success) throws IOException {
        if (os == null) {
            return;
        }

        // Streams not created by this instance, or already finished, are ignored.
        DiskLruCache.Editor editor = pendingEditors.get(os);
        if (editor == null) {
            return;
        }
        if (os instanceof FileOutputStream) {
            os.flush();
        }
        IoUtils.safeClose(os);
        pendingEditors.remove(os);
        try {
            // Commit publishes the written value; abort discards it and keeps any previous value
            // for the key.
            if (success) {
                editor.commit();
            } else {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
        } catch (IllegalStateException e) {
            Logger.i("FuDiskLruCache", "completeOutput error:" + e.toString());
        }
    }

    @Override
    public void delete(String key) {
        try {
            diskLruCache.remove(key);
        } catch (Exception e) {
            Logger.e("FuDiskLruCache", "delete cache failed:%s", e.getMessage());
        }
    }

    public long getSize() {
        return diskLruCache.size();
    }

    public void tryClearCache() {
        if (diskLruCache != null) {
            try {
                // delete() closes the cache and removes the files in its directory, so the
                // instance is reopened at once with the same directory and bound to stay usable.
                diskLruCache.delete();
                diskLruCache = DiskLruCache.open(new File(directory), 1, 1, mMaxSize);
                Logger.i("FuDiskLruCache", "delete cache success");
            } catch (IOException e) {
                Logger.e("FuDiskLruCache", "delete cache failed:" + e);
            }
        }
    }
}
