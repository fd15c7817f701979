/*
 * Builds a JavaFX alert for one DialogMessage and passes it, with its window and the message, to
 * CustomDialogView. The message and alert type are fixed at construction; start sets the title,
 * icon and window behaviour, then prepararMensajeError picks the content and buttons. For
 * connection and generic errors it reads the text last stored in IdazkiDelegadoData and, when a
 * known fragment appears, replaces the plain text with a multi-line grid from getGridPane.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.view.CustomDialogView;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * Clase que muestra los diferentes dialogos.
 *
 */
public class CustomDialogStarter extends Application {
	
	/**
	 * Fragments searched for, ignoring case, in the stored error text; a match swaps the plain
	 * message for the detailed grid.
	 */
	private static final String UNABLE_TUNNEL_PROXY = "Unable to tunnel through proxy";
	private static final String HOST_CONNECT_EXCEPTION = "org.apache.http.conn.HttpHostConnectException: Connect to";
	private static final String MSG_BODY_READER_NOT_FOUND = "type=class com.belvadex.idazki.delegado.model.Versions";
	private static final String NO_SUCH_ALGORITHM = "no such algorithm: PKCS11 for provider";
	
    /**
     * Passed to the Alert constructor, where it sets the dialog's icon and its default buttons
     * before these are replaced.
     */
    private Alert.AlertType alertType;
    
    /**
     * Drives both the content text and the buttons; compared by constant name in
     * prepararMensajeError and getGridPane.
     */
    private DialogMessage msg;
    
	
    /**
     * Constructor.
     * 
     * @param msg DialogMessage
     * @param alertType AlertType
     */
    public CustomDialogStarter (DialogMessage msg, Alert.AlertType alertType) {
        this.alertType = alertType;
        this.msg = msg;
    }
    
    /**
     * Lanza la vista.
     * 
     * @param stage Stage
     * @throws Exception Exception
     */
    @Override
    public void start(Stage stage) throws Exception {
        Alert alert = new Alert(alertType);
        alert.setResizable(false);
        alert.setTitle(ConfigurationUtils.getTitle());
        alert.setHeaderText(null);
        
        // The stage argument is replaced by the alert's own window, so the icon, always-on-top
        // flag and close handling below apply to the dialog itself.
        stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image (CustomDialogStarter.class.getResourceAsStream ("/com/belvadex/idazki/delegado/view/images/belvadexIcon.png")));
        stage.setAlwaysOnTop(true);
        // Consuming every close request disables the window's close control, leaving the buttons
        // as the only way to answer.
        stage.setOnCloseRequest((WindowEvent e) -> e.consume());
		// Both buttons are built for every message with labels from the current bundle; which of
		// them appear depends on the message.
		ButtonType botonAceptar = new ButtonType(MessagesUtils.getInstance().getString("customDialogView.button.aceptar"));
		ButtonType botonCancelar = new ButtonType(MessagesUtils.getInstance().getString("customDialogView.button.cancelar"));	

		// Only the two PKCS12 questions pass cancelar; for example PKCS12_QUESTION gets two
		// buttons and INCORRECT_PASSWORD one.
		switch (msg) {
		case PKCS12_QUESTION:
			prepararMensajeError(alert, botonAceptar, botonCancelar);
			break;
		case PKCS12_QUESTION_EXPIRED:
			prepararMensajeError(alert, botonAceptar, botonCancelar);
			break;
		case INCORRECT_PKCS12_PASSWORD:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case INCORRECT_PASSWORD:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case LOCKED_PASSWORD:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case NO_CERTIFICATES:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case NO_TSL:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case CONNECTION_ERROR:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		case GENERIC_ERROR:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		default:
			prepararMensajeError(alert, botonAceptar, null);
			break;
		}
		
