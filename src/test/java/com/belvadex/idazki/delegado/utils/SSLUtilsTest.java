package com.belvadex.idazki.delegado.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyStore;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SSLUtilsTest {

    /**
     * The truststore the program loads from its class path holds the build's CA certificates, and
     * no key, and the TLS context of every https call is built on it.
     */
    @Test
    void shippedTruststoreHoldsCaCertificatesForTheTlsContext() throws Exception {
        KeyStore truststore = ConfigurationUtils.loadTruststore();
        assertTrue(truststore.size() > 10, "CA certificates: " + truststore.size());
        for (String alias : Collections.list(truststore.aliases())) {
            assertTrue(truststore.isCertificateEntry(alias), alias);
        }
        assertEquals("TLS", SSLUtils.getInstance().getProtocol());
    }
}
