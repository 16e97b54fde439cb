/*
 * Describes a proxied service by its class, building an id of the form
 * "bundleSymbolicName:className" from the OSGi bundle that loaded that class.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.urcaps.nodeservices.EmbeddedProxiedService;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class AbstractProxiedService implements EmbeddedProxiedService {
	private final Class<?> service;

	public AbstractProxiedService(Class<?> service) {
		this.service = service;
	}

	@Override
	public String getProxiedId() {
		return getSymbolicName() + ":" + service.getName();
	}

	public String getSymbolicName() {
		Bundle bundle = FrameworkUtil.getBundle(service);
		// FrameworkUtil returns null for a class not loaded from a bundle, and an empty name is
		// used then.
		return bundle != null ? bundle.getSymbolicName() : "";
	}

	@Override
	public Class getProxiedService() {
		return service;
	}
}
