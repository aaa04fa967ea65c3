/*
 * Color helpers: blending an RGB color toward white by an alpha factor, scoring how dark a color
 * is from its weighted brightness, and picking black or white as a readable color to place on it.
 */
package com.prironix.commons.sys.utils;

public class ColorDataUtils {

    private static final double RED_FIT = 0.299;
    private static final double GREEN_FIT = 0.587;
    private static final double BLUE_FIT = 0.114;

    /**
     * Blends with white: each channel becomes channel*alpha + (1-alpha)*255, truncated. Example:
     * alpha 0.5 and red 100 give 50 + 127.5 = 177.
     */
    public static RGBData computeAlphaRGBData(double dAlpha, RGBData originalData) {
        double dRatio = (1 - dAlpha) * 255;

        int iNewRed = (int) ((originalData.getRed() * dAlpha) + dRatio);
        int iNewGreen = (int) ((originalData.getGreen() * dAlpha) + dRatio);
        int iNewBlue = (int) ((originalData.getBlue() * dAlpha) + dRatio);

        return new RGBData(iNewRed, iNewGreen, iNewBlue);
    }

    public static double calculateConstrast(RGBData data) {
        return calculateContrast(data.getRed(), data.getGreen(), data.getBlue());
    }

    public static double calculateContrast(int iRed, int iGreen, int iBlue) {
        // Weighted brightness scaled to 0..1 and inverted, so white gives 0 and black gives 1.
        return 1 - (RED_FIT * iRed + GREEN_FIT * iGreen + BLUE_FIT * iBlue) / 255;
    }

    public static RGBData getContrastRGBData(RGBData data) {
        double dContrast = calculateConstrast(data);
        RGBData contrastRGB;
        // Below 0.35 the color is light and black is returned; darker colors get white. Example:
        // white scores 0 and gets black.
        if (dContrast < 0.35) {
            contrastRGB = new RGBData(0, 0, 0);
        } else {
            contrastRGB = new RGBData(255, 255, 255);
        }
        return contrastRGB;
    }
}
