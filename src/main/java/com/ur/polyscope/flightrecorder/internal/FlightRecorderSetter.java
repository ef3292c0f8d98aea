/*
 * When the container constructs this class, it installs a JVM-wide default handler that turns any
 * uncaught exception into an immediate software failure report.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;

import javax.inject.Inject;

/**
 * Makes the flight recorder report every uncaught exception as a software failure.
 */
public class FlightRecorderSetter {

	@Inject
	public FlightRecorderSetter(final FlightRecorder flightRecorder) {
		// Replaces any default handler set before, for every thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable exception) {
				// A delay of 0 schedules the report at once. The returned description, null when
				// skipped, is not used.
				flightRecorder.reportIncident(exception, 0, FlightRecorderTriggerType.SOFTWARE_FAILURE);
			}
		});
	}
}
