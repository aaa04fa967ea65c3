package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.TimeStampParserException;
import com.prironix.commons.sys.utils.TimeUtils;

import java.util.Date;

import net.sf.saxon.lib.ExtensionFunctionCall;

/**
 * Extension function that formats a local DateTime XSD-style string value (e.g.
 * 2008-04-24'Z' to generate a localized date only string e.g. 24.04.2008
 * 
 * TODO Add support for enabling the usage of different formats for the
 * resulting date (based on locale)
 * 
 *
 */
public class DateFormatter extends AbstractTimestampFormatExtensionFunctionDefinition {
    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "formatDate"; //$NON-NLS-1$

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new DateFormatterExtensionFunction();
    }

    /**
     * Extension function that formats a local DateTime XSD-style string value
     * (e.g. 2008-04-24'Z' to generate a localized date only string e.g.
     * 24.04.2008
     * 
     *
     */
    private class DateFormatterExtensionFunction
            extends
            AbstractTimestampFormatExtensionFunctionDefinition.AbstractTimestampExtensionFunctionCall {
        /**
         * Constants
         */
        private static final String UTC_DATE_FORMAT =
                "yyyy-MM-dd'Z'"; //$NON-NLS-1$

        @Override
        protected String getFormattedValue(String strTimestamp,
                String strTimestampFormat) {
            try {
                // When no format is given, the input must be a plain UTC date such as
                // "2008-04-24Z". Here 'Z' is a quoted literal, not a time zone pattern.
                String strInternalTimestampFormat = strTimestampFormat == null ? UTC_DATE_FORMAT
                        : strTimestampFormat;
                Date parsedDate = TimeUtils.parseAsDate(strTimestamp,
                        strInternalTimestampFormat);
                return TimeUtils.formatToLocalizedDateOnly(parsedDate);
            } catch (TimeStampParserException e) {
                // The error message names the timestamp value, not the format that failed.
                return String.format(ERROR_INVALID_DATETIME_FORMAT, strTimestamp);
            }
        }
    }
}
