/*
 * Bean for one connection's endpoint and credentials as the DBMS service returns them. The
 * password field keeps the encrypted form, and decryption happens only when it is read.
 */
package com.pridador.bdk.conf.dbms;

import com.pridador.bdk.conf.ConfigManager;

/**
 * DBMS 服务返回的连接信息，密码以签名 key 做 DES 加密传输
 */
public class DbmsConnection {
    private String ip;
    private Integer port;
    private String dbName;
    private String username;
    private String password;
    /**
     * 扩展属性，格式 k=v;k=v
     */
    private String extensions;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 解密后的密码
     */
    public String getPassword() {
        // Not cached: the key is read from ConfigManager on each call, so a changed DbSignKey
        // system property applies on the next read. A null password stays null and never touches
        // the key.
        return password == null ? null : CipherHelper.decrypt(password, ConfigManager.getDbSignKey());
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }
}
