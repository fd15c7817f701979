/*
 * Loads the SeleccionCertificadoView FXML, resolving its texts from the shared message bundle, and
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

public class SeleccionCertificadoStarter extends Application {

    public void start(Stage stage) throws Exception {
        URL fxmlPage = SeleccionCertificadoStarter.class.getResource("/com/belvadex/idazki/delegado/view/SeleccionCertificadoView.fxml");
        Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
        Scene s = new Scene(retorno);
        stage.setResizable(false);
        stage.setTitle(ConfigurationUtils.getTitle());
        stage.getIcons().add(new Image(SeleccionCertificadoStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setScene(s);
        // Blocks until the window closes, so the caller resumes only after the selection view is
        // finished; it cannot run on the primary stage.
        stage.showAndWait();
    }

}
