/*
 * Reads a system parameter directly from jes_sub_system_config on every call, with no caching, so
 * a changed value is seen on the next call.
 */
package jes.pub.runtime;

import java.util.List;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

/**
 * 系统参数：每次调用时读取 jes_sub_system_config 的 CONFIG_VALUE
 */
public class JesConfig {

	/** 参数值，没有或为空时返回 null */
	public static String getConfigValue(String key) {
		return getConfigValue(key, null);
	}

	/** 参数值，没有或为空时返回 defaultValue */
	public static String getConfigValue(String key, String defaultValue) {
		// Several rows can share a key. They are scanned in SS_ID order and the first non-blank
		// value wins. For example, values null, " ", "Y" yield "Y", and all-blank values yield
		// defaultValue.
		List<String> values = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select CONFIG_VALUE from jes_sub_system_config where CONFIG_KEY = ? order by SS_ID", String.class, key);
		for (String v : values) {
			if (StringUtil.isNotBlank(v)) {
				return v;
			}
		}
		return defaultValue;
	}
}
