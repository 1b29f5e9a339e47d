package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for Tag Manager's Container, a service that is not rebuilt: values come from the map
 * it is given, not from a server; a key that nothing set reads as 0 or false.
 */
public class Container {
	private final Map<String, Object> values;

	public Container(Map<String, Object> values) {
		this.values = values;
	}

	public long getLong(String key) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}
}
