/*
 * Stores each key as a plain file in one directory with no size bound. Writes go to a temporary
 * key.t file; finish renames it to key.u on success or deletes it on failure, so openInput, which
 * only reads key.u, sees either the previous complete file or the new one. pendingFiles links each
 * open stream to its temporary file and key until finish runs.
 */
package com.sollanor.fuport.common.cache;

import android.util.Pair;

import com.lemon.faceu.sdk.storage.FileStorage;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class UnlimitedDiskCache implements FileStorage {

    File directory;
    String cacheName;

    Map<OutputStream, Pair<File, String>> pendingFiles;

    public UnlimitedDiskCache(String dir, String cacheName) throws IOException {
        // Construction fails with IOException if the directory can't be ensured, which
        // CacheFactory logs and turns into a null cache.
        if (!DirUtils.ensureDirectory(dir, false)) {
            throw new IOException("make directory failed, path: " + dir);
        }

        directory = new File(dir);
        this.cacheName = cacheName;

        pendingFiles = new HashMap<>();
    }

    @Override
    public InputStream openInput(String key, StreamUtils.InputOptions unused) {
        // A missing file yields null rather than an exception.
        File file = new File(directory, key + ".u");
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            Logger.v("UnlimitDiskCache", "can't create input stream for key: " + key, ex.getMessage());
        }
        return is;
    }

    @Override
    public OutputStream openOutput(String key) throws IOException {
        File file = new File(directory, key + ".t");
        // FileOutputStream creates key.t or truncates an existing one.
        OutputStream os = new FileOutputStream(file);
        pendingFiles.put(os, new Pair<File, String>(file, key));
        return os;
    }

    @Override
    public void finish(OutputStream os, boolean success) throws IOException {
        if (os == null) {
            return;
        }

        Pair<File, String> pair = pendingFiles.get(os);
        if (pair == null) {
            return;
        }
        // The entry is removed before the stream is closed, so a repeated finish with the same
        // stream returns early.
        pendingFiles.remove(os);
        IoUtils.safeClose(os);
        if (!success) {
            FileUtils.safeDeleteFile(pair.first);
        } else {
            File tmpFile = pair.first;
            File newFile = new File(directory, pair.second + ".u");

            if (tmpFile != null) {
                // The rename replaces any visible key.u entry with the newly written file.
                boolean result = tmpFile.renameTo(newFile);
                String.format("rename file %s -> %s, result: %b", tmpFile.getAbsolutePath(), newFile.getAbsolutePath(), result);
            }
        }
    }

    @Override
    public void delete(String key) {
        // Only the committed key.u file is removed; a write in progress keeps its temporary file.
        FileUtils.safeDeleteFile(new File(directory, key + ".u"));
    }
}
