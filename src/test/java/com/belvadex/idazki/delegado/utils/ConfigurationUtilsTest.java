/*
 * Checks that loadCachePropertyFile reads the cache file in the user's home, and that after
 * deleteCachePropertyFile it returns null rather than an empty set of properties.
 */
package com.belvadex.idazki.delegado.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationUtilsTest {

    @Test
    void deletedPinCacheIsNoLongerRead() throws Exception {
        Path cache = Paths.get(System.getProperty("user.home"), ".idazki-desktop-c.txt");
        Files.createDirectories(cache.getParent());
        // The file is written directly, and only the pin value is read back.
        Files.write(cache, List.of("pin=cifrado", "password=Y2xhdmU="));
        assertEquals("cifrado", ConfigurationUtils.loadCachePropertyFile().getProperty("pin"));
        ConfigurationUtils.deleteCachePropertyFile();
        assertNull(ConfigurationUtils.loadCachePropertyFile());
    }
}
