/*
 * Loads the ProcesoFirmaView FXML with the shared message bundle into the given stage as a
 * fixed-size window with the configured title and icon, and waits until it is closed.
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
 * Clase que lanza proceso de firma.
 *
 */
public class ProcesoFirmaStarter extends Application{

    public void start(Stage stage) throws Exception {
        URL fxmlPage = ProcesoFirmaStarter.class.getResource("/com/belvadex/idazki/delegado/view/ProcesoFirmaView.fxml");
        Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
        Scene s = new Scene(retorno);
        stage.setResizable(false);
        stage.setTitle(ConfigurationUtils.getTitle());
        stage.getIcons().add(new Image(ProcesoFirmaStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setScene(s);
        // The caller stays blocked here until the window closes; JavaFX rejects showAndWait on the
        // primary stage, so a secondary stage is needed.
        stage.showAndWait();
    }

}
