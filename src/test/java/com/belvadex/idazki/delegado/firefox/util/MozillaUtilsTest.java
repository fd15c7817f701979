/*
 * Checks that MozillaUtils, with mozillaUserProfile emptied in the settings, reads profiles.ini
 * under the test home and opens the chosen profile's NSS database through its PKCS#11 provider.
 */
package com.belvadex.idazki.delegado.firefox.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvadex.idazki.delegado.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MozillaUtilsTest {

    @Test
    void opensTheDefaultProfileOfProfilesIni() throws Exception {
        // No mozillaUserProfile: the profile marked Default=1 is taken, not the first one.
        TestHost.settings(Map.of("mozillaUserProfile", ""));
        Path firefox = Files.createDirectories(TestHost.HOME.resolve(".mozilla/firefox"));
        Path profile = TestHost.nssProfile("default-profile",
                TestHost.p12("firma", "digitalSignature,nonRepudiation"));
        // Profile1 comes first and points to a relative folder that does not exist; Profile0 gives
        // the absolute path of the database built above.
        Files.write(firefox.resolve("profiles.ini"), List.of("[General]", "StartWithLastProfile=1", "",
                "[Profile1]", "Name=otro", "IsRelative=1", "Path=no-existe.otro", "",
                "[Profile0]", "Name=default", "IsRelative=0", "Path=" + profile, "Default=1"));

        KeyStore keyStore = KeyStore.getInstance("PKCS11", MozillaUtils.getInstance().getMozillaProvider());
        keyStore.load(null, new char[0]);
        // The one entry must carry the alias the key had in its PKCS#12 file.
        assertEquals(List.of("firma"), Collections.list(keyStore.aliases()));
    }
}
