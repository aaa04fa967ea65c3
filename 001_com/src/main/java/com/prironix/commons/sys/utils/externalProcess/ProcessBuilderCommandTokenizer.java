package com.prironix.commons.sys.utils.externalProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class tokenizes a string that is used to start an external process to somehow mimic what
 * ProcessBuilder does when tokenizing a string / creating a command string list for the process builder
 * constructor.
 *
 */
public final class ProcessBuilderCommandTokenizer
{

  private ProcessBuilderCommandTokenizer()
  {
  }

  public static List<String> createProcessBuilderStringList(String strCommand)
  {
    List<String> command = new ArrayList<String>();
    // Splits only on whitespace and ignores quotes. For example, a "b c" becomes three tokens: a,
    // "b, and c".
    StringTokenizer st = new StringTokenizer(strCommand);
    while (st.hasMoreTokens())
    {
      command.add(st.nextToken());
    }
    return command;
  }
}
