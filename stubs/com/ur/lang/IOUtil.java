package com.ur.lang;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the host's I/O helpers.
 */
public final class IOUtil {

	private IOUtil() {
	}

	public static void close(final Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (final IOException ignore) {
		}
	}
}
