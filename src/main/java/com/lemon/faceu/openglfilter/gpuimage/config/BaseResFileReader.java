package com.lemon.faceu.openglfilter.gpuimage.config;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter folder may pack its images into one data file beside an index file of the same name
 * plus ".idx". Each index line is "name offset length" (bytes within the data file). init() reads
 * the index into resPositions, in the index's order, and the whole data file into resBuffer.
 */
public class BaseResFileReader {
    static final String INDEX_SUFFIX = ".idx";

    protected final String indexPath;
    protected final String resName;
    protected final Map<String, Pair<Integer, Integer>> resPositions = new LinkedHashMap<>();
    protected ByteBuffer resBuffer;

    public BaseResFileReader(String indexPath, String resName) {
        this.indexPath = indexPath;
        this.resName = resName;
    }

    public void init() throws IOException {
        resPositions.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(indexPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length != 3) {
                    continue;
                }
                try {
                    resPositions.put(parts[0], new Pair<>(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                } catch (NumberFormatException e) {
                    throw new IOException("bad index line in " + indexPath + ": " + line, e);
                }
            }
        }
        try (RandomAccessFile data = new RandomAccessFile(resName, "r")) {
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
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        for (String name : names) {
            if (name.endsWith(INDEX_SUFFIX)) {
                String dataName = name.substring(0, name.length() - INDEX_SUFFIX.length());
                if (new File(dir, dataName).isFile()) {
                    return new Pair<>(name, dataName);
                }
            }
        }
        return null;
    }
}
