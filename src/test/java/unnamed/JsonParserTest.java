/*
 * Parses literal JSON into the types the app casts replies to: JsonObject, JsonArray, TextPart for
 * numbers, Boolean, and null. It checks escapes and UTF-8, nesting, that reading stops after the
 * first value, and that malformed text or bytes raise IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** How server replies are read: the value types the app casts to, and what it refuses. */
public class JsonParserTest {

	static Object parse(String json) throws IOException {
		// Encodes as UTF-8; the byte[] overload lets a test pass invalid bytes directly.
		return parse(json.getBytes(StandardCharsets.UTF_8));
	}

	static Object parse(byte[] json) throws IOException {
		return new JsonParser().parse(new ByteArrayInputStream(json));
	}

	@Test
	public void stringsKeepEscapesAndUnicode() throws Exception {
		assertEquals("a\"b\\c/d\b\f\n\r\t\u00e9", parse("\"a\\\"b\\\\c\\/d\\b\\f\\n\\r\\t\\u00E9\""));
		assertEquals("caf\u00e9 \ud83d\ude00", parse("\"caf\u00e9 \ud83d\ude00\""));
	}

	@Test
	public void numbersComeBackAsTheirText() throws Exception {
		// Numbers are kept as their text, with the surrounding spaces dropped, not converted to a
		// numeric type.
		Object n = parse(" -12.5e+3 ");
		assertTrue(n instanceof TextPart);
		assertEquals("-12.5e+3", n.toString());
		assertEquals("1700000000", parse("1700000000").toString());
	}

	@Test
	public void objectsAndArraysNest() throws Exception {
		JsonObject o = (JsonObject) parse("{\"a\": [1, {\"b\": [true, false, null]}], \"c\": null, \"d\": {}}");
		JsonArray a = (JsonArray) o.get("a");
		assertEquals("1", a.get(0).toString());
		JsonArray b = (JsonArray) ((JsonObject) a.get(1)).get("b");
		assertEquals(3, b.size());
		assertEquals(Boolean.TRUE, b.get(0));
		assertEquals(Boolean.FALSE, b.get(1));
		// A JSON null and a missing key both read as null from get.
		assertNull(b.get(2));
		assertNull(o.get("c"));
		assertNull(o.get("missing"));
		assertTrue(o.get("d") instanceof JsonObject);
		assertEquals(0, ((JsonArray) parse("[ ]")).size());
	}

	@Test
	public void readingStopsAfterTheValue() throws Exception {
		// Parsing stops after the closing bracket; " and more" is never read and raises no error.
		assertEquals(1, ((JsonArray) parse("[1] and more")).size());
	}

	@Test
	public void badInputIsRefused() {
		String[] bad = { "", "{", "{\"a\" 1}", "{\"a\":1,}", "{1:2}", "[1 2]", "\"abc", "tru", "nul", "1.", "-",
			"\"\\x\"", "\"\\u12G4\"", "@" };
		for (String s : bad) {
			assertThrows(s, IOException.class, () -> parse(s));
		}
		// 0xC3 must be followed by a UTF-8 continuation byte and '(' is not one, so the string
		// bytes are invalid.
		assertThrows(IOException.class, () -> parse(new byte[] { '"', (byte) 0xC3, '(', '"' }));
	}
}
