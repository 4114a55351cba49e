// Part of the game server's stand-in: reads JSON into Map/List/String/Long/Double/Boolean/null
// and writes those back, so the server runs on the JDK alone.
package com.lordevik.shake.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		// Only the first value is read, and any text after it is neither read nor checked, whereas
		// a JSON text holds exactly one value.
		return new Json(text).value();
	}

	private Object value() {
		space();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (close('}')) return map;
			do {
				space();
				String key = string();
				space();
				i++; // ':'
				map.put(key, value());
				space();
			} while (s.charAt(i++) == ',');
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			if (close(']')) return list;
			do {
				list.add(value());
				space();
			} while (s.charAt(i++) == ',');
			return list;
		}
		if (c == '"') return string();
		for (Object word : new Object[] {true, false, null}) {
			if (s.startsWith(String.valueOf(word), i)) {
				i += String.valueOf(word).length();
				return word;
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String number = s.substring(start, i);
		// Whole numbers become Long and all others Double. A whole number outside long's range
		// throws NumberFormatException here, although the JSON grammar sets no such limit.
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	/** Steps over the opening bracket; true (and past it) when the closing one follows at once. */
	private boolean close(char end) {
		i++;
		space();
		if (s.charAt(i) != end) return false;
		i++;
		return true;
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
				else if (c == 'r') c = '\r';
				else if (c == 'b') c = '\b';
				else if (c == 'f') c = '\f';
			}
			b.append(c);
		}
		return b.toString();
	}

	private void space() {
		while (Character.isWhitespace(s.charAt(i))) i++;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(o, b);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else {
			b.append(v); // numbers, booleans and null
		}
	}
}
