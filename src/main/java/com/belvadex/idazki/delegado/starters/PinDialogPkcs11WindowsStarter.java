/*
 * Loads the PinDialogPkcs11WindowsView FXML with the shared message bundle into the given stage,
 * makes it fixed-size with the configured title and icon, and waits until it closes.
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

public class PinDialogPkcs11WindowsStarter extends Application {
    public void start (Stage stage) throws Exception {
        URL fxmlPage = PinDialogPkcs11WindowsStarter.class
                .getResource("/com/belvadex/idazki/delegado/view/PinDialogPkcs11WindowsView.fxml");
        Parent retorno = FXMLLoader.load(fxmlPage, MessagesUtils.getInstance());
        Scene s = new Scene(retorno);
        stage.setResizable(false);
        stage.setTitle(ConfigurationUtils.getTitle());
        stage.getIcons().add(new Image(
                PinDialogPkcs11WindowsStarter.class.getResourceAsStream("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setScene(s);
        // showAndWait holds the caller until the window closes, so anything entered there is ready
        // when start returns; it cannot be used on the primary stage.
        stage.showAndWait();
    }

}
