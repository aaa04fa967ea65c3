package com.prironix.commons.osgitest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * One Equinox per JVM (SWT's natives load into one class loader only). It installs the bundles of the class path file
 * {@code osgitest.bundles}, the module's {@code osgitest.host} folder (target/classes) as the bundle under test and
 * {@code osgitest.fragment} (target/test-classes) as its fragment, and starts them. The test classes of the fragment
 * whose names match {@code osgitest.classes} (default: all) run inside; the framework stops when the JUnit session ends.
 */
final class TestFramework {

	private static final Path FRAGMENT = path("osgitest.fragment", "target/test-classes");
	/**
	 * This is read once, when the class loads. The default ".*" matches every class.
	 */
	private static final Pattern IN_BUNDLE = Pattern.compile(System.getProperty("osgitest.classes", ".*"));
	private static TestFramework instance;
	/**
	 * Once set, get() always throws, because a stopped framework is never replaced in this JVM.
	 */
	private static boolean stopped;

	private final Framework framework;
	private final Bundle host;

	static boolean runsInBundle(String className) {
		// Example: "a.b.FooTest" must exist as FRAGMENT/a/b/FooTest.class, so classes from
		// target/classes or from jars never match.
		return IN_BUNDLE.matcher(className).matches() && Files.isRegularFile(FRAGMENT.resolve(className.replace('.', '/') + ".class"));
	}

	/**
	 * This uses the same monitor as StopAtSessionEnd, so a start cannot overlap a stop.
	 */
	static synchronized TestFramework get() {
		if (stopped) {
			throw new IllegalStateException("Equinox was stopped and cannot start twice in one JVM");
		}
		if (instance == null) {
			try {
				// A failed start leaves instance null, so the next call tries again.
				instance = new TestFramework();
			} catch (BundleException | IOException e) {
				throw new IllegalStateException("cannot start Equinox for " + FRAGMENT + ": " + e.getMessage(), e);
			}
		}
		return instance;
	}

	Class<?> loadClass(String name) {
		try {
			return host.loadClass(name); // the host's class loader holds the fragment's classes too
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(name + " is not visible from bundle " + host.getSymbolicName(), e);
		}
	}

	ClassLoader bundleLoader() {
		return host.adapt(BundleWiring.class).getClassLoader();
	}

	private TestFramework() throws BundleException, IOException {
		Path work = path("osgitest.work", "target/osgi-work");
		Map<String, String> props = new HashMap<>();
		// A fresh work folder or stale bundles from an earlier run are cleared on the first init.
		props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		props.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
		props.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
		props.put("osgi.user.area", work.resolve("user").toUri().toString());
		// JUnit's API is the one the engine sees: from the loader of the framework, not from bundles
		props.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		// These packages come from the parent, the framework's own loader, so bundles and the
		// engine share one copy of the JUnit classes.
		props.put(Constants.FRAMEWORK_BOOTDELEGATION, "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		// The Equinox factory is looked up through this class's loader rather than the thread's
		// context loader.
		framework = ServiceLoader.load(FrameworkFactory.class, TestFramework.class.getClassLoader()).iterator().next().newFramework(props);
		framework.start();
		List<Bundle> bundles = new ArrayList<>();
		for (Path p : classPath(path("osgitest.bundles", "target/test-bundles.txt"))) {
			if (isBundle(p)) {
				// With "reference:", Equinox uses the jar or folder in place, which is how a
				// reactor module's classes folder can be installed.
				bundles.add(framework.getBundleContext().installBundle("reference:" + p.toUri()));
			}
		}
		host = framework.getBundleContext().installBundle("reference:" + path("osgitest.host", "target/classes").toUri());
		Bundle fragment = framework.getBundleContext().installBundle("reference:" + FRAGMENT.toUri());
		bundles.add(host);
		bundles.add(fragment);
		// If the host stayed unresolved, starting it throws a BundleException naming the missing
		// requirement. If only other bundles failed to resolve, setup goes on.
		if (!framework.adapt(FrameworkWiring.class).resolveBundles(bundles) && host.getState() == Bundle.INSTALLED) {
			host.start(); // throws with the requirement that is not met
		}
		// A fragment only reaches RESOLVED when it is attached to a host; fragments never become
		// ACTIVE.
		if (fragment.getState() != Bundle.RESOLVED) {
			throw new BundleException("fragment " + fragment.getSymbolicName() + " is not attached to " + host.getSymbolicName() + " (host state "
					+ host.getState() + ")");
		}
		for (Bundle b : bundles) {
			// A failure here is only logged, so one library that cannot start does not stop the
			// tests. The host is started last, and its failure throws.
			if ((b.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0 && b != host) {
				try {
					b.start(Bundle.START_ACTIVATION_POLICY);
				} catch (BundleException e) {
					System.err.println("[osgitest] cannot start " + b.getSymbolicName() + ": " + e.getMessage());
				}
			}
		}
		host.start(Bundle.START_ACTIVATION_POLICY);
	}

	private static List<Path> classPath(Path file) throws IOException {
		// Entries are joined by the platform path separator. The trailing newline is trimmed, and
		// empty entries, as in "a::b", are dropped. A missing file raises an IOException, which
		// get() wraps.
		return Stream.of(Files.readString(file).trim().split(File.pathSeparator)).filter(e -> !e.isEmpty()).map(Path::of).toList();
	}

	private static boolean isBundle(Path jarOrFolder) throws IOException {
		Manifest manifest;
		if (Files.isDirectory(jarOrFolder)) { // a reactor module under 'mvn test'
			Path file = jarOrFolder.resolve("META-INF/MANIFEST.MF");
			if (!Files.isRegularFile(file)) {
				return false;
			}
			try (InputStream in = Files.newInputStream(file)) {
				manifest = new Manifest(in);
			}
		} else {
			try (JarFile jar = new JarFile(jarOrFolder.toFile())) {
				manifest = jar.getManifest();
			}
		}
		// A jar without a manifest gives null. Only entries with a Bundle-SymbolicName are
		// installed.
		return manifest != null && manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) != null;
	}

	private static Path path(String property, String fallback) {
		// Relative values resolve against the working directory, which is usually the module
		// folder under Maven.
		return Path.of(System.getProperty(property, fallback)).toAbsolutePath();
	}

	/** Stops Equinox when the JUnit session closes, so that the bundles' stop methods run. */
	public static final class StopAtSessionEnd implements LauncherSessionListener {
		@Override
		public void launcherSessionClosed(LauncherSession session) {
			synchronized (TestFramework.class) {
				// If Equinox never started in this session, there is nothing to stop, and stopped
				// stays false.
				if (instance == null) {
					return;
				}
				try {
					instance.framework.stop();
					instance.framework.waitForStop(10_000);
				} catch (BundleException | InterruptedException e) {
					e.printStackTrace();
				}
				// This is cleared and marked stopped even when the stop failed, so a later get()
				// throws instead of starting a second Equinox.
				instance = null;
				stopped = true;
			}
		}
	}
}
