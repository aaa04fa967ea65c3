package com.prironix.commons.sys.utils;

import java.io.InputStream;

/**
 * Enables resetting an <code>InputStream</code> to its starting point.
 */
public interface IResettableInputStream extends AutoCloseable {

	/**
	 * Resets the inputstream and returns a new input stream.
	 * @return a new inputstream.
	 */
	InputStream resetInputStream();
	
}
