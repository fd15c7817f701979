package com.belvadex.idazki.delegado.keystore;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.KeyStoreType;
import com.belvadex.idazki.delegado.utils.PKCS11Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.pkcs11.wrapper.PKCS11;

/**
 * It searches for which keyStore is the one that has the drivers installed and
 * if possible, it loads it, if there are several, it loads them all
 *
 */
public class IdazkiKeyStoreFactory {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiKeyStoreFactory.class);

	private static final String CONF_WINDOWS_MY = "Windows-MY";
	private static final String CONF_PKCS12 = "PKCS12";

	/**
	 * The constructor is private to avoid being instantiated and to achieve the
	 * singleton pattern, this class is unique
	 */
	private IdazkiKeyStoreFactory() {
		// constructor
	}
	
	/**
	 * State is static and shared. idazkiKeyStore holds the last store tried, even when its init
	 * failed. The list holds only stores that got a KeyStore.
	 */
	private static final IdazkiKeyStoreFactory INSTANCE = new IdazkiKeyStoreFactory();
	private static IdazkiKeyStore idazkiKeyStore = null;
	// IdazkiKeystoreList for a SO can have PKCS11 + MSCAPI for example
	private static List<IdazkiKeyStore> idazkiKeyStoreList = new ArrayList<>();

	public static IdazkiKeyStoreFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Choose the keystore
	 * 
	 * @param idazkiKeyStoreType
	 * @throws Exception
	 */
	public void selectKeyStore(KeyStoreType idazkiKeyStoreType) throws Exception {

		// Types not listed here do nothing. A null type throws NullPointerException.
		switch (idazkiKeyStoreType) {
			case MSCAPI:
				probarProviderMscapi();
				break;
			case PKCS11:
				probarProvidersPkcs11();
				break;
			case PKCS12:
				probarProvidersPkcs12();
				break;
			case MOZILLA:
				probarProviderMozilla();
				break;
			case LLAVERO:
				probarProviderLlavero();
				break;
			default:
				break;
		}
	}

	/**
	 * May return a store whose keyStore is null if its init failed.
	 */
	public IdazkiKeyStore getKeyStore() {
		return idazkiKeyStore;
	}

	public List<IdazkiKeyStore> getIdazkiKeyStoreList() {
		return idazkiKeyStoreList;
	}

	
	/**
	 * Stores are loaded in list order. The first exception stops the loop, so later stores stay
	 * unloaded.
	 */
	public void loadKeyStore(CharSequence password) throws NoSuchAlgorithmException, CertificateException, IOException {

		for (IdazkiKeyStore idazkiKS : idazkiKeyStoreList) {
			if (idazkiKS.keyStore != null)
				idazkiKS.loadKeyStore(password);
		}

	}

	/**
	 * Try to find, load and use PKCS11-based tech
	 */
	private void probarProvidersPkcs11() throws NoSuchAlgorithmException {

		// Set by the first driver that initializes. This stops the search, so later drivers are
		// never tried.
		Boolean iniciado = false;

		PKCS11Utils pkcs11Utils = new PKCS11Utils();
		List<String> driversBelvadex = new ArrayList<>();
		List<String> drivers = pkcs11Utils.obtenerDrivers();

		String pkcs11ConfigSettings = "";
		// One store instance is reused for every driver attempt.
		idazkiKeyStore = new IdazkiKeyStorePkcs11();

		Iterator<String> iterator = drivers.iterator();
		while (iterator.hasNext() && !iniciado) {
			String driver = iterator.next();
			// Example config: "name = SmartCard\nlibrary = /path/lib.so\nslot=0". SunPKCS11
			// registers it as provider "SunPKCS11-SmartCard".
			pkcs11ConfigSettings = "name = SmartCard" + "\nlibrary = " + driver;

			// -1 means no slot was found. The slot line is then left out and the provider picks
			// its default.
			long slot = getPKCS11Slot(driver);
			if (slot != -1)
				pkcs11ConfigSettings += "\nslot=" + slot;

			try {
				idazkiKeyStore.initKeyStore(pkcs11ConfigSettings);
				iniciado = true;
				LOGGER.trace("Provider utilizado: " + KeyStoreType.PKCS11);
				LOGGER.trace("Configuracion utilizada: " + pkcs11ConfigSettings);
			} catch (Exception e) {
				// The failed provider is removed below by name. Otherwise addProvider would ignore
				// the next driver's provider, because it has the same name.
				LOGGER.trace("No se ha podido cargar el driver " + pkcs11ConfigSettings, e);

				// Outside macOS, failures caused by NoSuchAlgorithmException on configs mentioning
				// bit4 are collected. After two of them the whole search is aborted with
				// NoSuchAlgorithmException.
				if ((null != e.getCause() && e.getCause() instanceof NoSuchAlgorithmException)
						&& !SystemUtils.IS_OS_MAC) {
					if (pkcs11ConfigSettings.contains("bit4")
							&& (!driversBelvadex.contains("bit4ipki.dll")
									|| !driversBelvadex.contains("bit4xpki.dll"))) {
						driversBelvadex.add(pkcs11ConfigSettings);
					}
					if (!driversBelvadex.isEmpty() && driversBelvadex.size() == 2) {
						throw new NoSuchAlgorithmException(e);
					}
				}

				// ERROR LOADING Driver (pkcs11ConfigSettings)
				Security.removeProvider("SunPKCS11-SmartCard");
				// Check next
				pkcs11ConfigSettings = "NULL";
			}
		}

		addKeyStore(idazkiKeyStore);
		// Records whether any driver initialized.
		IdazkiDelegadoData.getInstance().setPkcs11Inicializado(iniciado);

	}

	/**
	 * Try to find, load and use MSCAPI-based tech
	 */
	private void probarProviderMscapi() {
		Boolean iniciado = false;

		idazkiKeyStore = new IdazkiKeyStoreMscapi();
		try {
			// "Windows-MY" is the SunMSCAPI store type for the current user's personal
			// certificates.
			idazkiKeyStore.initKeyStore(CONF_WINDOWS_MY);
			iniciado = true;
			LOGGER.trace("Provider utilizado: " + KeyStoreType.MSCAPI);
			LOGGER.trace("Configuracion utilizada: " + CONF_WINDOWS_MY);
		} catch (Exception e) {
			LOGGER.trace("No se ha podido cargar el driver MSCAPI", e);
		}

		addKeyStore(idazkiKeyStore);
		IdazkiDelegadoData.getInstance().setMscapiInicializado(iniciado);
	}

	/**
	 * Try to find, load and use PKCS12-based tech
	 */
	private void probarProvidersPkcs12() {
		Boolean iniciado = false;

		LOGGER.trace("Provider utilizado: " + KeyStoreType.PKCS12);
		LOGGER.trace("Configuracion utilizada: " + CONF_PKCS12);
		idazkiKeyStore = new IdazkiKeyStorePkcs12();
		try {
			idazkiKeyStore.initKeyStore(CONF_PKCS12);
			iniciado = true;
			LOGGER.trace("Provider utilizado: " + KeyStoreType.PKCS12);
		} catch (Exception e) {
			LOGGER.trace("No se ha podido cargar el driver PKCS12", e);
		}

		addKeyStore(idazkiKeyStore);
		IdazkiDelegadoData.getInstance().setPkcs12Inicializado(iniciado);
	}

	/**
	 * Try to find, load and use Mozilla-based tech
	 */
	private void probarProviderMozilla() {
		Boolean iniciado = false;

		idazkiKeyStore = new IdazkiKeyStoreMozilla();
		try {
			idazkiKeyStore.initKeyStore(null);
			iniciado = true;
			LOGGER.trace("Provider utilizado: " + KeyStoreType.MOZILLA);
		} catch (Exception e) {
			LOGGER.error(e);
			LOGGER.trace("No se ha podido cargar el driver MOZILLA");
		}
		// Mozilla and Llavero stores are added only on success. The other types rely on
		// addKeyStore's null check.
		if (iniciado) {
			LOGGER.trace("Carga del keystore de MOZILLA realizada correctamente");
			addKeyStore(idazkiKeyStore);
		} else {
			LOGGER.trace("Se ignora la carga del keystore de MOZILLA");
		}

		IdazkiDelegadoData.getInstance().setMozillaInicializado(iniciado);
	}

	/**
	 * Try to find, load and use Llavero-based tech
	 */
	private void probarProviderLlavero() {
		Boolean iniciado = false;

		idazkiKeyStore = new IdazkiKeyStoreLlavero();
		try {
			idazkiKeyStore.initKeyStore(null);
			iniciado = true;
			LOGGER.trace("Provider utilizado: " + KeyStoreType.LLAVERO);
		} catch (Exception e) {
			LOGGER.error(e);
			LOGGER.trace("No se ha podido cargar el driver LLAVERO");
		}
		if (iniciado) {
			LOGGER.trace("Carga del keystore de LLAVERO realizada correctamente");
			addKeyStore(idazkiKeyStore);
		} else {
			LOGGER.trace("Se ignora la carga del keystore de LLAVERO");
		}

		IdazkiDelegadoData.getInstance().setLlaveroInicializado(iniciado);
	}

	/**
	 * Get the slot where the smart card is inserted. It is necessary to obtain
	 * the certificates
	 * 
	 * @param pkcs11Library
	 * @return long
	 */
	private long getPKCS11Slot(String pkcs11Library) {
		try {
			LOGGER.trace("Trying to retrieve slot for lib " + pkcs11Library);

			// Loads the library directly. C_GetSlotList(true) returns only slots with a token
			// present.
			final PKCS11 p11 = PKCS11.getInstance(pkcs11Library, "C_GetFunctionList", null, false);
			long[] slotIDs = p11.C_GetSlotList(true);

			if (slotIDs == null) {
				LOGGER.trace("NULL SLOTIDs response");
				return -1;
			}

			LOGGER.trace("Found " + slotIDs.length + " slots");

			for (long s : slotIDs) {
				LOGGER.trace("Found slotindex " + s);
			}

			if (slotIDs.length < 1) {
				return -1;
			}

			// Only the first slot with a token is used; any other cards are ignored.
			return slotIDs[0];// Return the first slot found...

		} catch (Throwable t) {
			// Any Throwable, including a library that fails to load, yields -1 so the driver is
			// still tried without a slot.
			LOGGER.trace("Error finding slots " + t.toString());
			return -1;
		}
	}

	/**
	 * Add only the loaded ones to the list
	 * 
	 * @param idazkiKeyStore
	 */
	private void addKeyStore(IdazkiKeyStore idazkiKeyStore) {
		// Stores whose init failed keep keyStore null and are skipped. Repeated calls for one type
		// add another entry until removeKeyStoreList clears the list.
		if (null != idazkiKeyStore.keyStore) {
			idazkiKeyStoreList.add(idazkiKeyStore);
		}
	}

	/**
	 * Clear list
	 */
	public void removeKeyStoreList() {
		idazkiKeyStoreList.clear();
	}

}
