/*
 * Gathers process output like OutputHandlerThread but adds "\n" after every kept line, so the
 * collected text keeps its line structure.
 */
package com.prironix.commons.sys.utils.externalProcess;

import com.prironix.commons.sys.utils.logging.ISSYCommonsSLF4JLogCallback;

public class LinebreakKeepingOutputHandlerThread extends OutputHandlerThread
{

  private static final String OUTPUT_LINESEPERATOR = "\n";

  public LinebreakKeepingOutputHandlerThread(Process process, final boolean bReadError, ISSYCommonsSLF4JLogCallback logCallback)
  {
    super(process, bReadError, logCallback);
  }

  public LinebreakKeepingOutputHandlerThread(final Process process, final boolean bReadError)
  {
    super(process, bReadError);
  }

  @Override
  protected void handleLine(String strLine) throws Exception
  {
    // For example, the lines "a" and "b" are stored as "a\nb\n".
    m_Content.append(strLine).append(OUTPUT_LINESEPERATOR);
  }

}
