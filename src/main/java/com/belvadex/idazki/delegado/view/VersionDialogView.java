/*
 * Shows a dialog with the application version, the operating system and a 32 or 64 label in both
 * Spanish and Basque, and ends the application when accepted. initialize fills the
 * versionDialogView.label pattern from each bundle with the same three values. It then places both
 * results into an HTML template that the WebView renders.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.utils.Constantes;
import com.belvadex.idazki.delegado.utils.MessagesUtils;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VersionDialogView {
    private static Logger logger = LogManager.getLogger(VersionDialogView.class);

    @FXML
    private WebView webView;

    @FXML
    private VBox root;

    @FXML
    private ImageView header;

    @FXML
    private Image image;

    @FXML
    private Button botonAceptar;

    // Controller

    @FXML
    void initialize() throws Exception {
        header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));

        final String version = Constantes.IDAZKI_VERSION;
        String sistema = System.getProperty("os.name");
        String arquitectura = "";

        // Architecture is reported as 64 for any os.name containing OS X. Elsewhere only an
        // os.arch of x86 or i386 gives 32, so amd64 or aarch64 give 64.
        boolean isMac = sistema.contains("OS X");
        if (isMac) {
            arquitectura = "64";
        }
        else {
            arquitectura = "x86".equals(System.getProperty("os.arch")) || "i386".equals(System.getProperty("os.arch")) ? "32" : "64";
        }

        String labelEs = MessageFormat.format(MessagesUtils.getResourceBundle("es").getString("versionDialogView.label"), version, sistema, arquitectura);
        String labelEu = MessageFormat.format(MessagesUtils.getResourceBundle("eu").getString("versionDialogView.label"), version, sistema, arquitectura);

        // resourceToString closes the resource once read.
        String html = IOUtils.resourceToString(
                "/com/belvadex/idazki/delegado/view/html/versionDialogLabel.html",
                StandardCharsets.UTF_8
        );
        // The template is itself a MessageFormat pattern, so {0} takes the Spanish label and {1}
        // the Basque one. Any single quote in the HTML is read as quoting rather than printed.
        html = MessageFormat.format(html, labelEs, labelEu);
        webView.getEngine().loadContent(html);

        botonAceptar.setOnAction((ActionEvent event) -> botonAceptarClick());
    }

    private void botonAceptarClick() {
        logger.trace("Saliendo...");

        // Accepting ends the whole JVM, not just this dialog.
        Platform.exit();
        System.exit(0);
    }
}
