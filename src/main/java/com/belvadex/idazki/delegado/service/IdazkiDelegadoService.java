/*
 * Runs the client's signing flow. It first checks the client version against the configured
 * versions, then tries certificate sources one after another until the shared IdazkiDelegadoData
 * singleton holds a stage. The order depends on ConfigurationUtils.isPkcs11(): either the system
 * stores (Mozilla, LLAVERO on Mac, MSCAPI) come before PKCS11, or the reverse, and a PKCS12 file
 * is always the last resort. Each select method creates its own stage, registers keystore types in
 * the IdazkiKeyStoreFactory singleton and runs starter dialogs. Those dialogs exchange the PIN,
 * chosen certificate, cancel flag and stored exception through IdazkiDelegadoData and
 * CertificadoViewModel. Errors are logged and shown as dialogs inside each method; password and
 * decryption failures also delete the cached PIN file.
 */
package com.belvadex.idazki.delegado.service;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.enumeration.KeyStoreType;
import com.belvadex.idazki.delegado.exceptions.IncorrectPasswordException;
import com.belvadex.idazki.delegado.enumeration.OS;
import com.belvadex.idazki.delegado.firefox.util.OsUtils;
import com.belvadex.idazki.delegado.jna.JNAUtils;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStore;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreFactory;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreLlavero;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreMozilla;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreMscapi;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.model.Versions;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.starters.CargaCertificadoPkcs11WindowsStarter;
import com.belvadex.idazki.delegado.starters.CargaCertificadoStarter;
import com.belvadex.idazki.delegado.starters.PinDialogPkcs11WindowsStarter;
import com.belvadex.idazki.delegado.starters.PinDialogStarter;
import com.belvadex.idazki.delegado.starters.Pkcs12FileChooserDialogStarter;
import com.belvadex.idazki.delegado.starters.ProcesoFirmaStarter;
import com.belvadex.idazki.delegado.starters.SeleccionCertificadoPkcs11WindowsStarter;
import com.belvadex.idazki.delegado.starters.SeleccionCertificadoStarter;
import com.belvadex.idazki.delegado.starters.TooNewStarter;
import com.belvadex.idazki.delegado.starters.TooOldStarter;
import com.belvadex.idazki.delegado.starters.UpdateableStarter;
import com.belvadex.idazki.delegado.utils.CertificateUtils;
import com.belvadex.idazki.delegado.utils.CifradoUtils;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.Constantes;
import com.belvadex.idazki.delegado.utils.DialogUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;
import com.belvadex.idazki.delegado.utils.SystemUtils;
import com.belvadex.idazki.delegado.utils.VersionUtils;
import com.belvadex.idazki.delegado.viewmodel.CertificadoViewModel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class IdazkiDelegadoService {

	private static final Logger LOGGER = LogManager.getLogger(IdazkiDelegadoService.class);

	/**
	 * Used to build a new stage for each dialog sequence, so each mechanism and version check gets
	 * its own window.
	 */
	private StageUtils stageUtils = new StageUtils();

	/**
	 * These starter fields hold the last instance each method created; they are assigned and
	 * started within the same call and not read elsewhere here.
	 */
	private CargaCertificadoStarter cargaCertificadoStarter;
	private SeleccionCertificadoStarter seleccionCertificadoStarter;
	private SeleccionCertificadoPkcs11WindowsStarter seleccionCertificadoPkcs11WindowsStarter;
	private CargaCertificadoPkcs11WindowsStarter cargaCertificadoPkcs11WindowsStarter;
	private ProcesoFirmaStarter procesoFirmaStarter;
	private PinDialogStarter pinDialogStarter;
	private PinDialogPkcs11WindowsStarter pinDialogPkcs11WindowsStarter;

	/**
	 * Tries each mechanism in turn and falls through to the next only while IdazkiDelegadoData
	 * still has no stage. A successful signing ends the process inside initProcesoFirma, so a
	 * later step runs only after an earlier one cancelled, failed or found nothing.
	 */
	public void execute() throws Exception {

		// Versión
		Versions versions = ConfigurationUtils.getVersions();
		String clientCurrentVersion = Constantes.IDAZKI_VERSION;
		testVersion(versions, clientCurrentVersion);
		// Sistema operativo
		boolean esWindows = SystemUtils.getInstance().isWindows();
		// PKCS11 is not preferred here, so system stores go first; the Windows card path is used
		// only when the CN PIN dialog option is on.
		if (!ConfigurationUtils.isPkcs11()) {
			selectMSCAPI();
			// A null stage means the system stores did not finish the flow, so the card is tried
			// next.
			if (IdazkiDelegadoData.getInstance().getStage() == null) {
				if (esWindows && ConfigurationUtils.showCNPinDialog()) {
					selectPkcs11Windows();
				} else {
					selectPkcs11();
				}
			}
		} else {
			if (esWindows && ConfigurationUtils.showCNPinDialog()) {
				selectPkcs11Windows();
			} else {
				selectPkcs11();
			}
			// When PKCS11 is preferred and the card path leaves no stage, the system stores are
			// tried as a fallback.
			if (IdazkiDelegadoData.getInstance().getStage() == null) {
				selectMSCAPI();
			}
		}
		// PKCS12 is the final option whichever branch ran above.
		if (IdazkiDelegadoData.getInstance().getStage() == null) {
			selectPkcs12();
		}
	}

	/**
	 * Runs three independent checks, not else-if, so more than one version dialog can open in a
	 * row, each on a new stage. A starter failure shows only the generic error dialog, and nothing
	 * is returned; execute moves on to keystore selection once this returns.
	 */
	private void testVersion(Versions versions, String clientCurrentVersion) throws Exception {

		if (VersionUtils.isClientUpdateable(versions, clientCurrentVersion)) {
			LOGGER.trace("Test version is 'Updateable'");
			Stage stage = stageUtils.createStage();
			try {
				UpdateableStarter updateableStarter = new UpdateableStarter();
				updateableStarter.start(stage);
			} catch (Exception e) {
				LOGGER.error(LogUtils.printStackTrace(e));
				DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
			}
		}
		if (VersionUtils.isClientTooNew(versions, clientCurrentVersion)) {
			LOGGER.trace("Test version is 'Too New'");
			Stage stage = stageUtils.createStage();
			try {
				TooNewStarter tooNewStarter = new TooNewStarter();
				tooNewStarter.start(stage);
			} catch (Exception e) {
				LOGGER.error(LogUtils.printStackTrace(e));
				DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
			}
		}
		if (VersionUtils.isClientTooOld(versions, clientCurrentVersion)) {
			LOGGER.trace("Test version is 'Too Old'");
			Stage stage = stageUtils.createStage();
			try {
				TooOldStarter tooOldStarter = new TooOldStarter();
				tooOldStarter.start(stage);
			} catch (Exception e) {
				LOGGER.error(LogUtils.printStackTrace(e));
				DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
			}
		}
	}

	/**
	 * Reads the card's certificate subjects through JNA and, if any exist, lists the certificates
	 * through MSCAPI, lets the user choose one, then asks for the PIN and signs through PKCS11.
	 * With an empty subject list nothing is shown and execute falls back to the next mechanism.
	 */
	private void selectPkcs11Windows() throws Exception {
		LOGGER.trace("Usando PKCS11...");
		// Stage
		Stage stage = stageUtils.createStage();
		try {
			// Obtenemos la lista de alias de certificados en tarjeta
			LOGGER.trace("Obteniendo los alias de los certificados en tarjeta...");
			IdazkiDelegadoData.getInstance().setAliasCertificados(JNAUtils.getSubjectsPKCS11());
			if (!IdazkiDelegadoData.getInstance().getAliasCertificados().isEmpty()) {
				LOGGER.trace("Usando MSCAPI para obtener lista de certificados...");
				IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.MSCAPI);
				IdazkiKeyStoreFactory.getInstance().loadKeyStore(null);
				List<IdazkiKeyStore> idazkiKeyStoreList = IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList();
				List<Certificado> certificadoList = new ArrayList<Certificado>();
				for (IdazkiKeyStore idazkiKeyStore : idazkiKeyStoreList) {
					// Keystores that failed to load have a null KeyStore and are skipped rather
					// than queried.
					if (idazkiKeyStore.getKeyStore() != null) {
						certificadoList.addAll(idazkiKeyStore.getCertificateList());
					}
				}
				cargaCertificadoPkcs11WindowsStarter = new CargaCertificadoPkcs11WindowsStarter();
				cargaCertificadoPkcs11WindowsStarter.start(stage);
				seleccionarCertificadoPkcs11Windows(stage);
				pedirPinFirmarPkcs11Windows();
			}
		} catch (IncorrectPasswordException | EncryptionOperationNotPossibleException e) {
			String stackTrace = LogUtils.printStackTrace(e);
			LOGGER.error(stackTrace);
			ConfigurationUtils.deleteCachePropertyFile();
			mostrarErrorPantalla(stackTrace, stage);
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}
	}

	/**
	 * The stage is declared outside the try so the catch blocks can pass it on; if selecting the
	 * PKCS11 keystore throws, they receive null.
	 */
	private void selectPkcs11() throws Exception {

		LOGGER.trace("Usando PKCS11...");
		Stage stage = null;
		try {
			IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.PKCS11);
			// Crear stage
			stage = stageUtils.createStage();
			// Mostrar diálogo pedir PIN
			if (IdazkiDelegadoData.getInstance().getPkcs11Inicializado()) {
				if (ConfigurationUtils.isPinCacheEnabled()) {
					cargarPinCacheado(stage); 
				} else {
					pinDialogStarter = new PinDialogStarter();
					pinDialogStarter.start(stage);
				}
				// This flag is set by selectMSCAPI when a DNIe batch is redirected here.
				// BooleanUtils.isFalse(null) is false, so a null flag takes the reload branch
				// rather than the load dialog.
				Boolean changeToPkcs11 = IdazkiDelegadoData.getInstance().getChangeToPkcs11();
				if (BooleanUtils.isFalse(changeToPkcs11)) {
					// Mostrar diálogo seleccionar certificado
					cargaCertificadoStarter = new CargaCertificadoStarter();
					cargaCertificadoStarter.start(stage);
				} else {
					// Si hay que utilizar el mecanismo de firma PKCS11 vamos a usar tambien un PIN previamente almacenado.
					CharSequence password = IdazkiDelegadoData.getInstance().getPassword();
					// Recargamos el keystore con el PIN
					IdazkiKeyStoreFactory.getInstance().loadKeyStore(password);
				}
				// An empty list after loading is checked against the exception stored by the
				// starters. A wrong PIN is rethrown as IncorrectPasswordException so the catch
				// below shows the PIN dialogs, and any other stored error is rethrown as a plain
				// Exception. With no stored exception the method returns silently.
				if (!CertificadoViewModel.getInstance().getCertificadoObservableList().isEmpty()) {
					// Mostrar dialogo selección certificado
					if (BooleanUtils.isFalse(changeToPkcs11)) {
						seleccionarCertificado(stage);
					}
					else {
						// After the reload, the list is rebuilt from the PKCS11 store and the
						// certificate chosen during the MSCAPI run is replaced by the entry with
						// the same visual name. If no name matches, the earlier object stays
						// selected.
						CertificateUtils.extraerListaCertificados(true);
						ObservableList<Certificado> observableCertificadoList = CertificadoViewModel.getInstance().getCertificadoObservableList();
						Certificado certificado = IdazkiDelegadoData.getInstance().getCertificado();
						for (Certificado observableCertificado : observableCertificadoList) {
							if (observableCertificado.getNombreVisual().equals(certificado.getNombreVisual())) {
								IdazkiDelegadoData.getInstance().setCertificado(observableCertificado);
								break;
							}
						}
					}
					// Iniciar firma
					iniciarFirma(stage);
				} else {
					Throwable exception = IdazkiDelegadoData.getInstance().getException();
					if (exception != null) {
						if (exception instanceof IncorrectPasswordException) {
							throw new IncorrectPasswordException(exception);
						} else {
							throw new Exception(exception);
						}
					}
				}
			}
		} catch (IncorrectPasswordException | EncryptionOperationNotPossibleException e) {
			String stackTrace = LogUtils.printStackTrace(e);
			LOGGER.error(stackTrace);
			ConfigurationUtils.deleteCachePropertyFile();
			mostrarErrorPantalla(stackTrace, stage);
		} catch (NoSuchAlgorithmException e) {
			String message = LogUtils.printStackTrace(e);
			IdazkiDelegadoData.getInstance().setMessage(message);
			LOGGER.error(message);
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}
	}

	/**
	 * Registers Mozilla when enabled, the keychain on Mac, and always MSCAPI, then loads and
	 * selects a certificate from them. The selectKeyStore calls sit outside the try, so their
	 * exceptions propagate to execute instead of showing a dialog.
	 */
	private void selectMSCAPI() throws Exception {
		
		if (ConfigurationUtils.enableMozillaKeyStore()) {
			LOGGER.trace("Usando MOZILLA...");
			IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.MOZILLA);
		}
		
		if (OsUtils.getInstance().getOS() == OS.MAC) {
			LOGGER.trace("Usando LLAVERO...");
			IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.LLAVERO);
		}
		
		LOGGER.trace("Usando MSCAPI...");
		IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.MSCAPI);
		// Crear stage
		Stage stage = stageUtils.createStage();
		try {

			// The flow continues if at least one of the three stores initialized; otherwise
			// nothing is shown and the stage stays null.
			if (IdazkiDelegadoData.getInstance().getMozillaInicializado() ||
					IdazkiDelegadoData.getInstance().getLlaveroInicializado() ||
					IdazkiDelegadoData.getInstance().getMscapiInicializado())
			{
				// Mostrar diálogo seleccionar certificado
				cargaCertificadoStarter = new CargaCertificadoStarter();
				cargaCertificadoStarter.start(stage);
				if (!CertificadoViewModel.getInstance().getCertificadoObservableList().isEmpty()) {
					// Mostrar dialogo selección certificado
					seleccionarCertificado(stage);
					Certificado certificado = IdazkiDelegadoData.getInstance().getCertificado();
					String issuerName = certificado.getX509Certificate().getIssuerDN().getName();
					// A DNIe issuer combined with more than one input switches signing to PKCS11.
					// For example, three documents signed with a DNIE-issued certificate are
					// redirected, while a single document signs here through the system store.
					if (StringUtils.containsIgnoreCase(issuerName, "DNIE") && TransactionManager.getInstance().getInputCount() > 1) {
						LOGGER.trace("Se ha detectado MSCAPI");
						LOGGER.trace("Se ha detectado certificado eDNI para firmar");
						LOGGER.trace("Se ha detectado que se trata de un proceso de firma por lotes");
						LOGGER.trace("Se procede a cambiar el mecanismo de firma a PKCS11 !!!");
						boolean changeToPkcs11 = false;
						List<IdazkiKeyStore> idazkiKeyStoreList = IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList();
						// The switch happens only if at least one Mscapi, Mozilla or Llavero store
						// is in the factory list; the first match ends the search.
						for (IdazkiKeyStore idazkiKeyStore : idazkiKeyStoreList) {
							if (idazkiKeyStore instanceof IdazkiKeyStoreMscapi
									|| idazkiKeyStore instanceof IdazkiKeyStoreMozilla
									|| idazkiKeyStore instanceof IdazkiKeyStoreLlavero) {
								changeToPkcs11 = true;
								break;
							}
						}
						if (changeToPkcs11) {
							LOGGER.trace("Mecanismo de firma modificado a PKCS11 !!!");
							// Clearing the store list and the three init flags leaves the factory
							// with only what selectPkcs11 registers. The shared certificate is
							// kept, so selectPkcs11 can find it again by visual name.
							IdazkiKeyStoreFactory.getInstance().removeKeyStoreList();
							IdazkiDelegadoData.getInstance().setMscapiInicializado(false);
							IdazkiDelegadoData.getInstance().setMozillaInicializado(false);
							IdazkiDelegadoData.getInstance().setLlaveroInicializado(false);
							IdazkiDelegadoData.getInstance().setChangeToPkcs11(true);
							LOGGER.trace("Iniciando proceso de firma mediante PKCS11...");
							selectPkcs11();
						}
						// Returns whether or not the switch happened, so a DNIe batch never
						// reaches the system-store signing call below.
						return;
					}
					// Iniciar firma
					iniciarFirma(stage);
				}
			}
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}
	}

	/**
	 * Asks whether to use a PKCS12 file, with a different question when the shared data marks
	 * PKCS11 as expired. The cancel flag is checked after that question and again after the file
	 * chooser, and the PIN dialog then supplies the file password before certificates are loaded.
	 */
	private void selectPkcs12() throws Exception {

		LOGGER.trace("Usando PKCS12...");
		// Seleccionar KeyStore
		IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.PKCS12);
		// Crear stage
		Stage stage = stageUtils.createStage();
		try {
			if (IdazkiDelegadoData.getInstance().isPkcs11Caducado()) {
				DialogUtils.showCustomDialog(DialogMessage.PKCS12_QUESTION_EXPIRED, Alert.AlertType.CONFIRMATION, stage);
			} else {
				DialogUtils.showCustomDialog(DialogMessage.PKCS12_QUESTION, Alert.AlertType.CONFIRMATION, stage);
			}
			if (!IdazkiDelegadoData.getInstance().isBotonCancelarClicked()) {
				// Seleccionar el fichero PKCS12
				Pkcs12FileChooserDialogStarter pkcs12FileChooserDialogStarter = new Pkcs12FileChooserDialogStarter();
				pkcs12FileChooserDialogStarter.start(stage);
				if (!IdazkiDelegadoData.getInstance().isBotonCancelarClicked()) {
					// Obtener el password y cargar la lista de certificados
					pinDialogStarter = new PinDialogStarter();
					pinDialogStarter.start(stage);
					// Mostrar diálogo seleccionar certificado
					cargaCertificadoStarter = new CargaCertificadoStarter();
					cargaCertificadoStarter.start(stage);
					// Mostrar dialogo selección certificado
					if (!CertificadoViewModel.getInstance().getCertificadoObservableList().isEmpty()) {
						// Mostrar dialogo selección certificado
						seleccionCertificadoStarter = new SeleccionCertificadoStarter();
						// Unlike the other mechanisms, the selection dialog always opens here,
						// even when the file holds a single certificate.
						seleccionCertificadoStarter.start(stage);
						// Iniciar firma
						if (IdazkiDelegadoData.getInstance().getStage() == null) {
							initProcesoFirma(stage);
						}
					} else {
						// An empty list is turned into the stored exception if one exists;
						// otherwise the user is told there are no certificates.
						Throwable exception = IdazkiDelegadoData.getInstance().getException();
						if (exception != null) {
							if (exception instanceof IncorrectPasswordException) {
								throw new IncorrectPasswordException(exception);
							} else {
								throw new Exception(exception);
							}
						} else {
							DialogUtils.showCustomDialog(DialogMessage.NO_CERTIFICATES, Alert.AlertType.CONFIRMATION, stage);
						}
					}
				}
			}
		} catch (IncorrectPasswordException e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.INCORRECT_PKCS12_PASSWORD, Alert.AlertType.CONFIRMATION, stage);
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}

	}
	

	/**
	 * Never returns normally. If the signing starter leaves no exception in the shared data,
	 * JavaFX and the JVM exit with status 0; otherwise the stored exception is rethrown wrapped,
	 * for the caller's catch to report.
	 */
	public void initProcesoFirma(Stage stage) throws Exception {
		procesoFirmaStarter = new ProcesoFirmaStarter();
		// The window is taken off always-on-top before the signing process starts on it.
		stage.setAlwaysOnTop(false);
		procesoFirmaStarter.start(stage);
		Throwable exception = IdazkiDelegadoData.getInstance().getException();
		if (exception == null) {
			Platform.exit();
			System.exit(0);
		} else {
			throw new Exception(exception);
		}
	}

	/**
	 * Falls back to the PIN dialog when there is no cache file or the PIN session has expired.
	 * Otherwise the Base64-decoded "password" property keys a CifradoUtils instance that decrypts
	 * the "pin" property into the shared password. A decryption failure raises the jasypt
	 * exception that callers handle by deleting the cache.
	 */
	private void cargarPinCacheado(Stage stage) throws Exception {
		// Obtener PIN guardado si procede
		Properties cacheProperty = ConfigurationUtils.loadCachePropertyFile();
		if (cacheProperty == null) {
			pinDialogStarter = new PinDialogStarter();
			pinDialogStarter.start(stage);
		} else {
			if (ConfigurationUtils.isPinSessionExpired()) {
				pinDialogStarter = new PinDialogStarter();
				pinDialogStarter.start(stage);
			} else {
				// Obtener password e iniciar firma
				String userPass = new String(Base64.getDecoder().decode(cacheProperty.getProperty("password")));
				CifradoUtils cifradoUtils = new CifradoUtils(userPass);
				IdazkiDelegadoData.getInstance().setPassword(cifradoUtils.decrypt(cacheProperty.getProperty("pin")));
			}
		}
	}

	/**
	 * With exactly one certificate, the first two branches set it the same way, so the
	 * dlgcertsel-selectfirst value does not change the outcome. With any other count the selection
	 * dialog opens and the starter records the choice in the shared data.
	 */
	private void seleccionarCertificado(Stage stage) throws Exception {
		String selectFirstCertificate = ConfigurationUtils.loadProperties().getProperty("dlgcertsel-selectfirst");
		if ("true".equals(selectFirstCertificate) && CertificadoViewModel.getInstance().getCertificadoObservableList().size() == 1){
			// Si el flag selectFirstCertificate esta activado y solo tenemos 1 certificado seteamos el certificado automaticamente
			Certificado certificado = CertificadoViewModel.getInstance().getCertificadoObservableList().get(0);
			IdazkiDelegadoData.getInstance().setCertificado(certificado);
		}
		else if (CertificadoViewModel.getInstance().getCertificadoObservableList().size() == 1){
			// Si el flag selectFirstCertificate esta desactivado y solo tenemos 1 certificado seteamos el certificado automaticamente
			Certificado certificado = CertificadoViewModel.getInstance().getCertificadoObservableList().get(0);
			IdazkiDelegadoData.getInstance().setCertificado(certificado);
		} else {
			seleccionCertificadoStarter = new SeleccionCertificadoStarter();
			seleccionCertificadoStarter.start(stage);
		}
	}
	
	/**
	 * Applies the same single-certificate rule as seleccionarCertificado, but opens the Windows
	 * PKCS11 selection dialog for other counts.
	 */
	private void seleccionarCertificadoPkcs11Windows(Stage stage) throws Exception {
		String selectFirstCertificate = ConfigurationUtils.loadProperties().getProperty("dlgcertsel-selectfirst");
		if ("true".equals(selectFirstCertificate) && CertificadoViewModel.getInstance().getCertificadoObservableList().size() == 1){
			// Si el flag selectFirstCertificate esta activado y solo tenemos 1 certificado seteamos el certificado automaticamente
			Certificado certificado = CertificadoViewModel.getInstance().getCertificadoObservableList().get(0);
			IdazkiDelegadoData.getInstance().setCertificado(certificado);
		}
		else if (CertificadoViewModel.getInstance().getCertificadoObservableList().size() == 1){
			// Si el flag selectFirstCertificate esta desactivado y solo tenemos 1 certificado seteamos el certificado automaticamente
			Certificado certificado = CertificadoViewModel.getInstance().getCertificadoObservableList().get(0);
			IdazkiDelegadoData.getInstance().setCertificado(certificado);
		} else {
			seleccionCertificadoPkcs11WindowsStarter = new SeleccionCertificadoPkcs11WindowsStarter();
			seleccionCertificadoPkcs11WindowsStarter.start(stage);
		}
	}

	/**
	 * Signing starts only when the shared data holds no stage; otherwise this call does nothing.
	 */
	private void iniciarFirma(Stage stage) throws Exception {
		if (IdazkiDelegadoData.getInstance().getStage() == null) {
			// Iniciar firma
			initProcesoFirma(stage);
			// Vaciamos la lista de certificados
			CertificadoViewModel.getInstance().getCertificadoObservableList().clear();
		}
	}
	
	/**
	 * Chooses the dialog by searching the stack trace for the standard PKCS#11 return codes:
	 * CKR_PIN_INCORRECT gives the wrong-PIN dialog, CKR_PIN_LOCKED the locked-card dialog, and
	 * anything else the generic error.
	 */
	private void mostrarErrorPantalla(String stackTrace, Stage stage) throws Exception {
		if (LogUtils.checkTraceCause(stackTrace, "CKR_PIN_INCORRECT")) {
			LOGGER.trace("PIN incorrecto !!!");
			DialogUtils.showCustomDialog(DialogMessage.INCORRECT_PASSWORD, Alert.AlertType.CONFIRMATION, stage);
		} else if (LogUtils.checkTraceCause(stackTrace, "CKR_PIN_LOCKED")) {
			LOGGER.trace("Tarjeta bloqueada !!!");
			DialogUtils.showCustomDialog(DialogMessage.LOCKED_PASSWORD, Alert.AlertType.CONFIRMATION, stage);
		} else {
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}
	}
	
	/**
	 * Uses the same stage guard as iniciarFirma before asking for the PIN and signing on the card.
	 */
	private void pedirPinFirmarPkcs11Windows() throws Exception {
		if (IdazkiDelegadoData.getInstance().getStage() == null) {
			initPedirPinFirmarPkcs11Windows();
			CertificadoViewModel.getInstance().getCertificadoObservableList().clear();
		}
	}
	
	/**
	 * Runs on a new stage after a certificate was chosen from the MSCAPI list. It switches the
	 * factory to PKCS11, gets the PIN from the cache or a dialog, reloads the store with it and
	 * signs.
	 */
	public void initPedirPinFirmarPkcs11Windows() throws Exception {
		// Crear stage
		Stage stage = stageUtils.createStage();
		try {
			IdazkiKeyStoreFactory.getInstance().selectKeyStore(KeyStoreType.PKCS11);
			if (IdazkiDelegadoData.getInstance().getPkcs11Inicializado()){
				// Obtener PIN guardado si procede
				if (ConfigurationUtils.isPinCacheEnabled()) {
					cargarPinCacheado(stage);
				} else {
					pinDialogPkcs11WindowsStarter = new PinDialogPkcs11WindowsStarter();
					pinDialogPkcs11WindowsStarter.start(stage);
				}
				// The entry at index 0 of the factory list is dropped before reloading; this
				// expects the MSCAPI store registered in selectPkcs11Windows to be first, so it is
				// not loaded again with the PIN.
				IdazkiDelegadoData.getInstance().setMscapiInicializado(false);
				IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList().remove(0);
				// Obtener password y recargar KeyStore
				CharSequence password = IdazkiDelegadoData.getInstance().getPassword();
				IdazkiKeyStoreFactory.getInstance().loadKeyStore(password);
				// Iniciar firma
				initProcesoFirma(stage);
			}
		} catch (IncorrectPasswordException | EncryptionOperationNotPossibleException e) {
			// Handled as in selectPkcs11Windows: the cache file is deleted and the dialog is
			// chosen from the PKCS#11 code in the trace.
			String stackTrace = LogUtils.printStackTrace(e);
			LOGGER.error(stackTrace);
			ConfigurationUtils.deleteCachePropertyFile();
			mostrarErrorPantalla(stackTrace, stage);
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
		}
	}

}
