/*
 * Shows an open-file dialog that starts in the user's home folder and is limited to the two
 * extensions named in the message bundle, then passes the chosen file to
 * Pkcs12FileChooserDialogView.
 */
package com.belvadex.idazki.delegado.starters;

import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.view.Pkcs12FileChooserDialogView;

import java.io.File;

import javafx.application.Application;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Clase que se lanza para elegir el fichero pkcs12.
 */
public class Pkcs12FileChooserDialogStarter extends Application {
	
	
	/**
	 * Lanza la vista.
	 * 
	 * @param stage Stage
	 * @throws Exception Exception
	 */
    @Override
    public void start(Stage stage) throws Exception {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(MessagesUtils.getInstance().getString("pkcs12FileChooserDialogView.label.title"));
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        // The extension entries from the bundle are used as glob patterns, so they need a form
        // such as *.p12 to match any file.
        FileChooser.ExtensionFilter extFilter = 
                new FileChooser.ExtensionFilter(MessagesUtils.getInstance().getString("pkcs12FileChooserDialogView.label.ext.descripcion"), 
                		MessagesUtils.getInstance().getString("pkcs12FileChooserDialogView.label.ext.p12"),
           				MessagesUtils.getInstance().getString("pkcs12FileChooserDialogView.label.ext.pfx"));
        fileChooser.getExtensionFilters().add(extFilter);
        // Blocks until the user picks a file or cancels; on cancel the result is null and is
        // passed on unchanged.
        File file = fileChooser.showOpenDialog(stage);
        
        new Pkcs12FileChooserDialogView(file);
    }
}
