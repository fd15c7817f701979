/*
 * Parses the custom-scheme URLs the application receives and holds small PIN and password helpers.
 */
package com.belvadex.idazki.delegado.utils;

public class DelegadoUtils {

    public static final  String PATH_HTTP                   = "h";
    public static final  String PATH_HTTPS                  = "s";

    private DelegadoUtils() {
    }

    /** Se genera la url del servicio con la big url*/
    public static String getServiceURL(String protURL){

        String s = protURL.substring(0, protURL.lastIndexOf("/"));
        String url = s.substring(0, s.lastIndexOf("/"));
        String[] array = protURL.split("/");
        String protocolo = array[array.length - 2];

        if( protocolo.equals(PATH_HTTPS) )
        {
            url = url.replaceFirst("idazkidelegado", "https");
        }
        else{
            url = url.replaceFirst("idazkidelegado", "http");
        }

        return url;
    }

    public static Boolean isIdazkiDelegadoAbout(String protURL){

        return protURL != null && protURL.toLowerCase().startsWith("idazkidelegado://about");
    }

    public static boolean isIdazkiIdle(String protURL){
        return protURL != null && protURL.toLowerCase().startsWith("idazkidelegado://idle");
    }

    public static String getTransactionId(String protURL){

        // split discards trailing empty strings, so a URL ending in a slash yields the segment
        // before it.
        String[] array = protURL.split("/");
        return  array[array.length - 1];
    }

    public static char[] getAsCharArray(CharSequence input) {
        return input.toString().toCharArray();
    }

    public static long getMaxPinSessionAllowed(long currentPinSession){
        // E.g. 36000000 returns 28800000; smaller values, negatives included, pass through
        // unchanged.
        if(currentPinSession > Constantes.MAX_PIN_SESSION_ALLOWED){
            return Constantes.MAX_PIN_SESSION_ALLOWED;
        }else{
            return currentPinSession;
        }
    }

    public static char[] getNotNullPassword(CharSequence password){
        return password == null ? "".toCharArray() : password.toString().toCharArray();
    }

}
