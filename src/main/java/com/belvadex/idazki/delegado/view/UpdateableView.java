/*
 * Offers an optional update: the user can open the update page and quit, or continue and simply
 * close this window. FXMLLoader injects the fields, then calls initialize, which adjusts the
 * button positions, loads the header and wires the handlers. setHostServices must be called before
 * the update button is used.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.SystemUtils;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateableView {
    private static Logger logger = LogManager.getLogger(UpdateableView.class);

    private HostServices hostServices;

    @FXML
    private VBox root;

    @FXML
    private ImageView header;

    @FXML
    private Button botonContinuar;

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
        // Outside Windows the two buttons are moved to x positions 70 and 230, replacing the
        // positions set by the FXML layout.
        if (!SystemUtils.getInstance().isWindows()) {
            botonActualizar.setLayoutX(70);
            botonContinuar.setLayoutX(230);
        }

        header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));

        botonActualizar.setOnAction((ActionEvent event) -> botonActualizarClick());
        botonContinuar.setOnAction((ActionEvent event) -> botonContinuarClick());
    }

    /**
     * Follows the same order as TooOldView: the browser opens first, then ERR_UPDATED is sent and
     * the application exits. An exception from sendError is only logged, and the application keeps
     * running.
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

    private void botonContinuarClick() {
        // Closes only this window; unlike the update path it sends no error and does not exit
        // here.
        Stage stage = (Stage) root.getScene().getWindow();
        stage.close();
    }
}
