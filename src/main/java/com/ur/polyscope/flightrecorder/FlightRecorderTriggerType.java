package com.ur.polyscope.flightrecorder;

/**
 * What caused a report. Configuration reports bypass the minimum interval between reports.
 */
public enum FlightRecorderTriggerType {
	SOFTWARE_FAILURE,
	CONTROLLER_REPORTED_ERROR,
	SYSTEM_CONFIGURATION_REPORT
}
