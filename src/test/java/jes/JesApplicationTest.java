/*
 * Boots the full application with MockMvc and checks the seed data: institution 000000 is flagged
 * as headquarters, and admin holds the tech-admin flag in BSYS. The user list page must then
 * render with admin as the current user, without any sign-in request made by the test.
 */
package jes;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** 任务 1：程序启动（MyBatis 启动时解析全部映射语句），表结构与初始数据就位，初始管理员已登录 */
@SpringBootTest
@AutoConfigureMockMvc
class JesApplicationTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void startsWithSeedAndSignsInAdmin() throws Exception {
		assertThat(jdbc.queryForObject("select HEADQUARTERS_FLAG from jes_inst where INST_ID='000000'", String.class)).isEqualTo("Y");
		assertThat(jdbc.queryForObject("select TECH_ADMIN from jes_ss_admin where SS_ID='BSYS' and USER_ID='admin'", String.class)).isEqualTo("Y");
		// The userId script variable in the rendered page is how the test sees who is signed in.
		mvc.perform(get("/listUser.do").param("f", "BSYS.0203")).andExpect(status().isOk())
				.andExpect(content().string(containsString("var userId = \"admin\"")));
	}
}
