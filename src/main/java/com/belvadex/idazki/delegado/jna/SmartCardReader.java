/*
 * Abstract base for readers built on native smart-card libraries. The constructor requires at
 * least one library path, and subclasses implement initialize and getLabel.
 */
package com.belvadex.idazki.delegado.jna;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

public abstract class SmartCardReader {

    protected final List<String> libs;

    public abstract void initialize(String ... libraries);

 	public abstract String[] getLabel();

    public SmartCardReader(final String ... libs){
        if(libs == null || libs.length == 0){
            throw new InvalidParameterException("Need native libraries to access the smart card. Use 'com.jesjobom.pkcs11.NativeLibsUtils#getAvailableLibs()' to get them.");
        }
        // Arrays.asList returns a fixed-size list backed by the passed array.
        this.libs = Arrays.asList(libs);
    }

}
