/*
 * Loads the CargaCertificadoView FXML, resolving its texts from the shared message bundle, and
 * shows it as a fixed-size titled window with the application icon.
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
 * Clase que carga certificado.
 *
 */
public class CargaCertificadoStarter extends Application {

    public void start(Stage stage) throws Exception {
        URL fxmlPage = CargaCertificadoStarter.class.getResource("/com/belvadex/idazki/delegado/view/CargaCertificadoView.fxml");
        Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
        Scene s = new Scene(retorno);
        stage.setResizable(false);
        stage.setTitle(ConfigurationUtils.getTitle());
        stage.getIcons().add(new Image(CargaCertificadoStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setScene(s);
        // Blocks until the user closes the window, so the caller continues only after the view is
        // done; the stage must not be the JavaFX primary stage.
        stage.showAndWait();
    }

}
