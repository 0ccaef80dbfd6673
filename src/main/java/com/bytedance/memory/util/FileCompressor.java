/*
 * Compresses a dump file on disk, either into a single-entry zip beside it or as a raw deflate
 * stream, and deletes the source once output exists. compressFile derives the zip name and relies
 * on zipFile removing partial output, so a failed zip leaves the original in place.
 */
package com.bytedance.memory.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileCompressor {

  @NonNull
  public static File compressFile(@NonNull File file) {
    // Replaces the text after the last dot, so /d/dump.hprof becomes /d/dump.zip; a name with no
    // dot makes substring throw.
    File compressedFile = new File(file.getParentFile(),
        file.getName().substring(0, file.getName().lastIndexOf(".")) + ".zip");
    zipFile(file, compressedFile);

    // zipFile deletes the zip on any failure, so its existence here means compression finished.
    if (compressedFile.exists()) {
      file.delete();
    }

    return compressedFile;
  }

  public static void zipFile(File fileToZip, File zippedFile) {
    long startTime = System.currentTimeMillis();
    ZipOutputStream zipOutputStream = null;
    FileOutputStream fileOutputStream = null;
    boolean zipped = false;
    try {
      fileOutputStream = new FileOutputStream(zippedFile);
      zipOutputStream = new ZipOutputStream(fileOutputStream);
      // The entry keeps the source file's name, so unzipping restores it.
      addZipEntry(fileToZip, zipOutputStream, fileToZip.getName());
      zipOutputStream.finish();
      zipped = true;

      MemoryLog.logMessage("Compress over cost\uff1a %d ms", System.currentTimeMillis() - startTime);
    } catch (Exception e) {
      MemoryLog.logError(e, "HeapFile compress failed");
    } finally {
      // Closing the zip stream also closes the file stream it wraps.
      if (zipOutputStream != null) {
        try {
          zipOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (!zipped) {
        zippedFile.delete();
      }
    }
  }

  private static void addZipEntry(File file, ZipOutputStream zipOutputStream, String originFileName)
      throws Exception {
    // Copies the file in 2048-byte chunks; read returns -1 only at end of file.
    byte[] buffer = new byte[2048];
    ZipEntry zipEntry = new ZipEntry(originFileName);
    zipOutputStream.putNextEntry(zipEntry);
    FileInputStream fileInputStream = new FileInputStream(file);
    int length;
    while ((length = fileInputStream.read(buffer)) != -1) {
      zipOutputStream.write(buffer, 0, length);
    }
    zipOutputStream.closeEntry();
    fileInputStream.close();
  }


  public static void deflateFile(File originFile, File deflateFile) {
    long startTime = System.currentTimeMillis();
    DeflaterOutputStream dos = null;
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(originFile);
      // Output is zlib-format deflate with no archive header, so it must be read back with an
      // InflaterInputStream.
      dos = new DeflaterOutputStream(new FileOutputStream(deflateFile));
      byte[] buffer = new byte[8192];
      int count;
      while ((count = fileInputStream.read(buffer)) != -1) {
        dos.write(buffer, 0, count);
      }
      // finish writes the remaining compressed data before the source is deleted below.
      dos.finish();
      MemoryLog.logMessage("Compress over cost\uff1a %d ms", System.currentTimeMillis() - startTime);
      if (deflateFile.exists()) {
        originFile.delete();
      }
    } catch (Exception e) {
      MemoryLog.logError(e, "HeapFile compress failed");
    } finally {
      if (dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
