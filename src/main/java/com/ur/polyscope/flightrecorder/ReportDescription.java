package com.ur.polyscope.flightrecorder;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * A scheduled report; the summary is null until the report task has ended.
 */
public interface ReportDescription {

	String getSummary();

	String getReportId();

	Date getIncidentTime();

	Future getReportTask();

	FlightRecorderTriggerType getTriggerType();
}
