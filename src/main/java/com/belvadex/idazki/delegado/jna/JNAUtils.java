package com.belvadex.idazki.delegado.jna;

import com.belvadex.idazki.delegado.utils.PKCS11Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * jna library wrapped to contact with the PKCS11 drivers
 */
public class JNAUtils {  

    private JNAUtils() {

    }

    /**
     *
     * Get a list of subjects registered on the cards
     *
     * @throws an
     * exception if it can't get the subject
     */
    public static List<String> getSubjectsPKCS11() throws Exception{

    	// The driver list from PKCS11Utils is used as the native library paths handed to
    	// NativeReader.
    	PKCS11Utils pkcs11Utils = new PKCS11Utils();
        List<String> libreriasDisponibles = pkcs11Utils.obtenerDrivers();
        SmartCardReader reader = new NativeReader(libreriasDisponibles.toArray(new String[0]));
        String[] label = reader.getLabel();
        // Copied into an ArrayList so callers get a resizable list; Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(label));
    }
}
