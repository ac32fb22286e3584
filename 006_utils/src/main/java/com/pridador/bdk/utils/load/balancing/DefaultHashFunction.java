/*
 * Hashes a key's toString text as UTF-8 with MD5, builds an int from the first four digest bytes
 * with byte 0 lowest, and clears the sign bit so the result lies in 0 to 2^31-1.
 */
package com.pridador.bdk.utils.load.balancing;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 默认哈希函数，采用MD5算法
 */
class DefaultHashFunction implements HashFunction {

    private final Charset utf8Charset = StandardCharsets.UTF_8;

    private MessageDigest getMd5() {
        try {
            // A new digest instance each call, so no digest state carries over between calls.
            return MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new LoadBalancingException("not supported algorithm");
        }
    }

    @Override
    public int computeHash(Object key) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        final MessageDigest md5 = getMd5();
        final byte[] bytes = key.toString().getBytes(utf8Charset);
        md5.update(bytes);
        final byte[] md5Bytes = md5.digest();
        int hash = (((md5Bytes[3] & 0xFF) << 24)
                | ((md5Bytes[2] & 0xFF) << 16)
                | ((md5Bytes[1] & 0xFF) << 8)
                | (md5Bytes[0] & 0xFF));
        return hash & 0x7fffffff;
    }
}
