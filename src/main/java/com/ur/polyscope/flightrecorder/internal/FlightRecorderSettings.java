/*
 * Report folder, cap on the number of report files, and default file size limit for the recorder.
 */
package com.ur.polyscope.flightrecorder.internal;

public interface FlightRecorderSettings {

	String getFlightReportingFolder();

	int getMaximumNumberOfReportFiles();

	int getDefaultFileSizeLimit();
}
