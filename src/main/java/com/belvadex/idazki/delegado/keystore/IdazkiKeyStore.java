package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DigestAlgorithm;
import com.belvadex.idazki.delegado.enumeration.KeyStoreType;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.utils.CertificateUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.util.encoders.Base64;

/**
 * It allows working with the certificates
 *
 */
public abstract class IdazkiKeyStore {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStore.class);
	private static final String APPLE = "Apple";

	/**
	 * Certificate policy OID of the DNI authentication certificate
	 */
	private static final String CERT_POLICY_DNI_AUTHN = "2.16.724.1.2.2.2.4";

	/**
	 * Set by initKeyStore in each subclass and null until then. The factory only keeps stores
	 * where this is non-null.
	 */
	public KeyStore keyStore;

	abstract void initKeyStore(String configuration)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, NoSuchProviderException;
	
	// Different implementation depending on KeyStore type
	abstract void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException ;

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Get the list of certificates
	 *
	 * @return the list of certificates
	 */
	public List<Certificado> getCertificateList()
			throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {

		// A certificate is listed only if all of these hold: its keyUsage has digitalSignature or
		// nonRepudiation, it is a key entry, it is within its validity dates, and it is neither
		// Apple-issued nor a DNI authentication certificate.
		X509Certificate x509Certificate = null;
		List<Certificado> certificadoList = new ArrayList<>();

		Enumeration<String> aliases = keyStore.aliases();

		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();

			Certificado certificado = new Certificado();
			x509Certificate = (X509Certificate) keyStore.getCertificate(alias);

			// keyUsage index 0 is digitalSignature and index 1 is nonRepudiation. getKeyUsage
			// returns null when the extension is absent, and the next check drops those
			// certificates.
			if (x509Certificate.getKeyUsage() != null && !x509Certificate.getKeyUsage()[1]) {
				// Does not contain keyUsage: nonRepudiation
				if (!x509Certificate.getKeyUsage()[0]) {
					// Does not contain keyUsage: digitalSignature
					// Search only [ds,nr] certificates
					LOGGER.trace("Discarded CA certificate (keyUsage without [ds,nr]): "
							+ x509Certificate.getIssuerDN().getName());
					continue;
				}
				// Contains digitalSignature
				// We work with ds
			}
			if (x509Certificate.getKeyUsage() == null) {
				// no tiene keyUsage
				LOGGER.trace("Discarded CA certificate (does not have keyUsage): " + alias);
				continue;
			}
			// Only entries holding a key are kept, because signing needs the private key behind
			// the alias.
			if (!keyStore.isKeyEntry(alias)) {
				// no esta en modo Entrada (no esta OPERATIVO?)
				LOGGER.trace("Discarded CA certificate (is not keyEntry): " + alias);
				continue;
			}

			try {
				// Expired or not-yet-valid certificates throw here. Any other exception in this
				// block also ends in the catch below and skips the certificate.
				x509Certificate.checkValidity();
				String policy = CertificateUtils.getCertificatePolicyOIDs(true, x509Certificate);
				String issuerDn = x509Certificate.getIssuerDN().getName();
				if (StringUtils.containsIgnoreCase(issuerDn, APPLE)) {
					// certificado de Apple
				} else if (CERT_POLICY_DNI_AUTHN.equals(policy)) {
					// certificado de autenticacion del DNI
				} else {
					// Display name is the CN plus the serial in hex, e.g. serial 255 gives "NAME
					// [ff]".
					String descripcionCert = CertificateUtils.getCN(x509Certificate) + " ["
							+ x509Certificate.getSerialNumber().toString(16) + "]";

					certificado.setAlias(alias);
					certificado.setNombreVisual(descripcionCert);
					certificado.setX509Base64(convertToBase64String(x509Certificate));
					certificado.setX509Certificate(x509Certificate);
					certificadoList.add(certificado);
					LOGGER.trace("Loaded CA certificate: " + issuerDn);
				}
			} catch (Exception certificateExpiredException) {

				// The expired flag is raised only for PKCS11 stores.
				if (KeyStoreType.PKCS11.name().equals(keyStore.getType())) {
					LOGGER.trace("Certificado Caducado y accediendo por PKCS11");
					IdazkiDelegadoData.getInstance().setPkcs11Caducado(true);
				}

				LOGGER.trace(
						"NOT loaded CA certificate (expired): " + x509Certificate.getIssuerDN().getName(),
						certificateExpiredException);
			}

		}
		LOGGER.trace("Certificates size: " + certificadoList.size());
		return certificadoList;
	}

	/**
	 * Get the private key of the certificate
	 * 
	 * @param idazkiKeyStore
	 * @param alias
	 * @param password
	 * @return private key
	 */
	public PrivateKey getPrivateKey(IdazkiKeyStore idazkiKeyStore, String alias, CharSequence password)
			throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {

		PrivateKey privateKey = null;

		Key key = idazkiKeyStore.keyStore.getKey(alias, null);
		// Null if the alias does not exist or its entry is not a private key.
		if (key instanceof PrivateKey) {
			privateKey = (PrivateKey) key;
		}
		return privateKey;
	}

	/**
	 * Sign indicated hash
	 *
	 * @param key
	 * @param hash
	 * @param digestAlgorithm
	 * @return digest
	 * @throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
	 */
	public byte[] signHash(PrivateKey key, byte[] hash, String digestAlgorithm)
			throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {

		LOGGER.trace("signHash()");

		// Wraps the precomputed hash in a DER DigestInfo (algorithm OID plus hash). The hash must
		// already be computed with the named algorithm. The name, upper-cased, must match a
		// DigestAlgorithm constant, or valueOf throws IllegalArgumentException.
		DigestInfo digestInfo = new DigestInfo(
				new AlgorithmIdentifier(DigestAlgorithm.valueOf(digestAlgorithm.toUpperCase()).getValueOId()), hash);
		byte[] digestedHash = digestInfo.getEncoded("DER");

		// NONEwithRSA does not hash again. It pads and signs the DigestInfo bytes as given. It is
		// resolved from the registered providers, so the key's provider must be installed.
		Signature signature = Signature.getInstance("NONEwithRSA");
		signature.initSign(key);
		signature.update(digestedHash);
		return signature.sign();
	}

	/**
	 * Method that converts a X509 certificate into a Base64 certificate
	 *
	 * @param x509Certificate
	 *            certificate X509 to convert
	 * @return String Base64 certificate
	 * @throws {@link
	 *             IOException}
	 * @throws {@link
	 *             CertificateEncodingException}
	 */
	private String convertToBase64String(X509Certificate x509Certificate)
			throws IOException, CertificateEncodingException {
		byte[] bytesCert = x509Certificate.getEncoded();
		byte[] bytesCertBase64 = Base64.encode(bytesCert);
		// Base64 output is ASCII, so the default charset does not alter it.
		return new String(bytesCertBase64);
	}

}
