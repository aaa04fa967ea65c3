package com.prironix.commons.sys.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Standalone NumberFormatter
 */
public class SSYNumberFormatter {

    private static final String INF = "INF";
    private static final String PLUS_INF = "+INF";
    private static final String PLUS_INF_RES = "Infinity";
    private static final String MINUS_INF = "-INF";
    private static final String MINUS_INF_RES = "-Infinity";
    private static final String NAN = "NAN";
    private static final String NaN = "NaN";
    private static final String NAN_RESULT = "N/A";
    private static final char DOT = '.';
    private static final char E = 'E';
    private static final String MINUS = "-";
    private static final String PLUS = "+";

    static final Locale DEFAULT_LOCALE = Locale.US;

    private final Locale m_Locale; //used in case a locale is defined as parameter
    private final SSYNumberFormatterOptions m_formatOptions = new SSYNumberFormatterOptions();

    /**
     * Constructor without locale.
     */
    public SSYNumberFormatter() {
        m_Locale = null;
    }


    /**
     * Checks if any of the defined number objects requires a specific number formatting.
     * This would be the case if one of the values is smaller than 0.001 or biggerr than 10 million.
     *
     * @param listNumbers The list of the number objects.
     * @return true if at least one of the values requires a specific number formatting; false otherwise.
     */
    public boolean isFormattingRequired(List<String> listNumbers) {
        return isFormattingRequired(listNumbers, m_formatOptions.getNumDigits(), m_formatOptions.getSmallNumberBoundary(), m_formatOptions.getLargeNumberBoundary());
    }


    /**
     * Checks if any of the defined number objects requires a specific number formatting.
     * This would be the case if one of the values is smaller than a small value X or bigger than a high value Y.
     * For example, if the small value is 0.001 any value smaller than that would require a different formatting.
     * The large value may ne considered similar. If no value is smaller than the threshold, there is no problem to format with decimalplaces.
     *
     * @param listNumbers The list of the number objects.
     * @param iNumDigits number of defined digits in total for a value.
     * @param dSmallNumberBoundary The small number boundary.
     * @param dLargeNumberBoundary The large number boundary.
     * @return true if at least one of the values requires a specific number formatting; false otherwise.
     */
    public boolean isFormattingRequired(List<String> listNumbers, int iNumDigits, double dSmallNumberBoundary, double dLargeNumberBoundary) {
        // An empty list never needs formatting, and a null list throws.
        if (listNumbers.isEmpty()) {
            //there is no number at all. Nothing to format here
            return false;
        }
        boolean bTestResult = false;
        Iterator<String> numberIterator = listNumbers.iterator();
        // The loop stops at the first value that needs special formatting; the remaining values
        // are not parsed.
        while (numberIterator.hasNext() && !bTestResult) {
            String strNumber = numberIterator.next();
            String strNumberUpperCase = strNumber.toUpperCase();
            if (strNumberUpperCase.equals(INF) || strNumberUpperCase.equals(PLUS_INF) || strNumberUpperCase.equals(MINUS_INF)) {
                bTestResult = true;
            } else if (strNumberUpperCase.equals(NAN)) {
                bTestResult = true;
            } else {
                try {
                    // Double.valueOf also accepts "Infinity" and "NaN", so those spellings reach
                    // the boundary checks: infinity exceeds the large boundary, while NaN fails
                    // both comparisons and is judged only by its length.
                    double dValue = Double.valueOf(strNumber);
                    double dValueAbs = Math.abs(dValue);
                    // Zero is excluded because it is exact and never needs scientific notation,
                    // even though 0 is below any positive small boundary.
                    if ((dValueAbs < dSmallNumberBoundary) && (dValueAbs != 0)) {
                        bTestResult = true;
                    }

                    if ((dValueAbs > dLargeNumberBoundary)) {
                        bTestResult = true;
                    }

                    //catched all exceptional values.
                    int iMantissaLength = 0;

                    // Only the mantissa counts toward the digit limit, so "1.5E-10" gives a length
                    // of 2 and is flagged by its magnitude, not by its length.
                    int iPosE = strNumberUpperCase.indexOf(E);
                    if (iPosE != -1) {
                        // Dots and minus signs are stripped, but a leading plus sign is not, so
                        // "+1.5" counts as 3 characters.
                        iMantissaLength = strNumberUpperCase.substring(0, iPosE).replace(String.valueOf(DOT), "").replace(MINUS, "").length();
                    } else {
                        iMantissaLength = strNumberUpperCase.replace(String.valueOf(DOT), "").replace(MINUS, "").length();
                    }
                    if (iMantissaLength > iNumDigits) {
                        bTestResult = true;
                    }
                } catch (NumberFormatException nfe) {
                    // Any unparsable string counts as needing special formatting instead of
                    // propagating the exception.
                    bTestResult = true;
                }

            }
        }
        return bTestResult;
    }

