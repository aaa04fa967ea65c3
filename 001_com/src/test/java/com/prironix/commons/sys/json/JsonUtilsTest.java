/*
 * Exercises JsonUtils, the static helpers that parse text or streams into Jackson trees, check
 * node shapes, read typed values with validation and write typed values into ObjectNodes. The
 * readers come in two kinds: strict ones that throw InvalidJsonFormatException, and optional ones
 * that return null for a missing or JSON-null node. Writers named putOptional leave the key out
 * for a null value instead of writing a JSON null. Enum constants travel by their canonical name.
 * Several tests compare exact exception messages, so any change to message text in JsonUtils must
 * be matched here.
 */
package com.prironix.commons.sys.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prironix.commons.sys.common.interfaces.ISerializableEnum;

class JsonUtilsTest {

	/**
	 * Canonical names differ from constant names (DARK_BLUE is written as dark-blue), so a round
	 * trip shows the value goes out and comes back through getCanonicalName and not name().
	 */
	enum Colour implements ISerializableEnum {
		RED("red"), DARK_BLUE("dark-blue");

		private final String name;

		Colour(String name) {
			this.name = name;
		}

		@Override
		public String getCanonicalName() {
			return name;
		}
	}

	@Test
	void readsAndChecksADocumentAndRefusesAWrongField() throws Exception {
		// The bad field holds 0, one below the range 1 to 10 used later, so the same document
		// serves both the passing checks and the refused one.
		JsonNode root = JsonUtils.deserialize("{\"name\":\"job\",\"count\":3,\"at\":\"2024-02-29T12:30:00Z\",\"tags\":[\"a\",\"b\"],\"bad\":0}");
		JsonUtils.checkObjectNode(root);
		JsonUtils.checkNotEmpty(root);
		assertEquals("job", JsonUtils.parseStringWithNonEmptyValidation(root.get("name")));
		assertEquals(3, JsonUtils.parseIntegerWithRangeValidation(root.get("count"), 1, 10));
		assertEquals(Instant.parse("2024-02-29T12:30:00Z"), JsonUtils.parseIso8601Timestamp(root.get("at")));
		// The caller passes the target collection and gets it back filled; a list keeps the
		// array's order.
		assertEquals(List.of("a", "b"), JsonUtils.parseStringArray(root.get("tags"), new ArrayList<>()));
		assertEquals(2, JsonUtils.getArraySize(root.get("tags")));

		InvalidJsonFormatException e = assertThrows(InvalidJsonFormatException.class, () -> JsonUtils.parseIntegerWithRangeValidation(root.get("bad"), 1, 10));
		// The message quotes both the value and the limit, here 0 against the minimum 1.
		assertEquals("Integer value \"0\" falls below the minimum limit of \"1\"", e.getMessage());
	}

	@Test
	void writesADocumentThatReadsBack() throws Exception {
		ObjectNode node = JsonUtils.getObjectMapper().createObjectNode();
		JsonUtils.putIso8601Timestamp(node, "at", Instant.parse("2024-01-02T03:04:05Z"));
		JsonUtils.putSerializableEnum(node, "colour", Colour.DARK_BLUE);
		JsonUtils.putOptionalString(node, "s", "text");
		// A null value must leave the key out entirely, and a later assertion checks that none is
		// absent after the round trip.
		JsonUtils.putOptionalString(node, "none", null);
		JsonUtils.putOptionalBoolean(node, "b", true);
		JsonUtils.putOptionalInteger(node, "i", 7);
		JsonUtils.putOptionalLong(node, "l", 8L);
		JsonUtils.putOptionalDouble(node, "d", 1.5);
		// The timestamp and enum writers also skip null, so neither noTime nor noColour appears in
		// the expected text.
		JsonUtils.putOptionalIso8601Timestamp(node, "noTime", null);
		JsonUtils.putOptionalSerializableEnum(node, "noColour", null);
		JsonUtils.putOptionalJsonNode(node, "o", JsonUtils.getObjectMapper().createObjectNode().put("k", 1));
		JsonUtils.putStringArray(node, "arr", List.of("x", "y"));
		String json = JsonUtils.serialize(node);
		// The expected text follows the order of the put calls, writes the Instant as ISO-8601
		// text ending in Z and writes the enum by its canonical name.
		assertEquals("{\"at\":\"2024-01-02T03:04:05Z\",\"colour\":\"dark-blue\",\"s\":\"text\",\"b\":true,\"i\":7,\"l\":8,\"d\":1.5,\"o\":{\"k\":1},\"arr\":[\"x\",\"y\"]}", json);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing to a byte stream makes the read go through the InputStream overload of
		// deserialize rather than the String one.
		JsonUtils.serialize(out, node);
		JsonNode back = JsonUtils.deserialize(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Colour.DARK_BLUE, JsonUtils.parseSerializableEnum(back.get("colour"), Colour.class));
		assertEquals(Instant.parse("2024-01-02T03:04:05Z"), JsonUtils.parseOptionalIso8601Timestamp(back.get("at")));
		assertEquals("text", JsonUtils.parseOptionalString(back.get("s")));
		assertEquals(Boolean.TRUE, JsonUtils.parseOptionalBoolean(back.get("b")));
		assertEquals(7, JsonUtils.parseOptionalInteger(back.get("i")));
		assertEquals(8L, JsonUtils.parseOptionalLong(back.get("l")));
		assertEquals(1.5, JsonUtils.parseOptionalDouble(back.get("d")));
		// A TreeSet as target shows the same reader fills any collection; equality is then checked
		// as a set, without order.
		assertEquals(Set.of("x", "y"), JsonUtils.parseStringArray(back.get("arr"), new TreeSet<>()));
		assertFalse(back.has("none"));
	}

