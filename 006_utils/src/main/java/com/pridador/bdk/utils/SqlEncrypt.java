/*
 * Encrypts or decrypts single passwords, and the password values inside connection strings,
 * through DESUtils with one key shared by the class. The connection-string methods look for
 * Password= or Pwd= segments that end in a semicolon. Each value found is replaced by its
 * transformed form, and the rest of the string is left as it is.
 */
package com.pridador.bdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sql 加密解密工具类
 */
public class SqlEncrypt {


    // 密匙不得小于 8 位,前8位会被使用,剩余部分会被忽略.
    private static final String Key = "PLACEHOLDER_DES_KEY";
    // 非贪婪匹配,只取到密码后的第一个分号
    private static final Pattern PasswordRegexPattern = Pattern.compile("(Password|Pwd)=(.*?);");


    /**
     * 对字符串进行 DES 加密
     *
     * @param password 待加密字符串
     * @return 加密后字符串
     */
    public static String encryptPassword(String password) {
        return DESUtils.encryptDES(password, Key);
    }

    /**
     * 对加密后字符串进行 DES 解密
     *
     * @param password 待解密字符串
     * @return 解密后的字符串
     */
    public static String decryptPassword(String password) {
        return DESUtils.decryptDES(password, Key);
    }


    /**
     * 对输入数据库连接串中的密码进行加密.
     *
     * @param connString 数据库连接串
     * @return 返回加密数据库连接串
     */
    public static String encryptConnectionString(String connString) {
        // 密码加密处理
        StringBuilder stringBuilder = new StringBuilder(connString);
        Matcher matcher = PasswordRegexPattern.matcher(connString);
        // Group 2 is the value between '=' and the first ';' after it. A value at the end of the
        // string with no semicolon is not matched and stays unchanged, and matching is
        // case-sensitive, so "password=" is not matched.
        int pwdGroup = 2;
        // 前面的替换改变了长度, 偏移量随之平移
        int shift = 0;
        // Matcher offsets refer to the original string, so shift holds the net length change of
        // earlier replacements. For example, an 8-character value replaced by 12 characters of
        // ciphertext adds 4 to every later offset.
        while (matcher.find()) {
            String password = matcher.group(pwdGroup);
            if (password == null || password.isEmpty()) {
                continue;
            }

            // Surrounding single quotes are removed before encryption, but the replacement covers
            // the whole group, so the quotes are not written back.
            if (password.startsWith("'") && password.endsWith("'")) {
                password = password.substring(1, password.length() - 1);
            }

            String encryptedPassword = encryptPassword(password);
            stringBuilder.replace(matcher.start(pwdGroup) + shift, matcher.end(pwdGroup) + shift, encryptedPassword);
            shift += encryptedPassword.length() - (matcher.end(pwdGroup) - matcher.start(pwdGroup));
        }
        return stringBuilder.toString();
    }


    /**
     * 对输入的加密后的数据库连接串进行解密
     *
     * @param connString 数据库连接串
     * @return 返回环境适用的数据库连接串
     */
    public static String decryptConnectionString(String connString) {
        // 密码解密处理
        StringBuilder stringBuilder = new StringBuilder(connString);
        Matcher matcher = PasswordRegexPattern.matcher(connString);
        int pwdGroup = 2;
        // 前面的替换改变了长度, 偏移量随之平移
        int shift = 0;
        while (matcher.find()) {
            String password = matcher.group(pwdGroup);
            if (password == null || password.isEmpty()) {
                continue;
            }

            if (password.startsWith("'") && password.endsWith("'")) {
                password = password.substring(1, password.length() - 1);
            }
            String decryptedPassword = decryptPassword(password);
            stringBuilder.replace(matcher.start(pwdGroup) + shift, matcher.end(pwdGroup) + shift, decryptedPassword);
            shift += decryptedPassword.length() - (matcher.end(pwdGroup) - matcher.start(pwdGroup));
        }
        return stringBuilder.toString();
    }
}
