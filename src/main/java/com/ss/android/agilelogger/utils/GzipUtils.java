/*
 * Compresses a file into gzip format or expands a gzip file back out, copying through a 1 KB
 * buffer. Both methods catch every exception and only print its stack trace, so callers get no
 * failure signal, and the output file may exist but be incomplete.
 */
package com.ss.android.agilelogger.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    // 压缩
    public static void zip(File file, File gzip) {                  // 压缩完成后，不会删除源文件
        GZIPOutputStream zipout = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            // The output file is created or truncated here, so an existing file at the gzip path
            // is replaced.
            zipout = new GZIPOutputStream(new FileOutputStream(gzip));

            int readlen = 0;
            byte[] buf = new byte[1024];
            while ((readlen = fileInput.read(buf)) != -1) {         // 读文件到buf
                zipout.write(buf, 0, readlen);                      // 写buf到压缩文件
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuitely(fileInput);
            // Closing the gzip stream writes the gzip trailer, so the archive is only complete
            // once this close succeeds.
            closeQuitely(zipout);
        }
    }

    // 解压缩
    public static void unzip(File gzip, File file) {
        FileOutputStream fileOut = null;
        GZIPInputStream unzipIn = null;
        try {
            unzipIn = new GZIPInputStream(new FileInputStream(gzip));
            fileOut = new FileOutputStream(file);

            int readlen = 0;
            byte[] buf = new byte[1024];
            while ((readlen = unzipIn.read(buf)) != -1) {
                fileOut.write(buf, 0, readlen);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuitely(unzipIn);
            closeQuitely(fileOut);
        }
    }

    /**
     * Close failures are printed rather than thrown, so one failing stream does not stop the other
     * from being closed.
     */
    public static void closeQuitely(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
