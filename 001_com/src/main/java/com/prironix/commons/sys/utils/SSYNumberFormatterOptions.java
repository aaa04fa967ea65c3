/*
 * Holds the settings that SSYNumberFormatter reads when it formats numbers: digit count, decimal
 * places for plain, percent and scientific output, the small and large boundaries, NaN and
 * infinity display, dot alignment and small-number E-notation. The constructor fills every field
 * with the defaults below, the setters overwrite single fields, and the getters return them
 * unchanged. A formatter keeps one default instance, and formatNumberV3 also accepts one from the
 * caller.
 */
package com.prironix.commons.sys.utils;

public class SSYNumberFormatterOptions {

    private static final boolean SHOW_NAN_DEFAULT = false;
    private static final boolean SHOW_INFINITY_DEFAULT = false;
    /**
     * Total digits; when the decimal places asked for exceed this, the formatter uses this value
     * minus one, so 9 places with 8 digits become 7.
     */
    private static final int NUM_DIGITS_DEFAULT = 8;
    private static final int NUM_DECIMAL_PLACES_DEFAULT = 5;
    private static final int NUM_SCIENTIFIC_DECIMAL_PLACES_DEFAULT = 3;
    /**
     * In formatNumberV2 any nonzero value whose absolute value is at or below 0.001 is written in
     * scientific notation, such as 0.0005 as "5.000 E-04".
     */
    private static final double SMALL_NUMBER_BOUNDARY_DEFAULT = 0.001;
    private static final int NUM_PERCENT_DECIMAL_PLACES_DEFAULT = 2;
    /**
     * Values whose absolute value is at or above this are written in scientific notation with
     * three decimals by default.
     */
    private static final double LARGE_NUMBER_BOUNDARY_DEFAULT = 10000000;
    private static final boolean USE_DOT_BASED_ALIGNMENT = true;
    /**
     * Off by default, so formatNumberV3 writes small values with String.valueOf instead of its
     * scientific format.
     */
    private static final boolean USE_SMALL_NUMBER_BOUNDARY = false;

    private boolean m_bShowNan;
    private boolean m_bShowInfinity = SHOW_INFINITY_DEFAULT;
    private int m_iNumDigits;
    private int m_iNumDecimalPlaces;
    private int m_iNumPercentDecimalPlaces;
    private int m_iNumScientificDecimalPlaces;
    private double m_dSmallNumberBoundary;
    private double m_dLargeNumberBoundary;
    private boolean m_bUseDotBasedAlignment;
    private boolean m_bUseSmallNumberBoundary;

    public SSYNumberFormatterOptions(){
        m_bShowNan = SHOW_NAN_DEFAULT;
        m_dLargeNumberBoundary = LARGE_NUMBER_BOUNDARY_DEFAULT;
        m_dSmallNumberBoundary = SMALL_NUMBER_BOUNDARY_DEFAULT;
        m_iNumDigits=NUM_DIGITS_DEFAULT;
        m_iNumDecimalPlaces= NUM_DECIMAL_PLACES_DEFAULT;
        m_iNumPercentDecimalPlaces=NUM_PERCENT_DECIMAL_PLACES_DEFAULT;
        m_iNumScientificDecimalPlaces=NUM_SCIENTIFIC_DECIMAL_PLACES_DEFAULT;
        m_bUseDotBasedAlignment=USE_DOT_BASED_ALIGNMENT;
        m_bUseSmallNumberBoundary=USE_SMALL_NUMBER_BOUNDARY;
    }

    public void setShowNan(boolean bShowNan){
        m_bShowNan = bShowNan;
    }

    /**
     * When false, infinity inputs format to an empty string.
     */
    public void setShowInf(boolean bShowInf){
        m_bShowInfinity = bShowInf;

    }

    /**
     * No range check is made here; the formatter derives its rounding factor and fraction digits
     * from this value.
     */
    public void setNumDigits(int iNumDigits){
        m_iNumDigits = iNumDigits;
    }

    public void setNumDecimalPlaces(int iNumDecimalPlaces){
        m_iNumDecimalPlaces = iNumDecimalPlaces;
    }

    public void setNumPercentDecimalPlaces(int iNumPercentDecimalPlaces){
        m_iNumPercentDecimalPlaces = iNumPercentDecimalPlaces;
    }

    public void setNumScientificDecimalPlaces(int iNumScientificDecimalPlaces){
        m_iNumScientificDecimalPlaces = iNumScientificDecimalPlaces;
    }

    public void setSmallNumberBoundary(double dSmallNumberBoundary){
        m_dSmallNumberBoundary = dSmallNumberBoundary;
    }

    public void setLargeNumberBoundary(double dLargeNumberBoundary){
        m_dLargeNumberBoundary = dLargeNumberBoundary;
    }

    public void setUseDotBasedAlignment(boolean bUseDotBasedAlignment){
        m_bUseDotBasedAlignment = bUseDotBasedAlignment;
    }

    /**
     * Sets the same flag that useSmallNumberBoundary returns.
     */
    public void setUseENotationSmallNumbers(boolean bUseSmallNumberBoundary){
        m_bUseSmallNumberBoundary = bUseSmallNumberBoundary;
    }

    public boolean showNan() {
        return m_bShowNan;
    }

    public boolean showInfinity(){
        return m_bShowInfinity;
    }

    public int getNumDigits(){
        return m_iNumDigits;
    }

    public int getNumDecimalPlaces(){
        return m_iNumDecimalPlaces;
    }

    public int getNumPercentDecimalPlaces(){
        return m_iNumPercentDecimalPlaces;
    }

    public int getNumScientificDecimalPlaces(){
        return m_iNumScientificDecimalPlaces;
    }

    public double getSmallNumberBoundary(){
        return m_dSmallNumberBoundary;
    }

    public double getLargeNumberBoundary(){
        return m_dLargeNumberBoundary;
    }

    public boolean useDotBasedAlignment(){
        return m_bUseDotBasedAlignment;
    }

    public boolean useSmallNumberBoundary(){
        return m_bUseSmallNumberBoundary;
    }


}
