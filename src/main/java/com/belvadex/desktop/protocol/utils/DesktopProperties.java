package com.belvadex.desktop.protocol.utils;

import belvadex.gui.GUI;
import belvadex.lib.Tracer;
import belvadex.lib.i18n;
import belvadex.lib.i18nE;
import belvadex.lib.utils.Filesystem;
import belvadex.lib.utils.SystemUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Clase que gestiona la obtención de los parámetros de configuración de firma en <br />
 * cliente desktop. Se obtienen de fichero si existen y sino de aplicación.
 * 
 */
public class DesktopProperties {
	// Clave de propiedades de configuración proxy
	// Atributos de la clase

	public static enum Keys {
		proxyAuto, proxyAutoUser, proxyAutoPassword, proxy, connectTimeOut, readTimeOut
	}

	/** Sistema operativo */
	private static final String OS_NAME = System.getProperty("os.name");

	/** Separador windows o linux */
	private static final String FILE_SEPARATOR = System
			.getProperty("file.separator");
	/** Separador de recursos */
	private static final String RESOURCE_SEPARATOR = "/";
	/** Variable que contiene el nombre del fichero que contiene la configuración del programa */
	private static final String PROPERTIES_FILE_NAME = "izenpesigner-desktop.properties";
	/**
	 * Variable que contiene el nombre del fichero que contiene la configuración de proxy del programa
	 */
	private static final String PROPERTIES_PROXY_FILE_NAME = "izenpesigner-proxy.properties";
	/** Variable que contiene la ruta del directorio de la configuración Windows de Java */
	private static final String WINDOWS_PROPERTIES_BASE_PATH = "C:"
			+ FILE_SEPARATOR + "Program Files" + FILE_SEPARATOR + "Belvadex"
			+ FILE_SEPARATOR + "idazki-desktop-protocol" + FILE_SEPARATOR;
	/** Variable que contiene la ruta del directorio de la configuración Linux de Java */
	private static final String LINUX_PROPERTIES_BASE_PATH = FILE_SEPARATOR
			+ "usr" + FILE_SEPARATOR + "local" + FILE_SEPARATOR
			+ "idazki-desktop" + FILE_SEPARATOR;
	/** Variable que contiene la ruta del directorio de la configuración Mac de Java */
	private static final String MAC_PROPERTIES_BASE_PATH = FILE_SEPARATOR
			+ "Applications" + FILE_SEPARATOR + "Idazki Protocolo.app"
			+ FILE_SEPARATOR + "Contents" + FILE_SEPARATOR + "Java"
			+ FILE_SEPARATOR;
	/**
	 * Variable que contiene la ruta del directorio de propiedades por defecto Windows/Linux de Java
	 */
	private static final String DEFAULT_PROPERTIES_BASE_PATH = RESOURCE_SEPARATOR
			+ "resources" + RESOURCE_SEPARATOR;
	/**
	 * Variable que contiene la ruta del nombre completo del fichero con la configuración por defecto del sistema
	 */
	private static final String DEFAULT_PROPERTIES_FILE_PATH = DEFAULT_PROPERTIES_BASE_PATH
			+ PROPERTIES_FILE_NAME;
	/**
	 * Variable que contiene la ruta del nombre completo del fichero con la configuración de proxy por defecto del
	 * sistema.
	 */
	private static final String DEFAULT_PROPERTIES_PROXY_FILE_PATH = DEFAULT_PROPERTIES_BASE_PATH
			+ PROPERTIES_PROXY_FILE_NAME;
	/** Variable que contiene los valores de configuración de sistema */
	private static Properties SYSTEM_PROPERTIES = new Properties();
	/** Variable que contiene los valores de configuración por defecto */
	private static Properties DEFAULT_PROPERTIES = new Properties();
	/** Variable que contiene los valores de configuración de sistema para el proxy */
	private static Properties PROXY_SYSTEM_PROPERTIES = new Properties();
	/** Variable que contiene los valores de configuración por defecto para el proxy */
	private static Properties PROXY_DEFAULT_PROPERTIES = new Properties();

