/*
 * Loads the DetalleCertificadoView FXML with the shared message bundle and shows it in the given
 * stage as a fixed-size titled window with the application icon.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;

import java.net.URL;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class DetalleCertificadoStarter extends Application {

	public void start(Stage stage) throws Exception {
		URL fxmlPage = DetalleCertificadoStarter.class.getResource("/com/belvadex/idazki/delegado/view/DetalleCertificadoView.fxml");
		Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
		Scene s = new Scene(retorno);
		stage.setResizable(false);
		stage.setTitle(ConfigurationUtils.getTitle());
		stage.getIcons().add(new Image (DetalleCertificadoStarter.class.getResourceAsStream ("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
		stage.setScene(s);
		// show() returns immediately, so start finishes while the detail window stays open and the
		// caller is not blocked.
		stage.show();
	}
	
}
