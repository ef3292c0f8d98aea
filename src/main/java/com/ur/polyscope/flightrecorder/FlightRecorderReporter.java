package com.ur.polyscope.flightrecorder;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Stores one report at a time: open, then write the summary and add attachments, then close.
 */
public interface FlightRecorderReporter {

	PrintStream getWriter();

	void addAttachments(List<FlightRecorderAttachment> files);

	void open(String reportId, FlightRecorderTriggerType reportType);

	void close();

	/**
	 * Null when no stored report has this id.
	 */
	InputStream getReport(String reportId);
}
