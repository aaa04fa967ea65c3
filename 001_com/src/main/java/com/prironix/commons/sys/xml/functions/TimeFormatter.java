/*
 * Defines an XSLT/XPath extension function named "formatTime" that turns a timestamp string into a
 * localized time-only string. Its call object's getFormattedValue parses the input with the given
 * format, or with a UTC time pattern when none is given, then reformats the parsed date.
 */
package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.TimeStampParserException;
import com.prironix.commons.sys.utils.TimeUtils;

import java.util.Date;

import net.sf.saxon.lib.ExtensionFunctionCall;

/**
 * An extension function for time formatting
 *
 */
public class TimeFormatter extends
        AbstractTimestampFormatExtensionFunctionDefinition {
    private static final String FUNCTION_NAME = "formatTime";

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new TimeFormatterExtensionFunction();
    }

    /**
     * Implementation of the time formatter function
     *
     */
    private class TimeFormatterExtensionFunction
            extends
            AbstractTimestampFormatExtensionFunctionDefinition.AbstractTimestampExtensionFunctionCall {
        private static final String UTC_TIME_FORMAT = "HH:mm:ss'Z'";

        @Override
        protected String getFormattedValue(final String strTimestamp,
                final String strTimestampFormat) {
            try {
                // With a null format, the input must look like "14:05:30Z": hours, minutes,
                // seconds and a literal Z.
                final String strInternalTimestampFormat = strTimestampFormat == null ? UTC_TIME_FORMAT
                        : strTimestampFormat;

                Date parsedDate = TimeUtils.parseAsDate(strTimestamp,
                        strInternalTimestampFormat);

                return TimeUtils.formatToLocalizedTimeOnly(parsedDate);
            } catch (final TimeStampParserException e) {
                // A parse failure is not raised to the stylesheet; the caller gets a message
                // string instead, e.g. "Invalid format: 25:99".
                return String.format("Invalid format: %s", strTimestamp);
            }
        }
    }
}
