/*
 * Holds what a caller learns about one scheduled report: identifier, incident time, trigger type,
 * the future of the report task and, once the task has run, its text summary.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.ReportDescription;

import java.util.Date;
import java.util.concurrent.Future;

public final class ReportDescriptionImpl implements ReportDescription {

    private final Date incidentTime;
    private String summary;
    private String reportIdentifier;
    private Future incidentReportTaskStatus;
    private final FlightRecorderTriggerType triggerType;

    ReportDescriptionImpl(final Date incidentTime, final String reportIdentifier, final FlightRecorderTriggerType triggerType) {
        this.incidentTime = incidentTime;
        this.reportIdentifier = reportIdentifier;
        this.triggerType = triggerType;
    }

    void updateSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * Null until the report task has finished writing and called updateSummary.
     */
    public String getSummary() {
        return summary;
    }

    public String getReportId() {
        return reportIdentifier;
    }

    public Date getIncidentTime() {
        return incidentTime;
    }

    /**
     * Null until the recorder stores the scheduled future right after scheduling.
     */
    public Future getReportTask() {
        return incidentReportTaskStatus;
    }

    public void setFutureReportStatus(final Future incidentReportTaskStatus) {
        this.incidentReportTaskStatus = incidentReportTaskStatus;
    }

    public FlightRecorderTriggerType getTriggerType() {
        return triggerType;
    }
}
