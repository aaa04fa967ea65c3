/*
 * Converts colours between SWT's RGB and RGBData in both directions by copying the red, green and
 * blue components unchanged.
 */
package com.prironix.commons.ui.util;

import com.prironix.commons.sys.utils.RGBData;

import org.eclipse.swt.graphics.RGB;

public class RGBConverter
{
	public static RGB getRGB(RGBData data)
	{
		return new RGB(data.getRed(), data.getGreen(), data.getBlue());
	}

	public static RGBData getRGBData(RGB rgb)
	{
		return new RGBData(rgb.red, rgb.green, rgb.blue);
	}

}
