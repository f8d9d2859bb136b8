/*
 * Closes a stream while ignoring null and IOException; runtime exceptions from close still
 * propagate.
 */
package jes.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/** 关闭流，忽略null和异常 */
	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
