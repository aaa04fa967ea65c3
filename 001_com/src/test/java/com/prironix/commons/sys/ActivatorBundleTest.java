/*
 * Checks the sys bundle's activator inside a running OSGi framework. The object from
 * Activator.getInstance must hold the bundle's own context, register and look up services, find
 * bundles by symbolic name, list bundle entries and attach service listeners. Both tests share
 * that live framework and its service registry, so services registered in one test stay registered
 * for the other. The second test stops and restarts the bundle and then fetches the activator
 * again.
 */
package com.prironix.commons.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

/** The sys bundle's activator, as Equinox starts it. */
class ActivatorBundleTest {

	interface Greeter {
		String greet();
	}

	interface Counter {
		int count();
	}

	/** Records the service objects the listener is told of. */
	static final class Recorder implements ServiceListener {
		/**
		 * Holds each service object announced by a REGISTERED event, in arrival order; other event
		 * types are ignored.
		 */
		final List<Object> registered = new ArrayList<>();
		private final BundleContext context;

		Recorder(BundleContext context) {
			this.context = context;
		}

		@Override
		public void serviceChanged(ServiceEvent event) {
			if (event.getType() == ServiceEvent.REGISTERED) {
				// Resolves the reference through the test's context, so the list holds the service
				// objects themselves and contains can match them against the registered lambdas.
				registered.add(context.getService(event.getServiceReference()));
			}
		}
	}

	@Test
	void startedByEquinoxAndServesItsBundle() {
		Activator activator = Activator.getInstance();
		Bundle sys = FrameworkUtil.getBundle(Activator.class);
		assertNotNull(activator);
		assertEquals(Bundle.ACTIVE, sys.getState());
		assertSame(sys.getBundleContext(), activator.getContext());

		Greeter greeter = () -> "hello";
		activator.registerService(Greeter.class, greeter);
		// The lookup must return the very instance that was registered.
		assertSame(greeter, activator.getService(Greeter.class));

		assertSame(sys, activator.getBundle("com.prironix.commons.sys"));
		assertEquals("org.eclipse.osgi", activator.getBundle("org.eclipse.osgi").getSymbolicName());
		// An unknown symbolic name gives null rather than an exception.
		assertNull(activator.getBundle("no.such.bundle"));
		// The false flag turns off recursion, so only the META-INF folder itself is searched for
		// the manifest.
		Enumeration<URL> entries = activator.findEntries("/META-INF", "MANIFEST.MF", false);
		assertNotNull(entries);
		assertTrue(Collections.list(entries).size() >= 1);
	}

	@Test
	void listenerGetsEarlierAndLaterServicesOfEitherClassAndIsRemovedAtStop() throws Exception {
		Activator activator = Activator.getInstance();
		BundleContext context = activator.getContext();
		Counter earlier = () -> 1;
		// Registered on the raw context before any listener exists, so the next assertion shows
		// that addServiceListener replays services that are already registered.
		context.registerService(Counter.class, earlier, null);

		Recorder recorder = new Recorder(context);
		activator.addServiceListener(List.of(Greeter.class, Counter.class), recorder);
		assertTrue(recorder.registered.contains(earlier), "a service registered before is replayed as REGISTERED");

		Greeter later = () -> "later";
		context.registerService(Greeter.class, later, null);
		// A Runnable is outside the listed classes and must not reach the recorder.
		context.registerService(Runnable.class, () -> {}, null);
		assertTrue(recorder.registered.contains(later));
		assertEquals(recorder.registered.size(), recorder.registered.stream().filter(s -> s instanceof Greeter || s instanceof Counter).count(),
				"only services of the listed classes");

		Bundle sys = context.getBundle();
		sys.stop();
		assertNull(activator.getContext());
		sys.start();
		// After the restart a new registration must leave the recorder unchanged, which shows the
		// listener went away with the stopped bundle.
		int before = recorder.registered.size();
		Activator.getInstance().getContext().registerService(Counter.class, () -> 2, null);
		assertEquals(before, recorder.registered.size(), "the listener was removed when the bundle stopped");
	}
}
