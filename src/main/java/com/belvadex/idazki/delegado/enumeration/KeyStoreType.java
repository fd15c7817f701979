/*
 * Five certificate-store kinds, matching the five initialized flags kept in IdazkiDelegadoData.
 */
package com.belvadex.idazki.delegado.enumeration;

public enum KeyStoreType {

    MSCAPI, PKCS11, PKCS12, MOZILLA, LLAVERO;

}
