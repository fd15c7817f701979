package com.belvadex.idazki.delegado.view.converter;

import com.belvadex.idazki.delegado.model.Certificado;

import java.util.HashMap;

import javafx.util.StringConverter;

public class CertificadoConverter extends StringConverter<Certificado> {
    private HashMap<String, Certificado> certificadoMap = new HashMap<>();

    @Override
    public String toString(Certificado certificado) {
        // fromString finds only certificates already passed to toString. A repeated display name
        // keeps the last one, and an unknown name gives null. No selection shows no text.
        if (certificado == null) {
            return "";
        }
        certificadoMap.put(certificado.getNombreVisual(), certificado);
        return certificado.getNombreVisual();
    }

    @Override
    public Certificado fromString(String nombreVisual) {
        return certificadoMap.get(nombreVisual);
    }
}
