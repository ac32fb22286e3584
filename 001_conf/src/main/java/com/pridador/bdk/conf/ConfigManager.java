/*
 * Every lookup checks System.getProperty first, so a property set at runtime takes effect on the
 * next call. The file is read only once, lazily, through a holder class.
 */
package com.pridador.bdk.conf;

import com.pridador.bdk.utils.ConfigLoader;

import java.util.Properties;

/**
 * 配置读取：先取同名的 Java 系统属性，再取配置文件 bdk.properties（工作目录优先，其次 classpath），最后取默认值
 */
public class ConfigManager {

    private static final String CONFIG_FILE = "bdk.properties";

    private static class PropertiesLazy {
        /**
         * JVM class initialization of this holder loads the file on the first lookup that misses a
         * system property. A failed load leaves an empty set, so lookups fall through to the
         * default.
         */
        final static Properties properties = load();

        private static Properties load() {
            try {
                return ConfigLoader.loadProperties(CONFIG_FILE);
            } catch (Exception e) {
                return new Properties();
            }
        }
    }

    public static String getString(String key, String defaultValue) {
        String value = System.getProperty(key);
        return value != null ? value : PropertiesLazy.properties.getProperty(key, defaultValue);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getDbSignKey() {
        return getString("DbSignKey");
    }
}
