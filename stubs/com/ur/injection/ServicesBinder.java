package com.ur.injection;

/**
 * Stand-in for the host's injection library: a module's entry point into the container. bind adds
 * the module's bindings; load runs once the container is built.
 */
public interface ServicesBinder {

	void bind(Binder binder);

	void load(Builder builder);
}
