/*
 * Checked exception for JSON failures, carrying either a message or a wrapped cause.
 */
package com.quadeno.wmb.lib.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = -4144585377907783745L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause);
	}
}
