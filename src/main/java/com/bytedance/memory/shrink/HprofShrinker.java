/*
 * Copies an hprof file by parsing it and feeding what it reads through a visitor chain that ends
 * in an HprofWriter on the output file. The header is read straight from the reader's stream
 * before accept, and then records are streamed. finish closes out the chain.
 */
package com.bytedance.memory.shrink;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class HprofShrinker {

  public static void shrinkFile(File fromFile, File toFile) throws IOException {
    FileInputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new FileInputStream(fromFile);
      outputStream = new BufferedOutputStream(new FileOutputStream(toFile));
      HprofReader reader = new HprofReader(new BufferedInputStream(inputStream));
      HprofWriter writer = new HprofWriter(outputStream);
      ForwardingVisitor visitor = new ForwardingVisitor(writer);
      // header fields are read in file order: version, id size, timestamp
      String version = HprofHeaders.readVersion(reader.in);
      int idSize = HprofHeaders.readIdSize(reader.in);
      // Rejects a zero, negative or oversized id size before it is used to read any id.
      if (idSize <= 0 || idSize >= 1073741823) {
        throw new IOException("bad idSize: " + idSize);
      }
      long timestamp = HprofHeaders.readTimestamp(reader.in);
      // Set before accept so the reader knows how many bytes each id takes while walking records.
      reader.idSize = idSize;
      visitor.visitHeader(version, idSize, timestamp);

      reader.accept(visitor);

      visitor.finish();
    } finally {
      // Close failures are dropped, so an exception thrown in the try block is the one that
      // reaches the caller. Closing the buffered output also flushes it.
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (Throwable ignored) {
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
