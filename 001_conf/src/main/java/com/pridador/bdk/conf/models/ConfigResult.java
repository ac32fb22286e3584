/*
 * Holds one configuration snapshot: item values keyed by name, per-item encryption flags, and the
 * last update time. Both maps start as empty Hashtables, which throw on null keys or values. The
 * setters store the given map as-is, null included.
 */
package com.pridador.bdk.conf.models;

import java.time.LocalDateTime;
import java.util.Hashtable;
import java.util.Map;

/**
 * 配置项model
 */
public class ConfigResult {
    /**
     * 配置项集合
     */
    private Map<String, String> configInfo = new Hashtable<>();
    /**
     * 加密标记
     */
    private Map<String, Boolean> encrypt = new Hashtable<>();

    /**
     * 上次更新时间
     */
    private LocalDateTime lastUpdateTime;


    public Map<String, String> getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(Map<String, String> configInfo) {
        this.configInfo = configInfo;
    }

    public Map<String, Boolean> getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(Map<String, Boolean> encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Stays null until setLastUpdateTime is called.
     */
    public LocalDateTime getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(LocalDateTime lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


}
