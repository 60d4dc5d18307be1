package com.bradalin.service;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud SDK's key-value object (see com.bradalin.cloudservice.AC). Values are
 * strings, numbers, booleans, ACObjects or lists of ACObjects; number getters also read numeric
 * strings and give 0 for a missing key. toString() is the object as JSON.
 */
public class ACObject {
	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	public ACObject put(String key, Object value) {
		mValues.put(key, value);
		return this;
	}

	public Object get(String key) {
		return mValues.get(key);
	}

	public String getString(String key) {
		Object v = mValues.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public boolean getBoolean(String key) {
		Object v = mValues.get(key);
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
	}

	public double getDouble(String key) {
		Object v = mValues.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
	}

	public float getFloat(String key) {
		return (float) getDouble(key);
	}

	public long getLong(String key) {
		Object v = mValues.get(key);
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
	}

	public int getInt(String key) {
		return (int) getLong(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) {
		return (List<T>) mValues.get(key);
	}

	/** A copy of the keys and values (lists and objects inside are shared). */
	public ACObject copy() {
		ACObject o = new ACObject();
		o.mValues.putAll(mValues);
		return o;
	}

	private static Object plain(Object v) {
		if (v instanceof ACObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((ACObject) v).mValues.entrySet()) {
				m.put(e.getKey(), plain(e.getValue()));
			}
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<?>) v) {
				l.add(plain(o));
			}
			return l;
		}
		return v;
	}

	@Override
	public String toString() {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(plain(this));
	}
}
