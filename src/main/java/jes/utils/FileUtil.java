/*
 * Builds cache file names under a jes-temp folder in the JVM temp directory; the folder path is
 * fixed once at class load and ends with a separator.
 */
package jes.utils;

import java.io.File;

/**
 * 临时文件
 */
public class FileUtil {

	/** <java.io.tmpdir>/jes-temp/ */
	public static final String TEMP_PATH_NAME = new File(System.getProperty("java.io.tmpdir"), "jes-temp").getPath()
			+ File.separator;

	/** 存储文件在临时目录中的缓存文件名(ssId_fileKey，路径字符替换为_) */
	public static String getJesTempFileName(String ssId, String fileKey, boolean withPath) {
		// Each of \ / : * ? " < > | becomes _, so ssId X with key a/b gives X_a_b.
		String name = (ssId + "_" + fileKey).replaceAll("[\\\\/:*?\"<>|]", "_");
		return withPath ? TEMP_PATH_NAME + name : name;
	}
}
