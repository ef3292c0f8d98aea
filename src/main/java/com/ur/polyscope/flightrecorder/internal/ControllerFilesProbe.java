/*
 * Gathers controller files as report attachments for every trigger type and writes no text of its
 * own. Configuration and calibration files come from the .urcontrol folder in the user's home.
 * Where logs are read from depends on whether the process runs as root. Every entry of the metrics
 * folder is added as a binary attachment. All attachments are built through the injected factory
 * and gathered in one AttachmentCollector per call to getFileAttachments.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.google.common.net.MediaType;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.AttachmentCollector;
import com.ur.polyscope.flightrecorder.attachment.FileAttachmentConfiguration;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ControllerFilesProbe implements FlightRecorderProbe {

	private static final String EMBEDDED_METRICS_SOURCE_FOLDER_PATH = "/tmp/metrics/";
	private static final String EMBEDDED_METRICS_TARGET_FOLDER_NAME = "robot_metrics";
	private static final String CONTROLLER_FILES_TARGET_FOLDER_NAME = "urcontrol";
	private static final String CONTROLLER_LOG_TARGET_PREFIX = "URControl.log.";
	private final FlightRecorderAttachmentFactory attachmentFactory;

	@Inject
	public ControllerFilesProbe(final FlightRecorderAttachmentFactory attachmentFactory) {
		this.attachmentFactory = attachmentFactory;
	}

	private static String getDotUrcontrolDirectory() {
		return System.getProperty("user.home") + "/.urcontrol";
	}

	/**
	 * Running as root reads logs from a fixed folder under /tmp. Any other user gets a per-user
	 * daemon folder inside .urcontrol; for example, user "robot" gives
	 * "<home>/.urcontrol/daemon_robot/log/".
	 */
	private static String getControllerLogDirectory(){
		if("root".equals(System.getProperty("user.name")))
			return "/tmp/log/urcontrol/";
		else
			return getDotUrcontrolDirectory() + "/daemon_" + System.getProperty("user.name") + "/log/";
	}

	private static File getFile(final String directory, final String file) {
		return new File(directory + File.separator + file);
	}

	private static File getDotFile(final String file) {
		return getFile(getDotUrcontrolDirectory(), file);
	}

	@Override
	public String getName() {
		return "Controller Files Probe";
	}

	@Override
	public void write(PrintStream out) {
	}

	@Override
	public List<FlightRecorderAttachment> getFileAttachments() {
		final AttachmentCollector collector = new AttachmentCollector(attachmentFactory);
		collector.collect(getDotFile("urcontrol.conf"), CONTROLLER_FILES_TARGET_FOLDER_NAME, MediaType.PLAIN_TEXT_UTF_8.toString());
		collector.collect(getDotFile("safety.conf"), CONTROLLER_FILES_TARGET_FOLDER_NAME, MediaType.PLAIN_TEXT_UTF_8.toString());
		collector.collect(getDotFile("calibration.conf"), CONTROLLER_FILES_TARGET_FOLDER_NAME, MediaType.PLAIN_TEXT_UTF_8.toString());
		collector.collect(getDotFile("calibration.log"), CONTROLLER_FILES_TARGET_FOLDER_NAME, MediaType.PLAIN_TEXT_UTF_8.toString());

		addControllerLogFiles(collector);
		addEmbeddedMetricsFiles(collector);
		return collector.asList();
	}

	/**
	 * Attaches the live log file "current" as URControl.log.0 and at most one rotated log as
	 * URControl.log.1. Both use one configuration object, so the second attachment keeps the
	 * target folder, size limit and MIME type set for the first.
	 */
	private void addControllerLogFiles(final AttachmentCollector collector) {
		int logFileNumber = 0;
		final FileAttachmentConfiguration configuration = attachmentFactory.getFileAttachmentConfiguration();
		configuration.
				setFile(getFile(getControllerLogDirectory(), "current")).
				setTargetDirectoryPath(CONTROLLER_FILES_TARGET_FOLDER_NAME).
				setTargetFileName(CONTROLLER_LOG_TARGET_PREFIX + logFileNumber).
				setMaxTextFileSize(Integer.MAX_VALUE).
				setMimeType(MediaType.PLAIN_TEXT_UTF_8.toString());

		collector.collect(attachmentFactory.getTextFileAttachment(configuration));
	    logFileNumber++;

		// listFiles returns null when the folder is missing or cannot be read; in that case only
		// the current log is attached.
		final File[] logFiles = new File(getControllerLogDirectory()).listFiles();
		if (logFiles != null) {
			final List<File> files = Arrays.asList(logFiles);
			// Sorting File objects orders them by path, and reversing puts the name that sorts
			// last first. The loop therefore stops at the lexicographically largest name that
			// starts with "@".
			Collections.sort(files);
			Collections.reverse(files);
			// Only the newest rotated log (names starting with "@") is attached
			for (final File eachFile : files) {
				final String eachName = eachFile.getName();
				if(eachName.startsWith("@")){
					configuration.
							setFile(eachFile).
							setTargetFileName(CONTROLLER_LOG_TARGET_PREFIX + logFileNumber);
					collector.collect(attachmentFactory.getTextFileAttachment(configuration));
					break;
				}
			}
		}
	}

	/**
	 * Each entry of the metrics folder is attached as octet-stream, one level deep with no
	 * recursion. Only the file is swapped on the shared configuration for each entry, and a
	 * missing folder adds nothing.
	 */
	private void addEmbeddedMetricsFiles(final AttachmentCollector collector) {
		final FileAttachmentConfiguration binaryFileConfiguration = attachmentFactory.getFileAttachmentConfiguration();
		binaryFileConfiguration.
				setTargetDirectoryPath(EMBEDDED_METRICS_TARGET_FOLDER_NAME).
				setMaxTextFileSize(Integer.MAX_VALUE).
				setMimeType(MediaType.OCTET_STREAM.toString());

		final File[] metricsFiles = new File(EMBEDDED_METRICS_SOURCE_FOLDER_PATH).listFiles();
		if (metricsFiles != null) {
			for (final File eachFile : metricsFiles) {
				binaryFileConfiguration.setFile(eachFile);
				collector.collect(attachmentFactory.getTextFileAttachment(binaryFileConfiguration));
			}
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public Set<FlightRecorderTriggerType> getApplicableReportTypes() {
		return EnumSet.allOf(FlightRecorderTriggerType.class);
	}

}
