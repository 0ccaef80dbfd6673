/*
 * Buffers serialized events in an EventFileStore and turns the active file into a named batch file
 * when a new event would push it past a byte limit. writeEvent serializes, checks canFit against
 * getFlushByteLimit, rolls over if needed, then appends. rollOverIfNeeded makes a file only when
 * the active one holds data, records the time, and always notifies listeners. Batch files are read
 * with getBatchFiles and removed after sending with deleteFiles, while deleteOldestRollOverFiles
 * caps how many are kept; subclasses supply each roll-over file name.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.CurrentTimeProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RollingEventStore<T> {
    protected final EventFileStore fileStore;
    /**
     * Set at construction and again only when a roll-over actually produces a file.
     */
    protected volatile long lastRollOverTimeMillis;
    private final int maxFilesToKeep;
    protected final Context context;
    protected final Serializer<T> serializer;
    protected final CurrentTimeProvider timing;
    /**
     * A copy-on-write list lets listeners be added while notification iterates.
     */
    protected final List<RollOverListener> listeners = new CopyOnWriteArrayList<>();

    protected abstract String getRollOverFileName();

    public RollingEventStore(Context context, Serializer<T> serializer, CurrentTimeProvider timeProvider, EventFileStore eventFileStore) throws IOException {
        this.context = context.getApplicationContext();
        this.serializer = serializer;
        this.fileStore = eventFileStore;
        this.timing = timeProvider;
        this.lastRollOverTimeMillis = this.timing.getCurrentTimeMillis();
        this.maxFilesToKeep = 100;
    }

    /**
     * Example: with 7,990 bytes used and a 10-byte event, 7,990 + 4 + 10 = 8,004 exceeds 8,000, so
     * the file rolls over and the event goes into the fresh file. An event larger than the limit
     * is still appended after the roll-over.
     */
    public final void writeEvent(T t) throws IOException {
        byte[] serialize = this.serializer.serialize(t);
        int length = serialize.length;
        if (!this.fileStore.canFit(length, getFlushByteLimit())) {
            Locale locale = Locale.US;
            int i = this.fileStore.getSize();
            CommonUtils.logControlled(this.context, String.format(locale, "session analytics events file is %d bytes, new event is %d bytes, this is over flush limit of %d, rolling it over", Integer.valueOf(i), Integer.valueOf(length), Integer.valueOf(getFlushByteLimit())));
            rollOverIfNeeded();
        }
        this.fileStore.add(serialize);
    }

    public final void addRollOverListener(RollOverListener rollOverListener) {
        if (rollOverListener != null) {
            this.listeners.add(rollOverListener);
        }
    }

    /**
     * Returns whether a file was produced; listeners are notified in both cases.
     */
    public final boolean rollOverIfNeeded() throws IOException {
        boolean z;
        if (!this.fileStore.isEmpty()) {
            String rollOverFileName = getRollOverFileName();
            this.fileStore.rollOver(rollOverFileName);
            CommonUtils.logControlled(this.context, String.format(Locale.US, "generated new file %s", rollOverFileName));
            this.lastRollOverTimeMillis = this.timing.getCurrentTimeMillis();
            z = true;
        } else {
            z = false;
        }
        notifyRollOverListeners();
        return z;
    }

    /**
     * Byte limit for the active file; subclasses may override it.
     */
    protected int getFlushByteLimit() {
        return 8000;
    }

    protected int getMaxFilesToKeep() {
        return this.maxFilesToKeep;
    }

    /**
     * A listener that throws does not stop the others from being notified.
     */
    private void notifyRollOverListeners() {
        for (RollOverListener rollOverListener : this.listeners) {
            try {
                rollOverListener.onRollOver();
            } catch (Exception e) {
                CommonUtils.isLoggingEnabled(this.context);
            }
        }
    }

    public final List<File> getBatchFiles() {
        return this.fileStore.getRollOverFiles();
    }

    public final void deleteFiles(List<File> list) {
        this.fileStore.deleteFiles(list);
    }

    /**
     * Deletes every roll-over file first, then closes and deletes the active file.
     */
    public final void deleteAllEvents() {
        this.fileStore.deleteFiles(this.fileStore.getAllFiles());
        this.fileStore.closeAndDeleteActiveFile();
    }

    /**
     * Deletes the oldest files beyond the cap. Example: 103 files with a cap of 100 gives 3 to
     * delete; files are sorted ascending by name timestamp and the first 3 are taken.
     */
    public final void deleteOldestRollOverFiles() {
        List<File> allFiles = this.fileStore.getAllFiles();
        int maxFilesToKeep = getMaxFilesToKeep();
        if (allFiles.size() <= maxFilesToKeep) {
            return;
        }
        int size = allFiles.size() - maxFilesToKeep;
        Context context = this.context;
        String.format(Locale.US, "Found %d files in  roll over directory, this is greater than %d, deleting %d oldest files", Integer.valueOf(allFiles.size()), Integer.valueOf(maxFilesToKeep), Integer.valueOf(size));
        CommonUtils.isLoggingEnabled(context);
        TreeSet<FileTimestamp> treeSet = new TreeSet<>(new Comparator<FileTimestamp>() {
            @Override
            public final int compare(FileTimestamp fileTimestamp, FileTimestamp fileTimestamp2) {
                return Long.compare(fileTimestamp.timestamp, fileTimestamp2.timestamp);
            }
        });
        // Names that yield no timestamp count as 0, so they sort first and are deleted first.
        for (File file : allFiles) {
            treeSet.add(new FileTimestamp(file, parseTimestamp(file.getName())));
        }
        ArrayList<File> arrayList = new ArrayList<>();
        int i = 0;
        for (FileTimestamp fileTimestamp : treeSet) {
            arrayList.add(fileTimestamp.file);
            i++;
            // Stops once the excess count has been collected.
            if (i == size) {
                break;
            }
        }
        this.fileStore.deleteFiles(arrayList);
    }

    // File names carry the timestamp as their third underscore-separated part.
    private static long parseTimestamp(String str) {
        String[] split = str.split("_");
        // Names without exactly three parts, or whose third part isn't a long, give 0; "a_b_123"
        // gives 123.
        if (split.length != 3) {
            return 0L;
        }
        try {
            return Long.valueOf(split[2]).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Pairs a file with its parsed timestamp so files can be sorted by age.
     */
    static final class FileTimestamp {
        final File file;
        final long timestamp;

        public FileTimestamp(File file, long timestamp) {
            this.file = file;
            this.timestamp = timestamp;
        }
    }
}
