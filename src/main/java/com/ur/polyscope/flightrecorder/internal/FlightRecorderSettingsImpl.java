/*
 * Reads the report count and size limit from the flightrecorder.properties module settings,
 * defaulting to 5 files. The report folder is always "flightreports" in the user's home.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.lang.persist.WriteableModuleSettings;

import java.io.File;

public class FlightRecorderSettingsImpl implements FlightRecorderSettings {

    private static final String MAX_NUMBER_OF_REPORT_FILES = "maxNumberOfReportFiles";
    private static final String DEFAULT_FILE_SIZE_LIMIT_MB = "defaultFileSizeLimitMB";
    private static WriteableModuleSettings settings = new WriteableModuleSettings("flightrecorder.properties");

    @Override
    public String getFlightReportingFolder() {
        return System.getProperty("user.home") + File.separator + "flightreports";
    }

    @Override
    public int getMaximumNumberOfReportFiles() {
        return settings.properties().getInteger(MAX_NUMBER_OF_REPORT_FILES, 5);
    }

    @Override
    public int getDefaultFileSizeLimit() {
        // The stored value is in megabytes and is converted to bytes; the default of 1 gives
        // 1048576.
        return settings.properties().getInteger(DEFAULT_FILE_SIZE_LIMIT_MB, 1) * 1024 * 1024;
    }
}
