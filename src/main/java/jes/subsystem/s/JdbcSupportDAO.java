/*
 * Exposes the Spring-managed JdbcTemplate through a static getter for code that is not a Spring
 * bean.
 */
package jes.subsystem.s;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 静态取得 JdbcTemplate（启动时由 Spring 注入）
 */
@Component
public class JdbcSupportDAO {

	private static JdbcTemplate jdbcTemplate;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		JdbcSupportDAO.jdbcTemplate = jdbcTemplate;
	}

	public static JdbcTemplate getJdbcTemplate() {
		// Returns null until Spring has created this component and called the setter.
		return jdbcTemplate;
	}
}
