package com.ur.polyscope.flightrecorder;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

/**
 * One section of a report: text for the summary and files for the report's files folder.
 */
public interface FlightRecorderProbe {

	String getName();

	void write(PrintStream out);

	List<FlightRecorderAttachment> getFileAttachments();

	void start();

	void stop();

	/**
	 * The report types this probe is written into.
	 */
	Set<FlightRecorderTriggerType> getApplicableReportTypes();
}
