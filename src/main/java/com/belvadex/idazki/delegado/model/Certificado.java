package com.belvadex.idazki.delegado.model;

import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * A signing certificate of a key store, with the name shown to the user. Two entries with the same
 * values are equal, so a certificate listed by two stores is shown once.
 */
public class Certificado {

    private String alias;

    private String nombreVisual;

    private String x509Base64;

    private X509Certificate x509Certificate;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNombreVisual() {
        return nombreVisual;
    }

    public void setNombreVisual(String nombreVisual) {
        this.nombreVisual = nombreVisual;
    }

    public String getX509Base64() {
        return x509Base64;
    }

    public void setX509Base64(String x509Base64) {
        this.x509Base64 = x509Base64;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Certificado)) {
            return false;
        }
        Certificado other = (Certificado) object;
        return Objects.equals(alias, other.alias) && Objects.equals(nombreVisual, other.nombreVisual)
                && Objects.equals(x509Base64, other.x509Base64);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alias, nombreVisual, x509Base64);
    }

}
