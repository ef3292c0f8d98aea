package com.ur.injection;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.util.Types;

import java.util.Set;

/**
 * Stand-in for the host's injection library: the container, one Guice injector over the bindings
 * of all the given ServicesBinders, whose load methods are then called with it.
 */
public class Builder {
	private final Injector injector;

	public Builder(final ServicesBinder... servicesBinders) {
		injector = Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				final Binder hostBinder = new Binder(binder());
				for (final ServicesBinder servicesBinder : servicesBinders) {
					servicesBinder.bind(hostBinder);
				}
			}
		});
		for (final ServicesBinder servicesBinder : servicesBinders) {
			servicesBinder.load(this);
		}
	}

	public <T> T get(final Class<T> type) {
		return injector.getInstance(type);
	}

	/**
	 * The implementations bound to the extension point of the type.
	 */
	@SuppressWarnings("unchecked")
	public <T> Set<T> getExtensions(final Class<T> type) {
		return (Set<T>) injector.getInstance(Key.get(Types.setOf(type)));
	}
}
