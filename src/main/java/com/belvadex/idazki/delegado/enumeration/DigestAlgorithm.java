/*
 * Digest algorithms, each carried in three forms: a lowercase name used in JSON, a provider
 * algorithm name such as SHA-256, and its ASN.1 object identifier taken from Bouncy Castle
 * constants. The getters only return these stored values.
 */
package com.belvadex.idazki.delegado.enumeration;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

public enum DigestAlgorithm {

    /**
     * The SHA-1 identifier comes from the OIW arc, while the SHA-2 identifiers come from the NIST
     * arc.
     */
    SHA1("sha1", "SHA1", OIWObjectIdentifiers.idSHA1),
    SHA256("sha256", "SHA-256", NISTObjectIdentifiers.id_sha256),
    SHA384("sha384", "SHA-384", NISTObjectIdentifiers.id_sha384),
    SHA512("sha512", "SHA-512", NISTObjectIdentifiers.id_sha512);

    private final String valueJson;

    private final String valueCrypto;

    private final ASN1ObjectIdentifier valueOid;

    DigestAlgorithm(final String valueJson, final String valueCrypto, final ASN1ObjectIdentifier valueOid) {
        this.valueJson = valueJson;
        this.valueCrypto = valueCrypto;
        this.valueOid = valueOid;
    }

    public String getValueJson() {
        return valueJson;
    }

    public String getValueCrypto() {
        return valueCrypto;
    }

    public ASN1ObjectIdentifier getValueOId() {
        return valueOid;
    }

}
