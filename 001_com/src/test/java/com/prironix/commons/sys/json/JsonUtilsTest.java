package com.prironix.commons.sys.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class JsonUtilsTest {

	@Test
	void readsAndChecksADocumentAndRefusesAWrongField() throws Exception {
		JsonNode root = JsonUtils.deserialize("{\"name\":\"job\",\"count\":3,\"at\":\"2024-02-29T12:30:00Z\",\"tags\":[\"a\",\"b\"],\"bad\":0}");
		JsonUtils.checkObjectNode(root);
		JsonUtils.checkNotEmpty(root);
		assertEquals("job", JsonUtils.parseStringWithNonEmptyValidation(root.get("name")));
		assertEquals(3, JsonUtils.parseIntegerWithRangeValidation(root.get("count"), 1, 10));
		assertEquals(Instant.parse("2024-02-29T12:30:00Z"), JsonUtils.parseIso8601Timestamp(root.get("at")));
		assertEquals(List.of("a", "b"), JsonUtils.parseStringArray(root.get("tags"), new ArrayList<>()));
		assertEquals(2, JsonUtils.getArraySize(root.get("tags")));

		InvalidJsonFormatException e = assertThrows(InvalidJsonFormatException.class, () -> JsonUtils.parseIntegerWithRangeValidation(root.get("bad"), 1, 10));
		assertEquals("Integer value \"0\" falls below the minimum limit of \"1\"", e.getMessage());
	}
}