	@Test
	void optionalReadersTakeMissingAndNullAsAbsent() throws Exception {
		JsonNode root = JsonUtils.deserialize("{\"n\":null}");
		// A missing key reaches the reader as Java null, while n is a JSON null node; both must
		// read as absent.
		assertNull(JsonUtils.parseOptionalString(root.get("missing")));
		assertNull(JsonUtils.parseOptionalString(root.get("n")));
		assertNull(JsonUtils.parseOptionalBoolean(root.get("n")));
		assertNull(JsonUtils.parseOptionalInteger(root.get("n")));
		assertNull(JsonUtils.parseOptionalLong(root.get("n")));
		assertNull(JsonUtils.parseOptionalDouble(root.get("n")));
		assertNull(JsonUtils.parseOptionalIso8601Timestamp(root.get("n")));
		assertNull(JsonUtils.parseOptionalSerializableEnum(root.get("n"), Colour.class));
		// getArraySize counts a JSON null or a missing node as zero elements, but a string node is
		// refused further down.
		assertEquals(0, JsonUtils.getArraySize(root.get("n")));
		assertEquals(0, JsonUtils.getArraySize(root.get("missing")));
	}

	@Test
	void wrongShapesAndValuesAreRefused() throws Exception {
		// Each field is shaped to fail one check: arr mixes a number and an object, obj is empty,
		// s is an empty string, t has a space and no seconds or zone, e names no Colour, big is
		// above 10, and n is null.
		JsonNode root = JsonUtils.deserialize("{\"arr\":[1,{}],\"obj\":{},\"s\":\"\",\"t\":\"2024-01-02 03:04\",\"e\":\"green\",\"big\":11,\"n\":null}");
		assertEquals("Json node does not contain a object", message(() -> JsonUtils.checkObjectNode(root.get("arr"))));
		assertEquals("Json node does not contain an array", message(() -> JsonUtils.checkArrayNode(root.get("obj"))));
		assertEquals("Json node does not contain a value", message(() -> JsonUtils.checkValueNode(root.get("obj"))));
		assertEquals("Json node is empty", message(() -> JsonUtils.checkNotEmpty(root.get("obj"))));
		assertEquals("String value must not be empty", message(() -> JsonUtils.parseStringWithNonEmptyValidation(root.get("s"))));
		// A missing field gets its own message, distinct from the one for a node holding a JSON
		// null.
		assertEquals("Passed node is -null-", message(() -> JsonUtils.parseStringWithNonEmptyValidation(root.get("missing"))));
		assertEquals("Passed node contains a -null- value", message(() -> JsonUtils.parseSerializableEnum(root.get("n"), Colour.class)));
		assertEquals("String \"2024-01-02 03:04\" does not represent a valid timestamp (Format: yyyy-MM-dd'T'HH:mm:ss'Z')",
				message(() -> JsonUtils.parseIso8601Timestamp(root.get("t"))));
		// Even the optional enum reader throws for a value that names no constant; only a missing
		// or null node gives null.
		assertEquals("Unknown value canonical name \"green\" for enum \"Colour\"", message(() -> JsonUtils.parseOptionalSerializableEnum(root.get("e"), Colour.class)));
		assertEquals("Integer value \"11\" exceeds the maximum limit of \"10\"", message(() -> JsonUtils.parseIntegerWithRangeValidation(root.get("big"), 1, 10)));
		assertEquals("Children of the array are expected to contain string values", message(() -> JsonUtils.parseStringArray(root.get("arr"), new ArrayList<>())));
		assertEquals("Json node must be an array", message(() -> JsonUtils.parseStringArray(root.get("obj"), new ArrayList<>())));
		assertEquals("Json node does not contain an array", message(() -> JsonUtils.getArraySize(root.get("s"))));
		// Truncated input surfaces as InvalidJsonFormatException with a fixed message, not as the
		// parser's own exception.
		assertEquals("Failed to parse json structure", message(() -> JsonUtils.deserialize("{\"a\":")));
	}

	/**
	 * Lets the checked calls above be written as lambdas that throw Exception; call::run adapts
	 * one to JUnit's Executable.
	 */
	private interface JsonCall {
		void run() throws Exception;
	}

	/**
	 * Fails the test unless the call throws InvalidJsonFormatException, and returns that
	 * exception's message for comparison.
	 */
	private static String message(JsonCall call) {
		return assertThrows(InvalidJsonFormatException.class, call::run).getMessage();
	}
}
