/*
 * Decrypts URL-safe Base64 text with AES/CBC/PKCS5Padding, using key and IV bytes derived from two
 * strings. Any decoding, padding or charset failure is thrown to the caller.
 */
package com.sina.user.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String decrypt(String iv, String key, String enc) throws Exception {
        byte[] encByte = Base64.decode(enc.getBytes("UTF-8"), Base64.URL_SAFE);
        byte[] bytes = decryptBytes(iv, key, encByte);
        return new String(bytes, "UTF-8");
    }

    // The IV is the MD5 of the iv string, the AES key the SHA-256 of the key string.
    public static byte[] decryptBytes(String iv, String key, byte[] bytes) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // MD5 yields 16 bytes, the AES block size that CBC requires for the IV; getBytes() here
        // uses the platform default charset.
        byte[] digestOfIv = md5.digest(iv.getBytes());

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(key.getBytes());
        // SHA-256 yields 32 bytes, so the cipher runs as AES-256.
        byte[] keyByteArray = sha256.digest();

        return aesDecrypt(digestOfIv, keyByteArray, bytes);
    }

    private static byte[] aesDecrypt(byte[] iv, byte[] key, byte[] cipherText) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(cipherText);
    }
}
