/*
 * Returns the PKCS#11 driver paths from ConfigurationUtils after removing those that name no
 * existing file; the check runs on each call.
 */
package com.belvadex.idazki.delegado.utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PKCS11Utils {

    private static final Logger LOGGER = LogManager.getLogger(PKCS11Utils.class);

    public List<String> obtenerDrivers(){

        List<String> drivers = ConfigurationUtils.obtainPkcs11Drivers();
        drivers = comprobarExistencia(drivers);

        return drivers;
    }

    /** Elimina de la lista los drivers cuya ruta no existe. */
    private List<String> comprobarExistencia(List<String> drivers){

        for(Iterator<String> iterator = drivers.iterator(); iterator.hasNext();){

            String driver = iterator.next();

            File file = new File(driver);
            if(!file.exists()){
                // Removing through the iterator alters the list from ConfigurationUtils in place
                // without a ConcurrentModificationException; the list must allow removal.
                iterator.remove();

                LOGGER.trace("La ruta " +driver + " no existe");
            }
        }
        return drivers;
    }

}
