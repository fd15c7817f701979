package com.belvadex.idazki.delegado.exceptions;

/**
 * The service returned no digest to sign for the transaction.
 */
public class NoTslException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoTslException() {
        super("No digests to sign");
    }
}