	/**
	 * Bloque de inicio de la clase. Carga los ficheros de configuración del directorio <br />
	 * propio del sistema operativo y, después, los ficheros de configuración por defecto de la aplicación.
	 */
	static {
		Tracer.trace("DesktopProperties.static | Leyendo propiedades del sistema...");
		String systemPropertyFilePath = null;
		String systemPropertyFilePathProxy = null;

		// Platforms are tested in the order Windows, Unix, Mac, and the first match wins. On any
		// other system both paths stay null and only the bundled defaults are loaded.
		if (SystemUtils.getInstance().isWindows()) {
			// Windows
			systemPropertyFilePath = WINDOWS_PROPERTIES_BASE_PATH
					+ PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = WINDOWS_PROPERTIES_BASE_PATH
					+ PROPERTIES_PROXY_FILE_NAME;
		} else if (SystemUtils.getInstance().isUnix()) {
			// Linux
			systemPropertyFilePath = LINUX_PROPERTIES_BASE_PATH
					+ PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = LINUX_PROPERTIES_BASE_PATH
					+ PROPERTIES_PROXY_FILE_NAME;
		} else if (SystemUtils.getInstance().isMac()) {
			// Mac
			systemPropertyFilePath = MAC_PROPERTIES_BASE_PATH
					+ PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = MAC_PROPERTIES_BASE_PATH
					+ PROPERTIES_PROXY_FILE_NAME;
		} else {
			// Mensaje
			Tracer.trace("Idazki desktop no esta preparado para ejecutarse en este sistema operativo: " + OS_NAME);
		}

		// Verifica si se ha determinado la ruta del fichero de configuraciones
		if (systemPropertyFilePath != null) {
			// A missing or unreadable system file is not fatal. The error is only traced, and
			// every lookup then falls back to the bundled defaults.
			try {
				// Generación del InputStream del fichero de configuración
				try (InputStream inputStream = new FileInputStream(
						systemPropertyFilePath)) {
					// Carga de la información en el objeto Properties
					SYSTEM_PROPERTIES.load(inputStream);
				}
				// The proxy file is opened only after the main file has loaded. If the main file
				// is missing, the proxy file is never read. If only the proxy file fails, the main
				// file's values stay loaded.
				try (InputStream inputStreamProxy = new FileInputStream(
						systemPropertyFilePathProxy)) {
					// Carga de la información en el objeto Properties
					PROXY_SYSTEM_PROPERTIES.load(inputStreamProxy);
				}
				// Proxy entries are merged into the main table so that getPropertyString and
				// getPropertyBoolean see them. Because putAll runs last, a key present in both
				// files takes the proxy file's value.
				SYSTEM_PROPERTIES.putAll(PROXY_SYSTEM_PROPERTIES);
			} catch (Exception e) {
				// Mensaje
				Tracer.trace(
						"No se ha podido leer el fichero de propiedades del sistema de "
								+ systemPropertyFilePath
								+ " - "
								+ systemPropertyFilePathProxy, e);
			}
		} else {
			// Mensaje

			Tracer.trace("No se ha podido leer el fichero de propiedades del sistema de un sistema desconocido");

		}

		Tracer.trace("DesktopProperties.static | Leyendo propiedades por defecto...");
		// The defaults are classpath resources under /resources/. Unlike the system files, failing
		// to load them is fatal.
		try {
			// Generación del InputStream del fichero de configuración
			InputStream inputStream = Filesystem
					.getResource(DEFAULT_PROPERTIES_FILE_PATH);
			// Carga de la información en el objeto Properties
			DEFAULT_PROPERTIES.load(inputStream);
			// Cierre del InputStream
			inputStream.close();

			InputStream inputStreamProxy = Filesystem
					.getResource(DEFAULT_PROPERTIES_PROXY_FILE_PATH);
			// Carga de la información en el objeto Properties
			PROXY_DEFAULT_PROPERTIES.load(inputStreamProxy);
			// Cierre del InputStream
			inputStreamProxy.close();
			// This uses the same override rule as the system files: a default proxy value replaces
			// a default main value with the same key.
			DEFAULT_PROPERTIES.putAll(PROXY_DEFAULT_PROPERTIES);

			Tracer.trace("DesktopProperties.static | Cargadas propiedades...");
		} catch (Exception e) {
			// Mensaje
			Tracer.trace(
					"No se ha podido leer el fichero de propiedades por defecto de "
							+ DEFAULT_PROPERTIES_FILE_PATH + " - "
							+ DEFAULT_PROPERTIES_PROXY_FILE_PATH, e);
			// Mensaje
			i18n.Message errCannotLoadConfig = i18n
					.get("ERR_CANNOTLOADCONFIG");
			i18nE i18ne = new i18nE(errCannotLoadConfig, e);
			GUI.showException(i18ne);
			// The exit status is 0 even though configuration failed. Since this runs in the static
			// initializer, the class is never usable without its defaults.
			System.exit(0);
		}
	}

	/**
	 * @description Obtener un parametro del fichero de propiedades
	 */
	public static String getPropertyString(String key) {
		// Recuperación del valor de la propiedad en el fichero de configuración
		// de la aplicación. Si no se obtenido, será el valor de configuración
		// por defecto.
		String systemProperty = SYSTEM_PROPERTIES.getProperty(key);
		String defaultProperty = DEFAULT_PROPERTIES.getProperty(key);
		// The test uses containsKey, not a null check, so a key present in the system file with an
		// empty value still overrides the default. The result is null only when neither file has
		// the key.
		return SYSTEM_PROPERTIES.containsKey(key) ? systemProperty
				: defaultProperty;
	}

	/**
	 * @description Obtener un parametro del fichero de propiedades
	 */
	public static Boolean getPropertyBoolean(String key) {
		// Recuperación del valor de la propiedad en el fichero de configuración
		// de la aplicación. Si no se obtenido, será el valor de configuración
		// por defecto.
		String systemProperty = SYSTEM_PROPERTIES.getProperty(key);
		String defaultProperty = DEFAULT_PROPERTIES.getProperty(key);
		// parseBoolean gives true only for "true" in any letter case. A missing key or any other
		// text gives false, never null.
		return SYSTEM_PROPERTIES.containsKey(key) ? Boolean.parseBoolean(systemProperty) : Boolean
				.parseBoolean(defaultProperty);
	}
}
