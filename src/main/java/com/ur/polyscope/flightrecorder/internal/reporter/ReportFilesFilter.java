/*
 * Accepts a file name only if the whole name matches a report-file pattern for one trigger type:
 * that type's prefix, then the report identifier pattern, then ".zip". Both failure types share
 * the flight-recording prefix. A filter built for either one therefore also accepts the other's
 * files, which FileSystemReporter relies on its Set to deduplicate.
 */
package com.ur.polyscope.flightrecorder.internal.reporter;

import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.internal.FlightRecorderImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class ReportFilesFilter implements FilenameFilter {

    private final Pattern reportFilePattern;

    ReportFilesFilter(FlightRecorderTriggerType reportType) {
        switch (reportType) {
            case CONTROLLER_REPORTED_ERROR:
            case SOFTWARE_FAILURE:
                // The pattern is rebuilt from the identifier pattern's source text, so it changes
                // whenever that shared pattern changes.
                reportFilePattern = Pattern.compile(FlightRecorderImpl.FLIGHTRECORDING_PREFIX + FlightRecorderImpl.flightReportIdentifierPattern.pattern() + ZipReportWriter.ZIP_FILE_FILE_ENDING);
                break;
            case SYSTEM_CONFIGURATION_REPORT:
                reportFilePattern = Pattern.compile(FlightRecorderImpl.CONFIGURATION_REPORT_PREFIX + FlightRecorderImpl.flightReportIdentifierPattern.pattern() + ZipReportWriter.ZIP_FILE_FILE_ENDING);
                break;
            default:
                reportFilePattern = null;
                break;
        }
    }

    @Override
    public boolean accept(File file, String name) {
        // matches() requires the entire name to fit the pattern, so names with extra leading or
        // trailing text are rejected.
        return reportFilePattern.matcher(name).matches();
    }
}
