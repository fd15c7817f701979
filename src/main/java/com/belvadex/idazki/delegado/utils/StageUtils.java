/*
 * Creates and closes JavaFX stages and shows the cancelled screen, either in a new stage or in a
 * given window.
 */
package com.belvadex.idazki.delegado.utils;

import com.belvadex.idazki.delegado.starters.CanceladoStarter;

import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class StageUtils {

  public Stage createStage() {
    Stage stage = new Stage();
    stage.initStyle(StageStyle.DECORATED);
    stage.setAlwaysOnTop(true);
    // Se ignora la peticion de cierre de la ventana
    stage.setOnCloseRequest(e -> {
      e.consume();
    });
    return stage;
  }


  public void cerrarStage(Window window) {
    // The window must be a Stage, or the cast throws ClassCastException.
    Stage stage = (Stage) window;
    stage.close();
  }

  public void mostrarCanceladoStage() throws Exception {
    CanceladoStarter canceladoStarter = new CanceladoStarter();
    Stage stage = this.createStage();
     canceladoStarter.start(stage);
  }

  public void mostrarCanceladoStage(Window window) throws Exception {
    CanceladoStarter canceladoStarter = new CanceladoStarter();
    canceladoStarter.start((Stage) window);
  }
}
