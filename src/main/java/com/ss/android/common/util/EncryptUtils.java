/*
 * Encrypts and decrypts strings with AES, using a key, IV and cipher mode supplied by the caller,
 * and computes MD5 hex digests. The public methods turn strings into bytes with the platform
 * default charset and pass them to the private Cipher helpers. They then convert the result to or
 * from a lowercase hex string. Any failure is printed and yields an empty string. bytesToHexString
 * and hexStringToBytes form the two-characters-per-byte codec used in both directions.
 */
package com.ss.android.common.util;

import com.bytedance.common.utility.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    /**
     * With NoPadding the input byte length must be a multiple of the 16-byte AES block, or doFinal
     * throws and the caller gets "".
     */
    public static final String ENCRYPT_MODE_AES_CBC_NOPADDING = "AES/CBC/NoPadding";

    /**
     * 通过此方法，对你的字符串进行AES加密
     *
     * @param sKey    密钥
     * @param sSrc    需要加密的字符串
     * @param sIv     偏移量 长度只能为16
     * @param isToHex 是否转成hex字符串
     * @param mode    加密模式，如AES/CBC/NoPadding
     */
    public static String AESEncrypt(String sKey, String sSrc, String sIv, boolean isToHex, String mode) {

        // An empty or null key, source or IV skips the cipher and returns "".
        if (!StringUtils.isEmpty(sKey) && !StringUtils.isEmpty(sSrc) && !StringUtils.isEmpty(sIv)) {
            try {
                byte[] encrypted = encrypt(sKey.getBytes(), sSrc.getBytes(), sIv.getBytes(), mode);
                if (isToHex) {
                    return bytesToHexString(encrypted);
                } else {
                    // Hex output is the form AESDecrypt reads back when isFromHex is true; raw
                    // mode decodes the cipher bytes with the default charset.
                    return new String(encrypted);
                }
            } catch (Exception e) {
                // Any exception, such as a wrong key or IV length, a block-size mismatch or an
                // unknown mode, ends up here, and the method falls through to "".
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 通过此方法，对你的AES加密字符串进行解密
     *
     * @param sKey      密钥
     * @param sSrc      需要解密的字符串
     * @param sIv       偏移量 长度只能为16
     * @param isFromHex 是否是hex字符串
     * @param mode      加密模式，如AES/CBC/NoPadding
     */
    public static String AESDecrypt(String sKey, String sSrc, String sIv, boolean isFromHex, String mode) {
        if (!StringUtils.isEmpty(sKey) && !StringUtils.isEmpty(sSrc) && !StringUtils.isEmpty(sIv)) {
            try {
                byte[] bt = null;
                if (isFromHex) {
                    // Hex input "0aff" becomes the bytes {0x0A, 0xFF}.
                    bt = hexStringToBytes(sSrc);
                } else {
                    bt = sSrc.getBytes();
                }

                byte[] decrypted = decrypt(sKey.getBytes(), bt, sIv.getBytes(), mode);
                return new String(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取字符串的md5
     */
    public static String getMD5(String string) {
        if (StringUtils.isEmpty(string)) {
            return "";
        }

        String hex = "";
        try {
            // If MD5 is unavailable, hex stays empty and "" is returned.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] bs = digest.digest();

            // A 16-byte digest gives 32 lowercase hex characters.
            hex = bytesToHexString(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hex;
    }

    /**
     * Each helper builds a fresh Cipher per call; for AES the IV must be 16 bytes, and a key of
     * 16, 24 or 32 bytes selects the key size.
     */
    private static byte[] encrypt(byte[] key, byte[] src, byte[] iv, String mode) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(mode);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

        return cipher.doFinal(src);
    }

    private static byte[] decrypt(byte[] key, byte[] src, byte[] iv, String mode) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance(mode);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

        return cipher.doFinal(src);
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return "";
        }

        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
            // sign-extended int.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values, e.g. 10 gives "a" and then "0a", so every byte takes
            // exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    private static byte[] hexStringToBytes(String hexString) {
        if (StringUtils.isEmpty(hexString)) {
            return null;
        }
        // Upper-casing lets lowercase input such as "0aff" match the uppercase lookup in
        // charToByte.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high digit is shifted left by 4 and OR'd with the low digit: "A5" gives 10<<4 |
            // 5 = 165, stored as byte -91.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        String ret = new String(d);
        return d;
    }

    private static byte charToByte(char c) {
        // Returns the digit's index 0 to 15; any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
