/*
 * Turns a condition map into AND clauses with quoted literals and puts them in place of
 * ${condition} in the given SQL. Keys must look like f.COLUMN:op, and several columns joined by |
 * form an OR group. Other keys and blank values are skipped, while an unknown op or bad column
 * text throws.
 */
package jes.utils;

import java.util.HashMap;
import java.util.Map;

import jes.exception.JesRuntimeException;

/**
 * 条件拼装：f.COLUMN:op 形式的键生成 and 子句，替换sql中的${condition}
 */
public class JdbcUtil {

	private static final Map<String, String> OPS = new HashMap<String, String>();
	static {
		OPS.put("eq", "=");
		OPS.put("ne", "<>");
		OPS.put("like", "like");
		OPS.put("gt", ">");
		OPS.put("ge", ">=");
		OPS.put("lt", "<");
		OPS.put("le", "<=");
	}

	public static String makeSqlCondition(Map<String, String> map, String sql) {
		StringBuilder cond = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				String key = e.getKey(), value = e.getValue();
				if (key == null || !key.startsWith("f.") || key.indexOf(':') < 0 || StringUtil.isBlank(value)) continue;
				// The last colon separates the op, so f.m.SS_ID|m.ROLE_ID:eq with value a yields
				// and (m.SS_ID = 'a' or m.ROLE_ID = 'a').
				String cols = key.substring(2, key.lastIndexOf(':'));
				String op = OPS.get(key.substring(key.lastIndexOf(':') + 1));
				// 字段名只允许标识符(可带一个别名前缀)，防止SQL注入
				if (op == null || !cols.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)?(\\|[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)?)*"))
					throw new JesRuntimeException("非法的查询条件: " + key);
				String literal = quote("like".equals(op) ? "%" + value + "%" : value);
				String[] cs = cols.split("\\|");
				cond.append(" and ").append(cs.length > 1 ? "(" : "");
				for (int i = 0; i < cs.length; i++) {
					cond.append(i > 0 ? " or " : "").append(cs[i]).append(' ').append(op).append(' ').append(literal);
				}
				cond.append(cs.length > 1 ? ")" : "");
			}
		}
		// Clause order follows the map's iteration order, and every ${condition} is replaced, with
		// empty text when nothing matched.
		return sql == null ? null : sql.replace("${condition}", cond.toString());
	}

	/** 字符串常量：单引号加倍；含{时拆开拼接，避免MyBatis把值中的${ }、#{ }当占位符 */
	private static String quote(String v) {
		String q = "'" + v.replace("'", "''") + "'";
		// For example a{b becomes CONCAT('a', '{b'), so $ or # is never directly followed by {
		// inside one literal.
		return v.indexOf('{') < 0 ? q : "CONCAT(" + q.replace("{", "', '{") + ")";
	}
}
