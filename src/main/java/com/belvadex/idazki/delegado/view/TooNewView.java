/*
 * Controller for a window with only a cancel button: cancelling reports ERR_CANCELEDBYUSER and
 * shows the cancelled window.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;
import com.belvadex.idazki.delegado.utils.SystemUtils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TooNewView {

	private static Logger logger = LogManager.getLogger(TooNewView.class);

	@FXML
	private VBox root;

	@FXML
	private ImageView header;

	@FXML
	private Button botonCancelar;

	@FXML
	void initialize() {
		// Wherever isWindows is false, the cancel button is moved to x = 200.
		if (!SystemUtils.getInstance().isWindows()) {
			botonCancelar.setLayoutX(200);
		}

		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		botonCancelar.setOnAction(event -> botonCancelarClick());
	}

	private void botonCancelarClick() {
		try {
			StageUtils stageUtils = new StageUtils();
            // The error is sent before the cancelled window is shown; if sending throws, that
            // window is skipped and the failure is only logged.
            TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");

			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			logger.error(LogUtils.printStackTrace(e));
		}
	}
}
