/*
 * Holds two shared Jackson ObjectMappers, both configured once in the static initializer. The
 * reading mapper has its untyped Object deserializer replaced so that JSON objects come back as
 * JSONObject and arrays as JSONArray instead of plain maps and lists. The writing mapper escapes
 * every non-ASCII character.
 */
package com.quadeno.wmb.lib.json;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.std.UntypedObjectDeserializer;
import org.codehaus.jackson.map.module.SimpleModule;

public class JacksonHelper {
	private static final ObjectMapper DESER_INSTANCE = new ObjectMapper();
	private static final ObjectMapper ESCAPED_INSTANCE = new ObjectMapper();

	static {
		SimpleModule module = new SimpleModule("JSONTypes", new Version(1, 0, 0, null));
		module.addDeserializer(Object.class, new JSONTypesDeserializer());
		DESER_INSTANCE.registerModule(module);
		ESCAPED_INSTANCE.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
	}

	/**
	 * Reads JSON objects as JSONObject and arrays as JSONArray.
	 */
	public static ObjectMapper getJSONDeserInstance() {
		return DESER_INSTANCE;
	}

	/**
	 * Writes characters outside ASCII as unicode escapes.
	 */
	public static ObjectMapper getEscapedInstance() {
		return ESCAPED_INSTANCE;
	}

	private static class JSONTypesDeserializer extends UntypedObjectDeserializer {
		@Override
		protected Object mapObject(JsonParser jp, DeserializationContext ctxt) throws IOException {
			JSONObject object = new JSONObject();
			// The base class builds the map. JSONObject is a LinkedHashMap, so putAll keeps the
			// order in which that map iterates. Nested values are expected to convert too, as
			// JSONArrayTest's nested reads show.
			object.putAll((Map<String, Object>) super.mapObject(jp, ctxt));
			return object;
		}

		@Override
		protected Object mapArray(JsonParser jp, DeserializationContext ctxt) throws IOException {
			JSONArray<Object> array = new JSONArray<Object>();
			// Wraps the base class's list the same way, so arrays come back as JSONArray.
			array.addAll((Collection<Object>) super.mapArray(jp, ctxt));
			return array;
		}
	}
}
