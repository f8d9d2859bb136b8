/*
 * Builds an ordered String map from alternating keys and values, and copies map values onto a
 * bean's writable String properties by loosely matched names.
 */
package jes.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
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
			// An odd-length array maps its last key to null; a repeated key keeps the later value
			// at the first key's position.
			m.put(keyValuePairs[i], i + 1 < keyValuePairs.length ? keyValuePairs[i + 1] : null);
		}
		return m;
	}

	/** 按属性名(忽略大小写和下划线)把map中的文本设置到bean的文本属性上 */
	public static void toJavaBean(Object bean, Map<String, String> map) {
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Names are compared without underscores and in lower case, so USER_ID matches userId;
			// keys that normalize alike leave one value, chosen by HashMap order.
			values.put(norm(e.getKey()), e.getValue());
		}
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				String key = norm(pd.getName());
				if (pd.getWriteMethod() != null && pd.getPropertyType() == String.class && values.containsKey(key)) {
					pd.getWriteMethod().invoke(bean, values.get(key));
				}
			}
		} catch (IntrospectionException | ReflectiveOperationException e) {
			// Introspection and invocation failures, including an exception thrown by a setter,
			// are rethrown unchecked.
			throw new JesRuntimeException("设置属性失败: " + e);
		}
	}

	private static String norm(String s) {
		return s.replace("_", "").toLowerCase();
	}
}
