/*
 * Builds a TLS SSLContext on the first request and returns the same one afterwards; its trust
 * decisions come from the truststore loaded by ConfigurationUtils.
 */
package com.belvadex.idazki.delegado.utils;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtils {

  private SSLUtils(){}

  private static SSLContext sslContext = null;

  public static SSLContext getInstance() throws Exception {

    if(sslContext == null){
      sslContext = SSLUtils.prepareSSLContext();
    }
    return sslContext;
  }

  private static SSLContext prepareSSLContext() throws Exception {

    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

    trustManagerFactory.init(ConfigurationUtils.loadTruststore());

    SSLContext sslcontext = SSLContext.getInstance("TLS");

    // Null key managers and random source leave those to the installed provider defaults.
    sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);

    return sslcontext;
  }
}
