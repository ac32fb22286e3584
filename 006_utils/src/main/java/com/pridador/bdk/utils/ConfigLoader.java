/*
 * Loads a Properties set by name, trying the name first as a filesystem path and then as a
 * classpath resource, and throws only when both attempts fail.
 */
package com.pridador.bdk.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {

    private static Properties loadPropertiesFromResource(String resource) throws Exception {
        // A missing resource gives a null stream, so load throws and loadProperties treats it as a
        // failure.
        try (InputStream inputStream = ConfigLoader.class.getClassLoader().getResourceAsStream(resource)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        }
    }

    private static Properties loadPropertiesFromFile(String filename) throws Exception {
        try (InputStream inputStream = new FileInputStream(filename)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        }

    }

    public static Properties loadProperties(String name) throws Exception {
        // Any failure here, such as a missing file, is swallowed so that the classpath lookup
        // below still runs.
        try {
            return loadPropertiesFromFile(name);
        } catch (Exception ignored) {
        }

        try {
            return loadPropertiesFromResource(name);
        } catch (Exception ex) {
            throw new Exception("load properties failed. name=" + name);
        }
    }
}
