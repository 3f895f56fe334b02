package com.ixlavik.lingdo.common.serializer;

import com.google.gson.Gson;

/**
 * Writes a bean's fields as JSON.
 */
public class ObjectSerializer {

	public String serialize(Object object) {
		return new Gson().toJson(object);
	}
}
