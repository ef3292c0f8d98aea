package com.ur.polyscope.flightrecorder;

/**
 * Schedules incident reports. Each method returns null when the report was skipped.
 */
public interface FlightRecorder {

	ReportDescription reportIncident(FlightRecorderTriggerType triggerType);

	ReportDescription reportIncident(int delayMS, FlightRecorderTriggerType triggerType);

	ReportDescription reportIncident(Throwable exception, int delayMS, FlightRecorderTriggerType triggerType);
}
