/*
 * Reads os.name once, lower-cased, into a shared instance, answers operating-system checks by
 * substring search and picks the matching download address.
 */
package com.belvadex.idazki.delegado.utils;

public final class SystemUtils {

    private static final SystemUtils INSTANCE = new SystemUtils();

    public static SystemUtils getInstance() {
        return INSTANCE;
    }

    private String osName = null;

    private SystemUtils() {
        final String osNameProperty = System.getProperty("os.name");
        // A missing property becomes an empty string, so all checks return false.
        osName = (osNameProperty == null) ? "" : osNameProperty.toLowerCase();
    }

    public boolean isWindows() {
        return osName.indexOf("win") >= 0;
    }

    public boolean isMac() {
        return osName.indexOf("mac") >= 0;
    }

    public boolean isUnix() {
        return osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0 || osName.indexOf("aix") > 0;
    }

    public boolean isSolaris() {
        return (osName.indexOf("sunos") >= 0);
    }


    public String obtenerURLActualizacion() {

        String arquitectura = System.getProperty("sun.arch.data.model");
        String url = "";

        // Checks run in turn and a later match overwrites an earlier one; e.g. Windows with data
        // model 64 gives URL_WINDOWS followed by 64, and no match leaves the empty string.
        if (isWindows()) {
            url = Constantes.URL_WINDOWS + arquitectura;
        }
        if (isMac()) {
            url = Constantes.URL_MAC;
        }
        if (isUnix()) {
            url = Constantes.URL_LINUX + arquitectura;
        }
        return url;

    }
}
