package belvadex.lib;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Trace log of the library classes, written through log4j like the rest of the program.
 */
public final class Tracer {

	private static final Logger LOGGER = LogManager.getLogger(Tracer.class);

	private Tracer() {
	}

	public static void trace(String message) {
		LOGGER.trace(message);
	}

	public static void trace(String message, Throwable throwable) {
		LOGGER.trace(message, throwable);
	}
}
