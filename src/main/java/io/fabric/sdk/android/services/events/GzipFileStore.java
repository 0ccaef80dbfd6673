/*
 * Writes roll-over copies gzip-compressed: the overridden createOutputStream wraps the file
 * stream, so SimpleEventFileStore.rollOver compresses while copying, and its explicit close writes
 * the gzip trailer.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipFileStore extends SimpleEventFileStore {
    public GzipFileStore(Context context, File file, String str, String str2) throws IOException {
        super(context, file, str, str2);
    }

    @Override
    public final OutputStream createOutputStream(File file) throws IOException {
        return new GZIPOutputStream(new FileOutputStream(file));
    }
}
