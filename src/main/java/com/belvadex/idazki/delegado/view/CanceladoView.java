/*
 * Controller for a screen with a header image and one button that ends the whole application.
 * initialize runs after FXML injection, sets the header image from the classpath and wires the
 * button.
 */
package com.belvadex.idazki.delegado.view;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CanceladoView {
	private static Logger logger = LogManager.getLogger(CanceladoView.class);
	
	@FXML private VBox root;
	@FXML private ImageView header;
	@FXML private Image image;
	@FXML private Label labelCancelado;
	@FXML private Button botonAceptar;

	@FXML
    void initialize() throws Exception {
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		botonAceptar.setOnAction(e -> botonAceptarClick());
    }
	
	/**
	 * Platform.exit stops the JavaFX runtime, and System.exit(0) then ends the JVM with status 0
	 * even if other threads are still running.
	 */
	private void botonAceptarClick(){
		logger.trace("Saliendo...");
		Platform.exit();
		System.exit(0);
	}
}
