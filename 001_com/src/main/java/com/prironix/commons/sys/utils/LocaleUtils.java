package com.prironix.commons.sys.utils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helper methods regarding locale and language in business context.
 */
public final class LocaleUtils {

	private LocaleUtils() {
		// No instances desired.
	}
	
	/**
	 * Retrieves all available languages for this Java system, which are available
	 * for the use of the Java system itself. This does not mean, that the Java system is
	 * able to handle some business data in the given languages.
	 * @return the available languages.
	 */
	public static Set<Locale> getAvailableLanguages() {
		Set<Locale> availableLanguages = new HashSet<>();
		
		for (Locale availableLocale : Locale.getAvailableLocales()) {
			// Keeps plain language or language-country locales only, e.g. de and de_DE but not
			// sr_Latn or locales with variants; the root locale has an empty language and is left
			// out.
			if (availableLocale.getLanguage().isBlank() == false && 
					availableLocale.getScript().isBlank() && 
					availableLocale.getVariant().isBlank()) {
				availableLanguages.add(availableLocale);
			}
		}
		
		return availableLanguages;
	}
}
