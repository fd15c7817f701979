/*
 * Builds a PKCS11 key store on the provider returned by MozillaUtils. initKeyStore registers that
 * provider and creates the store, and loadKeyStore must follow it because keyStore is null until
 * then.
 */
package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.firefox.util.MozillaUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdazkiKeyStoreMozilla extends IdazkiKeyStore {
	
	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStoreMozilla.class);

	@Override
	void initKeyStore(String configAux)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, NoSuchProviderException {
		
		Provider provider = MozillaUtils.getInstance().getMozillaProvider();
		// Registering makes the provider visible to global Security lookups; if it is already
		// installed, addProvider leaves the provider list unchanged.
		Security.addProvider(provider);
		keyStore = KeyStore.getInstance("PKCS11", provider);
		
	}

	@Override
	void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {
		// The password argument is ignored here; load always receives an empty char array.
		keyStore.load(null, new char[] {});
		LOGGER.trace("Keystore Mozilla cargado con exito...");
	}

}
