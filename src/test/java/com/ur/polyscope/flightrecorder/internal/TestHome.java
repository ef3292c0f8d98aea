package com.ur.polyscope.flightrecorder.internal;

import com.google.common.io.ByteStreams;
import com.ur.injection.Builder;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The test home folder (user.home, set by the build under target/) and what the tests do in it.
 */
public final class TestHome {
	public static final File HOME = new File(System.getProperty("user.home"));
	public static final File REPORTS = new File(HOME, "flightreports");

	private TestHome() {
	}

	public static void reset() throws IOException {
		if (HOME.exists()) {
			try (Stream<Path> paths = Files.walk(HOME.toPath())) {
				paths.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(HOME.toPath())).forEach(path -> path.toFile().delete());
			}
		}
	}

	/**
	 * Empties the home folder and builds the module's container as the host does.
	 */
	public static Builder container() throws IOException {
		reset();
		return new Builder(new FlightRecorderServiceBinder());
	}

	public static File write(final String path, final String content) throws IOException {
		final File file = new File(HOME, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * What the attachment writes, as text.
	 */
	public static String content(final FlightRecorderAttachment attachment) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		attachment.write(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Entry name to text, for the report zip of the id.
	 */
	public static Map<String, String> readReport(final String reportId) throws IOException {
		final Map<String, String> entries = new HashMap<>();
		try (ZipFile zip = new ZipFile(new File(REPORTS, reportId + ".zip"))) {
			for (final ZipEntry entry : Collections.list(zip.entries())) {
				entries.put(entry.getName(), new String(ByteStreams.toByteArray(zip.getInputStream(entry)), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
