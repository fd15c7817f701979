/*
 * Checks VersionUtils' three verdicts against a Versions object that sets the bounds, and checks
 * how VersionManager orders dotted version strings.
 */
package com.belvadex.idazki.delegado.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.idazki.delegado.manager.VersionManager;
import com.belvadex.idazki.delegado.model.Versions;

import org.junit.jupiter.api.Test;

class VersionUtilsTest {

    private static Versions versions(String min, String max, String last) {
        Versions versions = new Versions();
        versions.setClientMinVersion(min);
        versions.setClientMaxVersion(max);
        versions.setClientLastVersion(last);
        return versions;
    }

    @Test
    void clientIsTooNewTooOldOrUpdateable() {
        // With minimum 3.5.0, maximum 4.0 and latest 3.7.0: 3.6.2 lies between minimum and latest,
        // so it is updateable; 3.7.0 already is the latest; 3.4.9 is below the minimum, so it is
        // too old and gets no update.
        Versions versions = versions("3.5.0", "4.0", "3.7.0");
        assertTrue(VersionUtils.isClientUpdateable(versions, "3.6.2"));
        assertFalse(VersionUtils.isClientUpdateable(versions, "3.7.0"));
        assertFalse(VersionUtils.isClientUpdateable(versions, "3.4.9"));
        assertTrue(VersionUtils.isClientTooOld(versions, "3.4.9"));
        assertFalse(VersionUtils.isClientTooOld(versions, "3.5.0"));
        // 4.0.1-beta is past the maximum, while 4.0-beta is not reported as too new.
        assertTrue(VersionUtils.isClientTooNew(versions, "4.0.1-beta"));
        assertFalse(VersionUtils.isClientTooNew(versions, "4.0-beta"));
    }

    @Test
    void versionsCompareNumberByNumber() {
        // The expected results show that parts compare as numbers. Missing parts equal zero (2.0
        // against 2.0.0), 10 beats 9, 1.09.1 loses to 20 on the first number, and 2.1.casads beats
        // 2.0 on the second.
        assertEquals(1, new VersionManager("2.1.casads").compareTo(new VersionManager("2.0")));
        assertEquals(0, new VersionManager("2.0").compareTo(new VersionManager("2.0.0")));
        assertEquals(1, new VersionManager("3.10").compareTo(new VersionManager("3.9")));
        assertEquals(-1, new VersionManager("1.09.1").compareTo(new VersionManager("20")));
    }
}
