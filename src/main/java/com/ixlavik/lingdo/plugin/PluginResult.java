/*
 * Immutable plugin outcome; each public constructor derives message and data from one argument
 * through the private constructor.
 */
package com.ixlavik.lingdo.plugin;

/**
 * The outcome of a plugin call: a code, and either a message or a payload.
 */
public class PluginResult {

	public enum ResultCode {
		OK, ERROR, CANCEL, SHIFT, WAIT, TOKEN_EXIPRED
	}

	private final ResultCode code;
	private final String message;
	private final Object data;

	public PluginResult(ResultCode code) {
		this(code, null, null);
	}

	public PluginResult(ResultCode code, String message) {
		// A String argument becomes both the message and the data.
		this(code, message, message);
	}

	public PluginResult(ResultCode code, int value) {
		// An int gives its decimal text as the message and the boxed value as the data; for
		// example, 5 gives "5" and 5.
		this(code, String.valueOf(value), value);
	}

	public PluginResult(ResultCode code, Object data) {
		// Null data leaves the message null rather than the text "null" that String.valueOf would
		// give.
		this(code, data == null ? null : String.valueOf(data), data);
	}

	private PluginResult(ResultCode code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public ResultCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
