/*
 * Checks small utilities with exact expected values: HTML colour parsing and formatting through
 * RGBData, contrast and alpha blending in ColorDataUtils, character trimming in StringUtils, Pair
 * ordering, list permutations and lookup of ISerializableEnum constants by canonical name.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.common.interfaces.ISerializableEnum;
import com.prironix.commons.sys.utils.collection.Permutation;

class ColoursAndHelpersTest {

	/**
	 * Its one constant has canonical name s, different from its constant name.
	 */
	enum Size implements ISerializableEnum {
		SMALL;

		@Override
		public String getCanonicalName() {
			return "s";
		}
	}

	@Test
	void htmlColoursConvertBothWays() {
		// Each hex pair gives one component: 0A is 10, FF is 255, 10 is 16.
		RGBData data = HTMLColorDataConverter.getRGBData("#0AFF10");
		assertEquals(10, data.getRed());
		assertEquals(255, data.getGreen());
		assertEquals(16, data.getBlue());
		assertEquals("#0AFF10", HTMLColorDataConverter.getHTMLColorValue(data));
		assertEquals("#000000", HTMLColorDataConverter.getHTMLColorValue(0, 0, 0));
		// Lower-case digits, a missing hash sign and null all return null rather than throwing.
		assertNull(HTMLColorDataConverter.getRGBData("#0aff10"), "upper-case hex only");
		assertNull(HTMLColorDataConverter.getRGBData("0AFF10"));
		assertNull(HTMLColorDataConverter.getRGBData(null));
		// Components outside 0 to 255 are refused when the RGBData is built.
		assertThrows(IllegalArgumentException.class, () -> new RGBData(256, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new RGBData(0, -1, 0));
	}

	@Test
	void contrastAndAlphaBlending() {
		// White gives 0.0 and black 1.0, so a higher value means a darker colour.
		assertEquals(0.0, ColorDataUtils.calculateContrast(255, 255, 255), 1e-9);
		assertEquals(1.0, ColorDataUtils.calculateConstrast(new RGBData(0, 0, 0)), 1e-9);
		// Yellow's contrast colour has red 0, black; navy's has red 255, white.
		assertEquals(0, ColorDataUtils.getContrastRGBData(new RGBData(255, 255, 0)).getRed(), "black on yellow");
		assertEquals(255, ColorDataUtils.getContrastRGBData(new RGBData(0, 0, 128)).getRed(), "white on navy");
		RGBData half = ColorDataUtils.computeAlphaRGBData(0.5, new RGBData(0, 100, 255));
		// The results match blending halfway towards white and dropping the fraction: red (0 +
		// 255) / 2 = 127.5 gives 127, green (100 + 255) / 2 = 177.5 gives 177, blue stays 255.
		assertEquals(List.of(127, 177, 255), List.of(half.getRed(), half.getGreen(), half.getBlue()));
	}

	@Test
	void stringHelpers() {
		assertEquals("a/", StringUtils.addTrailingCharacter("a", '/'));
		// A trailing character that is already present is not doubled.
		assertEquals("a/", StringUtils.addTrailingCharacter("a/", '/'));
		assertEquals("/", StringUtils.addTrailingCharacter("", '/'));
		// Any one of the listed characters is removed from the front.
		assertEquals("path", StringUtils.removeLeadingCharacter("/path", '\\', '/'));
		assertEquals("path", StringUtils.removeLeadingCharacter("path", '/'));
		assertEquals("", StringUtils.removeLeadingCharacter("", '/'));
		// Repeated characters are stripped from both ends; a string made only of that character
		// becomes empty.
		assertEquals("a-b", StringUtils.trimString("--a-b-", '-'));
		assertEquals("", StringUtils.trimString("---", '-'));
		assertEquals("", StringUtils.trimString("", '-'));
	}

	@Test
	void pairsPermutationsAndEnums() {
		assertEquals(0, new Pair<>("a", 1).compareTo(new Pair<>("a", 1)));
		// Comparing key a against key b is expected to give exactly 1.
		assertEquals(1, new Pair<>("a", 1).compareTo(new Pair<>("b", 1)));

		List<List<Integer>> permutations = new Permutation<Integer>().permuteList(List.of(1, 2, 3));
		assertEquals(6, permutations.size());
		// Copying into a set checks that all six orderings are distinct.
		assertEquals(6, Set.copyOf(permutations).size());
		// An empty list has exactly one permutation, the empty list.
		assertEquals(List.of(List.of()), new Permutation<Integer>().permuteList(List.of()));

		assertEquals(Size.SMALL, ISerializableEnum.parseByCanonicalName(Size.class, "s"));
		assertEquals("Unknown value canonical name \"m\" for enum \"Size\"",
				assertThrows(IllegalArgumentException.class, () -> ISerializableEnum.parseByCanonicalName(Size.class, "m")).getMessage());
	}
}
