/*
 * Logging callback with one method per SLF4J level, letting library code log without depending on
 * a concrete logger.
 */
package com.prironix.commons.sys.utils.logging;

public interface ISSYCommonsSLF4JLogCallback {

    void trace(String strMessage);

    void debug(String strMessage);

    void info(String strMessage);

    void warn(String strMessage);

    void error(String strMessage);

    void error(String strMessage, Exception e);
}
