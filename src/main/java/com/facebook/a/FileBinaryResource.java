/*
 * Wraps a non-null File so it can be read as a BinaryResource. Instances come only from
 * createOrNull, which turns a null file into null rather than reaching the constructor's null
 * check.
 */
package com.facebook.a;

import com.facebook.common.internal.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

/**
 * File-backed byte source; equality and hash follow the wrapped File.
 */
public final class FileBinaryResource implements BinaryResource {
    public final File mFile;

    private FileBinaryResource(File file) {
        mFile = Preconditions.checkNotNull(file);
    }

    public final File getFile() {
        return mFile;
    }

    @Override
    public final InputStream openStream() throws IOException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(mFile);
    }

    @Override
    public final long size() {
        // File.length() is 0 when the file does not exist.
        return mFile.length();
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj != null && (obj instanceof FileBinaryResource)) {
            FileBinaryResource other = (FileBinaryResource) obj;
            // File.equals compares abstract paths, not contents, so two resources made from new
            // File("a") are equal whether or not the file exists.
            z = this.mFile.equals(other.mFile);
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Hashing the same File that equals compares lets these resources work as HashMap keys.
        return this.mFile.hashCode();
    }

    @Nullable
    public static FileBinaryResource createOrNull(File file) {
        if (file != null) {
            return new FileBinaryResource(file);
        }
        return null;
    }
}
