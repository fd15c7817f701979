/*
 * Loads the program's FXML views on a JavaFX toolkit started once for the class. Each test hands
 * work to the FX thread through onFx(), which waits up to 30 seconds and brings back the result or
 * the exception. The tests cover the signing flow's views in both languages, the certificate
 * choice view while its list is cleared, and the text of the version dialog's web page.
 */
package com.belvadex.idazki.delegado.view;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.TestHost;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.utils.MessagesUtils;
import com.belvadex.idazki.delegado.viewmodel.CertificadoViewModel;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ViewsTest {

    @BeforeAll
    static void toolkit() throws Exception {
        // Platform.startup throws if the toolkit is already running in this JVM, so it is started
        // here only, and the latch blocks until it is up.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
    }

    private static <T> T onFx(Callable<T> task) throws Exception {
        // The future carries the task's value or its exception back to the test thread; get()
        // wraps a failure in ExecutionException and throws TimeoutException after 30 seconds.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, SECONDS);
    }

    private static FXMLLoader load(String view, String lang) throws Exception {
        // FXML files are looked up next to this class, in the view package, with the message
        // bundle of the given language.
        FXMLLoader loader = new FXMLLoader(ViewsTest.class.getResource(view + ".fxml"),
                MessagesUtils.getResourceBundle(lang));
        // Loading runs on the FX thread, which JavaFX requires for controls such as WebView.
        onFx(loader::load);
        return loader;
    }

    @Test
    void viewsOfTheSigningFlowLoadWithEachLanguage() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(TestHost.p12().toFile()), TestHost.PASSWORD.toCharArray());
        X509Certificate x509 = (X509Certificate) keyStore.getCertificate("firma");
        Certificado certificado = new Certificado();
        certificado.setAlias("firma");
        certificado.setX509Certificate(x509);
        // The detail view must show this certificate's SHA-1 fingerprint, so the certificate is
        // put in the shared data before any view loads.
        IdazkiDelegadoData.getInstance().setCertificado(certificado);

        for (String lang : List.of("es", "eu")) {
            for (String view : List.of("SeleccionCertificadoView", "SeleccionCertificadoPkcs11WindowsView", "PinDialogView",
                    "PinDialogPkcs11WindowsView", "CanceladoView", "TooNewView", "TooOldView", "UpdateableView")) {
                // Each of these views only has to load without an exception.
                load(view, lang);
            }
            // detalleTextArea is looked up by fx:id. Every child is cast to Text, so a node of any
            // other kind would fail the test.
            TextFlow detalle = (TextFlow) load("DetalleCertificadoView", lang).getNamespace().get("detalleTextArea");
            String text = detalle.getChildren().stream().map(node -> ((Text) node).getText()).collect(Collectors.joining());
            // HexFormat.of() gives lowercase hex with no separators, the form the text must
            // contain.
            assertTrue(text.contains(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(x509.getEncoded()))), text);
        }
    }

    @Test
    void certificateChoiceShowsNoSelectionOnceItsListIsCleared() throws Exception {
        Certificado certificado = new Certificado();
        certificado.setNombreVisual("Prueba firma [1]");
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Exceptions raised on the FX thread during event handling reach that thread's uncaught
        // exception handler, not this caller, so the handler is swapped to collect them and
        // restored afterwards.
        onFx(() -> {
            Thread thread = Thread.currentThread();
            Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
            thread.setUncaughtExceptionHandler((t, error) -> errors.add(error));
            // The list is filled before the view loads, so the view shows one entry when the list
            // is cleared.
            CertificadoViewModel.getInstance().setCertificadoObservableList(List.of(certificado));
            Stage stage = new Stage();
            stage.setScene(new Scene(FXMLLoader.<Parent>load(ViewsTest.class.getResource("SeleccionCertificadoView.fxml"),
                    MessagesUtils.getResourceBundle("es"))));
            stage.show();
            // Clearing the list while the stage is shown is the case under test.
            CertificadoViewModel.getInstance().removeCertificadoObservableList();
            stage.close();
            thread.setUncaughtExceptionHandler(handler);
            return null;
        });
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void versionDialogShowsVersionSystemAndArchitectureInBothLanguages() throws Exception {
        WebView webView = (WebView) load("VersionDialogView", "es").getNamespace().get("webView");
        String text = "";
        // The page's text is polled up to 100 times at 100 ms until the Basque line appears;
        // before that, document.body may be missing, hence the empty-string fallback.
        for (int i = 0; i < 100 && !text.contains("bertsioa"); i++) {
            Thread.sleep(100);
            text = onFx(() -> String.valueOf(webView.getEngine().executeScript("document.body ? document.body.textContent : ''")));
        }
        // Although the page is loaded with es, it must show both the Spanish and the Basque
        // version lines, this JVM's OS name and 64 bit.
        assertTrue(text.contains("Idazki Delegado versión 3.6.2") && text.contains("Idazki Delegado 3.6.2 bertsioa")
                && text.contains(System.getProperty("os.name")) && text.contains("64 bit"), text);
    }
}
