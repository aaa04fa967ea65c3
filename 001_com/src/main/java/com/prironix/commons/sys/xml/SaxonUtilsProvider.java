package com.prironix.commons.sys.xml;

import javax.xml.transform.URIResolver;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

/**
 * Utility class to provide an instance of {@link ISaxonUtils}.
 */
public class SaxonUtilsProvider
{
	private static final Object LOCK = SaxonUtilsProvider.class;

	/**
	 * Volatile so the unlocked check in getUtils() never sees a half-built instance.
	 */
	private static volatile SaxonUtilsImpl s_Utils;

	/**
	 * Internal constructor to suppress instantiation of this class.
	 */
	private SaxonUtilsProvider()
	{}

	/**
	 * Register a new Saxon extension to the Saxon configuration.
	 *
	 * @param extensionDef
	 *            extension
	 * @return <code>true</code> if the specified Saxon extension was successful registered. Otherwise <code>false</code>
	 */
	public static boolean registerSaxonExtension(final ExtensionFunctionDefinition extensionDef)
	{
		// Holding LOCK keeps the instance creation and the call together, so a caller cannot run
		// before the default registrations are done.
		synchronized (LOCK)
		{
			getUtils();
			return s_Utils.registerSaxonExtension(extensionDef);
		}
	}

	/**
	 * Add an additional namespace context.
	 *
	 * @param ctx
	 *            context
	 */
	public static void registerAdditionalNamespaceContextForXPathes(final NameSpaceCtx ctx)
	{
		synchronized (LOCK)
		{
			getUtils();
			s_Utils.registerAdditionalNamespaceContextForXPathes(ctx);
		}
	}

	/**
	 * Remove an additional namespace context.
	 *
	 * @param ctx
	 *            context
	 */
	public static void deregisterAdditionalNamespaceContextForXPathes(final NameSpaceCtx ctx)
	{
		synchronized (LOCK)
		{
			getUtils();
			s_Utils.deregisterAdditionalNamespaceContextForXPathes(ctx);
		}
	}

	/**
	 * Set the default URI resolver for all transformations.
	 *
	 * @param uriResolver
	 *            URI resolver
	 */
	public static void setDefaultURIResolver(final URIResolver uriResolver)
	{
		synchronized (LOCK)
		{
			getUtils();
			s_Utils.setDefaultURIResolver(uriResolver);
		}
	}

	/**
	 * Returns the shared utilities instance, creating it on first use.
	 *
	 * @return the shared {@link ISaxonUtils}
	 */
	public static ISaxonUtils getUtils()
	{
		if (s_Utils == null)
		{
			synchronized (LOCK)
			{
				if (s_Utils == null)
				{
					// The instance is published only after registerDefaultStuff() has run, so a
					// thread on the unlocked path never gets it before the defaults are in place.
					final SaxonUtilsImpl utils = new SaxonUtilsImpl();
					registerDefaultStuff(utils);
					s_Utils = utils;
				}
			}
		}
		return (s_Utils);
	}

	/**
	 * Prepare some default stuff.
	 */
	private static void registerDefaultStuff(final SaxonUtilsImpl utils)
	{
		// Runs once per process; the defaults go through the same duplicate check as callers'
		// registrations, so a later registration with the same name returns false.
		utils.registerAdditionalNamespaceContextForXPathes(IWellknownNamespaces.getAllNamespaces());
		for (final ExtensionFunctionDefinition curDef : IWellknownSaxonExtensions.getAllFunctions())
		{
			utils.registerSaxonExtension(curDef);
		}
	}
}
