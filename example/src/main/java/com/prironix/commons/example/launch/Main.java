/*
 * Boots the first OSGi framework ServiceLoader finds, installs and starts the bundle jars of a
 * folder, runs one class loaded through one bundle on this thread, then stops the framework even
 * if the run throws.
 */
package com.prironix.commons.example.launch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts Equinox with the bundles of a folder and runs one class of one bundle (a Runnable) on this thread, the SWT UI
 * thread. Arguments: the bundle folder, then optionally a bundle's symbolic name and class (default: the example).
 */
public final class Main {

	public static void main(String[] args) throws Exception {
		// Both overrides apply only with three or more arguments; with exactly two, the defaults
		// for bundle and class stand.
		String strBundle = args.length > 2 ? args[1] : "com.prironix.commons.example";
		String strClass = args.length > 2 ? args[2] : "com.prironix.commons.example.ExampleWindow";
		Path work = Files.createTempDirectory("prironix-example");
		// A new temp folder plus clean-on-first-init storage carries no state between runs.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				"osgi.configuration.area", work.resolve("configuration").toUri().toString(),
				"osgi.instance.area", work.resolve("workspace").toUri().toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		try {
			List<Bundle> bundles = new ArrayList<>();
			try (Stream<Path> jars = Files.list(Path.of(args[0]))) {
				// Sorting fixes the install order across runs.
				for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
					try (JarFile file = new JarFile(jar.toFile())) {
						if (file.getManifest() != null && file.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null) {
							bundles.add(framework.getBundleContext().installBundle(jar.toUri().toString()));
						}
					}
				}
			}
			// Resolving the whole set at once lets bundles wire to each other before any is
			// started.
			framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
			Bundle target = null;
			for (Bundle bundle : bundles) {
				// Fragments cannot be started, so only other bundles start, honouring any lazy
				// activation policy.
				if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0) {
					bundle.start(Bundle.START_ACTIVATION_POLICY);
				}
				// When several bundles share the name, the last one in install order is kept.
				target = strBundle.equals(bundle.getSymbolicName()) ? bundle : target;
			}
			((Runnable) target.loadClass(strClass).getConstructor().newInstance()).run();
		} finally {
			framework.stop();
			framework.waitForStop(10_000);
		}
	}
}
