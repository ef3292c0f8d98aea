/*
 * Wires the flight recorder module into the injection framework. Three probes are added to the
 * FlightRecorderProbe extension point, which FlightRecorderImpl receives as its probe set. The
 * recorder, reporter, settings and attachment factory interfaces are bound to their
 * implementations, and a dashboard action for generating reports is added.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.flightrecorder.FlightRecorder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderReporter;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;
import com.ur.polyscope.flightrecorder.internal.attachment.FlightRecorderAttachmentFactoryImpl;
import com.ur.polyscope.flightrecorder.internal.dashboardserver.GenerateFlightReportAction;
import com.ur.polyscope.flightrecorder.internal.reporter.FileSystemReporter;

/**
 * Service binder for the flight recorder module.
 */
public class FlightRecorderServiceBinder implements ServicesBinder {
    @Override
    public void bind(Binder binder) {
        binder.bindToExtensionPoint(FlightRecorderProbe.class,
                ControllerFilesProbe.class);
        binder.bindToExtensionPoint(FlightRecorderProbe.class,
                SystemProbe.class);
        binder.bindToExtensionPoint(FlightRecorderProbe.class,
                ProgramsAndInstallationsProbe.class);
        binder.bindClass(FlightRecorder.class,
                FlightRecorderImpl.class);
        binder.bindClass(FlightRecorderReporter.class,
                FileSystemReporter.class);
        binder.bindClass(FlightRecorderSettings.class,
                FlightRecorderSettingsImpl.class);
        binder.bindClass(FlightRecorderAttachmentFactory.class,
                FlightRecorderAttachmentFactoryImpl.class);
        binder.bindToExtensionPoint(DashBoardAction.class, GenerateFlightReportAction.class);
    }

    @Override
    public void load(Builder builder) {
    	// Requests a FlightRecorderSetter from the builder so that it is instantiated as soon as
    	// the module loads.
    	builder.get(FlightRecorderSetter.class);
    }
}
