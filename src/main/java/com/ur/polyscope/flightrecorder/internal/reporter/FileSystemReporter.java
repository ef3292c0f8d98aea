/*
 * Builds one flight report in memory and writes it as a zip in the configured report folder; it
 * also prunes older reports and finds existing ones. open must come first. It creates the
 * ZipReportWriter, the summary stream returned by getWriter, the attachment set and the metadata,
 * and deletes the oldest reports of the same type. Callers then print summary text and add
 * attachments. close writes the summary, the attachments and the metadata into the zip in that
 * order. getAvailableReports and getReport scan the folder through ReportFilesFilter.
 */
package com.ur.polyscope.flightrecorder.internal.reporter;

import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderImpl;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderSettings;
import com.ur.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.inject.Inject;

public class FileSystemReporter implements FlightRecorderReporter {

    /**
     * These fields hold the state of the report in progress and are all replaced by each open
     * call.
     */
    private ZipReportWriter zipReportWriter;
    private ByteArrayOutputStream summaryStream;
    private PrintStream summaryPrintStream;
    private FlightRecorderSettings settings;
    private Set<FlightRecorderAttachment> attachments;
    private MetadataModel metadata;

    @Inject
    FileSystemReporter(FlightRecorderSettings settings) {
        this.settings = settings;
    }

    @Override
    public PrintStream getWriter() {
        return summaryPrintStream;
    }

    @Override
    public void addAttachments(List<FlightRecorderAttachment> files) {
        this.attachments.addAll(files);
    }

    @Override
    public void open(final String reportId, FlightRecorderTriggerType reportType) {
        zipReportWriter = new ZipReportWriter(reportId, settings);
        summaryStream = new ByteArrayOutputStream();
        try {
            // Summary text is kept as UTF-8 bytes in summaryStream until close copies them into
            // the zip.
            summaryPrintStream = new PrintStream(summaryStream, false, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        this.attachments = new HashSet<>();
        metadata = new MetadataModel();
        metadata.setReportId(reportId);
        metadata.setReportType(reportType);

        // Number of reports of this type to keep. Failure reports keep the configured maximum, the
        // configuration report keeps one, and other types are not pruned. One is subtracted to
        // leave room for the report being opened. With a maximum of 10 and 12 files on disk,
        // eraseOldestLogs gets 9 and deletes 3. For a configuration report it gets 0, which
        // removes every existing one.
        int logFilesLimit = Integer.MAX_VALUE;
        switch (reportType) {
            case SOFTWARE_FAILURE:
            case CONTROLLER_REPORTED_ERROR:
                logFilesLimit = settings.getMaximumNumberOfReportFiles();
                break;
            case SYSTEM_CONFIGURATION_REPORT:
                logFilesLimit = 1;
                break;
            default:
                break;
        }
        eraseOldestLogs(reportType, logFilesLimit - 1);
    }

    @Override
    public void close() {
        try {
            // The zip file is created only here, so nothing for this report is on disk until close
            // runs.
            zipReportWriter.open();
            zipReportWriter.writeSummary(summaryStream.toByteArray(), metadata);
            zipReportWriter.writeAttachments(attachments, metadata);
            zipReportWriter.writeMetadata(metadata);
        } catch (FileNotFoundException ex) {
            Log.error("Could not create zip file", ex);
        } catch (IOException ex) {
            Log.error("Could not write to zip file", ex);
        } finally {
            // Runs even after a failed write, so the file handle is released.
            // ZipReportWriter.close does nothing if open failed before creating its stream.
            try {
                zipReportWriter.close();
            } catch (IOException ex) {
                Log.error("Could not close zip file", ex);
            }
        }
    }

    /**
     * Keeps the last limit files in file-name order and deletes the rest. Name order is taken to
     * be age order.
     */
    private void eraseOldestLogs(FlightRecorderTriggerType forReportType, int limit) {
        File[] reportFiles = getReportFiles(EnumSet.of(forReportType));

        if (reportFiles.length <= limit) {
            return;
        }

        Arrays.sort(reportFiles, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return left.getName().compareTo(right.getName());
            }
        });

        // Takes the first length minus limit names, the ones that sort earliest. For 12 files and
        // limit 9, that is the first 3.
        File[] filesToDelete = Arrays.copyOf(reportFiles, reportFiles.length - limit);

        for (File file : filesToDelete) {
            Log.info("Deleting file: " + file.getAbsolutePath());

            // A failed delete is only logged, and the loop goes on to the next file.
            if (!file.delete()) {
                Log.warning("Can not delete report file: " + file.getName());
            }
        }
    }

    /**
     * Returns an empty array when the folder does not exist. The Set removes duplicates because
     * both failure types use the same filter pattern, so asking for all types would otherwise list
     * those files twice. listFiles can return null on an I/O error, and that type is then skipped.
     */
    private File[] getReportFiles(EnumSet<FlightRecorderTriggerType> forReportTypes) {
        File reportsFolder = new File(settings.getFlightReportingFolder());

        if (!reportsFolder.exists()) {
            return new File[0];
        }

        Set<File> reportFiles = new HashSet<>();
        for (FlightRecorderTriggerType reportType : forReportTypes) {
            File[] files = reportsFolder.listFiles(new ReportFilesFilter(reportType));
            if (files != null) {
                reportFiles.addAll(Arrays.asList(files));
            }
        }
        return reportFiles.toArray(new File[0]);
    }

    public Collection<String> getAvailableReports() {
        Collection<String> reports = new ArrayList<>();
        for (File reportFile : getReportFiles(EnumSet.allOf(FlightRecorderTriggerType.class))) {
            // Keeps only files whose name contains a report identifier, then strips ".zip" to
            // yield the id.
            Matcher reportIdMatcher = FlightRecorderImpl.flightReportIdentifierPattern.matcher(reportFile.getName());
            if (reportIdMatcher.find() && reportIdMatcher.group() != null) {
                reports.add(reportFile.getName().replace(ZipReportWriter.ZIP_FILE_FILE_ENDING, ""));
            }
        }
        return reports;
    }

    @Override
    public InputStream getReport(String reportId) {
        for (File reportFile : getReportFiles(EnumSet.allOf(FlightRecorderTriggerType.class))) {
            // Substring match: the first file in the set's unspecified order whose name contains
            // reportId is opened. The caller receives the open stream. The method returns null
            // when no name matches or every matching file fails to open.
            if (reportFile.getName().contains(reportId)) {
                try {
                    return new FileInputStream(reportFile);
                } catch (FileNotFoundException e) {
                    //do nothing
                }
            }
        }
        return null;
    }
}
