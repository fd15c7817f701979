/*
 * Round-trips text through both CifradoUtils classes, checks that text encrypted under one
 * password cannot be read under another, and decrypts their output with a separately built jasypt
 * encryptor to pin down the algorithm. Every decrypt uses a new instance, so the random IV must be
 * carried inside the ciphertext.
 */
package belvadex.lib.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.iv.RandomIvGenerator;
import org.junit.jupiter.api.Test;

/**
 * Both CifradoUtils: the library's and the program's, which keeps the cached PIN.
 */
class CifradoUtilsTest {

	@Test
	void encryptedTextComesBackOnlyWithItsPassword() {
		String password = CifradoUtils.generatePassword();
		assertTrue(password.startsWith("1d4zk1-d3skt0p:"));
		// Each call adds 32 fresh random bytes after the prefix, so two passwords differ.
		assertNotEquals(password, CifradoUtils.generatePassword());
		String secret = new CifradoUtils(password).encrypt("1234");
		assertNotEquals("1234", secret);
		assertEquals("1234", new CifradoUtils(password).decrypt(secret));

		String other = com.belvadex.idazki.delegado.utils.CifradoUtils.generatePassword();
		com.belvadex.idazki.delegado.utils.CifradoUtils cifrado = new com.belvadex.idazki.delegado.utils.CifradoUtils(other);
		assertEquals("9876", cifrado.decrypt(cifrado.encrypt("9876")));
		// Under the wrong password jasypt throws EncryptionOperationNotPossibleException and
		// returns no garbled text.
		assertThrows(EncryptionOperationNotPossibleException.class, () -> cifrado.decrypt(secret));

		// Both keep their text with AES-256 under a PBKDF2 (HMAC-SHA512) key, not MD5 and DES.
		assertEquals("1234", aes256(password).decrypt(secret));
		assertEquals("9876", aes256(other).decrypt(cifrado.encrypt("9876")));
	}

	/**
	 * The encryptor is left uninitialized here; StandardPBEStringEncryptor initializes itself on
	 * its first decrypt.
	 */
	private static StandardPBEStringEncryptor aes256(String password) {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(password);
		encryptor.setAlgorithm("PBEWITHHMACSHA512ANDAES_256");
		encryptor.setIvGenerator(new RandomIvGenerator());
		return encryptor;
	}
}
