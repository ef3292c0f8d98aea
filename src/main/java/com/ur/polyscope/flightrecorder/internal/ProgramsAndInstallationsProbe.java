/*
 * Attaches program, installation, script and variables files from the programs folder and its
 * subfolders, for configuration reports only. getFileAttachments lists the programs folder,
 * leaving out top-level usbdisk folders, and passes the entries to a recursive walk. The walk
 * mirrors each subfolder under "programs" in the report and attaches files whose extension is a
 * key in the MIME type map.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.google.common.io.Files;
import com.google.common.net.MediaType;
import com.ur.disk.Directories;
import com.ur.lang.StringUtils;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.AttachmentCollector;
import com.ur.polyscope.flightrecorder.attachment.FileAttachmentConfiguration;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class ProgramsAndInstallationsProbe implements FlightRecorderProbe {
	private static final String TARGET_PROGRAMS_FOLDER_NAME = "programs";
	private static final int SUBFOLDERS_LIMIT = 10;
	/**
	 * Maps a file extension to the MIME type used for its attachment. The empty key covers files
	 * without an extension, and "old0" to "old9" are treated as gzip. The map is static and is
	 * filled in the constructor.
	 */
	private static final Map<String, String> fileTypesCollected = new HashMap<>();
	private final FlightRecorderAttachmentFactory attachmentFactory;

	@Inject
	public ProgramsAndInstallationsProbe(final FlightRecorderAttachmentFactory attachmentFactory) {
		this.attachmentFactory = attachmentFactory;
		fileTypesCollected.put("urp", MediaType.GZIP.toString());
		fileTypesCollected.put("script", MediaType.PLAIN_TEXT_UTF_8.toString());
		fileTypesCollected.put("installation", MediaType.GZIP.toString());
		fileTypesCollected.put("variables", MediaType.PLAIN_TEXT_UTF_8.toString());
		fileTypesCollected.put("", MediaType.PLAIN_TEXT_UTF_8.toString());

		for(int i = 0; i < SUBFOLDERS_LIMIT; i++){
			fileTypesCollected.put("old"+i, MediaType.GZIP.toString());
		}
	}

	@Override
	public String getName() {
		return "Programs and Installations collector";
	}

	@Override
	public void write(final PrintStream out) {
	}

	@Override
	public List<FlightRecorderAttachment> getFileAttachments() {
		final AttachmentCollector attachments = new AttachmentCollector(attachmentFactory);
		final File[] files = Directories.programs().listFiles(new FilterUsbDrives());
		recursivelyCollectFiles(attachments, TARGET_PROGRAMS_FOLDER_NAME, files);
		return attachments.asList();
	}

	private void recursivelyCollectFiles(final AttachmentCollector attachments, final String targetPath, final File[] files) {
		// Depth is measured by the separators in the target path: "programs" has none and each
		// subfolder adds one. Folders down to ten levels below programs are read and deeper ones
		// are skipped. A null listing from a folder that cannot be read also ends that branch.
		if (files == null || StringUtils.numberOfOccurances(File.separator, targetPath) > SUBFOLDERS_LIMIT) {
			return;
		}
		for (final File f : files) {
			if (f.isDirectory()) {
				// Nested folders are listed without the usbdisk filter, so only top-level usbdisk
				// folders are excluded.
				recursivelyCollectFiles(attachments, targetPath + File.separator + f.getName(), f.listFiles());
			} else {
				final String fileExtension = Files.getFileExtension(f.getName());
				if(fileTypesCollected.keySet().contains(fileExtension)) {
					final FileAttachmentConfiguration attachmentConfiguration = attachmentFactory.getFileAttachmentConfiguration();
					attachmentConfiguration.
							setTargetDirectoryPath(targetPath).
							setFile(f).
							setMaxTextFileSize(Integer.MAX_VALUE).
							setMimeType(fileTypesCollected.get(fileExtension));
					attachments.collect(attachmentFactory.getTextFileAttachment(attachmentConfiguration));
				}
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
		return EnumSet.of(FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT);
	}

	private class FilterUsbDrives implements FileFilter {
		@Override
		public boolean accept(final File file) {
			return !file.isDirectory() || !file.getName().startsWith("usbdisk");
		}
	}
}
