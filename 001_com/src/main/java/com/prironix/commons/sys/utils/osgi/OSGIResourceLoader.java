package com.prironix.commons.sys.utils.osgi;

import java.io.InputStream;
import java.net.URL;

/**
 * Static helper methods for resource loading in OSGI environment
 *
 */
public class OSGIResourceLoader
	{

	/**
	 * Internal helper for loading resources via the caller's classloader
	 * 
	 * @param strPath The resource path to load
	 * @param clazz The class to use the loader for
	 * @return The loaded resource as a stream; <code>-null-</code>, if classloader could not be found or the given path
	 *         was not found
	 */
	public static InputStream getResourceAsStream(final String strPath, final Class<?> clazz)
		{
		// Classes of the bootstrap loader report a null loader, so the system loader is used for
		// them instead.
		ClassLoader loader = clazz.getClassLoader();
		return (loader == null) ? ClassLoader.getSystemResourceAsStream(strPath) : loader.getResourceAsStream(strPath);
		}

	/**
	 * Internal helper for loading resources via the caller's classloader as an URL
	 * 
	 * @param strPath The resource path to load the URL for
	 * @param clazz The class to use the loader for
	 * @return The URL of the resource; <code>-null-</code>, if classloader could not be found or the given path was not
	 *         found
	 */
	public static URL getResourceAsURL(final String strPath, final Class<?> clazz)
		{
		// Same loader fallback as getResourceAsStream; null when the resource is not found.
		ClassLoader loader = clazz.getClassLoader();
		return (loader == null) ? ClassLoader.getSystemResource(strPath) : loader.getResource(strPath);
		}
	}
