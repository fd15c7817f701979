package com.belvadex.idazki.delegado.exceptions;

/**
 * A key store could not be opened with the PIN or password given.
 */
public class IncorrectPasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    public IncorrectPasswordException(Throwable cause) {
        super(cause);
    }
}
