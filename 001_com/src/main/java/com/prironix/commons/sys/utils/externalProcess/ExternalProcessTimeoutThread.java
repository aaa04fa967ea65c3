/*
 * Watches an external process from its own thread and forcibly kills it once it outlives the
 * timeout. The run loop waits in slices of a tenth of the timeout and checks the deadline after
 * each slice. When the deadline has passed it logs a warning, destroys the process and calls
 * handleProcessDestroyed, which subclasses may override. A null logger is replaced by one built on
 * this class's SLF4J logger.
 */
package com.prironix.commons.sys.utils.externalProcess;

import com.prironix.commons.sys.utils.logging.ISSYCommonsSLF4JLogCallback;
import com.prironix.commons.sys.utils.logging.SSYCommonsLogCallbackSLF4JImpl;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

public class ExternalProcessTimeoutThread extends Thread
{
	protected final Process m_MyProcess;

	protected final long m_lTimeoutMs;

	protected String m_strExecCmd = null;

	protected String m_strContext;

	protected ISSYCommonsSLF4JLogCallback m_logger;

	public ExternalProcessTimeoutThread(Process process, long lTimeoutMs, String strExecCmd, String strContext, ISSYCommonsSLF4JLogCallback logger)
	{
		super("ExternalProcessTimeoutThread");
		this.m_MyProcess = process;
		this.m_lTimeoutMs = lTimeoutMs;
		this.m_strExecCmd = strExecCmd;
		this.m_strContext = strContext;

		if( logger == null )
		{
			m_logger = new SSYCommonsLogCallbackSLF4JImpl(LoggerFactory.getLogger(ExternalProcessTimeoutThread.class));
		}
		else
		{
			m_logger = logger;
		}
	}

	@Override
	public void run()
	{
		// The deadline is counted from when the thread starts running, not from construction.
		long lTimeoutTimestamp = System.currentTimeMillis() + m_lTimeoutMs;
		// With a 5000 ms timeout each wait lasts at most 500 ms, so the kill comes at most about
		// one interval after the deadline.
		long lCheckInterval = getCheckInterval(m_lTimeoutMs);

		while (m_MyProcess.isAlive())
		{
			try
			{
				m_MyProcess.waitFor(lCheckInterval, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				// An interrupt is cleared and the process is still watched, so interrupting does
				// not stop this thread.
				interrupted();
			}

			if (m_MyProcess.isAlive() && (System.currentTimeMillis() >= lTimeoutTimestamp) )
			{
				// Process is still alive and the timeout was reached
				m_logger.warn(m_strContext + " : About to kill Process " + "(Process-ID: \"" + m_MyProcess.pid()
																			+ ((m_strExecCmd != null) ? ", Called command: \"" + m_strExecCmd + "\""
																										: "")
																			+ ") after timeout (" + m_lTimeoutMs + "ms)");
				
				m_MyProcess.destroyForcibly();
				handleProcessDestroyed();
			}
		}
	}

	public void handleProcessDestroyed()
	{
		// do nothing, override if you wanna do something
	}

	/**
	 * Subclasses can override this to poll more or less often.
	 */
	protected long getCheckInterval(long lTimeout)
	{
		return lTimeout / 10;
	}
}
