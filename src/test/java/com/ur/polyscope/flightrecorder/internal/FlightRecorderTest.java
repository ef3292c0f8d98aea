/*
 * Exercises the recorder end to end. It uses reports from the container and FlightRecorderImpl
 * built directly with a chosen interval, and covers a probe that throws and the uncaught exception
 * handler. Each report is written on an executor, so tests wait on the report task's future before
 * reading its zip through TestHome.readReport.
 */
package com.ur.polyscope.flightrecorder.internal;

import static com.ur.polyscope.flightrecorder.FlightRecorderTriggerType.CONTROLLER_REPORTED_ERROR;
import static com.ur.polyscope.flightrecorder.FlightRecorderTriggerType.SOFTWARE_FAILURE;
import static com.ur.polyscope.flightrecorder.FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.ReportDescription;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.util.Waiting;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FlightRecorderTest {

	@Test
	public void reportsOfAllThreeFormsAreWrittenOrSkipped() throws Exception {
		final FlightRecorder recorder = TestHome.container().get(FlightRecorder.class);
		TestHome.write("programs/p.urp", "program");

		final ReportDescription failure = recorder.reportIncident(new IllegalStateException("boom"), 0, SOFTWARE_FAILURE);
		// Blocks until the report task ends, because the zip and the summary only exist after
		// that.
		failure.getReportTask().get();
		// The id is "recording" followed by eight digits, then three groups of "_" plus two
		// digits.
		assertTrue(failure.getReportId().matches("recording\\d{8}(_\\d\\d){3}"));
		final Map<String, String> report = TestHome.readReport(failure.getReportId());
		final String summary = report.get("summary.log");
		assertTrue(summary.startsWith("== Incident Report =="));
		assertTrue(summary.contains("Stack Trace:\njava.lang.IllegalStateException: boom"));
		assertTrue(summary.contains("== System Probe =="));
		assertTrue(report.containsKey("files/ps"));
		// The program file is absent here but present in the configuration report below, so the
		// programs probe applies only to configuration reports.
		assertFalse(report.containsKey("files/programs/p.urp"));
		assertTrue(report.get("metadata.json").contains("\"reportType\" : \"SOFTWARE_FAILURE\""));
		assertTrue(report.get("metadata.json").contains("\"path\" : \"files/ps\""));
		assertTrue(failure.getSummary().contains("Free Memory:"));

		final ReportDescription configuration = recorder.reportIncident(SYSTEM_CONFIGURATION_REPORT);
		configuration.getReportTask().get();
		assertTrue(configuration.getReportId().startsWith("robot_configuration"));
		assertTrue(TestHome.readReport(configuration.getReportId()).containsKey("files/programs/p.urp"));

		// This comes right after the failure report, within the container's minimum interval, so
		// it is skipped and null is returned.
		assertNull(recorder.reportIncident(0, CONTROLLER_REPORTED_ERROR));
	}

	@Test
	public void incidentsWithinTheIntervalAreSkippedUnlessConfigurationOrToggled() throws Exception {
		final FlightRecorderReporter reporter = TestHome.container().get(FlightRecorderReporter.class);
		final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		// Uses a 1000 ms interval, no probes, and an executor that the test shuts down itself.
		final FlightRecorderImpl recorder = new FlightRecorderImpl(executor, Collections.<FlightRecorderProbe>emptySet(), reporter, 1000);
		assertNotNull(recorder.reportIncident(SOFTWARE_FAILURE));
		Thread.sleep(400);
		// 400 ms after the accepted report is under 1000 ms, so this one is skipped.
		assertNull(recorder.reportIncident(CONTROLLER_REPORTED_ERROR));
		// Configuration reports are not held back by the interval.
		assertNotNull(recorder.reportIncident(SYSTEM_CONFIGURATION_REPORT));
		// The property turns the interval check off. It is cleared in finally so later reports
		// keep the interval.
		System.setProperty("FLIGHTRECORDER_NO_INTERVAL", "true");
		try {
			assertNotNull(recorder.reportIncident(SOFTWARE_FAILURE));
		} finally {
			System.clearProperty("FLIGHTRECORDER_NO_INTERVAL");
		}
		// Over the interval after the accepted report, within it after the refused ones.
		Thread.sleep(700);
		// About 400 + 700 = 1100 ms have passed since the first accepted report, which is at least
		// the 1000 ms interval.
		assertNotNull(recorder.reportIncident(SOFTWARE_FAILURE));
		executor.shutdown();
		executor.awaitTermination(10, TimeUnit.SECONDS);
	}

	@Test
	public void aFailingProbeIsNotedAndTheOthersStillRun() throws Exception {
		final FlightRecorderReporter reporter = TestHome.container().get(FlightRecorderReporter.class);
		// LinkedHashSet keeps Broken before Working, so the test shows that a failing earlier
		// probe does not stop a later one. An interval of 0 means nothing is skipped.
		final Set<FlightRecorderProbe> probes = new LinkedHashSet<>(Arrays.asList(new TextProbe("Broken", null), new TextProbe("Working", "probe text")));
		final ReportDescription report = new FlightRecorderImpl(Executors.newSingleThreadScheduledExecutor(), probes, reporter, 0)
				.reportIncident(SOFTWARE_FAILURE);
		report.getReportTask().get();
		final String summary = TestHome.readReport(report.getReportId()).get("summary.log");
		// The probe's failure goes into the summary as a line with its name and exception message.
		assertTrue(summary, summary.contains("Probe: Broken failed with error: Broken broke"));
		// A section is "== name ==", a blank line, then the probe's text.
		assertTrue(summary, summary.contains("== Working ==\n\nprobe text"));
	}

	@Test
	public void uncaughtExceptionsBecomeSoftwareFailureReports() throws Exception {
		// Called only for its effects: it empties the home folder and builds the container, which
		// installs the default uncaught exception handler.
		TestHome.container();
		final Thread thread = new Thread(() -> {
			throw new IllegalStateException("uncaught boom");
		});
		thread.start();
		thread.join();
		// Polls for up to 30 seconds because the report is written on another thread after the
		// exception.
		assertTrue(Waiting.until(() -> recordingSummaryContains("java.lang.IllegalStateException: uncaught boom"), 30, TimeUnit.SECONDS));
	}

	private static boolean recordingSummaryContains(final String text) {
		// Exactly one recording zip is expected, because container() emptied the home folder
		// first.
		final File[] reports = TestHome.REPORTS.listFiles((folder, name) -> name.startsWith("recording"));
		try {
			return reports != null && reports.length == 1
					&& TestHome.readReport(reports[0].getName().replace(".zip", "")).get("summary.log").contains(text);
		} catch (final IOException notWrittenYet) {
			return false;
		}
	}

	/**
	 * Writes its text, or throws where it has none.
	 */
	private static final class TextProbe implements FlightRecorderProbe {
		private final String name;
		private final String text;

		TextProbe(final String name, final String text) {
			this.name = name;
			this.text = text;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void write(final PrintStream out) {
			// A null text is how the "Broken" probe fails; the recorder is expected to catch this.
			if (text == null) {
				throw new IllegalStateException(name + " broke");
			}
			out.println(text);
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
			// Applies to every trigger type, so the probe is written into any report.
			return EnumSet.allOf(FlightRecorderTriggerType.class);
		}
	}
}
