/*
 * Holds state shared across the delegate application in one instance, created eagerly and reached
 * through getInstance. It stores the server host and token, the chosen certificate, a password, a
 * file, one initialized flag per store type, error and cancel status, the JavaFX stage and a
 * message. Main and MainMac call setHasArgs on it before launching the JavaFX application, so code
 * running after launch can read it. Every setter simply overwrites its field except
 * setPkcs11Inicializado, which only ever moves its flag from false to true.
 */
package com.belvadex.idazki.delegado;

import com.belvadex.idazki.delegado.model.Certificado;

import java.io.File;
import java.util.List;

import javafx.stage.Stage;

public class IdazkiDelegadoData {

    private String host;

    private String token;

    private Certificado certificado;

    /**
     * Kept as a CharSequence rather than a String, so a caller may pass a mutable sequence such as
     * a char buffer.
     */
    private CharSequence password;

    private File file;

    /**
     * Each store flag starts false and stays false until its setter is called.
     */
    private Boolean pkcs11Inicializado = false;
    private Boolean mscapiInicializado = false;
    private Boolean mozillaInicializado = false;
    private Boolean llaveroInicializado = false;
    private Boolean pkcs12Inicializado = false;

    private Boolean changeToPkcs11 = false;

    /**
     * Has no default, so getHasArgs returns null until Main or MainMac sets it at startup.
     */
    private Boolean hasArgs;

    private Throwable exception;

    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean botonCancelarClicked;

    private Stage stage;

    private String processLocation;

    private List<String> aliasCertificados;

    private boolean pkcs11Caducado;

    private String message;

    public static IdazkiDelegadoData getInstance() {
        return INSTANCE;
    }

    /**
     * Built when the class is initialized. Its position below getInstance does not matter, because
     * the first call happens only after class initialization has finished.
     */
    private static final IdazkiDelegadoData INSTANCE = new IdazkiDelegadoData();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private IdazkiDelegadoData() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Certificado getCertificado() {
        return certificado;
    }

    public void setCertificado(final Certificado certificado) {
        this.certificado = certificado;
    }

    public CharSequence getPassword() {
        return password;
    }

    public void setPassword(CharSequence password) {
        this.password = password;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Boolean getPkcs11Inicializado() {
        return pkcs11Inicializado;
    }

    // Once initialized, the flag stays set
    public void setPkcs11Inicializado(Boolean pkcs11Inicializado) {
        // The current value is read first. When the flag is false, a null argument is unboxed and
        // throws NullPointerException; when the flag is already true, the argument is never read.
        this.pkcs11Inicializado = (this.pkcs11Inicializado || pkcs11Inicializado);
    }

    public Boolean getMscapiInicializado() {
        return mscapiInicializado;
    }

    public void setMscapiInicializado(Boolean mscapiInicializado) {
        this.mscapiInicializado = mscapiInicializado;
    }

    public Boolean getMozillaInicializado() {
        return mozillaInicializado;
    }

    public void setMozillaInicializado(Boolean mozillaInicializado) {
        this.mozillaInicializado = mozillaInicializado;
    }

    public Boolean getLlaveroInicializado() {
        return llaveroInicializado;
    }

    public void setLlaveroInicializado(Boolean llaveroInicializado) {
        this.llaveroInicializado = llaveroInicializado;
    }

    public Boolean getPkcs12Inicializado() {
        return pkcs12Inicializado;
    }

    public void setPkcs12Inicializado(Boolean pkcs12Inicializado) {
        this.pkcs12Inicializado = pkcs12Inicializado;
    }

    public Boolean getChangeToPkcs11() {
        return changeToPkcs11;
    }

    public void setChangeToPkcs11(Boolean changeToPkcs11) {
        this.changeToPkcs11 = changeToPkcs11;
    }

    public Boolean getHasArgs() {
        return hasArgs;
    }

    public void setHasArgs(Boolean hasArgs) {
        this.hasArgs = hasArgs;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public boolean isBotonCancelarClicked() {
        return botonCancelarClicked;
    }

    public void setBotonCancelarClicked(boolean botonCancelarClicked) {
        this.botonCancelarClicked = botonCancelarClicked;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public String getProcessLocation() {
        return processLocation;
    }

    public void setProcessLocation(String processLocation) {
        this.processLocation = processLocation;
    }

    public List<String> getAliasCertificados() {
        return aliasCertificados;
    }

    public void setAliasCertificados(List<String> aliasCertificados) {
        this.aliasCertificados = aliasCertificados;
    }

    public boolean isPkcs11Caducado() {
        return pkcs11Caducado;
    }

    public void setPkcs11Caducado(boolean pkcs11Caducado) {
        this.pkcs11Caducado = pkcs11Caducado;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
