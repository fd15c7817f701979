/*
 * Controller for a progress window that loads the key store and then calls
 * CertificateUtils.extraerListaCertificadosPkcs11 on a background thread, while an HTML animation
 * plays in a WebView. initialize sets the header, loads the animation, wires Cancel and starts the
 * worker. The worker reads the password from the IdazkiDelegadoData singleton and stores any
 * failure back into that singleton instead of rethrowing it. In both cases it closes the window on
 * the FX thread. Cancel reports ERR_CANCELEDBYUSER through TransactionManager and then calls
 * mostrarCanceladoStage with this window.
 */
package com.belvadex.idazki.delegado.view;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.exceptions.IncorrectPasswordException;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreFactory;
import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.utils.CertificateUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;
import com.belvadex.idazki.delegado.utils.StageUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CargaCertificadoPkcs11WindowsView {
	private final static Logger LOGGER = LogManager.getLogger(CargaCertificadoPkcs11WindowsView.class);
	
	@FXML private WebView webView;
	@FXML private VBox root;
	@FXML private ImageView header;
	@FXML private Image image;
	@FXML private Label labelCargaCertificadoAction;
	@FXML private Button botonCancelar;

	@FXML
    void initialize() throws Exception {
		header.setImage(new Image("/com/belvadex/idazki/delegado/view/images/idazkiDesktopProtocol.jpg"));
		
		// The progress animation is an HTML page read from the classpath as UTF-8 and shown in the
		// WebView; resourceToString closes the resource once read.
		webView.getEngine().loadContent(IOUtils.resourceToString("/com/belvadex/idazki/delegado/view/html/progressBar.html", StandardCharsets.UTF_8));
		
		botonCancelar.setOnAction(e -> botonCancelarClick());
		// Loading starts as soon as the FXML is loaded, on a separate thread, so the FX thread
		// stays free to draw the animation and handle Cancel.
		CargaCertificadoProgressBar cargaCertificadoProgressBar = new CargaCertificadoProgressBar();
		cargaCertificadoProgressBar.start();
    }
 
	/**
	 * Any exception from sending the error or switching windows is only logged, so the click
	 * handler never throws.
	 */
	private void botonCancelarClick() {
		StageUtils stageUtils = new StageUtils();
		
		try {
			TransactionManager.getInstance().sendError("ERR_CANCELEDBYUSER");
			stageUtils.mostrarCanceladoStage(root.getScene().getWindow());
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
		}
	}
	
	/**
	 * Worker thread. run returns nothing, so the outcome goes through IdazkiDelegadoData: a
	 * failure is stored with setException, and on success that setter is not called.
	 */
	class CargaCertificadoProgressBar extends Thread {
		    
		    public void run() {
		    	try {
		    		inicializarKeyStore();
		    		CertificateUtils.extraerListaCertificadosPkcs11();
		    	}catch (Exception e) {
		    		IdazkiDelegadoData.getInstance().setException(e);
				} finally {
			    	// This is in finally, so the window closes on success and on failure alike.
			    	// Only the stored exception tells the two cases apart.
			    	cerrarVentana();
				}
		    }
		    
		    /**
		     * An IOException from loadKeyStore is rethrown as IncorrectPasswordException, so it is
		     * treated as a wrong password. Every other exception is wrapped in a plain Exception.
		     */
		    private void inicializarKeyStore() throws Exception {
		    	CharSequence password = IdazkiDelegadoData.getInstance().getPassword();
		    	try {
		    		IdazkiKeyStoreFactory.getInstance().loadKeyStore(password);
		    	} catch (IOException ioException) {
		    		throw new IncorrectPasswordException(ioException);
		    	} catch (Exception exception) {
		    		throw new Exception(exception);
		    	}
		    }
		    
		    private void cerrarVentana() {
		    	// A Stage may only be closed on the JavaFX application thread, so the close is
		    	// posted with runLater instead of being run on this worker thread.
		    	Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						Stage stage = (Stage) root.getScene().getWindow();
				    	// getWindow is null when the scene is not attached to a window; the check
				    	// then skips the close.
				    	if (stage != null) {
				    		stage.close();
				    	}
					}
				});
		    	
		    }
		    
		}
	
}
