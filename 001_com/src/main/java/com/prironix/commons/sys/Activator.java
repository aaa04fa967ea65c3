/*
 * Holds this bundle's activator in a static field. The inherited setInstance hook receives it as
 * the base type, casts it to Activator and stores it, and getInstance returns it. The start and
 * stop hooks add nothing.
 */
package com.prironix.commons.sys;

import com.prironix.commons.sys.utils.osgi.AbstractSSYActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractSSYActivator {

  /* Class members */
  private static Activator	s_Instance		= null;

  /* Properties */
  public static Activator getInstance() {
    // Returns null until setInstance has run.
    return s_Instance;
  }

  private static void setInstance(Activator instance) {
    s_Instance = instance;
  }

  @Override
  protected void setInstance(AbstractSSYActivator instance) {
    // A different AbstractSSYActivator subclass fails here with ClassCastException.
    setInstance((Activator)instance);
  }
  
  /* Constructor */
  public Activator() {
  }

  /* Methods */
  @Override
  protected void customStartBundle(BundleContext bundleContext) throws Exception {
  }

  @Override
  protected void customStopBundle(BundleContext bundleContext) throws Exception {
  }


}
