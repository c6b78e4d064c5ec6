/*
 * Stand-in for the garden-service backend's database: plain in-memory tables (a list of rows per
 * table, a row being a map of JSON keys to values), seeded from one data file (stubs/server/seed.txt).
 */
package com.galrezo.gardenservice.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

	/** Seed lines: "table|key=value|key=value"; '#' starts a comment line. */
	public Data(File seed) throws Exception {
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				row.put(parts[i].substring(0, eq).trim(), value(parts[i].substring(eq + 1).trim()));
			}
			table(parts[0].trim()).add(row);
		}
	}

	/** Digits become a Long, true/false a Boolean, anything else (or "in quotes") stays text. */
	static Object value(String text) {
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		if (text.matches("-?\\d{1,18}")) {
			return Long.valueOf(text);
		}
		if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		}
		return text;
	}

	/** Values compare as text, so a request's "12" or "12.0" matches the stored 12. */
	static boolean same(Object a, Object b) {
		return a != null && b != null && text(a).equals(text(b));
	}

	private static String text(Object o) {
		String s = String.valueOf(o);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(key), value)) {
				return row;
			}
		}
		return null;
	}

	public List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(key), value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the row, giving it the next free id under idKey (when idKey is not null). */
	public Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		if (idKey != null) {
			long max = 0;
			for (Map<String, Object> r : table(table)) {
				max = Math.max(max, ((Number) r.get(idKey)).longValue());
			}
			row.put(idKey, max + 1);
		}
		table(table).add(row);
		return row;
	}

	/** A new row from alternating keys and values. */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** The row's values under the given keys only. */
	public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : keys) {
			out.put(k, row.get(k));
		}
		return out;
	}
}
