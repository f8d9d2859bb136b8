/*
 * Drives the department pages through MockMvc and checks each change in jes_department with
 * JdbcTemplate. It covers listing, adding with a duplicate-id refusal, editing, comma-separated
 * deletion, and editing a row whose flags are null or that no longer exists.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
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
import org.springframework.transaction.annotation.Transactional;

/** 任务 2：部门 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class DepartmentControllerTest {
	@Autowired MockMvc mvc;
	@Autowired JdbcTemplate jdbc;

	/**
	 * Returns the raw JSON body so callers can test the success text; both flags are sent as N.
	 */
	private String add(String id, String name) throws Exception {
		return mvc.perform(post("/addDepart.ajax").param("f", "BSYS.0202.add").param("departId", id).param("departName", name)
				.param("headquartersOnly", "N").param("managerOnly", "N")).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Always edits D1 and sets MANAGER_ONLY to Y, so only the name varies between calls.
	 */
	private String edit(String name) throws Exception {
		return mvc.perform(post("/editDepart.ajax").param("f", "BSYS.0202.edit").param("departId", "D1").param("departName", name)
				.param("headquartersOnly", "N").param("managerOnly", "Y")).andReturn().getResponse().getContentAsString();
	}

	private int count() {
		return jdbc.queryForObject("select count(*) from jes_department", Integer.class);
	}

	@Test
	void listAddEditDelete() throws Exception {
		mvc.perform(get("/department.do").param("f", "BSYS.0202")).andExpect(content().string(org.hamcrest.Matchers.containsString("listDepart.ajax")));
		assertThat(add("D1", "财务部")).contains("\"success\":\"true\"");
		// A second add with the same id is refused, and the first name stays.
		assertThat(add("D1", "其他")).contains("\"success\":\"false\"");
		assertThat(jdbc.queryForObject("select DEPART_NAME from jes_department where DEPART_ID='D1'", String.class)).isEqualTo("财务部");
		add("D2", "人事部");
		add("D3", "科技部");
		mvc.perform(get("/listDepart.ajax").param("f", "BSYS.0202")).andExpect(jsonPath("$.listDepart[0].departName").value("财务部"));
		assertThat(edit("财务一部")).contains("\"success\":\"true\"");
		assertThat(jdbc.queryForMap("select DEPART_NAME, MANAGER_ONLY from jes_department where DEPART_ID='D1'"))
				.containsEntry("DEPART_NAME", "财务一部").containsEntry("MANAGER_ONLY", "Y");
		// Repeating an edit with the same values must report failure.
		assertThat(edit("财务一部")).contains("\"success\":\"false\"");
		// Two ids go in one comma-separated parameter. The answer is "1", and both rows go,
		// leaving D3 of the three.
		mvc.perform(post("/deleteDepart.ajax").param("f", "BSYS.0202.remove").param("departId", "D1,D2")).andExpect(content().string("1"));
		assertThat(count()).isEqualTo(1);
		mvc.perform(post("/deleteDepart.ajax").param("f", "BSYS.0202.remove").param("departId", "D3")).andExpect(content().string("1"));
		assertThat(count()).isZero();
		// 原记录标志为空时照常修改；部门已不存在时不修改
		jdbc.update("insert into jes_department (DEPART_ID, DEPART_NAME) values ('D1', '财务一部')");
		// The row inserted directly has no flags set, yet the edit must still succeed.
		assertThat(edit("财务一部")).contains("\"success\":\"true\"");
		jdbc.update("delete from jes_department");
		// With the table emptied, the same edit finds no D1 and reports failure.
		assertThat(edit("财务一部")).contains("\"success\":\"false\"");
	}
}
