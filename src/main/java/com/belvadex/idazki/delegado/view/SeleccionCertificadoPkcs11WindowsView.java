/*
 * Controller for a certificate picker whose combo box lists the certificates from the shared view
 * model, with the first one preselected. Accept stores the chosen certificate in the shared data,
 * closes the window and, when a stage is already stored there, continues with the PKCS#11 PIN step
 * through IdazkiDelegadoService. Cancel reports ERR_CANCELEDBYUSER and shows the cancelled window.
 * Details hides this window and opens the certificate detail screen on a new stage.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.service.IdazkiDelegadoService;
import com.belvadex.idazki.delegado.starters.DetalleCertificadoStarter;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;
import com.belvadex.idazki.delegado.view.converter.CertificadoConverter;
import com.belvadex.idazki.delegado.viewmodel.CertificadoViewModel;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SeleccionCertificadoPkcs11WindowsView {

	private static final Logger LOGGER = LogManager.getLogger(SeleccionCertificadoPkcs11WindowsView.class);

	@FXML
	private VBox root;

	@FXML
	private ImageView header;

	@FXML
	private Image image;

	@FXML
	private ComboBox<Certificado> comboCertificados;

	@FXML
	private Button botonAceptar;

	@FXML
	private Button botonCancelar;

	@FXML
	private Button botonDetalles;

	@FXML
	void initialize() throws Exception {
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));

		ObservableList<Certificado> observableCertificadoList = CertificadoViewModel.getInstance()
				.getCertificadoObservableList();
		CertificadoConverter certificadoConverter = new CertificadoConverter();
		comboCertificados.setConverter(certificadoConverter);
		comboCertificados.setItems(observableCertificadoList);
		// With an empty list nothing is selected, so getValue returns null: Accept then stores
		// null and Details does nothing.
		comboCertificados.getSelectionModel().selectFirst();

		botonAceptar.setOnAction(event -> botonAceptarClick());
		botonCancelar.setOnAction(event -> botonCancelarClick());
		botonDetalles.setOnAction(event -> botonDetallesClick());
	}

	private void botonAceptarClick() {
		// The certificate is stored before the window closes, so it is in place when the next step
		// starts.
		IdazkiDelegadoData.getInstance().setCertificado(comboCertificados.getValue());
		StageUtils stageUtils = new StageUtils();
		try {
			stageUtils.cerrarStage(root.getScene().getWindow());

			// The next step runs only if a stage has been stored in the shared data, as
			// mostrarDetallesStage does; otherwise accepting just closes the window.
			if (IdazkiDelegadoData.getInstance().getStage() != null) {
				IdazkiDelegadoService idazkiDelegadoService = new IdazkiDelegadoService();
				idazkiDelegadoService.initPedirPinFirmarPkcs11Windows();
			}
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}

	private void botonCancelarClick() {
		StageUtils stageUtils = new StageUtils();
		try {
            // The error goes out before the cancelled window is shown; if sending throws, that
            // window is skipped and the failure is only logged.
            TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");

			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}

	private void botonDetallesClick() {
		try {
			mostrarDetallesStage();
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}

	private void mostrarDetallesStage() throws Exception {
		if (null != (comboCertificados.getValue())) {
			Stage parentStage = (Stage) root.getScene().getWindow();
			// The window is hidden, not closed, and saved as the shared stage along with the
			// certificate before the detail screen starts, so both are set when that screen runs.
			parentStage.hide();
			IdazkiDelegadoData.getInstance().setStage(parentStage);
			IdazkiDelegadoData.getInstance().setCertificado(comboCertificados.getValue());
			DetalleCertificadoStarter detalleCertificadoStarter = new DetalleCertificadoStarter();
			StageUtils stageUtils = new StageUtils();
			Stage stage = stageUtils.createStage();
			detalleCertificadoStarter.start(stage);
		}
	}
}
