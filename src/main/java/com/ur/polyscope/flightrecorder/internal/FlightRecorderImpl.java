/*
 * Schedules incident reports on a scheduled executor and writes each one through the shared
 * FlightRecorderReporter. Each report is an incident header followed by every registered probe
 * that applies to the trigger type. A request is scheduled only if the minimum-delay check passes,
 * it is a configuration report, or a feature toggle disables the interval; otherwise null is
 * returned. Each scheduled report gets a ReportDescriptionImpl that carries its identifier and
 * future and receives a text summary when the task finishes. Probes are started in the constructor
 * and stopped by a JVM shutdown hook.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.lang.featuretoggle.FeatureToggle;
import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.ReportDescription;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FlightRecorderImpl implements FlightRecorder {

	private static final int MINIMUM_REPORTING_INTERVAL_MS = 30 * 1000;
	private static final String FEATURE_NO_INTERVAL = "FLIGHTRECORDER_NO_INTERVAL";
	/**
	 * Matches the timestamp part of a report identifier: eight digits followed by three
	 * underscore-separated two-digit groups. This is the shape the "yyyyMMdd_HH_mm_ss" format
	 * below produces.
	 */
	public static final Pattern flightReportIdentifierPattern = Pattern.compile("\\d{8}(_\\d\\d){3}");
	public final static String FLIGHTRECORDING_PREFIX = "recording";
	public final static String CONFIGURATION_REPORT_PREFIX = "robot_configuration";
	private final MinimumDelay minimumDelay;
	private final ScheduledExecutorService executor;
	private final Collection<FlightRecorderProbe> probes;
	private final FlightRecorderReporter reporter;

	@Inject
	public FlightRecorderImpl(final Set<FlightRecorderProbe> probes, final FlightRecorderReporter reporter) {
		// The injected constructor uses a single-thread executor, so reports run one after another
		// and never use the reporter at the same time. It also sets a 30 second minimum interval.
		this(Executors.newSingleThreadScheduledExecutor(), probes, reporter, MINIMUM_REPORTING_INTERVAL_MS);
	}

	public FlightRecorderImpl(final ScheduledExecutorService executor,
							  final Set<FlightRecorderProbe> probes,
							  final FlightRecorderReporter reporter,
							  final long minimumDelayMS) {
		this.executor = executor;
		this.probes = probes;
		this.reporter = reporter;
		this.minimumDelay = new MinimumDelay(minimumDelayMS);

		Log.info("generated flight recorder");

		for (final FlightRecorderProbe probe : probes) {
			probe.start();
		}

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				for (final FlightRecorderProbe probe : probes) {
					probe.stop();
				}
			}
		});
	}

	public ReportDescription reportIncident(final FlightRecorderTriggerType triggerType) {
		return reportIncident(0, triggerType);
	}

	public ReportDescription reportIncident(final int delayMS, final FlightRecorderTriggerType triggerType) {
		return scheduleIncidentReport(null, delayMS, triggerType);
	}

	public ReportDescription reportIncident(final Throwable exception, final int delayMS, final FlightRecorderTriggerType triggerType) {
		return scheduleIncidentReport(exception, delayMS, triggerType);
	}

	private ReportDescription scheduleIncidentReport(final Throwable exception, final int delayMS, final FlightRecorderTriggerType triggerType) {
		final Date incidentTime = new Date();
		ReportDescriptionImpl reportDescription = null;
		// checkAndSet is the first operand, so it is called for every request, even ones the
		// configuration-report or toggle conditions would let through anyway.
		if (minimumDelay.checkAndSet(incidentTime)
			|| triggerType == FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT
			|| FeatureToggle.isActive(FEATURE_NO_INTERVAL)) {
			final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
			final String reportFilePrefix = (triggerType == FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT ?CONFIGURATION_REPORT_PREFIX: FLIGHTRECORDING_PREFIX);
			// The identifier is the prefix followed by the formatted time, "recording" or
			// "robot_configuration" plus "yyyyMMdd_HH_mm_ss". Every identifier therefore ends in
			// the shape the identifier pattern matches.
			final String reportIdentifier = reportFilePrefix + dateFormat.format(new Date());
			reportDescription = new ReportDescriptionImpl(incidentTime, reportIdentifier, triggerType);
			final Runnable task = new CreateIncidentReportTask(exception, reportDescription);
			// The future is stored on the description so a caller can wait for or cancel the
			// report. With a delay of 0, the task runs as soon as the executor thread is free.
			final ScheduledFuture incidentReportTaskStatus = executor.schedule(task, delayMS, TimeUnit.MILLISECONDS);
			reportDescription.setFutureReportStatus(incidentReportTaskStatus);
		} else {
			Log.warning("Incident reporting skipped (too frequent incidents).");
		}
		return reportDescription;
	}

	/**
	 * Runs on the executor thread for one report. reportProgressSummary keeps a copy of everything
	 * the probes write, so the summary can be stored on the description afterwards.
	 */
	private final class CreateIncidentReportTask implements Runnable {
		private final Throwable exception;
		private final ReportDescriptionImpl reportDescription;
		private final ByteArrayOutputStream reportProgressSummary;

		private CreateIncidentReportTask(final Throwable exception, final ReportDescriptionImpl reportDescription) {
			this.exception = exception;
			this.reportDescription = reportDescription;
			this.reportProgressSummary = new ByteArrayOutputStream();
		}

		@Override
		public void run() {
			doReportIncident(exception, new Date());
		}

		/**
		 * The header probe gets its reporting time when the task actually runs. It lags the
		 * incident time by the requested delay plus any time spent queued behind earlier reports.
		 */
		private void doReportIncident(final Throwable exception, final Date reportingTime) {
			final FlightRecorderProbe meta = new IncidentProbe(exception, reportDescription.getIncidentTime(), reportingTime);
			try {

				reporter.open(reportDescription.getReportId(), reportDescription.getTriggerType());
				writeReport(reporter, meta);
			} catch (final RuntimeException x) {
				Log.error("Uncaught exception while reporting incident.", x);
			} finally {
				// The reporter is closed even when writing throws a runtime exception. The summary
				// is then updated with whatever was written up to that point.
				reporter.close();
			}
			reportDescription.updateSummary(reportProgressSummary.toString());
		}

		private void writeReport(final FlightRecorderReporter reporter, final FlightRecorderProbe meta) {
			writeProbe(reporter, meta);
			// Only probes whose applicable types contain this trigger type are written. A runtime
			// exception from one probe is logged and noted in the report, and the loop continues
			// with the remaining probes.
			for (final FlightRecorderProbe probe : probes) {
				try {
					if(probe.getApplicableReportTypes().contains(reportDescription.getTriggerType())) {
						writeProbe(reporter, probe);
					}
				} catch (final RuntimeException ex) {
					Log.error("Probe: " + probe.getName() + " failed", ex);
					reporter.getWriter().println("Probe: " + probe.getName() + " failed with error: " + ex.getMessage());
				}
			}
		}

		/**
		 * Writes the probe's name header and body both to the report and to the summary buffer, so
		 * probe.write runs twice and must produce its output each time. Attachments are added
		 * after the text.
		 */
		private void writeProbe(final FlightRecorderReporter reporter, final FlightRecorderProbe probe) {
			final PrintStream summary = new PrintStream(reportProgressSummary);
			final PrintStream out = reporter.getWriter();
			out.println("== " + probe.getName() + " ==");
			summary.println("== " + probe.getName() + " ==");
			out.println();
			probe.write(out);
			out.println();
			summary.println();
			probe.write(summary);
			summary.println();
    	    reporter.addAttachments(probe.getFileAttachments());
        }
	}

	private static class IncidentProbe implements FlightRecorderProbe {
		private final Throwable exception;
		private final Date incidentTime;
		private final Date reportingTime;

		public IncidentProbe(final Throwable exception, final Date incidentTime, final Date reportingTime) {
			this.exception = exception;
			this.incidentTime = incidentTime;
			this.reportingTime = reportingTime;
		}

		@Override
		public String getName() {
			return "Incident Report";
		}

		@Override
		public void write(final PrintStream out) {
			out.println("Incident Time: " + incidentTime);
			out.println("Reporting Time: " + reportingTime);
			if (exception != null) {
				out.println("Stack Trace:");
				exception.printStackTrace(out);
			}
		}

		@Override
		public List<FlightRecorderAttachment> getFileAttachments() {
			return Collections.emptyList();
		}

		@Override
		public void start() {
		}

		@Override
		public void stop() {
		}

		@Override
		public Set<FlightRecorderTriggerType> getApplicableReportTypes() {
			return EnumSet.allOf(FlightRecorderTriggerType.class);
		}
	}
}