    /**
     * Function transforms a numeric string number into a string representation (version2).
     * The numeric string numbers are represented in percent with the default number of decimal places
     *
     * @param strNumber A number string like 5.45552
     * @return The formatted number string like 545.55%
     */
    public String formatNumberPercentV2(String strNumber) {
        return formatNumberPercentV2(strNumber, true, true, m_formatOptions.getNumPercentDecimalPlaces());
    }

    private static String appendPercentSign(String strNumberWithoutPercentSign) {
        return strNumberWithoutPercentSign + "%";
    }

    /**
     * Function transforms a numeric string number into a string representation
     * The numeric string numbers are represented in percent with the given number of decimal places
     *
     * @param strNumber A number string like 5.45552
     * @param iNumDecimalPlaces The number of decimal places (total)
     * @return The formatted number string like 545.55%
     */
    public String formatNumberPercentV2(String strNumber, int iNumDecimalPlaces) {
        return formatNumberPercentV2(strNumber, true, true, iNumDecimalPlaces);
    }


    /**
     * Function formats a numeric string number into a string representation
     * The numeric string numbers are represented in percent with the default number of decimal places
     *
     * @param strNumber A number string like 5.45552
     * @param bMultiplyWith100 true if the number should be multiplied with a 100, false otherwise.
     * @param bAppendPercentSign true if a percent sign should be appended, false otherwise
     * @return The formatted number string like 545.55%
     */
    public String formatNumberPercentV2(String strNumber, boolean bMultiplyWith100, boolean bAppendPercentSign) {
        return formatNumberPercentV2(strNumber, bMultiplyWith100, bAppendPercentSign, m_formatOptions.getNumPercentDecimalPlaces());
    }

    /**
     * Function formats a numeric string number into a string representation
     * The numeric string numbers are represented in percent with the given number of decimal places
     *
     * @param strNumber A number string like 5.45552
     * @param bMultiplyWith100 true if the number should be multiplied with a 100, false otherwise.
     * @param bAppendPercentSign true if a percent sign should be appended, false otherwise.
     * @param iNumDecimalPlaces The number of decimal places (total)
     * @return The formatted number string like 545.55%
     */
    public String formatNumberPercentV2(String strNumber, boolean bMultiplyWith100, boolean bAppendPercentSign, int iNumDecimalPlaces) {
        // Infinity and NaN markers are checked before parsing, so they are wrapped in "!! ... !!"
        // and are never multiplied or passed to formatNumberV2.
        String strResult = null;
        String strNumberUpperCase = strNumber.toUpperCase();
        if (strNumberUpperCase.equals(INF) || strNumberUpperCase.equals(PLUS_INF) || strNumberUpperCase.equals(MINUS_INF)) {
            strResult = "!! " + strNumberUpperCase + " !!";   //FIXME: This is somewhat arbitrary behaivour and should be defined somehow
        } else if (strNumberUpperCase.equals(NAN)) {
            strResult = "!! " + strNumberUpperCase + " !!";   //FIXME: This is somewhat arbitrary behaivour and should be defined somehow
        } else {
            try {
                double dValue = Double.valueOf(strNumber);

                if (bMultiplyWith100) {
                    // Scaling happens on the double before formatting, so 5.45552 becomes about
                    // 545.552 and is then rounded to iNumDecimalPlaces, giving 545.55 with 2
                    // places.
                    dValue = dValue * 100;

                }

                // The scaled value goes back to a string because formatNumberV2 takes strings; a
                // large product can come back as "1.0E10" and is then shown in scientific form.
                String strMultipliedNumber = String.valueOf(dValue);

                // The percent call passes only the decimal places, so every other option,
                // including alignment padding, comes from the instance defaults.
                strResult = formatNumberV2(strMultipliedNumber, iNumDecimalPlaces);

                if(bAppendPercentSign){
                    strResult = appendPercentSign(strResult);
                }


            } catch (NumberFormatException nfe) {
                strResult = "!! NaN !!";  //FIXME: This is somewhat arbitrary behaivour and should be defined somehow
            }
        }
        return strResult;
    }

