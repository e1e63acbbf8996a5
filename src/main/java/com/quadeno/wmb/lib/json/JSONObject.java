package com.quadeno.wmb.lib.json;

import java.util.LinkedHashMap;

/**
 * Insertion order is kept, so keys are written in parsed or put order.
 */
public class JSONObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 6152706127353487406L;

	/**
	 * JSON null: written as null by toJSONString.
	 */
	public static final Object NULL = null;
}
