package com.prironix.commons.sys.utils;

/**
 * Standard String utils
 *
 */
public final class StringUtils {

	private StringUtils() {

	}

	/**
	 * Add a character to the end of a String, if not existing
	 * 
	 * @param strString
	 * @param cCharacterToAdd
	 * @return
	 */
	public static String addTrailingCharacter(String strString, char cCharacterToAdd) {

		// If empty string, insert character at end anyhow
		if (strString.isEmpty()) {
			return String.valueOf(cCharacterToAdd);
		}

		// Check if character is already at end of string
		char cLastChar = strString.charAt(strString.length() - 1);
		// The character is added only once, so "a/" with '/' stays "a/" and is not doubled.
		if (cLastChar == cCharacterToAdd) {
			return strString;
		}

		// Character is not yet at end of string --> add
		return strString + cCharacterToAdd;
	}

	/**
	 * Remove a character if available at the beginning of a String
	 *
	 * @param strString
	 * @param charactersToRemove
	 * @return updated string
	 */
	public static String removeLeadingCharacter(String strString, char... charactersToRemove) {

		// If empty string, do nothing
		if (strString.isEmpty()) {
			return strString;
		}

		// If first character of list, then remove
		char cFirstChar = strString.charAt(0);
		// At most one leading character is removed, even if the next one is also in the list.
		for (char cCharacterToRemove : charactersToRemove) {
			if (cCharacterToRemove == cFirstChar) {
				return strString.substring(1);
			}
		}

		// First character not in characters to remove list
		return strString;
	}

	/**
	 * Trim a character (except whitespaces) from left and right side of string
	 * 
	 * @param strString
	 * @param characterToRemove
	 * @return updated string
	 */
	public static String trimString(String strString, char characterToRemove) {
		int iStart = 0;
		// For an empty string iEnd is -1, so the check below returns "" before charAt can fail.
		int iEnd = strString.length() - 1;
		if (iStart > iEnd) {
			return "";
		}

		// Find first not matching char from left
		Character c = strString.charAt(iStart);
		while (c == characterToRemove) {
			// Stops when every character matches, e.g. "xxx" with 'x' gives "", so the right-hand
			// loop always finds a non-matching character and never goes below index 0.
			if (iStart == iEnd) {
				return "";
			}
			iStart++;
			c = strString.charAt(iStart);
		}

		// Find first not matching char from right
		c = strString.charAt(iEnd);
		while (c == characterToRemove) {
			iEnd--;
			c = strString.charAt(iEnd);
		}
		// Moves iEnd from the last kept index to the exclusive substring end, e.g. "xabx" gives
		// iStart 1, iEnd 3, result "ab".
		iEnd++;

		// Do the final trim
		return strString.substring(iStart, iEnd);
	}

}
