package com.ur.polyscope.platform.api;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Plain stand-in for the host platform's bundle activator base class; it does nothing of its own.
 */
public abstract class AbstractGenerationBundleActivator implements BundleActivator {

	@Override
	public void start(final BundleContext context) {
	}

	@Override
	public void stop(final BundleContext context) {
	}
}
