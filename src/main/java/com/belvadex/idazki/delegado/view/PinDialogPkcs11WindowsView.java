/*
 * Controller for a PIN dialog that also shows the alias of the certificate stored in
 * IdazkiDelegadoData. Accept works through the button or the Enter key via botonAceptarListener.
 * It stores the typed characters as the password in IdazkiDelegadoData. If ConfigurationUtils
 * reports pin caching enabled, it also encrypts the PIN with a newly generated password and passes
 * both to createCachePropertyFile. Then the window closes. Cancel reports ERR_CANCELEDBYUSER and
 * calls mostrarCanceladoStage.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.CifradoUtils;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PinDialogPkcs11WindowsView {
	
	private final static Logger LOGGER = LogManager.getLogger(PinDialogPkcs11WindowsView.class);
	
	@FXML private VBox root;
	@FXML private ImageView header;
	@FXML private Image image;
	@FXML private Button botonAceptar;
	@FXML private Button botonCancelar;
	@FXML private PasswordField pin;
	@FXML private Label aliasCertificado;

	@FXML
    void initialize() throws Exception {
		
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		
		// A failure during accept is logged at error level here. The Enter key path logs the same
		// failure only at trace level.
		botonAceptar.setOnAction(e -> {
										try {
											botonAceptarClick();
										} catch (Exception e1) {
											LOGGER.error(LogUtils.printStackTrace(e1));
										}
									});		
		
		botonCancelar.setOnAction(e -> botonCancelarClick());
		
		// A certificate must already be stored in IdazkiDelegadoData, because its alias is read
		// while the FXML loads.
		aliasCertificado.setText(IdazkiDelegadoData.getInstance().getCertificado().getAlias());
    }
 
	private void botonAceptarClick() throws Exception{
		StageUtils stageUtils = new StageUtils();
		
		CharSequence charSequence = pin.getCharacters();
		IdazkiDelegadoData.getInstance().setPassword(charSequence);
		// The password is set before the cache step. If encryption or the file write throws, the
		// window stays open but the password is already stored.
		if(ConfigurationUtils.isPinCacheEnabled()){
			String password = CifradoUtils.generatePassword();
			CifradoUtils cifradoUtils = new CifradoUtils(password);
			String encryptedPin = cifradoUtils.encrypt(charSequence.toString());
			ConfigurationUtils.createCachePropertyFile(encryptedPin, password);
		}
		// The window closes last, and only after the PIN and any cache file are handled.
		stageUtils.cerrarStage(root.getScene().getWindow());
	}
	
	private void botonCancelarClick() {
		try {
			StageUtils stageUtils = new StageUtils();
			TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}
	
	/**
	 * Not wired in initialize. Only the Enter key triggers accept and other keys are ignored.
	 * Failures reach the log only at trace level.
	 */
	public void botonAceptarListener(KeyEvent event){
		try {
			if(event.getCode() == KeyCode.ENTER){
				botonAceptarClick();
			}
		} catch (Exception e) {
			LOGGER.trace("Error en el listener: " + LogUtils.printStackTrace(e));
		}
	}
}
