/*
 * Checks how the file system reporter prunes stored reports under a limit of 3 set in the
 * properties file. Five empty zips are placed first. Then one report of each kind is written
 * through open, getWriter and close, and the folder is listed in sorted name order.
 */
package com.ur.polyscope.flightrecorder.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.internal.reporter.FileSystemReporter;

import org.junit.Test;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ReportStoreTest {

	@Test
	public void errorReportsAreKeptToTheLimitTogetherAndOneConfigurationReport() throws Exception {
		final FlightRecorderReporter reporter = TestHome.container().get(FlightRecorderReporter.class);
		// Written after the container was built, so the reporter must read the limit when it
		// prunes.
		TestHome.write("flightrecorder.properties", "maxNumberOfReportFiles=3\n");
		for (final String id : Arrays.asList("recording20260101_00_00_01", "recording20260101_00_00_02",
				"recording20260101_00_00_03", "robot_configuration20260101_00_00_01", "robot_configuration20260101_00_00_02")) {
			TestHome.write("flightreports/" + id + ".zip", "");
		}

		// This makes four recordings, so the oldest one is removed and three remain. Configuration
		// zips are not touched by an error report.
		write(reporter, "recording20260102_00_00_00", FlightRecorderTriggerType.CONTROLLER_REPORTED_ERROR);
		assertEquals(Arrays.asList("recording20260101_00_00_02.zip", "recording20260101_00_00_03.zip", "recording20260102_00_00_00.zip",
				"robot_configuration20260101_00_00_01.zip", "robot_configuration20260101_00_00_02.zip"), reportFiles());

		// A configuration report keeps only itself among configuration zips and leaves the
		// recordings alone.
		write(reporter, "robot_configuration20260102_00_00_00", FlightRecorderTriggerType.SYSTEM_CONFIGURATION_REPORT);
		assertEquals(Arrays.asList("recording20260101_00_00_02.zip", "recording20260101_00_00_03.zip", "recording20260102_00_00_00.zip",
				"robot_configuration20260102_00_00_00.zip"), reportFiles());

		try (InputStream report = reporter.getReport("robot_configuration20260102_00_00_00")) {
			// 'P' is the first byte of any zip file, so the stream holds the written archive.
			assertEquals('P', report.read());
		}
		// The pruned id is no longer stored, so null is returned.
		assertNull(reporter.getReport("recording20260101_00_00_01"));
		// Ids are listed without ".zip" and compared as sets, since their order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("recording20260101_00_00_02", "recording20260101_00_00_03", "recording20260102_00_00_00",
				"robot_configuration20260102_00_00_00")), new HashSet<>(((FileSystemReporter) reporter).getAvailableReports()));
	}

	private static void write(final FlightRecorderReporter reporter, final String id, final FlightRecorderTriggerType type) {
		reporter.open(id, type);
		reporter.getWriter().println("summary");
		reporter.close();
	}

	private static List<String> reportFiles() {
		final List<String> names = Arrays.asList(TestHome.REPORTS.list());
		// A null comparator sorts the names in natural order.
		names.sort(null);
		return names;
	}
}
