/*
 * Checks that JSONArray parses into nested JSONObject and JSONArray values and throws
 * JSONException on malformed text. It also covers null padding and overwriting in put, rejection
 * of negative indexes and non-object reads, and non-ASCII escaping on output.
 */
package com.quadeno.wmb.lib.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONArrayTest {
	@Test
	public void parseReadsObjectsAndNestedArrays() throws Exception {
		JSONArray array = JSONArray.parse("[{\"a\":1,\"b\":[{\"c\":2}]}, 7]");
		assertEquals(2, array.length());
		JSONObject object = array.getJSONObject(0);
		// Small JSON numbers are expected as Integer, matching the boxed literal.
		assertEquals(1, object.get("a"));
		JSONArray nested = (JSONArray) object.get("b");
		assertEquals(2, nested.getJSONObject(0).get("c"));
	}

	@Test(expected = JSONException.class)
	public void parseOfMalformedTextThrows() throws Exception {
		// The text stops mid-object, so parsing must fail with JSONException.
		JSONArray.parse("[{\"a\":1,");
	}

	@Test
	public void putPastTheEndPadsWithNull() throws Exception {
		JSONArray array = new JSONArray();
		array.put("a");
		array.put("b");
		// Length is 2, so index 2 is filled with null and "x" lands at 3.
		array.put(3, "x");
		assertEquals("[\"a\",\"b\",null,\"x\"]", array.toJSONString());
		array.put(0, "z");
		assertEquals("[\"z\",\"b\",null,\"x\"]", array.toJSONString());
	}

	@Test
	public void negativeIndexAndNonObjectThrow() throws Exception {
		JSONArray array = JSONArray.parse("[\"text\", null]");
		try {
			array.put(-1, "x");
			fail("negative index accepted");
		} catch (JSONException expected) {
			assertTrue(expected.getMessage().contains("[-1]"));
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				// A string and a JSON null must both be rejected.
				array.getJSONObject(i);
				fail("element " + i + " read as a JSONObject");
			} catch (JSONException expected) {
				assertTrue(expected.getMessage().contains("is not a JSONObject"));
			}
		}
	}

	@Test
	public void toJSONStringEscapesNonAscii() {
		JSONArray array = new JSONArray();
		array.put("Malm\u00f6");
		// ö is written as a unicode escape with uppercase hex digits.
		assertEquals("[\"Malm\\u00F6\"]", array.toJSONString());
	}
}
