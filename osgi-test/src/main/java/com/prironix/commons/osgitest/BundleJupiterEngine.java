/*
 * Wraps the standard Jupiter engine under its own id. Discovery rebuilds the class and method
 * selectors of in-bundle test classes from classes the host bundle loads and keeps this engine's
 * unique-id selectors. It passes only those to Jupiter through a proxied request, with the host's
 * loader as the context loader meanwhile.
 */
package com.prironix.commons.osgitest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.EngineDiscoveryRequest;
import org.junit.platform.engine.ExecutionRequest;
import org.junit.platform.engine.TestDescriptor;
import org.junit.platform.engine.TestEngine;
import org.junit.platform.engine.UniqueId;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.discovery.MethodSelector;
import org.junit.platform.engine.discovery.UniqueIdSelector;

/**
 * Jupiter with the test classes loaded through the bundle under test inside Equinox: the class and method selectors of
 * in-bundle test classes (see {@link TestFramework#runsInBundle}) are pointed at the classes the bundle loads.
 */
public final class BundleJupiterEngine implements TestEngine {

	private final JupiterTestEngine jupiter = new JupiterTestEngine();

	@Override
	public String getId() {
		// An id apart from junit-jupiter lets SkipFragmentTestsOutsideBundle drop the plain
		// engine's copies of these tests.
		return "bundle-jupiter";
	}

	@Override
	public TestDescriptor discover(EngineDiscoveryRequest request, UniqueId uniqueId) {
		List<DiscoverySelector> selectors = new ArrayList<>();
		for (ClassSelector s : request.getSelectorsByType(ClassSelector.class)) {
			if (TestFramework.runsInBundle(s.getClassName())) {
				// Loading through the bundle gives Jupiter the Class objects that live inside
				// Equinox, not the class path copies.
				selectors.add(DiscoverySelectors.selectClass(TestFramework.get().loadClass(s.getClassName())));
			}
		}
		for (MethodSelector s : request.getSelectorsByType(MethodSelector.class)) {
			if (TestFramework.runsInBundle(s.getClassName())) {
				selectors.add(DiscoverySelectors.selectMethod(TestFramework.get().loadClass(s.getClassName()), s.getMethodName(),
						s.getParameterTypeNames()));
			}
		}
		for (UniqueIdSelector s : request.getSelectorsByType(UniqueIdSelector.class)) {
			// Only ids under this engine's root belong here; ids of other engines are left to
			// them.
			if (s.getUniqueId().hasPrefix(uniqueId)) {
				selectors.add(s); // surefire's rerun of a failed test
			}
		}
		EngineDiscoveryRequest bundleRequest = (EngineDiscoveryRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EngineDiscoveryRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getSelectorsByType")) {
						Class<?> type = (Class<?>) args[0];
						// Other selector types come back empty, since the list holds only class,
						// method and unique-id selectors.
						return selectors.stream().filter(type::isInstance).toList();
					}
					try {
						return method.invoke(request, args);
					} catch (InvocationTargetException e) {
						// Unwrapping makes the caller see the delegate's own exception, not the
						// reflection wrapper.
						throw e.getCause();
					}
				});
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		try {
			// With no selectors, Equinox is not started for this discovery.
			if (!selectors.isEmpty()) {
				thread.setContextClassLoader(TestFramework.get().bundleLoader());
			}
			return jupiter.discover(bundleRequest, uniqueId);
		} finally {
			// Restored even when discovery throws.
			thread.setContextClassLoader(previous);
		}
	}

	@Override
	public void execute(ExecutionRequest request) {
		jupiter.execute(request); // on surefire's main thread, which becomes SWT's UI thread
	}
}
