/*
 * Shows a given Alert modally from its constructor and acts on which of its first two button types
 * was chosen. The DialogMessage decides what accepting means. For the two PKCS12 questions, accept
 * clears the cancel flag in IdazkiDelegadoData and closes the alert. For any other message it
 * reports ERR_APP_INTERNAL and ends the application. Cancel reports ERR_CANCELEDBYUSER, calls
 * mostrarCanceladoStage and sets the flag.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomDialogView {
	private static Logger logger = LogManager.getLogger(CustomDialogView.class);
	
	private DialogMessage msg;
	
	public CustomDialogView(Alert newAlert, Stage stage, DialogMessage msg) throws Exception {		
		
		this.msg = msg;
		
		Optional<ButtonType> result = newAlert.showAndWait();
		// Buttons are matched by identity and position: index 0 counts as accept, index 1 as
		// cancel, and any other choice leads to no action.
		if (result.get() == newAlert.getButtonTypes().get(0)){
		    botonAceptarClick(newAlert);
		}else if(result.get() == newAlert.getButtonTypes().get(1)){
			botonCancelarClick(newAlert);
		}
	}
	
	private void botonAceptarClick(Alert newAlert) throws Exception{		
		
		IdazkiDelegadoData.getInstance().setBotonCancelarClicked(false);
		switch (msg) {
			case PKCS12_QUESTION:
			case PKCS12_QUESTION_EXPIRED:
				newAlert.close();
				break;
			default:
				TransactionManager.getInstance().sendError("ERR_APP_INTERNAL");
				newAlert.close();
				logger.trace("Saliendo...");
				Platform.exit();
				System.exit(0);
				break;
		}
	}
	
	/**
	 * The cancel flag is set only after sendError and mostrarCanceladoStage both return. If either
	 * throws, the exception is logged and the flag keeps its earlier value.
	 */
	private void botonCancelarClick(Alert newAlert) {
		
		StageUtils stageUtils = new StageUtils();		
		
		try {
			TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
			stageUtils.mostrarCanceladoStage();
			IdazkiDelegadoData.getInstance().setBotonCancelarClicked(true);
		} catch (Exception e) {
			logger.error(LogUtils.printStackTrace(e));
		}
	}
}
