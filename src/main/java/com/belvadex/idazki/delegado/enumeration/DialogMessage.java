/*
 * Constants naming dialog cases: PKCS#12 prompts, password failures, missing certificates or TSL,
 * and connection and generic errors.
 */
package com.belvadex.idazki.delegado.enumeration;

public enum DialogMessage {

    PKCS12_QUESTION,

    PKCS12_QUESTION_EXPIRED,

    INCORRECT_PKCS12_PASSWORD,

    INCORRECT_PASSWORD,

    LOCKED_PASSWORD,

    NO_CERTIFICATES,

    NO_TSL,

    CONNECTION_ERROR,

    GENERIC_ERROR
}
