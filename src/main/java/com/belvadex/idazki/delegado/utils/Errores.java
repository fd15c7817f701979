/*
 * Holds client error code strings, each equal to its constant's name; the class cannot be
 * instantiated.
 */
package com.belvadex.idazki.delegado.utils;

public class Errores {

	//Errores Cliente
	public static final String ERR_CANCELEDBYUSER = "ERR_CANCELEDBYUSER";
	public static final String ERR_APP_INTERNAL = "ERR_APP_INTERNAL";
	public static final String ERR_UPDATED = "ERR_UPDATED";

	private Errores(){
	}
}
