package com.prironix.commons.sys.utils;

/**
 * <p><b>Description:</b><br>
 * Holds 3 integer values for the RGB stored image data (red, green, blue).
 * This class is not thread safe!
 * </p>
 */
public class RGBData
{
    /** the translated red component; between 0-255 */
    private int m_iRed;
    /** the translated green component; between 0-255 */
    private int m_iGreen;
    /** the translated blue component; between 0-255 */
    private int m_iBlue;
    
    /**
     * @param iRed the translated red component; between 0-255
     * @param iGreen the translated green component; between 0-255
     * @param iBlue the translated blue component; between 0-255
     */
    public RGBData(int iRed, int iGreen, int iBlue)
    {
        // All three components must be in 0 to 255; any value outside fails the whole
        // construction, and the exception carries no message.
        if (iRed > 255 || iRed < 0 || iGreen > 255 || iGreen < 0 || iBlue > 255 || iBlue < 0)
        {
            throw new IllegalArgumentException();
        }
        this.m_iRed = iRed;
        this.m_iGreen = iGreen;
        this.m_iBlue = iBlue;
    }
    
    /**
     * @return the translated red component; between 0-255
     */
    public int getRed()
    {
        return this.m_iRed;
    }
    
    /**
     * @return the translated green component; between 0-255
     */
    public int getGreen()
    {
        return this.m_iGreen;
    }
    
    /**
     * @return the translated blue component; between 0-255
     */
    public int getBlue()
    {
        return this.m_iBlue;
    }
}
