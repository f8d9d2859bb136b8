/*
 * Builds H2 function call text from expressions inserted verbatim, without quoting; for example
 * concat of a and b gives CONCAT(a, b).
 */
package jes.utils;

/**
 * 数据库函数的SQL写法(H2)
 */
public class FuncJdbcUtil {

	/** CONCAT(a, b, ...) */
	public static String concat(String[] args) {
		return "CONCAT(" + String.join(", ", args) + ")";
	}

	/** SUBSTR(expr, start, len) */
	public static String substr(String expr, String start, String len) {
		return "SUBSTR(" + expr + ", " + start + ", " + len + ")";
	}
}
