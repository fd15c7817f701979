package com.belvadex.idazki.delegado.utils;

import com.belvadex.idazki.delegado.model.Versions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationUtils {

	private ConfigurationUtils() {

	}

	private static final Logger LOGGER = LogManager.getLogger(ConfigurationUtils.class);

	// Archivos
	private static final String TRUSTSTORE_PATH = "/idazki-desktop-ssl.truststore";
	private static final String PROPERTIES_FILE_NAME = "izenpesigner-desktop.properties";
	private static final String PROPERTIES_PROXY_FILE_NAME = "izenpesigner-proxy.properties";
	private static final String PKCS11_FILE_NAME = "pkcs11.properties";
	private static final String CACHE_FILE_NAME = ".idazki-desktop-c.txt";

	// Rutas base
	private static final String OS_NAME = System.getProperty("os.name");
	private static final String USER_HOME = System.getProperty("user.home");
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private static final String WINDOWS_PROPERTIES_BASE_PATH = "C:" + FILE_SEPARATOR + "Program Files" + FILE_SEPARATOR + "Belvadex" + FILE_SEPARATOR
			+ "idazki-desktop-protocol" + FILE_SEPARATOR;
	
	private static final String LINUX_PROPERTIES_BASE_PATH = FILE_SEPARATOR + "usr" + FILE_SEPARATOR + "local" + FILE_SEPARATOR + "idazki-desktop"
			+ FILE_SEPARATOR;

	private static final String MAC_PROPERTIES_BASE_PATH = FILE_SEPARATOR + "Applications" + FILE_SEPARATOR + "Idazki Desktop.app" + FILE_SEPARATOR
			+ "Contents" + FILE_SEPARATOR + "Java" + FILE_SEPARATOR;

	// Rutas desde la raiz
	private static String SYSTEM_PROPERTY_FILE_PATH;
	private static String PKCS11_PROPERTY_FILE_PATH;
	private static String CACHE_PROPERTY_FILE_PATH;
	private static String PROXY_PROPERTY_FILE_PATH;


	// Valores cargados bajo demanda
	private static Properties properties = null;
	private static Properties cachedPinProperties = null;
	private static List<String> pkcs11Drivers = null;
	private static KeyStore truststore = null;
	private static Versions versions = null;

	static {
		if (SystemUtils.getInstance().isWindows()) {
			SYSTEM_PROPERTY_FILE_PATH = WINDOWS_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			PKCS11_PROPERTY_FILE_PATH = WINDOWS_PROPERTIES_BASE_PATH + PKCS11_FILE_NAME;
			CACHE_PROPERTY_FILE_PATH = USER_HOME + FILE_SEPARATOR + CACHE_FILE_NAME;
			PROXY_PROPERTY_FILE_PATH = WINDOWS_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		} else if (SystemUtils.getInstance().isUnix()) {
			SYSTEM_PROPERTY_FILE_PATH = LINUX_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			PKCS11_PROPERTY_FILE_PATH = LINUX_PROPERTIES_BASE_PATH + PKCS11_FILE_NAME;
			CACHE_PROPERTY_FILE_PATH = USER_HOME + FILE_SEPARATOR + CACHE_FILE_NAME;
			PROXY_PROPERTY_FILE_PATH = LINUX_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		} else if (SystemUtils.getInstance().isMac()) {
			SYSTEM_PROPERTY_FILE_PATH = MAC_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			PKCS11_PROPERTY_FILE_PATH = MAC_PROPERTIES_BASE_PATH + PKCS11_FILE_NAME;
			CACHE_PROPERTY_FILE_PATH = USER_HOME + FILE_SEPARATOR + CACHE_FILE_NAME;
			PROXY_PROPERTY_FILE_PATH = MAC_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		} else {
			SYSTEM_PROPERTY_FILE_PATH = null;
			PKCS11_PROPERTY_FILE_PATH = null;
			CACHE_PROPERTY_FILE_PATH = null;
			PROXY_PROPERTY_FILE_PATH = null;
			LOGGER.trace("Idazki Desktop no esta preparado para ejecutarse en este sistema operativo: " + OS_NAME);
		}
	}

	/**
	 * Cargar fichero de propiedades
	 * 
	 * @return propiedades cargadas
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static Properties loadProperties() throws Exception {
		if (properties == null) {
			// Kept only once both files have loaded: after a failed load the next call fails too,
			// rather than giving half the settings.
			Properties loaded = new Properties();
			try (FileInputStream fis = new FileInputStream(SYSTEM_PROPERTY_FILE_PATH)) {
				loaded.load(fis);
			}
			Properties proxyProperties = new Properties();
			try (FileInputStream fis = new FileInputStream(PROXY_PROPERTY_FILE_PATH)) {
				proxyProperties.load(fis);
			}
			loaded.putAll(proxyProperties);
			properties = loaded;
		}
		return properties;
	}

	/**
	 * Cargar fichero de propiedades de cacheo de PIN
	 * 
	 * @return propiedades cargadas
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static Properties loadCachePropertyFile() throws Exception {
		if (cachedPinProperties == null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(CACHE_PROPERTY_FILE_PATH);
				cachedPinProperties = new Properties();
				cachedPinProperties.load(fis);
			} catch (FileNotFoundException e) {
				LOGGER.trace("No existe el fichero de propiedades para el cacheo de PIN...", e);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
		return cachedPinProperties;
	}

	/**
	 * Crea el archivo de propiedades del cacheo de PIN, legible solo por su usuario
	 * 
	 * @param pin
	 *            PIN del certificado
	 * @param password
	 *            Password, que se guarda codificada en Base64
	 */
	public static void createCachePropertyFile(String pin, String password) throws Exception {
		if (ConfigurationUtils.isPinCacheEnabled()) {
			List<String> lines = Arrays.asList("pin=" + pin,
					"password=" + Base64.getEncoder().encodeToString(password.getBytes()));
			Path file = Paths.get(CACHE_PROPERTY_FILE_PATH);
			// Made anew, since the PIN session counts from the file's creation time, which
			// setTimes below cannot change on Linux.
			Files.deleteIfExists(file);
			cachedPinProperties = null;
			if (!SystemUtils.getInstance().isWindows()) {
				// The password sits beside the PIN, so no other user may read the file.
				Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
			}
			Files.write(file, lines, Charset.forName("UTF-8"));
			BasicFileAttributeView attributes = Files.getFileAttributeView(file, BasicFileAttributeView.class);
			Date currentDate = new Date();
			FileTime time = FileTime.fromMillis(currentDate.getTime());
			attributes.setTimes(time, time, time);
			if (SystemUtils.getInstance().isWindows()) {
				Boolean hidden = (Boolean) Files.getAttribute(file, "dos:hidden", LinkOption.NOFOLLOW_LINKS);
				if (hidden != null && !hidden) {
					Files.setAttribute(file, "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
				}
			}
			LOGGER.trace("Fichero de propiedades para el cacheo de PIN creado...");
		}
	}

	/**
	 * Elimina el archivo de propiedades del cacheo de PIN
	 * 
	 */
	public static void deleteCachePropertyFile() {
		try {
			cachedPinProperties = null;
			FileUtils.forceDelete(new File(CACHE_PROPERTY_FILE_PATH));
			LOGGER.trace("Fichero de propiedades para el cacheo de PIN eliminado...");
		} catch (FileNotFoundException e) {
			LOGGER.trace("El fichero de propiedades de cacheo de PIN no existe", e);
		} catch (Exception e) {
			LOGGER.error("Ha ocurrido un error al eliminar el fichero de propiedades de cacheo de PIN: " + e);
		}
	}

	/**
	 * Cargar el truststore
	 * 
	 * @return truststore cargado
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static KeyStore loadTruststore() throws Exception {
		if (truststore == null) {
			truststore = KeyStore.getInstance(KeyStore.getDefaultType());
			truststore.load(ConfigurationUtils.class.getResourceAsStream(TRUSTSTORE_PATH), null);
			LOGGER.trace("Truststore cargado...");
		}
		return truststore;
	}

	/**
	 * Obtener drivers de instalados
	 * 
	 * @return listado de drivers instalados
	 */
	public static List<String> obtainPkcs11Drivers() {
		if (pkcs11Drivers == null) {
			pkcs11Drivers = obtenerDrivers(PKCS11_PROPERTY_FILE_PATH);
		}
		return pkcs11Drivers;
	}

	/**
	 * Obtener el título de la aplicación
	 * 
	 * @return título de la aplicación
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static String getTitle() throws Exception {
		return Constantes.IDAZKI_VERSION + " BELVADEX";
	}

	/**
	 * Cargar el idioma
	 * 
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static void setLocale(String lang) throws Exception {
		Locale.setDefault(new Locale(lang, lang.toUpperCase()));
		LOGGER.trace("Idioma por defecto: " + lang);
	}

	public static Versions getVersions() {
		return versions;
	}

	public static void setVersions(Versions versions) {
		ConfigurationUtils.versions = versions;
	}

	/**
	 * Leer el fichero de drivers, una entrada por línea
	 * 
	 * @return listado de líneas del fichero
	 */
	private static List<String> obtenerDrivers(String filepath) {
		List<String> drivers = new ArrayList<String>();
		File f = new File(filepath);
		try {
			List<String> lines = FileUtils.readLines(f, "UTF-8");
			for (String line : lines) {
				drivers.add(line);
			}
		} catch (IOException e) {
			LOGGER.error("No se puede leer el fichero: " + filepath, e);
		}
		return drivers;
	}

	/**
	 * Comprobar si la gestion PKCS#11 está activa
	 * 
	 * @return true si debe mostrar certificados PKCS#11
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static boolean isPkcs11() throws Exception {
		return ConfigurationUtils.loadProperties().getProperty("enablePkcs11") == null ? false
				: Boolean.parseBoolean(ConfigurationUtils.loadProperties().getProperty("enablePkcs11"));
	}

	/**
	 * Comprobar si se debe mostrar los certificados de MozillaKeyStore
	 * 
	 * @return true si se debe mostrar los certificados de MozillaKeyStore
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static boolean enableMozillaKeyStore() throws Exception {
		return ConfigurationUtils.loadProperties().getProperty("enableMozillaKeyStore") == null ? true
				: Boolean.parseBoolean(ConfigurationUtils.loadProperties().getProperty("enableMozillaKeyStore"));
	}

	/**
	 * Obtener el perfil de usuario de Mozilla Firefox
	 * 
	 * @return perfil de usuario de Mozilla Firefox
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static String getMozillaUserProfile() throws Exception {
		return StringUtils.isBlank(ConfigurationUtils.loadProperties().getProperty("mozillaUserProfile")) ? ""
				: ConfigurationUtils.loadProperties().getProperty("mozillaUserProfile");
	}

	/**
	 * Comprobar si se debe mostrar el campo del CN en la ventana de introducción de PIN
	 * 
	 * @return true si se debe mostrar el CN
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static boolean showCNPinDialog() throws Exception {
		return ConfigurationUtils.loadProperties().getProperty("showCNPinDialog") == null ? false
				: Boolean.parseBoolean(ConfigurationUtils.loadProperties().getProperty("showCNPinDialog"));
	}

	/**
	 * Comprobar si la caché de PIN está activa
	 * 
	 * @return true si la caché de PIN está activa
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static boolean isPinCacheEnabled() throws Exception {
		return ConfigurationUtils.loadProperties().getProperty("enablePinCache") == null ? false
				: Boolean.parseBoolean(ConfigurationUtils.loadProperties().getProperty("enablePinCache"));
	}

	/**
	 * Comprobar si el tiempo máximo de cacheo de PIN en sesión ha sido excedido
	 * 
	 * @return true si el tiempo máximo de cacheo de PIN en sesión ha sido excedido
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static boolean isPinSessionExpired() throws Exception {
		long maxPinSession = ConfigurationUtils.loadProperties().getProperty("maxPinSession") == null ? 0
				: DelegadoUtils.getMaxPinSessionAllowed(
						Long.parseLong(ConfigurationUtils.loadProperties().getProperty("maxPinSession")));
		long fileCreationTime = getCachePropertyFileCreationTime();
		Date date = new Date();
		return maxPinSession == 0 || (date.getTime() - fileCreationTime) > maxPinSession;
	}

	/**
	 * Obtener la fecha de creación del archivo de propiedades
	 * 
	 * @return fecha de creación del archivo de propiedades
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	private static long getCachePropertyFileCreationTime() throws Exception {
		Path p = Paths.get(CACHE_PROPERTY_FILE_PATH);
		BasicFileAttributes view = Files.getFileAttributeView(p, BasicFileAttributeView.class).readAttributes();
		return view.creationTime().toMillis();
	}

}
