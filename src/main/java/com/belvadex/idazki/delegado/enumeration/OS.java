/*
 * Gives each platform the file name of the NSS softokn3 library: a .dll on Windows, a .so on Linux
 * and a .dylib on macOS.
 */
package com.belvadex.idazki.delegado.enumeration;

public enum OS {

    WINDOWS("softokn3.dll"), LINUX("libsoftokn3.so"), MAC("libsoftokn3.dylib");

    private String softoknLib;

    OS(String softoknLib) {
        this.softoknLib = softoknLib;
    }

    public String getSoftoknLib() {
        return softoknLib;
    }

}
