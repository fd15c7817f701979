package belvadex.lib.utils;

import belvadex.gui.GUI;
import belvadex.lib.Tracer;
import belvadex.lib.i18n;
import belvadex.lib.i18nE;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 *	class:		DesktopProperties
 *
 *  description:		Desktop properties management
 *
 */
public class DesktopProperties {
	
	/**
	 * 
	 *	type:		Keys
	 *
	 *  description:	Properties Keys
	 *
	 */
	public static enum Keys{
		proxyAuto,
		proxyAutoUser,
		proxyAutoPassword,
		proxy,
		connectTimeOut,
		readTimeOut,
		enableMozillaKeyStore,
		mozillaUserProfile,
		showCNPinDialog
	}
	
	//OS name
	private static final String OS_NAME = System.getProperty("os.name");
	//File separator
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	//Resource separator
	private static final String RESOURCE_SEPARATOR = "/";
	
	//Properties file name
	private static final String PROPERTIES_FILE_NAME = "izenpesigner-desktop.properties";
	
	//Proxy properties file name
	private static final String PROPERTIES_PROXY_FILE_NAME = "izenpesigner-proxy.properties";
	//Properties directory in Windows
	private static final String WINDOWS_PROPERTIES_BASE_PATH = "C:" + FILE_SEPARATOR + "Program Files" + FILE_SEPARATOR + "Belvadex" 
					+ FILE_SEPARATOR + "idazki-desktop-protocol" + FILE_SEPARATOR;
	//Properties directory in Linux
	private static final String LINUX_PROPERTIES_BASE_PATH = FILE_SEPARATOR + "usr" + FILE_SEPARATOR + "local" + FILE_SEPARATOR 
					+ "idazki-desktop" + FILE_SEPARATOR;
	//Properties directory in Mac
	private static final String MAC_PROPERTIES_BASE_PATH = FILE_SEPARATOR + "Applications" + FILE_SEPARATOR + "Idazki Protocolo.app"
					+ FILE_SEPARATOR + "Contents" + FILE_SEPARATOR + "Java" + FILE_SEPARATOR;
	 
	//Resources directory
	private static final String DEFAULT_PROPERTIES_BASE_PATH = RESOURCE_SEPARATOR + "resources" + RESOURCE_SEPARATOR;
	//Full path to the properties resources
	private static final String DEFAULT_PROPERTIES_FILE_PATH = DEFAULT_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;	
	private static final String DEFAULT_PROPERTIES_PROXY_FILE_PATH = DEFAULT_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
	
	//System properties
	private static Properties systemProperties = new Properties();
	//Default properties
	private static Properties defaultProperties = new Properties();
	
	//System proxy properties
	private static Properties systemPropertiesProxy = new Properties();
	//Default proxy properties
	private static Properties defaultPropertiesProxy = new Properties();	

	/**
	 * 
	 * Read system and default properties
	 */
	static{
		Tracer.trace("DesktopProperties.static | Leyendo propiedades del sistema...");
		String systemPropertyFilePath = null;
		final String systemPropertyFilePathProxy;
		//Is windows
		if(SystemUtils.getInstance().isWindows()){
			systemPropertyFilePath = WINDOWS_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = WINDOWS_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		}//Is Linux
		else if(SystemUtils.getInstance().isUnix()){
			systemPropertyFilePath = LINUX_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = LINUX_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		}//Is Mac
		else if(SystemUtils.getInstance().isMac()){
			systemPropertyFilePath = MAC_PROPERTIES_BASE_PATH + PROPERTIES_FILE_NAME;
			systemPropertyFilePathProxy = MAC_PROPERTIES_BASE_PATH + PROPERTIES_PROXY_FILE_NAME;
		}//It's not prepared for this operative system
		else{
			Tracer.trace("Idazki desktop no esta preparado para ejecutarse en este sistema operativo: " + OS_NAME);
			systemPropertyFilePath = null;
			systemPropertyFilePathProxy = null;
		}
		
		//If it should read properties from a file
		if(systemPropertyFilePath != null){
			try{
				try(final InputStream inputStream = new FileInputStream(systemPropertyFilePath)){
					systemProperties.load(inputStream);
				}
				//Read proxy file
				try(final InputStream inputStreamProxy = new FileInputStream(systemPropertyFilePathProxy)){
					systemPropertiesProxy.load(inputStreamProxy);
				}
				systemProperties.putAll(systemPropertiesProxy);
			}catch(final Exception e){
				Tracer.trace("No se ha podido leer el fichero de propiedades del sistema de " + systemPropertyFilePath + " - " + systemPropertyFilePathProxy, e);
			}
		}//Couldn't read properties from a file
		else{
			Tracer.trace("No se ha podido leer el fichero de propiedades del sistema de un sistema desconocido");
		}
		
		Tracer.trace("DesktopProperties.static | Leyendo propiedades por defecto...");
		
		//Initialize default properties
		try{
			final InputStream inputStream = Filesystem.getResource(DEFAULT_PROPERTIES_FILE_PATH);
			defaultProperties.load(inputStream);
			inputStream.close();
			
			final InputStream inputStreamProxy = Filesystem.getResource(DEFAULT_PROPERTIES_PROXY_FILE_PATH);
			defaultPropertiesProxy.load(inputStreamProxy);
			inputStreamProxy.close();
			//Put all properties
			defaultProperties.putAll(defaultPropertiesProxy);					
		}catch(final Exception e){
			Tracer.trace("No se ha podido leer el fichero de propiedades por defecto de " + DEFAULT_PROPERTIES_FILE_PATH + "-" + DEFAULT_PROPERTIES_PROXY_FILE_PATH, e);
			final i18n.Message errCannotLoadConfig = i18n.get("ERR_CANNOTLOADCONFIG");
			final i18nE i18ne = new i18nE(errCannotLoadConfig, e);
			//Show exception to user
			GUI.showException(i18ne);
			System.exit(0);
		}				
	}
					
	/**
	 * 
	 * @param key
	 * @return properties string value
	 */
	public static String getPropertyString(String key){
		final String systemProperty = systemProperties.getProperty(key);
		final String defaultProperty = defaultProperties.getProperty(key);
		
		final String propertyValue = (systemProperties.containsKey(key) ? systemProperty : defaultProperty);
		
		return propertyValue;
	}
	
	/**
	 * 
	 * @param key
	 * @return properties boolean value
	 */
	public static Boolean getPropertyBoolean(String key){
		final String systemProperty = systemProperties.getProperty(key);		
		final String defaultProperty = "true";
		
		final Boolean propertyValue = Boolean.parseBoolean(systemProperties.containsKey(key) ? systemProperty : defaultProperty);
		
		return propertyValue;
	}
	
	/**
	 * 
	 * @param key
	 * @return properties boolean value (Use default value false)
	 */
	public static Boolean getPropertyBooleanDefaultFalse(String key){
		final String systemProperty = systemProperties.getProperty(key);		
		final String defaultProperty = "false";
		
		final Boolean propertyValue = Boolean.parseBoolean(systemProperties.containsKey(key) ? systemProperty : defaultProperty);
		
		return propertyValue;
	}
}
