/*
 * Keeps the active event buffer as a QueueFile at a fixed path in the given directory and moves
 * full buffers into a roll-over subdirectory, created on construction if absent. add appends
 * records to the queue, and canFit and getSize read its used bytes. rollOver closes the queue,
 * copies the active file into the roll-over directory through createOutputStream, then reopens a
 * queue at the same path. Subclasses change only how roll-over copies are written.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.QueueFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleEventFileStore implements EventFileStore {
    private final File activeFile;
    /**
     * Not final because rollOver replaces it with a new queue.
     */
    private QueueFile queueFile;
    private File rollOverDirectory;
    private final String rollOverDirName;
    private final Context context;
    private final File directory;

    public SimpleEventFileStore(Context context, File directory, String eventStorageName, String rollOverDirName) throws IOException {
        this.context = context;
        this.directory = directory;
        this.rollOverDirName = rollOverDirName;
        this.activeFile = new File(this.directory, eventStorageName);
        this.queueFile = new QueueFile(this.activeFile);
        this.rollOverDirectory = new File(this.directory, this.rollOverDirName);
        if (!this.rollOverDirectory.exists()) {
            this.rollOverDirectory.mkdirs();
        }
    }

    @Override
    public final void add(byte[] bArr) throws IOException {
        this.queueFile.add(bArr, bArr.length);
    }

    @Override
    public final int getSize() {
        return this.queueFile.usedBytes();
    }

    /**
     * If the copy fails, the partial roll-over file is removed and the active file is kept, so its
     * events stay in the reopened queue; the IOException still propagates after the finally block.
     */
    @Override
    public final void rollOver(String newRollOverFileName) throws IOException {
        // The queue is closed before copying and replaced only in the finally block, so no records
        // are added to the file mid-copy.
        this.queueFile.close();
        File activeFile = this.activeFile;
        File rolloverFile = new File(this.rollOverDirectory, newRollOverFileName);
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        boolean copied = false;
        try {
            inputStream = new FileInputStream(activeFile);
            outputStream = createOutputStream(rolloverFile);
            CommonUtils.copyStream(inputStream, outputStream, new byte[1024]);
            // Closed here, not quietly, so a failed final write (a gzip trailer) counts as failed.
            outputStream.close();
            copied = true;
        } finally {
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(outputStream);
            // The active file is deleted only once the copy succeeded.
            if (copied) {
                activeFile.delete();
            } else {
                rolloverFile.delete();
            }
            // The queue is reopened at the same path, empty if the old file was rolled over.
            this.queueFile = new QueueFile(this.activeFile);
        }
    }

    /**
     * Override point for encoding roll-over copies; GzipFileStore compresses here.
     */
    public OutputStream createOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

    // Returns at most one roll-over file per batch.
    @Override
    public final List<File> getRollOverFiles() {
        List<File> arrayList = new ArrayList<>();
        for (File file : this.rollOverDirectory.listFiles()) {
            arrayList.add(file);
            if (arrayList.size() > 0) {
                break;
            }
        }
        return arrayList;
    }

    @Override
    public final void deleteFiles(List<File> files) {
        for (File file : files) {
            Context context = this.context;
            String.format("deleting sent analytics file %s", file.getName());
            CommonUtils.isLoggingEnabled(context);
            file.delete();
        }
    }

    @Override
    public final List<File> getAllFiles() {
        // Lists only the roll-over directory, never the active file.
        return Arrays.asList(this.rollOverDirectory.listFiles());
    }

    @Override
    public final void closeAndDeleteActiveFile() {
        try {
            // A failed close is ignored so the active file is still deleted.
            this.queueFile.close();
        } catch (IOException e) {
        }
        this.activeFile.delete();
    }

    @Override
    public final boolean isEmpty() {
        return this.queueFile.isEmpty();
    }

    // Each queued entry takes a 4-byte length header besides its data.
    @Override
    public final boolean canFit(int bytesToWriteCount, int maxByteSize) {
        // Example: 100 bytes used and a 50-byte record against a limit of 160 gives 100 + 4 + 50 =
        // 154, so it fits.
        return this.queueFile.usedBytes() + 4 + bytesToWriteCount <= maxByteSize;
    }
}
