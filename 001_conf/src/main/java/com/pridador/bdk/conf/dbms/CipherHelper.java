/*
 * Encrypts and decrypts strings with DES in CBC mode, PKCS5 padding and a fixed IV. encrypt turns
 * UTF-8 text into Base64 ciphertext and decrypt reverses it, and both derive the 8-byte key from
 * the key string through getCipherKey, so a round trip needs the same key string. Null arguments
 * throw IllegalArgumentException, and any later failure is wrapped in DbmsException with the
 * original cause.
 */
package com.pridador.bdk.conf.dbms;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherHelper {
    private static final String CIPHER_NAME = "DES";
    private static final String CIPHER_MODE = "CBC";
    private static final String CIPHER_PADDING = "PKCS5Padding";
    private static final String CIPHER_OPTIONS = CIPHER_NAME + "/" + CIPHER_MODE + "/" + CIPHER_PADDING;

    //16进制数据，十进制换算为: 18,52,86,120,144,171,205,239
    private static final byte[] CIPHER_IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    private static final Charset CIPHER_CHARSET = StandardCharsets.UTF_8;

    /**
     * Only the first 8 UTF-8 bytes count. Longer keys are cut, so keys that share those bytes are
     * equivalent, and copyOfRange pads a shorter key with zero bytes.
     */
    private static byte[] getCipherKey(String key) {
        byte[] allKeys = key.getBytes(CIPHER_CHARSET);
        //只取第一个8Byte
        return Arrays.copyOfRange(allKeys, 0, 8);
    }

    public static String encrypt(String value, String key) {
        if (value == null) throw new IllegalArgumentException("value is null");
        if (key == null) throw new IllegalArgumentException("key is null");

        byte[] cipherKey = getCipherKey(key);

        try {
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV);
            SecretKeySpec skeySpec = new SecretKeySpec(cipherKey, CIPHER_NAME);
            Cipher cipher = Cipher.getInstance(CIPHER_OPTIONS);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] data = value.getBytes(CIPHER_CHARSET);
            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte value becomes 8 bytes (12 Base64
            // chars) and an 8-byte value becomes 16 bytes (24 chars).
            byte[] enData = cipher.doFinal(data);

            return Base64.getEncoder().encodeToString(enData);
        } catch (Exception e) {
            throw new DbmsException("failed to encrypt", e);
        }
    }

    public static String decrypt(String value, String key) {
        if (value == null) throw new IllegalArgumentException("value is null");
        if (key == null) throw new IllegalArgumentException("key is null");

        byte[] cipherKey = getCipherKey(key);

        try {
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV);
            SecretKeySpec skeySpec = new SecretKeySpec(cipherKey, CIPHER_NAME);
            Cipher cipher = Cipher.getInstance(CIPHER_OPTIONS);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Malformed Base64 throws from decode, and a wrong key typically fails the padding
            // check in doFinal; both reach the catch below.
            byte[] enData = Base64.getDecoder().decode(value);
            byte[] data = cipher.doFinal(enData);

            return new String(data, CIPHER_CHARSET);
        } catch (Exception e) {
            throw new DbmsException("failed to decrypt", e);
        }
    }
}
