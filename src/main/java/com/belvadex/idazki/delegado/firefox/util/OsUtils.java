package com.belvadex.idazki.delegado.firefox.util;

import com.belvadex.idazki.delegado.enumeration.OS;
import com.belvadex.idazki.delegado.utils.SystemUtils;

/**
 * Tells which of the supported systems, each with its NSS library name, this one is.
 */
public final class OsUtils {

    private static final OsUtils INSTANCE = new OsUtils();

    public static OsUtils getInstance() {
        return INSTANCE;
    }

    private OsUtils() {
    }

    /**
     * Windows and macOS by os.name; any other system is taken as Linux.
     */
    public OS getOS() {
        if (SystemUtils.getInstance().isWindows()) {
            return OS.WINDOWS;
        }
        if (SystemUtils.getInstance().isMac()) {
            return OS.MAC;
        }
        return OS.LINUX;
    }
}
