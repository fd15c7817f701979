package com.belvadex.idazki.delegado.utils;

import java.security.SecureRandom;
import java.util.Base64;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.iv.RandomIvGenerator;

public class CifradoUtils {

	private StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();

	private static final String PASSWORD_PREFIX = "1d4zk1-d3skt0p:";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Constructor de la clase
	 */
	public CifradoUtils(String password) {
		encryptor.setPassword(password);
		encryptor.setAlgorithm(Constantes.ENCRYPT_ALGORITHM);
		encryptor.setIvGenerator(new RandomIvGenerator());
		encryptor.initialize();
	}

	/**
	 * Encriptar una cadena de texto
	 * 
	 * @param cadena
	 *            Cadena de texto
	 * @return Cadena de texto cifrada en String
	 */
	public String encrypt(String cadena) {
		return encryptor.encrypt(cadena);
	}

	/**
	 * Desencriptar una cadena de texto
	 * 
	 * @param cadena
	 *            Cadena de texto
	 * @return Cadena de texto decifrada es String
	 */
	public String decrypt(String cadena) {
		return encryptor.decrypt(cadena);
	}

	/**
	 * Genera una contraseña a partir de un prefijo fijo y un valor aleatorio
	 * 
	 * @return contraseña generada
	 */
	public static String generatePassword() {
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return PASSWORD_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

}
