package com.belvadex.idazki.delegado.utils;

import com.belvadex.idazki.delegado.manager.VersionManager;
import com.belvadex.idazki.delegado.model.Versions;

public class VersionUtils {

    private VersionUtils() {
    }

    /**
     *
     * @param serviceVersion, versions que devuelve el servicio
     * @param currentVersion, version del cliente
     * Compara la max version que devuelve el servicio y la actual de la aplicacion
     */
    public static boolean isClientTooNew(Versions serviceVersion, String currentVersion){

        String cl = currentVersion.replace("-", ".");
        VersionManager versionCurrent = new VersionManager(cl);
        VersionManager versionMax = new VersionManager(serviceVersion.getClientMaxVersion());

        // True only when compareTo returns exactly 1, meaning the current version is above the
        // service's maximum.
        return versionCurrent.compareTo(versionMax) == 1;
    }

    /**
     *
     * @param serviceVersion, versions que devuelve el servicio
     * @param currentVersion, version del cliente
     * Compara la min version que devuelve el servicio y la actual de la aplicacion
     */
    public static boolean isClientTooOld(Versions serviceVersion, String currentVersion){

        String cl = currentVersion.replace("-", ".");
        VersionManager versionCurrent = new VersionManager(cl);
        VersionManager versionMin = new VersionManager(serviceVersion.getClientMinVersion());

        // True only when compareTo returns exactly -1, meaning the current version is below the
        // service's minimum.
        return versionCurrent.compareTo(versionMin) == -1;
    }

    /**
     *
     * @param serviceVersion, versions que devuelve el servicio
     * @param currentVersion, version del cliente
     * Compara la min version recomendado que devuelve el servicio y la actual de la aplicacion
     * Compara la last version recomendado que devuelve el servicio y la actual de la aplicacion
     * Determina si es actualizable.
     */
    public static boolean isClientUpdateable(Versions serviceVersion, String currentVersion){

        String cl = currentVersion.replace("-", ".");
        VersionManager versionCurrent = new VersionManager(cl);
        VersionManager versionMin = new VersionManager(serviceVersion.getClientMinVersion());
        // Example: with minimum 3.5.0 and last 3.7.0, version 3.6.2 is updateable. Version 3.7.0
        // is not, and neither is 3.4.9.
        VersionManager versionLast = new VersionManager(serviceVersion.getClientLastVersion());
//Updateable si la versión actual es mayor o igual a min y menor a last
        return versionCurrent.compareTo(versionMin) >= 0 && versionCurrent.compareTo(versionLast) == -1;
    }
}
