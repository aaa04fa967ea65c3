package com.prironix.commons.sys.utils.osgi;

import com.prironix.commons.sys.xml.SaxonUtilsProvider;

import java.net.URL;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base bundle activator.
 *
 */
public abstract class AbstractSSYActivator implements BundleActivator, ServiceListener
	{
	private static final Logger LOGGER = org.slf4j.LoggerFactory.getLogger(AbstractSSYActivator.class);
	protected BundleContext m_Context;

	/** This set holds all registered service listeners **/
	protected Set<ServiceListener> m_RegisteredServiceListeners;

	/**
	 * Certain bundles require an activator with a certain interface - here it is possible to set an instance of your
	 * activator
	 * 
	 * @param instance
	 *            The instance of your activator to be set.
	 */
	protected abstract void setInstance(AbstractSSYActivator instance);

	/**
	 * Template method for the specific bundleactivator! Cf. to the #{@link BundleActivator} interface start method.
	 * 
	 * @param bundleContext
	 *            BundleContext
	 */
	protected abstract void customStartBundle(BundleContext bundleContext) throws Exception;

	/**
	 * Template method for the specific bundleactivator! Cf. to the #{@link BundleActivator} interface stop method.
	 * 
	 * @param bundleContext
	 *            BundleContext
	 */
	protected abstract void customStopBundle(BundleContext bundleContext) throws Exception;

	/**
	 * #{@see BundleActivator.start()}
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception
		{
		// Context and listener set must exist before customStartBundle runs, since subclasses may
		// add service listeners while starting.
		m_Context = bundleContext;
		m_RegisteredServiceListeners = new HashSet<>();

		try
			{
			setInstance(this);
			customStartBundle(bundleContext);
			}
		catch (Exception t)
			{
			// Listeners registered before the failure are removed again, so a failed start leaves
			// none behind on the context.
			cleanup();
			System.err.println("Unable to start bundle [" + bundleContext.getBundle().getSymbolicName() + "] due to error: " + t.getLocalizedMessage());
			LOGGER.error("Unable to start bundle [" + bundleContext.getBundle().getSymbolicName() + "]", t);
			// The cause is wrapped so the framework sees the start as failed.
			throw new Exception(t);
			}
		}

	/**
	 * #{@see BundleActivator.stop()}
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception
		{
		try
			{
			customStopBundle(bundleContext);
			}
		catch (Exception t)
			{
			System.err.println("Error while stopping bundle [" + bundleContext.getBundle().getSymbolicName() + "]: " + t.getLocalizedMessage());
			LOGGER.error("Error while stopping bundle [" + bundleContext.getBundle().getSymbolicName() + "]", t);
			throw new Exception(t);
			}
		finally
			{
			// Runs even if customStopBundle throws; afterwards the context is null and this
			// activator must not be used until started again.
			cleanup();
			}
		}

	/**
	 * Adds a {@link ServiceListener} to the current context and delivers all already registered matching services to
	 * it.
	 * 
	 * @param filterClasses
	 *            List of Classes to listen to
	 * @param serviceListener
	 *            the listener, which should be added
	 * @throws InvalidSyntaxException
	 *             if the created filter is invalid
	 */
	public void addServiceListener(final List<Class<?>> filterClasses, final ServiceListener serviceListener) throws InvalidSyntaxException
		{
		String strFilter = getFilter(filterClasses);

		try
			{
			// The listener is added before the existing services are queried, so a service
			// registered in between is not lost, though it may be delivered twice.
			m_Context.addServiceListener(serviceListener, strFilter);
			m_RegisteredServiceListeners.add(serviceListener);

			// Now let's deliver all services at this stage in a first run
			String strClassName = null;
			// A null class name means no class restriction; the filter alone selects the services.
			ServiceReference[] existingServiceRefs = m_Context.getServiceReferences(strClassName, strFilter);

			// The framework returns null rather than an empty array when nothing matches.
			if (existingServiceRefs != null)
				{
				for (ServiceReference curRef : existingServiceRefs)
					{
					// Existing services are replayed as REGISTERED events, so the listener sees
					// them the same way as services registered later.
					serviceListener.serviceChanged(new ServiceEvent(ServiceEvent.REGISTERED, curRef));
					}
				}
			LOGGER.debug("ServiceListener [" + serviceListener.getClass().getCanonicalName() + "] successfully added with filter " + strFilter);
			}
		catch (InvalidSyntaxException e)
			{
			String strMsg = "Failed to register ServiceListener! - InvalidSyntaxException in " + strFilter;
			LOGGER.error(strMsg, e);
			throw e;
			}
		}

	/**
	 * Builds an OR filter over objectClass, e.g. [A, B] gives "(|(objectClass=A)(objectClass=B))";
	 * an empty list gives "(|)".
	 */
	private String getFilter(List<Class<?>> filterClasses)
		{
		StringBuilder sbFilter = new StringBuilder();
		sbFilter.append("(|"); //$NON-NLS-1$

		for (Class<? > curClass : filterClasses)
			{
			sbFilter.append("("); //$NON-NLS-1$
			sbFilter.append(Constants.OBJECTCLASS);
			sbFilter.append("="); //$NON-NLS-1$
			sbFilter.append(curClass.getName());
			sbFilter.append(")"); //$NON-NLS-1$
			}

		sbFilter.append(")"); //$NON-NLS-1$
		return sbFilter.toString();
		}

	/**
	 * Registers the service on the name of the given service class.
	 * 
	 * @param serviceClass
	 *            The service to register the passed service implementation for
	 * @param objService
	 *            The service to register
	 */
	public void registerService(final Class<?> serviceClass, final Object objService)
		{
		m_Context.registerService(serviceClass.getName(), objService, null);
		}

	public void registerService(final Class<?> serviceClass, final Object objService, final Dictionary<String, ?> props)
		{
		m_Context.registerService(serviceClass.getName(), objService, props);
		}

	/**
	 * Retrieves a (the newest) bundle based on its symbolic name.
	 * 
	 * @param strSymbolicName
	 *            The symbolic name of the bundle to retrieve.
	 * @return The bundle; <code>null</code>, if no such bundle is found.
	 */
	public Bundle getBundle(final String strSymbolicName)
		{
		Bundle bndl = null;
		// When several versions of a bundle are installed, the one with the highest version wins.
		for (Bundle curBndl : getContext().getBundles())
			{
			if (strSymbolicName.equals(curBndl.getSymbolicName()))
				{
				if (bndl == null)
					{
					bndl = curBndl;
					}
				else if (bndl.getVersion().compareTo(curBndl.getVersion()) < 0)
					{
					bndl = curBndl;
					}
				}
			}
		return bndl;
		}

	/**
	 * Returns the bundle context of this activator.
	 */
	public final BundleContext getContext()
		{
		return m_Context;
		}

	/**
	 * Retrieves a single service instance. The method will return the first service instance it finds; in no service
	 * instance is found, it will return <code>null</code>.
	 * 
	 * @param <T>
	 *            The service type instance
	 * @param clz
	 *            The class of service
	 * @return The service instance; <code>null</code> if no service is found
	 */
	public <T> T getService(final Class<T> clz)
		{
		BundleContext bundleCtx = getContext();
		if (bundleCtx != null)
			{
			Collection<ServiceReference<T>> references = null;
			try
				{
				// A null filter means all services registered under the class name.
				references = bundleCtx.getServiceReferences(clz, null);
				}
			catch (InvalidSyntaxException e)
				{
				throw new RuntimeException(e);
				}
			// Returns on the first reference only; the loop never runs a second time.
			for (Iterator<ServiceReference<T> > referencesIt = references.iterator(); referencesIt.hasNext();)
				{
				return bundleCtx.getService(referencesIt.next());
				}
			}
		return null;
		}

	/**
	 * @see Bundle#findEntries(String, String, boolean)
	 * @param strPath
	 *            The path name in which to look. The path is always relative to the root of this bundle and may begin
	 *            with "/". The special value "/" indicates the root of this bundle.
	 * @param strFilePattern
	 *            The file name pattern for selecting entries in the specified path.
	 * @param bRecurse
	 *            If <code>true</code>, recurse into subdirectories. Otherwise only return entries from the specified
	 *            path.
	 * @return An enumeration of java.net.URL for each entry selected or null if no entries were found (BND doc)
	 */
	public Enumeration<URL> findEntries(final String strPath, final String strFilePattern, final boolean bRecurse)
		{
		return m_Context.getBundle().findEntries(strPath, strFilePattern, bRecurse);
		}

	/**
	 * Called on the event, that a service instance has been changed in some way.
	 * 
	 * @param ev
	 *            The related event
	 */
	@Override
	public void serviceChanged(final ServiceEvent ev)
		{
		// Every event acquires the service object; REGISTERED keeps it until UNREGISTERING, other
		// events release it at once.
		Object objService = getContext().getService(ev.getServiceReference());
		LOGGER.debug("servicechanged: " + ev.getType() + " / " + objService.getClass().getCanonicalName());

		switch (ev.getType())
			{
			case ServiceEvent.REGISTERED:
				if (objService instanceof ExtensionFunctionDefinition)
					{
					SaxonUtilsProvider.registerSaxonExtension((ExtensionFunctionDefinition) objService);
					}
				break;
			case ServiceEvent.UNREGISTERING:
				if (objService instanceof ExtensionFunctionDefinition)
					{
					}
				// Releases this event's acquisition and the one kept since REGISTERED.
				getContext().ungetService(ev.getServiceReference());
				getContext().ungetService(ev.getServiceReference());
				break;
			default:
				getContext().ungetService(ev.getServiceReference());
				break;
			}
		}

	/**
	 * All registered service listeners are removed from the context.
	 */
	public void cleanup()
		{
		// Must only be called after start, since the listener set is null before start and after
		// cleanup.
		for (ServiceListener curListener : m_RegisteredServiceListeners)
			{
			m_Context.removeServiceListener(curListener);
			}

		m_Context = null;
		m_RegisteredServiceListeners = null;
		}
	}
