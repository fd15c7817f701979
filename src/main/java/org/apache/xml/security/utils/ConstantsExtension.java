/*
 * Holds the names of XML elements for signature time-stamps, complete certificate and revocation
 * reference lists, and the certificate, CRL and OCSP value containers.
 */
package org.apache.xml.security.utils;

/**
 * Only local names are kept here, with no namespace URI, so lookups such as
 * XMLUtilsExtension.selectElement must be given the namespace separately.
 */
public class ConstantsExtension {
    /**
     * SigAndRefsTimeStamp tag
     */
    public static String _TAG_SIG_AND_REFS_TIMESTAMP = "SigAndRefsTimeStamp";

    /**
     * EncapsulatedTimeStamp tag
     */
    public static String _TAG_ENCAPSULATED_TIMESTAMP = "EncapsulatedTimeStamp";

    /**
     * SignatureTimeStamp tag
     */
    public static String _TAG_SIGNATURE_TIMESTAMP = "SignatureTimeStamp";

    /**
     * CompleteCertificateRefs tag
     */
    public static String _TAG_COMPLETE_CERTIFICATE_REFS = "CompleteCertificateRefs";

    /**
     * CompleteRevocationRefs tag
     */
    public static String _TAG_COMPLETE_REVOCATION_REFS = "CompleteRevocationRefs";

    /**
     * CertificateValues tag
     */
    public static String _TAG_CERTIFICATE_VALUES = "CertificateValues";

    /**
     * EncapsulatedX509Certificate tag
     */
    public static String _TAG_ENCAPSULATED_X509_CERT = "EncapsulatedX509Certificate";

    /**
     * RevocationValues tag
     */
    public static String _TAG_REVOCATION_VALUES = "RevocationValues";

    /**
     * CRLValues tag
     */
    public static String _TAG_CRL_VALUES = "CRLValues";

    /**
     * EncapsulatedCRLValue tag
     */
    public static String _TAG_ENCAPSULATED_CRL_VALUE = "EncapsulatedCRLValue";

    /**
     * EncapsulatedOCSPValue tag
     */
    public static String _TAG_ENCAPSULATED_OCSP_VALUE = "EncapsulatedOCSPValue";
}
