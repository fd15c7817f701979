/*
 * Checks DelegadoUtils' string helpers: splitting a transaction URL into service URL and id,
 * recognising about and idle URLs, capping the PIN session length and replacing a null password.
 */
package com.belvadex.idazki.delegado.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DelegadoUtilsTest {

    @Test
    void transactionUrlGivesServiceAndTransaction() {
        // The segment before the id selects the scheme: /h/ gives http and /s/ gives https. The
        // service URL is everything before that segment, and a trailing slash does not change the
        // id.
        String url = "idazkidelegado://signer.example:9080/WAS/rest/h/ae4b3e9b";
        assertEquals("http://signer.example:9080/WAS/rest", DelegadoUtils.getServiceURL(url));
        assertEquals("https://signer.example:9080/WAS/rest",
                DelegadoUtils.getServiceURL("idazkidelegado://signer.example:9080/WAS/rest/s/ae4b3e9b"));
        assertEquals("ae4b3e9b", DelegadoUtils.getTransactionId(url));
        assertEquals("ae4b3e9b", DelegadoUtils.getTransactionId(url + "/"));
    }

    @Test
    void aboutAndIdleAreRecognisedInAnyCase() {
        assertTrue(DelegadoUtils.isIdazkiDelegadoAbout("IdazkiDelegado://about"));
        assertTrue(DelegadoUtils.isIdazkiIdle("idazkidelegado://IDLE"));
        assertFalse(DelegadoUtils.isIdazkiDelegadoAbout(null));
        // Only a URL whose whole remainder is idle counts; a path that merely ends in idle does
        // not.
        assertFalse(DelegadoUtils.isIdazkiIdle("idazkidelegado://localhost/rest/h/idle"));
    }

    @Test
    void pinSessionIsCappedAtEightHoursAndPasswordIsNeverNull() {
        // 36000000 ms (10 hours) is cut to 28800000 ms (8 hours), while 60000 ms (1 minute) is
        // kept as it is.
        assertEquals(28800000L, DelegadoUtils.getMaxPinSessionAllowed(36000000L));
        assertEquals(60000L, DelegadoUtils.getMaxPinSessionAllowed(60000L));
        assertArrayEquals(new char[0], DelegadoUtils.getNotNullPassword(null));
    }
}
