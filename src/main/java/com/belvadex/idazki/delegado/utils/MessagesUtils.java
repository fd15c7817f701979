/*
 * Loads the application's message bundle for the default locale or for a given language.
 */
package com.belvadex.idazki.delegado.utils;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessagesUtils {

  private static final String RESOURCE_BUNDLE_PATH = "com/belvadex/idazki/delegado/bundle/idazki-delegado";
  private static       ResourceBundle resourceBundle    = null;

  private MessagesUtils() {
  }

  public static ResourceBundle getInstance() {
    // Created on the first call and then reused, so a later change of default locale has no
    // effect.
    if (resourceBundle == null) {
      resourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_PATH, Locale.getDefault());
    }
    return resourceBundle;
  }


  public static ResourceBundle getResourceBundle(String lang){
    // E.g. es gives es_ES.
    return ResourceBundle.getBundle(RESOURCE_BUNDLE_PATH, new Locale(lang, lang.toUpperCase()));
  }
}
