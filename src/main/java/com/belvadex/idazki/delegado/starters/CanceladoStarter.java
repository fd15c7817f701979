/*
 * Loads the cancellation view from its FXML with the shared message bundle and shows it in the
 * given stage as a fixed-size window with the configured title and the application icon.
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

/**
 * Cancelado Starter.
 *
 */
public class CanceladoStarter extends Application {

	/**
	 * Prepara el objeto Stage.
	 * 
	 * @param stage Stage
	 * @throws Exception Exception
	 */
	public void start(Stage stage) throws Exception {
		URL fxmlPage = CanceladoStarter.class.getResource("/com/belvadex/idazki/delegado/view/CanceladoView.fxml");
		// The bundle fills in the %key texts inside the FXML, so every key the view uses must
		// exist in it or loading fails.
		Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
		Scene s = new Scene(retorno);
		stage.setResizable(false);
		stage.setTitle(ConfigurationUtils.getTitle());
		stage.getIcons().add(new Image (CanceladoStarter.class.getResourceAsStream ("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
		stage.setScene(s);
		// Unlike the starters that call showAndWait, show() returns at once, so start ends while
		// the window is still open.
		stage.show();		
	}

}
