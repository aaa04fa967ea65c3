package com.prironix.commons.osgitest;

import org.junit.platform.engine.FilterResult;
import org.junit.platform.engine.TestDescriptor;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.PostDiscoveryFilter;

/** Keeps the plain Jupiter engine from running, a second time and outside Equinox, the tests that run in the bundle. */
public final class SkipFragmentTestsOutsideBundle implements PostDiscoveryFilter {

	@Override
	public FilterResult apply(TestDescriptor descriptor) {
		// Sources other than class or method sources give null, and such descriptors are kept.
		String className = descriptor.getSource()
				.map(s -> s instanceof ClassSource c ? c.getClassName() : s instanceof MethodSource m ? m.getClassName() : null).orElse(null);
		// Only the plain engine's tests are dropped; bundle-jupiter's descriptors always pass.
		boolean plainJupiter = descriptor.getUniqueId().getEngineId().filter("junit-jupiter"::equals).isPresent();
		boolean runsInBundle = plainJupiter && className != null && TestFramework.runsInBundle(className);
		return FilterResult.includedIf(!runsInBundle, () -> "not an in-bundle test", () -> "runs inside Equinox");
	}
}
