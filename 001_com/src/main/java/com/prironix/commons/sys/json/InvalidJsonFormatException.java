/*
 * Checked exception for JSON input whose structure or values break the reader's rules; the
 * two-argument constructor keeps the underlying parse failure as the cause.
 */
package com.prironix.commons.sys.json;

public class InvalidJsonFormatException extends Exception {

    /* Class members */
    private static final long serialVersionUID = 5332067546135562135L;

    /* Constructor */
    public InvalidJsonFormatException(final String strMessage) {
        super(strMessage);
    }

    public InvalidJsonFormatException(final String strMessage, final Throwable cause) {
        super(strMessage, cause);
    }

}
