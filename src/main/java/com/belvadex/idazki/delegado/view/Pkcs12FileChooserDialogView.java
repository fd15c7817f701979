/*
 * Reads the outcome of a file chooser given to the constructor: a null file counts as cancel,
 * anything else as accept. Accept clears the cancel flag and stores the file in
 * IdazkiDelegadoData. Cancel reports ERR_CANCELEDBYUSER, calls mostrarCanceladoStage and sets the
 * flag.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pkcs12FileChooserDialogView {
	private static Logger logger = LogManager.getLogger(Pkcs12FileChooserDialogView.class);
	
	/**
	 * All work happens during construction, so callers read the result from IdazkiDelegadoData
	 * afterwards.
	 */
	public Pkcs12FileChooserDialogView(File file) throws Exception {
		
		if(file == null)
			botonCancelarClick();
		else
			botonAceptarClick(file);
	}
	
	private void botonAceptarClick(File file) throws Exception{
		IdazkiDelegadoData.getInstance().setBotonCancelarClicked(false);
		IdazkiDelegadoData.getInstance().setFile(file);
	}
	
	private void botonCancelarClick() {
		
		StageUtils stageUtils = new StageUtils();		
		
		try {
			TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
			stageUtils.mostrarCanceladoStage();
			// Set only if the calls above succeed; otherwise the error is logged and the flag
			// stays as it was.
			IdazkiDelegadoData.getInstance().setBotonCancelarClicked(true);
		} catch (Exception e) {
			logger.error(LogUtils.printStackTrace(e));
		}
	}
}