    /**
     * @param strNumber The input string number like 1.2345.
     * @return The formatted number like 1,23450 or 1.23450. Might return also N/A or +INF/-INF
     */
    public String formatNumberV2(String strNumber) {
        return formatNumberV2(strNumber, m_formatOptions.showNan(), m_formatOptions.showInfinity(), m_formatOptions.getNumDigits(), m_formatOptions.getNumDecimalPlaces(), m_formatOptions.getNumScientificDecimalPlaces(),
                m_formatOptions.getSmallNumberBoundary(), m_formatOptions.getLargeNumberBoundary(), m_formatOptions.useDotBasedAlignment(), m_Locale);
    }

    public String formatNumberV2(String strNumber, int iNumDecimalPlaces) {
        return formatNumberV2(strNumber, m_formatOptions.showNan(), m_formatOptions.showInfinity(), m_formatOptions.getNumDigits(), iNumDecimalPlaces, m_formatOptions.getNumScientificDecimalPlaces(),
                m_formatOptions.getSmallNumberBoundary(), m_formatOptions.getLargeNumberBoundary(), m_formatOptions.useDotBasedAlignment(), m_Locale);
    }

    /**
     * @param strNumber The input string number like 1.2345.
     * @param bShowNan true if NaN should be shown, empty string otherwise.
     * @param bShowInfinity true if Infinity should be shown, empty string otherwise.
     * @param iNumDigits the number of digits for an output.
     * @param iNumDecimalPlaces th number of decimal places that should be used.
     * @param iNumDecimalPlacesScientific The number of decimal places, if scientific notation is required.
     * @param dSmallNumberBoundary values up to this absolute value are shown in scientific notation.
     * @param dLargeNumberBoundary values from this absolute value on are shown in scientific notation.
     * @param bUseDotBasedAlignment true if the result should be padded with spaces to align at the decimal separator.
     * @param locale the locale used for formatting, or null for the default formatting.
     * @return The formatted number like 1,23450 or 1.23450. Might return also N/A or +INF/-INF
     */
    public String formatNumberV2(String strNumber, boolean bShowNan, boolean bShowInfinity, int iNumDigits, int iNumDecimalPlaces, int iNumDecimalPlacesScientific, double dSmallNumberBoundary, double dLargeNumberBoundary,
                                 boolean bUseDotBasedAlignment, Locale locale) {
        String strResult = null;

        NumberFormat nf = getNumberFormat(locale);

        String strNumberUpperCase = strNumber.toUpperCase();
        if (strNumberUpperCase.equals(INF) || strNumberUpperCase.equals(PLUS_INF) || strNumberUpperCase.equals(MINUS_INF)) {
            if (bShowInfinity) {
                if (strNumberUpperCase.equals(MINUS_INF)) {
                    strResult = MINUS_INF;
                }else{
                    strResult = PLUS_INF;
                }
                return strResult;
            }else{
                return ""; //deactivated INF in output.
            }
        }

        try {

            double dValue = Double.valueOf(strNumber);

            // This check runs after Double.valueOf, which rejects "NAN" in any case other than
            // "NaN"; either way NaN input ends in handleNFE.
            if (strNumber.toUpperCase().equals(NAN)) {
                throw new NumberFormatException();
            }

            double dValueAbs = Math.abs(dValue);
            // Math.round gives the integer digit count used to size the fraction: 123.456 rounds
            // to 123, which has 3 digits.
            long lFloor = Math.abs(Math.round(dValue));
            int iFloorLength = String.valueOf(lFloor).replace(MINUS, "").length();

            int iUsedNumDecimalPlaces;
            // The decimal places are capped at iNumDigits - 1, so the integer part always keeps at
            // least one digit of the total.
            if (iNumDecimalPlaces > iNumDigits) {
                iUsedNumDecimalPlaces = iNumDigits - 1;
            } else {
                iUsedNumDecimalPlaces = iNumDecimalPlaces;
            }
            
            int iUsedNumDecimalPlacesScientific;
            if (iNumDecimalPlacesScientific > iNumDigits) {
                iUsedNumDecimalPlacesScientific = iNumDigits - 1;
            } else {
                iUsedNumDecimalPlacesScientific = iNumDecimalPlacesScientific;
            }

            // The boundary tests are inclusive and run on the unrounded value, so zero, which is
            // at or below a positive small boundary, is formatted in scientific notation here.
            if (dValueAbs <= dSmallNumberBoundary) {
                strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dValue);
                strResult = strResult.replace(String.valueOf(E), " " + E);
            } else if (dValueAbs >= dLargeNumberBoundary) {
                strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dValue);
                // Negative exponents already carry their sign; only positive exponents get the
                // space here and then "E+" below, for example "1.235E07" becomes "1.235 E+07".
                if (!strResult.contains("E-")) {
                    strResult = strResult.replace(String.valueOf(E), " " + E);
                }
            } else if (dValueAbs >= Math.pow(10, iNumDigits)) {
                strResult = getDecimalFormatForAbsBiggerTenExpDigits(iNumDigits, iFloorLength, iUsedNumDecimalPlaces, nf, locale).format(dValue);
            } else {
                // The value is rounded before formatting, at the places the format shows. With 8
                // digits, 5 places and 123.456789, the factor is 10^min(5, 8-3)=10^5, which gives
                // 123.45679.
                double dRoundFactor = Math.pow(10, Math.min(iUsedNumDecimalPlaces, iNumDigits - iFloorLength));
                Double dNewValue = (double) Math.round(dValue * dRoundFactor) / dRoundFactor;
                strResult = getDecimalFormatForAbsSmallerTenExpDigits(iNumDigits, iFloorLength, iUsedNumDecimalPlaces, nf, locale).format(dNewValue);
            }

