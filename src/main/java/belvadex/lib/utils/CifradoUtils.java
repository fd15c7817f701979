package belvadex.lib.utils;

import java.security.SecureRandom;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.iv.RandomIvGenerator;

/**
 * 
 *	class:		CifradoUtils
 *
 *  description:		Permite cifrar y decifrar cadenas de caracteres
 *
 */
public class CifradoUtils 
{
	private StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
	
	private static final String PASSWORD_PREFIX="1d4zk1-d3skt0p:";
	
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * 
	 * Constructor
	 * @param password
	 */
	public CifradoUtils(String password){
		encryptor.setPassword(password);
		encryptor.setAlgorithm("PBEWITHHMACSHA512ANDAES_256");
		encryptor.setIvGenerator(new RandomIvGenerator());
		encryptor.initialize();
	}
	
	/**
	 * 
	 * @param cadena
	 * @return output encrypted string
	 */
	public String encrypt(String cadena){
		return encryptor.encrypt(cadena);
	}
		
	/**
	 * 
	 * @param cadena
	 * @return output decrypted string
	 */
	public String decrypt(String cadena){		
		return encryptor.decrypt(cadena);
	}
	
	/**
	 * 
	 * @return password generated
	 */
	public static String generatePassword(){			
		return PASSWORD_PREFIX+Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);		
	}
		
}
