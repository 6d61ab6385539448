/*
 * Encrypts text with AES using a fixed built-in key and PKCS5 padding and returns it as
 * single-line Base64, and reverses that. Encryption throws on failure, while decryption turns any
 * failure into null.
 */
package com.elveria.im.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容的 AES 加解密，密文以 Base64 表示
 */
public class AES {

    private static final byte[] KEY = "elveria-qr-key16".getBytes();

    private static Cipher cipher(int mode) throws Exception {
        // ECB mode encrypts each 16-byte block on its own, so no IV is created or stored.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }

    public static String encryptString2Base64(String content) throws Exception {
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密失败返回 null
     */
    public static String decryptBase642String(String base64) {
        try {
            // Invalid Base64, a length that is not a whole number of blocks, or a padding mismatch
            // all end in the catch.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
