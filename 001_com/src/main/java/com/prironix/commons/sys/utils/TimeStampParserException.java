/*
 * Checked exception that carries a timestamp parse failure together with its message and cause.
 */
package com.prironix.commons.sys.utils;

/**
 * Wraps potential Exceptions from parsing Timestamps
 *
 */
public class TimeStampParserException extends Exception {

	private static final long serialVersionUID = -7696398959095458656L;

	public TimeStampParserException(String errorMessage, Throwable err) {
		super(errorMessage, err);
	}

}
