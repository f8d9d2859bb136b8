package jes.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jes.exception.JesRuntimeException;

/**
 * Map工具
 */
public class MapUtil {

	/** k1,v1,k2,v2... 组成Map(保持顺序) */
	public static Map<String, String> mapAnyString(String[] keyValuePairs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValuePairs.length; i += 2) {
			m.put(keyValuePairs[i], i + 1 < keyValuePairs.length ? keyValuePairs[i + 1] : null);
		}
		return m;
	}

	/** 按属性名(忽略大小写和下划线)把map中的文本设置到bean的属性上，并转换为属性的类型 */
	public static void toJavaBean(Object bean, Map<String, String> map) {
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getKey() != null) values.put(norm(e.getKey()), e.getValue());
		}
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				String key = norm(pd.getName());
				if (pd.getWriteMethod() == null || !values.containsKey(key)) continue;
				Class<?> type = pd.getPropertyType();
				Object v = convert(values.get(key), type);
				if (v != null || !type.isPrimitive()) pd.getWriteMethod().invoke(bean, v);
			}
		} catch (IntrospectionException | ReflectiveOperationException e) {
			throw new JesRuntimeException("设置属性失败: " + e);
		}
	}

	private static String norm(String s) {
		return s.replace("_", "").toLowerCase();
	}

	private static Object convert(String s, Class<?> t) {
		if (t == String.class) return s;
		if (StringUtil.isBlank(s)) return null;
		s = s.trim();
		if (t == Integer.class || t == int.class) return Integer.valueOf(s);
		if (t == Short.class || t == short.class) return Short.valueOf(s);
		if (t == Long.class || t == long.class) return Long.valueOf(s);
		if (t == Double.class || t == double.class) return Double.valueOf(s);
		if (t == BigDecimal.class) return new BigDecimal(s);
		if (t == Boolean.class || t == boolean.class) return Boolean.valueOf("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s));
		throw new JesRuntimeException("不支持的属性类型: " + t.getName());
	}
}
