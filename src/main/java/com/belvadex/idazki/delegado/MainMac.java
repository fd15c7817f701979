/*
 * macOS launch path that takes its argument from a URL-open event instead of the command line.
 * After the same Log4j setup as Main, it exits unless it is running on a Mac, registers
 * IdazkiOpenURIHandler once, and waits three seconds if no URI has arrived yet. A URI found by
 * then becomes PARAMS[0], which is split into a service URL and a transaction id for
 * TransactionManager. Without a URI it starts with no arguments. There is no idle case, so every
 * Mac run reaches the JavaFX launch.
 */
package com.belvadex.idazki.delegado;

import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.starters.SplashScreenStarter;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.DelegadoUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;

import javafx.application.Application;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class MainMac {

    static {
        // Same as in Main: the log4jAppend property chooses the configuration file, and any
        // failure exits with status 0.
        try {
            String log4jAppend = ConfigurationUtils.loadProperties().getProperty("log4jAppend");
            if (StringUtils.isNotBlank(log4jAppend) && Boolean.parseBoolean(log4jAppend)) {
                Configurator.initialize(null, "classpath:log4j2-append.xml");
            } else {
                Configurator.initialize(null, "classpath:log4j2-no-append.xml");
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            System.exit(0);
        }
    }

    private static Logger logger = LogManager.getLogger(MainMac.class);

    /**
     * Lets fijarParametrosMac register the handler at most once per JVM. It is set even when
     * registration failed.
     */
    private static boolean LISTENER_REGISTERED = false;

    /**
     * Stays null unless a URI has arrived by the end of the wait, and null is treated as having no arguments.
     */
    private static String[] PARAMS;

    public static void main(String[] args) throws Exception {

        LogUtils.logAll();

        if (SystemUtils.IS_OS_MAC) {
            logger.trace("Fijando parametros para entorno MACOS");
            fijarParametrosMac();
        } else {
            logger.error("No es un sistema operativo MAC.");

            System.exit(0);
        }

        // PARAMS is tested for null and for emptiness before PARAMS[0] is read. An about link
        // counts as having no arguments.
        if ((PARAMS == null) || (PARAMS.length == 0) || DelegadoUtils.isIdazkiDelegadoAbout(PARAMS[0])) {
            IdazkiDelegadoData.getInstance().setHasArgs(false);

            logger.trace("Ejecucion sin argumentos...");
        } else {
            IdazkiDelegadoData.getInstance().setHasArgs(true);

            final String hostPluginGiltza = DelegadoUtils.getServiceURL(PARAMS[0]);
            final String transactionId = DelegadoUtils.getTransactionId(PARAMS[0]);
            TransactionManager.getInstance().setHost(hostPluginGiltza);
            TransactionManager.getInstance().setTransactionId(transactionId);
        }

        Application.launch(SplashScreenStarter.class);

        logger.trace("Saliendo...");
        System.exit(0);

    }

    private static void fijarParametrosMac() {
        if (!LISTENER_REGISTERED) {
            // A NoClassDefFoundError means the Apple extension classes are absent. It is only
            // logged, and startup continues without a URI.
            try {
                com.apple.eawt.Application.getApplication().setOpenURIHandler(new IdazkiOpenURIHandler());
            } catch (NoClassDefFoundError e) {
                logger.trace("Idazki Desktop mapeo de argumentos en MAC | " + "Esta clase la tiene que aportar la jre de mac os x com.apple.eawt.Application y parece que no se encuentra");
            }
            logger.trace("desktop-protocol mapeo de argumentos en MAC | " + "es un MAC pero no registra el open de la aplicacion APP ni nada similar REGISTRO");
            LISTENER_REGISTERED = true;
        }

        // The open event may reach the handler after main has started, so when no URI is present
        // yet the thread sleeps 3000 ms to let it arrive. An interrupt cuts the wait short and is
        // only logged.
        if (IdazkiOpenURIHandler.URL == null) {
            logger.trace("desktop-protocol mapeo de argumentos en MAC | Se dan las condiciones de carrera espero 1 segundos");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logger.trace("desktop-protocol mapeo de argumentos en MAC | Excepcion en el Thread.sleep " + "se dan las condiciones de carrera espero 5 segundos", e);
            }
            logger.trace("desktop-protocol mapeo de argumentos en MAC. IdazkiOpenURIHandler.URL: " + IdazkiOpenURIHandler.URL);
        }
        // Taken whether the URI came before the check or during the pause.
        if (IdazkiOpenURIHandler.URL != null) {
            PARAMS = new String[] {IdazkiOpenURIHandler.URL};
        }
    }
}
