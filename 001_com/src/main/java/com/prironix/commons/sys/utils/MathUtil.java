package com.prironix.commons.sys.utils;

/**
 * <p><b>Description:</b><br>
 * Helper class for common math functions
 * </p>
 */
public class MathUtil
{
    /**
     * Suppress default constructor for noninstantiability
     */
    private MathUtil()
    {
        super();
    }
    
    /**
     * Compares two floating point values for `almostEquals`, taking into account limited floating point precision.
     * @param dA first double value
     * @param dB second double value
     * @param dMaxDiff maximum absolute error a and b can have and still be considered equal<br/>
     * this here is probably slightly too big for testing of small values... e.g. `1.0E-12f`
     * but good enough for comparing most normal sized numbers to take care of the precision limitation.
     * @param lMaxUlpsDiff The maximum number of representable floating-point numbers between two floating-point numbers
     * for the two floating-point numbers to still be considered equal.
     * e.g. `4L`
     * @return true if a and b are almostEquals or else false
     */
    public static boolean isAlmostEqualUlpsAndAbs(double dA, double dB, double dMaxDiff, long lMaxUlpsDiff)
    {
        // Check if the numbers are really close -- needed
        // when comparing numbers near zero.
        double absDiff = Math.abs(dA - dB);
        // The absolute check comes first because near zero the bit patterns of tiny values of
        // opposite sign are far apart, e.g. 1.0E-300 and -1.0E-300 fail every ulps test.
        if (absDiff <= dMaxDiff)
        {
            return true;
        }
        
        // The raw IEEE 754 bit patterns of doubles of one sign are ordered like their values, so
        // their difference counts the representable doubles between them.
        long lABits = Double.doubleToLongBits(dA);
        long lBBits = Double.doubleToLongBits(dB);
        
        // Make sure the signs are the same.
        if (Math.signum(lABits) != Math.signum(lBBits))
        {
            // Opposite signs that missed the absolute check are never equal; this also separates
            // 0.0 from -0.0 unless dMaxDiff is at least zero.
            return false;
        }
        
        // Subtraction to find the "distance" between the two numbers.
        // Normally, smaller is closer.
        long ulpsDiff = Math.abs(lABits - lBBits);
        
        // Now compare the distance. Since we know they are the same sign
        // we can simply compare the value unsigned
        // Special case caused by number shifting in signed long interpretation: compare to Long.MIN_VALUE
        if (ulpsDiff == Long.MIN_VALUE)
        {
            // Math.abs(Long.MIN_VALUE) stays negative, so without this case the overflowed
            // distance would pass the next check.
            return false;
        }
        
        // Two doubles one step apart, e.g. 1.0 and Math.nextUp(1.0), give a distance of 1.
        if (ulpsDiff <= lMaxUlpsDiff)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Compares two floating point values for `almostEquals`, taking into account limited floating point precision.
     * @param dA first double value
     * @param dB second double value
     * @param dMaxDiff maximum absolute error a and b can have and still be considered equal<br/>
     * this here is probably slightly too big for testing of small values... e.g. `1.0E-12f`
     * but good enough for comparing most normal sized numbers to take care of the precision limitation.
     * @param dMaxRelDiff maximum relative error a and b can have and still be considered equal
     * @return true if a and b are almostEquals or else false
     */
    public static boolean isAlmostEqualRelativeAndAbs(double dA, double dB, double dMaxDiff, double dMaxRelDiff)
    {
        // Check if the numbers are really close -- needed
        // when comparing numbers near zero.
        double diff = Math.abs(dA - dB);
        // Near zero the relative bound shrinks to nothing, so the absolute bound is what lets tiny
        // values match.
        if (diff <= dMaxDiff)
        {
            return true;
        }
        
        dA = Math.abs(dA);
        dB = Math.abs(dB);
        // Scaling by the larger magnitude keeps the test symmetric in dA and dB: for 100 and 101
        // with dMaxRelDiff 0.01 the bound is 1.01, and the difference of 1 passes.
        double largest = (dB > dA) ? dB : dA;
        
        if (diff <= largest * dMaxRelDiff)
        {
            return true;
        }
        return false;
    }
}
