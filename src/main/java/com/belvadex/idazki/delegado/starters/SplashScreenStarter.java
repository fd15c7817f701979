/*
 * JavaFX entry point that loads the splash FXML without a message bundle and shows it in a
 * fixed-size window titled from ConfigurationUtils and given the application icon.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.utils.ConfigurationUtils;

import java.net.URL;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class SplashScreenStarter extends Application{
	
	public SplashScreenStarter () {
		
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		URL viewLocation = SplashScreenStarter.class.getResource("/com/belvadex/idazki/delegado/view/SplashScreenView.fxml");
		Parent root = FXMLLoader.load(viewLocation);
		Scene scene = new Scene(root);
		// A new decorated Stage is built instead of using the primaryStage passed in, so
		// primaryStage is never configured or shown.
		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setResizable(false);
		stage.setTitle(ConfigurationUtils.getTitle());
		stage.getIcons().add(new Image(SplashScreenStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
		stage.setScene(scene);
		// La ventana de carga no se puede cerrar por el usuario
		stage.setOnCloseRequest((WindowEvent e) -> e.consume());
		// show returns at once instead of blocking, so start ends while the loading window stays
		// open.
		stage.show();
	}
}
