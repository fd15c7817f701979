/*
 * Shows the splash image and, on a background thread, prepares the program before the first real
 * window. When the shared data says arguments were given, the thread loads the truststore and
 * fetches version info and the configured language from the server. It then closes the splash on
 * the JavaFX thread and runs IdazkiDelegadoService.execute. Without arguments, it opens the
 * version dialog instead. A failure while preparing is stored in the shared data, and
 * cerrarVentana shows a connection or generic error dialog for it.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.enumeration.ProcessLocations;
import com.belvadex.idazki.delegado.model.Configuration;
import com.belvadex.idazki.delegado.model.Versions;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.service.IdazkiDelegadoService;
import com.belvadex.idazki.delegado.starters.VersionDialogStarter;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.DialogUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SplashScreenView {

	private static final Logger LOGGER = LogManager.getLogger(SplashScreenView.class);

	@FXML
	private AnchorPane root;

	@FXML
	private ImageView header;

	@FXML
	void initialize() {

		// The image is loaded at 567 by 354 pixels without keeping its aspect ratio, with smooth
		// scaling, and drawn once without repeating.
		BackgroundImage background = new BackgroundImage(
				new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktop.png", 567, 354, false,
						true),
				BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT,
				BackgroundSize.DEFAULT);

		root.setBackground(new Background(background));

		// Started from initialize so the server calls block this thread, not the JavaFX thread.
		new SplashScreen().start();
	}

	class SplashScreen extends Thread {

		/**
		 * Read when the thread object is created in initialize, and used both for the loading step
		 * and for choosing the next window.
		 */
		Boolean hasArgs = IdazkiDelegadoData.getInstance().getHasArgs();

		public void run() {
			try {

				// The truststore is loaded before the two server calls; an exception from any of
				// the three skips straight to the catch, and no next window opens.
				if (hasArgs) {
					ConfigurationUtils.loadTruststore();
					getVersions();
					getLang();
				}

				// Window changes are queued on the JavaFX thread; failures there are logged and
				// end the program with status 0, never reaching cerrarVentana.
				Platform.runLater(new Runnable() {
					public void run() {
						StageUtils stageUtils = new StageUtils();
						stageUtils.cerrarStage(root.getScene().getWindow());
						try {

							if (hasArgs) {
								IdazkiDelegadoService idazkiDelegadoService = new IdazkiDelegadoService();
								idazkiDelegadoService.execute();
							} else {
								VersionDialogStarter versionDialogStarter = new VersionDialogStarter();
								versionDialogStarter.start(stageUtils.createStage());
							}

						} catch (Exception e) {
							LOGGER.error(LogUtils.printStackTrace(e));
							System.exit(0);
						}
					}
				});
			} catch (Exception e) {
				String message = LogUtils.printStackTrace(e);
				LOGGER.error("Error grave: " + message);
				IdazkiDelegadoData.getInstance().setMessage(message);
				IdazkiDelegadoData.getInstance().setException(e);
				// Only a failed load shows the splash's dialog: after success the signing steps
				// store their own errors in the same field and show their own dialogs.
				cerrarVentana();
			}
		}


    }

    /**
     * Stores the server's version info in ConfigurationUtils; exceptions propagate to the splash
     * thread's catch.
     */
    protected void getVersions() throws Exception {
        Versions versions = TransactionManager.getInstance().getInfo();
        ConfigurationUtils.setVersions(versions);
    }

    /**
     * Sets the program locale from the language in the server configuration; exceptions propagate
     * the same way.
     */
    protected void getLang() throws Exception {
        Configuration configuration = TransactionManager.getInstance().getConfig();
        ConfigurationUtils.setLocale(configuration.getLang());
    }

	/*
	 * Si hubo un error, oculta la ventana y muestra el dialogo correspondiente
	 */
	private void cerrarVentana() {
		Platform.runLater(new Runnable() {
			public void run() {
				Stage stage = (Stage) root.getScene().getWindow();
				if (stage != null) {
					Throwable exception = IdazkiDelegadoData.getInstance().getException();
					if (exception != null) {
						try {
							// Unlike the signing window, the splash is hidden before the dialog,
							// which still receives it as owner.
							stage.hide();

							// The stored process location picks the dialog: GET_INFO means the
							// connection error, and any other constant means the generic one. A
							// null or a name matching no constant makes valueOf throw; then no
							// dialog is shown and the error is only logged.
							ProcessLocations proceso = ProcessLocations
									.valueOf(IdazkiDelegadoData.getInstance().getProcessLocation());

							if (ProcessLocations.GET_INFO.equals(proceso)) {
								DialogUtils.showCustomDialog(DialogMessage.CONNECTION_ERROR, Alert.AlertType.ERROR, stage);
							} else {
								DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
							}

						} catch (Exception e) {
							LOGGER.error(LogUtils.printStackTrace(e));
						}
					}
				}
			}
		});
	}

}
