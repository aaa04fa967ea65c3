/*
 * Covers URIUtils encoding, decoding and resolving, and two URLUtils string checks. It also covers
 * an encrypt and decrypt round trip of passwords under a 16-byte key. The password test rebuilds
 * its key from the text that writeNewGeneratedKey writes, so it depends on that text being sixteen
 * byte values separated by a comma and a blank.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.URIUtils.InvalidUriCharacterException;

class UriAndPasswordTest {

	@Test
	void encodesDecodesAndResolvesUris() throws Exception {
		// Blanks and non-ASCII characters are percent-encoded as UTF-8 while the query and
		// fragment survive. An existing %20 is encoded again to %2520 by this overload.
		assertEquals(new URI("http://h/a%20b/%C3%A9?x=1#top"), URIUtils.encodeUri("http://h/a b/é?x=1#top"));
		assertEquals("http://h/a%2520b", URIUtils.encodeUri("http://h/a%20b").toString());
		// The URL overload with true keeps valid escapes and encodes only the lone % to %25.
		assertEquals("http://h/a%20b/100%25", URIUtils.encodeUri(new URL("http://h/a%20b/100%"), true).toString());
		// Component encoding also escapes / and &, and writes the surrogate pair as its four UTF-8
		// bytes.
		assertEquals("a%2Fb%20c%26%F0%9F%98%80", URIUtils.encodeUriComponent("a/b c&\uD83D\uDE00"));
		// Decoding leaves a % that is not followed by two hex digits as it is.
		assertEquals("a/b c&\uD83D\uDE00 50%", URIUtils.decodeUriComponent("a%2Fb%20c%26%F0%9F%98%80 50%"));
		// An incomplete UTF-8 sequence, or a high surrogate without its low half, raises
		// InvalidUriCharacterException.
		assertThrows(InvalidUriCharacterException.class, () -> URIUtils.decodeUriComponent("%C3"));
		assertThrows(InvalidUriCharacterException.class, () -> URIUtils.encodeUriComponent("\uD83Dx"));
		assertThrows(InvalidUriCharacterException.class, () -> URIUtils.encodeUriComponent("x\uD83D"));
		// A relative reference resolves against the base's folder, with its blank encoded. With a
		// null base and true, the encoded relative reference itself is returned.
		assertEquals(new URI("http://h/base/sub%20dir/f.xml"), URIUtils.resolveUri(new URI("http://h/base/index.xml"), "sub dir/f.xml"));
		assertEquals(new URI("rel%20x"), URIUtils.resolveUri(null, "rel x", true));

		// All trailing slashes are removed, not just the last one.
		assertEquals("http://h/a", URLUtils.removeTrailingSlashes("http://h/a///"));
		// Whole and fractional zoom suffixes before the extension both count as the HiDPI form.
		assertTrue(URLUtils.isJFaceHiDPIUrlFormat("icons/a@2x.png"));
		assertTrue(URLUtils.isJFaceHiDPIUrlFormat("icons/a@1.5x.png"));
		assertFalse(URLUtils.isJFaceHiDPIUrlFormat("icons/a.png"));
	}

	@Test
	void passwordsRoundTripOnlyWithTheirKey() throws Exception {
		StringWriter generated = new StringWriter();
		PasswordObfuscation.writeNewGeneratedKey(generated);
		// The split yields sixteen signed decimal byte values, which are parsed back into the key.
		String[] numbers = generated.toString().split(", ");
		assertEquals(16, numbers.length);
		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			key[i] = Byte.parseByte(numbers[i]);
		}
		PasswordObfuscation obfuscation = new PasswordObfuscation(key);
		String encrypted = obfuscation.encryptPassword("hello");
		// 44 Base64 characters decode to 33 bytes, so beside the 5 bytes of hello, IV and tag take
		// 28.
		assertEquals(44, encrypted.length(), "IV, 5 bytes, tag in Base64");
		assertNotEquals(encrypted, obfuscation.encryptPassword("hello"), "a fresh IV each time");
		assertEquals("hello", obfuscation.decryptPassword(encrypted));
		// Non-ASCII text survives the round trip.
		assertEquals("sécret", obfuscation.decryptPassword(obfuscation.encryptPassword("sécret")));

		byte[] otherKey = key.clone();
		otherKey[0]++;
		// A key differing in one byte makes decryption fail with a GeneralSecurityException
		// instead of giving wrong text, and so does input too short to hold IV and tag.
		assertThrows(GeneralSecurityException.class, () -> new PasswordObfuscation(otherKey).decryptPassword(encrypted));
		assertThrows(GeneralSecurityException.class, () -> obfuscation.decryptPassword("AAAA"));
		// Keys must be 16 bytes, so 8 are refused.
		assertThrows(IllegalArgumentException.class, () -> new PasswordObfuscation(new byte[8]));

		// The default variants need no key argument. Text made with the generated key is rejected
		// there with an IllegalStateException.
		String byDefault = PasswordObfuscation.defaultEncryptPassword("pw");
		assertEquals("pw", PasswordObfuscation.defaultDecryptPassword(byDefault));
		assertThrows(IllegalStateException.class, () -> PasswordObfuscation.defaultDecryptPassword(encrypted));
	}
}
