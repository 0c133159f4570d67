/*
 * Plain stand-in for the platform's ModelerBase, which can't be had: a JAX-RS application that
 * registers the services its subclass lists.
 */
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application {

	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(getServices());
	}
}
