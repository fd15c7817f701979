/*
 * Drives the signing progress window: initialize labels it by document count and starts a
 * background thread. That thread fetches the document hashes for the chosen certificate, signs
 * each one with the first key store holding that certificate's alias, and sends the signatures
 * back. While it works, the thread advances the bar through syncProgress, and a cancel click
 * interrupts it. When the thread ends, cerrarVentana either shows an error dialog for the
 * exception stored in the shared data or exits the program.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.exceptions.NoTslException;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStore;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreFactory;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.model.DocumentHashResponse;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.DialogUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import java.security.PrivateKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

public class ProcesoFirmaView {

	private static final Logger LOGGER = LogManager.getLogger(ProcesoFirmaView.class);

	/**
	 * Milliseconds slept before each progress step.
	 */
	private final static long DELAY = 100L;

	/**
	 * Set once in initialize and used by syncProgress as the divisor for each step, so the step
	 * size follows this count rather than the number of hashes returned.
	 */
	private Integer numberDocuments;
	/**
	 * Last progress value computed by syncProgress; it is only written on the JavaFX thread.
	 */
	private double value;
	/**
	 * Kept so the cancel handler can interrupt the signing thread.
	 */
	private ProcesoFirmaProgressBar procesoFirmaProgressBar;

	@FXML
	private VBox root;

	@FXML
	private ImageView header;

	@FXML
	private Image image;

	@FXML
	private Label labelPrepararAction;

	@FXML
	private Text textPercentage;

	@FXML
	private ProgressBar progressBar;

	@FXML
	private Button botonCancelar;

	@FXML
	void initialize() throws Exception {
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		botonCancelar.setOnAction(event -> botonCancelarClick());

		numberDocuments = TransactionManager.getInstance().getInputCount();

		LOGGER.trace("Numero de documentos a firmar: " + numberDocuments);

		// One document gets the plain label; otherwise the count is passed to MessageFormat as
		// argument 0 of the batch text.
		if (numberDocuments == 1) {
			labelPrepararAction
					.setText(MessagesUtils.getInstance().getString("procesoFirmaView.label.firmar.action"));
		} else {
			labelPrepararAction.setText(MessageFormat.format(MessagesUtils.getInstance().getString("procesoFirmaView.label.firmar.batch.action"), numberDocuments));
		}
		// The thread is started last, after the label and cancel handler are set, so the signing
		// work runs off the JavaFX thread.
		procesoFirmaProgressBar = new ProcesoFirmaProgressBar();
		procesoFirmaProgressBar.start();
	}

	private void botonCancelarClick() {
		StageUtils stageUtils = new StageUtils();
		try {
            // The signing thread is stopped first, so that it sends no signatures after the
            // cancel error. The cancel error is sent before the cancelled window is shown. If
            // sending throws, that window is not shown and the exception is only logged.
            procesoFirmaProgressBar.interrupt();
            TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");

			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}

	/**
	 * Background worker that both signs and moves the bar; every path through run reaches
	 * cerrarVentana through the finally block.
	 */
	class ProcesoFirmaProgressBar extends Thread {

		public void run() {
			try {

				Certificado certificado = IdazkiDelegadoData.getInstance().getCertificado();

				String x509 = certificado.getX509Base64();

				// The hashes are requested for this certificate's Base64 X.509 form; a null or
				// empty answer becomes a NoTslException below, which cerrarVentana shows as the
				// NO_TSL dialog.
				List<DocumentHashResponse> hashList = TransactionManager.getInstance().getHash(x509);

                if (hashList != null && !hashList.isEmpty()) {

                    List<String> signatureList = new ArrayList<>();

                    List<IdazkiKeyStore> idazkiKeyStoreList = IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList();

                    // Only the first key store holding the certificate's alias is used, and the
                    // break after its loop skips the rest. If no store holds it, signatureList
                    // stays empty.
                    for (IdazkiKeyStore idazkiKeyStore : idazkiKeyStoreList) {

                        if (idazkiKeyStore.keyStore != null && idazkiKeyStore.keyStore.containsAlias(certificado.getAlias())) {

                            for (int i = 0; i < hashList.size(); i++) {

                                // Progress ticks during signing only for the first half of the
                                // list: with 4 hashes, i = 0, 1 and 2 each sleep and tick, and i =
                                // 3 does not. A sleep also throws InterruptedException if the
                                // cancel button has interrupted the thread.
                                if (i <= (hashList.size() / 2)) {
                                    Thread.sleep(DELAY);
                                    syncProgress();
                                }

                                // Each digest arrives Base64-encoded and is decoded to raw bytes,
                                // then signed with the algorithm named in the same hash entry.
                                byte[] digest = Base64.decode(hashList.get(i).getDigestValue());

                                // The private key is fetched again for every hash, using the
                                // password held in the shared data.
                                PrivateKey privateKey = idazkiKeyStore.getPrivateKey(idazkiKeyStore, certificado.getAlias(), IdazkiDelegadoData.getInstance().getPassword());

                                byte[] signature = idazkiKeyStore.signHash(privateKey, digest, hashList.get(i).getDigestAlgorithm());


                                String signatureBase64 = Base64.toBase64String(signature);

                                signatureList.add(signatureBase64);
                            }

                            break;
                        }
                    }

					// Catches an interrupt that came after the last sleep, so no signatures are
					// sent once cancel has been clicked; the exception lands in the catch like any
					// other.
					if (isInterrupted()) {
						throw new InterruptedException();
					}
					TransactionManager.getInstance().updateSignatures(signatureList);

					// The remaining ticks run after the signatures are sent. With 4 hashes and
					// numberDocuments 4, this is again i = 0..2, giving 6 ticks of 1/4 each, and
					// syncProgress holds the bar at 100% from the fourth tick on.
					for (int i = 0; i <= (hashList.size() / 2); i++) {
						Thread.sleep(DELAY);
						syncProgress();
					}


				} else {
					throw new NoTslException();
				}
			} catch (Exception e) {
                LOGGER.error(LogUtils.printStackTrace(e));
				IdazkiDelegadoData.getInstance().setException(e);
			} finally {
				cerrarVentana();
			}
		}

		/**
		 * Cierra la ventana y sale del programa
		 */
		private void cerrarVentana() {
			Platform.runLater(new Runnable() {
				public void run() {
					// A stored exception keeps the program running behind a dialog: NoTslException
					// gets the NO_TSL confirmation and anything else gets the generic error.
					// Without one, the program exits with status 0.
					Stage stage = (Stage) root.getScene().getWindow();
					if (stage != null) {
						Throwable exception = IdazkiDelegadoData.getInstance().getException();
						if (exception != null) {
							try {
								// The window stays under the dialog: hiding it here would end its
								// showAndWait loop while the dialog's runs, and on Linux that holds
								// back every later event, so the dialog never paints.

                                if (exception instanceof NoTslException) {
                                    DialogUtils.showCustomDialog(DialogMessage.NO_TSL, Alert.AlertType.CONFIRMATION, stage);
                                } else {
									DialogUtils.showCustomDialog(DialogMessage.GENERIC_ERROR, Alert.AlertType.ERROR, stage);
								}

								
							} catch (Exception e) {
								// A dialog failure is only logged, and the window stays open.
								LOGGER.error(LogUtils.printStackTrace(e));
							}
						} else {
							LOGGER.trace("Saliendo...");
							System.exit(0);
							stage.close();
						}
					}
				}
			});
		}

		private void syncProgress() {
			// The controls are read and changed on the JavaFX thread.
			Platform.runLater(() -> {
				// Each step adds 1/numberDocuments to the bar's current value and caps the result
				// at 1.0. With 3 documents, the text reads 33%, 67% and then 100%, and any further
				// steps keep it at 100%.
				value = progressBar.getProgress();
				value = value + (1.0 / numberDocuments);
				if (value >= 1.0) {
					value = 1.0;
				}
				try {
					progressBar.setProgress(value);
					textPercentage.setText(Integer.toString((int) Math.round(value * 100.0)) + "%");
				} catch (Exception e) {
					LOGGER.error(LogUtils.printStackTrace(e));
				}
			});
		}
	}
}