            // A small-boundary result already holds " E-..", so only positive exponents are
            // rewritten to "E+".
            if (!strResult.contains("E-")) {
                strResult = strResult.replace(String.valueOf(E), "E+");
            }


            // Padding applies only to non-scientific results; scientific results fall through
            // unchanged.
            if (bUseDotBasedAlignment) {
                if (!strResult.contains(String.valueOf(E))) {
                    StringBuilder strSuffix = new StringBuilder();
                    int iIndexOfDotInResultOrZero = strResult.indexOf(DOT);
                    if (iIndexOfDotInResultOrZero == -1) {
                        iIndexOfDotInResultOrZero = 0;
                    }
                    // The substring from the dot to just before the end is as long as the decimals
                    // shown; one space is appended for each decimal place missing.
                    for (int i = 0; i < (iUsedNumDecimalPlaces - strResult.substring(iIndexOfDotInResultOrZero, strResult.length() - 1).length()); i++) {
                        strSuffix.append(" ");
                    }
                    strResult = strResult + strSuffix;
                    return strResult;
                }
            }

        } catch (NumberFormatException nfe) {
            // Both unparsable text and NaN end here, giving "N/A" or an empty string depending on
            // bShowNan.
            strResult = handleNFE(bShowNan);
        }

        return strResult;
    }

    /**
     * @param strNumber number to be formatted
     * @param numberFormatterOptions number formatting options to be used.
     * @return formatted number
     */
    public String formatNumberV3(String strNumber, SSYNumberFormatterOptions numberFormatterOptions) {
        return formatNumberV3(strNumber, numberFormatterOptions.showNan(), numberFormatterOptions.showInfinity(),
                numberFormatterOptions.getNumDigits(),
                numberFormatterOptions.getNumDecimalPlaces(),
                numberFormatterOptions.getNumScientificDecimalPlaces(),
                numberFormatterOptions.getSmallNumberBoundary(),
                numberFormatterOptions.getLargeNumberBoundary(),
                numberFormatterOptions.useDotBasedAlignment(),
                numberFormatterOptions.useSmallNumberBoundary(),
                m_Locale);
    }

    private String formatNumberV3(String strNumber, boolean bShowNan, boolean bShowInfinity, int iNumDigits,
                                  int iNumDecimalPlaces, int iNumDecimalPlacesScientific, double dSmallNumberBoundary,
                                  double dLargeNumberBoundary, boolean bUseDotBasedAlignment, boolean bUseSmallNumberBoundary, Locale locale) {
        String strResult = null;
        NumberFormat nf = getNumberFormat(locale);
        String strNumberUpperCase = strNumber.toUpperCase();
        // Textual infinity returns "Infinity" or "-Infinity" here, unlike formatNumberV2, which
        // returns "+INF" or "-INF".
        if (isInfinity(strNumberUpperCase)) {
            strResult = handleInfinityBeforeConversion(bShowInfinity, strNumberUpperCase);
            return strResult;
        }

        try {

            double dValue = Double.valueOf(strNumber);

            if (strNumber.equalsIgnoreCase(NAN)) {
                throw new NumberFormatException();
            }

            // This catches infinities that Double.valueOf produced from its own spellings or from
            // overflow, such as "1E400", which never match the INF constants.
            if (Double.isInfinite(dValue)) {
                strResult = handleInfinityAfterConversion(bShowInfinity, dValue);
                return strResult;
            }

            double dValueAbs = Math.abs(dValue);
            long lFloor = Math.abs(Math.round(dValue));
            int iFloorLength = String.valueOf(lFloor).replace(MINUS, "").length();

            int iUsedNumDecimalPlaces = getUsedNumDecimalPlaces(iNumDigits, iNumDecimalPlaces);
            int iUsedNumDecimalPlacesScientific = getUsedNumDecimalPlacesScientific(iNumDigits, iNumDecimalPlacesScientific);

            if (dValueAbs <= dSmallNumberBoundary) {
                if (bUseSmallNumberBoundary) {
                    strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dValue);
                    strResult = strResult.replace(String.valueOf(E), " " + E);
                } else {
                    // With scientific notation for small numbers off, the plain Java form is used,
                    // which can itself contain an E, such as "1.0E-4".
                    strResult = String.valueOf(dValue);
                }
            } else if (dValueAbs >= dLargeNumberBoundary) {
                strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dValue);
                if (!strResult.contains("E-")) {
                    strResult = strResult.replace(String.valueOf(E), " " + E);
                }
            } else if (dValueAbs >= Math.pow(10, iNumDigits)) {
                strResult = getDecimalFormatForAbsBiggerTenExpDigits(iNumDigits, iFloorLength, iUsedNumDecimalPlaces, nf, locale).format(dValue);
            } else {
                double dRoundFactor = Math.pow(10, Math.min(iUsedNumDecimalPlaces, iNumDigits - iFloorLength));
                Double dNewValue = (double) Math.round(dValue * dRoundFactor) / dRoundFactor;
                strResult = getDecimalFormatForAbsSmallerTenExpDigits(iNumDigits, iFloorLength, iUsedNumDecimalPlaces, nf, locale).format(dNewValue);
            }

            //result might be scientfic, if dValueAbs is 0 after rounding
            //if so, then testing the overall result, might raise false scientifc results
            double dTest = Double.valueOf(strResult.replace(" ", ""));
            double dTestAbs = Math.abs(dTest);
            if (dTestAbs == 0) {
                // Rounding can yield "-0" or "-0.00000"; the minus sign is removed so zero never
                // shows a sign.
                strResult = strResult.replace(MINUS, "");
            } else if (dTestAbs <= dSmallNumberBoundary) {
                if (bUseSmallNumberBoundary) {
                    strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dTest);
                    strResult = strResult.replace(String.valueOf(E), " " + E);
                } else {
                    strResult = String.valueOf(dTest);
                }
            } else if (dTestAbs >= dLargeNumberBoundary) {
                strResult = getDecimalFormatForScientificNotation(locale, nf, iUsedNumDecimalPlacesScientific).format(dTest);
                if (!strResult.contains("E-")) {
                    strResult = strResult.replace(String.valueOf(E), " " + E);
                }
            }

            if (!strResult.contains("E-")) {
                strResult = strResult.replace(String.valueOf(E), "E+");
            }

            if (bUseDotBasedAlignment) {
                strResult = useDotBasedAlignment(strResult, iUsedNumDecimalPlaces);
            }

        } catch (NumberFormatException nfe) {
            strResult = handleNFE(bShowNan);
        }

        return strResult;
    }

    private boolean isInfinity(String strNumberUpperCase) {
        return strNumberUpperCase.equals(INF) || strNumberUpperCase.equals(PLUS_INF) || strNumberUpperCase.equals(MINUS_INF);
    }

    private String handleInfinityBeforeConversion(boolean bShowInfinity, String strNumberUpperCase) {
        String strResult;
        if (bShowInfinity) {
            if (strNumberUpperCase.equals(MINUS_INF)) {
                strResult = MINUS_INF_RES;
            }else{
                strResult = PLUS_INF_RES;
            }
        }else{
            strResult = ""; //deactivated INF in output.
        }
        return strResult;
    }

    private String handleInfinityAfterConversion(boolean bShowInfinity, double dValue) {
        String strResult;
        if (bShowInfinity) {
            if (dValue < 0) {
                strResult = MINUS_INF_RES;
            }else{
                strResult = PLUS_INF_RES;
            }
        }else{
            strResult = ""; //deactivated INF in output.
        }
        return strResult;
    }

    /**
     * NumberFormat.getInstance normally returns a DecimalFormat, which the helper methods cast to;
     * with no locale, US symbols are used without grouping.
     */
    private NumberFormat getNumberFormat(Locale locale) {
        NumberFormat nf;
        if (locale == null) { //default use has no locale parameter.
            nf = NumberFormat.getInstance(DEFAULT_LOCALE);
            // When a locale is given, grouping keeps that locale's setting, so results can contain
            // separators that the re-parse in formatNumberV3 rejects, ending in handleNFE.
            nf.setGroupingUsed(false);   //important to avoid formattings like 10.000.000.000,0000 after rounding.
        } else {
            nf = NumberFormat.getInstance(locale);
        }
        return nf;
    }

    private String handleNFE(boolean bShowNan) {
        String strResult;
        if (bShowNan) {
            strResult = NAN_RESULT;
        }else{
            strResult = ""; //Don't show NaN.
        }
        return strResult;
    }

    /**
     * The alignment looks for '.', so results from locales that use a comma never find a dot and
     * are measured from index 0.
     */
    private String useDotBasedAlignment(String strResult, int iUsedNumDecimalPlaces) {
        if (!strResult.contains(String.valueOf(E))) {
            StringBuilder strSuffix = new StringBuilder();
            int iIndexOfDotInResultOrZero = strResult.indexOf(DOT);
            if (iIndexOfDotInResultOrZero == -1) {
                iIndexOfDotInResultOrZero = 0;
            }
            // The substring runs from the dot to just before the last character; for "1.50" with 5
            // places that is ".5", so 5-2=3 and the loop adds 3 spaces.
            int iFillUpLength = (iUsedNumDecimalPlaces - strResult.substring(iIndexOfDotInResultOrZero, strResult.length() - 1).length());
            for (int i = 0; i < iFillUpLength; i++) {
                strSuffix.append(" ");
            }
            return strResult + strSuffix;
        }
        return strResult;
    }

    private int getUsedNumDecimalPlaces(int iNumDigits, int iNumDecimalPlaces) {
        int iUsedNumDecimalPlaces;
        if (iNumDecimalPlaces > iNumDigits) {
            iUsedNumDecimalPlaces = iNumDigits - 1;
        } else {
            iUsedNumDecimalPlaces = iNumDecimalPlaces;
        }
        return iUsedNumDecimalPlaces;
    }

    private int getUsedNumDecimalPlacesScientific(int iNumDigits, int iNumDecimalPlacesScientific) {
        int iUsedNumDecimalPlacesScientific;
        if (iNumDecimalPlacesScientific > iNumDigits) {
            iUsedNumDecimalPlacesScientific = iNumDigits - 1;
        } else {
            iUsedNumDecimalPlacesScientific = iNumDecimalPlacesScientific;
        }
        return iUsedNumDecimalPlacesScientific;
    }

    private DecimalFormat getDecimalFormatForAbsSmallerTenExpDigits(int iNumDigits, int iFloorLength, int iUsedNumDecimalPlaces, NumberFormat nf, Locale locale) {
        DecimalFormat decimalFormat = null;
        if (locale == null) { //default use has no locale parameter.
            decimalFormat = new DecimalFormat("#.#");

            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
            symbols.setDecimalSeparator(DOT);

            decimalFormat.setDecimalFormatSymbols(symbols);

        } else {

            // With a locale, the shared nf instance is changed in place, so its digit settings
            // carry over between the helper calls in a single format call.
            decimalFormat = (DecimalFormat) nf;
        }
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The fraction digits are limited so that integer and fraction digits together fit
        // iNumDigits: 3 integer digits with 8 digits allowed leaves at most 5.
        int iMinValue = Math.min(iUsedNumDecimalPlaces, iNumDigits - iFloorLength);
        decimalFormat.setMaximumFractionDigits(iMinValue);
        decimalFormat.setMinimumFractionDigits(iMinValue);
        return decimalFormat;
    }

    private DecimalFormat getDecimalFormatForAbsBiggerTenExpDigits(int iNumDigits, int iFloorLength, int iUsedNumDecimalPlaces, NumberFormat nf, Locale locale) {
        DecimalFormat decimalFormat = null;
        if (locale == null) { //default use has no locale parameter.
            decimalFormat = new DecimalFormat("#");
        } else {
            decimalFormat = (DecimalFormat) nf;
        }
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // For values at or above 10^iNumDigits, iNumDigits - iFloorLength is zero or negative;
        // DecimalFormat treats a negative maximum as zero, so no fraction is shown.
        int iMinValue = Math.min(iUsedNumDecimalPlaces, iNumDigits - iFloorLength);
        decimalFormat.setMaximumFractionDigits(iMinValue);
        decimalFormat.setMinimumFractionDigits(iMinValue);
        return decimalFormat;
    }

    private DecimalFormat getDecimalFormatForScientificNotation(Locale locale, NumberFormat nf, int iUsedNumDecimalPlacesScientific) {
        DecimalFormat decimalFormat;
        if (locale == null) { //default use has no locale parameter.

            //according to docu (see setMinimumIntegerDigits in docu) exponent is at least two digits
            decimalFormat = new DecimalFormat("0.000E00");

            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
            symbols.setDecimalSeparator(DOT);

            decimalFormat.setDecimalFormatSymbols(symbols);
        } else {
            // A locale's plain NumberFormat has no exponent pattern, so on this path the result is
            // not in scientific notation.
            decimalFormat = (DecimalFormat) nf;
        }
        decimalFormat.setMinimumFractionDigits(iUsedNumDecimalPlacesScientific);
        decimalFormat.setMaximumFractionDigits(iUsedNumDecimalPlacesScientific);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP); //use alwyas same as for normal rep
        return decimalFormat;
    }

}
