/*
 * Package-private, so only dbms classes sign. List order matters because the values are joined
 * without separators before hashing.
 */
package com.pridador.bdk.conf.dbms;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.List;

/**
 * 请求签名：按顺序拼接各值后取 MD5 的十六进制小写串
 */
class SignHelper {

    public static String getSignValue(List<String> values) {
        return DigestUtils.md5Hex(String.join("", values));
    }
}
