/*
 * Builds TestHost's SoftHSM2 token and expects NativeReader, given an unloadable path before the
 * SoftHSM2 library, to return the token's single certificate label.
 */
package com.belvadex.idazki.delegado.jna;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.belvadex.idazki.delegado.TestHost;

import org.junit.jupiter.api.Test;

class NativeReaderTest {

    @Test
    void readsTheLabelOfEachCertificateOnTheCard() throws Exception {
        TestHost.softhsmToken();
        // A library that cannot be loaded is skipped.
        SmartCardReader reader = new NativeReader("/nonexistent/libpkcs11.so", TestHost.SOFTHSM);
        assertArrayEquals(new String[] {"firma"}, reader.getLabel());
    }
}
