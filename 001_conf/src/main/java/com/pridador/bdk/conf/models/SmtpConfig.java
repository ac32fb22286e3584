/*
 * Plain holder for mail server settings and a signing key, with a getter and setter for each
 * field. It has no validation or defaults, so every field reads null, or 0 for the port, until
 * set. The timeout is kept as a String, and turning it into a number is left to the reader.
 */
package com.pridador.bdk.conf.models;

/**
 * Smtp配置项
 */
public class SmtpConfig {
    /**
     * SMTP服务器地址
     */
    private String supportMailSmtp;

    /**
     * 邮箱用户名
     */
    private String supportMailUsername;

    /**
     * 邮箱密码
     */
    private String supportMailPassword;

    /**
     * 发送邮箱地址
     */
    private String supportMailAddresss;

    /**
     * 邮箱端口号
     */
    private int supportMailPort;

    /**
     * mail timeout时间
     */
    private String supportMailTimeout;

    /**
     * 签名key
     */
    private String dbSignKey;

    public String getSupportMailSmtp() {
        return supportMailSmtp;
    }

    public void setSupportMailSmtp(String supportMailSmtp) {
        this.supportMailSmtp = supportMailSmtp;
    }

    public String getSupportMailUsername() {
        return supportMailUsername;
    }

    public void setSupportMailUsername(String supportMailUsername) {
        this.supportMailUsername = supportMailUsername;
    }

    public String getSupportMailPassword() {
        return supportMailPassword;
    }

    /**
     * The password is stored and returned exactly as given.
     */
    public void setSupportMailPassword(String supportMailPassword) {
        this.supportMailPassword = supportMailPassword;
    }

    public String getSupportMailAddresss() {
        return supportMailAddresss;
    }

    public void setSupportMailAddresss(String supportMailAddresss) {
        this.supportMailAddresss = supportMailAddresss;
    }

    public int getSupportMailPort() {
        return supportMailPort;
    }

    /**
     * Any int is accepted here, including zero or negative values, since no range check is made.
     */
    public void setSupportMailPort(int supportMailPort) {
        this.supportMailPort = supportMailPort;
    }

    public String getSupportMailTimeout() {
        return supportMailTimeout;
    }

    /**
     * The timeout is stored unparsed, so a non-numeric value is only found when some reader
     * converts it.
     */
    public void setSupportMailTimeout(String supportMailTimeout) {
        this.supportMailTimeout = supportMailTimeout;
    }

    public String getDbSignKey() {
        return dbSignKey;
    }

    /**
     * Like the other setters, this takes null or empty keys without complaint.
     */
    public void setDbSignKey(String dbSignKey) {
        this.dbSignKey = dbSignKey;
    }
}
