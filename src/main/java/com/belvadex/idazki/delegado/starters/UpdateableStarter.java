/*
 * JavaFX entry point that loads the UpdateableView FXML with the MessagesUtils bundle, hands its
 * controller the HostServices and shows the result on the primary stage until it is closed.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.view.SeleccionCertificadoView;
import com.belvadex.idazki.delegado.view.UpdateableView;

import java.net.URL;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class UpdateableStarter extends Application {
	
	@Override
	public void start(Stage stage) throws Exception {
		URL viewLocation = SeleccionCertificadoView.class.getResource("/com/belvadex/idazki/delegado/view/UpdateableView.fxml");
		FXMLLoader loader = new FXMLLoader(viewLocation, MessagesUtils.getInstance());
		Parent root = loader.load();
		UpdateableView controller = loader.<UpdateableView>getController();
		// HostServices come from this Application instance, so the controller can only get them
		// here, and they are set before the stage is shown.
		controller.setHostServices(getHostServices());
		Scene scene = new Scene(root);
		stage.setResizable(false);
		stage.setTitle(ConfigurationUtils.getTitle());
		stage.getIcons().add(new Image(SeleccionCertificadoView.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
		stage.setScene(scene);
		// showAndWait blocks until the window is closed.
		stage.showAndWait();
	}

}
