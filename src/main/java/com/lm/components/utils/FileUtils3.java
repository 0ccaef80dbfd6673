/*
 * Gathers Android file helpers for clearing and deleting files and directories, measuring sizes,
 * hashing a file to hex MD5, listing zip entries and files, trimming file names and reading a
 * video's duration. The public methods are thin wrappers: they check or convert a path string,
 * then call a private helper. Most helpers catch their own exceptions and return an empty or zero
 * value instead of throwing. clearDirectory differs because it hands its deletions to RxJava and
 * returns before they finish.
 */
package com.lm.components.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils3 {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Only the direct child names of the directory are passed to FileUtils.safeDeleteFile, and the
     * directory itself is kept. Subscription happens on the main thread and each deletion runs on
     * the io scheduler, so callers must not expect the directory to be empty when this returns.
     */
    public static void clearDirectory(final String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            String[] list;
            if ((list = dir.list()) != null && list.length != 0) {
                String.format("delete file in directory:%s", dirPath);
                io.reactivex.Observable.fromArray(list)
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<String>() {
                            @Override
                            public final void accept(String name) throws Exception {
                                FileUtils.safeDeleteFile(dirPath + "/" + name);
                            }
                        });
            }
        }
    }

    /**
     * Adds up file lengths recursively, so a directory's size is the total of all files beneath
     * it. A null or missing file gives 0, and an exception stops the sum at whatever has been
     * added so far.
     */
    public static long getSize(File file) {
        long j = 0;
        if (file == null) {
            return 0;
        }
        try {
            if (!file.exists()) {
                return j;
            }
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    j += getSize(child);
                }
            } else {
                j = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * A missing path counts as success, but an existing non-directory returns false, so only
     * delete() sends plain files here. The walk stops at the first child that fails, which can
     * leave the tree partly deleted.
     */
    private static boolean deleteRecursively(File file) {
        File[] fileArrListFiles;
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return false;
        }
        if (!((fileArrListFiles = file.listFiles()) == null || fileArrListFiles.length == 0)) {
            for (File child : fileArrListFiles) {
                if (child.isFile()) {
                    if (!child.delete()) {
                        return false;
                    }
                } else if (child.isDirectory() && !deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * A null or all-whitespace path becomes a null File, which flows through digestMd5 as null and
     * comes back from toHex as "".
     */
    public static String getFileMd5(String str) {
        return md5OfFile(isBlankPath(str) ? null : new File(str));
    }

    private static String md5OfFile(File file) {
        return toHex(digestMd5(file));
    }

    public static List<String> listZipEntries(String str) throws IOException {
        return readZipEntries(new File(str));
    }

    /**
     * Skips directories, .DS_Store files, anything under __MACOSX and names starting with a dot. A
     * read error is printed and the entries gathered up to then are returned rather than the
     * exception.
     */
    private static List<String> readZipEntries(File file) throws IOException {
        InputStream fileInputStream = null;
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            fileInputStream = new FileInputStream(file);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            while (true) {
                ZipEntry zipEntryNextEntry = zipInputStream.getNextEntry();
                if (zipEntryNextEntry == null) {
                    break;
                }
                if (!zipEntryNextEntry.isDirectory() && !zipEntryNextEntry.getName().endsWith(".DS_Store") && !zipEntryNextEntry.getName().contains("__MACOSX") && !FileUtils.getFileName(zipEntryNextEntry.getName()).startsWith(".")) {
                    arrayList.add(zipEntryNextEntry.getName());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return arrayList;
    }

    public static List<String> listFilePaths(String str) {
        return collectFilePaths(new File(str));
    }

    /**
     * Returns absolute paths of non-directories only, and an empty directory adds nothing. A path
     * that does not exist is not a directory, so its own absolute path is returned.
     */
    private static List<String> collectFilePaths(File f) {

        ArrayList<String> arrayList = new ArrayList<>();
        if (f.isDirectory()) {
            File[] subs = f.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    arrayList.addAll(collectFilePaths(sub));
                }
            }
        } else {
            arrayList.add(f.getAbsolutePath());
        }
        return arrayList;
    }

    private static byte[] digestMd5(File file) {
        if (file == null) {
            return null;
        }
        DigestInputStream digestInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            MessageDigest instance = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(fileInputStream, instance);
            // The DigestInputStream updates the MD5 with every byte read, so the empty loop just
            // drains the file in 256 KiB chunks until read reports no more data.
            byte[] bArr = new byte[262144];
            do {
            } while (digestInputStream.read(bArr) > 0);
            return digestInputStream.getMessageDigest().digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (digestInputStream != null) {
                try {
                    digestInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example with File.separator "/": "/a/b.txt" has its last dot at 4 and its last separator at
     * 2, giving "b". For "/a.d/b" the separator at 4 comes after the dot at 2, so the dot is
     * ignored and the result is "b".
     */
    public static String getFileNameWithoutExtension(String str) {
        if (isBlankPath(str)) {
            return "";
        }
        int iLastIndexOf = str.lastIndexOf('.');
        int iLastIndexOf2 = str.lastIndexOf(File.separator);
        if (iLastIndexOf2 == -1) {
            return iLastIndexOf == -1 ? str : str.substring(0, iLastIndexOf);
        }
        return (iLastIndexOf == -1 || iLastIndexOf2 > iLastIndexOf) ? str.substring(iLastIndexOf2 + 1) : str.substring(iLastIndexOf2 + 1, iLastIndexOf);
    }

    /**
     * Upper-case digits, so hashes come out like "9E..." rather than "9e...".
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Writes two characters per byte, so a 16-byte MD5 gives 32 characters. For the byte -85
     * (0xAB), 0xF0 & -85 is 0xA0, which shifts down to 10 and gives 'A', while 0x0F & -85 is 11
     * and gives 'B'. Masking first keeps the sign bits out of the index.
     */
    private static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        int n = data.length;
        if (n <= 0) {
            return "";
        }
        char[] out = new char[n << 1];
        int i = 0;

        for (int j = 0; j < n; j++) {
            out[i++] = HEX_DIGITS[(0xF0 & data[j]) >> 4];
            out[i++] = HEX_DIGITS[0x0F & data[j]];
        }

        return new String(out);
    }

    /**
     * Null, the empty string and strings made only of whitespace all count as blank.
     */
    private static boolean isBlankPath(String str) {
        if (str == null) {
            return true;
        }
        int iLength = str.length();
        for (int i = 0; i < iLength; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the duration metadata string as a float, which Android reports in milliseconds. A
     * missing key or any failure in reading or parsing leaves the result at 0.
     */
    public static float getVideoDuration(String str) {
        float fFloatValue = 0.0f;
        if (TextUtils.isEmpty(str)) {
            return 0.0f;
        }
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(str);
            String strExtractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            fFloatValue = Float.valueOf(strExtractMetadata).floatValue();
        } catch (Exception e) {
        }
        return fFloatValue;
    }

    /**
     * Directories go to deleteRecursively. A path that does not exist returns true, and something
     * that exists but is neither a file nor a directory returns false.
     */
    public static boolean delete(String str) {
        File file = isBlankPath(str) ? null : new File(str);
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteRecursively(file);
        }
        return !file.exists() || (file.isFile() && file.delete());
    }
}
