package com.prironix.commons.sys.utils;

/**
 * <p><b>Description:</b><br>
 * Immutable and generic pair helper class.<br><br>
 * 
 * These elements are assumed and expected to be immutable! Basically, value1 and value2 are short lived, 
 * but not unlimited usageable. If the stored elements are structural modified, the hash value is no longer 
 * consistent. As example, if a pair are used as { @link Map } key the entry becomes lost for the holder.
 * Therefore, it is expected, that all values assigned to generic type are immutable.
 * </p>
 *
 * @param <A> immutable generic type for pair value1
 * @param <B> immutable generic type for pair value2
 */
public class Pair<A, B> implements Comparable<Pair<A, B>>
{
    /**
     * The first value of the underlying pair
     */
    private final A m_A;
    /**
     * The second value of the underlying pair
     */
    private final B m_B;
    
    /**
     * Construct a new pair with the given values
     * @param value1 the first value
     * @param value2 the second value
     */
    public Pair(A value1, B value2)
    {
        m_A = value1;
        m_B = value2;
    }
    
    /**
     * Return the first value of the underlying pair
     * @return the first value of the underlying pair
     */
    public A getValue1()
    {
        return m_A;
    }
    
    /**
     * Return the second value of the underlying pair
     * @return the second value of the underlying pair
     */
    public B getValue2()
    {
        return m_B;
    }
    
    @Override
    public int hashCode()
    {
        // Throws NullPointerException when value1 is null; value1 is required here and in equals,
        // while value2 may be null.
        int iHashCode = m_A.hashCode();
        if (m_B != null)
        {
            iHashCode = 31 * iHashCode + m_B.hashCode();
        }
        
        return iHashCode;
    }
    
    @Override
    public boolean equals(Object objOther)
    {
        boolean bEquals = false;
        if (objOther instanceof Pair<?, ?>)
        {
            Pair<?, ?> pair = (Pair<?, ?>)objOther;
            if (this.getValue2() == null)
            {
                // A null value2 only matches another pair whose value2 is also null.
                bEquals = this.getValue1().equals(pair.getValue1()) && pair.getValue2() == null;
            }
            else
            {
                bEquals = this.getValue1().equals(pair.getValue1()) && this.getValue2().equals(pair.getValue2());
            }
        }
        
        return bEquals;
    }
    
    @Override
    public int compareTo(Pair<A, B> other)
    {
        // because all elements are final assigned and immutable, return the equals helper
        if (this.equals(other))
        {
            // Any unequal pair gives 1 in both directions, so this gives no ordering and is unfit
            // for sorting or sorted collections; it only signals equality.
            return 0;
        }
        return 1;
    }
}
