package com.belvadex.idazki.delegado.utils;

import com.belvadex.idazki.delegado.enumeration.DialogMessage;
import com.belvadex.idazki.delegado.starters.CustomDialogStarter;

import javafx.scene.control.Alert;
import javafx.stage.Stage;

public class DialogUtils {

  private DialogUtils(){}

  /**
   * Muestra un dialogo customizado de aviso
   *
   * <p>Arranca un proceso que genere un dialogo con un mensaje concreto de informacion. Puede ser
   * un error, una confirmacion o simple informacion.
   *
   * @throws Exception
   * @param dialogMsg el dialogo a mostrar
   * @param alertType el tipo de alerta.
   */
  public static void showCustomDialog(DialogMessage dialogMsg, Alert.AlertType alertType, Stage stage) throws Exception {

    // A new starter is built for every call. Any exception from start reaches the caller.
    CustomDialogStarter customDialogStarter = new CustomDialogStarter(dialogMsg, alertType);
    customDialogStarter.start(stage);
  }
}
