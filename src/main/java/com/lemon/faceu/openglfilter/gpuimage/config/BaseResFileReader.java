/*
 * The class has three jobs. init loads a merged image pack (index plus data) into memory, and
 * findResFileNames finds such a pack in a folder. readEntries and extractEntries unpack a resource
 * zip in two passes over two streams of the same zip: the first lists the wanted files by folder
 * and the second writes them. Subclasses read resPositions and resBuffer after init.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A filter folder may pack its images into one data file beside an index file of the same name
 * plus ".idx". Each index line is "name offset length" (bytes within the data file). init() reads
 * the index into resPositions, in the index's order, and the whole data file into resBuffer.
 */
public class BaseResFileReader {
    static final String INDEX_SUFFIX = ".idx";

    protected final String indexPath;
    protected final String resName;
    /**
     * Maps an image name to (offset, length). A name repeated in the index keeps its last position
     * but its first place in the order.
     */
    protected final Map<String, Pair<Integer, Integer>> resPositions = new LinkedHashMap<>();
    /**
     * This is null until init succeeds. It holds the whole data file, so the offsets index it
     * directly.
     */
    protected ByteBuffer resBuffer;

    public BaseResFileReader(String indexPath, String resName) {
        this.indexPath = indexPath;
        this.resName = resName;
    }

    public void init() throws IOException {
        // Clearing first lets init run again without stale names. If init fails, the map may be
        // partly filled and resBuffer still holds the earlier file.
        resPositions.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(indexPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming and splitting on runs of whitespace turns "a.png  10\t20" into three
                // parts. Blank lines, and lines with more or fewer parts, are skipped without
                // error.
                String[] parts = line.trim().split("\\s+");
                if (parts.length != 3) {
                    continue;
                }
                // A non-number such as "x", or a value above Integer.MAX_VALUE, fails the whole
                // init as an IOException that names the line.
                try {
                    resPositions.put(parts[0], new Pair<>(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                } catch (NumberFormatException e) {
                    throw new IOException("bad index line in " + indexPath + ": " + line, e);
                }
            }
        }
        // resName is opened as a path just as given, not relative to indexPath's folder.
        try (RandomAccessFile data = new RandomAccessFile(resName, "r")) {
            // The data file has to stay under 2 GiB for the int cast to hold its length.
            byte[] bytes = new byte[(int) data.length()];
            data.readFully(bytes);
            resBuffer = ByteBuffer.wrap(bytes);
        }
    }

    /**
     * Returns (index file name, data file name) of the merged resource pair in dir, or null when
     * dir holds none.
     */
    public static Pair<String, String> findResFileNames(String dir) {
        // list() returns null when dir is missing or is not a folder.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        // list() order is unspecified, so when a folder holds several packs, any one of them may
        // be returned.
        for (String name : names) {
            if (name.endsWith(INDEX_SUFFIX)) {
                // "pack.idx" gives the data name "pack". An index without its data file is passed
                // over. The returned names are bare, so callers join them with dir.
                String dataName = name.substring(0, name.length() - INDEX_SUFFIX.length());
                if (new File(dir, dataName).isFile()) {
                    return new Pair<>(name, dataName);
                }
            }
        }
        return null;
    }

    /** One file of a resource zip: its path inside the zip and its size (-1 when the zip omits it). */
    public static final class FileEntry {
        public final String name;
        public final long size;

        public FileEntry(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Lists a resource zip by folder: each key is a folder path inside the zip ("" for the top),
     * its value the files directly in it. Folders, .DS_Store files, anything under __MACOSX and
     * hidden names are left out, as FileUtils3.listZipEntries counts them.
     */
    public static Map<String, ArrayList<FileEntry>> readEntries(InputStream in) throws IOException {
        Map<String, ArrayList<FileEntry>> entries = new LinkedHashMap<>();
        // The zip stream is not closed here, so closing in stays the caller's job.
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            // The last test checks only the file's own name, so "a/.hidden" is dropped but
            // "a/.git/x" is kept.
            if (entry.isDirectory() || name.endsWith(".DS_Store") || name.contains("__MACOSX")
                    || name.substring(name.lastIndexOf('/') + 1).startsWith(".")) {
                continue;
            }
            int slash = name.lastIndexOf('/');
            // "img/a/b.png" goes under the key "img/a", and a top-level "c.png" goes under "".
            String folder = slash < 0 ? "" : name.substring(0, slash);
            ArrayList<FileEntry> files = entries.get(folder);
            if (files == null) {
                files = new ArrayList<>();
                entries.put(folder, files);
            }
            files.add(new FileEntry(name, entry.getSize()));
        }
        return entries;
    }

    /**
     * Writes the files that readEntries listed from the same zip, read again from in, under
     * targetDir, making their folders first. Entries not in the list are skipped.
     */
    public static void extractEntries(InputStream in, File targetDir, Map<String, ArrayList<FileEntry>> entries) throws IOException {
        // Keying by full entry name lets the second pass match entries read from a fresh stream of
        // the same zip.
        Map<String, FileEntry> wanted = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<FileEntry>> folder : entries.entrySet()) {
            // Every listed folder, "" included, is made before any file is written, so each file's
            // parent already exists.
            File dir = new File(targetDir, folder.getKey());
            // isDirectory comes first because mkdirs returns false for a folder that already
            // exists.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            for (FileEntry file : folder.getValue()) {
                wanted.put(file.name, file);
            }
        }
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Entries are matched by exact name, so the zip read here has to be the one
            // readEntries listed, or files are missed.
            if (!wanted.containsKey(entry.getName())) {
                continue;
            }
            // The entry name is joined to targetDir as it stands, and an existing file there is
            // overwritten.
            try (OutputStream out = new FileOutputStream(new File(targetDir, entry.getName()))) {
                int n;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // file.
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
