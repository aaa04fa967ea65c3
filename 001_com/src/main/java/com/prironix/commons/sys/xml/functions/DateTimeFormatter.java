package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.TimeStampParserException;
import com.prironix.commons.sys.utils.TimeUtils;

import java.util.Date;

import net.sf.saxon.lib.ExtensionFunctionCall;

/**
 * Extension function that formats a local DateTime XSD-style string value e.g.
 * 2008-04-24'Z' to generate a localized date string (Date and time value) value
 * e.g. 24.04.2008 13:30:10 MEZ; For this local timezone is used (Europe or
 * wherever).
 * 
 * TODO Add support for enabling the usage of different formats for the
 * resulting date (based on locale)
 * 
 *
 */
public class DateTimeFormatter extends AbstractTimestampFormatExtensionFunctionDefinition {

    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "formatDateTimeLocal"; //$NON-NLS-1$

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new DateTimeFormatterExtensionFunction();
    }

    /**
     * Extension function that formats a local DateTime XSD-style string value
     * e.g. 2008-04-24'Z' to generate a localized date string (Date and time
     * value) value e.g. 24.04.2008 13:30:10 MEZ; For this local timezone is
     * used (Europe or wherever).
     * 
     *
     */
    private class DateTimeFormatterExtensionFunction
            extends
            AbstractTimestampFormatExtensionFunctionDefinition.AbstractTimestampExtensionFunctionCall {
        @Override
        protected String getFormattedValue(String strTimestamp,
                String strTimestampFormat) {
            try {
                Date parsedDate = null;
                // Without an explicit format, any ISO 8601 UTC form that TimeUtils accepts is
                // tried. With a format, only that one pattern is used.
                if (strTimestampFormat == null) {
                    parsedDate = TimeUtils.parseFromAnyISO8601UTCAsDate(strTimestamp);
                } else {
                    parsedDate = TimeUtils.parseAsDate(strTimestamp,
                            strTimestampFormat);
                }
                // The output uses the JVM's local time zone and the localized date-time form, so
                // the same input can render differently on different hosts.
                return TimeUtils.formatToLocalized(parsedDate);
            } catch (TimeStampParserException e) {
                return String.format(ERROR_INVALID_DATETIME_FORMAT, strTimestamp);
            }
        }
    }
}
