/*
 * Static text helpers: blank and empty tests, null defaulting, a Y-flag test, "[id]name" labels,
 * JSON conversion through one shared Jackson ObjectMapper, and ${key} substitution. Both JSON
 * methods rethrow JsonProcessingException as JesRuntimeException carrying only its message.
 */
package jes.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.exception.JesRuntimeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	public static boolean isBlank(String s) {
		// Trimming makes whitespace-only text blank, whereas nvl and isEmpty treat "  " as a real
		// value.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** null、空串、空集合、空Map、空数组 */
	public static boolean isEmpty(Object o) {
		if (o == null) return true;
		if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
		if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
		if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
		if (o.getClass().isArray()) return Array.getLength(o) == 0;
		// Any other object, numbers and booleans included, is never empty.
		return false;
	}

	/** 为null或空串时取默认值 */
	public static String nvl(String s, String defaultValue) {
		return s == null || s.isEmpty() ? defaultValue : s;
	}

	public static boolean isY(String s) {
		return "Y".equalsIgnoreCase(s);
	}

	/** [id]name */
	public static String idNameText(String id, String name) {
		return "[" + id + "]" + (name == null ? "" : name);
	}

	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new JesRuntimeException("JSON序列化失败: " + e.getMessage());
		}
	}

	public static List<LinkedHashMap<String, String>> listFromjson(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<List<LinkedHashMap<String, String>>>() {});
		} catch (JsonProcessingException e) {
			throw new JesRuntimeException("JSON解析失败: " + e.getMessage());
		}
	}

	/** 将模板中的${key}替换为values中的值，没有的保持原样 */
	public static String makeTruthString(String template, Map<String, String> values) {
		if (template == null) return null;
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1);
			// An unknown key keeps the whole match, so "a${x}b${y}" with {x=1} gives "a1b${y}". A
			// key that is present but mapped to null becomes the text "null" through
			// String.valueOf.
			String v = values != null && values.containsKey(key) ? values.get(key) : m.group();
			// quoteReplacement stops a $ or \ inside a value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(v)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
