/*
 * Decrypts a blob laid out as a 12-byte IV followed by the AES-GCM ciphertext and tag, using a key
 * given in hex. Input shorter than 12 bytes makes the first copyOfRange throw
 * IllegalArgumentException.
 */
package com.facebook.b;

import android.util.Pair;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmDecryptor {

    /**
     * Returns the plaintext and its length. GCM verifies the tag, so tampered data or a wrong key
     * throws from doFinal.
     */
    public static Pair<byte[], Integer> decrypt(byte[] encryptedData, String keyString) throws Exception {
        // the key is given as a hex string
        byte[] key = new byte[keyString.length() / 2];
        // Each byte takes two hex digits, so a 32-digit key gives 16 bytes (AES-128) and 64 digits
        // give 32 (AES-256). An odd last digit is ignored, and a non-hex digit throws
        // NumberFormatException.
        for (int i = 0; i < key.length; ++i) {
            key[i] = Integer.valueOf(keyString.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }

        // the first 12 bytes are the GCM IV, the rest is the ciphertext
        byte[] cipher = Arrays.copyOfRange(encryptedData, 12, encryptedData.length);
        byte[] iv = Arrays.copyOfRange(encryptedData, 0, 12);
        IvParameterSpec spec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher mCipher = Cipher.getInstance("AES/GCM/NoPadding");
        mCipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
        byte[] res = mCipher.doFinal(cipher);

        // The second value always equals res.length.
        return new Pair<>(res, res.length);
    }
}
