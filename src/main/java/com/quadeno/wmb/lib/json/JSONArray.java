/*
 * Holds a list of JSON values in an ArrayList. It is built from a JSON string by a shared Jackson
 * deserializer and written back out by an escaping mapper, with helpers for length, index-based
 * put and typed get.
 */
package com.quadeno.wmb.lib.json;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class JSONArray<T> extends ArrayList<T>{
	private static final long serialVersionUID = 3957988303675231981L;
	
	public JSONArray() {
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}
	
	public static JSONArray parse(String jsonString) throws JSONException{
		ObjectMapper mapper = JacksonHelper.getJSONDeserInstance();
		try {
			// Jackson maps the top-level array into a JSONArray, and any parse or mapping failure
			// is rethrown wrapped in JSONException.
			return mapper.readValue(jsonString, JSONArray.class);
		} catch (Exception e) {
			throw new JSONException(e);
		}
	}
	
	public int length(){
		return this.size();
	}
	
	public void put(Object value){
		this.add((T) value);
	}
	
	public JSONArray put(int index, Object value) throws JSONException {
		if (index < 0) {
			throw new JSONException("CustomJSONArray[" + index + "] not found.");
		}
		// Putting at index 3 into a two-element list appends one JSONObject.NULL, then the value,
		// giving size 4.
		if (index < this.length()) {
			// An in-range index replaces the existing element rather than shifting later ones.
			this.set(index, (T)value);
		} else {
			// pad with NULL entries up to the requested index
			while (index != this.length()) {
				this.put(JSONObject.NULL);
			}
			this.put(value);
		}
		return this;
	}
	
	public JSONObject getJSONObject(int index) throws JSONException{
		Object object = this.get(index);
		if (object instanceof JSONObject) {
			return (JSONObject) object;
		} else {
			throw new JSONException("CustomJSONArray[" + index + "] is not a JSONObject.");
		}
	}
	
	public String toJSONString() {
		try {
			ObjectMapper mapper = JacksonHelper.getEscapedInstance();
			// A missing mapper or any serialization error returns null instead of throwing, so
			// callers must check for null.
			if (mapper == null) {
				return null;
			}
			return mapper.writeValueAsString(this);
		} catch (Exception e) {
			return null;
		}
	}
}
