/*
 * Shows a screen telling the user the installed version is too old and offering to update or
 * cancel. FXMLLoader injects the @FXML fields, then calls initialize, which loads the header image
 * and wires both buttons. setHostServices must be called before the update button is pressed,
 * because its handler opens the update URL through those services.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;
import com.belvadex.idazki.delegado.utils.SystemUtils;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TooOldView {
    private static Logger logger = LogManager.getLogger(TooOldView.class);

    private HostServices hostServices;

    @FXML
    private VBox root;

    @FXML
    private ImageView header;

    @FXML
    private Button botonCancelar;

    @FXML
    private Button botonActualizar;

    // For showDocument in the default browser
    public HostServices getHostServices() {
        return hostServices;
    }

    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    // Controlador

    @FXML
    void initialize() {
        header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));

        botonActualizar.setOnAction((ActionEvent event) -> botonActualizarClick());
        botonCancelar.setOnAction((ActionEvent event) -> botonCancelarClick());
    }

    /**
     * Opens the update page before reporting ERR_UPDATED and exiting, so the browser request is
     * made while the application still runs. If sendError throws, the exception is logged, both
     * exit calls are skipped and the window stays open.
     */
    private void botonActualizarClick() {
        String url = SystemUtils.getInstance().obtenerURLActualizacion();
        hostServices.showDocument(url);

        try {
            TransactionManager.getInstance().sendError("ERR_UPDATED");

            Platform.exit();
            System.exit(0);
        }
        catch (Exception e) {
            logger.error(LogUtils.printStackTrace(e));
        }
    }

    private void botonCancelarClick() {
        try {
            StageUtils stageUtils = new StageUtils();
            // The error is sent before the cancelled screen is shown, and this view's window is
            // passed to mostrarCanceladoStage.
            TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
            stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
        }
        catch (Exception e) {
            logger.error(LogUtils.printStackTrace(e));
        }
    }
}
