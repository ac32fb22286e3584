/*
 * Checks ConfigManager's lookup order. The first assertion relies on a bdk.properties on the test
 * path that maps ConfigManagerTestKey to from-file.
 */
package com.pridador.bdk.conf;

import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigManagerTest {

    @Test
    public void systemPropertyThenFileThenDefault() {
        assertEquals("from-file", ConfigManager.getString("ConfigManagerTestKey", "default"));
        assertEquals("default", ConfigManager.getString("ConfigManagerMissingKey", "default"));
        assertNull(ConfigManager.getString("ConfigManagerMissingKey"));
        // Set after the file lookups so it overrides the file value. It is cleared in finally so
        // later tests see no leftover property.
        System.setProperty("ConfigManagerTestKey", "from-property");
        try {
            assertEquals("from-property", ConfigManager.getString("ConfigManagerTestKey"));
        } finally {
            System.clearProperty("ConfigManagerTestKey");
        }
    }
}
