/*
 * Reads either the standard output or the error stream of an external process, as chosen at
 * construction, on its own thread and line by line, decoding it as cp1252. Blank lines are
 * dropped. JVM notes about picked-up JDK_JAVA_OPTIONS go to the debug log, and every other line
 * goes to handleLine, which by default appends it to a buffer with no separator. getContent
 * exposes that buffer, which is only complete after the thread has ended.
 */
package com.prironix.commons.sys.utils.externalProcess;

import com.prironix.commons.sys.utils.logging.ISSYCommonsSLF4JLogCallback;
import com.prironix.commons.sys.utils.logging.SSYCommonsLogCallbackSLF4JImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputHandlerThread extends Thread
{
	/**
	 * This fixed charset is used whatever the platform default is.
	 */
	private static final Charset CHARSET = Charset.forName("cp1252");

	protected static final String NOTE_INFO_PICKED_JDK_JAVA_OPTIONS = "NOTE: Picked up JDK_JAVA_OPTIONS:";

	protected Process m_process;

	protected StringBuilder m_Content;

	protected boolean m_bReadErrorStream = false;

	protected ISSYCommonsSLF4JLogCallback m_Logger = null;

	public OutputHandlerThread(Process process, final boolean bReadError, ISSYCommonsSLF4JLogCallback loggerCallback)
	{
		super("OutputHandlerThread");
		m_Content = new StringBuilder();
		this.m_process = process;
		this.m_bReadErrorStream = bReadError;
		this.m_Logger = loggerCallback;

		// Any null callback, including one from the other constructors, falls back to this class's
		// SLF4J logger.
		if( this.m_Logger == null )
			this.m_Logger = new SSYCommonsLogCallbackSLF4JImpl(LoggerFactory.getLogger(OutputHandlerThread.class));
	}

	public OutputHandlerThread(Process process, final boolean bReadError, Logger logger)
	{
		this(process, bReadError, new SSYCommonsLogCallbackSLF4JImpl(logger));
	}

	public OutputHandlerThread(Process process, final boolean bReadError )
	{
		this(process, bReadError, new SSYCommonsLogCallbackSLF4JImpl(LoggerFactory.getLogger(OutputHandlerThread.class)));
	}
	
	@Override
	public void run()
	{
		BufferedReader reader = null;
		if (m_bReadErrorStream)
		{
			reader = new BufferedReader(new InputStreamReader(m_process.getErrorStream(), CHARSET));
		}
		else
		{
			reader = new BufferedReader(new InputStreamReader(m_process.getInputStream(), CHARSET));
		}

		try
		{
			for (String strCurLine = reader.readLine(); strCurLine != null; strCurLine = reader.readLine())
			{
				// Lines of only whitespace are skipped, so they never reach handleLine.
				if (strCurLine.trim().length() > 0)
				{
					// JVM notices about picked up JDK_JAVA_OPTIONS are not treated as process output
					if (! strCurLine.startsWith(NOTE_INFO_PICKED_JDK_JAVA_OPTIONS))
					{
						handleLine(strCurLine);
					}
					else
					{
						// at least we write them to logfile!
						m_Logger.debug(strCurLine);
					}
				}
			}
			reader.close();
		}
		catch (Exception e)
		{
			// Read failures are logged and not rethrown; the lines gathered so far stay in
			// m_Content.
			String strErrorMessage;
			if (m_bReadErrorStream)
			{
				strErrorMessage = "Unexpected exception occured while reading error-stream of external process";
			}
			else
			{
				strErrorMessage = "Unexpected exception occured while reading output-stream of external process";
			}
			m_Logger.error(strErrorMessage, e);
		}

	}

	/**
	 * Subclasses override this to change how lines are stored; by default "a" and "b" become "ab".
	 */
	protected void handleLine(String strLineContent) throws Exception
	{
		m_Content.append(strLineContent);
	}

	/**
	 * This is the same builder the thread appends to, so reading it while the thread runs can give
	 * partial output.
	 */
	public StringBuilder getContent()
	{
		return m_Content;
	}
}
