package com.ur.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host's logging library: hands each message on to java.util.logging.
 */
public final class Log {
	private static final Logger LOGGER = Logger.getLogger("flightrecorder");

	private Log() {
	}

	public static void info(final String message) {
		LOGGER.info(message);
	}

	public static void warning(final String message) {
		LOGGER.warning(message);
	}

	public static void error(final String message) {
		LOGGER.severe(message);
	}

	public static void error(final String message, final Throwable exception) {
		LOGGER.log(Level.SEVERE, message, exception);
	}
}
