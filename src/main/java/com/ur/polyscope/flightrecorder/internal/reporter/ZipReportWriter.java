/*
 * Writes one report archive named after the report id inside the configured report folder. open
 * creates the folder if needed and opens a buffered zip stream. writeSummary, writeAttachments and
 * writeMetadata each add entries; the first two also record a FileInfo in the metadata. For that
 * reason writeMetadata must run last, or the JSON would omit entries. close finishes the archive
 * and releases the file.
 */
package com.ur.polyscope.flightrecorder.internal.reporter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.io.CountingOutputStream;
import com.google.common.net.MediaType;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderSettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipReportWriter {

    private static final String ZIP_FILE_ATTACHMENTS_SUBFOLDER = "files";

    static final String ZIP_FILE_FILE_ENDING = ".zip";
    private static final String SUMMARY_FILE_NAME = "summary.log";
    private static final String METADATA_FILE_NAME = "metadata.json";
    /**
     * 100 KiB buffer between the zip stream and the file, so small deflater writes reach the disk
     * in larger blocks.
     */
    private static final int ZIP_STREAM_BUFFER_SIZE = 100 * 1024;
    private final FlightRecorderSettings flightRecorderSettings;
    private final String reportIdentifier;
    private ZipOutputStream zos;

    ZipReportWriter(String reportId, FlightRecorderSettings settings) {
        this.flightRecorderSettings = settings;
        this.reportIdentifier = reportId;
    }

    /**
     * Creates a new {@link ZipOutputStream} with using the Settings given
     * in the c'tor.
     */
    void open() throws FileNotFoundException {

        String flightRecordingFolderPath = flightRecorderSettings.getFlightReportingFolder();

        // Existence is checked first because mkdirs returns false for a folder that already
        // exists. An existing file is replaced by FileOutputStream.
        if (!new File(flightRecordingFolderPath).exists() && !new File(flightRecordingFolderPath).mkdirs()) {
            throw new FileNotFoundException("Failed to create flight report directory at: " + flightRecordingFolderPath);
        }

        FileOutputStream fos = new FileOutputStream(getReportPath(reportIdentifier, flightRecorderSettings.getFlightReportingFolder()));
        BufferedOutputStream bos = new BufferedOutputStream(fos, ZIP_STREAM_BUFFER_SIZE);
        zos = new ZipOutputStream(bos);
    }

    void writeSummary(byte[] summaryBytes, MetadataModel metadata) throws IOException {
        // A null summary writes no entry and records no metadata.
        if (summaryBytes == null) {
            return;
        }

        zos.putNextEntry(new ZipEntry(SUMMARY_FILE_NAME));

        // The recorded size is the uncompressed byte count, not the compressed size in the
        // archive.
        zos.write(summaryBytes, 0, summaryBytes.length);
        metadata.addFileInfo(new MetadataModel.FileInfo()
                .setPath(SUMMARY_FILE_NAME)
                .setSize(summaryBytes.length)
                .setMimeType(MediaType.PLAIN_TEXT_UTF_8.toString()));
    }

    /**
     * Write bytes to zip stream and save attachment info to document metadata
     */
    void writeAttachments(Collection<FlightRecorderAttachment> files, MetadataModel metadata) throws IOException {
        if (files == null) {
            return;
        }

        for (FlightRecorderAttachment attachment : files) {
            // Attachments go under "files/", and the platform separator becomes '/' as zip entry
            // names expect. On Windows, "logs\a.txt" becomes "files/logs/a.txt". Two attachments
            // with the same name make putNextEntry throw a ZipException.
            String name = ZIP_FILE_ATTACHMENTS_SUBFOLDER + "/" + attachment.getName().replace(File.separatorChar, '/');

            zos.putNextEntry(new ZipEntry(name));
            // Counts the bytes the attachment writes, so its size is known afterwards. The wrapper
            // is not closed, which keeps the zip stream open for the next entry.
            CountingOutputStream osWithCounter = new CountingOutputStream(zos);
            attachment.write(osWithCounter);

            metadata.addFileInfo(new MetadataModel.FileInfo()
                    .setPath(name)
                    .setSize(osWithCounter.getCount())
                    .setMimeType(attachment.getMimeType()));
        }
    }

    void close() throws IOException {
        // zos is null if open was never called or failed before creating the stream. Closing it
        // writes the zip directory and closes the underlying file stream too.
        if (zos != null) {
            zos.close();
        }
    }

    private static String getFlightRecordingName(String reportIdentifier) {
        return reportIdentifier + ZIP_FILE_FILE_ENDING;
    }

    /**
     * For id "abc" and folder "reports", this gives "reports" + separator + "abc.zip".
     */
    static String getReportPath(String reportIdentifier, String flightReportFolder) {
        return flightReportFolder + File.separator + getFlightRecordingName(reportIdentifier);
    }

    void writeMetadata(MetadataModel metadata) throws IOException {
        ByteArrayOutputStream metadataDataOutput = new ByteArrayOutputStream();
        // Jackson serializes the getters as pretty-printed JSON with reportId, reportType and
        // files.
        ObjectWriter objectWriter = new ObjectMapper().writerWithDefaultPrettyPrinter();
        objectWriter.writeValue(metadataDataOutput, metadata);

        // The metadata entry is written last, so it lists every summary and attachment entry added
        // before it.
        zos.putNextEntry(new ZipEntry(METADATA_FILE_NAME));
        zos.write(metadataDataOutput.toByteArray());
    }
}
