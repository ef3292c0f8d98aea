/*
 * Runs the module as the host would, inside a started Felix framework whose storage sits beside
 * the test home. It checks that the Activator publishes and withdraws a ServicesBinder, what the
 * container binds, and how the dashboard command answers. Each test gets its own framework,
 * started in @Before and stopped in @After.
 */
package com.ur.polyscope.flightrecorder.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;
import com.ur.polyscope.flightrecorder.internal.attachment.FlightRecorderAttachmentFactoryImpl;
import com.ur.polyscope.flightrecorder.internal.dashboardserver.GenerateFlightReportAction;
import com.ur.polyscope.flightrecorder.internal.reporter.FileSystemReporter;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The module as the host runs it: the bundle in a framework, its container and its dashboard command.
 */
public class HostTest {
	private Felix framework;
	private BundleContext context;

	@Before
	public void startFramework() throws Exception {
		final Map<String, Object> config = new HashMap<>();
		// Keeps the storage in the home folder's parent, so TestHome.reset, which empties only the
		// home folder, leaves it alone.
		config.put(Constants.FRAMEWORK_STORAGE, new File(TestHome.HOME.getParentFile(), "felix").getPath());
		// Cleans storage on first init, so bundles cached by earlier runs do not carry over.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new Felix(config);
		framework.start();
		context = framework.getBundleContext();
	}

	@After
	public void stopFramework() throws Exception {
		framework.stop();
		// A timeout of 0 waits until the framework has fully stopped, so the next test starts on a
		// stopped one.
		framework.waitForStop(0);
	}

	@Test
	public void activatorPublishesTheBinderUntilStopped() {
		final Activator activator = new Activator();
		activator.start(context);
		// The binder is registered under the ServicesBinder interface name.
		assertTrue(context.getService(context.getServiceReference(ServicesBinder.class.getName())) instanceof FlightRecorderServiceBinder);
		activator.stop(context);
		// No reference remains once stopped, so stop must unregister the service.
		assertNull(context.getServiceReference(ServicesBinder.class.getName()));
	}

	@Test
	public void containerHoldsTheModulesPartsAndLoadSetsTheExceptionHandler() throws Exception {
		// Clears the handler first, so the not-null check at the end proves that building the
		// container set it.
		Thread.setDefaultUncaughtExceptionHandler(null);
		final Builder builder = TestHome.container();
		// Both lookups give one instance, so all callers share one recorder and one interval
		// state.
		assertSame(builder.get(FlightRecorder.class), builder.get(FlightRecorder.class));
		final Set<Class<?>> probeTypes = new HashSet<>();
		for (final FlightRecorderProbe probe : builder.getExtensions(FlightRecorderProbe.class)) {
			probeTypes.add(probe.getClass());
		}
		// Exactly these three probe classes are bound, compared as a set so their order does not
		// matter.
		assertEquals(new HashSet<>(Arrays.asList(ControllerFilesProbe.class, SystemProbe.class, ProgramsAndInstallationsProbe.class)), probeTypes);
		assertTrue(builder.get(FlightRecorderReporter.class) instanceof FileSystemReporter);
		assertTrue(builder.get(FlightRecorderSettings.class) instanceof FlightRecorderSettingsImpl);
		assertTrue(builder.get(FlightRecorderAttachmentFactory.class) instanceof FlightRecorderAttachmentFactoryImpl);
		final Set<DashBoardAction> actions = builder.getExtensions(DashBoardAction.class);
		// The module contributes exactly one dashboard action.
		assertEquals(1, actions.size());
		assertTrue(actions.iterator().next() instanceof GenerateFlightReportAction);
		assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void dashboardCommandWritesReportsAndRefusesFrequentOrUnknownOnes() throws Exception {
		// This test does not call container(), so it empties the home folder itself before any
		// report is written.
		TestHome.reset();
		new Activator().start(context);
		// Builds the container from the binder the activator published, not from a new binder.
		final Builder builder = new Builder((ServicesBinder) context.getService(context.getServiceReference(ServicesBinder.class.getName())));
		final DashBoardAction action = builder.getExtensions(DashBoardAction.class).iterator().next();
		// The words are one short of the definition, so there is no match.
		assertFalse(action.canHandleMessage("generate flight"));

		final String answer = action.execute("generate flight report software");
		assertTrue(answer, answer.matches("Flight Report generated with id: recording\\d{8}(_\\d\\d){3}"));
		assertTrue(new File(TestHome.REPORTS, answer.substring(answer.indexOf("recording")) + ".zip").isFile());
		// The controller report falls within the interval after the software report, so the
		// command answers with this error text.
		assertEquals("Error: Unable to generate flight report", action.execute("generate flight report controller"));
		// Upper-case "SYSTEM" is accepted. A configuration report is made despite the interval.
		assertTrue(action.execute("generate flight report SYSTEM").startsWith("Flight Report generated with id: robot_configuration"));
		// With no argument the command makes a configuration report.
		assertTrue(action.execute("generate flight report").startsWith("Flight Report generated with id: robot_configuration"));

		final String refusal = action.execute("generate flight report bogus");
		// An unknown argument is refused with a message that lists the supported options in lower
		// case.
		assertTrue(refusal, refusal.startsWith("Invalid Argument \"bogus\". Supported options are ["));
		assertTrue(refusal, refusal.contains("software") && refusal.contains("controller") && refusal.contains("system"));
	}
}
