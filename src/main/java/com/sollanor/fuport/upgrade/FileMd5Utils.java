/*
 * Computes a file's MD5 as an uppercase hex string by streaming it through a DigestInputStream.
 * Any failure, such as a null file, an unreadable file or a missing algorithm, yields an empty
 * string instead of an exception.
 */
package com.sollanor.fuport.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class FileMd5Utils {
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    static String md5Hex(File file) {
        byte[] arrayOfByte = computeMd5(file);
        if (arrayOfByte == null) {
            return "";
        } else {
            int i = arrayOfByte.length;
            if (i <= 0) {
                return "";
            } else {
                // Two hex characters per byte, so a 16-byte MD5 gives 32 characters.
                char chars[] = new char[i << 1];
                int j = 0;
                for (int k = 0; k < i; k++) {
                    // Masking with 255 makes the byte unsigned before shifting; for example, byte
                    // 0xAB (-85) yields 'A' from the high nibble and then 'B' from the low one.
                    chars[j++] = HEX_DIGITS[((255 & arrayOfByte[k]) >> 4)];
                    chars[j++] = HEX_DIGITS[(15 & arrayOfByte[k])];
                }
                return new String(chars);
            }
        }
    }

    private static byte[] computeMd5(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            DigestInputStream digestInputStream =
                    new DigestInputStream(fileInputStream, md5);
            byte buffer[] = new byte[262144];
            // Reads exist only to feed the digest, and the loop stops when read returns -1 at end
            // of file.
            for (; digestInputStream.read(buffer) > 0; ) ;
            md5 = digestInputStream.getMessageDigest();
            return md5.digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        } finally {
            // Only the underlying stream is closed, and errors while closing are ignored.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
