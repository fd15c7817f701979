/*
 * Loads the CargaCertificadoPkcs11WindowsView FXML with the shared message bundle into the given
 * stage, makes it fixed-size with the configured title and icon, and waits until the window
 * closes.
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

public class CargaCertificadoPkcs11WindowsStarter extends Application {
    public void start(Stage stage) throws Exception {
        URL fxmlPage = CargaCertificadoPkcs11WindowsStarter.class
                .getResource("/com/belvadex/idazki/delegado/view/CargaCertificadoPkcs11WindowsView.fxml");
        Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
        Scene s = new Scene(retorno);
        stage.setResizable(false);
        stage.setTitle(ConfigurationUtils.getTitle());
        stage.getIcons().add(new Image(
                CargaCertificadoPkcs11WindowsStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setScene(s);
        // showAndWait blocks the caller until the window is closed; JavaFX rejects it on the
        // primary stage, so the stage passed in must be a secondary one.
        stage.showAndWait();
    }
}
