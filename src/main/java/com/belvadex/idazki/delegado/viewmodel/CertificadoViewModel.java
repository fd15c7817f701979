/*
 * Holds one shared observable list of certificates that views can bind to. Callers either replace
 * its contents, sorted by display name, or empty it.
 */
package com.belvadex.idazki.delegado.viewmodel;

import com.belvadex.idazki.delegado.model.Certificado;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CertificadoViewModel {
    private static final CertificadoViewModel INSTANCE = new CertificadoViewModel();

    public static CertificadoViewModel getInstance() {
        return INSTANCE;
    }

    private ObservableList<Certificado> certificadoObservableList;

    private CertificadoViewModel() {
        certificadoObservableList = FXCollections.observableArrayList();
    }

    public ObservableList<Certificado> getCertificadoObservableList() {
        return certificadoObservableList;
    }

    // Ordena por nombre visual y reemplaza el contenido de la lista
    public void setCertificadoObservableList(List<Certificado> certificadoList) {
        // Sorting uses case-sensitive String order and runs before the clear, so a null display
        // name throws while the old contents are still in place.
        List<Certificado> sortedCertificadoList = certificadoList.stream()
                .sorted(Comparator.comparing(Certificado::getNombreVisual))
                .collect(Collectors.toList());

        // The same list instance is kept so bound controls stay attached; listeners see a removal
        // and then an addition.
        certificadoObservableList.clear();
        certificadoObservableList.addAll(sortedCertificadoList);
    }

    public void removeCertificadoObservableList() {
        certificadoObservableList.clear();
    }
}
