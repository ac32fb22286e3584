/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding. The IV is fixed and
 * shared by the class, and the key is the first eight characters of the given key string.
 * Ciphertext is passed around as Base64 text, and decryptDES undoes encryptDES only with the same
 * key. Both methods return their input unchanged on any failure, so the result alone does not show
 * whether the operation worked.
 */
package com.pridador.bdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加密解密工具类
 */
public class DESUtils {

    //算法名称
    private static final String CIPHER_NAME = "DES";
    //算法名称/(加密/解密算法/工作模式/填充方式)
    private static final String CIPHER_MODE = "CBC";
    private static final String CIPHER_PADDING = "PKCS5Padding";
    /**
     * This is the full transformation string given to Cipher.getInstance, which is
     * "DES/CBC/PKCS5Padding".
     */
    private static final String CIPHER_OPTIONS = CIPHER_NAME + "/" + CIPHER_MODE + "/" + CIPHER_PADDING;

    //DES 向量，必须是8个字节
    private static final byte[] CIPHER_IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};


    /**
     * 加密方法
     *
     * @param encryptString 待加密字符串
     * @param encryptKey    加密Key,长度不得小于8,超出8的部分会被自动过滤
     * @return 加密后的字符串
     */
    public static String encryptDES(String encryptString, String encryptKey) {

        // A key shorter than eight characters makes substring throw, so the catch returns the
        // plaintext unchanged.
        try {
            // key
            byte[] rgbKey = encryptKey.substring(0, 8).getBytes(StandardCharsets.UTF_8);

            // 待加密字符串变成字节数组
            byte[] inputByteArray = encryptString.getBytes(StandardCharsets.UTF_8);

            // IV
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV);

            SecretKeySpec skeySpec = new SecretKeySpec(rgbKey, CIPHER_NAME);

            Cipher cipher = Cipher.getInstance(CIPHER_OPTIONS);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            //加密后的字节数组
            byte[] resultByteArray = cipher.doFinal(inputByteArray);
            // 加密后的字符串经过 Base64编码转码输出
            return new String(Base64.encodeBase64(resultByteArray), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // 加密失败时返回原字符串
            return encryptString;
        }
    }

    /**
     * 解密方法
     *
     * @param decryptString 待解密字符串
     * @param decryptKey    解密Key
     * @return 解密后的字符串
     */
    public static String decryptDES(String decryptString, String decryptKey) {
        // The key string and the shared IV must match those used by encryptDES. With a different
        // key, doFinal either throws on padding, which sends control to the catch and returns the
        // input, or returns garbage bytes.
        try {
            byte[] rgbKey = decryptKey.substring(0, 8).getBytes(StandardCharsets.UTF_8);
            byte[] inputByteArray = Base64.decodeBase64(decryptString);
            SecretKeySpec skeySpec = new SecretKeySpec(rgbKey, CIPHER_NAME);
            IvParameterSpec iv = new IvParameterSpec(CIPHER_IV);
            Cipher cipher = Cipher.getInstance(CIPHER_OPTIONS);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // 解密后的字节数组
            byte[] resultByteArray = cipher.doFinal(inputByteArray);
            return new String(resultByteArray, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // 解密失败时返回原字符串
            return decryptString;
        }
    }
}