		// The new CustomDialogView is not stored, so start's work ends when its constructor
		// returns.
		new CustomDialogView(alert, stage, msg);

    }
    
	/**
	 * Prepara un mensaje de error con uno o dos botones.
	 * 
	 * @param alert Alert
	 * @param botonAceptar ButtonType
	 * @param botonCancelar ButtonType
	 */
	private void prepararMensajeError(Alert alert, ButtonType botonAceptar, ButtonType botonCancelar) {
		
		// Branches on the constant's name as a string; a renamed constant no longer matches and
		// falls through to the generic error text.
		if ("PKCS12_QUESTION".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.pkcs12.pregunta"));
			// setAll replaces the alert type's default buttons, so only the buttons listed here
			// appear.
			alert.getButtonTypes().setAll(botonAceptar, botonCancelar);
			
		} else if ("PKCS12_QUESTION_EXPIRED".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.pkcs12.preguntaCaducado"));
			alert.getButtonTypes().setAll(botonAceptar, botonCancelar);
			
		} else if ("INCORRECT_PKCS12_PASSWORD".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.password.pkcs12.incorrect"));
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if ("INCORRECT_PASSWORD".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.password.incorrect"));
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if ("LOCKED_PASSWORD".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.password.locked"));
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if ("NO_CERTIFICATES".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.cero.certs"));
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if ("NO_TSL".equals(msg.name())) {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.no.tsl"));
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if ("CONNECTION_ERROR".equals(msg.name())) {
			// Reads the text saved earlier in the shared IdazkiDelegadoData singleton;
			// containsIgnoreCase returns false for null, so a missing text leads to the plain
			// connection error.
			String message = IdazkiDelegadoData.getInstance().getMessage();
			// For example, a stored text such as "Unable to tunnel through proxy. Proxy returns
			// 407" matches the first fragment and gets the detailed proxy grid.
			if ((StringUtils.containsIgnoreCase(message, UNABLE_TUNNEL_PROXY)) ||
			(StringUtils.containsIgnoreCase(message, HOST_CONNECT_EXCEPTION)) ||
			(StringUtils.containsIgnoreCase(message, MSG_BODY_READER_NOT_FOUND))) {
				// A content node on the dialog pane takes precedence over content text, so no text
				// is set in this branch.
				alert.getDialogPane().setContent(getGridPane());
				
			} else {
				alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.getInfo.error"));	
			}
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else if("GENERIC_ERROR".equals(msg.name())) {
			String message = IdazkiDelegadoData.getInstance().getMessage();
			// Only the missing-PKCS11-algorithm fragment leads to the grid with the link; any
			// other text gives the generic message.
			if (StringUtils.containsIgnoreCase(message, NO_SUCH_ALGORITHM)) {
				alert.getDialogPane().setContent(getGridPane());
				
			} else {
				alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.generic.error"));
			}
			alert.getButtonTypes().setAll(botonAceptar);
			
		} else {
			alert.setContentText(MessagesUtils.getInstance().getString("customDialogView.label.generic.error"));
			alert.getButtonTypes().setAll(botonAceptar);
		}
    }
	
	/**
	 * Lays out the detailed message as labels in a grid chosen by msg; any other message yields an
	 * empty grid.
	 */
	private GridPane getGridPane() {
		GridPane gridPane = new GridPane();

		// Rows 0 to 3 hold the lines in the current bundle, row 4 an empty spacer, and rows 5 to 8
		// the same keys in 12-point italic; the second and third lines of each block are indented
		// 6 pixels.
		if ("CONNECTION_ERROR".equals(msg.name())) {
			gridPane.add(new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.proxy.label1.error")), 0, 0);
			Label labelEs2 = new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.proxy.label2.error"));
			labelEs2.setPadding(new Insets(0, 0, 0, 6));			
			gridPane.add(labelEs2, 0, 1);
			Label labelEs3 = new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.proxy.label3.error"));
			labelEs3.setPadding(new Insets(0, 0, 0, 6));
			gridPane.add(labelEs3, 0, 2);
			gridPane.add(new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.soporte.error")), 0, 3);
			gridPane.add(new Label(""), 0, 4);

			// The Basque text is shown whatever the current locale, so this bundle must define all
			// four keys or getString throws MissingResourceException.
			ResourceBundle resourceBundle = MessagesUtils.getResourceBundle("eu");
			Font font = Font.font("System", FontPosture.ITALIC, 12);	
			Label labelEu1 = new Label(resourceBundle.getString("customDialogView.label.generic.proxy.label1.error"));
			labelEu1.setFont(font);
			gridPane.add(labelEu1, 0, 5);			
			Label labelEu2 = new Label(resourceBundle.getString("customDialogView.label.generic.proxy.label2.error"));
			labelEu2.setPadding(new Insets(0, 0, 0, 6));
			labelEu2.setFont(font);
			gridPane.add(labelEu2, 0, 6);
			Label labelEu3 = new Label(resourceBundle.getString("customDialogView.label.generic.proxy.label3.error"));
			labelEu3.setPadding(new Insets(0, 0, 0, 6));
			labelEu3.setFont(font);
			gridPane.add(labelEu3, 0, 7);
			Label labelEuGeneric = new Label(resourceBundle.getString("customDialogView.label.generic.soporte.error"));
			labelEuGeneric.setFont(font);
			gridPane.add(labelEuGeneric, 0, 8);
			
		} else if ("GENERIC_ERROR".equals(msg.name())) {
			// Three rows: the first line, then the second line indented 6 pixels with the link
			// beside it in column 1, then the support line.
			gridPane.add(new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.noAlgorithm.label1.error")), 0, 0);
			Label label2 = new Label(MessagesUtils.getInstance().getString("customDialogView.label.generic.noAlgorithm.label2.error"));
			label2.setPadding(new Insets(0, 0, 0, 6));			
			gridPane.add(label2, 0, 1);
			Hyperlink link = new Hyperlink(MessagesUtils.getInstance().getString("customDialogView.label.generic.noAlgorithm.label3.error"));
			link.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// Clicking the link opens a fixed download address through the application's
					// host services.
					getHostServices().showDocument("https://www.cert-issuer.example/descargas/bit4id_xpki_4.0.2.528-ng-es-user-crtmgr.exe");
				}
			});
			gridPane.add(link, 1, 1);
			gridPane.add(new Label (MessagesUtils.getInstance().getString("customDialogView.label.generic.soporte.error")), 0, 2);
			
		}
		return gridPane;
	}

}
