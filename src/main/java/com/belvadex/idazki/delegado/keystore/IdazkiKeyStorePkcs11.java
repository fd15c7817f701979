/*
 * Opens a smart-card token as a key store through a freshly configured SunPKCS11 provider.
 * initKeyStore takes inline configuration text, such as the factory's name and library lines, and
 * loadKeyStore opens the token afterwards.
 */
package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.utils.DelegadoUtils;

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

public class IdazkiKeyStorePkcs11 extends IdazkiKeyStore {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStorePkcs11.class);

	@Override
	void initKeyStore(String configAux)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, NoSuchProviderException {

		// A config starting with "--" is read inline by the SunPKCS11 provider.
		Provider provider = Security.getProvider("SunPKCS11").configure("--" + configAux);
		// If getInstance below fails, the provider stays registered; the factory then removes it
		// by the name SunPKCS11-SmartCard before trying the next driver.
		Security.addProvider(provider);

		keyStore = KeyStore.getInstance("PKCS11", provider);
	}

	@Override
	void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {
		
		// The password passes through DelegadoUtils.getNotNullPassword before load, and SunPKCS11
		// uses it as the token PIN.
		keyStore.load(null, DelegadoUtils.getNotNullPassword(password));
		LOGGER.trace("Keystore PKCS11 cargado con exito...");
	}

}
