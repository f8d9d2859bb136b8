package jes.pub.runtime;

import java.util.List;

import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 系统参数：每次调用时读取 jes_sub_system_config 的 CONFIG_VALUE
 */
@Component
public class JesConfig {

	private static JdbcTemplate jdbcTemplate;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		JesConfig.jdbcTemplate = jdbcTemplate;
	}

	/** 参数值，没有或为空时返回 null */
	public static String getConfigValue(String key) {
		return getConfigValue(key, null);
	}

	/** 参数值，没有或为空时返回 defaultValue */
	public static String getConfigValue(String key, String defaultValue) {
		if (jdbcTemplate == null || key == null) {
			return defaultValue;
		}
		List<String> values = jdbcTemplate.queryForList(
				"select CONFIG_VALUE from jes_sub_system_config where CONFIG_KEY = ? order by SS_ID", String.class, key);
		for (String v : values) {
			if (StringUtil.isNotBlank(v)) {
				return v;
			}
		}
		return defaultValue;
	}
}
