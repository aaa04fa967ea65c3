/*
 * Adapter forwarding every callback level to the same-named method of an SLF4J Logger.
 */
package com.prironix.commons.sys.utils.logging;

import org.slf4j.Logger;

public class SSYCommonsLogCallbackSLF4JImpl implements ISSYCommonsSLF4JLogCallback {

	private final Logger m_Logger;

	/**
	 * The logger is stored as given; each call is delegated directly, so level filtering is left
	 * to the SLF4J configuration.
	 */
	public SSYCommonsLogCallbackSLF4JImpl(Logger logger) {
		m_Logger = logger;
	}

	@Override
	public void trace(String strMessage) {
		m_Logger.trace(strMessage);
	}

	@Override
	public void debug(String strMessage) {
		m_Logger.debug(strMessage);
	}

	@Override
	public void info(String strMessage) {
		m_Logger.info(strMessage);
	}

	@Override
	public void warn(String strMessage) {
		m_Logger.warn(strMessage);
	}

	@Override
	public void error(String strMessage) {
		m_Logger.error(strMessage);
	}

	/**
	 * Passes the exception to SLF4J as the throwable argument so its stack trace is logged with
	 * the message.
	 */
	@Override
	public void error(String strMessage, Exception e) {
		m_Logger.error(strMessage, e);
	}
}
