/*
 * Controller for a window that lists details of the certificate stored in IdazkiDelegadoData.
 * initialize turns the certificate's issuer, serial number, subject, policy OIDs, validity dates
 * and getDigitalThumbnail value into pairs of a bold label and a plain value, and adds them to the
 * TextFlow. Labels come from MessagesUtils. Accept closes this window and shows the stage kept in
 * IdazkiDelegadoData again, if there is one.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.utils.CertificateUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DetalleCertificadoView {
	private static Logger logger = LogManager.getLogger(DetalleCertificadoView.class);
	
	@FXML private AnchorPane root;
	@FXML private ScrollPane detalleScrollPane;
	@FXML private TextFlow detalleTextArea;
	@FXML private Button botonAceptar;

	@FXML
    void initialize() {		
		botonAceptar.setOnAction(e -> botonAceptarClick());
		
		// A certificate must be stored before this FXML is loaded, because extraerDatosCertificado
		// reads its X509Certificate right away.
		Certificado certificado = IdazkiDelegadoData.getInstance().getCertificado();			
		List<Text> datosCertificado = extraerDatosCertificado(certificado);
		detalleTextArea.getChildren().addAll(datosCertificado);
    }
 
	/**
	 * This window is closed first and the stored stage is shown after it, so control goes back to
	 * that stage. If no stage is stored, nothing is shown. Errors are only logged.
	 */
	private void botonAceptarClick(){
		StageUtils stageUtils = new StageUtils();		
		
		try {
			stageUtils.cerrarStage(root.getScene().getWindow());
			Stage stage = IdazkiDelegadoData.getInstance().getStage();
			if(stage != null){
				stage.show();
			}
		} catch (Exception e) {
			logger.error(LogUtils.printStackTrace(e));
		}
	}	
	
	/**
	 * Builds the Text nodes in display order: one leading line break for top spacing, then seven
	 * label/value pairs. Each value ends in a newline so the next label starts a new line.
	 */
	private List<Text> extraerDatosCertificado(Certificado certificado){
		X509Certificate x509Certificate = certificado.getX509Certificate();
		List<Text> textList = new ArrayList<Text>();
		textList.add(new Text("\r\n"));
		
		// RFC1779 gives the name as comma-separated key=value parts, for example CN=Test, C=ES.
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.emisor"), x509Certificate.getIssuerX500Principal().getName("RFC1779")+"\n");
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.numeroSerie"), x509Certificate.getSerialNumber().toString()+"\n");
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.asunto"), x509Certificate.getSubjectX500Principal().getName("RFC1779")+"\n");
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.politicas"), CertificateUtils.getCertificatePolicyOIDs(true, x509Certificate)+"\n");
		// The pattern uses the default time zone and gives two-digit day and month and a 24-hour
		// clock, for example 05/03/2020 14:07:09.
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.desde"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(x509Certificate.getNotBefore())+"\n");
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.hasta"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(x509Certificate.getNotAfter())+"\n");
		textList = rellenarDatosCertificado(textList, MessagesUtils.getInstance().getString("detalleCertificadoView.label.huella"), CertificateUtils.getDigitalThumbnail(x509Certificate)+"\n");
		
		return textList;
	}
	
	/**
	 * Appends a bold 14pt Arial label and then a normal 14pt value to the list it was given and
	 * returns that same list. No separator is added between them, so any colon or space must come
	 * from the message text.
	 */
	private List<Text> rellenarDatosCertificado(List<Text> textList, String key, String value){
		Text textKey = new Text(key);
		textKey.setFont(Font.font("Arial", FontWeight.BOLD, 14));
		
		Text textValue = new Text(value);
		textValue.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
		
		textList.add(textKey);
		textList.add(textValue);
		
		return textList;
	}
}
