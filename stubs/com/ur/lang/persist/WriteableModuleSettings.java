package com.ur.lang.persist;

import com.ur.lang.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the host's module settings: a properties file of the given name in the user's home
 * folder, read anew on each look-up.
 */
public class WriteableModuleSettings {
	private final String fileName;

	public WriteableModuleSettings(final String fileName) {
		this.fileName = fileName;
	}

	public ModuleProperties properties() {
		final Properties properties = new Properties();
		final File file = new File(System.getProperty("user.home"), fileName);
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (final IOException ignore) {
			} finally {
				IOUtil.close(in);
			}
		}
		return new ModuleProperties(properties);
	}

	public static class ModuleProperties {
		private final Properties properties;

		ModuleProperties(final Properties properties) {
			this.properties = properties;
		}

		/**
		 * The default where the key is missing or not a whole number.
		 */
		public int getInteger(final String key, final int defaultValue) {
			try {
				return Integer.parseInt(properties.getProperty(key, "").trim());
			} catch (final NumberFormatException e) {
				return defaultValue;
			}
		}
	}
}
