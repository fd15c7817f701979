/*
 * Receives the URI that macOS passes when the application is opened through a link, and keeps it
 * in a static field that MainMac polls. Constructing an instance registers it with the Apple
 * application object.
 */
package com.belvadex.idazki.delegado;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenURIHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdazkiOpenURIHandler implements OpenURIHandler {

    private static Logger LOGGER = LogManager.getLogger(IdazkiOpenURIHandler.class);

    /**
     * Volatile, so a URI written on the event thread is visible to the main thread that polls it.
     */
    public static volatile String URL = null;

    public IdazkiOpenURIHandler() {
        Application.getApplication().setOpenURIHandler(this);
    }

    @Override
    public void openURI(AppEvent.OpenURIEvent event) {
        LOGGER.trace("openURI() -> " + event.getURI().toString());
        URL = event.getURI().toString();

    }

}
