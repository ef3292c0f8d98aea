/*
 * Gets each bound probe from a fresh container and checks its attachments and text against files
 * written in the test home. The helpers find a probe by class, list attachment names in order, and
 * read one attachment by name. Reading goes through TestHome.content.
 */
package com.ur.polyscope.flightrecorder.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ur.injection.Builder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProbesTest {

	@Test
	public void controllerFilesProbeAttachesConfFilesTheLiveLogAndTheNewestRotatedLog() throws Exception {
		final FlightRecorderProbe probe = probe(TestHome.container(), ControllerFilesProbe.class);
		TestHome.write(".urcontrol/urcontrol.conf", "conf");
		TestHome.write(".urcontrol/daemon_tester/log/current", "live");
		TestHome.write(".urcontrol/daemon_tester/log/@4000000000000001.s", "older");
		TestHome.write(".urcontrol/daemon_tester/log/@4000000000000002.s", "newer");
		// A lock file in the log folder is expected not to be attached.
		TestHome.write(".urcontrol/daemon_tester/log/lock", "");

		final List<FlightRecorderAttachment> attachments = probe.getFileAttachments();
		final List<String> names = names(attachments);
		// The first six names come in this fixed order. safety.conf, calibration.conf and
		// calibration.log were never written, yet they are still expected by name.
		assertEquals(Arrays.asList("urcontrol/urcontrol.conf", "urcontrol/safety.conf", "urcontrol/calibration.conf",
				"urcontrol/calibration.log", "urcontrol/URControl.log.0", "urcontrol/URControl.log.1"), names.subList(0, 6));
		// The number of remaining attachments is not fixed, but each must lie under
		// robot_metrics/.
		for (final String name : names.subList(6, names.size())) {
			assertTrue(name, name.startsWith("robot_metrics/"));
		}
		assertEquals("conf", content(attachments, "urcontrol/urcontrol.conf"));
		// The live log "current" becomes URControl.log.0.
		assertEquals("live", content(attachments, "urcontrol/URControl.log.0"));
		// Of the two rotated logs, only the one holding "newer" is attached, as URControl.log.1.
		assertEquals("newer", content(attachments, "urcontrol/URControl.log.1"));
	}

	@Test
	public void systemProbeWritesStatisticsAndAttachesLogsAndDumps() throws Exception {
		final FlightRecorderProbe probe = probe(TestHome.container(), SystemProbe.class);
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		probe.write(new PrintStream(text, true, "UTF-8"));
		// Only labels are checked, because the values depend on the running JVM.
		assertTrue(text.toString("UTF-8").contains("Free Memory: "));
		assertTrue(text.toString("UTF-8").contains("VM Name: "));

		final List<FlightRecorderAttachment> attachments = probe.getFileAttachments();
		// Exact names and order of the system probe's attachments.
		assertEquals(Arrays.asList("critical", "kern.log", "Xorg.0.log", "df", "ps", "polyscope.threads.txt",
				"system.environment.txt"), names(attachments));
		assertTrue(content(attachments, "df").contains("Filesystem"));
		// The thread dump must show at least one running thread, such as the test's own.
		assertTrue(content(attachments, "polyscope.threads.txt").contains("(RUNNABLE)"));
		// Depends on the test JVM's user.name being "tester".
		assertTrue(content(attachments, "system.environment.txt").contains("user.name=tester"));
	}

	@Test
	public void programsProbeAttachesListedExtensionsSkippingUsbDisksAndDeepFolders() throws Exception {
		final FlightRecorderProbe probe = probe(TestHome.container(), ProgramsAndInstallationsProbe.class);
		TestHome.write("programs/a.urp", "");
		TestHome.write("programs/default.installation", "");
		// A .txt file is not one of the listed extensions, so it is left out.
		TestHome.write("programs/notes.txt", "");
		// A usbdisk folder directly under programs is skipped.
		TestHome.write("programs/usbdisk1/stick.urp", "");
		// A usbdisk folder deeper down is not skipped.
		TestHome.write("programs/sub/usbdisk2/kept.script", "");
		TestHome.write("programs/1/2/3/4/5/6/7/8/9/10/deepest.urp", "");
		// deepest.urp lies 10 folders below programs and is kept, while too_deep.urp at 11 folders
		// is not.
		TestHome.write("programs/1/2/3/4/5/6/7/8/9/10/11/too_deep.urp", "");

		final List<String> names = names(probe.getFileAttachments());
		// Sorted, because the probe's own order is not asserted.
		Collections.sort(names);
		assertEquals(Arrays.asList("programs/1/2/3/4/5/6/7/8/9/10/deepest.urp", "programs/a.urp",
				"programs/default.installation", "programs/sub/usbdisk2/kept.script"), names);
	}

	@Test
	public void settingsComeFromThePropertiesFileWithDefaults() throws Exception {
		final FlightRecorderSettings settings = TestHome.container().get(FlightRecorderSettings.class);
		// Defaults with no properties file: 5 report files and 1 MB, that is 1048576 bytes.
		assertEquals(5, settings.getMaximumNumberOfReportFiles());
		assertEquals(1024 * 1024, settings.getDefaultFileSizeLimit());
		assertEquals(TestHome.REPORTS.getPath(), settings.getFlightReportingFolder());

		// The file is written after the settings were obtained, so the checks below need the
		// settings to read it at call time.
		TestHome.write("flightrecorder.properties", "maxNumberOfReportFiles=8\ndefaultFileSizeLimitMB=2\n");
		assertEquals(8, settings.getMaximumNumberOfReportFiles());
		// The limit is given in MB and multiplied by 1024 * 1024, so 2 gives 2097152 bytes.
		assertEquals(2 * 1024 * 1024, settings.getDefaultFileSizeLimit());
	}

	private static FlightRecorderProbe probe(final Builder builder, final Class<?> type) {
		for (final FlightRecorderProbe probe : builder.getExtensions(FlightRecorderProbe.class)) {
			if (type.isInstance(probe)) {
				return probe;
			}
		}
		// Fails the test when no probe of that class is bound.
		throw new AssertionError(type + " is not bound");
	}

	private static List<String> names(final List<FlightRecorderAttachment> attachments) {
		final List<String> names = new ArrayList<>();
		for (final FlightRecorderAttachment attachment : attachments) {
			names.add(attachment.getName());
		}
		return names;
	}

	private static String content(final List<FlightRecorderAttachment> attachments, final String name) throws Exception {
		for (final FlightRecorderAttachment attachment : attachments) {
			if (attachment.getName().equals(name)) {
				return TestHome.content(attachment);
			}
		}
		throw new AssertionError(name + " is not attached");
	}
}
