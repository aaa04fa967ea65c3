/*
 * Checks two things. First, that an AbstractMessages subclass reads its texts from whatever bundle
 * it returns and fills in placeholders. Second, that MessagesPropertiesUtils maps between
 * "messages" file names and locales in both directions. The test also checks LocaleUtils' list of
 * available languages.
 */
package com.prironix.commons.sys.utils.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.LocaleUtils;

class MessagesAndLocalesTest {

	/** A caller's message class over its own bundle. */
	static final class Messages extends AbstractMessages {
		/**
		 * Keys are "hello" and "greet"; "greet" takes two indexed placeholders.
		 */
		private final ResourceBundle bundle = new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] { { "hello", "Hello" }, { "greet", "Hello {0}, you have {1} new" } };
			}
		};

		@Override
		protected ResourceBundle getResourceBundle() {
			return bundle;
		}
	}

	@Test
	void textsComeFromTheCallersBundle() {
		Messages messages = new Messages();
		assertEquals("Hello", messages.getStaticText("hello"));
		assertEquals("Hello Ann, you have 3 new", messages.getStaticText("greet", "Ann", 3));
		assertEquals("Hello {0}, you have {1} new", messages.getStaticText("greet", (Object[]) null));
		assertEquals("!missing!", messages.getStaticText("missing"));
		assertEquals("!missing!", messages.getStaticText("missing", "x"));
	}

	@Test
	void messagesFileNamesAndLocales() {
		// The plain name falls back to the given default locale. Language codes are matched
		// without regard to case ("DE", "br"). A numeric region such as 419 is kept. Any other
		// base name gives null.
		assertEquals(Locale.ENGLISH, MessagesPropertiesUtils.getLocaleForMessagesFileName("messages.properties", Locale.ENGLISH));
		assertEquals(Locale.GERMAN, MessagesPropertiesUtils.getLocaleForMessagesFileName("messages_DE.properties", null));
		assertEquals(Locale.of("pt", "BR"), MessagesPropertiesUtils.getLocaleForMessagesFileName("messages_pt_br.properties", null));
		assertEquals(Locale.of("es", "419"), MessagesPropertiesUtils.getLocaleForMessagesFileName("messages_es_419.properties", null));
		assertNull(MessagesPropertiesUtils.getLocaleForMessagesFileName("other_de.properties", null));
		// In the other direction, null gives the plain name, and the country is written in upper
		// case.
		assertEquals("messages.properties", MessagesPropertiesUtils.getMessagesFileNameForLocale(null));
		assertEquals("messages_de.properties", MessagesPropertiesUtils.getMessagesFileNameForLocale(Locale.GERMAN));
		assertEquals("messages_pt_BR.properties", MessagesPropertiesUtils.getMessagesFileNameForLocale(Locale.of("pt", "BR")));

		Set<Locale> languages = LocaleUtils.getAvailableLanguages();
		assertTrue(languages.contains(Locale.GERMANY));
		// Every listed language has a language code but no script or variant.
		assertTrue(languages.stream().allMatch(l -> !l.getLanguage().isBlank() && l.getScript().isBlank() && l.getVariant().isBlank()));
	}
}
