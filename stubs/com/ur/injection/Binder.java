package com.ur.injection;

import com.google.inject.multibindings.Multibinder;

/**
 * Stand-in for the host's injection library: hands each binding on to Guice.
 */
public class Binder {
	private final com.google.inject.Binder guiceBinder;

	Binder(final com.google.inject.Binder guiceBinder) {
		this.guiceBinder = guiceBinder;
	}

	public <T> void bindClass(final Class<T> type, final Class<? extends T> implementation) {
		guiceBinder.bind(type).to(implementation);
	}

	/**
	 * Adds the implementation to the Set of the type that the container injects and hands out.
	 */
	public <T> void bindToExtensionPoint(final Class<T> type, final Class<? extends T> implementation) {
		Multibinder.newSetBinder(guiceBinder, type).addBinding().to(implementation);
	}
}
