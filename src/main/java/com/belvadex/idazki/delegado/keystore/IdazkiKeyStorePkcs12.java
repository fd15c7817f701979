/*
 * Loads a key store from the file named in the shared IdazkiDelegadoData and pulls a private key
 * out of it by alias. initKeyStore must run first, because it creates the KeyStore held in the
 * inherited keyStore field; loadKeyStore then fills that field from the file. getPrivateKey reads
 * from the keyStore of the instance passed to it, not from this one.
 */
package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.utils.DelegadoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdazkiKeyStorePkcs12 extends IdazkiKeyStore {

    private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStorePkcs12.class);

    @Override
    void initKeyStore(String config) throws KeyStoreException {
        // config is used as the key store type name; a type the platform does not know makes
        // getInstance throw KeyStoreException.
        keyStore = KeyStore.getInstance(config);
    }

    @Override
    void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {

        File file = IdazkiDelegadoData.getInstance().getFile();

        // The try-with-resources closes the stream even when load throws, for example on a wrong
        // password.
        try (FileInputStream fis = new FileInputStream(file.getPath())) {
            keyStore.load(fis, DelegadoUtils.getNotNullPassword(password));
        }
        LOGGER.trace("Keystore PKCS12 cargado con exito...");

    }

    @Override
    public PrivateKey getPrivateKey(IdazkiKeyStore idazkiKeyStore, String alias, CharSequence password)
            throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {

        PrivateKey privateKey = null;

        // password must be non-null here, since toString is called on it directly.
        Key key = idazkiKeyStore.keyStore.getKey(alias, password.toString().toCharArray());
        // getKey returns null for an unknown alias, and instanceof is false for null and for a
        // non-private key, so both cases return null.
        if (key instanceof PrivateKey) {
            privateKey = (PrivateKey) key;
        }
        return privateKey;
    }

}
