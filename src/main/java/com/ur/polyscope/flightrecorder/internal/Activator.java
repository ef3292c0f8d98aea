/*
 * Registers a FlightRecorderServiceBinder as a ServicesBinder OSGi service when the bundle starts,
 * and unregisters it when the bundle stops. stop relies on start having already stored the
 * registration.
 */
package com.ur.polyscope.flightrecorder.internal;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.AbstractGenerationBundleActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractGenerationBundleActivator {

	private ServiceRegistration registration;

	@Override
	public void start(BundleContext context) {
		super.start(context);
		registration = context.registerService(ServicesBinder.class.getName(), new FlightRecorderServiceBinder(), null);
	}

	@Override
	public void stop(BundleContext context) {
		registration.unregister();
	}

}
