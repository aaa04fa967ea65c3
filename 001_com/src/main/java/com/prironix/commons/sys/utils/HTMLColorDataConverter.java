package com.prironix.commons.sys.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helps converting HTML color values into RGB data and back.
 */
public class HTMLColorDataConverter {
		
	/**
	 * Upper-case hex digits only, and matches() needs the whole string, so "#4585dd", "4585DD" or
	 * "#FFF" give null.
	 */
	private static final Pattern HTML_COLOR_VALUE_PATTERN = Pattern.compile("#([0-9A-F]{6})");
	
	private static final int HEX_RADIX = 16;
	
	/**
	 * Transforms a given HTML color value (format: '#4585DD') into RGB values.
	 * 
	 * @param strHTMLColorValue HTML digit value (e.g. '#4585DD')
	 * @return RGB values
	 */
	public static RGBData getRGBData(String strHTMLColorValue) {
		RGBData data = null;
		
		if (strHTMLColorValue != null) {
			
			Matcher htmlColorValueMatcher = HTML_COLOR_VALUE_PATTERN.matcher(strHTMLColorValue);
			if (htmlColorValueMatcher.matches()) {
				String strHTMLColorHexValue = htmlColorValueMatcher.group(1);
				// Each pair of hex digits gives one channel in 0..255, e.g. "4585DD" gives 69,
				// 133, 221.
				int iRed = Integer.parseInt(strHTMLColorHexValue.substring(0, 2), HEX_RADIX);
				int iGreen = Integer.parseInt(strHTMLColorHexValue.substring(2, 4), HEX_RADIX);
				int iBlue = Integer.parseInt(strHTMLColorHexValue.substring(4), HEX_RADIX);
				data = new RGBData(iRed, iGreen, iBlue);
			}
		}
		
		return data;
	}
	
	
	/**
	 * Transforms given RGB value into HTML color value format (e.g. '#FF00AE')
	 * 
	 * @param iRed RGB red value [0..255]
	 * @param iGreen RGB green value [0..255]
	 * @param iBlue RGB blue value [0..255]
	 * @return HTML color value (e.g. '#FF00AE')
	 */
	public static String getHTMLColorValue(int iRed, int iGreen, int iBlue) {

		StringBuilder htmlColorValue = new StringBuilder();
		
		String strRed = Integer.toHexString(iRed);
		strRed = strRed.toUpperCase();
		String strGreen = Integer.toHexString(iGreen);
		strGreen = strGreen.toUpperCase();
		String strBlue = Integer.toHexString(iBlue);
		strBlue = strBlue.toUpperCase();
		
		htmlColorValue.append('#');
		// Values below 16 are padded to two digits, e.g. 10 becomes "0A". Values above 255 or
		// below 0 are not clamped: 256 gives "100" and a negative value gives eight digits.
		if (strRed.length() == 1) {
			htmlColorValue.append('0').append(strRed);
		} else {
			htmlColorValue.append(strRed);
		}
		if (strGreen.length() == 1) {
			htmlColorValue.append('0').append(strGreen);
		} else {
			htmlColorValue.append(strGreen);
		}
		if (strBlue.length() == 1) {
			htmlColorValue.append('0').append(strBlue);
		} else {
			htmlColorValue.append(strBlue);
		}
		
		return htmlColorValue.toString();
	}
	
	/**
	 * Transforms given RGB values into HTML color value format (e.g. '#FF00AE')
	 * 
	 * @param data RGB value
	 * @return HTML color value (e.g. '#FF00AE')
	 */
	public static String getHTMLColorValue(RGBData data) {
		return HTMLColorDataConverter.getHTMLColorValue(
				data.getRed(), 
				data.getGreen(), 
				data.getBlue());
	}
}
