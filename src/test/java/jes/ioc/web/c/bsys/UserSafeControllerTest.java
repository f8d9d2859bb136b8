/*
 * Tests the user safety endpoints on one seeded user s1: paged query, and switching the enabled,
 * locked and deleted flags either at once or, with BSYS_FOUR_EYES set to Y in
 * jes_sub_system_config, held in CHANGE_STATUS until an audit passes or fails it. One helper posts
 * a single flag change for s1; another reads a column or SQL expression of s1 back, so several
 * flags can be compared as one string. Each test is rolled back.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 17 用户安全：查询，启用/禁用、锁定/解锁、删除/恢复；BSYS_FOUR_EYES=Y 时待复核 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class UserSafeControllerTest {
	@Autowired MockMvc mvc;
	@Autowired JdbcTemplate jdbc;

	@BeforeEach
	void user() { jdbc.update("insert into jes_user (USER_ID, INST_ID, PASSWORD) values ('s1', '000000', 'x')"); }

	/**
	 * c is pasted into the SQL, so it may be an expression such as "A || B"; queryForObject needs
	 * exactly one row, which holds because s1 is seeded once per test.
	 */
	String col(String c) { return jdbc.queryForObject("select " + c + " from jes_user where USER_ID='s1'", String.class); }

	/**
	 * The reply body is returned, but callers check the database rather than the body.
	 */
	String change(String path, String name, String value) throws Exception {
		return mvc.perform(post("/" + path + ".ajax").param("f", "BSYS.0401").param("userId", "s1").param(name, value))
			.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	@Test
	void pageQueryAndDirectChanges() throws Exception {
		// No four-eyes setting is seeded in this test, so the page is expected to write isFourEyes
		// as "N".
		mvc.perform(get("/userSafe.do").param("f", "BSYS.0401")).andExpect(content().string(containsString("var isFourEyes = \"N\"")));
		// The row was seeded with a password, yet the PASSWORD key must be absent from the result.
		mvc.perform(get("/getUserByCondition.ajax").param("f", "BSYS.0401.query").param("start", "0").param("limit", "20")
			.param("f.USER_ID:eq", "s1")).andExpect(jsonPath("$.total").value(1))
			.andExpect(jsonPath("$.users[0].USER_ID").value("s1")).andExpect(jsonPath("$.users[0].PASSWORD").doesNotExist());
		change("changeUserEnabled", "enabled", "N");
		change("changeUserLokced", "isUserLocked", "Y");
		change("changeUserDelete", "isDelete", "Y");
		// "NYY" reads ENABLED 'N', IS_USER_LOCKED 'Y', IS_DELETE 'Y': all three changes applied
		// immediately.
		assertThat(col("ENABLED || IS_USER_LOCKED || IS_DELETE")).isEqualTo("NYY");
	}

	@Test
	void fourEyesChangesWaitForAudit() throws Exception {
		// Turns four-eyes on for BSYS within this test only.
		jdbc.update("insert into jes_sub_system_config (SS_ID, CONFIG_KEY, CONFIG_VALUE) values ('BSYS', 'BSYS_FOUR_EYES', 'Y')");
		change("changeUserEnabled", "enabled", "N");
		// With four-eyes on, the flag itself stays 'Y' and the pending change is kept as
		// "COLUMN:value" in CHANGE_STATUS.
		assertThat(col("ENABLED")).isEqualTo("Y");
		assertThat(col("CHANGE_STATUS")).isEqualTo("ENABLED:N");
		change("auditNotPass", "changeStatus", "ENABLED:N");
		// A failed audit clears CHANGE_STATUS (coalesced to '-') and leaves ENABLED unchanged.
		assertThat(col("coalesce(CHANGE_STATUS, '-') || ENABLED")).isEqualTo("-Y");
		change("changeUserDelete", "isDelete", "Y");
		change("auditPass", "changeStatus", "IS_DELETE:Y");
		// A passed audit applies IS_DELETE 'Y' and also clears CHANGE_STATUS.
		assertThat(col("coalesce(CHANGE_STATUS, '-') || IS_DELETE")).isEqualTo("-Y");
	}
}
