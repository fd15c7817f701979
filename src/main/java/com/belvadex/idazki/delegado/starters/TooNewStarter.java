/*
 * JavaFX entry point that loads the TooNewView FXML with the MessagesUtils bundle and shows it on
 * the primary stage, fixed-size, with the application title and icon.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.view.SeleccionCertificadoView;

import java.net.URL;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class TooNewStarter extends Application {
	
	@Override
	public void start(Stage stage) throws Exception {
		URL viewLocation = SeleccionCertificadoView.class.getResource("/com/belvadex/idazki/delegado/view/TooNewView.fxml");
		// The bundle lets the FXML resolve its translated texts by key.
		Parent root = FXMLLoader.load(viewLocation, MessagesUtils.getInstance());
		Scene scene = new Scene(root);
		stage.setResizable(false);
		stage.setTitle(ConfigurationUtils.getTitle());
		stage.getIcons().add(new Image(SeleccionCertificadoView.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
		stage.setScene(scene);
		// showAndWait blocks until the user closes the window, so start returns only after that.
		stage.showAndWait();
	}

}
