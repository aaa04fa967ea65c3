package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.SSYNumberFormatter;

import java.util.Locale;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.SequenceType;

/**
 * Extension function to format a (BigDecimal) number to a user friendly
 * representation using a {@link SSYNumberFormatter}
 * 
 * 
 */
public class NumberFormatterV2 extends AbstractNumberFormatExtensionFunction {
    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "formatNumberV2"; //$NON-NLS-1$

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    /**
     * 0. strNumberToFormat, 1. bShowNan, 2. bShowInfinity, 3. iNumDecimalDigits, 4.
     * iNumDecimalPlaces, 5. iNumDecimalPlacesForScientific, 6.
     * dSmallNumberBoundaryForZeroDisplay, 7. dLargeNumberBoundaryForScientific, 8.
     * bUseDotBasedDisplay, 9. strLocale
     */
    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[] { //
                SequenceType.SINGLE_STRING, //
                SequenceType.OPTIONAL_BOOLEAN, SequenceType.OPTIONAL_BOOLEAN, //
                SequenceType.OPTIONAL_INTEGER, SequenceType.OPTIONAL_INTEGER,
                SequenceType.OPTIONAL_INTEGER, //
                SequenceType.OPTIONAL_DOUBLE, SequenceType.OPTIONAL_DOUBLE,
                SequenceType.OPTIONAL_BOOLEAN, //
                SequenceType.OPTIONAL_STRING, //
        };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new NumberFormatterExtensionFunction();
    }

    /**
     * Extension function to format the given numbers to a user friendly
     * representation using a {@link SSYNumberFormatter}
     * 
     *
     */
    private class NumberFormatterExtensionFunction extends AbstractNumberExtensionFunctionCall {
        /**
         * Instantiate {@link NumberFormatterExtensionFunction} and a
         * {@link SSYNumberFormatter}
         */
        public NumberFormatterExtensionFunction() {
            super();
        }

        /**
         * One formatter instance is created per call expression and is reused for every evaluation
         * of that expression.
         */
        private final SSYNumberFormatter m_nf = new SSYNumberFormatter();

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // Initialize local parameters
            boolean bShowNan = false;
            boolean bShowInf = false;
            int iNumDigits = 0;
            int iNumDecimalPlaces = 0;
            int iNumDecimalPlacesScientific = 0;
            double dSmallNumberBoundary = 0.0;
            double dLargeNumberBoundary = 0.0;
            boolean bUseDotBasedAlignment = false;
            String strLocale = null;

            // Only 1, 9 or 10 arguments are supported. Counts from 2 to 8 fall through to the
            // error text instead of an exception.
            int iArgumentsLength = arguments.length;
            String strNumber = arguments[0].head().getStringValue();
            // With 9 or more arguments, each of arguments 1 to 8 must be non-empty even though it
            // is declared optional, because head() is dereferenced.
            if (iArgumentsLength >= 9) {
                // The arguments are typed, but each is read through its string value: "true" gives
                // true, and "1" gives false.
                bShowNan = Boolean.valueOf(arguments[1].head().getStringValue()).booleanValue();
                bShowInf = Boolean.valueOf(arguments[2].head().getStringValue()).booleanValue();
                // Integer.parseInt throws NumberFormatException on values it cannot read. That
                // exception is not caught here. The boundaries are read as numbers, so INF passes.
                iNumDigits = Integer.parseInt(arguments[3].head().getStringValue());
                iNumDecimalPlaces = Integer.parseInt(arguments[4].head().getStringValue());
                iNumDecimalPlacesScientific = Integer
                        .parseInt(arguments[5].head().getStringValue());
                dSmallNumberBoundary = ((NumericValue) arguments[6].head())
                        .getDoubleValue();
                dLargeNumberBoundary = ((NumericValue) arguments[7].head())
                        .getDoubleValue();
                bUseDotBasedAlignment = Boolean.valueOf(arguments[8].head().getStringValue())
                        .booleanValue();
                // The locale is taken only when all ten arguments are present. Otherwise it stays
                // null and the formatter's default applies.
                if (iArgumentsLength == 10) {
                    strLocale = arguments[9].head().getStringValue();
                }
            }

            // User NF v2 and Return the number formatted accordingly
            if (iArgumentsLength == 1) {
                // With a single argument, the formatter's own defaults are used for every option.
                return getSequenceValue(getFormattedValue(strNumber));
            } else if (iArgumentsLength >= 9) {
                return getSequenceValue(getFormattedValue(strNumber, bShowNan, bShowInf,
                        iNumDigits, iNumDecimalPlaces, iNumDecimalPlacesScientific,
                        dSmallNumberBoundary, dLargeNumberBoundary, bUseDotBasedAlignment,
                           strLocale));
            }
            // This error is returned as the formatted string, for example "Invalid number of
            // arguments: 5", so the stylesheet output carries the message.
            return getSequenceValue(String.format(ERROR_INVALID_NUMBER_OF_ARGUMENTS, iArgumentsLength));
        }

        /**
         * Get the formatted value
         * 
         * @param strNumber         number to format as a string representation
         * @param bShowNan         Define if NAN should be displayed
         * @param bShowInfinity     Define if infinity should be displayed
         * @param iNumDecimalDigits Number of digits displayed at maximum (including
         *                          the character tags like [ ] etc.)
         * @param iNumDecimalPlaces Number of decimal places displayed (the number may
         *                          not be shown being as shown, though it is mathmatically
         *                          equivalent
         * @param iNumDecimalPlacesForScientific number of decimal places for scientic notation           
         * @param dSmallNumberBoundaryForZeroDisplay
         *                        Small boundary for number for which zero will be shown (set 0.0 to disable)
         *                        to disable)
         * @param dLargeNumberBoundaryForScientific
         *                        Boundary for using scientific notation (e.g. 1* 10^6 instead of 1000000.00)
         * @param bUseDotBasedDisplay
         *                        Align all numbers using dots
         * @param strLocale The locale as passed by the caller as string (optional)
         * @return the formatted number as string or an error message e.g. if an invalid locale has been passed
         */
        private String getFormattedValue(
                String strNumber,
                boolean bShowNan,
                boolean bShowInfinity,
                int iNumDecimalDigits,
                int iNumDecimalPlaces,
                int iNumDecimalPlacesForScientific,
                double dSmallNumberBoundaryForZeroDisplay,
                double dLargeNumberBoundaryForScientific,
                boolean bUseDotBasedDisplay,
                String strLocale) {
            String strFormattedValue = null;
            // A null locale is passed through unchanged, leaving the choice of locale to
            // SSYNumberFormatter.
            if (strLocale == null) {
                strFormattedValue =
                        m_nf.formatNumberV2(strNumber, bShowNan, bShowInfinity,
                                iNumDecimalDigits,iNumDecimalPlaces, iNumDecimalPlacesForScientific,
                                dSmallNumberBoundaryForZeroDisplay, dLargeNumberBoundaryForScientific,
                                bUseDotBasedDisplay, null);
            } else {
                Locale selectedLocale = getLocale(strLocale);
                // An unknown locale string such as "xx_YY" yields the text "Invalid locale: xx_YY"
                // instead of a formatted number.
                if (selectedLocale == null) {
                    strFormattedValue = String.format(ERROR_INVALID_LOCALE, strLocale);
                } else {
            strFormattedValue =
                    m_nf.formatNumberV2(strNumber, bShowNan, bShowInfinity, iNumDecimalDigits,
                            iNumDecimalPlaces, iNumDecimalPlacesForScientific,
                            dSmallNumberBoundaryForZeroDisplay, dLargeNumberBoundaryForScientific,
                            bUseDotBasedDisplay, selectedLocale);
                }
            }
            return strFormattedValue;
        }

        /**
         * 
         * Get the formatted value for a number string
         */
        private String getFormattedValue(String strNumber) {
            return m_nf.formatNumberV2(strNumber);
        }
    }
}
