/*
 * Two constants, GET_INFO and GET_CONFIG; Java allows the comma after the last one.
 */
package com.belvadex.idazki.delegado.enumeration;

public enum ProcessLocations {

    GET_INFO,

    GET_CONFIG,
}
