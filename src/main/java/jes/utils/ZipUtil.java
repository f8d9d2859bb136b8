/*
 * Extracts every non-directory entry of a zip stream beneath a base directory and returns the
 * absolute paths written. Entry names are decoded as GBK unless the entry carries the zip UTF-8
 * flag.
 */
package jes.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压
 */
public class ZipUtil {

	/** 解压到dir，返回写出的文件路径；未标明UTF-8的文件名按GBK(Windows中文压缩包) */
	public static List<String> unzip(InputStream in, String dir) {
		List<String> files = new ArrayList<String>();
		Path base = new File(dir).toPath().toAbsolutePath().normalize();
		try {
			ZipInputStream zin = new ZipInputStream(in, Charset.forName("GBK"));
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				Path target = base.resolve(e.getName()).normalize();
				// Entries such as "../x" normalize to a path outside base and are skipped, not
				// written.
				if (e.isDirectory() || !target.startsWith(base)) continue; // 跳过目录和越出dir的条目
				Files.createDirectories(target.getParent());
				Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
				files.add(target.toString());
			}
		} catch (IOException e) {
			// Files extracted before the failure stay on disk.
			throw new UncheckedIOException(e);
		}
		return files;
	}
}
