/*
 * Exposes the macOS keychain as a key store. initKeyStore ignores its argument and requests a
 * KeychainStore from the Apple provider. loadKeyStore must run after it, since keyStore is null
 * until then, and loads the store with no stream and no password.
 */
package com.belvadex.idazki.delegado.keystore;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdazkiKeyStoreLlavero extends IdazkiKeyStore {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStoreLlavero.class);

	@Override
	void initKeyStore(String configAux)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, NoSuchProviderException {
		// If the Apple provider is missing, this throws NoSuchProviderException, which the factory
		// catches and records as not initialised.
		keyStore = KeyStore.getInstance("KeychainStore", "Apple");
	}

	@Override
	void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {
		keyStore.load(null, null); // Password ignored in Apple KeyStore
		LOGGER.trace("Keystore Llavero cargado con exito...");
	}

}
