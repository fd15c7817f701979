/*
 * Controller for a PIN dialog. Accept comes from the button or from Enter via
 * botonAceptarListener. It saves the typed characters as the password in IdazkiDelegadoData. When
 * ConfigurationUtils.isPinCacheEnabled is true, it also encrypts the PIN with a freshly generated
 * password and hands both to createCachePropertyFile. It then closes the window. Cancel sends
 * ERR_CANCELEDBYUSER and calls mostrarCanceladoStage with this window.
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
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PinDialogView {
	private static Logger logger = LogManager.getLogger(PinDialogView.class);
	
	@FXML private VBox root;
	@FXML private ImageView header;
	@FXML private Image image;
	@FXML private Button botonAceptar;
	@FXML private Button botonCancelar;
	@FXML private PasswordField pin;

	@FXML
    void initialize() throws Exception {
		
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		
		// Accept may throw, so the button handler catches the exception and logs it at error
		// level.
		botonAceptar.setOnAction(e -> {
										try {
											botonAceptarClick();
										} catch (Exception e1) {
											logger.error(LogUtils.printStackTrace(e1));
										}
									});		
		
		botonCancelar.setOnAction(e -> botonCancelarClick());
    }
 
	private void botonAceptarClick() throws Exception{
		StageUtils stageUtils = new StageUtils();
		
		CharSequence charSequence = pin.getCharacters();
		IdazkiDelegadoData.getInstance().setPassword(charSequence);
		// The password is already stored at this point. A failure in encryption or in writing the
		// cache file propagates and leaves the dialog open.
		if(ConfigurationUtils.isPinCacheEnabled()){
			String password = CifradoUtils.generatePassword();
			CifradoUtils cifradoUtils = new CifradoUtils(password);
			String encryptedPin = cifradoUtils.encrypt(charSequence.toString());
			ConfigurationUtils.createCachePropertyFile(encryptedPin, password);
		}
		// Closing comes after every other step, so any failure above keeps the window visible.
		stageUtils.cerrarStage(root.getScene().getWindow());
	}
	
	private void botonCancelarClick() {
		try {
			StageUtils stageUtils = new StageUtils();
			TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			logger.error(LogUtils.printStackTrace(e));
		}
	}
	
	/**
	 * Key handler not set up in initialize. Only Enter counts; errors are logged at trace level.
	 */
	public void botonAceptarListener(KeyEvent event){
		try {
			if(event.getCode() == KeyCode.ENTER){
				botonAceptarClick();
			}
		} catch (Exception e) {
			logger.trace("Error en el listener: " + LogUtils.printStackTrace(e));
		}
	}
}
