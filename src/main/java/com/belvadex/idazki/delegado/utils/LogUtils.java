/*
 * Writes diagnostic information at trace level: the application version and current time, the user
 * configuration from ConfigurationUtils, and JVM, memory and proxy system properties, in that
 * order when logAll is used. It also turns an exception into its stack-trace text so callers can
 * log it or search it with checkTraceCause.
 */
package com.belvadex.idazki.delegado.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p/>
 * Clase app utils para mostrar en el log las propiedades de la app y del sistema.
 */
public class LogUtils {

  private static final Logger LOGGER = LogManager.getLogger(LogUtils.class);

  private LogUtils() {
  }

  /**
   * Both lines go to trace level, so they appear only when this logger is configured for trace.
   */
  public static void logIdazkiProperties() throws Exception {

    LOGGER.trace("VENDORLIB Core Version is " + Constantes.IDAZKI_VERSION);
    LOGGER.trace("TIME: " + new Date());
  }

  public static void logSystemProperties() throws Exception {

    LOGGER.trace("Leyendo propiedades del sistema..." );
    // Unset properties appear as null in the text; the memory figures are in bytes.
    LOGGER.trace("JAVA SYSTEM os.name=" + System.getProperty("os.name"));
    LOGGER.trace("JAVA SYSTEM os.arch=" + System.getProperty("os.arch"));
    LOGGER.trace("JAVA SYSTEM java.vendor=" + System.getProperty("java.vendor"));
    LOGGER.trace("JAVA SYSTEM java.version=" + System.getProperty("java.version"));
    LOGGER.trace("JAVA SYSTEM java.class.version=" + System.getProperty("java.class.version"));
    LOGGER.trace("JAVA SYSTEM file.encoding=" + System.getProperty("file.encoding"));
    LOGGER.trace("JAVA SYSTEM java.class.path=" + System.getProperty("java.class.path"));
    LOGGER.trace("JAVA RUNTIME freeMemory=" + Runtime.getRuntime().freeMemory());
    LOGGER.trace("JAVA RUNTIME maxmem=" + Runtime.getRuntime().maxMemory());

    LOGGER.trace("PROXY http.useProxy=" + System.getProperty("http.useProxy"));
    LOGGER.trace("PROXY http.proxyHost=" + System.getProperty("http.proxyHost"));
    LOGGER.trace("PROXY http.proxyPort=" + System.getProperty("http.proxyPort"));
    LOGGER.trace("PROXY https.proxyHost=" + System.getProperty("https.proxyHost"));
    LOGGER.trace("PROXY https.proxyPort=" + System.getProperty("https.proxyPort"));
    LOGGER.trace("SOCKS socksProxyHost=" + System.getProperty("socksProxyHost"));
    LOGGER.trace("SOCKS socksProxyPort=" + System.getProperty("socksProxyPort"));
    LOGGER.trace("java.net.useSystemProxies=" + System.getProperty("java.net.useSystemProxies"));
  }

  public static void logUserProperties() throws Exception {

    LOGGER.trace("Leyendo propiedades por defecto...");
    // Each entry calls ConfigurationUtils.loadProperties again instead of reusing one Properties
    // object.
    String proxyAuto = ConfigurationUtils.loadProperties().getProperty("proxyAuto");
    // An absent proxyAuto is reported as true with a note that the system proxy settings apply;
    // only the message differs, nothing is set here.
    if(proxyAuto == null){
      LOGGER.trace("proxyAuto=true [no se ha encontrado la propiedad: se establece la configuracion del sistema]");
    }else{
      LOGGER.trace("proxyAuto=" + ConfigurationUtils.loadProperties().getProperty("proxyAuto"));
    }
    LOGGER.trace("proxyAutoUser=" + ConfigurationUtils.loadProperties().getProperty("proxyAutoUser"));
    // La contrasena del proxy no se escribe en el log
    LOGGER.trace("proxyAutoPassword=" + (ConfigurationUtils.loadProperties().getProperty("proxyAutoPassword") != null ? "****" : null));
    LOGGER.trace("proxy=" + ConfigurationUtils.loadProperties().getProperty("proxy"));
    LOGGER.trace("connectTimeOut=" + ConfigurationUtils.loadProperties().getProperty("connectTimeOut"));
    LOGGER.trace("readTimeOut=" + ConfigurationUtils.loadProperties().getProperty("readTimeOut"));
    LOGGER.trace("enablePinCache=" + ConfigurationUtils.loadProperties().getProperty("enablePinCache"));
    LOGGER.trace("maxPinSession=" + ConfigurationUtils.loadProperties().getProperty("maxPinSession"));
    if(SystemUtils.getInstance().isWindows()){
    LOGGER.trace("enablePkcs11=" + ConfigurationUtils.loadProperties().getProperty("enablePkcs11"));
    }
    LOGGER.trace("dlgcertsel-selectfirst=" + ConfigurationUtils.loadProperties().getProperty("dlgcertsel-selectfirst"));
    LOGGER.trace("enableMozillaKeyStore=" + ConfigurationUtils.loadProperties().getProperty("enableMozillaKeyStore"));
    LOGGER.trace("mozillaUserProfile=" + ConfigurationUtils.loadProperties().getProperty("mozillaUserProfile"));
    LOGGER.trace("showCNPinDialog=" + ConfigurationUtils.loadProperties().getProperty("showCNPinDialog"));
    LOGGER.trace("log4jAppend=" + ConfigurationUtils.loadProperties().getProperty("log4jAppend"));
  }

  public static void logAll() throws Exception {

    // This call order fixes the log order: version first, then configuration, then system data.
    LogUtils.logIdazkiProperties();
    LogUtils.logUserProperties();
    LogUtils.logSystemProperties();
  }

  public static String printStackTrace(final Exception exception) {

    try {

      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      // The message check decides which trace to print: with a message, the exception's own trace;
      // without one, an InvocationTargetException wrapping an Exception prints the wrapped
      // exception's trace so the real cause shows, while a wrapped Error or any other exception
      // prints the exception itself.
      String message = exception.getMessage();
      if (message != null) {
        exception.printStackTrace(printWriter);
      } else if (exception instanceof InvocationTargetException) {
        InvocationTargetException invocationTargetException = (InvocationTargetException) exception;
        // getTargetException returns what the invoked method threw; a null target is not an
        // Exception and falls to the else branch.
        Throwable targetThrowable = invocationTargetException.getTargetException();
        if (targetThrowable instanceof Exception) {
          targetThrowable.printStackTrace(printWriter);
        } else {
          exception.printStackTrace(printWriter);
        }
      } else {
        exception.printStackTrace(printWriter);
      }
      return stringWriter.toString();
    } catch (Exception e) {
      // A failure while formatting is logged, and the fixed text after the catch is returned
      // instead.
      LOGGER.error("No se ha podido obtener la traza", e);
    }
    return "No se ha podido obtener la traza";
  }

  public static boolean checkTraceCause(final String stackTrace, final String cause) {

    // Plain case-sensitive substring test; a null stackTrace throws NullPointerException.
    return stackTrace.contains(cause);
  }
}
