/*
 * Uses the Windows certificate store through the SunMSCAPI provider, with the store type taken
 * from initKeyStore's argument. Signing skips the base class's NONEwithRSA path. Instead it passes
 * the precomputed hash and the key's native handles straight to the provider's internal signing
 * routine through reflection, then reverses the returned bytes.
 */
package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.enumeration.DigestAlgorithm;
import com.belvadex.idazki.delegado.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdazkiKeyStoreMscapi extends IdazkiKeyStore {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStoreMscapi.class);

	@Override
	void initKeyStore(String configAux)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, NoSuchProviderException {
		// The factory passes Windows-MY here, so configAux is the store type rather than a
		// configuration text.
		keyStore = KeyStore.getInstance(configAux, "SunMSCAPI");
	}

	@Override
	void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {
		keyStore.load(null, null); // Password ignored in MSCAPI?
		LOGGER.trace("Keystore MSCAPI cargado con exito...");
	}

	@Override
	public byte[] signHash(PrivateKey key, byte[] hash, String digestAlgorithm)
			throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {

		LOGGER.trace("signHash()");

		byte[] realSignature = null;
		
		try {
			// The handles are read by reflection, so a key from another provider lacks these
			// methods and ends in the SignatureException below.
			long hCryptKey = (Long) MethodUtils.invokeMethod(key, "getHCryptKey");
	        long hCryptProvider = (Long) MethodUtils.invokeMethod(key, "getHCryptProvider");
			
			Class<?> internalClass = Class.forName("sun.security.mscapi.RSASignature");
			Method internalSignHashMethod = internalClass.getDeclaredMethod("signHash", boolean.class, byte[].class, int.class, String.class, long.class, long.class);
			
			internalSignHashMethod.setAccessible(true);
			
			// The static method ignores the receiver argument. digestAlgorithm must match an enum
			// constant once upper-cased, or valueOf throws and the call fails as a
			// SignatureException.
			realSignature = (byte[])internalSignHashMethod.invoke(internalClass, false, hash, hash.length, DigestAlgorithm.valueOf(digestAlgorithm.toUpperCase()).getValueCrypto(), hCryptProvider, hCryptKey);
			
			// CryptoAPI returns the signature in little-endian order
			ArrayUtils.reverse(realSignature);
			return realSignature;
		} catch (Exception e) {
			LOGGER.trace(LogUtils.printStackTrace(e));
			throw new SignatureException(e);
		}
	}
}
