package com.prironix.commons.sys.utils.osgi;

/**
 * Simple mutable boolean flag, which is <code>true</code> by default.
 *
 */
public class DoIt
	{
	/**
	 * Starts as true, so a fresh instance means "do it" until set otherwise.
	 */
	private boolean m_bVal = true;

	/**
	 * generic constructor for bean
	 */
	public DoIt()
		{
		// do nothing here
		}

	public void set(final boolean bDoIt)
		{
		m_bVal = bDoIt;
		}

	public boolean get()
		{
		return m_bVal;
		}
	}
