/*
 * Entry point that configures Log4j from a property before anything else, then inspects the first
 * command-line argument. With no argument, an about argument or an idle argument, it marks the
 * shared data as having no arguments. Otherwise it extracts the service URL and transaction id
 * into the TransactionManager singleton. Unless the argument is idle, it launches the JavaFX
 * splash starter, and it exits after that.
 */
package com.belvadex.idazki.delegado;

import com.belvadex.idazki.delegado.rest.client.TransactionManager;
import com.belvadex.idazki.delegado.starters.SplashScreenStarter;
import com.belvadex.idazki.delegado.utils.ConfigurationUtils;
import com.belvadex.idazki.delegado.utils.DelegadoUtils;
import com.belvadex.idazki.delegado.utils.LogUtils;

import javafx.application.Application;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class Main {

    static {
        // Runs before main. A log4jAppend property parsing as true selects the appending
        // configuration, and a blank or any other value selects the non-appending one. Any failure
        // prints the stack trace and ends the process with status 0.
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

    /**
     * Declared after the static block, so the logger is created only once Log4j has been
     * configured.
     */
    private static final Logger LOGGER = LogManager.getLogger(Main.class);

    public static void main(String[] args) throws Exception {


        LogUtils.logAll();

        boolean isIdazkiIdle = false;
        // args[0] is read only when an argument exists. An idle argument also skips the launch
        // below.
        if (args.length != 0) {
            isIdazkiIdle = DelegadoUtils.isIdazkiIdle(args[0]);
        }

        // The length test comes first, so the later args[0] reads cannot go out of bounds.
        if ((args.length == 0) || DelegadoUtils.isIdazkiDelegadoAbout(args[0]) || isIdazkiIdle) {

            IdazkiDelegadoData.getInstance().setHasArgs(false);

            LOGGER.trace("Ejecucion sin argumentos...");

        } else {

            IdazkiDelegadoData.getInstance().setHasArgs(true);

            final String hostPluginGiltza = DelegadoUtils.getServiceURL(args[0]);
            LOGGER.info("URL Host: " + hostPluginGiltza);
            final String transactionId = DelegadoUtils.getTransactionId(args[0]);
            LOGGER.info("Transaction Id: " + transactionId);

            TransactionManager.getInstance().setHost(hostPluginGiltza);
            TransactionManager.getInstance().setTransactionId(transactionId);

        }
        if (!isIdazkiIdle) {
            // Application.launch does not return until the JavaFX application exits, so the exit
            // below runs only afterwards.
            Application.launch(SplashScreenStarter.class);
        }
        LOGGER.trace("Saliendo...");
        System.exit(0);
    }

    private Main(){
        // Throws, so no instance can be made even through reflection.
        throw new IllegalAccessError("Main class");
    }

}
