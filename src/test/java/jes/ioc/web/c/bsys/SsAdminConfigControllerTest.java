/*
 * Drives the subsystem administrator endpoints through MockMvc against the full Spring context,
 * seeding rows with JdbcTemplate and checking both the JSON replies and the table contents
 * afterwards. Each test runs in a transaction that Spring rolls back at the end, so the seeded
 * subsystems, users and admin rows never reach other tests. The first test walks the page, the
 * user and subsystem trees, a filtered query and the edit endpoint; the second adds, lists and
 * deletes an admin of BSYS.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/** 任务 15 子系统配置 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class SsAdminConfigControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void pageTreesAndEditSubSystem() throws Exception {
		// S1 below names G1 as its SS_SUBJECT, which is why the subsystem tree is expected to show
		// S1 as G1's first child.
		jdbc.update("insert into jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT) values ('G1', '集团', 'GROUP')");
		jdbc.update("insert into jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT, SS_INNER_URL, SS_OUTER_URL, SS_MENU_VISIBLE,"
				+ " SS_RUNNING_STATE, SS_DEAFULT_PAGE) values ('S1', '报表', 'G1', '/in', '/out', 'Y', 'RUN', 'a.do')");
		mvc.perform(get("/systemsConfig.do").param("f", "BSYS.0102")).andExpect(content().string(containsString("子系统管理员设置")));
		// Institution 000000 and the admin user are not seeded here, so this check relies on them
		// being present in the test database already.
		mvc.perform(get("/getUserTree.ajax").param("f", "BSYS.0102"))
				.andExpect(jsonPath("$[0].id").value("000000")).andExpect(jsonPath("$[0].children[0].text").value("管理员"));
		// Tree labels have the form "[id]name"; BSYS is not seeded, so its node also comes from
		// the existing data.
		mvc.perform(get("/listSubSystem.ajax").param("f", "BSYS.0102"))
				.andExpect(jsonPath("$[?(@.id=='G1')].children[0].text").value("[S1]报表"))
				.andExpect(jsonPath("$[?(@.id=='BSYS')].text").value("[BSYS]基础系统"));
		// The "f.SS_NAME:like" filter with "报" matches only S1, because neither G1's name nor
		// BSYS's name contains that character, hence a length of 1.
		mvc.perform(get("/querySub.ajax").param("f", "BSYS.0102").param("f.SS_NAME:like", "报"))
				.andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$[0].ssInnerUrl").value("/in"));

		// Resubmitting S1's current name is expected to be refused and a new name accepted;
		// success is compared as the strings "false" and "true", not as booleans.
		mvc.perform(edit("报表")).andExpect(jsonPath("$.success").value("false"));
		mvc.perform(edit("报表系统")).andExpect(jsonPath("$.success").value("true"));
		assertThat(jdbc.queryForObject("select SS_NAME from jes_sub_system where SS_ID='S1'", String.class)).isEqualTo("报表系统");
	}

	/**
	 * Sends every field exactly as seeded for S1 except the name, so the two edits above differ
	 * only in ssName.
	 */
	private MockHttpServletRequestBuilder edit(String ssName) {
		return post("/editSsConfig.ajax").param("f", "BSYS.0102.edit").param("ssId", "S1")
				.param("ssName", ssName).param("ssInnerUrl", "/in").param("ssOuterUrl", "/out").param("ssMenuVisible", "Y")
				.param("ssRunningState", "RUN").param("ssDeafultPage", "a.do");
	}

	@Test
	void listAddDeleteAdmins() throws Exception {
		jdbc.update("insert into jes_user (USER_ID, USER_CNAME, INST_ID) values ('u1', '张三', '000000')");
		MockHttpServletRequestBuilder add = get("/addSsAdmin.ajax").param("f", "BSYS.0102.add").param("ssId", "BSYS")
				.param("userId", "u1").param("adminLevel", "2").param("techAdmin", "false").param("busAdmin", "true");
		// The identical request is answered "1" and then "2", so a repeated add is not rejected
		// and the test pins both replies.
		mvc.perform(add).andExpect(content().string("1"));
		mvc.perform(add).andExpect(content().string("2"));
		// queryForMap throws unless exactly one row matches, so the two adds leave a single row;
		// the booleans false and true are stored as 'N' and 'Y', and level "2" as the number 2.
		assertThat(jdbc.queryForMap("select ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN from jes_ss_admin where SS_ID='BSYS' and USER_ID='u1'"))
				.containsEntry("ADMIN_LEVEL", 2).containsEntry("TECH_ADMIN", "N").containsEntry("BUS_ADMIN", "Y");
		// Expecting u1 at index 1 means at least one other BSYS admin comes before it in the list.
		mvc.perform(get("/listSsAdmin.ajax").param("f", "BSYS.0102").param("ssId", "BSYS"))
				.andExpect(jsonPath("$.listSsAdmin[1].USER_CNAME").value("张三"));
		mvc.perform(get("/deleteSsAdmin.ajax").param("f", "BSYS.0102.remove").param("ssId", "BSYS").param("userId", "u1"))
				.andExpect(content().string("1"));
		// The count is not restricted to BSYS, so the delete must leave no row for u1 in any
		// subsystem.
		assertThat(jdbc.queryForObject("select count(*) from jes_ss_admin where USER_ID='u1'", Integer.class)).isZero();
	}
}
